/*
 * Links two mirror blocks, possibly in different dimensions, and moves items between them. Items
 * arrive as thrown entities (transport), through the automation slot or from a hand mirror, and
 * are queued in the partner mirror's outputStacks. Each mirror then ejects its queue one item at a
 * time in front of its facing. Every move raises instability, which decays on its own and is
 * drained with Order vis. The link is mutual: each side stores the other's position, dimension and
 * linked flag, and setChangedAndSync copies the flag into the LINKED block state. serverTick runs
 * these steps in order: refresh facing, push automation input, eject, reduce instability, then
 * recheck the link.
 */
package thaumcraft.common.blockentities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blocks.MagicMirrorBlock;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.vis.TCVisHelper;

public final class MagicMirrorBlockEntity extends BlockEntity implements WorldlyContainer {
    /**
     * Index 0 is the one slot, offered on every face; automation may insert into it but never
     * extract.
     */
    private static final int[] INPUT_SLOT = {0};

    /**
     * Set only while a mutual link exists; linkPos and linkDimension keep naming the partner after
     * it is cleared, so restoreLink can pair the two again.
     */
    private boolean linked;
    private BlockPos linkPos = BlockPos.ZERO;
    private ResourceLocation linkDimension = Level.OVERWORLD.location();
    private Direction facing = Direction.NORTH;
    /**
     * Grows by the item count of each transfer and each ejected item, and never drops below zero.
     */
    private int instability;
    /**
     * Saved with the block, so a reloaded mirror does not wait through the start-up delay again.
     */
    private int ticks;
    private int relinkDelay = 40;
    /**
     * Not saved, so after a load it starts at 0 and the link is checked on the first tick.
     */
    private int relinkCountdown;
    private ItemStack automationInput = ItemStack.EMPTY;
    /**
     * Items received from the partner and waiting to be ejected; each addStack call appends its
     * own entry, and entries are never merged.
     */
    private final List<ItemStack> outputStacks = new ArrayList<>();

