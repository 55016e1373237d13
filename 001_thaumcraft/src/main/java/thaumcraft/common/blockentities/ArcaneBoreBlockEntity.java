/*
 * Runs the arcane bore, a block entity that mines blocks in a spiral pattern in front of itself
 * and works as a two-slot container for an excavation focus and a pickaxe. On the server,
 * serverTick refreshes the derived mining stats, tops up the fast-mining buffer and repairs the
 * tool. While powered with valid items it picks a target through findNextTarget, counts down, then
 * mineTarget breaks it and sends the drops to the base block. Every change goes through sync,
 * which sends getUpdateTag's fields (target, sequence, active) to clients. There, clientTick uses
 * a new targetSequence to start the aiming, beam and particle animation.
 */
package thaumcraft.common.blockentities;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.aspects.ItemAspectRegistry;
import thaumcraft.common.blocks.ArcaneBoreBlock;
import thaumcraft.common.foci.FocusUpgrade;
import thaumcraft.common.menu.ArcaneBoreMenu;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEnchantments;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCParticles;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.vis.TCVisHelper;

public final class ArcaneBoreBlockEntity extends BaseContainerBlockEntity {

    /**
     * Slot indices match the two-element items list and getContainerSize.
     */
    public static final int FOCUS_SLOT = 0;
    public static final int PICKAXE_SLOT = 1;
    /**
     * Base spiral radius in blocks; findNextTarget adds the focus enlarge level to it.
     */
    public static final int MAX_RADIUS = 2;
    /**
     * Longest column, in blocks, that one search walks along the facing before giving up.
     */
    public static final int MAX_DEPTH = 64;

    /**
     * speedyTime is topped up only while below this, and at least one unit of it halves nothing
     * but quarters the dig delay (see digDelay).
     */
    private static final int FAST_VIS_BUFFER = 20;
    private static final int ITEMS_PER_VIS = 20;
    /**
     * Common ore tags, built in the "c" namespace by commonOreTag, used by nativeClusterResult.
     */
    private static final TagKey<Block> TIN_ORES = commonOreTag("tin");
    private static final TagKey<Block> SILVER_ORES = commonOreTag("silver");
    private static final TagKey<Block> LEAD_ORES = commonOreTag("lead");
    private static final SoundEvent TOOL_SOUND = tcSound("tool");
    private static final SoundEvent RUMBLE_SOUND = tcSound("rumble");
    /**
     * A name-based UUID from a fixed string gives the fake miner the same identity on every load.
     */
    private static final GameProfile BORE_PROFILE = new GameProfile(
            UUID.nameUUIDFromBytes("FakeThaumcraftBore".getBytes(StandardCharsets.UTF_8)),
            "FakeThaumcraftBore");

    /**
     * Slot 0 holds the focus and slot 1 the pickaxe; setItems and loadAdditional replace the list.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(2, ItemStack.EMPTY);
    private Direction orientation = Direction.UP;
    private Direction baseOrientation = Direction.UP;
    /**
     * Current spiral angle in degrees, advanced 2 per step and kept in 0..358.
     */
    private int spiral;
    /**
     * Signed radius that swings between -radius and +radius; a negative value puts the point on
     * the opposite side of the circle.
     */
    private float currentRadius;
    /**
     * Radius change per spiral step; zero means findNextTarget must recompute it from the current
     * area.
     */
    private float radiusIncrement;
    @Nullable
    private BlockPos lastScanPlane;
    /**
     * Ticks left before mineTarget runs on digTarget.
     */
    private int digCountdown;
    @Nullable
    private BlockPos digTarget;
    /**
     * Bumped on every search, found or not, and sent to clients so they can tell a new target from
     * a re-sent one.
     */
    private int targetSequence;
    /**
     * Count of fast-mining units; each mined block spends one, and digDelay is short only while it
     * is at least 1.
     */
    private float speedyTime;
    private int fortune;
    private int speed;
    private int area;
    private boolean nativeClusters;
    private boolean silkTouch;
    private boolean active;
    /**
     * Tick counter for tool maintenance; its multiples of 40 and 5 schedule repair and vis
     * draining.
     */
    private long repairCounter;
    private Item repairTool;
    /**
     * Vis per primal aspect needed for one repair; empty until repairTool first computes it for
     * the current tool item.
     */
    private AspectList repairCost = new AspectList();
    private AspectList currentRepairVis = new AspectList();

    /**
     * Client-side animation state. None of it is saved; readDirections and loadAdditional snap it
     * on first use.
     */
    private boolean animationInitialized;
    private int rotationX;
    private int rotationZ;
    private int targetRotationX;
    private int targetRotationZ;
    private int rotationSpeedX;
    private int rotationSpeedZ;
    private float aimRotationX;
    private float aimRotationZ;
    private float previousAimRotationX;
    private float previousAimRotationZ;
    private float targetAimRotationX;
    private float targetAimRotationZ;
    private float aimMotionX;
    private float aimMotionZ;
    private int topRotation;
    private int previousTopRotation;
    /**
     * Ticks since the current dig began on the client; starting at maxPause means idle, so no
     * rumble and no aiming.
     */
    private int paused = 100;
    private int maxPause = 100;
    private int beamLength;
    /**
     * Starts at a value no synced sequence is likely to hold, so the first target received starts
     * a dig animation.
     */
    private int lastClientSequence = Integer.MIN_VALUE;
    /**
     * Wall-clock milliseconds before the next rumble sound may play.
     */
    private long soundDelay;
    private Vec3 beamEnd = Vec3.ZERO;
    private boolean beamImpact;

