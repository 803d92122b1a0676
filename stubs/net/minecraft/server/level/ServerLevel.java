// Stand-in de Minecraft (net.minecraft.server.level): una dimensión del servidor.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;

public final class ServerLevel {
    private final MinecraftServer server;
    private final ResourceKey dimension;

    public ServerLevel(MinecraftServer server, ResourceKey dimension) {
        this.server = server;
        this.dimension = dimension;
    }

    public ResourceKey dimension() { return dimension; }

    public long getGameTime() { return server.gameTime; }
}
