// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.core;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A registry entry: its key and the tags it is in. */
public final class Holder<T> {

    private final ResourceKey<T> key;
    private List<TagKey<T>> tags;

    /** Harness-facing. */
    public Holder(ResourceKey<T> key, Collection<TagKey<T>> tags) {
        this.key = key;
        this.tags = List.copyOf(tags);
    }

    public Optional<ResourceKey<T>> m_203543_() {
        return Optional.of(key);
    }

    public Stream<TagKey<T>> m_203616_() {
        return tags.stream();
    }

    /** Harness-facing: the tags changed, as after a tag update. */
    public void setTags(Collection<TagKey<T>> tags) {
        this.tags = List.copyOf(tags);
    }
}
