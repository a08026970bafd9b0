package com.selradex.guardvillagerskins.client;

import com.selradex.guardvillagerskins.client.rules.BoundRuleBook;
import com.selradex.guardvillagerskins.client.rules.ContextRequirements;
import com.selradex.guardvillagerskins.client.rules.ContextSignature;
import com.selradex.guardvillagerskins.client.rules.ContextualAssignment;
import com.selradex.guardvillagerskins.client.rules.GuardContextResolver;
import com.selradex.guardvillagerskins.client.rules.GuardSkinContext;
import com.selradex.guardvillagerskins.client.rules.RuleEngine;
import com.selradex.guardvillagerskins.client.rules.SelectionDecision;
import com.selradex.guardvillagerskins.client.rules.SelectionMode;
import com.selradex.guardvillagerskins.client.rules.WeightedSkin;
import com.selradex.guardvillagerskins.client.skin.ArmModel;
import com.selradex.guardvillagerskins.client.skin.SkinCatalogManager;
import com.selradex.guardvillagerskins.client.skin.SkinCatalogSnapshot;
import com.selradex.guardvillagerskins.client.skin.SkinDescriptor;
import com.selradex.guardvillagerskins.client.skin.StableSkinSelector;
import com.selradex.guardvillagerskins.config.GuardSkinsClientConfig;
import com.selradex.guardvillagerskins.mixin.client.LivingEntityRendererAccessor;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.resources.ResourceLocation;

import tallestegg.guardvillagers.client.models.GuardSteveModel;
import tallestegg.guardvillagers.entities.Guard;

/**
 * The single point through which every rendered {@link Guard} is given a texture.
 *
 * <p>Resolves each guard's {@link SelectionDecision} once, keeps it, and answers every lookup
 * made during a guard's render from the same decision. Slim skins get the shared slim
 * {@link GuardSteveModel} swapped in for the duration of the render.</p>
 */
public final class ClientSkinService {

    /**
     * Eager singleton; all render hooks and listeners share this one set of caches.
     */
    private static final ClientSkinService INSTANCE = new ClientSkinService();