    /**
     * Exposes the bore's stats to the menu. Index 3 is read-only (set ignores it), and index 4
     * packs the flags as bit 1 = native clusters and bit 2 = silk touch, so both on gives 3.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> area;
                case 1 -> speed;
                case 2 -> fortune;
                case 3 -> nearBroken() ? 1 : 0;
                case 4 -> (nativeClusters ? 1 : 0) | (silkTouch ? 2 : 0);
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> area = value;
                case 1 -> speed = value;
                case 2 -> fortune = value;
                case 4 -> {
                    nativeClusters = (value & 1) != 0;
                    silkTouch = (value & 2) != 0;
                }
            }
        }

        @Override
        public int getCount() {
            return 5;
        }
    };

    public ArcaneBoreBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ARCANE_BORE.get(), pos, state);
        // Passing true snaps the rotation to the block state's facing instead of animating from
        // zero.
        readDirections(state, true);
    }

    /**
     * Server tick. Direction and tool stats are re-read first so each later step sees the current
     * block state and items. Buffering and repair run even when unpowered. A tick with no target
     * only searches, so the countdown starts on the next tick, and a finished countdown mines and
     * then searches again right away.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, ArcaneBoreBlockEntity blockEntity) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        blockEntity.readDirections(state, false);
        blockEntity.refreshToolProperties();
        blockEntity.refillFastMining(serverLevel);
        blockEntity.tickToolMaintenance(serverLevel);
        // Losing power or a valid focus and pickaxe stops mining at once, but digTarget is kept
        // for when it resumes.
        if (!blockEntity.gettingPower() || !blockEntity.validItems()) {
            blockEntity.setActive(false);
            return;
        }
        blockEntity.setActive(true);
        if (blockEntity.digTarget == null) {
            blockEntity.findNextTarget(serverLevel);
            return;
        }
        if (--blockEntity.digCountdown > 0) {
            return;
        }
        blockEntity.mineTarget(serverLevel);
        blockEntity.findNextTarget(serverLevel);
    }

    /**
     * Client tick. It stores the previous animation values for interpolation and turns the head.
     * While the head is still turning, or the bore is unpowered or lacks items, it only winds the
     * animation down. Otherwise it starts a dig animation once per new targetSequence and plays a
     * throttled rumble while paused is below maxPause. It then aims, shrinks the beam after the
     * dig, and spins the top faster the longer the beam is.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, ArcaneBoreBlockEntity blockEntity) {
        if (!level.isClientSide) {
            return;
        }
        blockEntity.readDirections(state, false);
        blockEntity.refreshToolProperties();
        blockEntity.previousTopRotation = blockEntity.topRotation;
        blockEntity.previousAimRotationX = blockEntity.aimRotationX;
        blockEntity.previousAimRotationZ = blockEntity.aimRotationZ;
        blockEntity.animateOrientation();
        if (blockEntity.rotationX != blockEntity.targetRotationX || blockEntity.rotationZ != blockEntity.targetRotationZ
                || !blockEntity.gettingPower() || !blockEntity.validItems()) {
            blockEntity.settleAnimation();
            return;
        }
        blockEntity.paused++;
        if (blockEntity.digTarget != null && blockEntity.lastClientSequence != blockEntity.targetSequence) {
            blockEntity.beginClientDig(blockEntity.digTarget);
            blockEntity.lastClientSequence = blockEntity.targetSequence;
        }
        if (blockEntity.paused < blockEntity.maxPause && System.currentTimeMillis() >= blockEntity.soundDelay) {
            // Throttled by wall-clock time to one rumble every 1.2 to 1.3 seconds, whatever the
            // tick rate.
            blockEntity.soundDelay = System.currentTimeMillis() + 1_200L + level.random.nextInt(100);
            level.playLocalSound(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, RUMBLE_SOUND,
                    SoundSource.BLOCKS, 0.25F, 0.9F + level.random.nextFloat() * 0.2F, false);
        }
        if (blockEntity.beamLength > 0 && blockEntity.paused > blockEntity.maxPause) {
            blockEntity.beamLength--;
        }
        if (blockEntity.paused < blockEntity.maxPause) {
            blockEntity.approachAim();
        } else {
            // Between digs the aim relaxes toward zero by 10% per tick.
            blockEntity.aimRotationX *= 0.9F;
            blockEntity.aimRotationZ *= 0.9F;
        }
        blockEntity.aimMotionX *= 0.9F;
        blockEntity.aimMotionZ *= 0.9F;
        blockEntity.updateBeam(level);
        // A full beam of 64 spins the top 10 degrees per tick; a beam below 6 adds nothing.
        blockEntity.topRotation += blockEntity.beamLength / 6;
    }

    /**
     * Adds one unit of speedyTime per 5 entropy vis drained, up to 100 per call. For example,
     * draining 100 gives 20. If that still leaves it below the buffer, one successful essentia
     * draw from the base adds a full 20 more, so the total can end above 20.
     */
    private void refillFastMining(ServerLevel level) {
        if (speedyTime >= FAST_VIS_BUFFER) {
            return;
        }
        int drained = drainNearbyVis(level, Aspect.ENTROPY, 100);
        speedyTime += drained / 5.0F;
        if (speedyTime < FAST_VIS_BUFFER) {
            ArcaneBoreBaseBlockEntity base = base();
            if (base != null && base.drawEssentia()) {
                speedyTime += FAST_VIS_BUFFER;
            }
        }
    }

