// Stand-in for Forge 47 (1.20.1), written from its callers: only the members this mod and the harness call.
package net.minecraftforge.fml.config;

import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;

/** A registered config: its type, its spec and the mod that owns it. */
public class ModConfig {

    public enum Type {
        CLIENT
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    /** The file's name in the config folder, e.g. {@code <modid>-client.toml}. */
    public String getFileName() {
        return modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }
}
