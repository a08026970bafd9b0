// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/** Something rebuilt when resources reload. */
public interface PreparableReloadListener {

    /** Harness-facing: prepares on the background executor, then applies on the game one. */
    CompletableFuture<Void> reload(Executor background, Executor game);
}
