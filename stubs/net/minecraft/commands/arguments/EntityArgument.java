// Stand-in de Minecraft (net.minecraft.commands.arguments): un jugador en línea, por su nombre.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument implements ArgumentType<String> {
    public static EntityArgument player() { return new EntityArgument(); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String playerName = context.getArgument(name, String.class);
        return context.getSource().getServer().getPlayerList().getPlayers().stream()
                .filter(p -> p.getGameProfile().getName().equals(playerName)).findFirst()
                .orElseThrow(() -> new CommandSyntaxException("No se encontró ningún jugador: " + playerName));
    }

    @Override
    public String parse(String word) { return word; }
}
