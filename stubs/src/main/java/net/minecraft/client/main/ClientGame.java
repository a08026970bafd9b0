// Stand-in harness for a Forge 47 (1.20.1) client, written from the mod's callers: only the host's part it needs.
//
// World file (TOML), re-read before every input line:
//
//   guardSteve = true          # Guard Villagers' GuardConfig.guardSteve
//   gameTime = 0               # the level's game time
//   crosshair = "<uuid>"       # optional: the guard under the crosshair
//   [[items]]                  # every item a guard holds; minecraft:air exists already
//   id = "minecraft:iron_sword"
//   class = "sword"            # sword|axe|bow|crossbow|trident|shield|projectile|item
//   tags = ["minecraft:swords"]
//   actions = ["sword_sweep"]  # optional Forge tool actions
//   [[biomes]]
//   id = "minecraft:desert"
//   tags = ["minecraft:is_overworld"]
//   [[guards]]
//   uuid = "00000000-0000-0000-0000-000000000001"
//   variant = "desert"
//   biome = "minecraft:desert"
//   dimension = "minecraft:overworld"   # one Level per dimension, each with the game time
//   mainHand = "minecraft:iron_sword"   # optional; absent = empty hand
//   offHand = "minecraft:shield"
package net.minecraft.client.main;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.LoggerFactory;

import tallestegg.guardvillagers.client.renderer.GuardRenderer;
import tallestegg.guardvillagers.configuration.GuardConfig;
import tallestegg.guardvillagers.entities.Guard;

/**
 * Runs one client session: loads the mod as FML does, starts the client, joins the world file's
 * world, then plays the input lines and prints what the player would see.
 */
public final class ClientGame {

    private record Draw(String part, EntityModel<?> model, ResourceLocation texture) {
    }

    private final Path worldFile;
    private final PrintStream out;
    private final Minecraft minecraft = new Minecraft();
    private final IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
    private final Map<ModConfig, byte[]> configBytes = new LinkedHashMap<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final CommandSourceStack source;
    private final Map<String, Holder<Biome>> biomes = new HashMap<>();
    private final Map<String, Level> levels = new HashMap<>();
    private Map<UUID, Guard> guards = new LinkedHashMap<>();
    private EntityModelSet models;
    private GuardRenderer renderer;
    private byte[] worldBytes;
    private List<String> tagState;

    private ClientGame(Path worldFile, PrintStream out) {
        this.worldFile = worldFile;
        this.out = out;
        this.source = new CommandSourceStack(out);
    }