    /**
     * Only runs for a pickaxe. A different item type discards the gathered repair vis and cost,
     * because the cost depends on the tool's aspects.
     */
    private void tickToolMaintenance(ServerLevel level) {
        ItemStack tool = items.get(PICKAXE_SLOT);
        if (!tool.is(ItemTags.PICKAXES)) {
            return;
        }
        if (repairTool != tool.getItem()) {
            repairTool = tool.getItem();
            repairCost = new AspectList();
            currentRepairVis = new AspectList();
        }
        // The repair check uses the counter's value before the increment and the vis check uses
        // the value after it, so on the same 40-tick cycle the two run on different ticks.
        long count = repairCounter++;
        if (count % 40L == 0L && tool.isDamaged()) {
            repairTool(level, tool);
        }
        // Every 5 ticks, each aspect still short of its cost asks the network for the full cost
        // amount again, so the stored vis can exceed the cost.
        if (!repairCost.isEmpty() && repairCounter % 5L == 0L) {
            for (Aspect aspect : repairCost.aspects()) {
                if (currentRepairVis.amount(aspect) < repairCost.amount(aspect)) {
                    currentRepairVis.add(aspect, drainNearbyVis(level, aspect, repairCost.amount(aspect)));
                }
            }
        }
        // The tool's own inventory tick runs with the fake player, whose tick count follows the
        // bore's counter.
        FakePlayer player = fakePlayer(level);
        player.tickCount = (int) repairCounter;
        tool.inventoryTick(level, player, 0, true);
    }

    /**
     * Reads the tool's repair enchantment, capped at 2, and sizes the vis cost from the tool's
     * primal aspects. It repairs only when the stored vis covers every aspect's cost. It then
     * spends the cost and removes repairLevel damage points, clamped at zero, so level 2 restores
     * at most 2 durability per 40-tick cycle.
     */
    private void repairTool(ServerLevel level, ItemStack tool) {
        HolderLookup.RegistryLookup<Enchantment> enchantments = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        int repairLevel = Math.min(2, EnchantmentHelper.getItemEnchantmentLevel(
                enchantments.getOrThrow(TCEnchantments.REPAIR), tool));
        if (repairLevel <= 0) {
            return;
        }
        AspectList primals = TCResearchManager.reduceToPrimals(ItemAspectRegistry.getObjectTags(tool.copyWithCount(1)));
        for (Aspect aspect : primals.aspects()) {
            repairCost.mergeMax(aspect, repairVisCost(primals.amount(aspect), repairLevel));
        }
        if (repairCost.isEmpty()) {
            return;
        }
        for (Aspect aspect : repairCost.aspects()) {
            if (currentRepairVis.amount(aspect) < repairCost.amount(aspect)) {
                return;
            }
        }
        for (Aspect aspect : repairCost.aspects()) {
            currentRepairVis.reduce(aspect, repairCost.amount(aspect));
        }
        tool.setDamageValue(Math.max(0, tool.getDamageValue() - repairLevel));
        setChanged();
        sync();
    }

    /**
     * Cost is the truncated square root of twice the primal amount, times the level clamped to
     * 0..2. For example, 8 primal at level 2 gives sqrt(16) = 4, times 2 = 8, and 5 at level 1
     * gives 3. Negative amounts count as 0.
     */
    public static int repairVisCost(int primalAmount, int repairLevel) {
        return (int) Math.sqrt(Math.max(0, primalAmount) * 2.0D) * Mth.clamp(repairLevel, 0, 2);
    }

    /**
     * Energized nodes are asked first, and relays only for the remainder, so the total never goes
     * over the request unless the helpers return more than they were asked.
     */
    private int drainNearbyVis(ServerLevel level, Aspect aspect, int amount) {
        int drained = TCVisHelper.drainFromNearbyEnergizedNodes(level, worldPosition, aspect, amount);
        if (drained < amount) {
            drained += TCVisHelper.drainFromNearbyRelays(level, worldPosition, aspect, amount - drained,
                    TCVisHelper.newVisited(worldPosition));
        }
        return drained;
    }

    /**
     * Falls back to the current values when the state lacks a property. The angles reset only on
     * the first call or a real facing change, because each reset also clears the scan and the
     * beam. A horizontal base face is stored as UP, since gettingPower, base and output assume a
     * vertical base.
     */
    private void readDirections(BlockState state, boolean initialize) {
        Direction nextOrientation = state.hasProperty(ArcaneBoreBlock.FACING)
                ? state.getValue(ArcaneBoreBlock.FACING) : orientation;
        Direction nextBase = state.hasProperty(ArcaneBoreBlock.BASE_FACE)
                ? state.getValue(ArcaneBoreBlock.BASE_FACE) : baseOrientation;
        if (!animationInitialized || nextOrientation != orientation) {
            orientation = nextOrientation;
            setOrientationAngles(nextOrientation, initialize || !animationInitialized);
        }
        baseOrientation = nextBase.getAxis().isVertical() ? nextBase : Direction.UP;
    }

    /**
     * Public facing change. Unlike readDirections it always animates and also drops the current
     * target. The getValue call assumes the block state has FACING once the bore is in a level.
     */
    public void setOrientation(Direction direction) {
        orientation = direction;
        setOrientationAngles(direction, false);
        resetDigState();
        if (level != null) {
            BlockState state = getBlockState();
            if (state.getValue(ArcaneBoreBlock.FACING) != direction) {
                level.setBlock(worldPosition, state.setValue(ArcaneBoreBlock.FACING, direction), Block.UPDATE_ALL);
            }
            sync();
        }
    }

    /**
     * Sets the rotation goal and snaps to it only when immediate. It also clears the spiral's scan
     * plane and increment so the next search starts clean under the new facing, and it stops the
     * aiming and beam animation.
     */
    private void setOrientationAngles(Direction direction, boolean immediate) {
        int[] target = rotationFor(direction);
        targetRotationX = target[0];
        targetRotationZ = target[1];
        if (immediate) {
            rotationX = targetRotationX;
            rotationZ = targetRotationZ;
        }
        animationInitialized = true;
        lastScanPlane = null;
        radiusIncrement = 0.0F;
        paused = 100;
        targetAimRotationX = 0.0F;
        targetAimRotationZ = 0.0F;
        aimMotionX = 0.0F;
        aimMotionZ = 0.0F;
        beamLength = 0;
    }

