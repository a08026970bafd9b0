// Stand-in for Brigadier: only what this mod and the harness call.
package com.mojang.brigadier.context;

import java.util.Map;

/** The source running a command and the arguments parsed on the way to it. */
public class CommandContext<S> {

    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    public <V> V getArgument(String name, Class<V> type) {
        return type.cast(arguments.get(name));
    }
}
