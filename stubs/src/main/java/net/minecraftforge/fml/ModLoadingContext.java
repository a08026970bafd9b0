// Stand-in for Forge 47 (1.20.1), written from its callers: only the members this mod and the harness call.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/** Records the configs the mod registers while the host constructs it. */
public final class ModLoadingContext {

    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private final List<ModConfig> configs = new ArrayList<>();
    private String activeModId;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, activeModId));
    }

    /** Harness: the mod being constructed, whose id names its config files. */
    public void setActiveMod(String modId) {
        activeModId = modId;
    }

    /** Harness: every config registered so far. */
    public List<ModConfig> getConfigs() {
        return configs;
    }
}
