package com.selradex.guardvillagerskins.client.rules;

/**
 * The per-guard record a contextual scan reads and writes.
 *
 * <p>The pending-context state is a revert buffer: a context that changes back before the delay
 * elapses never reaches the decision.
 */
public final class ContextualAssignment {

    private ContextSignature active;
    private SelectionDecision decision;

    private ContextSignature pending;
    private long pendingSinceGameTick;

    public ContextualAssignment(ContextSignature active, SelectionDecision decision) {
        this.active = active;
        this.decision = decision;
    }

    public ContextSignature active() {
        return active;
    }

    public SelectionDecision decision() {
        return decision;
    }

    /** Adopt a signature and decision immediately, dropping any pending context. */
    public void adopt(ContextSignature signature, SelectionDecision decision) {
        this.active = signature;
        this.decision = decision;
        this.pending = null;
        this.pendingSinceGameTick = 0;
    }

    /**
     * Offer a changed context; returns whether the switch should be applied now.
     *
     * <p>A delay of zero applies immediately. Otherwise the context must still hold unchanged once
     * {@code delayTicks} have elapsed; a game tick that went backwards also applies.
     */
    public boolean offer(ContextSignature signature, long gameTick, int delayTicks) {
        if (delayTicks <= 0) {
            return true;
        }
        // A new or different signature restarts the wait, so offering A, then B, then A starts A's
        // delay over.
        if (pending == null || !pending.equals(signature)) {
            pending = signature;
            pendingSinceGameTick = gameTick;
            return false;
        }
        long elapsed = gameTick - pendingSinceGameTick;
        // With a delay of 20 and pending since tick 100, tick 119 gives false and tick 120 true. A
        // true result leaves pending set; adopt clears it.
        return elapsed < 0 || elapsed >= delayTicks;
    }

    public void clearPending() {
        pending = null;
        pendingSinceGameTick = 0;
    }
}
