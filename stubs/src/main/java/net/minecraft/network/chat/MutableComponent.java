// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;

/**
 * A literal text or a translation key with arguments, followed by appended siblings. A missing
 * key shows as the key itself.
 */
public class MutableComponent implements Component {

    /** {@code %s}, {@code %1$s} and {@code %%}. */
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?s|%%");

    private final String text;
    /** Null for a literal. */
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    /** Colours do not change the text. */
    public MutableComponent m_130940_(ChatFormatting style) {
        // The style is ignored here, unlike Minecraft, where withStyle sets it on the component;
        // getString gives the same text either way.
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(args == null ? text : translate());
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    private String translate() {
        String format = Language.TRANSLATIONS.get(text);
        if (format == null) {
            return text;
        }
        Matcher matcher = ARGUMENT.matcher(format);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement = "%";
            if (!matcher.group().equals("%%")) {
                Object arg = args[matcher.group(1) == null ? next++ : Integer.parseInt(matcher.group(1)) - 1];
                replacement = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        return matcher.appendTail(out).toString();
    }

    /** Every {@code assets/<namespace>/lang/en_us.json} on the class path, read on first use. */
    private static final class Language {

        static final Map<String, String> TRANSLATIONS = new HashMap<>();

        static {
            // Only en_us.json files on the class path are read, once, and never reloaded, unlike
            // Minecraft, which loads the chosen language over English from the resource packs and
            // reloads them on a resource reload.
            try {
                for (URL url : Collections.list(MutableComponent.class.getClassLoader().getResources("assets"))) {
                    URI root = url.toURI();
                    if (root.getScheme().equals("jar")) {
                        try {
                            FileSystems.newFileSystem(root, Map.of());
                        } catch (FileSystemAlreadyExistsException alreadyOpen) {
                            // An earlier game in this JVM opened it; Path.of finds it.
                        }
                    }
                    try (Stream<Path> namespaces = Files.list(Path.of(root))) {
                        for (Path lang : namespaces.map(namespace -> namespace.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                            try (Reader reader = Files.newBufferedReader(lang)) {
                                JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                                        .forEach(entry -> TRANSLATIONS.put(entry.getKey(), entry.getValue().getAsString()));
                            }
                        }
                    }
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Cannot read the language files", e);
            }
        }
    }
}
