// Stand-in of the Forge client launcher / Mixin host: only what this mod needs.
package net.minecraftforge.launch;

import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Starts the game harness with the mod's mixins woven in: Mixin is booted once per JVM, and every
 * run gets a fresh {@link WeavingClassLoader}, so each run starts a fresh game.
 */
public final class ClientLauncher {
    private static IMixinTransformer transformer;

    private ClientLauncher() {
    }

    /** Arguments: the game folder and the world file; the lines come from stdin. */
    public static void main(String[] args) throws Exception {
        run(Path.of(args[0]), Path.of(args[1]), System.in, System.out);
    }

    /** Runs one game session in a fresh weaving loader; only java.* values cross into it. */
    public static void run(Path gameDir, Path worldFile, InputStream in, PrintStream out) throws Exception {
        ClassLoader loader = new WeavingClassLoader(ClientLauncher.class.getClassLoader(), boot());
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            Class.forName("net.minecraft.client.main.ClientGame", true, loader)
                    .getMethod("run", Path.class, Path.class, InputStream.class, PrintStream.class)
                    .invoke(null, gameDir, worldFile, in, out);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw (Exception) e.getCause();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    private static synchronized IMixinTransformer boot() throws Exception {
        if (transformer == null) {
            MixinBootstrap.init();
            // Without the client side the config's "client" list is ignored.
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            for (String config : mixinConfigs()) {
                Mixins.addConfiguration(config);
            }
            transformer = ((MixinHostService) MixinService.getService()).createTransformer();
            // Nothing is woven before the DEFAULT phase; gotoPhase is package-private.
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        }
        return transformer;
    }

    /** The manifest's MixinConfigs of the mod jar, else the *.mixins.json beside META-INF/mods.toml. */
    private static List<String> mixinConfigs() throws Exception {
        URL modsToml = ClientLauncher.class.getClassLoader().getResource("META-INF/mods.toml");
        if (modsToml.openConnection() instanceof JarURLConnection jar) {
            return List.of(jar.getManifest().getMainAttributes().getValue("MixinConfigs").split(","));
        }
        try (Stream<Path> files = Files.list(Path.of(modsToml.toURI()).getParent().getParent())) {
            return files.map(file -> file.getFileName().toString()).filter(name -> name.endsWith(".mixins.json")).sorted().toList();
        }
    }
}
