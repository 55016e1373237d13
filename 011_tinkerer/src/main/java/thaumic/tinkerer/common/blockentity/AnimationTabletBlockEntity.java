/*
 * Holds one item and, on a repeating swing, uses it on the space in front of the block through a
 * fake player kept per tablet: a left click attacks a living entity there or mines the block, a
 * right click uses the item. Each server tick first restores and poses the fake player and reads
 * redstone. It then fires the action when the swing peaks, rescans the target space, keeps any
 * mining going and starts new swings. Last, it snapshots the fake player's research so it is saved
 * with the block. The client tick only animates the swing. menuData shares the two mode flags with
 * the menu, and the item, modes, swing and research are stored in NBT and sent to clients in
 * update packets.
 */
package thaumic.tinkerer.common.blockentity;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.research.PlayerProgressData;
import thaumcraft.common.research.TCResearchManager;

import thaumic.tinkerer.ThaumicTinkerer;
import thaumic.tinkerer.common.block.AnimationTabletBlock;
import thaumic.tinkerer.common.menu.AnimationTabletMenu;
import thaumic.tinkerer.common.migration.LegacyNbtMigration;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

public final class AnimationTabletBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider {
    /**
     * The one slot index, offered on every face to automation.
     */
    private static final int[] SLOT = {0};
    /**
     * Fixed profile, so every tablet's fake player has the same UUID and name.
     */
    private static final GameProfile PROFILE =
            new GameProfile(UUID.fromString("a8f026a0-135b-11e4-9191-0800200c9a66"), "[ThaumcraftTablet]");
    /**
     * Swing step per tick; with MAX_SWING the swing rises 1, 4, ... 46 over 15 ticks, fires, then
     * falls 43, 40, ... back to 0.
     */
    private static final int SWING_SPEED = 3;
    private static final int MAX_SWING = 45;

    /**
     * Slot 0 holds the stack that is put into the fake player's main hand for every action.
     */
    private final NonNullList<ItemStack> items = NonNullList.withSize(1, ItemStack.EMPTY);
    /**
     * True means attack or mine, false means right-click use.
     */
    private boolean leftClick = true;
    /**
     * When set, a swing starts only on a rising redstone edge or while a block is being mined.
     */
    private boolean redstoneMode;
    /**
     * Power state from the previous tick, kept only for edge detection.
     */
    private boolean wasPowered;
    private int swingProgress;
    /**
     * Per-tick change to swingProgress: +3 while rising, -3 while falling, 0 at rest.
     */
    private int swingDirection;
    /**
     * The previous tick's swingProgress, used as the start of render interpolation.
     */
    private float previousSwingProgress;
    private boolean breaking;
    private int breakTicks;
    /**
     * Last crack stage sent to clients, or -1 when none is shown, so that unchanged stages are not
     * resent.
     */
    private int lastBreakStage = -1;
    /**
     * Living entities found in the target space by the last detect; activate picks one of them at
     * random.
     */
    private List<Entity> detectedEntities = List.of();
    /**
     * Research keys and progress NBT copied from the fake player and saved with the block, so that
     * a new fake player can be given them again.
     */
    private List<String> rememberedResearch = List.of();
    private CompoundTag rememberedProgress = new CompoundTag();
    @Nullable
    private TabletFakePlayer fakePlayer;
    /**
     * Whether the remembered research has been applied to the current fakePlayer; cleared when a
     * new one is made or NBT is loaded.
     */
    private boolean fakeResearchRestored;

    /**
     * Index 0 is leftClick and index 1 is redstoneMode, each as 0 or 1; set writes the fields
     * directly and ignores other indices.
     */
    private final ContainerData menuData = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> leftClick ? 1 : 0;
                case 1 -> redstoneMode ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            if (index == 0) {
                leftClick = value != 0;
            } else if (index == 1) {
                redstoneMode = value != 0;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    };

