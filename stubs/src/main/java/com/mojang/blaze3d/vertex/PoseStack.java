// Stand-in for Mojang's blaze3d: only what this mod and the harness call.
package com.mojang.blaze3d.vertex;

/** The render transform stack; nothing here transforms anything. */
public class PoseStack {
}
