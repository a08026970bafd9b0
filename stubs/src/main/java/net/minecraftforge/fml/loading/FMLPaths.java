// Stand-in for Forge 47 (1.20.1), written from its callers: only the members this mod and the harness call.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

/** The game's well-known folders, resolved against the game directory. */
public enum FMLPaths {
    CONFIGDIR;

    private Path absolute;

    /** Harness: resolves the paths against the game directory. */
    public static void loadAbsolutePaths(Path gameDir) {
        CONFIGDIR.absolute = gameDir.resolve("config").toAbsolutePath().normalize();
    }

    public Path get() {
        return absolute;
    }
}