    public AnimationTabletBlockEntity(BlockPos pos, BlockState state) {
        super(TTBlockEntityTypes.ANIMATION_TABLET.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AnimationTabletBlockEntity tablet) {
        // The cast assumes this ticker runs only on the server side.
        ServerLevel server = (ServerLevel) level;
        Direction facing = state.getValue(AnimationTabletBlock.FACING);
        // Research is restored before anything below lets the fake player act.
        tablet.beginFakePlayerTick(server, facing);
        tablet.previousSwingProgress = tablet.swingProgress;
        boolean powered = isPowered(level, pos);
        // True only on the first powered tick, for example false then true, not true then true.
        boolean risingEdge = powered && !tablet.wasPowered;
        tablet.wasPowered = powered;

        // With a tool, the action fires at the peak before advanceSwing turns the swing down.
        // Without one, the swing is reset and any mining is abandoned.
        if (!tablet.items.getFirst().isEmpty()) {
            if (tablet.swingProgress >= MAX_SWING) {
                tablet.activate(server, state);
            }
            tablet.advanceSwing();
        } else {
            tablet.swingDirection = 0;
            tablet.swingProgress = 0;
            tablet.stopBreaking(server);
        }

        // Refreshes detectedEntities; the activate above used the list from the previous scan.
        boolean detected = tablet.detect(server, state);
        if (!detected) {
            tablet.stopBreaking(server);
        }
        // Keep destroy progress advancing every tick while the target is still detected.
        if (detected && tablet.breaking) {
            tablet.continueBreaking(server, state);
        }
        // A new swing needs swingProgress back at 0. Outside redstone mode any target starts one,
        // and in redstone mode mining keeps the arm swinging.
        if ((!tablet.redstoneMode || tablet.breaking) && detected && tablet.swingProgress == 0) {
            tablet.initiateSwing();
        }
        // A pulse that arrives mid-swing is ignored, because the swing has not returned to 0.
        if (tablet.redstoneMode && risingEdge && tablet.swingProgress == 0) {
            tablet.initiateSwing();
        }
        // Done every tick, so research the fake player gains is saved even when no action ran.
        tablet.snapshotFakeProgress(tablet.fakePlayer(server));
        tablet.setChanged();
    }

    /**
     * Only animates from the synced swing values; the client never acts.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, AnimationTabletBlockEntity tablet) {
        tablet.previousSwingProgress = tablet.swingProgress;
        if (tablet.items.getFirst().isEmpty()) {
            tablet.swingDirection = 0;
            tablet.swingProgress = 0;
            return;
        }
        tablet.advanceSwing();
    }

    /**
     * At or below 0 the direction becomes 0, so a swing begins only through initiateSwing; at 45
     * or more it turns to -3. Example: 1 with -3 gives -2, clamped to 0.
     */
    private void advanceSwing() {
        swingDirection = swingProgress <= 0 ? 0 : (swingProgress >= MAX_SWING ? -SWING_SPEED : swingDirection);
        swingProgress += swingDirection;
        if (swingProgress < 0) {
            swingProgress = 0;
        }
    }

    /**
     * Returns whether something was done. Any Throwable from the action is logged and shown to
     * players within 8 blocks, and the stored stack is still resynced from the fake player
     * afterwards.
     */
    public boolean activate(ServerLevel level, BlockState state) {
        ItemStack stored = items.getFirst();
        if (stored.isEmpty()) {
            return false;
        }

        Direction facing = state.getValue(AnimationTabletBlock.FACING);
        BlockPos target = worldPosition.relative(facing);
        FakePlayer fake = prepareFake(level, facing, stored);
        boolean acted = false;
        try {
            if (leftClick) {
                // Entities come before the block; a new break starts only when none is running and
                // the block is not air or unbreakable (destroy speed below 0).
                Entity selected = randomDetectedEntity(level);
                if (selected != null) {
                    AnimationTabletUseLogic.attackWithHeldModifiers(fake, stored, selected);
                    acted = true;
                } else if (!breaking) {
                    BlockState targetState = level.getBlockState(target);
                    if (!targetState.isAir() && targetState.getDestroySpeed(level, target) >= 0.0F) {
                        startBreaking(level, state, fake, target, targetState);
                        acted = true;
                    }
                }
            } else {
                // If the space in front is air, the top face of the block below it is clicked
                // instead, so the item acts on the floor in front.
                BlockPos clicked = target;
                Direction face = facing.getOpposite();
                BlockState clickedState = level.getBlockState(clicked);
                if (clickedState.isAir()) {
                    clicked = clicked.below();
                    face = Direction.UP;
                    clickedState = level.getBlockState(clicked);
                }
                BlockHitResult hit = new BlockHitResult(Vec3.atLowerCornerOf(clicked), face, clicked, false);
                // The entity supplier lets the use logic draw a random target only when it needs
                // one.
                acted = AnimationTabletUseLogic.rightClick(level, fake, stored, clickedState, hit,
                        () -> randomDetectedEntity(level));
            }
        } catch (Throwable throwable) {
            ThaumicTinkerer.LOGGER.error("Tool Dynamism Tablet failed at {}", worldPosition, throwable);
            Component warning = Component.literal(
                    "Tool Dynamism Tablet failed; check the server log: " + throwable.getMessage());
            for (Player nearby : level.players()) {
                // 64.0 is the squared distance, meaning 8 blocks from the tablet's center.
                if (nearby.distanceToSqr(worldPosition.getCenter()) <= 64.0D) {
                    nearby.sendSystemMessage(warning);
                }
            }
        }

        // The result is written back to the slot only when acted is true.
        syncStoredFromFake(fake, acted);
        if (acted) {
            setChangedAndSync();
        } else {
            setChanged();
        }
        return acted;
    }

    @Nullable
    private Entity randomDetectedEntity(ServerLevel level) {
        return detectedEntities.isEmpty()
                ? null
                : detectedEntities.get(level.random.nextInt(detectedEntities.size()));
    }

    /**
     * External trigger that refuses while a swing is running. On the server it rescans first, so
     * the coming activate sees current entities.
     */
    public boolean triggerSwing() {
        if (swingProgress != 0) {
            return false;
        }
        if (level instanceof ServerLevel server) {
            detect(server, getBlockState());
        }
        initiateSwing();
        return true;
    }

    /**
     * Setting progress to 1 blocks other starts until the swing ends, and the sync lets clients
     * animate it.
     */
    private void initiateSwing() {
        previousSwingProgress = swingProgress;
        swingDirection = SWING_SPEED;
        swingProgress = 1;
        setChangedAndSync();
    }

    private boolean detect(ServerLevel level, BlockState state) {
        BlockPos target = worldPosition.relative(state.getValue(AnimationTabletBlock.FACING));
        // AABB(target) is the single block space in front; only living entities that are alive are
        // kept.
        detectedEntities = List.copyOf(level.getEntities((Entity) null, new AABB(target),
                entity -> entity instanceof LivingEntity && entity.isAlive()));
        // The target counts as present if the block is not air or a living entity is there.
        return !level.getBlockState(target).isAir() || !detectedEntities.isEmpty();
    }

    /**
     * Posts the NeoForge left-click event and quits if it is canceled or the spot is protected or
     * restricted. It then runs enchantment hit effects and, unless denied, the block's attack
     * callback.
     */
    private void startBreaking(ServerLevel level, BlockState tabletState, FakePlayer fake, BlockPos target,
                               BlockState targetState) {
        Direction face = tabletState.getValue(AnimationTabletBlock.FACING).getOpposite();
        PlayerInteractEvent.LeftClickBlock event = CommonHooks.onLeftClickBlock(
                fake, target, face, ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK);
        if (event.isCanceled() || !level.mayInteract(fake, target)
                || fake.blockActionRestricted(level, target, fake.gameMode.getGameModeForPlayer())) {
            return;
        }
        EnchantmentHelper.onHitBlock(level, fake.getMainHandItem(), fake, fake, EquipmentSlot.MAINHAND,
                Vec3.atCenterOf(target), targetState, stack -> fake.onEquippedItemBroken(stack, EquipmentSlot.MAINHAND));
        // The left-click event may deny the block's attack callback or the item's breaking separately.
        if (event.getUseBlock() != TriState.FALSE) {
            targetState.attack(level, target, fake);
        }
        // When item use is denied, no mining state is set.
        if (event.getUseItem() == TriState.FALSE) {
            return;
        }
        breaking = true;
        breakTicks = 0;
        lastBreakStage = -1;
        // Fraction of the block broken per tick with this tool; 1 or more breaks it at once.
        float progress = targetState.getDestroyProgress(fake, level, target);
        if (progress >= 1.0F) {
            finishBreak(level, tabletState, fake, target);
        } else {
            updateBreakStage(level, fake, target, progress);
        }
    }

    /**
     * Progress is the current per-tick rate times breakTicks, so a change of tool mid-break
     * applies to the whole count. Mining stops if the target has become air.
     */
    private void continueBreaking(ServerLevel level, BlockState tabletState) {
        Direction facing = tabletState.getValue(AnimationTabletBlock.FACING);
        BlockPos target = worldPosition.relative(facing);
        BlockState targetState = level.getBlockState(target);
        if (targetState.isAir()) {
            stopBreaking(level);
            return;
        }

        FakePlayer fake = prepareFake(level, facing, items.getFirst());
        breakTicks++;
        float progress = targetState.getDestroyProgress(fake, level, target) * breakTicks;
        if (progress >= 1.0F) {
            finishBreak(level, tabletState, fake, target);
        } else {
            updateBreakStage(level, fake, target, progress);
        }
        // Passes true, so wear on the tool during mining is written back each tick.
        syncStoredFromFake(fake, true);
    }

    /**
     * Breaks through the fake player's game mode, then sends -1 to clear the crack overlay.
     */
    private void finishBreak(ServerLevel level, BlockState tabletState, FakePlayer fake, BlockPos target) {
        fake.gameMode.destroyBlock(target);
        breaking = false;
        breakTicks = 0;
        level.destroyBlockProgress(fake.getId(), target, -1);
        lastBreakStage = -1;
    }

    private void updateBreakStage(ServerLevel level, FakePlayer fake, BlockPos target, float progress) {
        // Cracks run 0 to 9; for example 0.37 gives stage 3. A packet is sent only when the stage
        // changes.
        int stage = (int) (progress * 10.0F);
        if (stage != lastBreakStage) {
            level.destroyBlockProgress(fake.getId(), target, stage);
            lastBreakStage = stage;
        }
    }

    /**
     * Does nothing unless mining; otherwise it clears the cracks on the block in front and syncs.
     */
    private void stopBreaking(ServerLevel level) {
        if (!breaking) {
            return;
        }
        Direction facing = getBlockState().getValue(AnimationTabletBlock.FACING);
        level.destroyBlockProgress(fakePlayer(level).getId(), worldPosition.relative(facing), -1);
        breaking = false;
        breakTicks = 0;
        lastBreakStage = -1;
        setChangedAndSync();
    }

    /**
     * Poses the fake player at the tablet and puts the stored stack in its hand before each use.
     */
    private FakePlayer prepareFake(ServerLevel level, Direction facing, ItemStack stored) {
        TabletFakePlayer fake = fakePlayer(level);
        AnimationTabletUseLogic.poseFakePlayer(fake, worldPosition, facing);
        fake.setItemInHand(InteractionHand.MAIN_HAND, stored);
        return fake;
    }

    private void beginFakePlayerTick(ServerLevel level, Direction facing) {
        TabletFakePlayer fake = fakePlayer(level);
        // Restore the remembered research before the fake player acts this tick.
        restoreFakeResearch(fake);
        AnimationTabletUseLogic.poseFakePlayer(fake, worldPosition, facing);
        AnimationTabletUseLogic.beginFakePlayerTick(fake);
    }

    /**
     * A new fake player clears fakeResearchRestored so that the saved research is applied to it.
     */
    private TabletFakePlayer fakePlayer(ServerLevel level) {
        if (fakePlayer == null || fakePlayer.level() != level) {
            fakePlayer = new TabletFakePlayer(level);
            fakeResearchRestored = false;
        }
        return fakePlayer;
    }

    /**
     * stackAfterAction picks the resulting stack; the slot is replaced only when done is true and
     * that result is a different instance.
     */
    private void syncStoredFromFake(FakePlayer fake, boolean done) {
        ItemStack stored = items.getFirst();
        ItemStack synced = AnimationTabletUseLogic.stackAfterAction(
                done, stored, fake.getItemInHand(InteractionHand.MAIN_HAND));
        if (done && synced != stored) {
            items.set(0, synced);
        }
        snapshotFakeProgress(fake);
    }

    /**
     * Runs once per fake player: it first loads the saved progress from a copy, so the remembered
     * tag stays separate, then completes each remembered key.
     */
    private void restoreFakeResearch(TabletFakePlayer fake) {
        if (fakeResearchRestored) {
            return;
        }
        if (!rememberedProgress.isEmpty()) {
            PlayerProgressData.get(fake).deserializeNBT(
                    fake.level().registryAccess(), rememberedProgress.copy());
        }
        for (String key : rememberedResearch) {
            TCResearchManager.complete(fake, key, false);
        }
        fakeResearchRestored = true;
    }

    /**
     * Keys are cleaned of null and blank entries, deduplicated and capped at 4096. The block is
     * marked changed only when the keys or the progress tag differ from what was remembered.
     */
    private void snapshotFakeProgress(FakePlayer fake) {
        List<String> keys = TCResearchManager.completedKeys(fake).stream()
                .filter(key -> key != null && !key.isBlank())
                .distinct()
                .limit(4096L)
                .toList();
        CompoundTag snapshot = PlayerProgressData.get(fake).serializeNBT(fake.level().registryAccess());
        if (!snapshot.equals(rememberedProgress) || !keys.equals(rememberedResearch)) {
            rememberedProgress = snapshot.copy();
            rememberedResearch = keys;
            setChanged();
        }
    }

    /** Sets the research keys the fake player is given when it is restored. */
    void rememberResearch(List<String> keys) {
        // Same cleaning as snapshotFakeProgress: nulls and blanks dropped, first copy of each key
        // kept, at most 4096.
        rememberedResearch = keys.stream()
                .filter(key -> key != null && !key.isBlank())
                .distinct()
                .limit(4096L)
                .toList();
        setChanged();
    }

    List<String> rememberedResearch() {
        return rememberedResearch;
    }

    /**
     * Runs the tick's restore and pose step alone and returns the resulting fake player.
     */
    FakePlayer restoreResearchForTest(ServerLevel level, Direction facing) {
        beginFakePlayerTick(level, facing);
        return fakePlayer(level);
    }

    private static boolean isPowered(Level level, BlockPos pos) {
        // Power at the tablet or at the block above it counts.
        return level.hasNeighborSignal(pos) || level.hasNeighborSignal(pos.above());
    }

    public boolean canRotate() {
        // Rotation is allowed only when the tablet is idle, not mining and unpowered; a tablet
        // with no level counts as unpowered.
        return swingProgress == 0 && !breaking && (level == null || !isPowered(level, worldPosition));
    }

    public boolean isBreaking() {
        return breaking;
    }

    public int swingProgress() {
        return swingProgress;
    }

    public float interpolatedSwingProgress(float partialTick) {
        // partialTick is clamped to 0..1; for example previous 4, current 7 and 0.5 give 5.5.
        return Mth.lerp(Mth.clamp(partialTick, 0.0F, 1.0F), previousSwingProgress, swingProgress);
    }

    public int breakTicks() {
        return breakTicks;
    }

    public void toggleLeftClick() {
        leftClick = !leftClick;
        setChangedAndSync();
    }

    public void setLeftClick(boolean value) {
        leftClick = value;
        setChangedAndSync();
    }

    public boolean isLeftClick() {
        return leftClick;
    }

    public void toggleRedstoneMode() {
        redstoneMode = !redstoneMode;
        setChangedAndSync();
    }

    public void setRedstoneMode(boolean value) {
        redstoneMode = value;
        setChangedAndSync();
    }

    public boolean isRedstoneMode() {
        return redstoneMode;
    }

    public ContainerData menuData() {
        return menuData;
    }

    public void setChangedAndSync() {
        setChanged();
        if (level != null) {
            // Flag 3 updates neighbours and sends the block to clients, which leads to
            // getUpdatePacket.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.thaumic_tinkerer.animation_tablet");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new AnimationTabletMenu(id, inventory, this, menuData);
    }

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return items.getFirst().isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        // Any index other than 0 reads as empty.
        return slot == 0 ? items.getFirst() : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // Syncs only when something was actually taken.
        ItemStack out = ContainerHelper.removeItem(items, slot, amount);
        if (!out.isEmpty()) {
            setChangedAndSync();
        }
        return out;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack out = slot == 0 ? ContainerHelper.takeItem(items, slot) : ItemStack.EMPTY;
        if (!out.isEmpty()) {
            setChangedAndSync();
        }
        return out;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot == 0) {
            // Stores a copy capped at the smaller of 64 and the item's own limit; 64 items that
            // stack to 16 are stored as 16. Other slots are ignored.
            ItemStack copy = stack.copy();
            copy.limitSize(Math.min(getMaxStackSize(), copy.getMaxStackSize()));
            items.set(0, copy);
            setChangedAndSync();
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open only while this entity is still at its position and the player is
        // within 8 blocks.
        return level != null && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getCenter()) <= 64.0D;
    }

