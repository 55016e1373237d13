/*
 * Makes a block act in one of two ways, picked by its block's kind. An interface-kind block
 * forwards item container, aspect container and essentia transport calls to the block entity at
 * its linked position. Any other kind, on a rising redstone edge, swaps the block in front of it
 * with the linked block and moves the entities standing in each spot to the other. Every target
 * change goes through setTarget, clearTarget or loadAdditional. Each of these bumps a generation
 * counter and clears the capability caches, so caches made for an old link report themselves
 * invalid. A cache invalidation sets a flag, which the next server tick turns into a capability
 * invalidation at this position.
 */
package thaumic.tinkerer.common.blockentity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IAspectContainer;
import thaumcraft.api.aspects.IEssentiaTransport;
import thaumcraft.common.essentia.EssentiaTransport;

import thaumic.tinkerer.common.block.CamouflageInteraction;
import thaumic.tinkerer.common.block.TransvectorBlock;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

public final class TransvectorBlockEntity extends BlockEntity implements WorldlyContainer, IAspectContainer,
        EssentiaTransport, CamouflageHolder {
    /**
     * Linked position, stored immutable; null means unlinked. It is saved as a "linked" flag plus
     * a packed long.
     */
    @Nullable private BlockPos target;
    /**
     * Redstone state seen on the previous tick, kept so that only a rising edge triggers a swap.
     */
    private boolean wasPowered;
    /**
     * Ticks left before another swap may run. Each swap sets it to 10; it is not written by
     * saveAdditional.
     */
    private int cooldown;
    /**
     * Marks a pulse that arrived during cooldown. Any number of such pulses collapse into one
     * replay once cooldown reaches zero.
     */
    private boolean pendingPulse;
    /**
     * One capability cache per capability and context pair, all pointing at the current target.
     */
    private final Map<CapabilityQuery, BlockCapabilityCache<?, ?>> targetCapabilityCaches = new HashMap<>();
    /**
     * Each cache captures this value when it is created, and its validity check fails once
     * resetCapabilityCaches increments it.
     */
    private long capabilityGeneration;
    /**
     * Written by a cache's invalidation listener and cleared by serverTick. The volatile keyword
     * makes the listener's write visible to the tick.
     */
    private volatile boolean targetCapabilityInvalidated;
    @Nullable private BlockState camouflage;

    public TransvectorBlockEntity(BlockPos pos, BlockState state) {
        super(TTBlockEntityTypes.TRANSVECTOR.get(), pos, state);
    }

    /**
     * Falls back to INTERFACE when the block is not a TransvectorBlock.
     */
    public TransvectorBlock.Kind kind() {
        return getBlockState().getBlock() instanceof TransvectorBlock block ? block.kind() :
                TransvectorBlock.Kind.INTERFACE;
    }

    /**
     * Gives 0 for a foreign block, so only a target at distance 0 would pass the range checks.
     */
    public int maxDistance() {
        return getBlockState().getBlock() instanceof TransvectorBlock block ? block.maxDistance() : 0;
    }

    /**
     * Range uses Chebyshev distance. With maxDistance 8, an offset of (8, -3, 2) is accepted and
     * (9, 0, 0) is refused. An interface needs a level and refuses to link to another
     * interface-kind transvector.
     */
    public boolean setTarget(BlockPos pos) {
        if (pos == null || chebyshev(worldPosition, pos) > maxDistance()) { return false; }
        if (kind() == TransvectorBlock.Kind.INTERFACE) {
            if (level == null) { return false; }
            var linked = level.getBlockEntity(pos);
            if (linked instanceof TransvectorBlockEntity transvector && transvector.kind() == TransvectorBlock.Kind.INTERFACE) {
                return false;
            }
        }
        target = pos.immutable();
        resetCapabilityCaches();
        setChangedAndSync();
        return true;
    }

    @Nullable public BlockPos targetPos() { return target; }

    @Override
    @Nullable public BlockState camouflage() { return camouflage; }

    @Override
    public void setCamouflage(@Nullable BlockState state) {
        // An appearance that fails validation is stored as null, and the host is synced either
        // way.
        camouflage = CamouflageInteraction.isValidAppearance(state) ? state : null;
        CamouflageInteraction.syncHost(this, camouflage != null);
    }

    public Component linkDescription() {
        return target == null ? Component.translatable("message.thaumic_tinkerer.transvector.disconnected") :
                Component.translatable("message.thaumic_tinkerer.transvector.connected", target.toShortString());
    }

    /**
     * The flag is handled before the kind branch, so interfaces, which return early, still pass
     * cache invalidations on to their own position.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, TransvectorBlockEntity transvector) {
        if (transvector.targetCapabilityInvalidated) {
            transvector.targetCapabilityInvalidated = false;
            level.invalidateCapabilities(pos);
        }

        if (transvector.kind() == TransvectorBlock.Kind.INTERFACE) {
            // Interfaces ignore redstone and only notify neighbours on game times that are
            // multiples of 100.
            if (level.getGameTime() % 100L == 0L) { level.updateNeighborsAt(pos, state.getBlock()); }
            return;
        }

        // The decrement comes first, so a pulse deferred during cooldown fires on the same tick
        // that cooldown reaches 0.
        if (transvector.cooldown > 0) { transvector.cooldown--; }
        if (transvector.cooldown == 0 && transvector.pendingPulse) {
            transvector.pendingPulse = false;
            transvector.receiveRedstonePulse((ServerLevel) level);
        }
        // A signal at this position or at the block above counts as powered.
        boolean powered = level.hasNeighborSignal(pos) || level.hasNeighborSignal(pos.above());
        boolean risingEdge = powered && !transvector.wasPowered;
        // setChanged runs only on a change, so the persisted wasPowered matches the world without
        // marking the chunk every tick.
        if (powered != transvector.wasPowered) {
            transvector.wasPowered = powered;
            transvector.setChanged();
        }
        if (risingEdge) { transvector.receiveRedstonePulse((ServerLevel) level); }
    }

    /**
     * Ignored without a target. A loaded target that is now out of range drops the link. During
     * cooldown the pulse is only queued.
     */
    private void receiveRedstonePulse(ServerLevel level) {
        if (target == null) { return; }
        // The range check runs only for a loaded, in-bounds target; an unloaded target keeps its
        // link.
        var targetBlockExists = level.isInWorldBounds(target) && level.isLoaded(target);
        if (targetBlockExists && chebyshev(worldPosition, target) > maxDistance()) { clearTarget(); return; }
        if (cooldown > 0) { pendingPulse = true; return; }
        swapLinkedBlock(level);
    }

    /**
     * Repeats the target and range checks because a deferred pulse can run many ticks after it was
     * queued.
     */
    private void swapLinkedBlock(ServerLevel level) {
        if (target == null) { return; }
        var targetBlockExists = level.isInWorldBounds(target) && level.isLoaded(target);
        if (targetBlockExists && chebyshev(worldPosition, target) > maxDistance()) { clearTarget(); return; }
        var facing = getBlockState().getValue(TransvectorBlock.FACING);
        var local = worldPosition.relative(facing);
        // Both entity lists are copied before any block changes, so entities moved by the swap are
        // not moved again.
        var localEntities = List.copyOf(level.getEntities((Entity) null, new AABB(local)));
        var remoteEntities = List.copyOf(level.getEntities((Entity) null, new AABB(target)));

        // Blocks are swapped only when the target is loaded and the local spot is in bounds. The
        // entities are moved in every case.
        if (targetBlockExists && level.isInWorldBounds(local)) {
            var sourceBlock = getBlockState().getBlock();
            var localState = level.getBlockState(local);
            var remoteState = level.getBlockState(target);
            var localEntity = level.getBlockEntity(local);
            var remoteEntity = level.getBlockEntity(target);
            // Both block entities are saved with full metadata before removal, so each can be
            // rebuilt at the other position from its tag.
            var localTag = localEntity == null ? null : localEntity.saveWithFullMetadata(level.registryAccess());
            var remoteTag = remoteEntity == null ? null :
                    remoteEntity.saveWithFullMetadata(level.registryAccess());

            level.removeBlockEntity(local);
            level.removeBlockEntity(target);
            // UPDATE_CLIENTS alone does not notify neighbours; the two neighborChanged calls below
            // do that, with this block as the source.
            level.setBlock(local, remoteState, Block.UPDATE_CLIENTS);
            level.setBlock(target, localState, Block.UPDATE_CLIENTS);
            // Each position gets the block entity that belonged to the state now placed there.
            restoreBlockEntity(level, local, remoteState, remoteTag);
            restoreBlockEntity(level, target, localState, localTag);
            level.neighborChanged(local, sourceBlock, worldPosition);
            level.neighborChanged(target, sourceBlock, worldPosition);
        }

        // The offset runs from the local spot to the target. With local (10,64,5) and target
        // (14,66,5) it is (4,2,0): local entities move by (4,2,0) and target entities by
        // (-4,-2,0).
        var dx = target.getX() - local.getX();
        var dy = target.getY() - local.getY();
        var dz = target.getZ() - local.getZ();
        for (var entity : localEntities) { move(entity, dx, dy, dz); }
        for (var entity : remoteEntities) { move(entity, -dx, -dy, -dz); }
        cooldown = 10;
        // A target equal to worldPosition lets the swap replace this block. The sync then runs
        // only if this instance still occupies its position.
        if (!isRemoved() && level.getBlockEntity(worldPosition) == this) { setChangedAndSync(); }
    }

    private static void restoreBlockEntity(
            ServerLevel level, BlockPos pos, BlockState state, @Nullable CompoundTag tag
    ) {
        // A position that had no block entity gets none. A null result from loadStatic also leaves
        // the position without one.
        if (tag == null) { return; }
        var loaded = BlockEntity.loadStatic(pos, state, tag, level.registryAccess());
        if (loaded != null) { level.setBlockEntity(loaded); }
    }

    /**
     * Offsets are relative, so each entity keeps its place inside the block. Players use the
     * ServerPlayer teleportTo overload.
     */
    private static void move(Entity entity, double x, double y, double z) {
        if (entity instanceof ServerPlayer player) {
            player.teleportTo(player.getX() + x, player.getY() + y, player.getZ() + z);
        } else { entity.teleportTo(entity.getX() + x, entity.getY() + y, entity.getZ() + z); }
    }

    private static int chebyshev(BlockPos first, BlockPos second) {
        // Largest per-axis difference: from (0,0,0) to (3,-5,2) it is 5.
        return Math.max(Math.max(Math.abs(first.getX() - second.getX()),
                        Math.abs(first.getY() - second.getY())),
                Math.abs(first.getZ() - second.getZ()));
    }

    @Nullable
    private BlockEntity targetEntity() {
        // Gives null without touching the link when the level, the target or interface kind is
        // missing, or when the target is unloaded.
        if (level == null || target == null || kind() != TransvectorBlock.Kind.INTERFACE ||
                !level.isLoaded(target)) {
            return null;
        }
        // A loaded target that is out of range or has no block entity drops the link. Every proxy
        // method therefore clears a stale link as a side effect.
        if (chebyshev(worldPosition, target) > maxDistance()) {
            clearTarget();
            return null;
        }
        var entity = level.getBlockEntity(target);
        if (entity == null) {
            clearTarget();
            return null;
        }
        return entity;
    }

    private void clearTarget() {
        if (target == null) { return; }
        target = null;
        resetCapabilityCaches();
        setChangedAndSync();
    }

    @Nullable
    public <T, C> T targetCapability(BlockCapability<T, C> capability, C context) {
        // Resolving targetEntity first lets a stale link be cleared before any cache is made for
        // it.
        if (targetEntity() == null || level == null || target == null) { return null; }
        // On the server, a query reuses its cache until the cache's validity check fails. The
        // client looks the capability up directly on every call.
        if (level instanceof ServerLevel serverLevel) {
            var query = new CapabilityQuery(capability, context);
            @SuppressWarnings("unchecked") var cache = (BlockCapabilityCache<T, C>)
                    targetCapabilityCaches.get(query);
            if (cache == null) {
                // Generation and position are captured so the validity lambda compares against the
                // values at creation. A removed block entity, a reset or a relink each make the
                // cache invalid.
                var generation = capabilityGeneration;
                var linkedPos = target.immutable();
                cache = BlockCapabilityCache.create(capability, serverLevel, linkedPos, context,
                        () -> !isRemoved() && capabilityGeneration == generation && linkedPos.equals(target),
                        () -> targetCapabilityInvalidated = true);
                targetCapabilityCaches.put(query, cache);
            }
            return cache.getCapability();
        }
        return level.getCapability(capability, target, context);
    }

    /**
     * Bumping the generation invalidates caches that are still held elsewhere, even after the map
     * is cleared.
     */
    private void resetCapabilityCaches() {
        capabilityGeneration++;
        targetCapabilityCaches.clear();
        // The flag is cleared here because the invalidateCapabilities call below already covers
        // this position.
        targetCapabilityInvalidated = false;
        if (level != null) { level.invalidateCapabilities(worldPosition); }
    }

    @Override
    public void setChanged() {
        super.setChanged();
        if (level != null && target != null && kind() == TransvectorBlock.Kind.INTERFACE &&
                level.isLoaded(target)) {
            var linked = level.getBlockEntity(target);
            if (linked != null && linked != this) { linked.setChanged(); }
        }
    }

    /**
     * Map key for the caches; a record gives equality on capability and context together.
     */
    private record CapabilityQuery(BlockCapability<?, ?> capability, @Nullable Object context) {
    }

    /**
     * Null when there is no interface target or the target block entity is not a Container. The
     * Container overrides below then act as an empty container of size 0.
     */
    @Nullable private Container targetContainer() {
        var entity = targetEntity();
        return entity instanceof Container container ? container : null;
    }

    /**
     * Null when the target is not an IAspectContainer. The aspect overrides then give null, 0 or
     * false.
     */
    @Nullable private IAspectContainer targetAspects() {
        var entity = targetEntity();
        return entity instanceof IAspectContainer container ? container : null;
    }

    /**
     * Null when the target is not an IEssentiaTransport. The essentia methods then give null, 0 or
     * false.
     */
    @Nullable private IEssentiaTransport targetTransport() {
        var entity = targetEntity();
        return entity instanceof IEssentiaTransport transport ? transport : null;
    }

    @Override public int getContainerSize() {
        var c = targetContainer();
        return c == null ? 0 : c.getContainerSize();
    }

    @Override public boolean isEmpty() {
        var c = targetContainer();
        // With no target, the container counts as empty.
        return c == null || c.isEmpty();
    }

    @Override public ItemStack getItem(int slot) {
        var c = targetContainer();
        return c == null ? ItemStack.EMPTY : c.getItem(slot);
    }

    @Override public ItemStack removeItem(int slot, int amount) {
        var c = targetContainer();
        return c == null ? ItemStack.EMPTY : c.removeItem(slot, amount);
    }

    @Override public ItemStack removeItemNoUpdate(int slot) {
        var c = targetContainer();
        return c == null ? ItemStack.EMPTY : c.removeItemNoUpdate(slot);
    }

    @Override public void setItem(int slot, ItemStack stack) {
        var c = targetContainer();
        if (c != null) { c.setItem(slot, stack); }
    }

    @Override public int getMaxStackSize() {
        var c = targetContainer();
        return c == null ? 0 : c.getMaxStackSize();
    }

    /**
     * With no target, no player may keep the container open.
     */
    @Override public boolean stillValid(Player player) {
        var c = targetContainer();
        return c != null && c.stillValid(player);
    }

    @Override public void startOpen(Player player) {
        var c = targetContainer();
        if (c != null) { c.startOpen(player); }
    }

    @Override public void stopOpen(Player player) {
        var c = targetContainer();
        if (c != null) { c.stopOpen(player); }
    }

    @Override public void clearContent() {
        var c = targetContainer();
        if (c != null) { c.clearContent(); }
    }

    @Override public boolean canPlaceItem(int slot, ItemStack stack) {
        var c = targetContainer();
        return c != null && c.canPlaceItem(slot, stack);
    }

    /**
     * A plain Container shows all its slots on every face; with no container the array is empty.
     */
    @Override public int[] getSlotsForFace(Direction side) {
        var c = targetContainer();
        if (c instanceof WorldlyContainer w) { return w.getSlotsForFace(side); }
        return c == null ? new int[0] : IntStream.range(0, c.getContainerSize()).toArray();
    }

    @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        var c = targetContainer();
        // A plain Container lets any slot be inserted through any face; with no container nothing
        // can be.
        return c instanceof WorldlyContainer w ? w.canPlaceItemThroughFace(slot, stack, side) : c != null;
    }

    @Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        var c = targetContainer();
        // Extraction follows the same rule as insertion.
        return c instanceof WorldlyContainer w ? w.canTakeItemThroughFace(slot, stack, side) : c != null;
    }

    /**
     * Gives null, not an empty list, when there is no aspect target.
     */
    @Override public AspectList getAspects() {
        var c = targetAspects();
        return c == null ? null : c.getAspects();
    }

    @Override public void setAspects(AspectList aspects) {
        var c = targetAspects();
        if (c != null) { c.setAspects(aspects); }
    }

    @Override public boolean doesContainerAccept(Aspect aspect) {
        var c = targetAspects();
        return c != null && c.doesContainerAccept(aspect);
    }

    @Override public int addToContainer(Aspect aspect, int amount) {
        var c = targetAspects();
        return c == null ? 0 : c.addToContainer(aspect, amount);
    }

    @Override public boolean takeFromContainer(Aspect aspect, int amount) {
        var c = targetAspects();
        return c != null && c.takeFromContainer(aspect, amount);
    }

    @Override public boolean takeFromContainer(AspectList aspects) {
        var c = targetAspects();
        return c != null && c.takeFromContainer(aspects);
    }

    @Override public boolean doesContainerContainAmount(Aspect aspect, int amount) {
        var c = targetAspects();
        return c != null && c.doesContainerContainAmount(aspect, amount);
    }

    @Override public boolean doesContainerContain(AspectList aspects) {
        var c = targetAspects();
        return c != null && c.doesContainerContain(aspects);
    }

    @Override public int containerContains(Aspect aspect) {
        var c = targetAspects();
        return c == null ? 0 : c.containerContains(aspect);
    }

    /**
     * Interfaces accept tube connections on every face whether or not a target exists.
     */
    public boolean isConnectable(Direction face) {
        return kind() == TransvectorBlock.Kind.INTERFACE;
    }

    /**
     * Each face argument is passed through unchanged, so the target sees the face on the
     * transvector's side.
     */
    public boolean canInputFrom(Direction face) {
        var t = targetTransport();
        return t != null && t.canInputFrom(face);
    }

    public boolean canOutputTo(Direction face) {
        var t = targetTransport();
        return t != null && t.canOutputTo(face);
    }

    /**
     * Suction is set on the target; with no target the call is dropped.
     */
    public void setSuction(Aspect aspect, int amount) {
        var t = targetTransport();
        if (t != null) { t.setSuction(aspect, amount); }
    }

    public Aspect getSuctionType(Direction face) {
        var t = targetTransport();
        return t == null ? null : t.getSuctionType(face);
    }

    public int getSuctionAmount(Direction face) {
        var t = targetTransport();
        return t == null ? 0 : t.getSuctionAmount(face);
    }

    public int takeEssentia( Aspect aspect, int amount, Direction face) {
        var t = targetTransport();
        return t == null ? 0 : t.takeEssentia(aspect, amount, face);
    }

    public int addEssentia(Aspect aspect, int amount, Direction face) {
        var t = targetTransport();
        return t == null ? 0 : t.addEssentia(aspect, amount, face);
    }

    public Aspect getEssentiaType(Direction face) {
        var t = targetTransport();
        return t == null ? null : t.getEssentiaType(face);
    }

    public int getEssentiaAmount(Direction face) { var t = targetTransport();
        return t == null ? 0 : t.getEssentiaAmount(face); }
    public int getMinimumSuction() { var t = targetTransport();
        return t == null ? 0 : t.getMinimumSuction(); }
    public boolean renderExtendedTube() { var t = targetTransport();
        return t != null && t.renderExtendedTube(); }

    /**
     * Marks this block entity changed, which also marks a linked interface target, and then pushes
     * the block update.
     */
    private void setChangedAndSync() {
        setChanged();
        // UPDATE_ALL sends the update to clients and notifies neighbours.
        if (level != null) { level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL); }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The "linked" flag gates reading "target", so a tag without it loads as unlinked.
        target = tag.getBoolean("linked") ? BlockPos.of(tag.getLong("target")) : null;
        wasPowered = tag.getBoolean("wasPowered");
        // The camouflage state is read through the block registry lookup and is checked again,
        // like in setCamouflage.
        camouflage = tag.contains("Camouflage") ? NbtUtils.readBlockState(
                registries.lookupOrThrow(Registries.BLOCK), tag.getCompound("Camouflage")) : null;
        if (!CamouflageInteraction.isValidAppearance(camouflage)) { camouflage = null; }
        // The target may have changed on load, so caches made for the old link are discarded.
        resetCapabilityCaches();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("linked", target != null);
        if (target != null) { tag.putLong("target", target.asLong()); }
        tag.putBoolean("wasPowered", wasPowered);
        if (camouflage != null) { tag.put("Camouflage", NbtUtils.writeBlockState(camouflage)); }
    }

    /**
     * The update tag is the full save without metadata, so clients receive the target, wasPowered
     * and camouflage.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
    @Nullable @Override public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