    public MagicMirrorBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.MAGIC_MIRROR.get(), pos, state);
        // The guard keeps NORTH when the state lacks the property.
        if (state.hasProperty(MagicMirrorBlock.FACING)) {
            facing = state.getValue(MagicMirrorBlock.FACING);
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  MagicMirrorBlockEntity mirror) {
        // Read from the block state each tick, so a rotated block ejects in its new direction.
        mirror.facing = state.getValue(MagicMirrorBlock.FACING);
        mirror.transferAutomationInput();

        // Higher instability spaces out item ejection quadratically
        int mod = mirror.instability / 50;
        // ticks is read before it is incremented, so ejection begins once ticks reaches 21. With
        // instability 120, mod is 2 and one item leaves every 4 ticks; below 50, mod is 0 and one
        // leaves every tick.
        if ((mod == 0 || mirror.ticks % Math.max(1, mod * mod) == 0) && mirror.ticks > 20) {
            mirror.ejectOne();
        }

        mirror.checkInstability();

        // The check runs on the first tick and then every relinkDelay ticks. A broken link backs
        // off by 20 ticks per failure, capped at 600; a valid link resets it to 40.
        mirror.ticks++;
        if (mirror.relinkCountdown-- <= 0) {
            if (mirror.isLinkValidSimple()) {
                mirror.relinkDelay = 40;
            } else {
                mirror.relinkDelay = Math.min(600, mirror.relinkDelay + 20);
                mirror.restoreLink();
            }
            mirror.relinkCountdown = mirror.relinkDelay - 1;
        }
    }

    public boolean isLinked() {
        return this.linked;
    }

    public int instability() {
        return this.instability;
    }

    /**
     * Counts items rather than stacks.
     */
    public int queuedItemCount() {
        int total = 0;
        for (ItemStack stack : outputStacks) {
            total += stack.getCount();
        }
        return total;
    }

    public void setFacing(Direction facing) {
        this.facing = facing;
        setChangedAndSync();
    }

    /**
     * Leaves the current link untouched unless all three coordinates are present; otherwise it
     * overwrites the partner and tries to pair at once.
     */
    public void loadLinkData(CompoundTag tag) {
        if (!tag.contains("linkX") || !tag.contains("linkY") || !tag.contains("linkZ")) {
            return;
        }
        linkPos = new BlockPos(tag.getInt("linkX"), tag.getInt("linkY"), tag.getInt("linkZ"));
        linkDimension = readDimension(tag);
        restoreLink();
    }

    /**
     * Holds this mirror's own location, in the key layout loadLinkData reads, so another mirror
     * can be pointed here. Both the numeric id and the name are written; readDimension prefers the
     * name.
     */
    public CompoundTag createLinkData() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("linkX", worldPosition.getX());
        tag.putInt("linkY", worldPosition.getY());
        tag.putInt("linkZ", worldPosition.getZ());
        ResourceLocation dimension = level == null ? Level.OVERWORLD.location() : level.dimension().location();
        tag.putInt("linkDim", legacyDimensionId(dimension));
        tag.putString("linkDimName", dimension.toString());
        return tag;
    }

    /**
     * Unlike createLinkData, this writes the stored partner location, so whatever receives it
     * keeps pointing at the same partner.
     */
    public CompoundTag createDropLinkData() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("linkX", linkPos.getX());
        tag.putInt("linkY", linkPos.getY());
        tag.putInt("linkZ", linkPos.getZ());
        tag.putInt("linkDim", legacyDimensionId(linkDimension));
        tag.putString("linkDimName", linkDimension.toString());
        return tag;
    }

    /**
     * Does nothing if the partner cannot be resolved or already has a valid mutual link of its
     * own, so a partner paired with another mirror is left alone. Otherwise the partner is pointed
     * back here and both flags are set. This mirror's own link fields are not changed, since they
     * already name the partner.
     */
    public void restoreLink() {
        MagicMirrorBlockEntity target = targetMirror();
        if (target == null || target.isLinkValidSimple()) {
            return;
        }
        linked = true;
        target.linked = true;
        target.linkPos = worldPosition;
        target.linkDimension = level == null ? Level.OVERWORLD.location() : level.dimension().location();
        target.setChangedAndSync();
        setChangedAndSync();
    }

    /**
     * Clears the flags only; positions stay, so a later restoreLink can re-pair the same mirrors.
     */
    public void invalidateLink() {
        MagicMirrorBlockEntity target = targetMirror();
        if (target != null) {
            target.linked = false;
            target.setChangedAndSync();
        }
        this.linked = false;
        setChangedAndSync();
    }

    /**
     * Clears the partner only if it points back here, and cuts its countdown to 40 ticks at most
     * so it looks for a link again soon. This mirror is not synced.
     */
    public void invalidateLinkForRemoval() {
        MagicMirrorBlockEntity target = targetMirror();
        if (target != null && target.linkPos.equals(worldPosition)
                && target.linkDimension.equals(level.dimension().location())) {
            target.linked = false;
            target.relinkDelay = 40;
            target.relinkCountdown = Math.min(target.relinkCountdown, 40);
            target.setChangedAndSync();
        }
        this.linked = false;
    }

    /**
     * Needs both sides: this flag set, the partner loaded and flagged, and the partner pointing at
     * this exact position and dimension.
     */
    public boolean isLinkValidSimple() {
        if (!linked || level == null) {
            return false;
        }
        MagicMirrorBlockEntity target = targetMirror();
        return target != null
                && target.linked
                && target.linkPos.equals(worldPosition)
                && target.linkDimension.equals(level.dimension().location());
    }

    /**
     * Same test as isLinkValidSimple, but it also drops a stale linked flag and syncs the change.
     */
    public boolean isLinkValid() {
        boolean valid = isLinkValidSimple();
        if (!valid && linked) {
            linked = false;
            setChangedAndSync();
        }
        return valid;
    }

    /**
     * The entity is discarded only after the partner accepts a copy, so a failed add leaves the
     * item in the world. The sender gains instability equal to the stack count.
     */
    public boolean transport(ItemEntity item) {
        if (item == null || item.isRemoved() || item.getItem().isEmpty() || !isLinkValid()) {
            return false;
        }
        MagicMirrorBlockEntity target = targetMirror();
        if (target == null || !target.addStack(item.getItem().copy())) {
            return false;
        }
        addInstability(item.getItem().getCount());
        item.discard();
        pulse();
        return true;
    }

    /**
     * Spawns at this mirror, with no link check and no instability.
     */
    public boolean receiveFromHandMirror(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (!spawnItem(stack.copy())) {
            return false;
        }
        pulse();
        return true;
    }

    public boolean addStack(ItemStack incoming) {
        if (incoming.isEmpty()) {
            return false;
        }
        outputStacks.add(incoming.copy());
        setChangedAndSync();
        return true;
    }

    /**
     * Sends to whatever mirror linkPos resolves to, without checking the linked flag. If there is
     * none, the item drops at this mirror instead. When both fail, the input stays for the next
     * tick. Instability rises only when the partner took the item.
     */
    private void transferAutomationInput() {
        if (automationInput.isEmpty() || level == null || level.isClientSide) {
            return;
        }
        ItemStack transfer = automationInput.copy();
        MagicMirrorBlockEntity target = targetMirror();
        boolean handled = target != null && target.addStack(transfer);
        if (!handled) {
            handled = spawnItem(transfer);
        }
        if (!handled) {
            return;
        }
        automationInput = ItemStack.EMPTY;
        if (target != null) {
            addInstability(transfer.getCount());
        }
        pulse();
        setChangedAndSync();
    }

    private void ejectOne() {
        // Empty entries are pruned first, so the random pick below always lands on a real stack.
        outputStacks.removeIf(ItemStack::isEmpty);
        if (outputStacks.isEmpty() || level == null) {
            return;
        }
        int slot = level.random.nextInt(outputStacks.size());
        ItemStack stored = outputStacks.get(slot);
        // The stored stack shrinks only after the entity spawns, so no item is lost if spawning
        // fails.
        if (spawnItem(stored.copyWithCount(1))) {
            stored.shrink(1);
            if (stored.isEmpty()) {
                outputStacks.remove(slot);
            }
            addInstability(1);
            pulse();
            setChangedAndSync();
        }
    }

    /**
     * Places the item 0.3 blocks from the centre along facing and pushes it outward at 0.15.
     * Facing EAST gives a spawn at x+0.8, y+0.5, z+0.5 moving (0.15, 0, 0).
     */
    public boolean spawnItem(ItemStack stack) {
        if (level == null || stack.isEmpty()) {
            return false;
        }
        ItemEntity item = new ItemEntity(level,
                worldPosition.getX() + 0.5 + facing.getStepX() * 0.3,
                worldPosition.getY() + 0.5 + facing.getStepY() * 0.3,
                worldPosition.getZ() + 0.5 + facing.getStepZ() * 0.3,
                stack);
        item.setDeltaMovement(facing.getStepX() * 0.15, facing.getStepY() * 0.15, facing.getStepZ() * 0.15);
        item.setPortalCooldown();
        return level.addFreshEntity(item);
    }

    private void addInstability(int amount) {
        // Clamped at zero, so a negative amount cannot push instability below zero.
        instability = Math.max(0, instability + amount);
        setChangedAndSync();
    }

    private void checkInstability() {
        if (level == null || instability <= 0) {
            return;
        }
        // Passive decay of one point every 20 ticks, keyed to ticks before serverTick increments
        // it.
        if (ticks % 20 == 0) {
            instability--;
        }
        // Asks nearby energized nodes for one Order first, and relays for the rest. Whatever is
        // drained is taken from both mirrors: with instability 30 and 1 drained, this mirror drops
        // to 29 and the partner also loses 1.
        int drained = TCVisHelper.drainFromNearbyEnergizedNodes(level, worldPosition, Aspect.ORDER, 1);
        if (drained < 1) {
            drained += TCVisHelper.drainFromNearbyRelays(level, worldPosition, Aspect.ORDER, 1 - drained,
                    TCVisHelper.newVisited(worldPosition));
        }
        if (drained > 0) {
            instability = Math.max(0, instability - drained);
            MagicMirrorBlockEntity target = targetMirror();
            if (target != null) {
                target.instability = Math.max(0, target.instability - drained);
                target.setChangedAndSync();
            }
        }
        // Syncs only on decay ticks or after a drain, which keeps client updates down.
        if (ticks % 20 == 0 || drained > 0) {
            setChangedAndSync();
        }
    }

    private void pulse() {
        if (level == null) {
            return;
        }
        // Block event 1 is left for the block class to handle. A null player in playSound means
        // every nearby player hears it.
        level.blockEvent(worldPosition, getBlockState().getBlock(), 1, 0);
        level.playSound(null, worldPosition, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 0.18f, 1.2f);
    }

    /**
     * Resolves through the server, so it works across dimensions. It returns null when the level
     * has no server, the target dimension is missing, the chunk is not loaded, or the block is not
     * a mirror. hasChunkAt keeps it from loading chunks.
     */
    private @Nullable MagicMirrorBlockEntity targetMirror() {
        if (level == null || level.getServer() == null) {
            return null;
        }
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, linkDimension);
        ServerLevel targetLevel = level.getServer().getLevel(dimension);
        if (targetLevel == null || !targetLevel.hasChunkAt(linkPos)) {
            return null;
        }
        return targetLevel.getBlockEntity(linkPos) instanceof MagicMirrorBlockEntity mirror ? mirror : null;
    }

    /**
     * The LINKED state is written only when it differs, to avoid needless block updates. The
     * update packet then carries the full tag from getUpdateTag.
     */
    private void setChangedAndSync() {
        setChanged();
        if (level == null) {
            return;
        }
        BlockState state = getBlockState();
        if (state.hasProperty(MagicMirrorBlock.LINKED) && state.getValue(MagicMirrorBlock.LINKED) != linked) {
            level.setBlock(worldPosition, state.setValue(MagicMirrorBlock.LINKED, linked), Block.UPDATE_ALL);
        }
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys read as 0 or false. A missing Facing gives DOWN, though serverTick replaces
        // it from the block state. relinkDelay is raised to at least 40.
        this.linked = tag.getBoolean("linked");
        this.linkPos = new BlockPos(tag.getInt("linkX"), tag.getInt("linkY"), tag.getInt("linkZ"));
        this.linkDimension = readDimension(tag);
        this.facing = Direction.from3DDataValue(tag.getInt("Facing"));
        this.instability = tag.getInt("instability");
        this.ticks = tag.getInt("Ticks");
        this.relinkDelay = Math.max(40, tag.getInt("RelinkDelay"));
        outputStacks.clear();
        ListTag items = tag.getList("Items", Tag.TAG_COMPOUND);
        // Empty stacks are dropped, so the queue never holds empty entries after a load.
        for (int index = 0; index < items.size(); index++) {
            ItemStack stack = InfusionStackCodec.load(items.getCompound(index), registries);
            if (!stack.isEmpty()) {
                outputStacks.add(stack);
            }
        }
        automationInput = tag.contains("AutomationInput", Tag.TAG_COMPOUND)
                ? InfusionStackCodec.load(tag.getCompound("AutomationInput"), registries)
                : ItemStack.EMPTY;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("linked", linked);
        tag.putInt("linkX", linkPos.getX());
        tag.putInt("linkY", linkPos.getY());
        tag.putInt("linkZ", linkPos.getZ());
        tag.putInt("linkDim", legacyDimensionId(linkDimension));
        tag.putString("linkDimName", linkDimension.toString());
        tag.putInt("Facing", facing.get3DDataValue());
        tag.putInt("instability", instability);
        tag.putInt("Ticks", ticks);
        tag.putInt("RelinkDelay", relinkDelay);
        ListTag items = new ListTag();
        for (int index = 0; index < outputStacks.size(); index++) {
            ItemStack stack = outputStacks.get(index);
            if (!stack.isEmpty()) {
                CompoundTag entry = InfusionStackCodec.save(stack, registries);
                // Slot is written but not read back; load order alone rebuilds the queue.
                entry.putInt("Slot", index);
                items.add(entry);
            }
        }
        tag.put("Items", items);
        if (!automationInput.isEmpty()) {
            tag.put("AutomationInput", InfusionStackCodec.save(automationInput, registries));
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the whole saved tag, so clients also receive the queue and the automation input.
        return saveWithoutMetadata(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return automationInput.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot == 0 ? automationInput : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot != 0 || amount <= 0 || automationInput.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // split takes at most what is held, so removed can hold fewer than amount items.
        ItemStack removed = automationInput.split(amount);
        if (automationInput.isEmpty()) {
            automationInput = ItemStack.EMPTY;
        }
        setChangedAndSync();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot != 0) {
            return ItemStack.EMPTY;
        }
        // Hands over the held stack itself and does not sync.
        ItemStack removed = automationInput;
        automationInput = ItemStack.EMPTY;
        return removed;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot != 0) {
            return;
        }
        automationInput = stack.copy();
        // Caps the copy at the container's max stack size.
        automationInput.limitSize(getMaxStackSize());
        setChangedAndSync();
    }

    @Override
    public boolean stillValid(Player player) {
        return false;
    }

    @Override
    public void clearContent() {
        automationInput = ItemStack.EMPTY;
        setChangedAndSync();
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return INPUT_SLOT;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Insertion is refused while the slot is occupied or no partner mirror resolves, so
        // automation cannot fill the slot without a destination.
        return slot == 0 && automationInput.isEmpty() && !stack.isEmpty() && targetMirror() != null;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return false;
    }

    // Prefers the named dimension, then a string-valued legacy id, then the numeric legacy id
    private static ResourceLocation readDimension(CompoundTag tag) {
        ResourceLocation dimension = tag.contains("linkDimName", Tag.TAG_STRING)
                ? ResourceLocation.tryParse(tag.getString("linkDimName"))
                : null;
        if (dimension == null && tag.contains("linkDim", Tag.TAG_STRING)) {
            dimension = ResourceLocation.tryParse(tag.getString("linkDim"));
        }
        // A tag holding only linkDim -1 gives the Nether; a tag with neither key gives the
        // Overworld.
        return dimension != null ? dimension : dimensionFromLegacyId(tag.contains("linkDim", Tag.TAG_INT) ? tag.getInt("linkDim") : 0);
    }

    /**
     * Any dimension other than the Nether or the End maps to 0, which is why saves also write
     * linkDimName.
     */
    private static int legacyDimensionId(ResourceLocation dimension) {
        if (Level.NETHER.location().equals(dimension)) {
            return -1;
        }
        if (Level.END.location().equals(dimension)) {
            return 1;
        }
        return 0;
    }

    private static ResourceLocation dimensionFromLegacyId(int dimension) {
        return dimension == -1
                ? Level.NETHER.location()
                : dimension == 1 ? Level.END.location() : Level.OVERWORLD.location();
    }
}
