// Stand-in for Guard Villagers: only what this mod and the harness call.
package tallestegg.guardvillagers.client.models;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

import tallestegg.guardvillagers.entities.Guard;

/** The player-shaped guard model; its arms follow the layer it was baked from. */
public class GuardSteveModel extends PlayerModel<Guard> {

    public GuardSteveModel(ModelPart root) {
        super(root, root.isSlim());
    }
}
