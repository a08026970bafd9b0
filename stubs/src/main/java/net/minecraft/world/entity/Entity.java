// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Something in the world: its id, level and position. */
public abstract class Entity {

    private final UUID uuid;
    private Level level;
    private BlockPos position;

    protected Entity(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Level m_9236_() {
        return level;
    }

    public BlockPos m_20183_() {
        return position;
    }

    /** Harness-facing. */
    public void setLevel(Level level) {
        this.level = level;
    }

    /** Harness-facing. */
    public void setPosition(BlockPos position) {
        this.position = position;
    }
}
