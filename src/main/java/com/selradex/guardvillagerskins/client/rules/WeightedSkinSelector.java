package com.selradex.guardvillagerskins.client.rules;

import com.selradex.guardvillagerskins.client.skin.StableSkinSelector;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Deterministic <em>weighted</em> selection.
 *
 * <p>Each candidate <i>i</i> with weight <i>w<sub>i</sub></i> receives the rank
 *
 * <pre>   rank_i = -ln(u_i) / w_i,    u_i = ((h_i >>> 11) + 1) * 2^-53</pre>
 *
 * where <i>h<sub>i</sub></i> mixes the entity hash with the candidate's {@code selectionHash64}, and
 * the selected candidate is the one with the smallest rank (ties broken by {@code stableKey}).
 * Candidates with a non-positive weight are skipped. The winner is invariant under linear weight
 * scaling, and because every {@code rank_i} is independent of every other candidate and of the
 * pool's total weight, adding or removing one candidate never redraws the others. {@code u_i} lies
 * in {@code (0,1]}, so the rank is finite.
 */
public final class WeightedSkinSelector {

    private WeightedSkinSelector() {}

    public static <T extends PoolCandidate> Optional<T> select(UUID guardUuid, long seed, List<T> pool) {
        // A null guard id, or a null or empty pool, yields no pick.
        if (guardUuid == null || pool == null || pool.isEmpty()) {
            return Optional.empty();
        }

        long entityHash = StableSkinSelector.entityHash(guardUuid, seed);
        T best = null;
        // Never read before it is assigned, because the first positive-weight candidate always
        // replaces a null best.
        double bestRank = 0.0;

        for (T candidate : pool) {
            double weight = candidate.weight();
            // Written as !(w > 0) so that NaN weights are skipped too.
            if (!(weight > 0.0)) {
                continue;
            }
            double rank = rank(entityHash, candidate.selectionHash64(), weight);
            if (best == null || rank < bestRank
                    || (rank == bestRank && candidate.stableKey().compareTo(best.stableKey()) < 0)) {
                best = candidate;
                bestRank = rank;
            }
        }
        return Optional.ofNullable(best);
    }

    /** {@code -ln(u)/w} with {@code u} in {@code (0,1]}; independent of the pool's other weights. */
    static double rank(long entityHash, long selectionHash, double weight) {
        long h = StableSkinSelector.avalanche64(entityHash ^ selectionHash);
        long mantissa = h >>> 11;
        // The mantissa spans 0 to 2^53-1, so u runs from 2^-53 (rank 53·ln2 ≈ 36.7 divided by w)
        // up to exactly 1 (rank 0).
        double u = (mantissa + 1) * 0x1.0p-53;
        // Doubling w halves the rank, and scaling every weight by one factor keeps the order.
        // StrictMath gives the same result on every platform.
        return -StrictMath.log(u) / weight;
    }

    /** {@code true} when every pool weight is exactly {@code 1.0}. */
    public static boolean allUnitWeight(List<? extends PoolCandidate> pool) {
        for (PoolCandidate candidate : pool) {
            // Exact comparison, so a single weight of 0.999 sends the whole pool to the weighted
            // draw.
            if (candidate.weight() != 1.0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rule-local salt offset, mixed into the seed before hashing (see {@link
     * WeightedSkinSelector#effectiveSeed}). Empty salt is offset {@code 0}, so an unsalted rule
     * reuses the unsalted seed.
     */
    public static long saltOffset(String selectionSalt) {
        if (selectionSalt == null || selectionSalt.isEmpty()) {
            return 0L;
        }
        return StableSkinSelector.selectionHash64(selectionSalt);
    }

    /** Effective seed: {@code seed + offset} with two's-complement wraparound. */
    public static long effectiveSeed(long seed, String selectionSalt) {
        // For example, Long.MAX_VALUE plus an offset of 1 wraps to Long.MIN_VALUE.
        return seed + saltOffset(selectionSalt);
    }
}
