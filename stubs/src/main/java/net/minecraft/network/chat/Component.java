// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.network.chat;

/** Chat text. */
public interface Component {

    /** The text as the player reads it. */
    String getString();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(key, args);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key, new Object[0]);
    }
}
