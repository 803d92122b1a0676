// Stand-in de Brigadier (com.mojang.brigadier.builder): nodo de una palabra fija.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

public final class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private LiteralArgumentBuilder(String literal) { super(literal); }

    public static <S> LiteralArgumentBuilder<S> literal(String name) { return new LiteralArgumentBuilder<>(name); }

    @Override
    protected LiteralArgumentBuilder<S> getThis() { return this; }

    @Override
    public boolean matches(String word) { return getName().equals(word); }

    @Override
    public void parse(String word, CommandContext<S> context) {}

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Case-sensitive here. Brigadier lower-cases both sides, so "F" suggests "fr" there but
        // not here.
        if (getName().startsWith(builder.getRemaining())) builder.suggest(getName());
        return builder.buildFuture();
    }
}
