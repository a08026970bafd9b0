package com.selradex.guardvillagerskins;

import com.mojang.logging.LogUtils;
import com.selradex.guardvillagerskins.client.ClientBootstrap;
import com.selradex.guardvillagerskins.config.GuardSkinsClientConfig;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Entry point for Guard Villager Skins.
 *
 * <p>This class only registers the client configuration and wires the client bootstrap into
 * the mod lifecycle via {@link DistExecutor} so a dedicated server never touches client-only
 * classes. The rest of the work lives in {@link ClientBootstrap} and the {@code client}
 * packages.</p>
 */
@Mod(GuardVillagerSkins.MOD_ID)
public class GuardVillagerSkins {

    /**
     * The mod identifier.
     */
    public static final String MOD_ID = "guardvillagerskins";

    /**
     * Human-readable mod name used in log output.
     */
    public static final String MOD_NAME = "Guard Villager Skins";

    public static final Logger LOGGER = LogUtils.getLogger();

    public GuardVillagerSkins() {
        // Both the config listener and the client bootstrap's registration listeners attach to
        // this mod event bus.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Client configuration is the only configuration this mod uses.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, GuardSkinsClientConfig.SPEC);
        // The config listener goes on the mod bus, not the game bus, because that is the bus where
        // Forge posts config load and reload events.
        modEventBus.addListener(GuardSkinsClientConfig::onModConfig);

        // Only ever load and initialise the client bootstrap on the physical client.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientBootstrap::init);
    }
}
