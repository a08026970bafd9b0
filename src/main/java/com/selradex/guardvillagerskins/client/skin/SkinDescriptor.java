package com.selradex.guardvillagerskins.client.skin;

import net.minecraft.resources.ResourceLocation;

/**
 * One published skin: its key, selection hash, content digest, arm model and the texture it was
 * registered under. Immutable, so a snapshot can hand it to any thread.
 */
public record SkinDescriptor(String stableKey, long selectionHash64, String contentSha256, ArmModel armModel,
                             ResourceLocation texture) implements StableSkinSelector.Candidate {
}
