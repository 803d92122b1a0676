// Stand-in de Minecraft (net.minecraft.server.level): un jugador conectado, con el estado que cambia el host.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;

public class ServerPlayer extends Player {
    private final UUID uuid;
    private final GameProfile profile;
    private final Abilities abilities = new Abilities();
    private final MinecraftServer server;
    public int tickCount;
    public int opLevel;
    /** survival, creative o spectator. */
    public String gameMode = "survival";
    public float fallDistance;
    public ServerLevel level;
    public ChunkPos chunk = new ChunkPos(0, 0);

    public ServerPlayer(MinecraftServer server, UUID uuid, String name, int opLevel) {
        this.server = server;
        this.uuid = uuid;
        this.profile = new GameProfile(name);
        this.opLevel = opLevel;
        // Each player gets a new ServerLevel object, unlike Minecraft's single shared level per
        // dimension.
        this.level = new ServerLevel(server, new ResourceKey(ResourceLocation.parse("overworld")));
    }

    public UUID getUUID() { return uuid; }

    public GameProfile getGameProfile() { return profile; }

    public Abilities getAbilities() { return abilities; }

    /** Sin cliente que sincronizar: las habilidades ya están en {@link #getAbilities()}. */
    public void onUpdateAbilities() {}

    /**
     * Ignores actionBar and prints both kinds, unlike Minecraft, which shows action-bar text above
     * the hotbar.
     */
    public void displayClientMessage(Component message, boolean actionBar) { server.print(profile.getName(), message.getString()); }

    public boolean isCreative() { return gameMode.equals("creative"); }

    public boolean isSpectator() { return gameMode.equals("spectator"); }

    public boolean hasPermissions(int level) { return opLevel >= level; }

    public void resetFallDistance() { fallDistance = 0; }

    public ServerLevel serverLevel() { return level; }

    public ServerLevel level() { return level; }

    public ChunkPos chunkPosition() { return chunk; }
}