    @Override
    public void clearContent() {
        items.set(0, ItemStack.EMPTY);
        setChangedAndSync();
    }

    @Override
    public int getMaxStackSize() {
        return 64;
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return SLOT;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return slot == 0;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return slot == 0;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Older key names are given their current ones before any field is read.
        LegacyNbtMigration.copyBoolean(tag, "redstone", "redstoneMode");
        LegacyNbtMigration.copyInt(tag, "progress", "swingProgress");
        // Kept so that after a client update the interpolation runs from the old value; if it was
        // 0, it starts at the new value instead.
        int oldProgress = swingProgress;
        // Cleared first, so a tag without an item entry leaves the slot empty.
        items.clear();
        ContainerHelper.loadAllItems(tag, items, registries);
        leftClick = tag.getBoolean("leftClick");
        redstoneMode = tag.getBoolean("redstoneMode");
        wasPowered = tag.getBoolean("wasPowered");
        swingProgress = tag.getInt("swingProgress");
        swingDirection = tag.getInt("swingDirection");
        ListTag research = tag.getList("FakePlayerResearch", Tag.TAG_STRING);
        rememberedResearch = IntStream.range(0, research.size())
                .mapToObj(research::getString)
                .filter(key -> !key.isBlank())
                .distinct()
                .limit(4096L)
                .toList();
        rememberedProgress = tag.contains("FakePlayerProgress", Tag.TAG_COMPOUND)
                ? tag.getCompound("FakePlayerProgress").copy()
                : new CompoundTag();
        // The next server tick applies the loaded research to the fake player again.
        fakeResearchRestored = false;
        previousSwingProgress = oldProgress == 0 ? swingProgress : oldProgress;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
        tag.putBoolean("leftClick", leftClick);
        tag.putBoolean("redstoneMode", redstoneMode);
        tag.putBoolean("wasPowered", wasPowered);
        tag.putInt("swingProgress", swingProgress);
        tag.putInt("swingDirection", swingDirection);
        ListTag research = new ListTag();
        rememberedResearch.forEach(key -> research.add(StringTag.valueOf(key)));
        tag.put("FakePlayerResearch", research);
        tag.put("FakePlayerProgress", rememberedProgress.copy());
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full saved state, research included, is what clients receive.
        return saveWithoutMetadata(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Fake player whose attack strength is always full, so tablet attacks are never weakened by
     * the attack cooldown.
     */
    private static final class TabletFakePlayer extends FakePlayer {
        private TabletFakePlayer(ServerLevel level) {
            super(level, PROFILE);
        }

        @Override
        public float getAttackStrengthScale(float adjustTicks) {
            return 1.0F;
        }
    }
}
