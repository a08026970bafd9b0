package com.selradex.guardvillagerskins.client.skin;

import com.mojang.blaze3d.platform.NativeImage;
import com.selradex.guardvillagerskins.GuardVillagerSkins;

import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;

/**
 * A decoded skin that owns an off-heap {@link NativeImage} until it is
 * converted to a texture. Exactly one consumer takes the image; a skin that is
 * never converted must be closed via {@link #closeIfUnclaimed()}.
 */
public final class PreparedSkin implements StableSkinSelector.Candidate {
    private final String stableKey;
    private final long selectionHash64;
    private final String contentSha256;
    private final ArmModel armModel;
    private final ResourceLocation texture;
    /**
     * Not final: set to null once the image is taken or closed, which is how ownership is tracked.
     */
    private NativeImage image;

    public PreparedSkin(String stableKey, String contentSha256, ArmModel armModel, NativeImage image) {
        this.stableKey = stableKey;
        this.selectionHash64 = StableSkinSelector.selectionHash64(stableKey);
        this.contentSha256 = contentSha256;
        this.armModel = armModel;
        this.image = image;
        // Computed once here, so the same key and content always map to the same location; the
        // manager relies on that to keep unchanged textures across reloads.
        this.texture = textureLocationFor(stableKey, contentSha256);
    }

    /**
     * The texture location encodes both a digest of the logical key and a
     * prefix (up to 16 characters) of the content digest:
     * "guardvillagerskins:dynamic/skins/<keyhash>/<contenthash>".
     */
    public static ResourceLocation textureLocationFor(String stableKey, String contentSha256) {
        String keyHash = StableSkinSelector.shortDigest(stableKey.getBytes(StandardCharsets.UTF_8), 8);
        // A digest shorter than 16 characters is used whole.
        String contentHash = contentSha256.substring(0, Math.min(16, contentSha256.length()));
        return new ResourceLocation(GuardVillagerSkins.MOD_ID,
                "dynamic/skins/" + keyHash + "/" + contentHash);
    }

    /** Transfers the image to the caller; null if it was already taken or closed. */
    public NativeImage takeImage() {
        // A second call returns null, so only one consumer ever owns the image.
        NativeImage taken = image;
        image = null;
        return taken;
    }

    /** Closes the buffer only if nobody took it — safe to call unconditionally. */
    public void closeIfUnclaimed() {
        // Nulling after close makes repeated calls no-ops.
        if (image != null) {
            image.close();
            image = null;
        }
    }

    public SkinDescriptor toDescriptor() {
        return new SkinDescriptor(stableKey, selectionHash64, contentSha256, armModel, texture);
    }

    @Override
    public String stableKey() {
        return stableKey;
    }

    @Override
    public long selectionHash64() {
        return selectionHash64;
    }

    public String contentSha256() {
        return contentSha256;
    }

    public ArmModel armModel() {
        return armModel;
    }

    public ResourceLocation texture() {
        return texture;
    }
}
