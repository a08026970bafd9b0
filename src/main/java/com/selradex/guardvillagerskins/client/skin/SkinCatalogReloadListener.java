package com.selradex.guardvillagerskins.client.skin;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Rebuilds the skin catalog at every client resource reload: the scan runs off the client
 * thread, the textures are registered on it.
 */
public final class SkinCatalogReloadListener extends SimplePreparableReloadListener<PreparedCatalog> {

    @Override
    protected PreparedCatalog m_5944_(ResourceManager resourceManager, ProfilerFiller profiler) {
        return SkinCatalogManager.get().prepare();
    }

    @Override
    protected void m_5787_(PreparedCatalog prepared, ResourceManager resourceManager, ProfilerFiller profiler) {
        SkinCatalogManager.get().apply(prepared);
    }
}
