// Stand-in for Forge 47 (1.20.1), written from its callers: only the members this mod and the harness call.
package net.minecraftforge.eventbus.api;

/** Base of every event posted on a bus. */
public class Event {
}
