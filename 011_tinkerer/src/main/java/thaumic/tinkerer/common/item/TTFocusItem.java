/*
 * Implements ten wand foci in one item class, choosing each focus's look, cost, upgrades and
 * behaviour by switching on its Kind. The wand calls castFromWand for a single click and
 * castContinuousFromWand on every tick while use is held. Off the server both do no world work; on
 * the server each hands off to one private method per kind. Persistent state lives in stack custom
 * data: a picked-up Dislocation block is stored on the focus stack, while Smelt and Mending
 * progress is stored on the wand stack. Vis is checked with consumeVisCost(..., false) and charged
 * with consumeVisCost(..., true), and a failed charge usually ends the use through
 * releaseUsingItem.
 */
package thaumic.tinkerer.common.item;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.ThrownExperienceBottle;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.foci.FocusUpgrade;
import thaumcraft.common.items.TCFunctionalItems.FocusCastingAnimation;
import thaumcraft.common.items.TCFunctionalItems.FocusEffect;
import thaumcraft.common.items.TCFunctionalItems.FocusItem;
import thaumcraft.common.items.TCFunctionalItems.FocusRenderLayer;
import thaumcraft.common.items.TCFunctionalItems.WandCastingItem;
import thaumcraft.common.network.LegacyNetworkEffects;
import thaumcraft.common.registry.TCParticles;
import thaumcraft.common.registry.TCSounds;

import thaumic.tinkerer.common.blockentity.WarpGateBlockEntity;
import thaumic.tinkerer.common.config.TTServerConfig;
import thaumic.tinkerer.common.entity.ShadowbeamEntity;
import thaumic.tinkerer.common.network.TTNetwork;
import thaumic.tinkerer.common.registry.TTParticles;
import thaumic.tinkerer.compat.botania.TTBotaniaDeflectCompat;
import thaumic.tinkerer.compat.enderstorage.EnderStorageCompat;

public final class TTFocusItem extends FocusItem {
    /**
     * Reach in blocks of the ray Smelt uses to pick its target block.
     */
    private static final double TARGET_RANGE = 12.0;
    /**
     * Spiral count and radius are passed as particle arguments on each Uprising cast.
     */
    public static final int UPRISING_SPIRAL_COUNT = 5;
    public static final float UPRISING_SPIRAL_RADIUS = 2.0F;
    public static final int UPRISING_SMOKE_COLOR = 0x09E2FF;
    public static final float DISLOCATION_BURST_SIZE = 0.2F;
    public static final int SMELT_ACTIVE_WISPS = 2;
    public static final int SMELT_COMPLETION_WISPS = 25;
    public static final int SMELT_SOUND_COOLDOWN = 3;
    public static final float MENDING_SPARKLE_SIZE = 1.5F;
    public static final int MENDING_SPARKLE_ROLL_BOUND = 6;
    public static final int MENDING_SPARKLE_ALL_THRESHOLD = 4;
    public static final int MENDING_SPARKLE_DECREASED_THRESHOLD = 2;

    /**
     * Custom-data keys. The two Dislocation keys are written on the focus stack and hold the
     * carried block state and its block entity tag. The Smelt and Mending keys are written on the
     * wand stack and hold progress for the current channel.
     */
    private static final String DISLOCATION_STATE = "tt_dislocation_state";
    private static final String DISLOCATION_BLOCK_ENTITY = "tt_dislocation_block_entity";
    private static final String SMELT_TARGET = "tt_smelt_target";
    private static final String SMELT_PROGRESS = "tt_smelt_progress";
    private static final String MENDING_PROGRESS = "tt_mending_progress";
    // Projectile classes (or interfaces) exempt from the Distortion focus. Interfaces are
    // matched if the projectile implements them.
    public static final List<Class<?>> DeflectBlacklist = new CopyOnWriteArrayList<>();

    static {
        // Thrown experience bottles are listed from the start. The copy-on-write list lets other
        // code add entries while a Distortion tick iterates it, without a
        // ConcurrentModificationException.
        DeflectBlacklist.add(ThrownExperienceBottle.class);
    }

    /**
     * Fixed at construction; it chooses the branch taken in every per-kind switch below.
     */
    private final Kind kind;
    /**
     * Round-robin cursor into Aspect.primals() for Experience Drain. It is held on this item
     * object, not on a stack, so every drain through this object advances the same cursor.
     */
    private int experienceDrainLastGiven;

