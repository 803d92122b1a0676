// Stand-in de Minecraft (net.minecraft.commands): quien ejecuta un comando, un jugador o la consola.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    /** Sin jugador es la consola, con nivel de permisos 4. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public Entity getEntity() { return player; }

    public boolean hasPermission(int level) { return player == null || player.hasPermissions(level); }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("Se requiere un jugador");
        return player;
    }

    /**
     * broadcastToAdmins is ignored here; in Minecraft, true also relays the message to other
     * operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { send(message.get()); }

    public void sendFailure(Component message) { send(message); }

    private void send(Component message) {
        server.print(player == null ? "console" : player.getGameProfile().getName(), message.getString());
    }

    public MinecraftServer getServer() { return server; }
}