    /** Called by the launcher inside its weaving class loader, so only java.* types cross. */
    public static void run(Path gameDir, Path worldFile, InputStream in, PrintStream out) throws Exception {
        FMLPaths.loadAbsolutePaths(gameDir);
        Files.createDirectories(FMLPaths.CONFIGDIR.get());
        new ClientGame(worldFile, out).play(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
    }

    private void play(BufferedReader in) throws Exception {
        constructMod();
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            loadConfig(config);
            modBus.post(new ModConfigEvent.Loading(config));
        }

        var definitions = new EntityRenderersEvent.RegisterLayerDefinitions();
        modBus.post(definitions);
        // Guard Villagers registers its own layers in the game; here they join the mod's.
        Map<ModelLayerLocation, LayerDefinition> layers = new HashMap<>(GuardRenderer.layerDefinitions());
        definitions.getDefinitions().forEach((layer, definition) -> layers.put(layer, definition.get()));
        models = new EntityModelSet(layers);
        modBus.post(new EntityRenderersEvent.AddLayers(models));

        // The start-up resource reload.
        var reloadListeners = new RegisterClientReloadListenersEvent();
        modBus.post(reloadListeners);
        CompletableFuture<?>[] reloads = reloadListeners.getListeners().stream()
                .map(listener -> listener.reload(Util.m_183991_(), minecraft))
                .toArray(CompletableFuture[]::new);
        settle();
        CompletableFuture.allOf(reloads).join();

        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher));
        joinWorld(Files.readAllBytes(worldFile));

        for (String line = in.readLine(); line != null; line = in.readLine()) {
            // What Forge's config file watcher and a world update would have done meanwhile.
            for (Map.Entry<ModConfig, byte[]> entry : configBytes.entrySet()) {
                if (!Arrays.equals(entry.getValue(), Files.readAllBytes(configFile(entry.getKey())))) {
                    reloadConfig(entry.getKey());
                }
            }
            byte[] world = Files.readAllBytes(worldFile);
            if (!Arrays.equals(world, worldBytes)) {
                joinWorld(world);
            }
            // The player types the line after the work those changes started is done.
            settle();
            handle(line);
            settle();
        }
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }

    /** Finds the class annotated with the mods.toml's mod id beside that file and constructs it. */
    private void constructMod() throws Exception {
        ClassLoader loader = ClientGame.class.getClassLoader();
        URL modsToml = loader.getResource("META-INF/mods.toml");
        List<Config> mods = new TomlParser().parse(modsToml).get("mods");
        String modId = mods.get(0).get("modId");
        Path entry = "jar".equals(modsToml.getProtocol())
                ? Path.of(((JarURLConnection) modsToml.openConnection()).getJarFileURL().toURI())
                : Path.of(modsToml.toURI()).getParent().getParent();
        try (FileSystem jar = Files.isDirectory(entry) ? null : FileSystems.newFileSystem(entry);
             Stream<Path> files = Files.walk(jar == null ? entry : jar.getPath("/"))) {
            Path root = jar == null ? entry : jar.getPath("/");
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                // Only classes that mention the annotation are loaded: loading a mixin class fails.
                if (!new String(Files.readAllBytes(file), ISO_8859_1).contains("Lnet/minecraftforge/fml/common/Mod;")) {
                    continue;
                }
                String relative = root.relativize(file).toString().replace('\\', '/');
                Class<?> type = Class.forName(relative.substring(0, relative.length() - 6).replace('/', '.'), false, loader);
                if (type.isAnnotationPresent(Mod.class) && type.getAnnotation(Mod.class).value().equals(modId)) {
                    ModLoadingContext.get().setActiveMod(modId);
                    type.getDeclaredConstructor().newInstance();
                    return;
                }
            }
        }
        throw new IllegalStateException("No @Mod(\"" + modId + "\") class beside " + modsToml);
    }

    private static Path configFile(ModConfig config) {
        return FMLPaths.CONFIGDIR.get().resolve(config.getFileName());
    }

    private void loadConfig(ModConfig config) throws Exception {
        config.getSpec().load(configFile(config));
        configBytes.put(config, Files.readAllBytes(configFile(config)));
    }

    private void reloadConfig(ModConfig config) throws Exception {
        try {
            loadConfig(config);
        } catch (ParsingException e) {
            // As the file watcher does: the old values stay until the file parses again.
            LoggerFactory.getLogger(ClientGame.class).error("Failed to reload config {}: {}", configFile(config), e.getMessage());
            configBytes.put(config, Files.readAllBytes(configFile(config)));
            return;
        }
        modBus.post(new ModConfigEvent.Reloading(config));
    }

    /** Builds the world on the first call; later calls update the same guards, items and biomes. */
    private void joinWorld(byte[] bytes) {
        worldBytes = bytes;
        Config world = new TomlParser().parse(new String(bytes, StandardCharsets.UTF_8));
        List<Config> itemEntries = world.getOrElse("items", List.of());
        List<Config> biomeEntries = world.getOrElse("biomes", List.of());
        for (Config entry : itemEntries) {
            Item item = BuiltInRegistries.f_257033_.register(new ResourceLocation(entry.<String>get("id")),
                    newItem(entry.getOrElse("class", "item")));
            item.setTags(tags(entry));
            item.setToolActions(entry.<List<String>>getOrElse("actions", List.of()).stream().map(ToolAction::get).toList());
        }
        for (Config entry : biomeEntries) {
            biome(entry.get("id")).setTags(tags(entry));
        }
        List<String> tags = Stream.concat(itemEntries.stream(), biomeEntries.stream())
                .map(entry -> entry.get("id") + "=" + entry.getOrElse("tags", List.of()))
                .toList();

        long gameTime = world.<Number>getOrElse("gameTime", 0).longValue();
        Map<UUID, Guard> next = new LinkedHashMap<>();
        for (Config entry : world.<List<Config>>getOrElse("guards", List.of())) {
            UUID uuid = UUID.fromString(entry.get("uuid"));
            Guard guard = guards.containsKey(uuid) ? guards.get(uuid) : new Guard(uuid);
            Level level = levels.computeIfAbsent(entry.get("dimension"),
                    id -> new Level(ResourceKey.create(Level.class, new ResourceLocation(id))));
            // Each guard stands on its own block, whose biome is the guard's.
            BlockPos position = new BlockPos(next.size(), 64, 0);
            level.setBiome(position, biome(entry.get("biome")));
            guard.setLevel(level);
            guard.setPosition(position);
            guard.setGuardVariant(entry.get("variant"));
            guard.setMainHand(stack(entry.get("mainHand")));
            guard.setOffHand(stack(entry.get("offHand")));
            next.put(uuid, guard);
        }
        guards = next;
        levels.values().forEach(level -> level.setGameTime(gameTime));
        String crosshair = world.get("crosshair");
        minecraft.f_91076_ = crosshair == null ? null : guards.get(UUID.fromString(crosshair));

        // Guard Villagers picks the renderer's model from guardSteve when the renderer is made.
        boolean guardSteve = world.getOrElse("guardSteve", false);
        if (renderer == null || guardSteve != GuardConfig.guardSteve) {
            GuardConfig.guardSteve = guardSteve;
            renderer = new GuardRenderer(models);
        }
        if (!tags.equals(tagState)) {
            tagState = tags;
            MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent());
        }
    }

    private static Item newItem(String kind) {
        return switch (kind) {
            case "sword" -> new SwordItem();
            case "axe" -> new AxeItem();
            case "bow" -> new BowItem();
            case "crossbow" -> new CrossbowItem();
            case "trident" -> new TridentItem();
            case "shield" -> new ShieldItem();
            case "projectile" -> new ProjectileWeaponItem();
            default -> new Item();
        };
    }

    private static <T> List<TagKey<T>> tags(Config entry) {
        return entry.<List<String>>getOrElse("tags", List.of()).stream()
                .map(tag -> new TagKey<T>(new ResourceLocation(tag)))
                .toList();
    }

    /** One holder per biome id for the whole run: the mod compares biomes by identity. */
    private Holder<Biome> biome(String id) {
        return biomes.computeIfAbsent(id, key -> new Holder<>(ResourceKey.create(Biome.class, new ResourceLocation(key)), List.of()));
    }

    private static ItemStack stack(String id) {
        // An id not listed under [[items]] is registered as a plain item.
        return id == null ? ItemStack.f_41583_ : new ItemStack(BuiltInRegistries.f_257033_.register(new ResourceLocation(id), new Item()));
    }

    private void handle(String line) throws Exception {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        if (line.startsWith("/")) {
            out.println("> " + line);
            try {
                dispatcher.execute(line.substring(1), source);
            } catch (CommandSyntaxException e) {
                out.println("[error] " + e.getMessage());
            }
        } else if (line.startsWith("suggest ")) {
            String text = line.substring("suggest ".length());
            text = text.startsWith("/") ? text.substring(1) : text;
            out.println("suggestions: " + String.join(" ", dispatcher.getCompletionSuggestions(text, source).join().getList()));
        } else if (line.equals("render")) {
            for (Guard guard : guards.values()) {
                List<Draw> draws = new ArrayList<>();
                renderer.m_7392_(guard, 0f, 0f, new PoseStack(),
                        (part, model, texture) -> draws.add(new Draw(part, model, texture)), 0xF000F0);
                Draw body = draws.stream().filter(draw -> draw.part().equals("body")).findFirst().orElseThrow();
                boolean slim = body.model() instanceof PlayerModel<?> player && player.isSlim();
                boolean overlay = draws.stream().anyMatch(draw -> draw.part().equals("overlay"));
                out.println(guard.m_20148_() + " texture=" + body.texture() + " arms=" + (slim ? "slim" : "classic")
                        + " overlay=" + (overlay ? "drawn" : "hidden"));
            }
        } else {
            out.println("[error] unknown line: " + line);
        }
    }

    /** Runs client tasks and waits for background work until both are idle. */
    private void settle() throws InterruptedException {
        while (true) {
            // Read first: whatever the finished background work queued is in the queue by now.
            boolean idle = Util.backgroundIdle();
            if (!minecraft.runTasks() && idle) {
                return;
            }
            if (!idle) {
                Thread.sleep(1);
            }
        }
    }
}
