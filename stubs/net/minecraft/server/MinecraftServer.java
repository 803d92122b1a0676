// Stand-in de Minecraft (net.minecraft.server): el servidor, su reloj y quién recibe los textos.
package net.minecraft.server;

import java.util.function.Consumer;

import net.minecraft.server.players.PlayerList;

public final class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final Consumer<String> output;
    /** Lo avanza el host, un tick cada vez. */
    public long gameTime;

    public MinecraftServer(Consumer<String> output) { this.output = output; }

    public PlayerList getPlayerList() { return playerList; }

    /** Entrega un texto a un jugador o a la consola como "[destino] texto". */
    public void print(String target, String text) { output.accept("[" + target + "] " + text); }
}