    /**
     * Returns the rotationX goal and then the rotationZ goal in degrees; UP and any unlisted value
     * give 0, 0.
     */
    private static int[] rotationFor(Direction direction) {
        return switch (direction) {
            case DOWN -> new int[] {0, 180};
            case NORTH -> new int[] {270, 90};
            case SOUTH -> new int[] {90, 90};
            case WEST -> new int[] {0, 90};
            case EAST -> new int[] {180, 90};
            default -> new int[] {0, 0};
        };
    }

    /**
     * Each axis moves by its current speed, then speeds up by one while still short of the goal,
     * or drops to a truncated third once it reaches or passes it. For example, from 0 toward 90
     * the positions go 0, 1, 3, 6, 10, and so on, reaching 91 on the 14th tick, when speed 14
     * becomes 4.
     */
    private void animateOrientation() {
        if (rotationX < targetRotationX) {
            rotationX += rotationSpeedX;
            rotationSpeedX = rotationX < targetRotationX ? rotationSpeedX + 1 : (int) (rotationSpeedX / 3.0F);
        } else if (rotationX > targetRotationX) {
            rotationX += rotationSpeedX;
            rotationSpeedX = rotationX > targetRotationX ? rotationSpeedX - 1 : (int) (rotationSpeedX / 3.0F);
        } else {
            rotationSpeedX = 0;
        }
        if (rotationZ < targetRotationZ) {
            rotationZ += rotationSpeedZ;
            rotationSpeedZ = rotationZ < targetRotationZ ? rotationSpeedZ + 1 : (int) (rotationSpeedZ / 3.0F);
        } else if (rotationZ > targetRotationZ) {
            rotationZ += rotationSpeedZ;
            rotationSpeedZ = rotationZ > targetRotationZ ? rotationSpeedZ - 1 : (int) (rotationSpeedZ / 3.0F);
        } else {
            rotationSpeedZ = 0;
        }
    }

    /**
     * Idle wind-down. The top turns forward at most 10 degrees a tick to the next multiple of 90
     * (for example 125 goes to 135, then on up to 180), while the aim, its motion and the beam
     * decay.
     */
    private void settleAnimation() {
        if (topRotation % 90 != 0) {
            topRotation += Math.min(10, 90 - topRotation % 90);
        }
        aimRotationX *= 0.9F;
        aimRotationZ *= 0.9F;
        aimMotionX *= 0.9F;
        aimMotionZ *= 0.9F;
        if (beamLength > 0) {
            beamLength--;
        }
        updateBeam(level);
    }

    /**
     * Powered when either the bore or the block on the base side of it receives a redstone signal.
     */
    private boolean gettingPower() {
        if (level == null) {
            return false;
        }
        BlockPos below = worldPosition.relative(baseOrientation.getOpposite());
        return level.hasNeighborSignal(worldPosition) || level.hasNeighborSignal(below);
    }

    /**
     * Mining needs the excavation focus and a damageable pickaxe that is not one use from
     * breaking.
     */
    private boolean validItems() {
        ItemStack focus = items.get(FOCUS_SLOT);
        ItemStack pickaxe = items.get(PICKAXE_SLOT);
        return focus.is(TCItems.FOCUS_EXCAVATION.get()) && pickaxe.is(ItemTags.PICKAXES)
                && pickaxe.isDamageableItem() && !nearBroken();
    }

    /**
     * True when one more point of damage would reach max damage. For example, at max 250 it is
     * true from damage 249, so the bore stops before using the pickaxe's last point.
     */
    private boolean nearBroken() {
        ItemStack pickaxe = items.get(PICKAXE_SLOT);
        return !pickaxe.isEmpty() && pickaxe.isDamageableItem()
                && pickaxe.getDamageValue() + 1 >= pickaxe.getMaxDamage();
    }

