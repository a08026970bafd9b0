// Stand-in for Brigadier: only what this mod and the harness call.
package com.mojang.brigadier.suggestion;

import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/** Completions for the token being typed, sorted case-insensitively without duplicates. */
public class Suggestions {

    private final List<String> list;

    public Suggestions(Collection<String> texts) {
        TreeSet<String> sorted = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        sorted.addAll(texts);
        this.list = List.copyOf(sorted);
    }

    public List<String> getList() {
        return list;
    }
}
