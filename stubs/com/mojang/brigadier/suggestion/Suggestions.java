// Stand-in de Brigadier (com.mojang.brigadier.suggestion): las palabras sugeridas.
package com.mojang.brigadier.suggestion;

import java.util.List;

public final class Suggestions {
    private final List<String> list;

    Suggestions(List<String> list) { this.list = List.copyOf(list); }

    public List<String> getList() { return list; }
}
