// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/** One dimension: its key, its game time and the biome at each position. */
public class Level {

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, Holder<Biome>> biomes = new HashMap<>();
    private long gameTime;

    /** Harness-facing. */
    public Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public long m_46467_() {
        return gameTime;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public Holder<Biome> m_204166_(BlockPos position) {
        return biomes.get(position);
    }

    /** Harness-facing. */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    /** Harness-facing. */
    public void setBiome(BlockPos position, Holder<Biome> biome) {
        biomes.put(position, biome);
    }
}
