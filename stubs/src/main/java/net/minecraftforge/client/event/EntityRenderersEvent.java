// Stand-in for Forge 47 (1.20.1), written from its callers: only the members this mod and the harness call.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraftforge.eventbus.api.Event;

/** Mod bus events around entity models. */
public class EntityRenderersEvent extends Event {

    /** Mods register the meshes of their model layers. */
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {

        private final Map<ModelLayerLocation, Supplier<LayerDefinition>> definitions = new LinkedHashMap<>();

        public void registerLayerDefinition(ModelLayerLocation layer, Supplier<LayerDefinition> definition) {
            definitions.put(layer, definition);
        }

        /** Harness: what was registered. */
        public Map<ModelLayerLocation, Supplier<LayerDefinition>> getDefinitions() {
            return definitions;
        }
    }

    /** The model set is ready: mods bake their layers from it. */
    public static class AddLayers extends EntityRenderersEvent {

        private final EntityModelSet entityModels;

        public AddLayers(EntityModelSet entityModels) {
            this.entityModels = entityModels;
        }

        public EntityModelSet getEntityModels() {
            return entityModels;
        }
    }
}
