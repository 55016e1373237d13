/*
 * Holds one aura node's state (current vis, base capacity, an energized base and per-tick pool,
 * type, modifier, stabilizer lock and a persistent id) and runs its behaviour from the static
 * server tick. Each tick lazily initializes aspects and id, records the node in world data and
 * refreshes the lock. Energized nodes then only check safety and refill their pool, while others
 * run hungry pull, discharge, recharge, taint, stability, dark, pure, greatwood and block-eating
 * steps in that order. Amounts are centivis, 100 per unit. Mutators mark the entity changed and
 * send a block update, so clients get the full saved tag.
 */
package thaumcraft.common.blockentities;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.INode;
import thaumcraft.api.nodes.NodeModifier;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.aspects.ItemAspectRegistry;
import thaumcraft.common.blocks.AuraNodeBlock;
import thaumcraft.common.blocks.TaintFibreBlock;
import thaumcraft.common.config.TCServerConfig;
import thaumcraft.common.entities.LegacyThaumcraftMobEntity;
import thaumcraft.common.entities.LegacyThaumcraftMobKind;
import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.nodes.AuraNodeBehavior;
import thaumcraft.common.nodes.SinisterNodeBehavior;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCMobEffects;
import thaumcraft.common.research.PlayerProgressData;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.research.ThaumometerScanManager;
import thaumcraft.common.vis.TCVisHelper;
import thaumcraft.common.warp.TCWarpEvents;
import thaumcraft.common.world.AuraNodeWorldData;
import thaumcraft.common.worldgen.TCBiomes;
import thaumcraft.common.worldgen.ThaumcraftBiomeMutation;

public class AuraNodeBlockEntity extends BlockEntity implements INode {
    /**
     * Persistent-data key written on zombies summoned by a dark node, holding the node position as
     * a packed long.
     */
    private static final String DARK_NODE_ORIGIN_TAG = "ThaumcraftDarkNodeOrigin";
    private static final String TAG_VIS = "Vis";
    private static final String TAG_BASE = "Base";
    private static final String TAG_ENERGIZED_BASE = "EnergizedBase";
    /**
     * Centivis per whole unit; every amount in the aspect lists uses this scale, so 100 means one
     * unit of an aspect.
     */
    private static final int CENTIVIS = 100;
    /**
     * Discharge offsets are the difference of two draws in 0..4, so a target lies between -4 and 4
     * blocks on each axis, more often near the centre.
     */
    private static final int DISCHARGE_RANGE = 4;
    /**
     * Ticks between checks of whether the node sits in tainted land; together with the next two
     * constants, a non-pure node turns tainted on a 1-in-60 roll per check or at the 120th
     * consecutive check.
     */
    private static final int TAINT_EXPOSURE_INTERVAL = 100;
    private static final int TAINT_CONVERSION_CHANCE = 60;
    private static final int TAINT_CONVERSION_MAX_CHECKS = 120;
    /**
     * The greatwood heart pulses every 100 ticks; the 140-tick effects outlast that gap, so
     * players who stay in range keep them, and warp cleansing runs only on every 1200th tick.
     */
    private static final int GREATWOOD_HEART_PULSE_INTERVAL = 100;
    private static final int GREATWOOD_HEART_CLEANSE_INTERVAL = 1200;
    private static final int GREATWOOD_HEART_EFFECT_DURATION = 140;
    private static final double GREATWOOD_HEART_RANGE = 12.0D;
    private static final int GREATWOOD_HEART_PERMANENT_CLEANSE_CHANCE = 5;

    /**
     * vis is the current amount per aspect and base its cap; recharge refills vis toward base, and
     * addToContainer never lets vis rise above it.
     */
    private final AspectList vis = new AspectList();
    private final AspectList base = new AspectList();
    /**
     * energizedBase holds the square-root-scaled primal throughput used while energized, and
     * energizedPool the amount still drawable in the current game tick.
     */
    private final AspectList energizedBase = new AspectList();
    private final AspectList energizedPool = new AspectList();
    private NodeType nodeType = NodeType.NORMAL;
    @Nullable private NodeModifier nodeModifier;
    private String nodeId;
    /**
     * Server ticks since load or since the last energize toggle; every periodic step keys off this
     * counter modulo its interval.
     */
    private int ticks;
    /**
     * Cached regeneration interval; -1 marks it stale so currentRegeneration recomputes it after a
     * change of modifier or lock.
     */
    private int regeneration = -1;
    /**
     * Ticks the node must wait before regenerating again, set to half the regeneration interval
     * when another node drains it.
     */
    private int rechargeWait;
    /**
     * 0 when unstabilized, 1 with a stabilizer below, 2 with an advanced stabilizer below, the
     * last two only when the block below has no redstone signal.
     */
    private int nodeLock;
    private boolean energized;
    /**
     * Game tick of the last pool refill, so the pool is refilled at most once per tick; -1 forces
     * the next refill.
     */
    private long energizedPoolTick = -1L;
    /**
     * Wall-clock milliseconds of the last regeneration attempt, used after loading to credit
     * recharge for the time spent unloaded.
     */
    private long lastActive;
    /**
     * Set on load when enough real time has passed since lastActive; the next recharge step
     * consumes it once.
     */
    private boolean catchUp;
    /**
     * Not saved, so nearby taint fibres are cleared once each time this entity instance is created
     * or loaded.
     */
    private boolean clearedNearbyTaintFibres;
    private int taintExposureChecks;
    private boolean greatwoodHeart;

