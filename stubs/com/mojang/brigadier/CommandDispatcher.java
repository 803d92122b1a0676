// Stand-in de Brigadier (com.mojang.brigadier): recorre el árbol registrado palabra a palabra.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CommandDispatcher<S> {
    private final Map<String, ArgumentBuilder<S, ?>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getName(), command);
    }

    /** Ejecuta una línea sin la barra inicial, p. ej. "flyregion force ana on". */
    public int execute(String line, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = walk(Arrays.asList(line.trim().split(" +")), context);
        if (node.getCommand() == null) throw new CommandSyntaxException("Comando desconocido o incompleto");
        return node.getCommand().run(context);
    }

    /** Lo que completaría el tabulador para la última palabra de una línea a medio escribir. */
    public List<String> complete(String partial, S source) {
        CommandContext<S> context = new CommandContext<>(source);
        List<String> words = Arrays.asList(partial.split(" ", -1));
        String last = words.get(words.size() - 1);
        List<String> result = new ArrayList<>();
        try {
            Collection<ArgumentBuilder<S, ?>> children = words.size() == 1 ? roots.values()
                    : walk(words.subList(0, words.size() - 1), context).getChildren();
            for (ArgumentBuilder<S, ?> child : children) {
                if (child.getRequirement().test(source)) {
                    result.addAll(child.listSuggestions(context, new SuggestionsBuilder(last)).join().getList());
                }
            }
        } catch (CommandSyntaxException e) {
            // Un prefijo inválido no sugiere nada.
        }
        return result;
    }

    /** Cada palabra baja al primer hijo que la acepta entre los que la fuente puede usar. */
    private ArgumentBuilder<S, ?> walk(List<String> words, CommandContext<S> context) throws CommandSyntaxException {
        Collection<ArgumentBuilder<S, ?>> children = roots.values();
        ArgumentBuilder<S, ?> node = null;
        for (String word : words) {
            node = children.stream().filter(c -> c.getRequirement().test(context.getSource()))
                    .filter(c -> c.matches(word)).findFirst()
                    .orElseThrow(() -> new CommandSyntaxException("Comando desconocido o incompleto: " + word));
            node.parse(word, context);
            children = node.getChildren();
        }
        return node;
    }
}
