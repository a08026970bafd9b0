package com.selradex.guardvillagerskins.config;

import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * Client-only configuration for Guard Villager Skins.
 *
 * <p>The skin catalog is built from the local {@code config/guard_skins}
 * directory, so nothing here is sent to a server.</p>
 *
 * <p>The {@link #current()} snapshot is what the rest of the mod reads; it is
 * replaced on every config load and reload, and {@link #setChangeListener}
 * lets the client service react to the new values.</p>
 */
public final class GuardSkinsClientConfig {

    /**
     * Immutable configuration snapshot read by the rest of the mod without going
     * through the live option objects, so a mid-reload observer can never see a
     * half-updated set of values.
     *
     * @param enabled                  master switch; when false Guards render untouched
     * @param applyBiomeVariantOverlay whether a custom skin is drawn over the biome-specific
     *                                 Guard Villagers overlay texture. Off by default: that
     *                                 overlay is a full-body texture and would cover
     *                                 the skin. Has no effect on Guards without a custom skin --
     *                                 those always keep their overlay
     * @param selectionSeed            shuffles which Guard gets which skin
     * @param armModelDetection        how slim vs classic is decided: {@code auto}, {@code classic}, {@code slim}
     * @param recursive                whether to scan subfolders of the skin directory
     * @param maxScanDepth             directory recursion depth
     * @param maxSkinCount             ceiling on loaded skins; excess are skipped in stable-key order
     * @param maxFileSizeKiB           largest PNG to consider
     * @param showReloadSummary        whether to log a one-line summary per reload
     * @param maxGuardAssignments      capacity of the per-Guard assignment cache
     * @param selectionMode            {@code flat} or {@code rules}
     * @param contextChangeDelayTicks  rules mode: how long a Guard's context must hold
     *                                 before its skin follows
     */
    public record Settings(
            boolean enabled,
            boolean applyBiomeVariantOverlay,
            long selectionSeed,
            String armModelDetection,
            boolean recursive,
            int maxScanDepth,
            int maxSkinCount,
            int maxFileSizeKiB,
            boolean showReloadSummary,
            int maxGuardAssignments,
            String selectionMode,
            int contextChangeDelayTicks
    ) {
        /** Whether a change should discard the skin catalog, not just the selection cache. */
        public boolean requiresRescan(Settings other) {
            // Each of these changes which files are read or how a skin's arm model is decided, so
            // the loaded catalog would no longer match. The enabled, overlay and summary flags
            // appear in neither check, so flipping them causes neither a rescan nor a cache clear.
            return recursive != other.recursive
                    || maxScanDepth != other.maxScanDepth
                    || maxSkinCount != other.maxSkinCount
                    || maxFileSizeKiB != other.maxFileSizeKiB
                    || !armModelDetection.equals(other.armModelDetection);
        }

        /** Whether a change should reassign Guards to skins without re-reading any file. */
        public boolean requiresCacheClear(Settings other) {
            // These change which skin a Guard resolves to or how many assignments fit, so cached
            // assignments are dropped while the loaded skins stay as they are.
            return selectionSeed != other.selectionSeed
                    || maxGuardAssignments != other.maxGuardAssignments
                    || !selectionMode.equals(other.selectionMode)
                    || contextChangeDelayTicks != other.contextChangeDelayTicks;
        }
    }

    /** Values used before a config file has been loaded, and as the spec's defaults. */
    public static final Settings DEFAULTS =
            new Settings(true, false, 0L, "auto", true, 8, 512, 1024, true, 8192,
                    "flat", 0);

    /**
     * Assigned only after every option below has been defined on the builder.
     */
    public static final ForgeConfigSpec SPEC;

    private static final ForgeConfigSpec.BooleanValue ENABLED;
    private static final ForgeConfigSpec.BooleanValue APPLY_BIOME_VARIANT_OVERLAY;
    private static final ForgeConfigSpec.LongValue SELECTION_SEED;
    private static final ForgeConfigSpec.ConfigValue<String> ARM_MODEL_DETECTION;
    private static final ForgeConfigSpec.BooleanValue RECURSIVE;
    private static final ForgeConfigSpec.IntValue MAX_SCAN_DEPTH;
    private static final ForgeConfigSpec.IntValue MAX_SKIN_COUNT;
    private static final ForgeConfigSpec.IntValue MAX_FILE_SIZE_KIB;
    private static final ForgeConfigSpec.BooleanValue SHOW_RELOAD_SUMMARY;
    private static final ForgeConfigSpec.IntValue MAX_GUARD_ASSIGNMENTS;
    private static final ForgeConfigSpec.ConfigValue<String> SELECTION_MODE;
    private static final ForgeConfigSpec.IntValue CONTEXT_CHANGE_DELAY_TICKS;

    /**
     * Volatile so a thread calling current() sees the new record as soon as a reload replaces it.
     * Read it once per use, because two calls may return different snapshots across a reload.
     */
    private static volatile Settings current = DEFAULTS;

    /** Notified with the fresh snapshot after every load/reload. */
    private static volatile Consumer<Settings> changeListener = settings -> { };

    static {
        // Each push/pop pair makes a section of the TOML file, so an option's path is its section
        // plus its name, e.g. general.enabled. Moving an option to another section changes that
        // path, and a value saved under the old path is not read.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.comment(
                "Guard Villager Skins -- client-only settings.",
                "Skins live in config/guard_skins. Nothing here is sent to a server.")
                .push("general");

        ENABLED = b
                .comment("Master switch. When false, Guards render exactly as Guard Villagers draws them.")
                .define("enabled", DEFAULTS.enabled());

        APPLY_BIOME_VARIANT_OVERLAY = b
                .comment(
                        "Draw Guard Villagers' biome uniform on top of a custom skin.",
                        "Off by default: that overlay is a full-body texture and would cover the skin you chose.",
                        "Guards with no custom skin always keep their overlay regardless of this setting.")
                .define("applyBiomeVariantOverlay", DEFAULTS.applyBiomeVariantOverlay());

        // The range spans every long, so any seed is accepted and none is corrected.
        SELECTION_SEED = b
                .comment(
                        "Shuffles which Guard gets which skin. Change it to reroll every Guard.",
                        "Modpacks that want every player to see identical Guards must ship the same seed.")
                .defineInRange("selectionSeed", DEFAULTS.selectionSeed(), Long.MIN_VALUE, Long.MAX_VALUE);

        b.pop().push("models");

        ARM_MODEL_DETECTION = b
                .comment(
                        "How to tell classic (4px arms) from slim (3px arms) when the filename says nothing.",
                        "A _slim / _classic filename suffix, or a slim/ or classic/ subfolder, always wins.",
                        "auto    - inspect the texels only a classic arm uses; transparent means slim",
                        "classic - unmarked skins are classic",
                        "slim    - unmarked skins are slim")
                .defineInList("armModelDetection", DEFAULTS.armModelDetection(), List.of("auto", "classic", "slim"));

        b.pop().push("loading");

        RECURSIVE = b.comment("Scan subfolders of config/guard_skins.").define("recursive", DEFAULTS.recursive());

        MAX_SCAN_DEPTH = b
                .comment("How deep to walk. 1 is the skin folder itself.")
                .defineInRange("maxScanDepth", DEFAULTS.maxScanDepth(), 1, 16);

        MAX_SKIN_COUNT = b
                .comment("Ceiling on loaded skins. Files past the limit are skipped in stable-key order and reported.")
                .defineInRange("maxSkinCount", DEFAULTS.maxSkinCount(), 1, 4096);

        // Measured in KiB. The default 1024 is 1 MiB, and the range runs from 16 KiB to 16384 KiB,
        // i.e. 16 MiB.
        MAX_FILE_SIZE_KIB = b
                .comment("Largest PNG to consider. A real 64x64 skin is a few KiB.")
                .defineInRange("maxFileSizeKiB", DEFAULTS.maxFileSizeKiB(), 16, 16384);

        SHOW_RELOAD_SUMMARY = b.comment("Log one summary line per reload.").define("showReloadSummary", DEFAULTS.showReloadSummary());

        b.pop().push("selection");

        SELECTION_MODE = b
                .comment(
                        "How a Guard's skin is chosen.",
                        "flat  - every loaded skin is a candidate for every Guard. The default,",
                        "        and exactly what earlier versions did.",
                        "rules - divide skins into named pools and choose by biome, weapon and so on,",
                        "        using config/guardvillagerskins-rules.toml.",
                        "Switching to rules with that file untouched changes nothing: it falls back",
                        "to the complete catalog and picks the same skins flat mode would.")
                .defineInList("selectionMode", DEFAULTS.selectionMode(), List.of("flat", "rules"));

        // At 20 ticks per second, the upper bound of 200 is a 10 second delay.
        CONTEXT_CHANGE_DELAY_TICKS = b
                .comment(
                        "Rules mode only. How long a Guard's new situation must hold before its",
                        "skin follows -- 20 ticks is one second.",
                        "0 is immediate and easiest to follow. Raise it to stop a Guard flickering",
                        "while it walks a biome border or swaps weapons mid-fight.",
                        "A Guard seen for the first time always gets its skin immediately.")
                .defineInRange("contextChangeDelayTicks", DEFAULTS.contextChangeDelayTicks(), 0, 200);

        b.pop().push("cache");

        MAX_GUARD_ASSIGNMENTS = b
                .comment(
                        "How many Guard-to-skin assignments to remember before evicting the least recently seen.",
                        "Purely a lookup cache: selection is deterministic, so an evicted Guard gets the same skin back.")
                .defineInRange("maxGuardAssignments", DEFAULTS.maxGuardAssignments(), 256, 65536);

        // Closes the cache section so the builder is back at the root before build().
        b.pop();
        SPEC = b.build();
    }

    private GuardSkinsClientConfig() {
    }

    public static Settings current() {
        return current;
    }

    public static void setChangeListener(Consumer<Settings> listener) {
        // Null installs a no-op, so onModConfig can call accept without a null check.
        changeListener = listener == null ? settings -> { } : listener;
    }

    /**
     * Rebuilds the snapshot from the live values when this mod's spec is loaded
     * or reloaded, then notifies the listener.
     */
    public static void onModConfig(ModConfigEvent event) {
        // Ignore events for any config whose spec is not this one. The comparison is by identity,
        // which works because SPEC is a single static instance.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        // Every value is read into a new record before it is published, so current() never returns
        // a mix of old and new settings.
        Settings next = new Settings(
                ENABLED.get(),
                APPLY_BIOME_VARIANT_OVERLAY.get(),
                SELECTION_SEED.get(),
                ARM_MODEL_DETECTION.get(),
                RECURSIVE.get(),
                MAX_SCAN_DEPTH.get(),
                MAX_SKIN_COUNT.get(),
                MAX_FILE_SIZE_KIB.get(),
                SHOW_RELOAD_SUMMARY.get(),
                MAX_GUARD_ASSIGNMENTS.get(),
                SELECTION_MODE.get(),
                CONTEXT_CHANGE_DELAY_TICKS.get());
        // Publish before notifying, so a listener that calls current() sees the same snapshot it
        // was handed. If the listener throws, the exception leaves this handler after the snapshot
        // has already been replaced.
        current = next;
        changeListener.accept(next);
    }
}
