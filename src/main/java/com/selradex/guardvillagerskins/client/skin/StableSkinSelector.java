package com.selradex.guardvillagerskins.client.skin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Deterministic, order-independent choice of one skin per guard.
 *
 * <p>Every candidate is scored from the guard's hash and its own {@code selectionHash64}; the
 * highest score wins, ties broken by {@code stableKey}. The score of a candidate never depends on
 * the others, so the list's order does not matter and adding or removing a skin only moves the
 * guards that win or lose it. With every weight 1.0 this is the pick {@code WeightedSkinSelector}
 * makes, so rules mode over the whole catalog picks what flat mode picks.
 */
public final class StableSkinSelector {

    /** What the selector needs from a skin. */
    public interface Candidate {
        String stableKey();

        long selectionHash64();
    }

    private StableSkinSelector() {
    }

    public static <T extends Candidate> Optional<T> select(UUID guardUuid, long seed, List<T> candidates) {
        if (guardUuid == null || candidates == null || candidates.isEmpty()) {
            return Optional.empty();
        }
        long entityHash = entityHash(guardUuid, seed);
        T best = null;
        long bestScore = 0L;
        for (T candidate : candidates) {
            // The same 53 bits WeightedSkinSelector ranks by: a higher score is a smaller rank.
            long score = avalanche64(entityHash ^ candidate.selectionHash64()) >>> 11;
            if (best == null || score > bestScore
                    || (score == bestScore && candidate.stableKey().compareTo(best.stableKey()) < 0)) {
                best = candidate;
                bestScore = score;
            }
        }
        return Optional.ofNullable(best);
    }

    /** Mixes a guard's UUID with the seed. */
    public static long entityHash(UUID guardUuid, long seed) {
        return avalanche64(guardUuid.getMostSignificantBits() ^ avalanche64(guardUuid.getLeastSignificantBits() ^ seed));
    }

    /** The SplitMix64 finaliser: every input bit flips about half the output bits. */
    public static long avalanche64(long value) {
        long z = value;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /** A stable 64-bit hash of a text: the first eight bytes of its SHA-256. */
    public static long selectionHash64(String text) {
        byte[] digest = sha256(text.getBytes(StandardCharsets.UTF_8));
        long hash = 0L;
        for (int i = 0; i < 8; i++) {
            hash = (hash << 8) | (digest[i] & 0xFF);
        }
        return hash;
    }

    /** The first {@code bytes} bytes of the SHA-256 of {@code data}, as lower-case hex. */
    public static String shortDigest(byte[] data, int bytes) {
        return HexFormat.of().formatHex(sha256(data), 0, bytes);
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java runtime ships SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
