// Stand-in for Forge 47 (1.20.1), written from its callers: only the members this mod and the harness call.
package net.minecraftforge.common;

/** The tool actions the mod's weapon classifier asks about. */
public final class ToolActions {

    public static final ToolAction SHIELD_BLOCK = ToolAction.get("shield_block");
    public static final ToolAction SWORD_SWEEP = ToolAction.get("sword_sweep");
    public static final ToolAction AXE_DIG = ToolAction.get("axe_dig");

    private ToolActions() {
    }
}