    /**
     * Recomputes the derived stats from the items on every tick and after loads and changes, so
     * they are never saved. The focus's treasure, enlarge and potency levels set fortune, area and
     * speed. The pickaxe's Fortune raises fortune to the larger of the two, Efficiency adds to
     * speed, and Silk Touch or an elemental pickaxe switches the matching flag on.
     */
    private void refreshToolProperties() {
        ItemStack focus = items.get(FOCUS_SLOT);
        ItemStack pickaxe = items.get(PICKAXE_SLOT);
        fortune = focus.is(TCItems.FOCUS_EXCAVATION.get()) ? FocusUpgrade.level(focus, FocusUpgrade.TREASURE) : 0;
        area = focus.is(TCItems.FOCUS_EXCAVATION.get()) ? FocusUpgrade.level(focus, FocusUpgrade.ENLARGE) : 0;
        speed = focus.is(TCItems.FOCUS_EXCAVATION.get()) ? FocusUpgrade.level(focus, FocusUpgrade.POTENCY) : 0;
        nativeClusters = focus.is(TCItems.FOCUS_EXCAVATION.get())
                && FocusUpgrade.level(focus, FocusUpgrade.DOWSING) > 0;
        silkTouch = focus.is(TCItems.FOCUS_EXCAVATION.get())
                && FocusUpgrade.level(focus, FocusUpgrade.SILK_TOUCH) > 0;
        if (!pickaxe.isEmpty() && level != null) {
            HolderLookup.RegistryLookup<Enchantment> enchantments = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT);
            fortune = Math.max(fortune, EnchantmentHelper.getItemEnchantmentLevel(
                    enchantments.getOrThrow(Enchantments.FORTUNE), pickaxe));
            speed += EnchantmentHelper.getItemEnchantmentLevel(
                    enchantments.getOrThrow(Enchantments.EFFICIENCY), pickaxe);
            silkTouch |= EnchantmentHelper.getItemEnchantmentLevel(
                    enchantments.getOrThrow(Enchantments.SILK_TOUCH), pickaxe) > 0;
        }
        nativeClusters |= pickaxe.is(TCItems.ELEMENTAL_PICKAXE.get());
    }

    /**
     * Advances the spiral to a new point in the plane across the facing, then walks that column up
     * to 64 blocks outward to find the first solid block. A line of sight from the front block may
     * redirect the target to a nearer obstacle. Success sets digTarget and its delay; failure
     * clears the dig state. Either way targetSequence changes and clients are synced.
     */
    private void findNextTarget(ServerLevel level) {
        int radius = MAX_RADIUS + area;
        if (radiusIncrement == 0.0F) {
            // With radius 2 the step is 2/360, so each 180-step full turn of 2-degree steps widens
            // the circle by one block.
            radiusIncrement = radius / 360.0F;
        }
        Vec3 center = Vec3.atCenterOf(worldPosition.relative(orientation));
        BlockPos scan;
        int guard = 0;
        // The guard caps the loop at 720 steps, so a spiral stuck on one block column cannot loop
        // forever.
        do {
            spiral = (spiral + 2) % 360;
            currentRadius += radiusIncrement;
            if (currentRadius > radius || currentRadius < -radius) {
                radiusIncrement *= -1.0F;
            }
            // The point starts on the Y axis, turns about Z by the spiral angle, then the Y and X
            // rotations by the facing's step carry the XY plane into the plane perpendicular to
            // the facing. NORTH and SOUTH leave it untouched.
            Vec3 point = new Vec3(0.0D, currentRadius, 0.0D).zRot((float) Math.toRadians(spiral));
            point = point.yRot((float) (Math.PI / 2.0D * orientation.getStepX()));
            point = point.xRot((float) (Math.PI / 2.0D * orientation.getStepY()));
            scan = BlockPos.containing(center.add(point));
        } while (scan.equals(lastScanPlane) && ++guard < 720);
        lastScanPlane = scan.immutable();

        // The first block checked is two steps past the scan point along the facing.
        BlockPos last = scan.relative(orientation);
        FakePlayer player = fakePlayer(level);
        for (int depth = 0; depth < MAX_DEPTH; depth++) {
            last = last.relative(orientation);
            BlockState state = level.getBlockState(last);
            float hardness = state.getDestroySpeed(level, last);
            // An unbreakable block such as bedrock ends the column instead of being skipped.
            if (hardness < 0.0F) {
                break;
            }
            if (state.isAir() || state.getCollisionShape(level, last).isEmpty()) {
                continue;
            }
            BlockHitResult clip = level.clip(new ClipContext(center, Vec3.atCenterOf(last),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            // Anything solid between the bore's front and the candidate is mined first, so the
            // bore clears its own line of sight.
            BlockPos target = clip.getType() == HitResult.Type.BLOCK ? clip.getBlockPos() : last;
            state = level.getBlockState(target);
            hardness = state.getDestroySpeed(level, target);
            if (hardness < 0.0F || state.isAir() || state.getCollisionShape(level, target).isEmpty()) {
                break;
            }
            digTarget = target.immutable();
            digCountdown = digDelay(hardness, speed, speedyTime >= 1.0F);
            targetSequence++;
            sync();
            return;
        }
        resetDigState();
        targetSequence++;
        sync();
    }

    /**
     * Delay is the larger of 10 - speed and twice the hardness minus twice the speed, quadrupled
     * without buffer. For example, hardness 3 at speed 0 gives max(10, 6) = 10, or 40 without
     * buffer, and hardness 50 at speed 2 gives 96.
     */
    public static int digDelay(float hardness, int speed, boolean hasVisBuffer) {
        int delay = Math.max(10 - speed, (int) (hardness * 2.0F) - speed * 2);
        return hasVisBuffer ? delay : delay * 4;
    }

    /**
     * digTarget is cleared first, so a skipped or cancelled break still lets the next search go
     * ahead. The break is fired as a survival-mode event by the fake player holding the real
     * pickaxe. Drops come from a loot copy carrying the bore's fortune and silk touch, items lying
     * around the block are collected too, and everything goes to output. Then the tool takes one
     * damage, the block becomes air and one unit of speed buffer is spent.
     */
    private void mineTarget(ServerLevel level) {
        if (digTarget == null) {
            return;
        }
        BlockPos target = digTarget;
        digTarget = null;
        BlockState state = level.getBlockState(target);
        if (state.isAir() || state.getDestroySpeed(level, target) < 0.0F) {
            return;
        }
        ItemStack tool = items.get(PICKAXE_SLOT);
        FakePlayer player = fakePlayer(level);
        player.setItemSlot(EquipmentSlot.MAINHAND, tool);
        if (CommonHooks.fireBlockBreak(level, GameType.SURVIVAL, player, target, state).isCanceled()) {
            return;
        }
        ItemStack looting = lootTool(level, tool);
        BlockEntity blockEntity = level.getBlockEntity(target);
        List<ItemStack> drops = new ArrayList<>(Block.getDrops(state, level, target, blockEntity, player, looting));
        if (nativeClusters && !silkTouch) {
            // For example, fortune 2 gives 0.35, and gold or cinnabar scale that by 0.9 to 0.315.
            float chance = 0.20F + fortune * 0.075F;
            for (int i = 0; i < drops.size(); i++) {
                drops.set(i, nativeClusterResult(state, drops.get(i), chance, level));
            }
        }
        // The box is the target block grown by one in every direction, so it catches items already
        // dropped by the break event.
        AABB nearby = new AABB(target).inflate(1.0D);
        for (ItemEntity entity : level.getEntitiesOfClass(ItemEntity.class, nearby)) {
            drops.add(entity.getItem().copy());
            entity.discard();
        }
        level.levelEvent(2001, target, Block.getId(state));
        for (ItemStack drop : drops) {
            output(drop);
        }
        tool.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
        // Copies back what the fake player holds, so the slot reflects the damaged or emptied
        // stack after hurtAndBreak.
        items.set(PICKAXE_SLOT, player.getMainHandItem());
        level.setBlock(target, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        placeLampLight(level);
        if (speedyTime > 0.0F) {
            speedyTime--;
        }
        setChanged();
        sync();
    }

    /**
     * Works on a copy so the real pickaxe keeps its enchantments. Silk touch forces fortune to 0
     * and silk touch to 1, and otherwise fortune is the bore's value and silk touch 0; a level of
     * 0 removes that enchantment.
     */
    private ItemStack lootTool(ServerLevel level, ItemStack source) {
        ItemStack loot = source.copy();
        HolderLookup.RegistryLookup<Enchantment> enchantments = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        Holder.Reference<Enchantment> fortuneEnchantment = enchantments.getOrThrow(Enchantments.FORTUNE);
        Holder.Reference<Enchantment> silkTouchEnchantment = enchantments.getOrThrow(Enchantments.SILK_TOUCH);
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(
                EnchantmentHelper.getEnchantmentsForCrafting(loot));
        mutable.set(fortuneEnchantment, silkTouch ? 0 : fortune);
        mutable.set(silkTouchEnchantment, silkTouch ? 1 : 0);
        EnchantmentHelper.setEnchantments(loot, mutable.toImmutable());
        return loot;
    }

    /**
     * Swaps a non-empty drop for the matching native cluster, keeping its count, when the random
     * roll falls under the chance. Gold and cinnabar roll at 90% of the chance, and blocks outside
     * the listed ore tags keep their drop.
     */
    private ItemStack nativeClusterResult(BlockState state, ItemStack drop, float chance, ServerLevel level) {
        if (drop.isEmpty()) {
            return drop;
        }
        Item cluster = null;
        float materialChance = 1.0F;
        if (state.is(BlockTags.IRON_ORES)) {
            cluster = TCItems.NATIVE_IRON_CLUSTER.get();
        } else if (state.is(BlockTags.GOLD_ORES)) {
            cluster = TCItems.NATIVE_GOLD_CLUSTER.get();
            materialChance = 0.90F;
        } else if (state.is(BlockTags.COPPER_ORES)) {
            cluster = TCItems.NATIVE_COPPER_CLUSTER.get();
        } else if (state.is(TIN_ORES)) {
            cluster = TCItems.NATIVE_TIN_CLUSTER.get();
        } else if (state.is(SILVER_ORES)) {
            cluster = TCItems.NATIVE_SILVER_CLUSTER.get();
        } else if (state.is(LEAD_ORES)) {
            cluster = TCItems.NATIVE_LEAD_CLUSTER.get();
        } else if (state.is(TCBlocks.CINNABAR_ORE.get())) {
            cluster = TCItems.NATIVE_CINNABAR_CLUSTER.get();
            materialChance = 0.90F;
        }
        return cluster != null && level.random.nextFloat() <= chance * materialChance
                ? new ItemStack(cluster, drop.getCount()) : drop;
    }

    /**
     * Only with an arcane lamp beside the base does it try to light the tunnel.
     */
    private void placeLampLight(ServerLevel level) {
        ArcaneBoreBaseBlockEntity base = base();
        if (base == null) {
            return;
        }
        boolean lampNearby = false;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (level.getBlockEntity(base.getBlockPos().relative(direction)) instanceof ArcaneLampBlockEntity) {
                lampNearby = true;
                break;
            }
        }
        if (!lampNearby) {
            return;
        }
        // Even distances 0..62 ahead, plus one. The variant (distance / 2) % 4 cycles the spot: 0
        // moves it 3 to one side, 2 moves it 3 to the other, 3 moves it 2 down for horizontal
        // facings, and 1 leaves it on the axis. For example, a roll of 4 gives 9 ahead with a +3
        // sideways shift.
        int distance = level.random.nextInt(32) * 2;
        BlockPos lampPos = worldPosition.relative(orientation, 1 + distance);
        int variant = (distance / 2) % 4;
        if (orientation.getStepX() != 0) {
            lampPos = lampPos.offset(0, variant == 3 ? -2 : 0, variant == 0 ? 3 : (variant == 2 ? -3 : 0));
        } else {
            lampPos = lampPos.offset(variant == 0 ? 3 : (variant == 2 ? -3 : 0),
                    orientation.getAxis().isHorizontal() && variant == 3 ? -2 : 0, 0);
        }
        // Only fills air that is not already fully lit, so no block is replaced.
        if (level.getBlockState(lampPos).isAir() && level.getMaxLocalRawBrightness(lampPos) < 15) {
            level.setBlock(lampPos, TCBlocks.AIRY_LIGHT.get().defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Inserts into the container beside the base on the base's output side, entering through the
     * face that looks back at the base. Whatever does not fit, or everything when there is no
     * container or no base, is dropped as an item near the bore, pushed gently toward the output
     * side.
     */
    private void output(ItemStack stack) {
        if (stack.isEmpty() || level == null) {
            return;
        }
        ArcaneBoreBaseBlockEntity base = base();
        if (base == null) {
            return;
        }
        BlockPos basePos = base.getBlockPos();
        Direction output = base.orientation();
        BlockEntity container = level.getBlockEntity(basePos.relative(output));
        ItemStack remaining;
        if (container instanceof Container inventory) {
            remaining = HopperBlockEntity.addItem(null, inventory, stack.copy(), output.getOpposite());
        } else {
            remaining = stack.copy();
        }
        if (!remaining.isEmpty()) {
            ItemEntity entity = new ItemEntity(level, worldPosition.getX() + 0.5D + output.getStepX() * 0.66D,
                    worldPosition.getY() + 0.4D + baseOrientation.getOpposite().getStepY(),
                    worldPosition.getZ() + 0.5D + output.getStepZ() * 0.66D, remaining);
            entity.setDeltaMovement(0.075D * output.getStepX(), 0.025D, 0.075D * output.getStepZ());
            level.addFreshEntity(entity);
        }
    }

    /**
     * Client copy of the dig timing. maxPause is 10 plus the same expression as digDelay, with the
     * whole sum quadrupled when the buffer is below 1; for example, hardness 3 at speed 0 gives
     * 20, or 80. It then works out the yaw and pitch from the target to the bore as aim goals, and
     * sets the aim speeds to a sixth of each remaining angle.
     */
    private void beginClientDig(BlockPos target) {
        if (level == null) {
            return;
        }
        paused = 0;
        beamLength = 64;
        BlockState state = level.getBlockState(target);
        maxPause = 10 + Math.max(10 - speed, (int) (state.getDestroySpeed(level, target) * 2.0F) - speed * 2);
        if (speedyTime < 1.0F) {
            maxPause *= 4;
        }
        double dx = worldPosition.getX() + 0.5D - (target.getX() + 0.5D);
        double dy = worldPosition.getY() + 0.5D - (target.getY() + 0.5D);
        double dz = worldPosition.getZ() + 0.5D - (target.getZ() + 0.5D);
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx));
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal)) + 90.0F;
        targetAimRotationX = Mth.wrapDegrees(rotationX) + yaw;
        // For EAST the yaw goal is wrapped into -180..180, so the head does not swing the long way
        // round.
        if (orientation == Direction.EAST) {
            if (targetAimRotationX > 180.0F) {
                targetAimRotationX -= 360.0F;
            }
            if (targetAimRotationX < -180.0F) {
                targetAimRotationX += 360.0F;
            }
        }
        targetAimRotationZ = pitch - rotationZ;
        // Vertical facings flip the pitch goal by 180 and move the current yaw within 180 of the
        // goal to keep the turn short.
        if (orientation.getAxis().isVertical()) {
            targetAimRotationZ += 180.0F;
            if (aimRotationX - targetAimRotationX >= 180.0F) {
                aimRotationX -= 360.0F;
            }
            if (aimRotationX - targetAimRotationX <= -180.0F) {
                aimRotationX += 360.0F;
            }
        }
        aimMotionX = Math.abs((aimRotationX - targetAimRotationX) / 6.0F);
        aimMotionZ = Math.abs((aimRotationZ - targetAimRotationZ) / 6.0F);
        if (speedyTime > 0.0F) {
            speedyTime--;
        }
    }

    /**
     * Steps each aim angle toward its goal by its motion and may pass it. The next tick steps
     * back, and since clientTick shrinks the motion by 10% each tick, the swing dies down.
     */
    private void approachAim() {
        if (aimRotationX < targetAimRotationX) {
            aimRotationX += aimMotionX;
        } else if (aimRotationX > targetAimRotationX) {
            aimRotationX -= aimMotionX;
        }
        if (aimRotationZ < targetAimRotationZ) {
            aimRotationZ += aimMotionZ;
        } else if (aimRotationZ > targetAimRotationZ) {
            aimRotationZ -= aimMotionZ;
        }
    }

    /**
     * Turns the rotation minus the aim into a unit direction, then ray-casts from one block out to
     * beamLength blocks out. The clip needs a nearby player as its context entity, so with no
     * player within 128 the beam runs full length with no impact. On a solid hit it spawns 10
     * particles: about 1 in 10 rises as a sparkle, and the rest are block fragments drifting
     * toward the block in front of the bore.
     */
    private void updateBeam(@Nullable Level level) {
        if (level == null || beamLength <= 0) {
            beamEnd = Vec3.ZERO;
            beamImpact = false;
            return;
        }
        float facingY = rotationX + 90.0F - aimRotationX;
        float facingX = rotationZ + 90.0F - aimRotationZ;
        double x = Mth.sin((float) Math.toRadians(facingY)) * Mth.cos((float) Math.toRadians(facingX));
        double z = Mth.cos((float) Math.toRadians(facingY)) * Mth.cos((float) Math.toRadians(facingX));
        double y = Mth.sin((float) Math.toRadians(facingX));
        Vec3 base = Vec3.atCenterOf(worldPosition);
        Vec3 start = base.add(x, y, z);
        Vec3 end = base.add(x * beamLength, y * beamLength, z * beamLength);
        Player nearest = level.getNearestPlayer(base.x, base.y, base.z, 128.0D, false);
        if (nearest == null) {
            beamEnd = end;
            beamImpact = false;
            return;
        }
        BlockHitResult hit = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, nearest));
        beamImpact = hit.getType() == HitResult.Type.BLOCK;
        beamEnd = beamImpact ? hit.getLocation() : end;
        if (!beamImpact) {
            return;
        }
        BlockPos hitPos = hit.getBlockPos();
        BlockState hitState = level.getBlockState(hitPos);
        if (hitState.isAir()) {
            return;
        }
        Vec3 target = Vec3.atCenterOf(worldPosition.relative(orientation));
        for (int i = 0; i < 10; i++) {
            double px = hitPos.getX() + level.random.nextDouble();
            double py = hitPos.getY() + level.random.nextDouble();
            double pz = hitPos.getZ() + level.random.nextDouble();
            if (level.random.nextInt(10) == 0) {
                level.addParticle(TCParticles.EARTH_SPARKLE.get(), px, py, pz, 0.2D,
                        0.6D + level.random.nextDouble() * 0.3D, 0.2D);
            } else {
                Vec3 vel = target.subtract(px, py, pz).normalize().scale(0.16D);
                level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, hitState), px, py, pz,
                        vel.x, vel.y, vel.z);
            }
        }
    }

    /**
     * The factory hands back one fake player per level for this profile, so each call moves it to
     * this bore's center before it breaks or clips.
     */
    private FakePlayer fakePlayer(ServerLevel level) {
        FakePlayer player = FakePlayerFactory.get(level, BORE_PROFILE);
        player.setPos(worldPosition.getX() + 0.5D, worldPosition.getY() + 0.5D, worldPosition.getZ() + 0.5D);
        return player;
    }

    /**
     * Spiral angle and radius are kept, so the search resumes where it left off, but the increment
     * is recomputed for the current area.
     */
    private void resetDigState() {
        digTarget = null;
        digCountdown = 0;
        radiusIncrement = 0.0F;
        lastScanPlane = null;
    }

    /**
     * The base sits on the side opposite the base face.
     */
    @Nullable
    private ArcaneBoreBaseBlockEntity base() {
        return level != null && level.getBlockEntity(worldPosition.relative(baseOrientation.getOpposite()))
                instanceof ArcaneBoreBaseBlockEntity base ? base : null;
    }

    /**
     * Syncs only on a real change, so an idle or steadily running bore does not send an update
     * every tick.
     */
    private void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            sync();
        }
    }

    public ContainerData dataAccess() {
        return data;
    }

    public Direction orientation() {
        return orientation;
    }

    public Direction baseOrientation() {
        return baseOrientation;
    }

    public boolean active() {
        return active;
    }

    public boolean hasFocus() {
        return items.get(FOCUS_SLOT).is(TCItems.FOCUS_EXCAVATION.get());
    }

    public boolean nativeClusters() {
        return nativeClusters;
    }

    public boolean silkTouch() {
        return silkTouch;
    }

    public int fortune() {
        return fortune;
    }

    public int speed() {
        return speed;
    }

    public int area() {
        return area;
    }

    public int topRotation() {
        return topRotation;
    }

    public int previousTopRotation() {
        return previousTopRotation;
    }

    public int rotationX() {
        return rotationX;
    }

    public int rotationZ() {
        return rotationZ;
    }

    public int rotationSpeedX() {
        return rotationSpeedX;
    }

    public int rotationSpeedZ() {
        return rotationSpeedZ;
    }

    public float aimRotationX() {
        return aimRotationX;
    }

    public float previousAimRotationX() {
        return previousAimRotationX;
    }

    public float aimRotationZ() {
        return aimRotationZ;
    }

    public float previousAimRotationZ() {
        return previousAimRotationZ;
    }

    public int beamLength() {
        return beamLength;
    }

    public Vec3 beamEnd() {
        return beamEnd;
    }

    public boolean beamImpact() {
        return beamImpact;
    }

    @Nullable
    public BlockPos digTarget() {
        return digTarget;
    }

    public float speedyTime() {
        return speedyTime;
    }

    public int digCountdown() {
        return digCountdown;
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.thaumcraft.arcane_bore");
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    /**
     * Recomputes the derived stats at once, because they depend only on the slot contents.
     */
    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
        refreshToolProperties();
    }

    @Override
    public void setChanged() {
        super.setChanged();
        refreshToolProperties();
    }

    @Override
    public int getContainerSize() {
        return 2;
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new ArcaneBoreMenu(containerId, inventory, this);
    }

    /**
     * Restricts each slot to its item kind; any other slot index is refused.
     */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == FOCUS_SLOT && stack.is(TCItems.FOCUS_EXCAVATION.get())
                || slot == PICKAXE_SLOT && stack.is(ItemTags.PICKAXES);
    }

    /**
     * Also runs on the client through handleUpdateTag. The angles snap only on the first load, and
     * a later facing change animates. A missing orientation key reads 0, which is DOWN. digTarget
     * is not restored here, so a reloaded bore starts with a fresh search.
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items = NonNullList.withSize(2, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
        Direction nextOrientation = Direction.from3DDataValue(tag.getInt("orientation"));
        Direction nextBase = Direction.from3DDataValue(tag.getInt("baseOrientation"));
        if (!animationInitialized || nextOrientation != orientation) {
            orientation = nextOrientation;
            setOrientationAngles(orientation, !animationInitialized);
        }
        baseOrientation = nextBase.getAxis().isVertical() ? nextBase : Direction.UP;
        speedyTime = tag.getFloat("SpeedyTime");
        spiral = tag.getInt("spiral");
        currentRadius = tag.getFloat("radius");
        refreshToolProperties();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
        tag.putInt("orientation", orientation.get3DDataValue());
        tag.putInt("baseOrientation", baseOrientation.get3DDataValue());
        tag.putFloat("SpeedyTime", speedyTime);
        tag.putInt("spiral", spiral);
        tag.putFloat("radius", currentRadius);
    }

    /**
     * Adds the runtime dig state to the saved data, so clients learn the active flag, the target
     * and its sequence number for the dig animation.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithoutMetadata(registries);
        tag.putBoolean("active", active);
        tag.putInt("digCountdown", digCountdown);
        tag.putInt("targetSequence", targetSequence);
        if (digTarget != null) {
            tag.putLong("digTarget", digTarget.asLong());
        }
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.handleUpdateTag(tag, registries);
        active = tag.getBoolean("active");
        digCountdown = tag.getInt("digCountdown");
        targetSequence = tag.getInt("targetSequence");
        // A missing key means no target, matching getUpdateTag, which writes it only when present.
        digTarget = tag.contains("digTarget") ? BlockPos.of(tag.getLong("digTarget")) : null;
        refreshToolProperties();
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * setChanged marks the chunk dirty and recomputes stats. On the server, sendBlockUpdated makes
     * clients request getUpdatePacket, which carries getUpdateTag.
     */
    private void sync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Builds a block tag in the "c" namespace under ores/<name>.
     */
    private static TagKey<Block> commonOreTag(String ore) {
        return TagKey.create(Registries.BLOCK,
                ResourceLocation.fromNamespaceAndPath("c", "ores/" + ore));
    }

    /**
     * Sound events in the thaumcraft namespace with variable range.
     */
    private static SoundEvent tcSound(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", name));
    }
}
