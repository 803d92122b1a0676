// Stand-in de Minecraft (net.minecraft.network.chat): un texto de chat.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static Component literal(String text) { return () -> text; }
}
