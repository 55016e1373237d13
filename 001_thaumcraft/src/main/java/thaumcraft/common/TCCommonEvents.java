/*
 * Connects NeoForge game events to the mod's subsystems: player login, respawn and dimension
 * change, interactions, entity and level ticks, damage, block breaks and drops, fluid placement
 * and ender pearl teleports. Most handlers are instance methods annotated with SubscribeEvent, and
 * each one forwards to a manager or item class after checking the side and the item involved.
 * Shared state is held in three static UUID-keyed collections: steered drops, per-tick hatred wand
 * uses and players in an elemental hoe harvest. Entries are removed on logout or through
 * clearRuntimeState. trackFollowingDrops or trackFollowingItem registers item entities, and
 * onEntityTick then pulls each one toward its owner every tick until it is picked up, expires or
 * loses its owner.
 */
package thaumcraft.common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.wands.IWandable;
import thaumcraft.common.aspects.ItemAspectRegistry;
import thaumcraft.common.blocks.EssentiaTubeBlock;
import thaumcraft.common.blocks.WardedGlassBlock;
import thaumcraft.common.config.TCServerConfig;
import thaumcraft.common.effects.FluxTaintMobEffect;
import thaumcraft.common.enchantments.EnchantmentRuntime;
import thaumcraft.common.entities.CrimsonHierophantEntity;
import thaumcraft.common.items.FortressArmorItem;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.items.TCItemBehaviors;
import thaumcraft.common.lib.utils.BlockUtils;
import thaumcraft.common.network.LegacyNetworkEffects;
import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.nodes.NodeCaptureService;
import thaumcraft.common.registry.TCAdvancementTriggers;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCParticles;
import thaumcraft.common.research.PlayerProgressData;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.research.ThaumometerScanManager;
import thaumcraft.common.vis.RunicShieldManager;
import thaumcraft.common.vis.TCVisHelper;
import thaumcraft.common.warp.CraftingWarpRegistry;
import thaumcraft.common.warp.TCWarpEvents;
import thaumcraft.common.warp.WarpingGearHelper;
import thaumcraft.common.world.AllayItemReturnData;
import thaumcraft.common.world.AllayThaumcraftIntegration;
import thaumcraft.common.world.AuraNodeWorldData;
import thaumcraft.common.world.CrimsonAwakening;
import thaumcraft.common.world.ElementalHoeFarmlandData;
import thaumcraft.common.world.OuterLandsPortalTravel;
import thaumcraft.common.worldgen.OuterLandsBossLifecycle;
import thaumcraft.common.worldgen.OuterLandsMazeGenerator;
import thaumcraft.common.worldgen.village.TCVillageWorldgen;

public final class TCCommonEvents {
    /**
     * Number of game ticks a tracked drop is steered before it is released; at the standard 20
     * ticks per second this is 5 seconds.
     */
    private static final int FOLLOW_TICKS = 100;
    /**
     * Keyed by item entity UUID. Each value records the owning player and the game time at which
     * steering stops. onEntityTick removes an entry on pickup, expiry or a missing owner, and
     * logout removes all entries for that player.
     */
    private static final Map<UUID, FollowingDrop> FOLLOWING_DROPS = new HashMap<>();
    /**
     * Keyed by player UUID, holding the last target and game time the hatred wand was used on, so
     * that two interact events in the same tick count as one use.
     */
    private static final Map<UUID, HandledEntityInteract> HATRED_WAND_INTERACTIONS = new HashMap<>();
    /**
     * Players whose elemental hoe area harvest is running; the block breaks that harvest causes
     * re-enter onBlockBreak and must not start another harvest.
     */
    private static final Set<UUID> HOE_HARVESTING = new HashSet<>();

    /**
     * Builds a variable-range sound event under the thaumcraft namespace; a new instance is
     * created on every call.
     */
    private static SoundEvent tcSound(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", name));
    }

