// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.util.profiling;

/** The profiler; nothing is profiled. */
public interface ProfilerFiller {

    /** The one handed to reload listeners. */
    ProfilerFiller INACTIVE = new ProfilerFiller() {
    };
}