    public AuraNodeBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.AURA_NODE.get(), pos, state);
    }

    /**
     * Entry point for the server ticker. The order matters because later steps read the lock, type
     * and modifier that earlier steps may change, and the change flags are combined so the tick
     * ends with one sync for this node.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, AuraNodeBlockEntity node) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // Aspects are rolled before any step reads vis or base; the id step reports true when it
        // issued a new UUID, which forces the world-data record and a sync below.
        node.ensureInitialized(level.random);
        boolean changed = node.ensureNodeId();
        // Snow above a node that is not embedded is removed every tick, keeping the space above it
        // open.
        if (state.getBlock() instanceof AuraNodeBlock && !AuraNodeBlock.isEmbedded(state) && level.getBlockState(pos.above()).is(Blocks.SNOW)) {
            level.removeBlock(pos.above(), false);
        }
        if (!node.clearedNearbyTaintFibres) {
            node.clearedNearbyTaintFibres = true;
            TaintFibreBlock.clearAroundAuraNode(serverLevel, pos);
        }
        // The world-data record is refreshed every 20 ticks, and at once when a new id was issued.
        if (node.ticks % 20 == 0 || changed) {
            AuraNodeWorldData.get(serverLevel).rememberNode(pos, node);
        }
        // The counter increments after the 20-tick check, so a newly loaded node is recorded on
        // tick 0.
        node.ticks++;
        // checkLock recomputes the lock on ticks 0 and 1 and then every 50 ticks.
        changed |= node.checkLock(level, pos);

        // Energized nodes skip all ordinary behaviour: they explode if unsupported and otherwise
        // only rebuild their per-tick pool.
        if (node.energized) {
            node.handleEnergizedSafety(serverLevel, pos);
            node.refillEnergizedPool();
            if (changed) {
                node.setChangedAndSync();
            }
            return;
        }

        changed |= node.handleHungryNodeFirst(serverLevel, pos);
        changed |= node.handleDischarge(serverLevel, pos);
        changed |= node.handleRecharge(serverLevel, pos);
        // Erosion in handleRecharge can remove the node block; once removed, the remaining steps
        // must not act for this node.
        if (node.isRemoved()) {
            return;
        }
        changed |= node.handleTaintNode(serverLevel, pos);
        changed |= node.handleNodeStability(serverLevel, pos);
        changed |= node.handleDarkNode(serverLevel, pos);
        changed |= node.handlePureNode(serverLevel, pos);
        // The greatwood step only affects players and particles, so it contributes no change flag.
        node.handleGreatwoodHeart(serverLevel, pos);
        changed |= node.handleHungryNodeSecond(serverLevel, pos);
        if (changed) {
            node.setChangedAndSync();
        }
    }

    @Override
    public NodeType getNodeType() {
        return nodeType;
    }

    public NodeType getDisplayedNodeType() {
        return nodeType;
    }

    @Override
    public void setNodeType(NodeType type) {
        nodeType = type == null ? NodeType.NORMAL : type;
        regeneration = -1;
        taintExposureChecks = 0;
    }

    @Override
    @Nullable
    public NodeModifier getNodeModifier() {
        return nodeModifier;
    }

    @Override
    public void setNodeModifier(@Nullable NodeModifier modifier) {
        nodeModifier = modifier;
        regeneration = -1;
    }

    /**
     * True when flagged directly or when the block state carries the embedded-in-greatwood
     * property set to true.
     */
    public boolean isGreatwoodHeart() {
        return greatwoodHeart || getBlockState().hasProperty(AuraNodeBlock.EMBEDDED_IN_GREATWOOD)
                && getBlockState().getValue(AuraNodeBlock.EMBEDDED_IN_GREATWOOD);
    }

    /**
     * Making a node a greatwood heart also forces it to a PURE, BRIGHT node; clearing the flag
     * leaves type and modifier unchanged.
     */
    public void setGreatwoodHeart(boolean greatwoodHeart) {
        this.greatwoodHeart = greatwoodHeart;
        if (greatwoodHeart) {
            nodeType = NodeType.PURE;
            nodeModifier = NodeModifier.BRIGHT;
            regeneration = -1;
        }
        setChangedAndSync();
    }

    /**
     * May issue a new id first unless on the client side; a client with no id reads it as an empty
     * string.
     */
    public String getNodeId() {
        ensureNodeId();
        return nodeId == null ? "" : nodeId;
    }

    @Override
    public String getId() {
        return getNodeId();
    }

    /**
     * Replaces all aspects with a snapshot and leaves the node de-energized. An empty or null base
     * falls back to the current aspects, and empty current aspects fall back to the base, so
     * either half alone fills both; the existing id is kept when the given one is null or blank.
     */
    public void loadNodeSnapshot(AspectList aspects, AspectList aspectsBase, NodeType type, @Nullable NodeModifier modifier, @Nullable String id) {
        clearAspects(vis);
        clearAspects(base);
        clearAspects(energizedBase);
        clearAspects(energizedPool);
        energized = false;
        AspectList baseSnapshot = aspectsBase == null || aspectsBase.isEmpty() ? aspects : aspectsBase;
        if (baseSnapshot != null) {
            baseSnapshot.asMap().forEach(this::setBase);
        }
        if (aspects != null && !aspects.isEmpty()) {
            aspects.asMap().forEach(this::setVis);
        } else if (baseSnapshot != null) {
            baseSnapshot.asMap().forEach(this::setVis);
        }
        nodeType = type == null ? NodeType.NORMAL : type;
        nodeModifier = modifier;
        if (id != null && !id.isBlank()) {
            nodeId = id;
        }
        regeneration = -1;
        setChangedAndSync();
    }

    /**
     * Restores a node as stored in world data, including energized state, last activity time and
     * id; a null id is replaced by a fresh UUID on the next server tick. An energized node saved
     * without an energized base gets one rebuilt from the restored base.
     */
    public void loadWorldSnapshot(AspectList aspects, AspectList aspectsBase, AspectList savedEnergizedBase,
            NodeType type, @Nullable NodeModifier modifier, @Nullable String id, boolean energized, long lastActive) {
        clearAspects(vis);
        clearAspects(base);
        clearAspects(energizedBase);
        clearAspects(energizedPool);
        this.energized = false;
        if (aspectsBase != null) {
            aspectsBase.asMap().forEach(this::setBase);
        }
        if (aspects != null) {
            aspects.asMap().forEach(this::setVis);
        }
        nodeType = type == null ? NodeType.NORMAL : type;
        nodeModifier = modifier;
        nodeId = id;
        this.lastActive = lastActive;
        // Energized is restored only after base and vis are in place, because setupEnergizedBase
        // below derives its amounts from base.
        this.energized = energized;
        if (savedEnergizedBase != null) {
            savedEnergizedBase.asMap().forEach(energizedBase::set);
        }
        if (this.energized && energizedBase.isEmpty()) {
            setupEnergizedBase(level == null ? RandomSource.create() : level.random);
        }
        regeneration = -1;
        // -1 makes the pool rebuild from the restored energized base on its next use.
        energizedPoolTick = -1L;
        setChangedAndSync();
    }

    public long getLastActive() {
        return lastActive;
    }

    public boolean isEnergized() {
        return energized;
    }

    public int getLock() {
        return nodeLock;
    }

    /**
     * While energized the amount comes from energizedBase rather than vis; reading also triggers
     * lazy initialization, with a fresh random source when the entity has no level yet.
     */
    public int getVis(Aspect aspect) {
        ensureInitialized(level == null ? RandomSource.create() : level.random);
        return energized ? energizedBase.amount(aspect) : vis.amount(aspect);
    }

    public int getBaseVis(Aspect aspect) {
        ensureInitialized(level == null ? RandomSource.create() : level.random);
        return base.amount(aspect);
    }

    @Override
    public AspectList getAspects() {
        ensureInitialized(level == null ? RandomSource.create() : level.random);
        return (energized ? energizedBase : vis).copy();
    }

    @Override
    public AspectList getAspectsBase() {
        ensureInitialized(level == null ? RandomSource.create() : level.random);
        return base.copy();
    }

    /**
     * Sets the given aspects as the new base. Vis is filled to match only when not energized; an
     * energized node keeps vis empty and instead derives a fresh energized base from it.
     */
    @Override
    public void setAspects(AspectList aspects) {
        clearAspects(vis);
        clearAspects(base);
        clearAspects(energizedBase);
        clearAspects(energizedPool);
        if (aspects != null) {
            aspects.asMap().forEach(this::setBase);
            if (!energized) {
                aspects.asMap().forEach(this::setVis);
            }
        }
        if (energized) {
            setupEnergizedBase(level == null ? RandomSource.create() : level.random);
        }
        regeneration = -1;
        setChangedAndSync();
    }

    /**
     * Energized nodes neither accept nor give container vis; container operations work on vis
     * only.
     */
    @Override
    public boolean doesContainerAccept(Aspect aspect) {
        return aspect != null && !energized;
    }

    @Override
    public int addToContainer(Aspect aspect, int amount) {
        if (!doesContainerAccept(aspect) || amount <= 0) {
            return amount;
        }
        int current = getVis(aspect);
        int left = Math.max(0, current + amount - getBaseVis(aspect));
        int delta = amount - left;
        if (delta != 0) {
            vis.add(aspect, delta);
            setChangedAndSync();
        }
        return left;
    }

    @Override
    public boolean takeFromContainer(Aspect aspect, int amount) {
        if (!doesContainerContainAmount(aspect, amount)) {
            return false;
        }
        return takeVis(aspect, amount, 0) == amount;
    }

    @Override
    public boolean doesContainerContainAmount(Aspect aspect, int amount) {
        return aspect != null && amount > 0 && getVis(aspect) >= amount;
    }

    @Override
    public int containerContains(Aspect aspect) {
        return aspect == null ? 0 : getVis(aspect);
    }

    @Override
    public int getNodeVisBase(Aspect aspect) {
        return getBaseVis(aspect);
    }

    /**
     * Negative values are clamped to zero; vis is left as it is.
     */
    @Override
    public void setNodeVisBase(Aspect aspect, int centivis) {
        setBase(aspect, Math.max(0, centivis));
        setChangedAndSync();
    }

    public void setNodeVisCurrent(Aspect aspect, int centivis) {
        ensureInitialized(level == null ? RandomSource.create() : level.random);
        setVis(aspect, Math.max(0, centivis));
        setChangedAndSync();
    }

    /**
     * Removes up to amount from vis while keeping at least minRemaining, and returns how much was
     * taken. Example: vis 1500, minRemaining 1000, amount 800 gives available 500, so 500 is taken
     * and 1000 remains. Energized nodes, null aspects and non-positive amounts take nothing.
     */
    public int takeVis(Aspect aspect, int amount, int minRemaining) {
        ensureInitialized(level == null ? RandomSource.create() : level.random);
        if (energized || aspect == null || amount <= 0) {
            return 0;
        }
        int available = Math.max(0, vis.amount(aspect) - Math.max(0, minRemaining));
        int taken = Math.max(0, Math.min(amount, available));
        if (taken > 0) {
            setVis(aspect, vis.amount(aspect) - taken);
            setChangedAndSync();
        }
        return taken;
    }

    /**
     * Draws primal vis from the per-tick pool of an energized node; refilling first means the
     * first draw in a game tick sees the full throughput, and later draws in the same tick share
     * what is left.
     */
    public int consumeEnergizedVis(Aspect aspect, int amount) {
        if (level == null || !energized || aspect == null || !aspect.isPrimal() || amount <= 0) {
            return 0;
        }
        refillEnergizedPool();
        int taken = Math.min(amount, energizedPool.amount(aspect));
        if (taken > 0) {
            energizedPool.remove(aspect, taken);
        }
        return taken;
    }

    /**
     * Picks uniformly among the candidate primals whose vis is strictly above minRemaining, or
     * null if none qualify or the node is energized.
     */
    @Nullable
    public Aspect chooseDrainablePrimal(List<Aspect> candidates, int minRemaining, RandomSource random) {
        ensureInitialized(random);
        if (energized) {
            return null;
        }
        List<Aspect> valid = new ArrayList<>();
        for (Aspect aspect : candidates) {
            if (aspect != null && aspect.isPrimal() && vis.amount(aspect) > minRemaining) {
                valid.add(aspect);
            }
        }
        return valid.isEmpty() ? null : valid.get(random.nextInt(valid.size()));
    }

    /**
     * Picks uniformly among compound aspects held above minRemaining whose primal reduction
     * includes at least one wanted primal; each aspect is added once even if several of its
     * primals match.
     */
    @Nullable
    public Aspect chooseDrainableCompound(List<Aspect> wantedPrimals, int minRemaining, RandomSource random) {
        ensureInitialized(random);
        if (energized) {
            return null;
        }
        List<Aspect> valid = new ArrayList<>();
        for (Aspect aspect : vis.aspects()) {
            if (aspect != null && !aspect.isPrimal() && vis.amount(aspect) > minRemaining) {
                for (Aspect primal : TCVisHelper.reduceToPrimals(aspect)) {
                    if (wantedPrimals.contains(primal)) {
                        valid.add(aspect);
                        break;
                    }
                }
            }
        }
        return valid.isEmpty() ? null : valid.get(random.nextInt(valid.size()));
    }

    /**
     * Checks energizedBase while energized; the total check also treats a list holding only zero
     * amounts as having no vis.
     */
    public boolean hasAnyVis() {
        ensureInitialized(level == null ? RandomSource.create() : level.random);
        AspectList available = energized ? energizedBase : vis;
        return !available.isEmpty() && available.totalAmount() > 0;
    }

    /**
     * Rolls type and aspects from the biome only when the node has no base yet, so calling it on
     * an initialized node does nothing.
     */
    public void initializeFromWorld(RandomSource random, Level level, BlockPos pos) {
        if (!base.isEmpty()) {
            return;
        }
        randomizeType(random, level, pos);
        randomizeAspects(random, level, pos);
        setChangedAndSync();
    }

    public void initializeHungryCreativeNode(RandomSource random, Level level, BlockPos pos) {
        initializeCreativeNode(random, level, pos, NodeType.HUNGRY);
    }

    /**
     * Sets the requested type even on an initialized node; on an empty one it also rolls aspects
     * and a 1-in-9 modifier. Then it guarantees the type's signature aspects: HUNGRY gets HUNGER
     * base of at least 2000 and 1000 GREED if missing, PURE gets 2000 LIFE or ORDER unless either
     * is present, DARK gets 1000 DEATH if missing.
     */
    public void initializeCreativeNode(RandomSource random, Level level, BlockPos pos, NodeType type) {
        NodeType creativeType = type == null ? NodeType.NORMAL : type;
        if (base.isEmpty()) {
            nodeType = creativeType;
            if (random.nextInt(9) == 0) {
                nodeModifier = NodeModifier.values()[random.nextInt(NodeModifier.values().length)];
            }
            randomizeAspects(random, level, pos);
        } else {
            nodeType = creativeType;
        }
        if (nodeType == NodeType.HUNGRY) {
            // The top-up adds the shortfall to both base and vis; with 500 HUNGER already in base
            // it adds 1500, and with 2000 or more it adds nothing.
            addAspectBaseAndVis(Aspect.HUNGER, Math.max(0, 2000 - base.amount(Aspect.HUNGER)));
            if (base.amount(Aspect.GREED) <= 0) {
                addAspectBaseAndVis(Aspect.GREED, 1000);
            }
        } else if (nodeType == NodeType.PURE && base.amount(Aspect.LIFE) <= 0 && base.amount(Aspect.ORDER) <= 0) {
            addAspectBaseAndVis(random.nextBoolean() ? Aspect.LIFE : Aspect.ORDER, 2000);
        } else if (nodeType == NodeType.DARK && base.amount(Aspect.DEATH) <= 0) {
            addAspectBaseAndVis(Aspect.DEATH, 1000);
        }
        setChangedAndSync();
    }

    /**
     * Energizing builds the energized base from base. De-energizing zeroes every vis amount and
     * clears the energized base, so the node recharges from empty, and drops the id so a new UUID
     * is issued on the next server tick. Either way counters, lock and catch-up state are reset.
     */
    public void setEnergized(boolean energized) {
        if (this.energized == energized) {
            return;
        }
        this.energized = energized;
        energizedPoolTick = -1L;
        clearAspects(energizedPool);
        if (energized) {
            setupEnergizedBase(level == null ? RandomSource.create() : level.random);
        } else {
            for (Aspect aspect : vis.aspects()) {
                setVis(aspect, 0);
            }
            clearAspects(energizedBase);
        }
        // ticks restarts at 0, so checkLock recomputes the zeroed lock on the following tick.
        ticks = 0;
        regeneration = -1;
        rechargeWait = 0;
        nodeLock = 0;
        lastActive = 0L;
        catchUp = false;
        if (!energized) {
            nodeId = null;
        }
        setChangedAndSync();
    }

    public AspectList getEnergizedBase() {
        return energizedBase.copy();
    }

    /**
     * Removes one unit from a random aspect holding at least 100; it only marks the entity changed
     * and sends no block update.
     */
    public boolean drainOneAspectForTransducer(RandomSource random) {
        ensureInitialized(random);
        List<Aspect> candidates = vis.aspects().stream()
                .filter(aspect -> vis.amount(aspect) >= 100)
                .toList();
        if (energized || candidates.isEmpty()) {
            return false;
        }
        Aspect aspect = candidates.get(random.nextInt(candidates.size()));
        setVis(aspect, vis.amount(aspect) - 100);
        setChanged();
        return true;
    }

    public void explodeFromNodeDeviceFailure() {
        if (level instanceof ServerLevel serverLevel) {
            explodify(serverLevel, worldPosition);
        }
    }

    /**
     * sendBlockUpdated on the server leads clients to receive getUpdatePacket, which carries the
     * full saved tag.
     */
    public void setChangedAndSync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Lazy initialization for a node with no base. With a level it rolls from the biome; without
     * one, every primal gets a random 25 to 40 units in both base and vis, for example 32 units
     * stored as 3200.
     */
    private void ensureInitialized(RandomSource random) {
        if (!base.isEmpty()) {
            return;
        }
        if (level != null) {
            initializeFromWorld(random, level, worldPosition);
            return;
        }
        for (Aspect aspect : Aspect.primals()) {
            int amount = (25 + random.nextInt(16)) * CENTIVIS;
            base.add(aspect, amount);
            vis.add(aspect, amount);
        }
    }

    /**
     * Issues a UUID when the id is missing, blank or in the five-part position form, but never on
     * the client side. Returns true only when a new id was issued, which makes serverTick
     * re-record and sync the node.
     */
    private boolean ensureNodeId() {
        if (nodeId == null || nodeId.isBlank() || isModernPositionNodeId(nodeId)) {
            if (level == null || !level.isClientSide) {
                nodeId = UUID.randomUUID().toString();
                return true;
            }
        }
        return false;
    }

    /**
     * Matches ids of five colon-separated parts whose first two are non-blank and last three parse
     * as integers, for example "minecraft:overworld:10:64:-5". Splitting with limit -1 keeps empty
     * trailing parts, so "a:b:1:2:" has five parts but fails the integer parse.
     */
    private static boolean isModernPositionNodeId(String nodeId) {
        String[] parts = nodeId == null ? new String[0] : nodeId.split(":", -1);
        if (parts.length != 5 || parts[0].isBlank() || parts[1].isBlank()) {
            return false;
        }
        try {
            Integer.parseInt(parts[2]);
            Integer.parseInt(parts[3]);
            Integer.parseInt(parts[4]);
            return true;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * Biome paths are matched by substring: dark and soul biomes give DARK, lush, flower and
     * cherry biomes give PURE. Elsewhere a 1-in-18 roll picks a special type, split 3:3:3:1 among
     * DARK, UNSTABLE, PURE and HUNGRY. Independently, a 1-in-9 roll assigns a uniformly random
     * modifier.
     */
    private void randomizeType(RandomSource random, Level level, BlockPos pos) {
        nodeType = NodeType.NORMAL;
        String biomePath = level.getBiome(pos).unwrapKey().map(key -> key.location().getPath()).orElse("");

        if (biomePath.contains("deep_dark") || biomePath.contains("soul") || biomePath.contains("dark")) {
            nodeType = NodeType.DARK;
        } else if (biomePath.contains("lush") || biomePath.contains("flower") || biomePath.contains("cherry")) {
            nodeType = NodeType.PURE;
        } else if (random.nextInt(18) == 0) {
            nodeType = switch (random.nextInt(10)) {
                case 0, 1, 2 -> NodeType.DARK;
                case 3, 4, 5 -> NodeType.UNSTABLE;
                case 6, 7, 8 -> NodeType.PURE;
                default -> NodeType.HUNGRY;
            };
        }

        if (random.nextInt(9) == 0) {
            nodeModifier = NodeModifier.values()[random.nextInt(NodeModifier.values().length)];
        }
    }

    /**
     * Biome keywords add extra copies to the primal pool to weight the draw; an ocean biome adds
     * two more WATER entries. The node gets 1 to 3 draws, plus one more with a 1-in-5 chance, each
     * adding 18 to 61 units, and repeated draws of the same aspect stack. A 1-in-6 roll adds a
     * random compound of 8 to 29 units.
     */
    private void randomizeAspects(RandomSource random, Level level, BlockPos pos) {
        List<Aspect> pool = new ArrayList<>(Aspect.primals());
        String biomePath = level.getBiome(pos).unwrapKey().map(key -> key.location().getPath()).orElse("");
        if (biomePath.contains("ocean") || biomePath.contains("river") || biomePath.contains("swamp")) {
            pool.add(Aspect.WATER);
            pool.add(Aspect.WATER);
        }
        if (biomePath.contains("desert") || biomePath.contains("badlands") || biomePath.contains("nether")) {
            pool.add(Aspect.FIRE);
            pool.add(Aspect.EARTH);
        }
        if (biomePath.contains("mountain") || biomePath.contains("stony") || biomePath.contains("cave")) {
            pool.add(Aspect.EARTH);
        }
        if (biomePath.contains("forest") || biomePath.contains("jungle") || biomePath.contains("lush")) {
            pool.add(Aspect.PLANT);
        }

        int aspectCount = 1 + random.nextInt(3);
        if (random.nextInt(5) == 0) {
            aspectCount++;
        }
        for (int i = 0; i < aspectCount; i++) {
            Aspect aspect = pool.get(random.nextInt(pool.size()));
            int amount = (18 + random.nextInt(44)) * CENTIVIS;
            base.add(aspect, amount);
            vis.add(aspect, amount);
        }
        if (random.nextInt(6) == 0) {
            Aspect compound = Aspect.compounds().get(random.nextInt(Aspect.compounds().size()));
            int amount = (8 + random.nextInt(22)) * CENTIVIS;
            base.add(compound, amount);
            vis.add(compound, amount);
        }
        // HUNGRY always gets 20 units of HUNGER and half the time 10 of GREED; PURE gets 20 of
        // LIFE or ORDER; DARK gets 10 of DEATH plus independent even chances of 10 UNDEAD and 10
        // DARKNESS.
        if (nodeType == NodeType.HUNGRY) {
            addAspectBaseAndVis(Aspect.HUNGER, 2000);
            if (random.nextBoolean()) {
                addAspectBaseAndVis(Aspect.GREED, 1000);
            }
        } else if (nodeType == NodeType.PURE) {
            addAspectBaseAndVis(random.nextBoolean() ? Aspect.LIFE : Aspect.ORDER, 2000);
        } else if (nodeType == NodeType.DARK) {
            addAspectBaseAndVis(Aspect.DEATH, 1000);
            if (random.nextBoolean()) {
                addAspectBaseAndVis(Aspect.UNDEAD, 1000);
            }
            if (random.nextBoolean()) {
                addAspectBaseAndVis(Aspect.DARKNESS, 1000);
            }
        }
    }

    /**
     * Adds to both lists so a newly added aspect starts full.
     */
    private void addAspectBaseAndVis(Aspect aspect, int amount) {
        base.add(aspect, amount);
        vis.add(aspect, amount);
    }

    /**
     * Between checks the stored lock is kept unchanged.
     */
    private boolean checkLock(Level level, BlockPos pos) {
        if (ticks > 1 && ticks % 50 != 0) {
            return false;
        }
        return updateNodeLock(level, pos);
    }

    /**
     * Lets node devices force an immediate lock check; an energized node that lost its stabilizer
     * or transducer explodes at once rather than on its next lock tick.
     */
    public void refreshNodeDeviceLock() {
        if (level == null) {
            return;
        }
        if (updateNodeLock(level, worldPosition)) {
            setChangedAndSync();
        }
        if (energized && level instanceof ServerLevel serverLevel) {
            handleEnergizedSafety(serverLevel, worldPosition);
        }
    }

    /**
     * A redstone signal at the block below disables the stabilizer, giving lock 0. Returns whether
     * the lock changed, and a change marks the regeneration cache stale because the interval
     * depends on the lock.
     */
    private boolean updateNodeLock(Level level, BlockPos pos) {
        int old = nodeLock;
        nodeLock = 0;
        BlockPos below = pos.below();
        BlockState belowState = level.getBlockState(below);
        if (!level.hasNeighborSignal(below)) {
            if (belowState.is(TCBlocks.NODE_STABILIZER.get())) {
                nodeLock = 1;
            } else if (belowState.is(TCBlocks.NODE_STABILIZER_ADVANCED.get())) {
                nodeLock = 2;
            }
        }
        if (old != nodeLock) {
            regeneration = -1;
        }
        return old != nodeLock;
    }

    /**
     * An energized node needs a transducer directly above and a stabilizer lock; without either it
     * explodes. An UNSTABLE node also has a 1-in-500 chance per tick of losing its energized base,
     * which refillEnergizedPool then rerolls from base with new random adjustments in the same
     * tick.
     */
    private void handleEnergizedSafety(ServerLevel level, BlockPos pos) {
        if (!level.getBlockState(pos.above()).is(TCBlocks.NODE_TRANSDUCER.get()) || nodeLock == 0) {
            explodify(level, pos);
            return;
        }
        if (nodeType == NodeType.UNSTABLE && level.random.nextInt(500) == 1) {
            energizedPoolTick = -1L;
            clearAspects(energizedBase);
            clearAspects(energizedPool);
        }
    }

    /**
     * Hard-mode HUNGRY nodes pull every entity within a 15-block box except invulnerable players.
     * d is the distance divided by 15 and the pull scales with (1 - d) squared; an entity 7.5
     * blocks away has d 0.5 and power 0.25, gaining 0.0375 horizontal and 0.0625 vertical velocity
     * along the unit direction. Entities closer than 2 blocks take 1 damage each tick.
     */
    private boolean handleHungryNodeFirst(ServerLevel level, BlockPos pos) {
        if (nodeType != NodeType.HUNGRY || !TCServerConfig.hardModeNodes()) return false;
        boolean changed = false;
        Vec3 center = pos.getCenter();
        List<Entity> entities = level.getEntities((Entity)null, new AABB(pos).inflate(15.0),
                e -> !(e instanceof Player p && p.getAbilities().invulnerable));
        for (Entity e : entities) {
            double dx = (center.x - e.getX()) / 15.0;
            double dy = (center.y - e.getY()) / 15.0;
            double dz = (center.z - e.getZ()) / 15.0;
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (e.isAlive() && d * 15.0 < 2.0) {
                AspectList deathAspects = hungryVictimAspects(e);
                e.hurt(level.damageSources().fellOutOfWorld(), 1.0F);
                // Aspects are computed before the hit so that a victim killed by it can still be
                // absorbed.
                if (!e.isAlive()) {
                    changed |= absorbHungryVictim(level.random, deathAspects);
                }
            }
            // d above 1 lies in the box corners outside the 15-block sphere and gets no pull; the
            // small lower bound avoids dividing by zero for an entity at the exact centre.
            double power = 1.0 - d;
            if (power > 0.0 && d > 1.0E-7) {
                power *= power;
                Vec3 motion = e.getDeltaMovement();
                e.setDeltaMovement(motion.add(
                        dx / d * power * 0.15,
                        dy / d * power * 0.25,
                        dz / d * power * 0.15));
                // hurtMarked makes the server send the changed velocity to the client.
                e.hurtMarked = true;
            }
        }
        if (ticks % 5 == 0) {
            // Local swirl keeps the hungry node visible; the update method handles block attacks elsewhere.
            HungryTarget target = findHungryTarget(level, pos);
            if (target != null) {
                sendHungryNodeFx(level, target.pos(), pos, target.state());
            } else {
                sendNodePulse(level, pos, ParticleTypes.PORTAL, 2);
            }
        }
        return changed;
    }

    /**
     * Items are scanned as a single-item stack, other entities by their scan aspects, and both are
     * reduced to primals.
     */
    private static AspectList hungryVictimAspects(Entity entity) {
        AspectList aspects = entity instanceof ItemEntity itemEntity
                ? ItemAspectRegistry.getObjectTags(itemEntity.getItem().copyWithCount(1))
                : ThaumometerScanManager.entityAspects(entity);
        return TCResearchManager.reduceToPrimals(aspects);
    }

    /**
     * Picks one aspect of the victim. If the node holds less than its base of it, current vis
     * rises by one unit; otherwise base may grow by one unit with chance victim amount over
     * capacity. Example: base 2000 gives capacity 41, so a victim carrying 4 grows base with
     * chance 4 in 41. An aspect the node lacks has capacity 1 and always grows base.
     */
    private boolean absorbHungryVictim(RandomSource random, AspectList aspects) {
        if (aspects == null || aspects.isEmpty()) {
            return false;
        }
        Aspect aspect = aspects.aspects().get(random.nextInt(aspects.size()));
        if (getVis(aspect) < getBaseVis(aspect)) {
            addToCurrent(aspect, CENTIVIS);
            return true;
        }
        int capacity = 1 + Math.max(0, getBaseVis(aspect) / CENTIVIS) * 2;
        if (random.nextInt(capacity) < aspects.amount(aspect)) {
            base.add(aspect, CENTIVIS);
            return true;
        }
        return false;
    }

    /**
     * Lock 1 and FADING nodes never discharge, and PALE nodes skip half their chances. On each
     * interval tick one random spot within 4 blocks is tried; a smaller, unlocked, non-energized
     * node there with vis has one random aspect handed to AuraNodeBehavior, which reports whether
     * a transfer happened and the modifier this node should have afterwards.
     */
    private boolean handleDischarge(ServerLevel level, BlockPos pos) {
        if (nodeLock == 1 || nodeModifier == NodeModifier.FADING) {
            return false;
        }
        int inc = AuraNodeBehavior.dischargeInterval(nodeType, nodeModifier);
        if (ticks % inc != 0 || (nodeModifier == NodeModifier.PALE && level.random.nextBoolean())) {
            return false;
        }
        int x = level.random.nextInt(DISCHARGE_RANGE + 1) - level.random.nextInt(DISCHARGE_RANGE + 1);
        int y = level.random.nextInt(DISCHARGE_RANGE + 1) - level.random.nextInt(DISCHARGE_RANGE + 1);
        int z = level.random.nextInt(DISCHARGE_RANGE + 1) - level.random.nextInt(DISCHARGE_RANGE + 1);
        if (x == 0 && y == 0 && z == 0) {
            return false;
        }
        BlockPos targetPos = pos.offset(x, y, z);
        if (!(level.getBlockEntity(targetPos) instanceof AuraNodeBlockEntity target) || target.energized || target.getLock() > 0) {
            return false;
        }
        // Only a node with a strictly smaller average of vis and base totals is drained, so two
        // equal nodes never drain each other.
        if (target.averageSize() >= averageSize() || target.vis.isEmpty()) {
            return false;
        }

        Aspect aspect = target.vis.aspects().get(level.random.nextInt(target.vis.size()));
        if (aspect == null || target.getVis(aspect) <= 0) {
            return false;
        }
        AuraNodeBehavior.DischargeResult result = AuraNodeBehavior.consumeOneAspect(vis, base, nodeType, nodeModifier,
                target.vis, target.base, aspect, level.random::nextInt);
        if (!result.transferred()) return false;
        if (nodeModifier != result.predatorModifier()) {
            nodeModifier = result.predatorModifier();
            regeneration = -1;
        }
        // The drained node waits half its regeneration interval before recharging again.
        target.rechargeWait = Math.max(0, target.currentRegeneration() / 2);
        target.setChangedAndSync();
        // The zap runs from the drained node towards this one.
        sendNodeZap(level, targetPos, pos);
        return true;
    }

    /**
     * A pending catch-up first adds one unit per regeneration interval times 75 milliseconds of
     * real time since lastActive, capped at the total base in units; with interval 20 that is one
     * unit per 1500 ms, so 60 seconds away restores up to 40 units. Every 1200 ticks depleted
     * aspects erode and an emptied node removes its block. Then one random missing aspect gains
     * one unit every regen ticks when not waiting.
     */
    private boolean handleRecharge(ServerLevel level, BlockPos pos) {
        boolean changed = false;
        int regen = currentRegeneration();
        if (catchUp) {
            catchUp = false;
            long now = System.currentTimeMillis();
            int interval = regen * 75;
            int amount = interval > 0 ? (int) Math.min(Integer.MAX_VALUE, (now - lastActive) / interval) : 0;
            int maximum = Math.max(0, base.totalAmount() / CENTIVIS);
            amount = Math.min(amount, maximum);
            // Each catch-up step picks among aspects still below base, so the loop stops early
            // once the node is full.
            for (int i = 0; i < amount; i++) {
                List<Aspect> missing = new ArrayList<>();
                for (Aspect aspect : base.aspects()) {
                    if (vis.amount(aspect) < base.amount(aspect)) {
                        missing.add(aspect);
                    }
                }
                if (missing.isEmpty()) {
                    break;
                }
                addToCurrent(missing.get(level.random.nextInt(missing.size())), CENTIVIS);
                changed = true;
            }
        }
        if (ticks % 1200 == 0) {
            AuraNodeBehavior.DepletionResult result = AuraNodeBehavior.erodeDepletedAspects(vis, base, nodeModifier,
                    level.random::nextInt);
            if (result.modifier() != nodeModifier) {
                nodeModifier = result.modifier();
            }
            changed |= result.changed();
            if (result.changed()) {
                regeneration = -1;
                regen = -1;
            }
            // Returning right after removal keeps the rest of this step from acting on the removed
            // node; serverTick then checks isRemoved.
            if (result.nodeEmpty()) {
                level.removeBlock(pos, false);
                return true;
            }
        }
        if (rechargeWait > 0) {
            rechargeWait--;
        }
        // A regen of zero or less disables regeneration; after erosion it is -1, so no
        // regeneration happens in that same tick.
        if (regen > 0 && rechargeWait == 0 && ticks % regen == 0) {
            // lastActive is stamped on every regeneration tick, even when nothing is missing, so
            // catch-up later measures from the last such tick.
            lastActive = System.currentTimeMillis();
            List<Aspect> missing = new ArrayList<>();
            for (Aspect aspect : base.aspects()) {
                if (getVis(aspect) < getBaseVis(aspect)) {
                    missing.add(aspect);
                }
            }
            if (!missing.isEmpty()) {
                addToCurrent(missing.get(level.random.nextInt(missing.size())), CENTIVIS);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Returns the cached interval and recomputes it from modifier and lock only when it was marked
     * -1.
     */
    private int currentRegeneration() {
        if (regeneration >= 0) {
            return regeneration;
        }
        regeneration = AuraNodeBehavior.regenerationInterval(nodeModifier, nodeLock);
        return regeneration;
    }

    /**
     * TAINTED nodes act every 50 ticks: they turn one column within 7 blocks into tainted land
     * and, in hard mode with an even chance, grow taint fibres in an air block within 4 blocks
     * that touches a solid face. Other non-pure nodes count 100-tick checks spent in tainted land;
     * leaving it resets the count.
     */
    private boolean handleTaintNode(ServerLevel level, BlockPos pos) {
        if (nodeType == NodeType.TAINTED && ticks % 50 == 0) {
            int x = pos.getX() + level.random.nextInt(8) - level.random.nextInt(8);
            int z = pos.getZ() + level.random.nextInt(8) - level.random.nextInt(8);
            boolean changed = ThaumcraftBiomeMutation.setColumn(level, x, z, TCBiomes.TAINTED_LAND);
            BlockPos target = pos.offset(level.random.nextInt(5) - level.random.nextInt(5),
                    level.random.nextInt(5) - level.random.nextInt(5),
                    level.random.nextInt(5) - level.random.nextInt(5));
            if (TCServerConfig.hardModeNodes()
                    && level.random.nextBoolean()
                    && level.getBlockState(target).isAir()
                    && TaintFibreBlock.canGrowAt(level, target)) {
                // The first solid neighbour found is enough; fibres are placed once and the search
                // stops.
                for (Direction direction : Direction.values()) {
                    if (level.getBlockState(target.relative(direction)).isSolid()) {
                        level.setBlock(target, TCBlocks.TAINT_FIBRES.get().defaultBlockState(), Block.UPDATE_ALL);
                        changed = true;
                        break;
                    }
                }
            }
            if (level.random.nextBoolean()) {
                sendNodePulse(level, pos, ParticleTypes.WITCH, 6);
            }
            return changed;
        }
        if (nodeType != NodeType.PURE && nodeType != NodeType.TAINTED && ticks % TAINT_EXPOSURE_INTERVAL == 0) {
            if (ThaumcraftBiomeMutation.isAt(level, pos, TCBiomes.TAINTED_LAND)) {
                taintExposureChecks++;
                // The exposure count is saved, so setChanged alone persists it without a client
                // update.
                setChanged();
                // Example: a node that stays in tainted land converts by its 120th consecutive
                // check at the latest, sooner if a 1-in-60 roll hits.
                if (level.random.nextInt(TAINT_CONVERSION_CHANCE) != 0 && taintExposureChecks < TAINT_CONVERSION_MAX_CHECKS) {
                    return false;
                }
                nodeType = NodeType.TAINTED;
                regeneration = -1;
                taintExposureChecks = 0;
                return true;
            } else if (taintExposureChecks != 0) {
                taintExposureChecks = 0;
                setChanged();
            }
        }
        return false;
    }

    /**
     * Every 100 ticks, after an even roll, an unlocked UNSTABLE node sheds one unit of a random
     * primal as an aspect orb, while a locked one may settle to NORMAL with chance 1 in 10000 at
     * lock 1 and 1 in 5000 at lock 2. A locked FADING node may turn PALE with chance 1 in 12500 or
     * 1 in 6250.
     */
    private boolean handleNodeStability(ServerLevel level, BlockPos pos) {
        if (ticks % 100 != 0) {
            return false;
        }
        boolean changed = false;
        if (nodeType == NodeType.UNSTABLE && level.random.nextBoolean()) {
            if (nodeLock == 0) {
                Aspect aspect = takeRandomPrimalFromSource(level.random);
                if (aspect != null) {
                    TCVisHelper.spawnAspectOrbSurrogateAt(level, pos.getCenter(), aspect, 1);
                    changed = true;
                }
            } else if (level.random.nextInt(Math.max(1, 10000 / nodeLock)) == 42) {
                nodeType = NodeType.NORMAL;
                changed = true;
            }
        }
        if (nodeModifier == NodeModifier.FADING && nodeLock > 0
                && level.random.nextInt(Math.max(1, 12500 / nodeLock)) == 69) {
            nodeModifier = NodeModifier.PALE;
            regeneration = -1;
            changed = true;
        }
        return changed;
    }

    /**
     * The box query is followed by an exact distance check, limiting effects to a 12-block sphere
     * around the node centre.
     */
    private void handleGreatwoodHeart(ServerLevel level, BlockPos pos) {
        if (!isGreatwoodHeart() || ticks % GREATWOOD_HEART_PULSE_INTERVAL != 0) return;
        sendNodePulse(level, pos, ParticleTypes.COMPOSTER, 4);
        AABB sanctuary = new AABB(pos).inflate(GREATWOOD_HEART_RANGE);
        double rangeSquared = GREATWOOD_HEART_RANGE * GREATWOOD_HEART_RANGE;
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, sanctuary,
                candidate -> candidate.isAlive() && !candidate.isSpectator())) {
            if (player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) > rangeSquared) continue;
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, GREATWOOD_HEART_EFFECT_DURATION,
                    0, true, true));
            player.addEffect(new MobEffectInstance(TCMobEffects.WARP_WARD, GREATWOOD_HEART_EFFECT_DURATION,
                    0, true, true));
            // Warp-ward state is synchronized on every pulse, right after the effect is reapplied.
            TCWarpEvents.synchronizeWarpWard(player);
            // Cleansing runs only on pulses that also fall on a 1200-tick boundary, and the warp
            // sync and particles follow only when a point was actually removed.
            if (ticks % GREATWOOD_HEART_CLEANSE_INTERVAL == 0 && cleanseOneWarp(level, player)) {
                TCNetwork.sendWarpSync(player);
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY() + 1.0D,
                        player.getZ(), 8, 0.45D, 0.65D, 0.45D, 0.02D);
            }
        }
    }

    /**
     * Removes one warp point in priority order: temporary first, then sticky, then permanent;
     * persistent data is migrated before the counters are read.
     */
    private static boolean cleanseOneWarp(ServerLevel level, ServerPlayer player) {
        TCWarpEvents.migratePersistentData(player);
        CompoundTag data = PlayerProgressData.persistentData(player);
        if (data.getInt("ThaumcraftWarpTemporary") > 0) {
            TCWarpEvents.addTemporaryWarp(player, -1);
            return true;
        }
        if (data.getInt("ThaumcraftWarpSticky") > 0) {
            TCWarpEvents.addStickyWarp(player, -1);
            return true;
        }
        // Permanent warp is only reduced by one point, with a 1-in-5 chance per cleanse.
        if (data.getInt("ThaumcraftWarp") > 0
                && level.random.nextInt(GREATWOOD_HEART_PERMANENT_CLEANSE_CHANCE) == 0) {
            TCWarpEvents.addPermanentWarp(player, -1);
            return true;
        }
        return false;
    }

    /**
     * PURE nodes act every 50 ticks outside the Nether and End: a random column within 7 blocks is
     * turned from tainted land into magical forest with a particle burst; otherwise a 1-in-4 roll
     * shows a small pulse.
     */
    private boolean handlePureNode(ServerLevel level, BlockPos pos) {
        if (nodeType != NodeType.PURE || ticks % 50 != 0
                || level.dimension() == Level.NETHER || level.dimension() == Level.END) {
            return false;
        }
        BlockPos target = pos.offset(level.random.nextInt(8) - level.random.nextInt(8), 0,
                level.random.nextInt(8) - level.random.nextInt(8));
        if (ThaumcraftBiomeMutation.isAt(level, target, TCBiomes.TAINTED_LAND)
                && ThaumcraftBiomeMutation.setColumn(level, target.getX(), target.getZ(), TCBiomes.MAGICAL_FOREST)) {
            sendNodePulse(level, pos, ParticleTypes.HAPPY_VILLAGER, 5);
            return true;
        }
        if (level.random.nextInt(4) == 0) {
            sendNodePulse(level, pos, ParticleTypes.HAPPY_VILLAGER, 2);
        }
        return false;
    }

    /**
     * DARK nodes act every 50 ticks outside the Nether and End, spreading the eerie biome to a
     * random column near them. In hard mode, with an even chance and a player within 24 blocks,
     * they may summon a giant brainy zombie, subject to the behaviour checks on difficulty and on
     * zombies within 10 blocks horizontally and 6 vertically.
     */
    private boolean handleDarkNode(ServerLevel level, BlockPos pos) {
        if (nodeType != NodeType.DARK || ticks % 50 != 0
                || level.dimension() == Level.NETHER || level.dimension() == Level.END) {
            return false;
        }
        boolean changed = false;
        BlockPos target = pos.offset(SinisterNodeBehavior.influenceOffset(level.random::nextInt), 0,
                SinisterNodeBehavior.influenceOffset(level.random::nextInt));
        if (!ThaumcraftBiomeMutation.isAt(level, target, TCBiomes.EERIE)) {
            changed |= ThaumcraftBiomeMutation.setColumn(level, target.getX(), target.getZ(), TCBiomes.EERIE);
        }
        boolean hardMode = TCServerConfig.hardModeNodes();
        if (hardMode && level.random.nextBoolean()) {
            boolean playerWithinRange = level.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 0.5,
                    pos.getZ() + 0.5, 24.0, false) != null;
            if (!playerWithinRange) return changed;
            int nearby = level.getEntitiesOfClass(LegacyThaumcraftMobEntity.class,
                    new AABB(pos).inflate(10.0D, 6.0D, 10.0D),
                    mob -> mob.getLegacyKind() == LegacyThaumcraftMobKind.GIANT_BRAINY_ZOMBIE).size();
            if (SinisterNodeBehavior.mayAttemptSummon(hardMode, level.getDifficulty() == Difficulty.PEACEFUL,
                    true, playerWithinRange, nearby)) {
                LegacyThaumcraftMobEntity zombie = createDarkNodeZombie(level, pos);
                if (zombie != null) {
                    // The node position is recorded on the zombie so it can be traced back to the
                    // node that summoned it.
                    zombie.getPersistentData().putLong(DARK_NODE_ORIGIN_TAG, pos.asLong());
                    zombie.prepareForSummon();
                    level.addFreshEntity(zombie);
                    sendNodePulse(level, pos, ParticleTypes.SOUL, 12);
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Picks a spawn point from SinisterNodeBehavior offsets and returns null when the event-spawn
     * check fails, creation fails or the spot is obstructed, so callers only add a fully placed
     * zombie.
     */
    private static LegacyThaumcraftMobEntity createDarkNodeZombie(ServerLevel level, BlockPos nodePos) {
        double x = nodePos.getX() + SinisterNodeBehavior.spawnHorizontalOffset(level.random::nextDouble);
        int y = nodePos.getY() + SinisterNodeBehavior.spawnVerticalOffset(level.random::nextInt);
        double z = nodePos.getZ() + SinisterNodeBehavior.spawnHorizontalOffset(level.random::nextDouble);
        BlockPos spawnPos = BlockPos.containing(x, y, z);
        if (!SinisterNodeBehavior.allowsEventSpawn(TCEntityTypes.GIANT_BRAINY_ZOMBIE.get(), level, spawnPos, level.random)) {
            return null;
        }
        LegacyThaumcraftMobEntity zombie =
                TCEntityTypes.GIANT_BRAINY_ZOMBIE.get().create(level);
        if (zombie == null) return null;
        zombie.moveTo(x, y, z, level.random.nextFloat() * 360.0F, 0.0F);
        return zombie.checkSpawnObstruction(level) ? zombie : null;
    }

    /**
     * Every 50 ticks a HUNGRY node, in any mode, destroys the first block hit on a random ray if
     * its hardness is from 0 to under 5; blocks with negative hardness and other nodes are left,
     * and a destroyed block drops its items.
     */
    private boolean handleHungryNodeSecond(ServerLevel level, BlockPos pos) {
        if (nodeType != NodeType.HUNGRY || ticks % 50 != 0) return false;
        HungryTarget target = findHungryTarget(level, pos);
        if (target == null) return false;
        BlockState state = target.state();
        if (state.is(TCBlocks.AURA_NODE.get()) || level.getBlockEntity(target.pos()) instanceof AuraNodeBlockEntity) {
            return false;
        }
        if (!state.isAir()) {
            float hardness = state.getDestroySpeed(level, target.pos());
            if (hardness >= 0.0F && hardness < 5.0F) {
                sendHungryNodeFx(level, target.pos(), pos, state);
                level.destroyBlock(target.pos(), true);
                return true;
            }
        }
        return false;
    }

    /**
     * Aims a ray at a random point up to 15 blocks away on each axis, lowered to the surface
     * height. The start is pushed just outside the node's own block: scaling by 0.5001 over the
     * largest direction component makes that component 0.5001, so for direction (0.6, 0.8, 0) the
     * start moves 0.625 along the ray. Only non-air hits closer than 16 blocks count.
     */
    @Nullable
    private HungryTarget findHungryTarget(ServerLevel level, BlockPos pos) {
        BlockPos randomTarget = pos.offset(
                level.random.nextInt(16) - level.random.nextInt(16),
                level.random.nextInt(16) - level.random.nextInt(16),
                level.random.nextInt(16) - level.random.nextInt(16));
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, randomTarget.getX(), randomTarget.getZ());
        if (randomTarget.getY() > surfaceY) randomTarget = new BlockPos(randomTarget.getX(), surfaceY, randomTarget.getZ());
        Vec3 center = pos.getCenter();
        Vec3 to = randomTarget.getCenter();
        Vec3 ray = to.subtract(center);
        if (ray.lengthSqr() < 1.0E-7) return null;
        Vec3 direction = ray.normalize();
        double dominantAxis = Math.max(Math.abs(direction.x), Math.max(Math.abs(direction.y), Math.abs(direction.z)));
        Vec3 from = center.add(direction.scale(0.5001 / dominantAxis));
        BlockHitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, CollisionContext.empty()));
        if (hit.getType() != HitResult.Type.BLOCK || hit.getBlockPos().distSqr(pos) >= 256.0) return null;
        BlockPos hitPos = hit.getBlockPos();
        if (hitPos.equals(pos)) return null;
        BlockState state = level.getBlockState(hitPos);
        return state.isAir() ? null : new HungryTarget(hitPos, state);
    }

    /**
     * Sends the eaten block's state id and both positions to players within 32 blocks of the node.
     */
    private void sendHungryNodeFx(ServerLevel level, BlockPos source, BlockPos target, BlockState state) {
        PacketDistributor.sendToPlayersNear(level, null, target.getX() + 0.5, target.getY() + 0.5, target.getZ() + 0.5,
                32.0, new TCNetwork.HungryNodeFxPayload(source.getX(), source.getY(), source.getZ(),
                        target.getX(), target.getY(), target.getZ(), Block.getId(state)));
    }

    private record HungryTarget(BlockPos pos, BlockState state) {}

    /**
     * Removes one unit from a random primal above zero, flooring at zero, and returns it for the
     * orb; the caller reports the change.
     */
    @Nullable
    private Aspect takeRandomPrimalFromSource(RandomSource random) {
        List<Aspect> primals = vis.primalAspects().stream()
                .filter(aspect -> getVis(aspect) > 0)
                .toList();
        if (primals.isEmpty()) {
            return null;
        }
        Aspect aspect = primals.get(random.nextInt(primals.size()));
        setVis(aspect, Math.max(0, getVis(aspect) - CENTIVIS));
        return aspect;
    }

    /**
     * Mean of the vis and base totals that discharge compares nodes by; vis total 3000 and base
     * 5000 give 4000.
     */
    private int averageSize() {
        return (vis.totalAmount() + base.totalAmount()) / 2;
    }

    /**
     * Adds to current vis but never above base, and does nothing for an aspect without base.
     */
    private void addToCurrent(Aspect aspect, int amount) {
        int max = getBaseVis(aspect);
        if (max <= 0) {
            return;
        }
        setVis(aspect, Math.min(max, getVis(aspect) + amount));
    }

    private void setVis(Aspect aspect, int amount) {
        if (aspect != null) {
            vis.set(aspect, amount);
        }
    }

    private void setBase(Aspect aspect, int amount) {
        if (aspect == null) {
            return;
        }
        base.set(aspect, amount);
    }

    /**
     * Refills at most once per game tick; each aspect's throughput is its energized base in units,
     * at least 1, so 500 centivis gives 5 per tick. An empty energized base is rebuilt from base
     * first.
     */
    private void refillEnergizedPool() {
        if (level == null || energizedPoolTick == level.getGameTime()) {
            return;
        }
        if (energizedBase.isEmpty() && !base.isEmpty()) {
            setupEnergizedBase(level.random);
        }
        energizedPoolTick = level.getGameTime();
        clearAspects(energizedPool);
        for (Aspect aspect : energizedBase.aspects()) {
            int throughput = Math.max(1, energizedBase.amount(aspect) / CENTIVIS);
            energizedPool.add(aspect, throughput);
        }
    }

    /**
     * Converts base to whole units, reduces them to primals, applies the modifier factor, takes
     * the floored square root and, for UNSTABLE nodes, adds -2 to 2. Example: if the reduction
     * yields 25 of an aspect, BRIGHT makes it 30, then 5, stored as 500; FADING makes it 12, then
     * 3. Aspects ending below 1 are dropped.
     */
    public void setupEnergizedBase(RandomSource random) {
        clearAspects(energizedBase);
        AspectList oldUnits = new AspectList();
        for (Aspect aspect : base.aspects()) {
            // Integer division drops amounts under 100, so an aspect with 99 centivis contributes
            // nothing.
            int amount = base.amount(aspect) / CENTIVIS;
            if (amount > 0) {
                oldUnits.add(aspect, amount);
            }
        }
        AspectList reduced = TCResearchManager.reduceToPrimals(oldUnits, true);
        for (Aspect aspect : reduced.aspects()) {
            int amount = reduced.amount(aspect);
            if (nodeModifier == NodeModifier.BRIGHT) {
                amount = (int) (amount * 1.2F);
            } else if (nodeModifier == NodeModifier.PALE) {
                amount = (int) (amount * 0.8F);
            } else if (nodeModifier == NodeModifier.FADING) {
                amount = (int) (amount * 0.5F);
            }
            amount = (int) Math.floor(Math.sqrt(Math.max(0, amount)));
            if (nodeType == NodeType.UNSTABLE) {
                amount += random.nextInt(5) - 2;
            }
            if (amount >= 1) {
                energizedBase.add(aspect, amount * CENTIVIS);
            }
        }
        energizedPoolTick = -1L;
        clearAspects(energizedPool);
        setChanged();
    }

    /**
     * Empties the list in place; the lists are final fields, so clearing is how they are reset.
     */
    private void clearAspects(AspectList list) {
        for (Aspect aspect : list.aspects()) {
            list.remove(aspect);
        }
    }

    /**
     * Removes the node before the power-3 explosion, then tries 50 random spots within 7 blocks,
     * filling empty ones below the node with flux goo and the rest with flux gas.
     */
    private void explodify(ServerLevel level, BlockPos pos) {
        level.removeBlock(pos, false);
        level.explode(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 3.0F, Level.ExplosionInteraction.TNT);
        for (int i = 0; i < 50; i++) {
            BlockPos target = pos.offset(level.random.nextInt(8) - level.random.nextInt(8),
                    level.random.nextInt(8) - level.random.nextInt(8),
                    level.random.nextInt(8) - level.random.nextInt(8));
            if (level.isEmptyBlock(target)) {
                level.setBlock(target, target.getY() < pos.getY()
                        ? TCBlocks.FLUX_GOO.get().defaultBlockState()
                        : TCBlocks.FLUX_GAS.get().defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    private void sendNodePulse(ServerLevel level, BlockPos pos, ParticleOptions particle, int count) {
        level.sendParticles(particle, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                count, 0.45D, 0.45D, 0.45D, 0.01D);
    }

    private void sendNodeZap(ServerLevel level, BlockPos from, BlockPos to) {
        Vec3 start = from.getCenter();
        Vec3 end = to.getCenter();
        level.playSound(null, from, tcSound("zap"), SoundSource.BLOCKS, 0.1F, 1.0F + level.random.nextFloat() * 0.2F);
        PacketDistributor.sendToPlayersNear(level, null, to.getX() + 0.5, to.getY() + 0.5, to.getZ() + 0.5,
                32.0, new TCNetwork.NodeZapPayload(start.x, start.y, start.z, end.x, end.y, end.z));
    }

    /**
     * Builds a variable-range sound event in the thaumcraft namespace on each call.
     */
    private static SoundEvent tcSound(String name) {
        return SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("thaumcraft", name));
    }

    /**
     * Clears all lists before reading so aspects absent from the tag do not survive. The named
     * list tags hold centivis; when they are missing, the other keys read hold whole units and are
     * scaled by 100.
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        clearAspects(vis);
        clearAspects(base);
        clearAspects(energizedBase);
        clearAspects(energizedPool);
        energized = false;

        if (tag.contains(TAG_VIS, Tag.TAG_LIST)) {
            AspectList.load(tag, TAG_VIS).asMap().forEach(this::setVis);
        } else {
            loadScaledAspects(tag, "Aspects", CENTIVIS).asMap().forEach(this::setVis);
        }
        if (tag.contains(TAG_BASE, Tag.TAG_LIST)) {
            AspectList.load(tag, TAG_BASE).asMap().forEach(this::setBase);
        } else {
            AspectList legacyBase = loadScaledAspects(tag, "AspectsBase", CENTIVIS);
            // When only a single numeric base is stored, that value times 100 becomes the base of
            // every aspect present in vis.
            if (legacyBase.isEmpty() && tag.contains("nodeVisBase", Tag.TAG_ANY_NUMERIC)) {
                int oldBase = Math.max(0, tag.getShort("nodeVisBase")) * CENTIVIS;
                for (Aspect aspect : vis.aspects()) {
                    legacyBase.add(aspect, oldBase);
                }
            }
            legacyBase.asMap().forEach(this::setBase);
        }
        // A tag without any base uses the current vis as base, so the node starts full.
        if (base.isEmpty()) {
            vis.asMap().forEach(this::setBase);
        }

        ticks = tag.getInt("Ticks");
        taintExposureChecks = Math.max(0, tag.getInt("TaintExposure"));
        rechargeWait = tag.getInt("Wait");
        nodeLock = tag.getInt("Lock");
        energized = tag.getBoolean("Energized");
        // An AEB list is scaled by 100 and marks the node energized.
        if (tag.contains(TAG_ENERGIZED_BASE, Tag.TAG_LIST)) {
            AspectList.load(tag, TAG_ENERGIZED_BASE).asMap().forEach(energizedBase::set);
        } else if (tag.contains("AEB", Tag.TAG_LIST)) {
            loadScaledAspects(tag, "AEB", CENTIVIS).asMap().forEach(energizedBase::set);
            energized = true;
        }

        // The type is read by name, with an unknown name falling back to NORMAL, or from a numeric
        // ordinal where out-of-range values also give NORMAL; with neither key the current type is
        // kept.
        if (tag.contains("Type", Tag.TAG_STRING)) {
            try {
                nodeType = NodeType.valueOf(tag.getString("Type"));
            } catch (IllegalArgumentException ignored) {
                nodeType = NodeType.NORMAL;
            }
        } else if (tag.contains("type", Tag.TAG_ANY_NUMERIC)) {
            int ordinal = tag.getByte("type");
            nodeType = ordinal < 0 || ordinal >= NodeType.values().length ? NodeType.NORMAL : NodeType.values()[ordinal];
        }
        // Blank or unknown modifier names and out-of-range ordinals leave the node without a
        // modifier.
        nodeModifier = null;
        if (tag.contains("Modifier", Tag.TAG_STRING) && !tag.getString("Modifier").isBlank()) {
            try {
                nodeModifier = NodeModifier.valueOf(tag.getString("Modifier"));
            } catch (IllegalArgumentException ignored) {
                nodeModifier = null;
            }
        } else if (tag.contains("modifier", Tag.TAG_ANY_NUMERIC)) {
            int ordinal = tag.getByte("modifier");
            nodeModifier = ordinal < 0 || ordinal >= NodeModifier.values().length ? null : NodeModifier.values()[ordinal];
        }

        if (tag.contains("NodeId")) {
            nodeId = tag.getString("NodeId");
        } else if (tag.contains("nodeId")) {
            nodeId = tag.getString("nodeId");
        } else {
            nodeId = null;
        }
        // A greatwood heart is forced to PURE and BRIGHT regardless of the stored type and
        // modifier.
        greatwoodHeart = tag.getBoolean("GreatwoodHeart");
        if (greatwoodHeart) {
            nodeType = NodeType.PURE;
            nodeModifier = NodeModifier.BRIGHT;
        }
        // LastActive is read when present, else lastActive; a missing key reads as 0, which
        // disables catch-up.
        lastActive = tag.contains("LastActive", Tag.TAG_ANY_NUMERIC)
                ? tag.getLong("LastActive")
                : tag.getLong("lastActive");
        // Catch-up is armed when more real time has passed than one lock-0 interval times 75 ms;
        // interval 20 needs more than 1500 ms since lastActive.
        int unloadedRegen = AuraNodeBehavior.regenerationInterval(nodeModifier, 0);
        catchUp = unloadedRegen > 0 && lastActive > 0L && System.currentTimeMillis() > lastActive + unloadedRegen * 75L;
        energizedPoolTick = -1L;
        regeneration = -1;
    }

    /**
     * Writes only the named keys; the greatwood flag comes from isGreatwoodHeart, so a node in an
     * embedded block state saves as a heart. Saving may issue a node id first.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        vis.save(tag, TAG_VIS);
        base.save(tag, TAG_BASE);
        energizedBase.save(tag, TAG_ENERGIZED_BASE);
        tag.putInt("Ticks", ticks);
        tag.putInt("TaintExposure", taintExposureChecks);
        tag.putInt("Wait", rechargeWait);
        tag.putInt("Lock", nodeLock);
        tag.putBoolean("Energized", energized);
        tag.putString("Type", nodeType.name());
        tag.putString("Modifier", nodeModifier == null ? "" : nodeModifier.name());
        tag.putBoolean("GreatwoodHeart", isGreatwoodHeart());
        ensureNodeId();
        if (nodeId != null && !nodeId.isBlank()) {
            tag.putString("NodeId", nodeId);
        }
        tag.putLong("LastActive", lastActive);
    }

    /**
     * Multiplies each loaded amount by scale in long arithmetic and clamps to
     * 0..Integer.MAX_VALUE, so a negative stored value becomes 0 and a huge one cannot wrap.
     */
    private static AspectList loadScaledAspects(CompoundTag tag, String key, int scale) {
        AspectList loaded = AspectList.load(tag, key);
        AspectList scaled = new AspectList();
        for (Aspect aspect : loaded.aspects()) {
            long amount = (long) loaded.amount(aspect) * scale;
            scaled.set(aspect, (int) Math.min(Integer.MAX_VALUE, Math.max(0L, amount)));
        }
        return scaled;
    }

    /**
     * The client receives the full saved tag, including aspects and id, when the chunk is sent.
     */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