    /**
     * Every kind passes FIRE to the base constructor. The per-kind behaviour comes from the
     * overrides here that switch on kind.
     */
    public TTFocusItem(Kind kind, Item.Properties properties) {
        super(FocusEffect.FIRE, properties);
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    /**
     * Returns a fixed packed RGB per kind, except for Experience Drain. Its hue turns two degrees
     * per animation tick and wraps at 360: 45 ticks gives floor(90) = 90, so hue 0.25 at full
     * saturation and brightness. floorMod keeps negative tick values inside 0..359.
     */
    @Override
    public int focusColor(ItemStack stack, float animationTicks) {
        return switch (kind) {
            case UPRISING -> 0x9EF2FF;
            case DISLOCATION -> 0xFFB200;
            case TELEKINESIS -> 0x9C00BE;
            case SMELT -> 0xFF0000;
            case MENDING -> 0xFD00D6;
            case ENDER_RIFT -> 0x132223;
            case DISTORTION -> 0xFFFFFF;
            case SHADOWBEAM -> 0x4B0053;
            case EXPERIENCE_DRAIN -> Mth.hsvToRgb(
                    Math.floorMod(Mth.floor(animationTicks * 2.0F), 360) / 360.0F, 1.0F, 1.0F);
            case CELESTIAL_RECALL -> 0x9CF8FF;
        };
    }

    /**
     * Only Mending, Ender Rift and Celestial Recall draw a depth layer; null tells the base class
     * to draw none.
     */
    @Nullable
    @Override
    public FocusRenderLayer focusDepthLayer(ItemStack stack) {
        return switch (kind) {
            case MENDING -> new FocusRenderLayer(texture("focus_mending_depth.png"), 9);
            case ENDER_RIFT -> new FocusRenderLayer(texture("focus_ender_chest_depth.png"), 1);
            case CELESTIAL_RECALL -> new FocusRenderLayer(texture("focus_recall_depth.png"), 1);
            default -> null;
        };
    }

    /**
     * Kinds not listed return null and get no ornament texture.
     */
    @Nullable
    @Override
    public ResourceLocation focusOrnamentTexture(ItemStack stack) {
        return switch (kind) {
            case UPRISING -> texture("focus_flight_orn.png");
            case DISLOCATION -> texture("focus_dislocation_orn.png");
            case TELEKINESIS -> texture("focus_telekinesis_orn.png");
            case SMELT -> texture("focus_smelt_orn.png");
            case SHADOWBEAM -> texture("focus_shadowbeam_orn.png");
            default -> null;
        };
    }

    @Override
    public FocusCastingAnimation castingAnimation(ItemStack stack) {
        return FocusCastingAnimation.WAVE;
    }

    /**
     * Kinds that charge vis on every held tick. Smelt, Mending and Celestial Recall are continuous
     * too, but they are left out because their tick methods charge the cost once, at completion.
     */
    @Override
    public boolean isVisCostPerTick(ItemStack stack) {
        return switch (kind) {
            case TELEKINESIS, DISTORTION, SHADOWBEAM, EXPERIENCE_DRAIN -> true;
            default -> false;
        };
    }

    /**
     * Dislocation and Ender Rift build their keys from stack data, so foci carrying different
     * blocks or bound to different chests sort apart. The other kinds return a fixed string.
     */
    @Override
    public String focusSortingKey(ItemStack stack) {
        return switch (kind) {
            case UPRISING -> "FLIGHT";
            case DISLOCATION -> dislocationSortingKey(stack);
            case TELEKINESIS -> "TELEKINESIS";
            case SMELT -> "SMELT";
            case MENDING -> "HEAL";
            case ENDER_RIFT -> enderRiftSortingKey(stack);
            case DISTORTION -> "DEFLECT";
            case SHADOWBEAM -> "SHADOWBEAM";
            case EXPERIENCE_DRAIN -> "XPDRAIN";
            case CELESTIAL_RECALL -> "RECALL";
        };
    }

    /**
     * Resolves an item texture in the thaumic_tinkerer namespace: "focus_smelt_orn.png" becomes
     * thaumic_tinkerer:textures/item/focus_smelt_orn.png.
     */
    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "textures/item/" + name);
    }

    /**
     * An empty focus gives plain "DISLOCATION". A carried block adds the block's item description
     * id, or the raw stored "Name" when it does not parse as a resource location. It then adds "-"
     * and the hash of the stored block entity tag, or 0 when no tag is stored.
     */
    private static String dislocationSortingKey(ItemStack stack) {
        var data = focusData(stack);
        if (!data.contains(DISLOCATION_STATE, Tag.TAG_COMPOUND)) {
            return "DISLOCATION";
        }
        var state = data.getCompound(DISLOCATION_STATE);
        var blockId = ResourceLocation.tryParse(state.getString("Name"));
        var description = blockId == null
                ? state.getString("Name")
                : new ItemStack(BuiltInRegistries.BLOCK.get(blockId).asItem()).getDescriptionId();
        var dataHash = data.contains(DISLOCATION_BLOCK_ENTITY, Tag.TAG_COMPOUND)
                ? data.getCompound(DISLOCATION_BLOCK_ENTITY).hashCode()
                : 0;
        return "DISLOCATION" + description + "-" + dataHash;
    }

    /**
     * Returns one of three forms. Without the EnderStorage compat it is "ENDERCHEST"; when unbound
     * it is "ENDERCHEST-VANILLA"; otherwise it is "ENDERCHEST", then the frequency, then the owner
     * name or "global". A legacy frequency is used as is, while a newer one is reduced to its hash
     * masked with 0xFFF, a value in 0..4095.
     */
    private static String enderRiftSortingKey(ItemStack stack) {
        if (!EnderStorageCompat.isAvailable()) {
            return "ENDERCHEST";
        }
        if (!EnderRiftBinding.isBound(stack)) {
            return "ENDERCHEST-VANILLA";
        }
        var frequency = EnderRiftBinding.legacyFrequency(stack).orElseGet(
                () -> EnderRiftBinding.frequency(stack).orElseThrow().hashCode() & 0xFFF);
        var owner = EnderRiftBinding.owner(stack);
        return "ENDERCHEST" + frequency + (owner.isBlank() ? "global" : owner);
    }

    /**
     * One-shot entry point. Continuous kinds return true here and leave the work to the tick
     * method. Only Uprising, Dislocation and Ender Rift act on a single cast.
     */
    @Override
    public boolean castFromWand(Level level, Player player, ItemStack wandStack, WandCastingItem wand) {
        var focusStack = wand.getFocus(wandStack);
        // The wand's focus must be this exact item object, or the cast is refused.
        if (focusStack.getItem() != this) {
            return false;
        }

        if (requiresContinuousUse(focusStack)) {
            return true;
        }

        if (!(level instanceof ServerLevel serverLevel)) {
            return false;
        }

        return switch (kind) {
            case UPRISING -> castUprising(serverLevel, player, wandStack, wand, focusStack);
            case DISLOCATION -> castDislocation(serverLevel, player, wandStack, wand, focusStack);
            case ENDER_RIFT -> castEnderRift(serverLevel, player, wandStack, wand, focusStack);
            default -> false;
        };
    }

    /**
     * Called for each tick the wand is held. A mismatched or non-continuous focus ends the use at
     * once.
     */
    @Override
    public boolean castContinuousFromWand(Level level, Player player, ItemStack wandStack, WandCastingItem wand,
                                          int remainingUseDuration) {
        var focusStack = wand.getFocus(wandStack);
        if (focusStack.getItem() != this || !requiresContinuousUse(focusStack)) {
            player.releaseUsingItem();
            return false;
        }
        if (!(level instanceof ServerLevel serverLevel)) {
            return false;
        }

        return switch (kind) {
            case TELEKINESIS -> tickTelekinesis(serverLevel, player, wandStack, wand, focusStack);
            case SMELT -> tickSmelt(serverLevel, player, wandStack, wand, focusStack, remainingUseDuration);
            case MENDING -> tickMending(serverLevel, player, wandStack, wand, focusStack);
            case DISTORTION -> tickDistortion(serverLevel, player, wandStack, wand, focusStack);
            case SHADOWBEAM -> tickShadowbeam(serverLevel, player, wandStack, wand, focusStack);
            case EXPERIENCE_DRAIN -> tickExperienceDrain(serverLevel, player, wandStack, wand, focusStack);
            // Recall needs the ticks already elapsed, so the remaining count is turned around: a
            // use duration of 100 with 30 remaining gives 70.
            case CELESTIAL_RECALL -> tickRecall(serverLevel, player, wandStack, wand, focusStack,
                    wand.getUseDuration(wandStack, player) - remainingUseDuration);
            default -> false;
        };
    }

    /**
     * Removes only the Mending counter from the wand. Smelt progress is reset by tickSmelt itself
     * whenever the target key changes.
     */
    @Override
    public void clearContinuousState(ItemStack wandStack) {
        CustomData.update(DataComponents.CUSTOM_DATA, wandStack, tag -> tag.remove(MENDING_PROGRESS));
    }

    @Override
    public boolean requiresContinuousUse(ItemStack stack) {
        return switch (kind) {
            case TELEKINESIS, SMELT, MENDING, DISTORTION, SHADOWBEAM, EXPERIENCE_DRAIN, CELESTIAL_RECALL -> true;
            default -> false;
        };
    }

    /**
     * Costs are given as the aspect and amount pairs that cost() reads. Dislocation reports its
     * cheapest tier here, but the amount charged on pickup comes from dislocationCost for the
     * actual block. Experience Drain costs nothing because it adds vis rather than spending it.
     */
    @Override
    public AspectList visCost(ItemStack stack) {
        return switch (kind) {
            case UPRISING -> cost(Aspect.AIR, 15);
            case DISLOCATION -> dislocationCost(false, false);
            case TELEKINESIS -> cost(Aspect.AIR, 5, Aspect.ENTROPY, 5);
            case SMELT -> cost(Aspect.FIRE, 45, Aspect.ENTROPY, 12);
            case MENDING -> cost(Aspect.EARTH, 45, Aspect.WATER, 45);
            case ENDER_RIFT -> cost(Aspect.ENTROPY, 100, Aspect.ORDER, 100);
            case DISTORTION -> cost(Aspect.ORDER, 8, Aspect.AIR, 4);
            case SHADOWBEAM -> cost(Aspect.ORDER, 25, Aspect.ENTROPY, 25, Aspect.AIR, 15);
            case EXPERIENCE_DRAIN -> new AspectList();
            case CELESTIAL_RECALL -> cost(Aspect.AIR, 4000, Aspect.EARTH, 4000, Aspect.ORDER, 4000);
        };
    }

    /**
     * Ranks outside 1 to 5 offer nothing. Inside that range, the offered upgrades depend only on
     * kind.
     */
    @Override
    public List<FocusUpgrade> possibleUpgrades(ItemStack stack, @Nullable Player player, int rank) {
        if (rank < 1 || rank > 5) {
            return List.of();
        }
        return switch (kind) {
            case UPRISING, SMELT, MENDING -> List.of(FocusUpgrade.TREASURE, FocusUpgrade.POTENCY);
            case DISTORTION, SHADOWBEAM, EXPERIENCE_DRAIN, CELESTIAL_RECALL -> List.of(FocusUpgrade.FRUGAL);
            default -> List.of();
        };
    }

    /**
     * Adds the bound owner's name under the base tooltip, but only for Ender Rift with the compat
     * loaded and a non-blank owner.
     */
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        if (kind == Kind.ENDER_RIFT && EnderStorageCompat.isAvailable()) {
            var owner = EnderRiftBinding.owner(stack);
            if (!owner.isBlank()) {
                tooltip.add(Component.literal(owner).withStyle(ChatFormatting.GRAY));
            }
        }
    }

    /**
     * Launches the player along the look vector. The server config can switch this off entirely.
     * The cost is charged before any movement, and a failed charge still swings the wand.
     */
    private boolean castUprising(ServerLevel level, Player player, ItemStack wandStack, WandCastingItem wand, ItemStack focusStack) {
        if (!TTServerConfig.modFlightEnabled()) {
            return false;
        }
        var cost = visCost(focusStack);
        if (!consume(level, player, wandStack, wand, cost)) {
            swingFromServer(player, wandStack);
            return false;
        }
        // The base speed of 2/3 block per tick grows by 20% per potency level: potency 0 gives
        // 0.667, and potency 3 gives 0.667 * 1.6 = 1.067.
        double force = (2.0 / 3.0) * (1.0 + (wand.getFocusPotency(wandStack) * 0.2));
        player.setDeltaMovement(player.getLookAngle().scale(force));
        // Marks the new velocity for sending to clients. Fall distance is cleared so the launch
        // adds nothing to fall damage.
        player.hasImpulse = true;
        player.hurtMarked = true;
        player.fallDistance = 0.0F;
        if (player instanceof ServerPlayer serverPlayer) {
            // Resets the server's count of ticks spent above ground, so the sudden flight does not
            // add to it. The explicit motion packet applies the velocity on the player's client at
            // once.
            serverPlayer.connection.aboveGroundTickCount = 0;
            serverPlayer.connection.send(new ClientboundSetEntityMotionPacket(serverPlayer));
        }
        // Spirals start one tick's travel back along the launch, at the height the player left
        // from. minimumY passes the truncated current height.
        double spiralY = player.getY() - player.getDeltaMovement().y;
        int minimumY = (int) player.getY();
        for (int i = 0; i < UPRISING_SPIRAL_COUNT; i++) {
            level.sendParticles(TTParticles.UPRISING_SMOKE_SPIRAL.get(), player.getX(), spiralY, player.getZ(), 0,
                    UPRISING_SPIRAL_RADIUS, level.random.nextInt(360), minimumY, 1.0);
        }
        level.playSound(null, player.blockPosition(), TCSounds.event("wind"), SoundSource.PLAYERS, 0.4F, 1.0F);
        swingFromServer(player, wandStack);
        return true;
    }

    /**
     * Dislocation toggles: with no block stored it picks up the block being looked at, and with
     * one stored it places it. The ray reaches 8 blocks and uses outline shapes, so blocks without
     * collision can be targeted.
     */
    private boolean castDislocation(ServerLevel level, Player player, ItemStack wandStack, WandCastingItem wand, ItemStack focusStack) {
        var hit = rayBlock(level, player, 8.0);
        if (!(hit instanceof BlockHitResult blockHit) || blockHit.getType() != HitResult.Type.BLOCK) {
            return false;
        }

        var data = focusData(focusStack);
        if (data.contains(DISLOCATION_STATE, Tag.TAG_COMPOUND)) {
            return placeDislocated(level, player, wandStack, wand, focusStack, blockHit, data);
        }
        return pickUpDislocated(level, player, wandStack, wand, focusStack, blockHit);
    }

    /**
     * Charges a tier from dislocationCost before moving anything. A spawner costs the most, any
     * other block entity the middle tier, and a plain block the least.
     */
    private boolean pickUpDislocated(ServerLevel level, Player player, ItemStack wandStack, WandCastingItem wand, ItemStack focusStack, BlockHitResult hit) {
        var pos = hit.getBlockPos();
        var state = level.getBlockState(pos);
        if (!canMove(level, pos, state) || !canModify(level, player, wandStack, pos, hit.getDirection())) {
            return false;
        }

        var blockEntity = level.getBlockEntity(pos);
        var dynamicCost = dislocationCost(blockEntity != null, blockEntity instanceof SpawnerBlockEntity);
        if (!consume(level, player, wandStack, wand, dynamicCost)) {
            return false;
        }

        // The block entity is saved with full metadata before removal so that placement can
        // rebuild it. Removing it before setting air means the air replacement finds no block
        // entity at that position.
        var blockEntityTag = blockEntity == null ? null : blockEntity.saveWithFullMetadata(level.registryAccess());
        if (blockEntity != null) {
            level.removeBlockEntity(pos);
        }
        if (!level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS)) {
            return false;
        }

        // The state is always overwritten. For a plain block any older block entity tag is
        // removed, so it cannot be restored onto a different block later.
        CustomData.update(DataComponents.CUSTOM_DATA, focusStack, tag -> {
            tag.put(DISLOCATION_STATE, NbtUtils.writeBlockState(state));
            if (blockEntityTag != null) {
                tag.put(DISLOCATION_BLOCK_ENTITY, blockEntityTag);
            } else {
                tag.remove(DISLOCATION_BLOCK_ENTITY);
            }
        });
        // Stores the edited focus back on the wand stack. The pickup sound is the block's own
        // break sound.
        wand.setFocus(wandStack, focusStack);
        TTNetwork.sendDislocationBursts(level, dislocationBurstPositions(level, pos, false));
        level.playSound(null, player.getX(), player.getY(), player.getZ(), state.getSoundType().getBreakSound(),
                SoundSource.BLOCKS, 1.0F, 1.0F);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), TCSounds.event("wand"),
                SoundSource.PLAYERS, 0.5F, 1.0F);
        swingFromServer(player, wandStack);
        return true;
    }

    /**
     * Places on the face that was hit, not inside the hit block. Placement charges no vis.
     */
    private boolean placeDislocated(ServerLevel level, Player player, ItemStack wandStack, WandCastingItem wand, ItemStack focusStack, BlockHitResult hit, CompoundTag data) {
        var pos = hit.getBlockPos().relative(hit.getDirection());
        var state = NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK),
                data.getCompound(DISLOCATION_STATE));
        // Refuses an air state, an occupied spot that cannot be replaced, a state that cannot
        // survive there, or a spot the player may not edit.
        if (state.isAir() || !level.getBlockState(pos).canBeReplaced() || !state.canSurvive(level, pos)
                || !canModify(level, player, wandStack, pos, hit.getDirection())) {
            return false;
        }

        // The block entity is loaded before the block is set. A tag that fails to load therefore
        // aborts with the world unchanged and the block still carried.
        BlockEntity restored = null;
        if (data.contains(DISLOCATION_BLOCK_ENTITY, Tag.TAG_COMPOUND)) {
            restored = BlockEntity.loadStatic(pos, state, data.getCompound(DISLOCATION_BLOCK_ENTITY), level.registryAccess());
            if (restored == null) {
                return false;
            }
        }

        if (!level.setBlock(pos, state, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS)) {
            return false;
        }
        if (restored != null) {
            level.setBlockEntity(restored);
        }

        // Both keys are cleared only after the block is in the world, so a failed placement leaves
        // the block on the focus.
        CustomData.update(DataComponents.CUSTOM_DATA, focusStack, tag -> {
            tag.remove(DISLOCATION_STATE);
            tag.remove(DISLOCATION_BLOCK_ENTITY);
        });
        wand.setFocus(wandStack, focusStack);
        swingFromServer(player, wandStack);
        TTNetwork.sendDislocationBursts(level, dislocationBurstPositions(level, pos, true));
        level.playSound(null, player.getX(), player.getY(), player.getZ(), TCSounds.event("wand"),
                SoundSource.PLAYERS, 0.5F, 1.0F);
        return true;
    }

    /**
     * Sneaking at a block while EnderStorage is loaded rebinds the focus without spending vis.
     * Obsidian clears the binding to the vanilla ender chest under the player's name, and a chest
     * that bindFromChest accepts binds to that chest. A normal use charges vis first and then
     * opens the bound inventory.
     */
    private boolean castEnderRift(ServerLevel level, Player player, ItemStack wandStack, WandCastingItem wand, ItemStack focusStack) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }

        var hit = rayBlock(level, player, 8.0);
        if (EnderStorageCompat.isAvailable() && player.isShiftKeyDown() && hit instanceof BlockHitResult blockHit
                && blockHit.getType() == HitResult.Type.BLOCK) {
            var target = blockHit.getBlockPos();
            if (level.getBlockState(target).is(Blocks.OBSIDIAN)) {
                EnderRiftBinding.clearToVanilla(focusStack, serverPlayer.getGameProfile().getName());
                wand.setFocus(wandStack, focusStack);
                return true;
            }
            if (EnderStorageCompat.bindFromChest(level, level.getBlockEntity(target), focusStack)) {
                wand.setFocus(wandStack, focusStack);
                return true;
            }
        }

        if (!consume(level, player, wandStack, wand, visCost(focusStack))) {
            return false;
        }
        // OPENED returns here, and FAILED plays the fail sound after the vis has been spent. Any
        // other result falls through to the player's own vanilla ender chest.
        var opened = EnderStorageCompat.openBound(level, serverPlayer, focusStack);
        if (opened == EnderStorageCompat.OpenResult.OPENED) {
            return true;
        }
        if (opened == EnderStorageCompat.OpenResult.FAILED) {
            level.playSound(null, player.blockPosition(), SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.35F, 1.25F);
            return false;
        }

        // Opens a three-row chest menu over the player's ender chest inventory, titled with the
        // vanilla ender chest name.
        var enderChest = serverPlayer.getEnderChestInventory();
        serverPlayer.openMenu(new SimpleMenuProvider((id, inventory, ignored) ->
                ChestMenu.threeRows(id, inventory, enderChest), Component.translatable("container.enderchest")));
        level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
        return true;
    }

    /**
     * Pulls loose items toward a point 5 blocks ahead of the player's centre, or to the centre
     * itself while sneaking, raised half a block. Items are searched in a box reaching 6 blocks
     * each way from that point.
     */
    private boolean tickTelekinesis(ServerLevel level, Player player, ItemStack wandStack, WandCastingItem wand, ItemStack focusStack) {
        double range = 6.0;
        Vec3 target = player.getBoundingBox().getCenter();
        if (!player.isShiftKeyDown()) {
            target = target.add(player.getLookAngle().scale(5.0));
        }
        target = target.add(0.0, 0.5, 0.0);
        var items = level.getEntitiesOfClass(ItemEntity.class, new AABB(
                target.x - range, target.y - range, target.z - range,
                target.x + range, target.y + range, target.z + range), entity -> entity.isAlive());
        // With no items in range nothing is charged and the channel continues.
        if (items.isEmpty()) {
            return true;
        }
        if (!consume(level, player, wandStack, wand, visCost(focusStack))) {
            return stop(player);
        }
        for (var item : items) {
            var center = item.getBoundingBox().getCenter();
            var direction = target.subtract(center);
            // Directions longer than one block are normalized and shorter ones are kept. Distant
            // items therefore move at 1/3 block per tick while close ones slow down: an item 0.6
            // blocks off moves at 0.6 * 0.3333 = 0.2.
            if (direction.lengthSqr() > 1.0) {
                direction = direction.normalize();
            }
            item.setDeltaMovement(direction.scale(0.3333));
            item.hasImpulse = true;
            item.hurtMarked = true;
            level.sendParticles(TCParticles.LEGACY_SPARKLE.get(), item.getX(), item.getY(), item.getZ(), 0,
                    0.0, 1.0, 0.0, 1.0);
        }
        return true;
    }

    /**
     * Smelts the block being looked at over several ticks. The first tick on a target stores its
     * key and the required count, and each later tick lowers the count. At zero the cost is
     * charged and the block is smelted; every earlier tick only checks that the wand could pay.
     */
    private boolean tickSmelt(ServerLevel level, Player player, ItemStack wandStack, WandCastingItem wand,
                              ItemStack focusStack, int remainingUseDuration) {
        var target = pointedSmeltTarget(level, player, TARGET_RANGE);
        // With no target or no recipe, the channel stays alive without charging and without
        // resetting progress.
        var operation = target == null ? null : smeltOperation(level, player, wandStack, focusStack, target);
        if (operation == null) {
            return true;
        }
        var cost = visCost(focusStack);
        if (!wand.consumeVisCost(wandStack, player, cost, false)) {
            return true;
        }

        var wandData = wandData(wandStack);
        var key = target.key(level);
        // The ticks needed drop by 5 per potency level up to level 3: 20, 15, 10, then 5. With 20,
        // the first tick stores 20, the next nineteen lower it to 1, and the twenty-first
        // completes.
        int required = Math.max(5, 20 - (Math.min(3, wand.getFocusPotency(wandStack)) * 5));
        // The first tick, or looking at a different block, restarts progress under that block's
        // key.
        if (!key.equals(wandData.getString(SMELT_TARGET))) {
            setSmeltProgress(wandStack, key, required);
            TTNetwork.sendSmeltEffects(level, player.getId(), target.block(), false, false, level.random.nextLong());
            return true;
        }

        int remaining = wandData.getInt(SMELT_PROGRESS) - 1;
        if (remaining > 0) {
            setSmeltProgress(wandStack, key, remaining);
            // The quiet fire sound plays only when the remaining use duration is a multiple of
            // three.
            if (remainingUseDuration % SMELT_SOUND_COOLDOWN == 0) {
                level.playSound(null, player.blockPosition(), SoundEvents.FIRE_AMBIENT, SoundSource.PLAYERS, 0.2F, 1.0F);
            }
            TTNetwork.sendSmeltEffects(level, player.getId(), target.block(), true, false, level.random.nextLong());
            return true;
        }

        // The cost is actually charged only here. If the charge fails, the stored count stays at
        // 1, so the next tick reaches zero again and retries.
        if (!wand.consumeVisCost(wandStack, player, cost, true)) {
            return true;
        }
        // Progress is cleared before the world changes, so the next block starts from a fresh
        // count.
        clearSmeltProgress(wandStack);
        operation.apply(level, player);
        level.playSound(null, player.blockPosition(), SoundEvents.FLINTANDSTEEL_USE, SoundSource.PLAYERS, 0.6F, 1.0F);
        level.playSound(null, player.blockPosition(), SoundEvents.FIRE_AMBIENT, SoundSource.PLAYERS, 1.0F, 1.0F);
        if (remainingUseDuration % SMELT_SOUND_COOLDOWN == 0) {
            level.playSound(null, player.blockPosition(), SoundEvents.FIRE_AMBIENT, SoundSource.PLAYERS, 0.2F, 1.0F);
        }
        TTNetwork.sendSmeltEffects(level, player.getId(), target.block(), true, true, level.random.nextLong());
        return true;
    }

    /**
     * Heals half a heart each time the counter fills, and charges vis only then. At full health
     * the counter is removed and nothing is charged.
     */
    private boolean tickMending(ServerLevel level, Player player, ItemStack wandStack, WandCastingItem wand, ItemStack focusStack) {
        if (player.getHealth() >= player.getMaxHealth()) {
            setWandInt(wandStack, MENDING_PROGRESS, 0);
            return true;
        }
        var cost = visCost(focusStack);
        if (!wand.consumeVisCost(wandStack, player, cost, false)) {
            return stopWithVisFailure(level, player);
        }

        int progress = wandData(wandStack).getInt(MENDING_PROGRESS) + 1;
        float sparkleX = (float) player.getX() + level.random.nextFloat() - 0.5F;
        float sparkleY = (float) player.getY() + level.random.nextFloat();
        float sparkleZ = (float) player.getZ() + level.random.nextFloat() - 0.5F;
        TTNetwork.sendMendingSparkle(level, new Vec3(sparkleX, sparkleY, sparkleZ));

        // Ticks per heal fall with potency under integer division: potency 0 needs 30, 1 needs 27,
        // 2 needs 24, and 3 needs 20. max(1, ...) keeps at least one tick at high potency.
        int required = Math.max(1, 30 - ((wand.getFocusPotency(wandStack) * 10) / 3));
        if (progress < required) {
            setWandInt(wandStack, MENDING_PROGRESS, progress);
            return true;
        }
        // Vis is charged only when the count is reached; earlier ticks only check it.
        if (!wand.consumeVisCost(wandStack, player, cost, true)) {
            return stopWithVisFailure(level, player);
        }
        // setWandInt with 0 removes the key, so the counter restarts from nothing.
        setWandInt(wandStack, MENDING_PROGRESS, 0);
        player.heal(1.0F);
        level.playSound(null, player.blockPosition(), TCSounds.event("wand"), SoundSource.PLAYERS, 0.5F, 1.0F);
        return true;
    }

    /**
     * Charges every tick, then moves nearby projectiles forward along their own flight.
     * Projectiles owned by the player, and blacklisted ones, are left alone. The box spans 4
     * blocks below the player on each axis and 3 above.
     */
    private boolean tickDistortion(ServerLevel level, Player player, ItemStack wandStack, WandCastingItem wand, ItemStack focusStack) {
        if (!consume(level, player, wandStack, wand, visCost(focusStack))) {
            return stop(player);
        }

        var projectiles = level.getEntitiesOfClass(Projectile.class, new AABB(
                player.getX() - 4.0, player.getY() - 4.0, player.getZ() - 4.0,
                player.getX() + 3.0, player.getY() + 3.0, player.getZ() + 3.0),
                entity -> entity.isAlive() && entity.getOwner() != player && !isDeflectBlacklisted(entity));
        for (var projectile : projectiles) {
            var motion = projectile.getDeltaMovement();
            // A still projectile has no direction to normalize, so it is skipped.
            if (motion.lengthSqr() < 1.0E-12) {
                continue;
            }
            double distance = projectile.position().distanceTo(player.position());
            // The jump is twice the current distance, along the projectile's motion: a projectile
            // 3 blocks away moves 6 blocks further on.
            var offset = motion.normalize().scale(distance * 2.0);
            LegacyNetworkEffects.blockSparkle(level, projectile.blockPosition(), 0xFFFFFF, 6);
            projectile.setPos(projectile.position().add(offset));
        }
        return true;
    }

    /**
     * Checks an exact class match first, then the Botania case, then listed interfaces through
     * isAssignableFrom. A listed non-interface class matches only that exact runtime class, not
     * its subclasses.
     */
    private static boolean isDeflectBlacklisted(Projectile projectile) {
        Class<?> actual = projectile.getClass();
        if (DeflectBlacklist.contains(actual)) {
            return true;
        }
        // Botania's harmless mana bursts are never deflected.
        if (TTBotaniaDeflectCompat.isHarmlessManaBurst(projectile)) {
            return true;
        }
        for (Class<?> blacklisted : DeflectBlacklist) {
            if (blacklisted.isInterface() && blacklisted.isAssignableFrom(actual)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Charges each tick and plays a sound on about one tick in ten. It then fires a beam through
     * ShadowbeamEntity.fire and sends the sparkle positions that call returns.
     */
    private boolean tickShadowbeam(ServerLevel level, Player player, ItemStack wandStack, WandCastingItem wand, ItemStack focusStack) {
        if (!consume(level, player, wandStack, wand, visCost(focusStack))) {
            return stop(player);
        }
        if (level.random.nextInt(10) == 0) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(), TCSounds.event("brain"), SoundSource.PLAYERS, 0.5F, 1.0F);
        }
        var trace = ShadowbeamEntity.fire(level, player);
        TTNetwork.sendShadowSparkles(level, trace.sparkles());
        return true;
    }

    /**
     * Each tick, converts 15 experience points into 500 vis of one primal aspect, capped at the
     * wand's maximum. The aspects take turns through the shared cursor, and full ones are skipped.
     */
    private boolean tickExperienceDrain(ServerLevel level, Player player, ItemStack wandStack, WandCastingItem wand, ItemStack focusStack) {
        var primals = Aspect.primals();
        if (primals.isEmpty()) {
            return true;
        }
        Aspect aspectToAdd = null;
        // The cursor wraps from the last index back to 0. At most 7 tries are made, so with seven
        // or fewer primals that are all full, none is chosen and no experience is taken.
        for (int takes = 0; aspectToAdd == null && takes < 7; takes++) {
            experienceDrainLastGiven = experienceDrainLastGiven == primals.size() - 1 ? 0 : experienceDrainLastGiven + 1;
            var candidate = primals.get(experienceDrainLastGiven);
            if (wand.getVis(wandStack, candidate) < wand.getMaxVis(wandStack)) {
                aspectToAdd = candidate;
            }
        }
        // Requires at least 15 points of total experience. Otherwise the drain is skipped and the
        // channel continues.
        if (aspectToAdd != null && player.totalExperience >= 15) {
            player.giveExperiencePoints(-15);
            int amount = wand.getVis(wandStack, aspectToAdd) + 500;
            wand.storeVis(wandStack, aspectToAdd, Math.min(wand.getMaxVis(wandStack), amount));
        }
        return true;
    }

    /**
     * Requires the use to have been held for more than 60 ticks. It then teleports the player to
     * the first attuned celestial pearl in hotbar slots 0 to 8, and only within the current
     * dimension. The use is released after any attempt.
     */
    private boolean tickRecall(ServerLevel level, Player player, ItemStack wandStack, WandCastingItem wand,
                               ItemStack focusStack, int elapsedTicks) {
        if (elapsedTicks <= 60) {
            return true;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return stop(player);
        }

        CelestialPearlItem.Target target = null;
        for (int slot = 0; slot < 9; slot++) {
            var pearl = serverPlayer.getInventory().getItem(slot);
            if (pearl.getItem() instanceof CelestialPearlItem && CelestialPearlItem.isAttuned(pearl)) {
                target = CelestialPearlItem.target(pearl);
                break;
            }
        }
        if (target == null || !target.dimension().equals(level.dimension())) {
            player.releaseUsingItem();
            return false;
        }

        var cost = visCost(focusStack);
        if (!wand.consumeVisCost(wandStack, player, cost, false)) {
            player.releaseUsingItem();
            return false;
        }
        // Vis is checked before the teleport but charged only when the teleport succeeds.
        boolean teleported = WarpGateBlockEntity.teleportPlayer(serverPlayer, target);
        if (teleported) {
            wand.consumeVisCost(wandStack, player, cost, true);
        }
        player.releaseUsingItem();
        return teleported;
    }

    /**
     * Works only on a block target the player may edit. A block whose smelting result is a block
     * item is turned into that block in place. Otherwise the block's ore tags are tried through
     * their raw-material counterparts.
     */
    @Nullable
    private static SmeltOperation smeltOperation(ServerLevel level, Player player, ItemStack wandStack,
                                                 ItemStack focusStack, SmeltTarget target) {
        var pos = target.block();
        if (pos == null || target.item() != null || !canModify(level, player, wandStack, pos, Direction.UP)) {
            return null;
        }

        var input = new ItemStack(level.getBlockState(pos).getBlock().asItem());
        if (input.isEmpty()) {
            return null;
        }
        var direct = smeltingResult(level, input);
        if (!direct.isEmpty()) {
            return new SmeltOperation(target, direct, direct.getItem() instanceof BlockItem);
        }

        // For each block tag whose path is under "ores/", the same-named item tag under
        // "raw_materials/" in the same namespace is looked up, for example c:ores/iron to
        // c:raw_materials/iron. The first raw item that has a smelting recipe is used.
        for (var oreTag : level.getBlockState(pos).getTags().toList()) {
            var oreId = oreTag.location();
            var path = oreId.getPath();
            if (!path.startsWith("ores/")) {
                continue;
            }
            var rawId = ResourceLocation.fromNamespaceAndPath(oreId.getNamespace(),
                    "raw_materials/" + path.substring("ores/".length()));
            var rawTag = TagKey.create(Registries.ITEM, rawId);
            var rawMaterials = BuiltInRegistries.ITEM.getTag(rawTag);
            if (rawMaterials.isEmpty()) {
                continue;
            }
            for (var holder : rawMaterials.get()) {
                var raw = new ItemStack(holder.value());
                var result = smeltingResult(level, raw);
                if (result.isEmpty()) {
                    continue;
                }
                int treasure = FocusUpgrade.level(focusStack, FocusUpgrade.TREASURE);
                // Treasure adds extra copies. At level 1, nextInt(3) gives 0, 1 or 2, so the bonus
                // is 0, 0 or 1 and the output doubles one time in three. Level 2 gives bonuses of
                // 0, 0, 1 or 2. The direct smelting path gets no bonus.
                int bonus = treasure <= 0 ? 0 : Math.max(0, level.random.nextInt(treasure + 2) - 1);
                result.setCount(result.getCount() * (1 + bonus));
                return new SmeltOperation(target, result, false);
            }
        }
        return null;
    }

    /**
     * Assembles the first smelting recipe that matches the input and returns a copy of the result,
     * or EMPTY when none matches.
     */
    private static ItemStack smeltingResult(ServerLevel level, ItemStack input) {
        var recipeInput = new SingleRecipeInput(input);
        var recipe = level.getServer().getRecipeManager()
                .getRecipeFor(RecipeType.SMELTING, recipeInput, level)
                .orElse(null);
        return recipe == null ? ItemStack.EMPTY : recipe.value().assemble(recipeInput, level.registryAccess()).copy();
    }

    /**
     * A smelt ready to apply. A block result replaces the target in place; anything else removes
     * the block and drops the output at the block's centre with the normal pickup delay.
     */
    private record SmeltOperation(SmeltTarget target, ItemStack output, boolean replaceWithBlock) {
        private void apply(ServerLevel level, Player player) {
            var pos = target.block();
            if (pos == null) {
                return;
            }
            if (replaceWithBlock && output.getItem() instanceof BlockItem blockItem) {
                level.setBlock(pos, blockItem.getBlock().defaultBlockState(), Block.UPDATE_ALL);
                return;
            }
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            // The output is copied so the dropped entity does not share the record's stack.
            ItemEntity result = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, output.copy());
            result.setDefaultPickUpDelay();
            level.addFreshEntity(result);
        }
    }

    /**
     * The key that tells whether the player is still looking at the same target. An item gives
     * "e:" plus its entity UUID; a block gives "b:" plus the dimension and packed position, so
     * equal coordinates in different dimensions differ.
     */
    private record SmeltTarget(@Nullable BlockPos block, @Nullable ItemEntity item) {
        private String key(Level level) {
            return item != null ? "e:" + item.getUUID()
                    : "b:" + level.dimension().location() + ":" + block.asLong();
        }
    }

    @Nullable
    private static SmeltTarget pointedSmeltTarget(Level level, Player player, double range) {
        var target = rayBlock(level, player, range);
        if (target instanceof BlockHitResult block && block.getType() == HitResult.Type.BLOCK) {
            return new SmeltTarget(block.getBlockPos(), null);
        }
        return null;
    }

    @Nullable
    private static ItemEntity pointedItem(Level level, Player player, double range) {
        return rayTargets(level, player, range).item();
    }

    /**
     * Traces blocks by collision shape, then looks for a live, non-empty item entity. The search
     * covers only the part of the ray before the block hit, inside a box around the look path
     * grown by one block.
     */
    private static RayTargets rayTargets(Level level, Player player, double range) {
        var start = player.getEyePosition();
        var fullEnd = start.add(player.getLookAngle().scale(range));
        var block = level.clip(new ClipContext(start, fullEnd, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        var end = block.getType() == HitResult.Type.BLOCK ? block.getLocation() : fullEnd;
        var search = player.getBoundingBox().expandTowards(player.getLookAngle().scale(range)).inflate(1.0);
        var entityHit = ProjectileUtil.getEntityHitResult(player, start, end, search,
                entity -> entity instanceof ItemEntity item && item.isAlive() && !item.getItem().isEmpty(),
                start.distanceToSqr(end));
        return new RayTargets(block,
                entityHit != null && entityHit.getEntity() instanceof ItemEntity item ? item : null);
    }

    private record RayTargets(BlockHitResult block, @Nullable ItemEntity item) {
    }

    /**
     * Casts an outline-shape block ray to a fixed range. A miss still returns a HitResult of type
     * MISS, which callers check.
     */
    private static HitResult rayBlock(Level level, Player player, double range) {
        var start = player.getEyePosition();
        var end = start.add(player.getLookAngle().scale(range));
        return level.clip(new ClipContext(start, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
    }

    /**
     * Returns one of three pickup tiers, testing spawner first because a spawner also has a block
     * entity. A spawner costs 10000 entropy, 10000 order and 5000 earth; other block entities cost
     * 2500, 2500 and 500; plain blocks cost 500, 500 and 100.
     */
    public static AspectList dislocationCost(boolean hasBlockEntity, boolean isSpawner) {
        if (isSpawner) {
            return cost(Aspect.ENTROPY, 10_000, Aspect.ORDER, 10_000, Aspect.EARTH, 5_000);
        }
        if (hasBlockEntity) {
            return cost(Aspect.ENTROPY, 2_500, Aspect.ORDER, 2_500, Aspect.EARTH, 500);
        }
        return cost(Aspect.ENTROPY, 500, Aspect.ORDER, 500, Aspect.EARTH, 100);
    }

    public static boolean isCarryingDislocatedBlock(ItemStack focusStack) {
        return focusData(focusStack).contains(DISLOCATION_STATE, Tag.TAG_COMPOUND);
    }

    /**
     * Returns the item form of the carried block for display. It returns EMPTY when nothing is
     * carried, the stored name does not parse, the block is unknown, or the block has no item
     * form.
     */
    public static ItemStack carriedDislocatedBlockDisplay(ItemStack focusStack) {
        var data = focusData(focusStack);
        if (!data.contains(DISLOCATION_STATE, Tag.TAG_COMPOUND)) {
            return ItemStack.EMPTY;
        }
        var blockId = ResourceLocation.tryParse(
                data.getCompound(DISLOCATION_STATE).getString("Name"));
        if (blockId == null) {
            return ItemStack.EMPTY;
        }
        return BuiltInRegistries.BLOCK.getOptional(blockId)
                .map(block -> new ItemStack(block.asItem()))
                .filter(stack -> !stack.isEmpty())
                .orElse(ItemStack.EMPTY);
    }

    /**
     * True only when a non-empty block entity tag is stored.
     */
    public static boolean carriedDislocatedBlockHasEntityData(ItemStack focusStack) {
        var data = focusData(focusStack);
        return data.contains(DISLOCATION_BLOCK_ENTITY, Tag.TAG_COMPOUND)
                && !data.getCompound(DISLOCATION_BLOCK_ENTITY).isEmpty();
    }

    /** Uprising and Dislocation act on the world, so their swing waits for the server. */
    public boolean awaitsServerConfirmedSwing() {
        return kind == Kind.UPRISING || kind == Kind.DISLOCATION;
    }

    /**
     * Returns eight random points inside the block's cube; for placement the points sit 0.65
     * blocks higher.
     */
    private static List<Vec3> dislocationBurstPositions(ServerLevel level, BlockPos pos, boolean placement) {
        var positions = new ArrayList<Vec3>(8);
        for (int i = 0; i < 8; i++) {
            float x = (float) (pos.getX() + level.random.nextDouble());
            float y = (float) (pos.getY() + level.random.nextDouble()) + (placement ? 0.65F : 0.0F);
            float z = (float) (pos.getZ() + level.random.nextDouble());
            positions.add(new Vec3(x, y, z));
        }
        return positions;
    }

    /**
     * Finds the hand holding this exact stack by identity, falling back to the main hand. The
     * swing is also sent to the player's own client when the player has a connection.
     */
    private static void swingFromServer(Player player, ItemStack wandStack) {
        var hand = player.getMainHandItem() == wandStack
                ? InteractionHand.MAIN_HAND
                : player.getOffhandItem() == wandStack ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        boolean updateSelf = player instanceof ServerPlayer serverPlayer
                && serverPlayer.connection != null;
        player.swing(hand, updateSelf);
    }

    /**
     * Refuses air, unbreakable blocks (negative destroy speed), moving-piston and piston-head
     * blocks, and anything on Thaumcraft's portable hole blacklist.
     */
    private static boolean canMove(ServerLevel level, BlockPos pos, BlockState state) {
        return !state.isAir()
                && state.getDestroySpeed(level, pos) >= 0.0F
                && !state.is(Blocks.MOVING_PISTON)
                && !state.is(Blocks.PISTON_HEAD)
                && !ThaumcraftApi.portableHoleBlackList.contains(state.getBlock());
    }

    /**
     * The level's interaction check and the player's permission to use the item on that face must
     * both pass.
     */
    private static boolean canModify(Level level, Player player, ItemStack wandStack, BlockPos pos, Direction side) {
        return level.mayInteract(player, pos) && player.mayUseItemAt(pos, side, wandStack);
    }

    /**
     * Checks, then charges. If either step fails, the player gets the not-enough-vis notice and
     * the use ends.
     */
    private static boolean consume(Level level, Player player, ItemStack wandStack, WandCastingItem wand, AspectList cost) {
        if (wand.consumeVisCost(wandStack, player, cost, false) && wand.consumeVisCost(wandStack, player, cost, true)) {
            return true;
        }
        stopWithVisFailure(level, player);
        return false;
    }

    /**
     * Shows the message on the action bar, plays the fail sound, ends the use, and returns false
     * for callers to pass on.
     */
    private static boolean stopWithVisFailure(Level level, Player player) {
        player.displayClientMessage(
                Component.translatable("message.thaumcraft.wand.not_enough_vis"), true);
        level.playSound(null, player.blockPosition(), SoundEvents.DISPENSER_FAIL,
                SoundSource.PLAYERS, 0.35F, 1.25F);
        player.releaseUsingItem();
        return false;
    }

    private static boolean stop(Player player) {
        player.releaseUsingItem();
        return false;
    }

    /**
     * copyTag returns a copy, so reading never changes the stack; all writes go through
     * CustomData.update.
     */
    private static CompoundTag focusData(ItemStack focusStack) {
        return focusStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static CompoundTag wandData(ItemStack wandStack) {
        return wandStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /**
     * A value of zero removes the key instead of storing 0. getInt reads a missing key as 0, so
     * both mean the same.
     */
    private static void setWandInt(ItemStack wandStack, String key, int value) {
        CustomData.update(DataComponents.CUSTOM_DATA, wandStack, tag -> {
            if (value == 0) {
                tag.remove(key);
            } else {
                tag.putInt(key, value);
            }
        });
    }

    private static void setSmeltProgress(ItemStack wandStack, String target, int progress) {
        CustomData.update(DataComponents.CUSTOM_DATA, wandStack, tag -> {
            tag.putString(SMELT_TARGET, target);
            tag.putInt(SMELT_PROGRESS, progress);
        });
    }

    private static void clearSmeltProgress(ItemStack wandStack) {
        CustomData.update(DataComponents.CUSTOM_DATA, wandStack, tag -> {
            tag.remove(SMELT_TARGET);
            tag.remove(SMELT_PROGRESS);
        });
    }

    /**
     * Reads alternating aspect and amount pairs: cost(AIR, 5, ENTROPY, 5) adds two entries. A
     * trailing unpaired value is ignored, and a value of the wrong type fails its cast.
     */
    private static AspectList cost(Object... values) {
        var list = new AspectList();
        for (int i = 0; i + 1 < values.length; i += 2) {
            list.add((Aspect) values[i], (Integer) values[i + 1]);
        }
        return list;
    }

    /**
     * Switches on this enum that have no default, such as focusColor, focusSortingKey and visCost,
     * must cover every constant. A new constant therefore needs a branch in each of them.
     */
    public enum Kind {
        UPRISING,
        DISLOCATION,
        TELEKINESIS,
        SMELT,
        MENDING,
        ENDER_RIFT,
        DISTORTION,
        SHADOWBEAM,
        EXPERIENCE_DRAIN,
        CELESTIAL_RECALL
    }
}
