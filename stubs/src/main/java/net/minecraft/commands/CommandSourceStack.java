// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.commands;

import java.io.PrintStream;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/** Who runs a command; its feedback goes to the player's chat, here a stream. */
public class CommandSourceStack {

    private final PrintStream chat;

    /** Harness-facing: feedback lines are printed to the stream. */
    public CommandSourceStack(PrintStream chat) {
        this.chat = chat;
    }

    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        chat.println(message.get().getString());
    }

    public void m_81352_(Component message) {
        chat.println("[error] " + message.getString());
    }
}
