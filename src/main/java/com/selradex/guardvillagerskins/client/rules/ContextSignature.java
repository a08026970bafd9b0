package com.selradex.guardvillagerskins.client.rules;

import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/**
 * The slice of entity context a guard's assignment was made under; everything but the variant is
 * compared by identity.
 */
public record ContextSignature(String guardVariant, Holder<Biome> biome,
        ResourceKey<Level> dimension, Item mainHand, Item offHand) {

    public boolean matches(String guardVariant, Holder<Biome> biome, ResourceKey<Level> dimension,
            Item mainHand, Item offHand) {
        // The variant is a fresh lowercased string on each read, so it needs equals; the rest rely
        // on shared instances, and an equal but distinct instance reads as a mismatch. Null on
        // both sides matches.
        return Objects.equals(this.guardVariant, guardVariant)
                && this.biome == biome
                && this.dimension == dimension
                && this.mainHand == mainHand
                && this.offHand == offHand;
    }
}
