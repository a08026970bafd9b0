// Stand-in for Guard Villagers: only what this mod and the harness call.
package tallestegg.guardvillagers.configuration;

/** Guard Villagers' settings. */
public final class GuardConfig {

    /** Guards use the player-shaped model instead of the villager-shaped one. */
    public static boolean guardSteve;

    private GuardConfig() {
    }
}
