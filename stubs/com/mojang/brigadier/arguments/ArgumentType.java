// Stand-in de Brigadier (com.mojang.brigadier.arguments): lee el valor de un argumento de una palabra.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
