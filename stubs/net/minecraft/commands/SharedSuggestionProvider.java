// Stand-in de Minecraft (net.minecraft.commands): sugiere las opciones que empiezan por lo escrito.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Iterable<String> options, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase();
        for (String option : options) {
            // Only prefixes of the whole option match here; Minecraft also matches text after an
            // underscore.
            if (option.toLowerCase().startsWith(typed)) builder.suggest(option);
        }
        return builder.buildFuture();
    }
}
