// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.profiling.ProfilerFiller;

/** A reload listener in two steps: prepare a value off the game thread, then apply it on it. */
public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {

    @Override
    public final CompletableFuture<Void> reload(Executor background, Executor game) {
        return CompletableFuture.supplyAsync(() -> m_5944_(ResourceManager.EMPTY, ProfilerFiller.INACTIVE), background)
                .thenAcceptAsync(prepared -> m_5787_(prepared, ResourceManager.EMPTY, ProfilerFiller.INACTIVE), game);
    }

    protected abstract T m_5944_(ResourceManager resourceManager, ProfilerFiller profiler);

    protected abstract void m_5787_(T prepared, ResourceManager resourceManager, ProfilerFiller profiler);
}