    /** Per-guard assignments, LRU-bounded by {@link #assignmentLimit}. */
    private final LinkedHashMap<UUID, SelectionDecision> assignments = new LinkedHashMap<>(256, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<UUID, SelectionDecision> eldest) {
            return size() > assignmentLimit;
        }
    };

    /**
     * Context-mode assignments: the guard, the context its skin was chosen for, and the
     * decision held against it. Bounded exactly like {@link #assignments}.
     */
    private final LinkedHashMap<UUID, ContextualAssignment> contextual = new LinkedHashMap<>(256, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<UUID, ContextualAssignment> eldest) {
            return size() > assignmentLimit;
        }
    };

    /**
     * Used only until the first refreshCache replaces it with the configured limit.
     */
    private int assignmentLimit = GuardSkinsClientConfig.DEFAULTS.maxGuardAssignments();
    /**
     * Minus one never equals a real catalog generation, so the next lookup after a reset always
     * refreshes.
     */
    private long cachedGeneration = -1L;
    private GuardSkinsClientConfig.Settings cachedSettings;

    /** The renderer currently carrying the swapped slim model, if any. */
    private LivingEntityRendererAccessor swappedRenderer;
    /**
     * The renderer's own model, put back by restoreSwappedModel.
     */
    private EntityModel<?> swappedOutModel;

    /**
     * The guard currently being rendered, and the decision {@link #beginRender} resolved for it.
     *
     * <p>Lookups made for this guard while it is being drawn reuse this exact decision instead of
     * re-running the selection; {@link #endRender} clears it so it never leaks past the current
     * render call.</p>
     */
    private Guard renderingGuard;
    private SelectionDecision renderingDecision;

    /** The previous config snapshot, used to detect changes that need a catalog rescan. */
    private volatile GuardSkinsClientConfig.Settings lastSettings;

    /**
     * True while a catalog reload is queued or running; it keeps config edits from stacking
     * reloads.
     */
    private final AtomicBoolean reloadScheduled = new AtomicBoolean();

    private ClientSkinService() {
    }

    public static ClientSkinService get() {
        return INSTANCE;
    }

    /**
     * Returns the decision for {@code guard}, resolving it on the first call and reusing it after.
     * Empty when the feature is off, the guard is null, the model is not a player model, or the
     * catalog has no skins.
     *
     * <p>Flat mode pins one skin to one guard. Rule mode re-reads the context while the guard
     * lives and re-picks only when the resolved context has changed (see
     * {@link ContextualAssignment}).</p>
     */
    public Optional<SelectionDecision> decisionFor(EntityModel<?> model, Guard guard) {
        GuardSkinsClientConfig.Settings settings = GuardSkinsClientConfig.current();
        if (!settings.enabled() || guard == null || !(model instanceof PlayerModel<?>)) {
            return Optional.empty();
        }
        SkinCatalogSnapshot catalog = SkinCatalogManager.get().catalog();
        if (!catalog.hasSkins()) {
            return Optional.empty();
        }
        // Unknown mode text selects flat mode.
        SelectionMode mode = SelectionMode.parseOrFlat(settings.selectionMode());
        // Runs before any assignment lookup so a decision made under an older catalog or settings
        // is never returned.
        refreshCache(settings, catalog);
        return Optional.of(mode == SelectionMode.RULES
                ? assignContextual(guard, settings, catalog)
                : assignFlat(guard.m_20148_(), settings, catalog));
    }

    /**
     * Texture for {@code guard}: the current render decision if this is the guard being drawn,
     * otherwise a fresh {@link #decisionFor} lookup.
     */
    public Optional<ResourceLocation> textureFor(EntityModel<?> model, Guard guard) {
        // Identity comparison: only the exact entity being drawn reuses the render decision.
        if (guard != null && guard == renderingGuard && renderingDecision != null) {
            // A flat decision can carry a null skin, which yields an empty texture.
            return Optional.ofNullable(renderingDecision.skin()).map(SkinDescriptor::texture);
        }
        return decisionFor(model, guard).map(SelectionDecision::skin).map(SkinDescriptor::texture);
    }

    /**
     * Whether the variant overlay must stay off for the guard being rendered. Only answers for
     * the render in progress; false otherwise.
     */
    public boolean shouldSuppressVariantOverlay(Guard guard) {
        if (guard == null || guard != renderingGuard || renderingDecision == null) {
            return false;
        }
        return renderingDecision.suppressesOverlay(GuardSkinsClientConfig.current().applyBiomeVariantOverlay());
    }

    private SelectionDecision assignFlat(UUID guardId, GuardSkinsClientConfig.Settings settings,
                                         SkinCatalogSnapshot catalog) {
        SelectionDecision cached = assignments.get(guardId);
        if (cached != null) {
            return cached;
        }
        // The pick depends only on the UUID, the seed and the skin list. A guard evicted from the
        // cache gets the same skin back when it is recomputed.
        SkinDescriptor chosen = StableSkinSelector.select(guardId, settings.selectionSeed(), catalog.skins())
                .orElse(null);
        SelectionDecision decision = SelectionDecision.flat(chosen, catalog.size());
        // A null pick is not cached, so later lookups try again.
        if (chosen != null) {
            assignments.put(guardId, decision);
        }
        return decision;
    }

    /**
     * Keeps a guard's held decision while its context still matches, and re-picks only once the
     * held assignment accepts a changed context (subject to the configured change delay).
     */
    private SelectionDecision assignContextual(Guard guard, GuardSkinsClientConfig.Settings settings,
                                               SkinCatalogSnapshot catalog) {
        BoundRuleBook ruleBook = catalog.ruleBook();
        ContextRequirements requirements = ruleBook.requirements();
        UUID guardId = guard.m_20148_();
        ContextualAssignment entry = contextual.get(guardId);
        // While the guard still fits the context its skin was chosen for, the old decision is kept
        // and any pending change is discarded.
        if (entry != null && GuardContextResolver.matches(guard, requirements, entry.active())) {
            entry.clearPending();
            return entry.decision();
        }
        ContextSignature signature = GuardContextResolver.signature(guard, requirements);
        // The entry refuses the new context until it is accepted under the configured delay; until
        // then the old look stays.
        if (entry != null && !entry.offer(signature, gameTime(guard), settings.contextChangeDelayTicks())) {
            return entry.decision();
        }
        // The render path passes a null trace; only explain() collects one.
        SelectionDecision decision = select(guard, settings, ruleBook, requirements, null);
        if (entry == null) {
            contextual.put(guardId, new ContextualAssignment(signature, decision));
        } else {
            // The existing entry is updated in place, keeping its position in the access-ordered
            // map.
            entry.adopt(signature, decision);
        }
        return decision;
    }

    private SelectionDecision select(Guard guard, GuardSkinsClientConfig.Settings settings,
                                     BoundRuleBook ruleBook, ContextRequirements requirements,
                                     List<RuleEngine.RuleTrace> trace) {
        GuardSkinContext context = GuardContextResolver.context(guard, requirements, ruleBook.definition());
        RuleEngine.Resolution<WeightedSkin> resolution =
            RuleEngine.resolve(context, settings.selectionSeed(), ruleBook.definition(), ruleBook.lookup(), trace);
        return SelectionDecision.of(resolution);
    }

    /** Level game time (not wall clock), or 0 when the guard has no level. */
    private static long gameTime(Guard guard) {
        return guard.m_9236_() == null ? 0L : guard.m_9236_().m_46467_();
    }

    /**
     * Drops assignments only when the catalog generation has changed or a setting that selection
     * depends on has changed.
     */
    private void refreshCache(GuardSkinsClientConfig.Settings settings, SkinCatalogSnapshot catalog) {
        // A catalog generation change or a selection-relevant setting change clears both maps.
        if (cachedSettings != null && catalog.generation() == cachedGeneration
            && !settings.requiresCacheClear(cachedSettings)) {
            return;
        }
        assignments.clear();
        contextual.clear();
        cachedGeneration = catalog.generation();
        cachedSettings = settings;
        // The limit only changes here, after both maps are emptied, so a lower bound never leaves
        // them oversized.
        assignmentLimit = settings.maxGuardAssignments();
    }

    /** Drops all per-guard state, e.g. on logging out so stale entries never accumulate. */
    public void clearAssignments() {
        assignments.clear();
        contextual.clear();
        // Cached settings are kept. The generation mismatch alone forces the next refreshCache to
        // run.
        cachedGeneration = -1L;
    }

    /** Everything reported about one guard's decision. */
    public record Explanation(SelectionMode mode, GuardSkinContext context, SelectionDecision decision,
                              List<RuleEngine.RuleTrace> trace) {
    }

    /**
     * Explains a guard's decision in the active mode.
     *
     * <p>Flat mode has no context and no trace: the answer is just the stable pick, so its
     * context is bare and its trace empty. Rule mode re-resolves with the full context and a
     * trace, which may differ from an assignment currently held for the guard.</p>
     */
    public Explanation explain(Guard guard) {
        GuardSkinsClientConfig.Settings settings = GuardSkinsClientConfig.current();
        SelectionMode mode = SelectionMode.parseOrFlat(settings.selectionMode());
        SkinCatalogSnapshot catalog = SkinCatalogManager.get().catalog();
        if (mode == SelectionMode.FLAT) {
            SkinDescriptor chosen = StableSkinSelector.select(guard.m_20148_(), settings.selectionSeed(), catalog.skins())
                .orElse(null);
            return new Explanation(mode, GuardSkinContext.bare(guard.m_20148_()),
                SelectionDecision.flat(chosen, catalog.size()), List.of());
        }
        BoundRuleBook ruleBook = catalog.ruleBook();
        // Resolves every context field, not just those the rule book requires, so the result can
        // differ from the held assignment.
        GuardSkinContext context = GuardContextResolver.context(guard, ContextRequirements.ALL, ruleBook.definition());
        List<RuleEngine.RuleTrace> trace = RuleEngine.newTrace();
        RuleEngine.Resolution<WeightedSkin> resolution =
            RuleEngine.resolve(context, settings.selectionSeed(), ruleBook.definition(), ruleBook.lookup(), trace);
        return new Explanation(mode, context, SelectionDecision.of(resolution), trace);
    }

    // Render-time model swap for slim skins.

    /** Resolves the decision for this render and, if needed, swaps in the slim model. */
    public void beginRender(LivingEntityRendererAccessor renderer, Guard guard) {
        // Undoes a swap left on another renderer whose endRender never matched, so at most one
        // renderer carries the slim model.
        restoreSwappedModel();
        EntityModel<?> current = renderer.guardvillagerskins$getModel();
        SelectionDecision decision = decisionFor(current, guard).orElse(null);
        // Set even when the decision is null, so a previous guard's decision cannot be reused for
        // this one.
        renderingGuard = guard;
        renderingDecision = decision;
        SkinDescriptor skin = decision == null ? null : decision.skin();
        if (skin == null || skin.armModel() != ArmModel.SLIM) {
            return;
        }
        GuardSteveModel slim = GuardSlimModels.slim();
        // No swap when the slim model failed to bake (classic arms are used) or is already
        // installed. Otherwise the slim model would be saved as the original.
        if (slim != null && slim != current) {
            swappedRenderer = renderer;
            swappedOutModel = current;
            renderer.guardvillagerskins$setModel(slim);
        }
    }

    /** Restores the original model after the render completes. */
    public void endRender(LivingEntityRendererAccessor renderer) {
        // Only the renderer holding the swap restores it.
        if (swappedRenderer == renderer) {
            restoreSwappedModel();
        }
        // Cleared so a later render can never reuse this render's decision.
        renderingGuard = null;
        renderingDecision = null;
    }

    private void restoreSwappedModel() {
        if (swappedRenderer != null) {
            swappedRenderer.guardvillagerskins$setModel(swappedOutModel);
            swappedRenderer = null;
            swappedOutModel = null;
        }
    }

    /** Config-listener entry point. */
    public void onConfigChanged(GuardSkinsClientConfig.Settings settings) {
        GuardSkinsClientConfig.Settings previous = lastSettings;
        lastSettings = settings;
        if (previous == null) {
            return; // first snapshot: nothing to compare against
        }
        if (settings.requiresRescan(previous)) {
            scheduleReload();
        }
    }

    /**
     * Schedules a catalog reload on the client thread, but only once a catalog has been loaded
     * and only one reload at a time.
     */
    private void scheduleReload() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Generation 0 means no catalog has been loaded yet, so there is nothing to rescan.
        if (minecraft == null || SkinCatalogManager.get().catalog().generation() == 0) {
            return;
        }
        if (!reloadScheduled.compareAndSet(false, true)) {
            return;
        }
        // The flag is cleared whether the reload succeeds or fails, so a failure does not block
        // later reloads.
        minecraft.execute(() -> SkinCatalogManager.get().requestReload()
            .whenComplete((result, error) -> reloadScheduled.set(false)));
    }
}
