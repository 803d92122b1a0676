// Stand-in de Brigadier (com.mojang.brigadier.exceptions): línea de comando que no se puede ejecutar.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
