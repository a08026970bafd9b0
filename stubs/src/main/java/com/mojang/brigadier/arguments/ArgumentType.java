// Stand-in for Brigadier: only what this mod and the harness call.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Parses one space-free token of a command line into an argument value. */
public interface ArgumentType<T> {

    T parse(String token) throws CommandSyntaxException;
}
