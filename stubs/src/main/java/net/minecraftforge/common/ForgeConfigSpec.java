// Stand-in for Forge 47 (1.20.1), written from its callers: only the members this mod and the harness call.
package net.minecraftforge.common;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import org.slf4j.LoggerFactory;

/** A config's options with defaults, comments and checks; the values live in a TOML file. */
public class ForgeConfigSpec {

    private final List<ConfigValue<?>> values;
    /** Comments of sections and options, by path. */
    private final Map<List<String>, String> comments;
    private CommentedFileConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> comments) {
        this.values = values;
        this.comments = comments;
    }

    /**
     * Harness: (re)loads the file. A missing or invalid value is set to its default and the file
     * saved with the comments, so a missing file is written whole. A file that does not parse
     * throws and leaves the values read before.
     */
    public void load(Path file) {
        CommentedFileConfig loaded = CommentedFileConfig.builder(file).preserveInsertionOrder().build();
        loaded.load();
        boolean corrected = false;
        for (ConfigValue<?> value : values) {
            if (!value.valid.test(loaded.get(value.path))) {
                if (loaded.contains(value.path)) {
                    LoggerFactory.getLogger(ForgeConfigSpec.class).warn("Incorrect value for {} in {}: corrected to {}",
                            String.join(".", value.path), file, value.defaultValue);
                }
                loaded.set(value.path, value.defaultValue);
                corrected = true;
            }
        }
        if (corrected) {
            comments.forEach(loaded::setComment);
            loaded.save();
        }
        config = loaded;
    }

    /** Builds a spec: comment() applies to the next option or section. */
    public static class Builder {

        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private final List<String> path = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            if (comment != null) {
                comments.put(List.copyOf(path), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(), name, defaultValue, Boolean.class::isInstance, null);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(), name, defaultValue, inRange(min, max), "Range: " + min + " ~ " + max);
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(new LongValue(), name, defaultValue, inRange(min, max), "Range: " + min + " ~ " + max);
        }

        public <T> ConfigValue<T> defineInList(String name, T defaultValue, Collection<? extends T> allowed) {
            return add(new ConfigValue<>(), name, defaultValue, raw -> raw != null && allowed.contains(raw),
                    "Allowed Values: " + String.join(", ", allowed.stream().map(String::valueOf).toList()));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(values, comments);
            values.forEach(value -> value.spec = spec);
            return spec;
        }

        private static Predicate<Object> inRange(long min, long max) {
            // TOML integers arrive as Integer or Long; anything else (a float, a string) is invalid.
            return raw -> (raw instanceof Integer || raw instanceof Long)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max;
        }

        private <V extends ConfigValue<T>, T> V add(V value, String name, T defaultValue, Predicate<Object> valid,
                                                    String range) {
            path.add(name);
            value.path = List.copyOf(path);
            path.remove(path.size() - 1);
            value.defaultValue = defaultValue;
            value.valid = valid;
            String text = comment == null ? range : range == null ? comment : comment + "\n" + range;
            if (text != null) {
                comments.put(value.path, text);
            }
            comment = null;
            values.add(value);
            return value;
        }
    }

    /** One option; get() reads the value last loaded from the file. */
    public static class ConfigValue<T> {

        ForgeConfigSpec spec;
        List<String> path;
        T defaultValue;
        Predicate<Object> valid;

        @SuppressWarnings("unchecked")
        public T get() {
            return (T) spec.config.get(path);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
    }

    public static class IntValue extends ConfigValue<Integer> {
        @Override
        public Integer get() {
            return ((Number) spec.config.get(path)).intValue();
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        @Override
        public Long get() {
            return ((Number) spec.config.get(path)).longValue();
        }
    }
}
