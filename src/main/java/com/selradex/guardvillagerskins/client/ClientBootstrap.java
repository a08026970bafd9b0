package com.selradex.guardvillagerskins.client;

import com.selradex.guardvillagerskins.client.command.GuardSkinsClientCommand;
import com.selradex.guardvillagerskins.client.skin.SkinCatalogReloadListener;
import com.selradex.guardvillagerskins.config.GuardSkinsClientConfig;

import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Client-only wiring for Guard Villager Skins.
 *
 * <p>This class is only ever touched on the physical client (see {@code GuardVillagerSkins}),
 * so it is free to reference render-side classes.</p>
 */
public final class ClientBootstrap {

    /**
     * Static wiring only; never instantiated.
     */
    private ClientBootstrap() {
    }

    /**
     * Hooks the client event listeners. Called once during mod construction.
     */
    public static void init() {
        // Model layer and reload-listener registration are mod-bus events. Forge posts
        // RegisterLayerDefinitions before AddLayers, so the slim layer exists by the time it is
        // baked, whatever the listener order here.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.addListener(GuardSlimModels::onRegisterLayerDefinitions);
        modEventBus.addListener(GuardSlimModels::onAddLayers);
        modEventBus.addListener(ClientBootstrap::onRegisterClientReloadListeners);

        // Client commands and world/session events are on the game bus.
        MinecraftForge.EVENT_BUS.addListener(GuardSkinsClientCommand::onRegisterClientCommands);
        MinecraftForge.EVENT_BUS.addListener(ClientBootstrap::onLoggingOut);
        MinecraftForge.EVENT_BUS.addListener(ClientBootstrap::onTagsUpdated);

        // Config edits can change which skin a guard shows. Funnel every settings snapshot
        // through the skin service so it can react to the change.
        GuardSkinsClientConfig.setChangeListener(ClientSkinService.get()::onConfigChanged);
    }

    private static void onRegisterClientReloadListeners(RegisterClientReloadListenersEvent event) {
        // A fresh listener per registration event; the catalog is rebuilt whenever client
        // resources reload.
        event.registerReloadListener(new SkinCatalogReloadListener());
    }

    /** Drops all assignments so the next world session re-resolves its guards. */
    private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Without this, decisions from the previous world would be served to guards in the next
        // one.
        ClientSkinService.get().clearAssignments();
    }

    /**
     * Tag updates can change the data rules match against. Dropping the assignments lets every
     * visible guard pick its look again against the new data.
     */
    private static void onTagsUpdated(TagsUpdatedEvent event) {
        // Lookups after this also rerun refreshCache, because clearAssignments resets the cached
        // generation.
        ClientSkinService.get().clearAssignments();
    }
}