    /**
     * Static collections keep their contents for the life of the JVM, so this empties them
     * together with the transient player state held by the research and item behaviour classes.
     */
    public static void clearRuntimeState() {
        FOLLOWING_DROPS.clear();
        HATRED_WAND_INTERACTIONS.clear();
        HOE_HARVESTING.clear();
        TCResearchManager.clearRuntimeState();
        TCItemBehaviors.clearAllTransientPlayerState();
        TCFunctionalItems.clearAllTransientPlayerState();
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Server players only; the client copy of a player is skipped, so initialisation and
        // syncing happen once per player.
        if (event.getEntity() instanceof ServerPlayer player) {
            initializeAndSyncPlayer(player);
        }
    }

    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        // Copies each subsystem's persistent player data from the old entity to its replacement,
        // so the data is not lost when the player entity is recreated.
        if (event.getOriginal() instanceof ServerPlayer original
            && event.getEntity() instanceof ServerPlayer clone) {
            CrimsonAwakening.copyPersistentData(original, clone);
            PlayerProgressData.copyPersistentData(original, clone);
            TCWarpEvents.copyPersistentData(original, clone);
            TCResearchManager.copyPersistentData(original, clone);
            ThaumometerScanManager.copyPersistentData(original, clone);
            RunicShieldManager.copyPersistentData(original, clone);
        }
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Respawn creates a new entity, so it runs the same initialisation and full client sync as
        // login.
        if (event.getEntity() instanceof ServerPlayer player) {
            initializeAndSyncPlayer(player);
        }
    }

    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Re-sends every sync after a dimension change, as on login.
        if (event.getEntity() instanceof ServerPlayer player) {
            initializeAndSyncPlayer(player);
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            UUID playerId = player.getUUID();
            // Drops every steered item this player owned; HATRED_WAND_INTERACTIONS and
            // HOE_HARVESTING are keyed by the player directly, so plain removes suffice.
            FOLLOWING_DROPS.entrySet().removeIf(entry -> entry.getValue().playerId.equals(playerId));
            HATRED_WAND_INTERACTIONS.remove(playerId);
            HOE_HARVESTING.remove(playerId);
            TCItemBehaviors.clearTransientPlayerState(playerId);
            TCFunctionalItems.clearTransientPlayerState(player);
        }
    }

    /**
     * Loads progress data first, then runs the migrations and auto-unlocks before any sync packet,
     * so the client receives the migrated state. Advancement replay runs last and uses the
     * completed research keys and scanned keys as they stand after the earlier steps.
     */
    private static void initializeAndSyncPlayer(ServerPlayer player) {
        PlayerProgressData.get(player);
        TCWarpEvents.onLogin(player);
        TCResearchManager.migratePersistentData(player);
        TCResearchManager.ensureAutoUnlocks(player);
        ThaumometerScanManager.migratePersistentData(player);
        RunicShieldManager.onLogin(player);
        TCNetwork.sendScanSync(player);
        TCNetwork.sendResearchSync(player, false);
        TCNetwork.sendWarpSync(player);
        TCNetwork.sendNavigationSync(player);
        TCAdvancementTriggers.replayKnownProgress(player,
                TCResearchManager.completedAdvancementKeys(player),
                ThaumometerScanManager.scannedKeys(player));
    }

    @SubscribeEvent
    public void onFinishedUsingItem(LivingEntityUseItemEvent.Finish event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            TCWarpEvents.handleFinishedUsingItem(player, event.getItem());
        }
    }

    @SubscribeEvent
    public void onItemTooltip(ItemTooltipEvent event) {
        // Tooltip lines are added in a fixed order: warping gear text, runic charge, wand
        // capacity, then the scanned-aspect heading.
        WarpingGearHelper.appendTooltip(event.getItemStack(), event.getEntity(), event.getToolTip());
        int runicCharge = RunicShieldManager.finalCharge(event.getItemStack());
        // A runic charge of zero or less adds no line.
        if (runicCharge > 0) {
            event.getToolTip().add(Component.translatable("tooltip.thaumcraft.runic_charge", runicCharge)
                    .withStyle(ChatFormatting.GOLD));
        }
        // A tooltip can be built with no player, so the wand capacity refresh, which needs one, is
        // skipped in that case.
        if (event.getEntity() != null && event.getItemStack().getItem() instanceof TCFunctionalItems.WandCastingItem wand) {
            wand.refreshCapacityTooltip(event.getItemStack(), event.getEntity(), event.getToolTip());
        }
        appendScannedAspectHeading(event);
    }

    /**
     * Adds the heading only when the player has scanned this stack and the registry gives it at
     * least one aspect. copyWithCount(1) makes the lookup the same whatever the stack size.
     */
    private static void appendScannedAspectHeading(ItemTooltipEvent event) {
        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();
        if (player == null || !ThaumometerScanManager.hasBeenScanned(player, stack)) {
            return;
        }
        AspectList aspects = ItemAspectRegistry.getObjectTags(stack.copyWithCount(1));
        if (aspects.isEmpty()) {
            return;
        }
        event.getToolTip().add(Component.translatable("tooltip.thaumcraft.scanned_aspects")
                .withStyle(ChatFormatting.DARK_PURPLE));
    }

    @SubscribeEvent
    public void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        Player player = event.getEntity();
        // Runs on the server only, so sticky warp is added once per craft and not again on the
        // client.
        if (player.level().isClientSide) {
            return;
        }
        int warp = CraftingWarpRegistry.getWarp(event.getCrafting());
        // Only a positive warp value is applied, and none when the server config's wuss mode is
        // on.
        if (warp > 0 && !TCServerConfig.wussMode()) {
            TCWarpEvents.addStickyWarp(player, warp);
        }
    }

    /**
     * AABB(pos) is the 1x1x1 block cell, and inflate(2.0) widens it to 5x5x5 blocks centred on it.
     * Only items at most 8 ticks old are taken, which limits the catch to drops that just spawned
     * from the break.
     */
    public static void trackFollowingDrops(Level level, Player player, BlockPos pos) {
        trackFollowingDrops(level, player, new AABB(pos).inflate(2.0), true);
    }

    /**
     * Tracks every live item in the given box, whatever its age.
     */
    public static void trackFollowingDrops(Level level, Player player, AABB area) {
        trackFollowingDrops(level, player, area, false);
    }

    /**
     * Both public variants end here; on the client it does nothing, because the map is driven by
     * server ticks.
     */
    private static void trackFollowingDrops(Level level, Player player, AABB area, boolean freshOnly) {
        if (level.isClientSide) {
            return;
        }

        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, area,
                candidate -> candidate.isAlive() && (!freshOnly || candidate.tickCount <= 8))) {
            trackFollowingItem(level, player, item);
        }
    }

    /**
     * Expiry is current game time plus FOLLOW_TICKS, for example time 1000 gives 1100. Tracking
     * the same item again replaces its entry and restarts that window. Gravity and block collision
     * are turned off so the item can fly straight through terrain toward the player.
     */
    public static void trackFollowingItem(Level level, Player player, ItemEntity item) {
        if (level.isClientSide || !item.isAlive()) {
            return;
        }

        FOLLOWING_DROPS.put(item.getUUID(), new FollowingDrop(player.getUUID(), level.getGameTime() + FOLLOW_TICKS, 20));
        item.setPickUpDelay(0);
        item.setNoGravity(true);
        item.noPhysics = true;
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // A wand clicked on an essentia tube forces the block's use action to run. This check
        // comes before the server test, so it applies on both sides.
        if (event.getItemStack().getItem() instanceof TCFunctionalItems.WandCastingItem
                && event.getLevel().getBlockState(event.getPos()).getBlock() instanceof EssentiaTubeBlock) {
            event.setUseBlock(TriState.TRUE);
        }

        if (!(event.getLevel() instanceof ServerLevel server)) {
            return;
        }

        // Handlers are tried in order: multiblock formation, then an IWandable block entity or
        // block, then node capture. The first that succeeds cancels the event with its result.
        if (TCFunctionalItems.WandCastingItem.tryFormMultiblock(server, event.getPos(), event.getEntity(), event.getItemStack(), event.getFace())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        // A block or block entity that reacts to a wand gets the wand's click.
        Object clicked = server.getBlockEntity(event.getPos()) instanceof IWandable wandable ? wandable : server.getBlockState(event.getPos()).getBlock();
        // The block entity takes precedence over the block when it implements IWandable; otherwise
        // the block itself is tested.
        if (event.getItemStack().getItem() instanceof TCFunctionalItems.WandCastingItem && clicked instanceof IWandable wandable) {
            InteractionResult result = wandable.onWandRightClick(server, event.getItemStack(), event.getEntity(), event.getPos(), event.getFace());
            // A result that does not consume the action falls through, so node capture still gets
            // a chance.
            if (result.consumesAction()) {
                event.setCanceled(true);
                event.setCancellationResult(result);
                return;
            }
        }

        // Called for any held item; tryCapture decides whether the item and position qualify.
        if (NodeCaptureService.tryCapture(server, event.getPos(), event.getEntity(), event.getItemStack())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        Direction face = event.getFace();
        // Only the start of a left click with a known face is used; later progress actions and a
        // null face are ignored.
        if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START || face == null) {
            return;
        }
        // The clicked face is stored for the tool's later area-mining logic; a held item can be
        // only one of the two types.
        if (event.getItemStack().getItem() instanceof TCItemBehaviors.ElementalShovelItem) {
            TCItemBehaviors.ElementalShovelItem.rememberMiningFace(event.getEntity(), face);
        } else if (event.getItemStack().getItem() instanceof TCItemBehaviors.PrimalCrusherItem) {
            TCItemBehaviors.PrimalCrusherItem.rememberMiningFace(event.getEntity(), face);
        }
    }

    @SubscribeEvent
    public void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        // Both interact events run the same logic. When both fire for one click, the per-tick
        // check in handleHatredWandEntityInteract keeps the wand from being used twice.
        if (event.getEntity() instanceof ServerPlayer player) {
            AllayThaumcraftIntegration.rememberPotentialOwner(player, event.getItemStack(), event.getTarget());
        }
        if (handleHatredWandEntityInteract(event.getEntity(), event.getItemStack(), event.getTarget())) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            AllayThaumcraftIntegration.rememberPotentialOwner(player, event.getItemStack(), event.getTarget());
        }
        if (handleHatredWandEntityInteract(event.getEntity(), event.getItemStack(), event.getTarget())) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        // The type checks are independent, so a server player runs the LivingEntity, Player and
        // ServerPlayer branches in the same tick.
        if (entity instanceof Allay allay) {
            AllayThaumcraftIntegration.tick(allay);
        }
        if (entity instanceof Villager villager) {
            TCVillageWorldgen.tickLegacyVillager(villager);
        }
        if (entity instanceof LivingEntity living) {
            TCItemBehaviors.HatredWandItem.tickHatred(living);
        }
        if (entity instanceof Player player) {
            applyHasteEnchantment(player);
        }
        if (entity instanceof ServerPlayer serverPlayer) {
            TCFunctionalItems.HoverHarnessItem.clearFlightIfUnequipped(serverPlayer);
            OuterLandsPortalTravel.enforceFlightRestriction(serverPlayer);
            RunicShieldManager.tick(serverPlayer);
            TCWarpEvents.tickPlayer(serverPlayer);
            // Repair runs every 40 ticks, which is 2 seconds, for players not in creative mode;
            // the tickCount > 0 test skips the entity's first tick.
            if (!serverPlayer.getAbilities().instabuild
                    && serverPlayer.tickCount > 0
                    && serverPlayer.tickCount % 40 == 0) {
                repairEnchantedEquipment(serverPlayer);
            }
        }
        // The rest applies only to server-side item entities. Bath salts, then aspect orb
        // absorption, are checked before steering, and either one ends the handling for this tick.
        if (!(entity instanceof ItemEntity item) || item.level().isClientSide) {
            return;
        }
        if (tryDissolveBathSalts(item)) {
            return;
        }
        if (tryAbsorbAspectOrbSurrogate(item)) {
            return;
        }

        FollowingDrop following = FOLLOWING_DROPS.get(item.getUUID());
        if (following == null) {
            return;
        }

        // On death or expiry the entry is dropped and the item's gravity and collision are
        // restored, so it falls normally again.
        if (!item.isAlive() || item.level().getGameTime() > following.expireAt) {
            FOLLOWING_DROPS.remove(item.getUUID());
            item.setNoGravity(false);
            item.noPhysics = false;
            return;
        }

        ServerLevel level = (ServerLevel)item.level();
        // getPlayerByUUID searches only this level, so an owner in another dimension counts as
        // missing and the item is released.
        Player owner = level.getPlayerByUUID(following.playerId);
        if (owner == null || !owner.isAlive()) {
            FOLLOWING_DROPS.remove(item.getUUID());
            item.setNoGravity(false);
            item.noPhysics = false;
            return;
        }

        // The target is the vertical midpoint of the owner's bounding box.
        Vec3 target = owner.position().add(0.0D, owner.getBbHeight() * 0.5D, 0.0D);
        Vec3 delta = target.subtract(item.position());
        double distance = delta.length();
        // Within 1.15 blocks the item is handed over. The count is read before add because add
        // shrinks the stack by what it stores. If add reports failure, the vanilla playerTouch
        // pickup runs instead.
        if (distance <= 1.15D) {
            FOLLOWING_DROPS.remove(item.getUUID());
            item.setNoGravity(false);
            item.noPhysics = false;
            ItemStack stack = item.getItem();
            int count = stack.getCount();
            if (owner.getInventory().add(stack)) {
                owner.take(item, count);
                item.discard();
            } else {
                item.playerTouch(owner);
            }
            return;
        }

        // Counts age down each steered tick, never below 1.
        following.age = Math.max(1, following.age - 1);
        // Speed is 0.18 blocks per tick per block of distance, clamped to 0.22 to 0.85. Distance 3
        // gives 0.54, distance 10 gives 1.8 capped to 0.85, and distance 1.2 gives 0.216 raised to
        // 0.22.
        double speed = Math.max(0.22D, Math.min(0.85D, distance * 0.18D));
        item.setDeltaMovement(delta.normalize().scale(speed));
        // Marks the velocity so it is sent to clients. The pickup delay is reset to 0 each tick so
        // the item stays collectable.
        item.hurtMarked = true;
        item.setPickUpDelay(0);
        sendFollowingSparkle(level, item);
    }

    private static void applyHasteEnchantment(Player player) {
        EnchantmentRuntime.applyHaste(player);
    }

    public static void repairEnchantedEquipment(Player player) {
        EnchantmentRuntime.repairEnchantedEquipment(player);
    }

    /**
     * Returns true when the event should be cancelled as handled. Any non-wand item and any
     * non-living target give false on both sides, and the client also gives false once a target is
     * found.
     */
    private static boolean handleHatredWandEntityInteract(Player player, ItemStack stack, Entity target) {
        if (!(stack.getItem() instanceof TCItemBehaviors.HatredWandItem)) {
            return false;
        }

        LivingEntity livingTarget = resolveHatredWandTarget(target);
        if (livingTarget == null) {
            return false;
        }

        if (player.level().isClientSide) {
            return false;
        }

        long gameTime = player.level().getGameTime();
        UUID playerId = player.getUUID();
        UUID targetId = livingTarget.getUUID();
        // Same target already handled in this tick: report it as handled without using the wand again.
        HandledEntityInteract last = HATRED_WAND_INTERACTIONS.get(playerId);
        if (last != null && last.gameTime == gameTime && last.targetId.equals(targetId)) {
            return true;
        }

        // The use is recorded before the wand acts, so a second event in this tick returns early
        // even if useOnTarget triggers further interaction.
        HATRED_WAND_INTERACTIONS.put(playerId, new HandledEntityInteract(targetId, gameTime));
        TCItemBehaviors.HatredWandItem.useOnTarget(stack, player, livingTarget);
        return true;
    }

    /**
     * A click on an ender dragon part resolves to the dragon itself; any other non-living entity
     * yields null.
     */
    private static LivingEntity resolveHatredWandTarget(Entity target) {
        if (target instanceof LivingEntity livingTarget) {
            return livingTarget;
        }
        if (target instanceof EnderDragonPart dragonPart) {
            return dragonPart.parentMob;
        }
        return null;
    }

    /**
     * Salts dissolve only after at least 199 ticks on the ground and only in a water source block.
     * That block becomes purifying fluid, and flag 3 both updates neighbours and sends the change
     * to clients. Returning true tells onEntityTick the item is gone.
     */
    public static boolean tryDissolveBathSalts(ItemEntity item) {
        if (!item.getItem().is(TCItems.BATH_SALTS.get()) || item.tickCount < 199) {
            return false;
        }
        if (!(item.level() instanceof ServerLevel level)) {
            return false;
        }

        BlockPos pos = item.blockPosition();
        // Flowing water fails the source check, so only a full water block is converted.
        if (!level.getBlockState(pos).is(Blocks.WATER) || !level.getFluidState(pos).isSource()) {
            return false;
        }

        level.setBlock(pos, TCBlocks.PURIFYING_FLUID.get().defaultBlockState(), 3);
        item.discard();
        return true;
    }

    /**
     * Runs at highest priority, before other death listeners. Allay item recovery and boss
     * lifecycle run for every server-side death.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        if (entity instanceof Allay allay) {
            AllayThaumcraftIntegration.recoverItemsOnDeath(allay);
        }
        OuterLandsBossLifecycle.onBossDeath(level, entity);
        // A mob transformed by flux taint gets neither the awakening nor the aspect drops.
        if (FluxTaintMobEffect.transformOnDeath(level, entity)) {
            return;
        }
        // Only deaths whose causing entity is a player continue, which includes projectiles fired
        // by a player.
        if (!(event.getSource().getEntity() instanceof Player)) {
            return;
        }
        if (entity instanceof CrimsonHierophantEntity
                && event.getSource().getEntity() instanceof ServerPlayer player) {
            CrimsonAwakening.awaken(player);
        }

        // Each primal aspect rolls independently with a 1 in 6 chance, and each hit spawns an
        // amount from 1 to 3.
        for (Aspect aspect : Aspect.primals()) {
            if (level.random.nextInt(6) == 0) {
                TCVisHelper.spawnAspectOrbSurrogate(level, entity, aspect, 1 + level.random.nextInt(3));
            }
        }
    }

    @SubscribeEvent
    public void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // World subsystems tick once per server level tick, in this fixed order.
        ElementalHoeFarmlandData.get(level).tick(level);
        AuraNodeWorldData.get(level).tick(level);
        AllayItemReturnData.get(level).tick(level);
        OuterLandsMazeGenerator.tick(level);
        OuterLandsBossLifecycle.tick(level);
    }

    @SubscribeEvent
    public void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof Player player)) {
            return;
        }
        // For a multi-block placement every replaced position is checked as well, and the event is
        // cancelled if any position is blocked.
        boolean blocked = OuterLandsBossLifecycle.isBuildingBlocked(level, event.getPos(), player);
        if (!blocked && event instanceof BlockEvent.EntityMultiPlaceEvent multiPlace) {
            blocked = multiPlace.getReplacedBlockSnapshots().stream()
                    .anyMatch(snapshot -> OuterLandsBossLifecycle.isBuildingBlocked(level, snapshot.getPos(), player));
        }
        if (blocked) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide) {
            return;
        }
        // The steps run in order on the running amount: crimson melee boost, fortress mask
        // effects, fortress armor reduction, then runic shield absorption, so each later step sees
        // the earlier changes.
        if (event.getSource().getEntity() instanceof ServerPlayer attacker
                && entity != attacker
                && CrimsonAwakening.isTransformed(attacker)) {
            event.setAmount(CrimsonAwakening.empowerMelee(attacker, entity, event.getAmount()));
        }

        LivingEntity directAttacker = event.getSource().getEntity() instanceof LivingEntity living ? living : null;
        // Mask 2 heals an attacking player by 1 health when maskProc succeeds. Mask 1 gives the
        // attacker of a defending player Wither for 80 ticks, which is 4 seconds.
        if (directAttacker instanceof ServerPlayer leecher
                && FortressArmorItem.equippedMask(leecher) == 2
                && FortressArmorItem.maskProc(event.getAmount(), leecher.getRandom().nextFloat(), 12.0F)) {
            leecher.heal(1.0F);
        }
        if (entity instanceof ServerPlayer defender
                && directAttacker != null
                && FortressArmorItem.equippedMask(defender) == 1
                && FortressArmorItem.maskProc(event.getAmount(), defender.getRandom().nextFloat(), 10.0F)) {
            directAttacker.addEffect(new MobEffectInstance(
                    MobEffects.WITHER, 80));
        }

        if (entity instanceof ServerPlayer fortressWearer) {
            boolean magic = event.getSource().is(Tags.DamageTypes.IS_MAGIC);
            boolean fireOrExplosion = event.getSource().is(DamageTypeTags.IS_FIRE)
                    || event.getSource().is(DamageTypeTags.IS_EXPLOSION);
            boolean bypassesArmor = event.getSource().is(DamageTypeTags.BYPASSES_ARMOR);
            float fortressRatio = FortressArmorItem.protectionRatio(fortressWearer, magic, fireOrExplosion, bypassesArmor);
            if (fortressRatio > 0.0F) {
                // The armor reduction becomes the larger of the vanilla reduction and ratio times
                // damage, capped at the damage. Damage 10, ratio 0.3 and vanilla 2 give max(2, 3)
                // = 3. A ratio of 1.2 would give 12, which is capped to 10.
                event.addReductionModifier(DamageContainer.Reduction.ARMOR, (container, vanillaReduction) -> {
                    float desired = Math.max(vanillaReduction, container.getNewDamage() * fortressRatio);
                    return Math.min(container.getNewDamage(), desired);
                });
            }
        }

        // The shield absorbs from the amount left after the earlier steps, and only when it is
        // still positive.
        if (entity instanceof ServerPlayer player && event.getAmount() > 0.0F) {
            event.setAmount(RunicShieldManager.absorb(player, event.getSource(), event.getAmount()));
        }
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        // Server-side breaks only; client events return immediately.
        if (!(event.getLevel() instanceof Level level) || level.isClientSide) {
            return;
        }

        // Warded glass can be broken only by a creative player whom mayRemove allows. The early
        // return keeps tool effects from applying to it.
        if (event.getState().is(TCBlocks.WARDED_GLASS.get())) {
            if (!player.getAbilities().instabuild || !WardedGlassBlock.mayRemove(level, event.getPos(), player)) {
                event.setCanceled(true);
            }
            return;
        }

        ItemStack stack = player.getMainHandItem();
        // Sneaking turns off the hoe and axe area effects, and the block breaks normally.
        if (player.isShiftKeyDown()) {
            return;
        }

        if (stack.getItem() instanceof TCItemBehaviors.ElementalHoeItem
                && TCItemBehaviors.ElementalHoeItem.isMatureCrop(event.getState())
                && level instanceof ServerLevel serverLevel) {
            UUID playerId = player.getUUID();
            // add returns false while this player's harvest is already running. The nested break
            // events fired by harvestMatureArea therefore break normally instead of recursing. The
            // finally block clears the flag even if the harvest throws.
            if (!HOE_HARVESTING.add(playerId)) {
                return;
            }
            event.setCanceled(true);
            try {
                TCItemBehaviors.ElementalHoeItem.harvestMatureArea(serverLevel, player, stack, event.getPos());
            } finally {
                HOE_HARVESTING.remove(playerId);
            }
            return;
        }

        if (stack.getItem() instanceof TCItemBehaviors.ElementalAxeItem && event.getState().is(BlockTags.LOGS)) {
            BlockPos origin = event.getPos();
            // The axe removes the furthest connected log of the same block instead of the clicked
            // one. When that is the clicked log itself, for example a lone log, the break proceeds
            // normally.
            BlockPos furthest = BlockUtils.findFurthestConnectedLog(level, origin, event.getState().getBlock());
            if (furthest.equals(origin)) {
                return;
            }

            event.setCanceled(true);
            boolean dropBlock = !player.getAbilities().instabuild;
            // Drops and durability loss apply only outside creative mode. The last argument is the
            // neighbour-update recursion limit. Effects play only if the destroy actually
            // succeeded.
            if (level.destroyBlock(furthest, dropBlock, player, 512)) {
                if (!player.getAbilities().instabuild) {
                    stack.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
                }
                if (level instanceof ServerLevel serverLevel) {
                    LegacyNetworkEffects.blockBubble(serverLevel, origin, 0xFF5454FF);
                }
                level.playSound(null, furthest, SoundEvents.WOOD_BREAK, SoundSource.BLOCKS, 0.6F, 1.0F);
                level.playSound(null, furthest, tcSound("bubble"), SoundSource.BLOCKS, 0.15F, 1.0F);
            }
            return;
        }

    }

    @SubscribeEvent
    public void onBlockDrops(BlockDropsEvent event) {
        ItemStack tool = event.getTool();
        if (!(tool.getItem() instanceof TCItemBehaviors.ElementalPickaxeItem)) {
            return;
        }

        // AIR means the broken block has no native cluster, so the drops are left as they are.
        Item cluster = TCItemBehaviors.ElementalPickaxeItem.nativeClusterFor(event.getState());
        if (cluster == Items.AIR) {
            return;
        }

        ServerLevel level = event.getLevel();
        // The fortune level of the tool is looked up through the enchantment registry and passed
        // into the chance calculation.
        int fortune = EnchantmentHelper.getItemEnchantmentLevel(level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.FORTUNE), tool);
        float chance = TCItemBehaviors.ElementalPickaxeItem.nativeClusterChance(event.getState(), fortune);
        boolean converted = false;
        for (ItemEntity drop : event.getDrops()) {
            ItemStack original = drop.getItem();
            // Each drop rolls on its own, and nextFloat lies in [0, 1). A chance of 0 never
            // converts and a chance of 1 or more always does. A converted drop keeps its stack
            // count.
            if (original.isEmpty() || level.random.nextFloat() >= chance) {
                continue;
            }
            drop.setItem(new ItemStack(cluster, original.getCount()));
            converted = true;
        }
        // One sound is played if any drop converted, with pitch varied between 0.7 and 0.9.
        if (converted) {
            level.playSound(null, event.getPos(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS,
                    0.2F, 0.7F + level.random.nextFloat() * 0.2F);
        }
    }

    @SubscribeEvent
    public void onFluidPlaceBlock(BlockEvent.FluidPlaceBlockEvent event) {
        BlockState currentState = event.getLevel().getBlockState(event.getPos());
        // If the original, new or current state is an aura node, the original state is put back
        // and the event cancelled. Fluid therefore neither replaces a node nor places one.
        if (event.getOriginalState().is(TCBlocks.AURA_NODE.get())
                || event.getState().is(TCBlocks.AURA_NODE.get())
                || currentState.is(TCBlocks.AURA_NODE.get())) {
            event.setNewState(event.getOriginalState());
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onEnderPearlTeleport(EntityTeleportEvent.EnderPearl event) {
        ServerLevel level = event.getPlayer().serverLevel();
        BlockPos targetPos = BlockPos.containing(event.getTarget());
        BlockPos pearlPos = event.getPearlEntity().blockPosition();
        // The teleport is blocked when warded glass is within 5 of either the landing block or the
        // pearl's own block.
        if (!WardedGlassBlock.isNearby(level, targetPos, 5)
                && !WardedGlassBlock.isNearby(level, pearlPos, 5)) {
            return;
        }
        // The pearl entity is removed along with the cancel, and the player gets an action-bar
        // message, a sound and 24 portal particles at the landing block's centre.
        event.setCanceled(true);
        event.getPearlEntity().discard();
        event.getPlayer().displayClientMessage(Component.translatable("message.thaumcraft.warded_ender_pearl"), true);
        level.playSound(null, targetPos, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 0.55F, 0.7F);
        level.sendParticles(ParticleTypes.PORTAL,
                targetPos.getX() + 0.5, targetPos.getY() + 0.5, targetPos.getZ() + 0.5,
                24, 0.45, 0.45, 0.45, 0.02);
    }

    /**
     * Returns true when the break was replaced by dropping the smelted result. It requires a
     * server level, a non-creative player, a block mineable with a pickaxe that the player may
     * harvest, a block item, and a smelting recipe with a non-empty result.
     */
    private static boolean smeltMineBlock(BlockEvent.BreakEvent event, Level level, Player player, ItemStack tool) {
        if (!(level instanceof ServerLevel serverLevel) || player.getAbilities().instabuild) {
            return false;
        }

        BlockState state = event.getState();
        if (!state.is(BlockTags.MINEABLE_WITH_PICKAXE)
                || !player.hasCorrectToolForDrops(state)) {
            return false;
        }

        ItemStack blockStack = new ItemStack(state.getBlock().asItem());
        if (blockStack.isEmpty()) {
            return false;
        }

        SingleRecipeInput input = new SingleRecipeInput(blockStack);
        RecipeHolder<SmeltingRecipe> recipe = serverLevel.getServer().getRecipeManager()
                .getRecipeFor(RecipeType.SMELTING, input, serverLevel).orElse(null);
        if (recipe == null) {
            return false;
        }

        ItemStack result = recipe.value().assemble(input, serverLevel.registryAccess()).copy();
        if (result.isEmpty()) {
            return false;
        }

        BlockPos pos = event.getPos();
        // The event is cancelled and the break done here: the vanilla block-break effect plays,
        // the block becomes air, and the smelted stack drops in its place. The tool takes 1
        // durability.
        event.setCanceled(true);
        level.levelEvent(player, 2001, pos, Block.getId(state));
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        Block.popResource(level, pos, result);
        tool.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
        level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.18F, 1.8F);
        // Sparkle particles appear on about one break in three.
        if (serverLevel.random.nextInt(3) == 0) {
            serverLevel.sendParticles(TCParticles.EARTH_SPARKLE.get(),
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    6, 0.25, 0.25, 0.25, 0.0);
        }
        return true;
    }

    /**
     * About one call in three returns at once. Each remaining call places one particle at the
     * item's previous-tick position, jittered by the difference of two random floats times 0.125,
     * so within 0.125 on each axis.
     */
    private static void sendFollowingSparkle(ServerLevel level, ItemEntity item) {
        if (level.random.nextInt(3) == 0) {
            return;
        }
        double x = item.xo + (level.random.nextFloat() - level.random.nextFloat()) * 0.125D;
        double y = item.yo + item.getBbHeight() * 0.5D + (level.random.nextFloat() - level.random.nextFloat()) * 0.125D;
        double z = item.zo + (level.random.nextFloat() - level.random.nextFloat()) * 0.125D;
        level.sendParticles(TCParticles.FOLLOWING_SPARKLE.get(), x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    /**
     * Checks live players within the item's box grown by 1.25 blocks. The first player whose
     * absorb succeeds gets the pickup animation and sound, and the method returns true.
     */
    private static boolean tryAbsorbAspectOrbSurrogate(ItemEntity item) {
        if (!(item.level() instanceof ServerLevel level)) {
            return false;
        }
        for (Player player : level.getEntitiesOfClass(Player.class, item.getBoundingBox().inflate(1.25D),
                LivingEntity::isAlive)) {
            if (TCVisHelper.tryAbsorbAspectOrbSurrogate(item, player)) {
                player.take(item, 1);
                level.playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS,
                        0.1F, 0.5F + level.random.nextFloat() * 0.6F);
                return true;
            }
        }
        return false;
    }

    /**
     * Steering record for one item: owner UUID, the game time at which steering stops, and an age
     * that starts at 20 and falls by one per steered tick, never below 1.
     */
    private static final class FollowingDrop {
        private final UUID playerId;
        private final long expireAt;
        private int age;

        private FollowingDrop(UUID playerId, long expireAt, int age) {
            this.playerId = playerId;
            this.expireAt = expireAt;
            this.age = age;
        }
    }

    /**
     * Last hatred wand use by a player: the living target's UUID and the game time of that use.
     */
    private static final class HandledEntityInteract {
        private final UUID targetId;
        private final long gameTime;

        private HandledEntityInteract(UUID targetId, long gameTime) {
            this.targetId = targetId;
            this.gameTime = gameTime;
        }
    }
}
