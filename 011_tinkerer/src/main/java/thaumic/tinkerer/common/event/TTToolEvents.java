/*
 * Server-side event handlers that give awakened ichorium tools their extra mining and combat
 * behaviour, plus upkeep of each player's soul hearts. A left-click on a block may first swap the
 * held awakened tool for one that fits the block when protoclay is carried, may open a bedrock
 * portal or remove bedrock, and otherwise records the clicked face; the later break event reads
 * that face to mine extra blocks according to the tool's mode. Two thread-local flags are raised
 * while the handlers themselves break blocks or attack entities, so the events those actions fire
 * again return early instead of recursing. Sword mode 2 adds soul hearts, which the
 * incoming-damage handler spends to lower damage; login, respawn and dimension change write the
 * stored count back, and login also runs a one-time warp grant guarded by a persistent flag.
 */
package thaumic.tinkerer.common.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import thaumcraft.common.research.PlayerProgressData;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.warp.TCWarpEvents;

import thaumic.tinkerer.common.config.TTServerConfig;
import thaumic.tinkerer.common.item.AwakenedIchoriumAxeItem;
import thaumic.tinkerer.common.item.AwakenedIchoriumPickaxeItem;
import thaumic.tinkerer.common.item.AwakenedIchoriumShovelItem;
import thaumic.tinkerer.common.item.AwakenedIchoriumSwordItem;
import thaumic.tinkerer.common.item.AwakenedIchoriumTool;
import thaumic.tinkerer.common.item.SoulHeartData;
import thaumic.tinkerer.common.registry.TTBlocks;
import thaumic.tinkerer.common.registry.TTItems;
import thaumic.tinkerer.common.world.BedrockPortalTravel;

@EventBusSubscriber(modid = "thaumic_tinkerer")
public final class TTToolEvents {
    /**
     * True while mineAwakenedBlocks is destroying extra blocks; each destroyBlock fires BreakEvent
     * again, and this flag makes both block handlers ignore those nested events so area mining
     * does not chain outward.
     */
    private static final ThreadLocal<Boolean> EXTRA_BREAKING = ThreadLocal.withInitial(() -> false);
    /**
     * True while the mode 1 sword sweep calls player.attack, which fires AttackEntityEvent for
     * each hit; the flag stops those nested events from starting sweeps of their own.
     */
    private static final ThreadLocal<Boolean> AREA_ATTACKING = ThreadLocal.withInitial(() -> false);

    private TTToolEvents() {
    }

    @SubscribeEvent
    public static void onBlockAttack(PlayerInteractEvent.LeftClickBlock event) {
        // Only the first click of a mining action is handled, not the continued or aborted stages.
        if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) {
            return;
        }
        if (event.getLevel().isClientSide() || EXTRA_BREAKING.get()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // A true result means the click was already cancelled, with or without a swap, so nothing
        // below runs.
        if (trySwapAwakenedTool(event)) {
            return;
        }

        ItemStack held = player.getMainHandItem();
        if (!(held.getItem() instanceof AwakenedIchoriumTool)) {
            return;
        }

        BlockPos origin = event.getPos();
        ServerLevel level = (ServerLevel) player.level();
        BlockState originState = level.getBlockState(origin);
        // Pickaxe on overworld bedrock below y 5: in mode 1 the bedrock in the 5x5 square around
        // the origin is removed first, each dropping a bedrock item, and drops are pulled to the
        // player; in every mode the origin then becomes a bedrock portal and the click is
        // cancelled.
        if (TTServerConfig.bedrockDimensionEnabled()
                && held.getItem() instanceof AwakenedIchoriumPickaxeItem
                && event.getLevel().dimension() == Level.OVERWORLD
                && origin.getY() < 5
                && originState.is(Blocks.BEDROCK)) {
            if (AwakenedIchoriumTool.mode(held) == 1) {
                // A null face falls back to UP, which gives the horizontal square.
                Direction face = event.getFace() == null ? Direction.UP : event.getFace();
                List<BlockPos> targets = squareTargets(origin, face);
                for (BlockPos target : targets) {
                    if (!level.getBlockState(target).is(Blocks.BEDROCK)) {
                        continue;
                    }
                    level.setBlock(target, Blocks.AIR.defaultBlockState(), 3);
                    Block.popResource(level, target, new ItemStack(Blocks.BEDROCK));
                }
                attractDrops(level, player, origin, targets);
            }
            event.getLevel().setBlock(origin, TTBlocks.BEDROCK_PORTAL.get().defaultBlockState(), 3);
            event.setCanceled(true);
            return;
        }
        // Inside the bedrock dimension a pickaxe removes clicked bedrock at once by setting air,
        // so no item drops, and the click is cancelled.
        if (TTServerConfig.bedrockDimensionEnabled()
                && held.getItem() instanceof AwakenedIchoriumPickaxeItem
                && level.dimension().equals(BedrockPortalTravel.BEDROCK)
                && originState.is(Blocks.BEDROCK)) {
            level.setBlock(origin, Blocks.AIR.defaultBlockState(), 3);
            event.setCanceled(true);
            return;

        }
        // Kept per player because the break handler needs the face to orient its area and reads it
        // from here, defaulting to UP when nothing was recorded.
        LAST_MINING_FACE.put(player.getUUID(), event.getFace() == null ? Direction.UP : event.getFace());
    }

    /**
     * Runs for blocks broken by a server player holding an awakened tool in a mode other than 0,
     * and skips breaks caused by the extra mining itself.
     */
    @SubscribeEvent
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        if (EXTRA_BREAKING.get() || !(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack held = player.getMainHandItem();
        if (!(held.getItem() instanceof AwakenedIchoriumTool) || AwakenedIchoriumTool.mode(held) == 0) {
            return;
        }

        Direction face = LAST_MINING_FACE.getOrDefault(player.getUUID(), Direction.UP);
        mineAwakenedBlocks(player, event.getPos(), face, held);
    }

    /**
     * Acts only when protoclay is in the inventory (a slot index below 0 means none) and the held
     * tool is an awakened non-sword whose kind does not fit the block. It then scans the main
     * inventory for the first awakened non-sword of the right kind and swaps it into the selected
     * slot. Example: holding the awakened shovel and clicking stone with the awakened pickaxe in
     * slot 20 puts the pickaxe in hand and the shovel in slot 20. When no fitting tool is found
     * the click is still cancelled and true is returned; false means the click goes on unchanged.
     */
    private static boolean trySwapAwakenedTool(PlayerInteractEvent.LeftClickBlock event) {
        Player player = event.getEntity();
        if (player.getInventory().findSlotMatchingItem(new ItemStack(TTItems.PROTOCLAY.get())) < 0) {
            return false;
        }

        ItemStack held = player.getMainHandItem();
        if (!isAwakenedTool(held) || held.getItem() instanceof AwakenedIchoriumSwordItem) {
            return false;
        }

        BlockState state = event.getLevel().getBlockState(event.getPos());
        ToolKind required = requiredTool(state);
        if (required == null || required.matches(held)) {
            return false;
        }

        for (int slot = 0; slot < player.getInventory().items.size(); slot++) {
            ItemStack candidate = player.getInventory().items.get(slot);
            if (candidate == held || !isAwakenedTool(candidate) || candidate.getItem() instanceof AwakenedIchoriumSwordItem || !required.matches(candidate)) {
                continue;
            }
            // The selected index is a hotbar slot, and hotbar slots are the first entries of
            // items, so it can be written directly.
            int selected = player.getInventory().selected;
            player.getInventory().items.set(selected, candidate);
            player.getInventory().items.set(slot, held);
            player.getInventory().setChanged();
            event.setCanceled(true);
            return true;
        }
        event.setCanceled(true);
        return true;
    }

    /**
     * Tags are tested in the order pickaxe, shovel, axe, so a block carrying both pickaxe and
     * shovel tags counts as a pickaxe block; logs and leaves count as axe blocks; null means no
     * swap is wanted.
     */
    private static ToolKind requiredTool(BlockState state) {
        if (state.is(BlockTags.MINEABLE_WITH_PICKAXE)) {
            return ToolKind.PICKAXE;
        }
        if (state.is(BlockTags.MINEABLE_WITH_SHOVEL)) {
            return ToolKind.SHOVEL;
        }
        if (state.is(BlockTags.MINEABLE_WITH_AXE) || state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES)) {
            return ToolKind.AXE;
        }
        return null;
    }

    private enum ToolKind {
        PICKAXE,
        SHOVEL,
        AXE;

        boolean matches(ItemStack stack) {
            return switch (this) {
                case PICKAXE -> stack.getItem() instanceof AwakenedIchoriumPickaxeItem;
                case SHOVEL -> stack.getItem() instanceof AwakenedIchoriumShovelItem;
                case AXE -> stack.getItem() instanceof AwakenedIchoriumAxeItem;
            };
        }
    }

    /**
     * Returns how many blocks it broke, or 0 on a client level, a non-awakened tool, mode 0, a
     * nested call, or an origin this tool cannot mine. When called from the break event the origin
     * block is still in place, so its state is what targets are compared against. The origin is
     * excluded from the area targets, but tree felling can break it too.
     */
    public static int mineAwakenedBlocks(ServerPlayer player, BlockPos origin, Direction face, ItemStack tool) {
        if (!(player.level() instanceof ServerLevel level)) {
            return 0;
        }
        if (!(tool.getItem() instanceof AwakenedIchoriumTool) || AwakenedIchoriumTool.mode(tool) == 0 || EXTRA_BREAKING.get()) {
            return 0;
        }

        BlockState originState = level.getBlockState(origin);
        if (!canMine(tool, originState, level, origin)) {
            return 0;
        }

        // Axe mode 2 on a log fells the tree instead of using a target list, and its drops are
        // gathered at the stump.
        if (tool.getItem() instanceof AwakenedIchoriumAxeItem
                && AwakenedIchoriumTool.mode(tool) == 2
                && originState.is(BlockTags.LOGS)) {
            EXTRA_BREAKING.set(true);
            int broken;
            try {
                broken = fellLegacyTree(level, player, origin, tool, originState.getBlock());
            } finally {
                EXTRA_BREAKING.set(false);
            }
            if (broken > 0) {
                attractTreeDrops(level, origin);
            }
            return broken;
        }

        // Modes other than 1 and 2 give no targets.
        List<BlockPos> targets = switch (AwakenedIchoriumTool.mode(tool)) {
            case 1 -> squareTargets(origin, face);
            case 2 -> specializedTargets(level, origin, face, tool, originState);
            default -> List.of();
        };

        int broken = 0;
        EXTRA_BREAKING.set(true);
        try {
            for (BlockPos target : targets) {
                BlockState state = level.getBlockState(target);
                // Each target goes through the player's game mode like a normal break, which fires
                // BreakEvent again; the flag set above makes onBlockBroken ignore it.
                if (state.isAir() || !matchesSpecializedTarget(tool, originState, state)) {
                    continue;
                }
                if (canMine(tool, state, level, target) && player.gameMode.destroyBlock(target)) {
                    broken++;
                }
            }
        } finally {
            EXTRA_BREAKING.set(false);
        }

        // Drops are pulled only when at least one block broke.
        if (broken > 0) {
            attractDrops(level, player, origin, targets);
        }
        return broken;
    }

    /**
     * Builds a 5x5 square in the plane across the face's axis, leaving out the origin, so 24
     * positions. A horizontal square is centred on the origin; a vertical one spans x or z by 2
     * either side but y from 1 below to 3 above. Example: clicking the east face of a block at y
     * 64 covers y 63 to 67 and z from -2 to +2 around it.
     */
    private static List<BlockPos> squareTargets(BlockPos origin, Direction face) {
        List<BlockPos> positions = new ArrayList<>(24);
        switch (face.getAxis()) {
            case Y -> {
                for (int x = -2; x <= 2; x++) {
                    for (int z = -2; z <= 2; z++) {
                        addIfExtra(positions, origin, origin.offset(x, 0, z));
                    }
                }
            }
            case X -> {
                for (int y = -1; y <= 3; y++) {
                    for (int z = -2; z <= 2; z++) {
                        addIfExtra(positions, origin, origin.offset(0, y, z));
                    }
                }
            }
            case Z -> {
                for (int x = -2; x <= 2; x++) {
                    for (int y = -1; y <= 3; y++) {
                        addIfExtra(positions, origin, origin.offset(x, y, 0));
                    }
                }
            }
        }
        return positions;
    }

    /**
     * Leaves out the origin, which the ordinary break handles.
     */
    private static void addIfExtra(List<BlockPos> positions, BlockPos origin, BlockPos candidate) {
        if (!candidate.equals(origin)) {
            positions.add(candidate.immutable());
        }
    }

    /**
     * Pickaxe: 10 blocks in a straight line into the clicked surface, opposite the face; clicking
     * a top face gives the 10 blocks below the origin. Shovel: the column from 8 below to 7 above,
     * minus the origin, so 15 blocks. Any other tool gets no targets.
     */
    private static List<BlockPos> specializedTargets(ServerLevel level, BlockPos origin, Direction face, ItemStack tool, BlockState originState) {
        if (tool.getItem() instanceof AwakenedIchoriumPickaxeItem) {
            List<BlockPos> line = new ArrayList<>(10);
            for (int distance = 1; distance <= 10; distance++) {
                line.add(origin.relative(face.getOpposite(), distance).immutable());
            }
            return line;
        }
        if (tool.getItem() instanceof AwakenedIchoriumShovelItem) {
            List<BlockPos> column = new ArrayList<>(15);
            for (int y = -8; y < 8; y++) {
                if (y != 0) {
                    column.add(origin.offset(0, y, 0).immutable());
                }
            }
            return column;
        }
        return List.of();
    }

    /**
     * Repeatedly breaks the log farthest along a walk from the origin, so the tree is cut from its
     * far end back toward the stump. When no farther log remains the walk returns the origin
     * itself, so the origin is broken last and ends the loop; a failed or disallowed break stops
     * early. The count includes the origin when reached.
     */
    private static int fellLegacyTree(ServerLevel level, ServerPlayer player, BlockPos origin, ItemStack tool, Block logBlock) {
        int broken = 0;
        while (level.getBlockState(origin).is(logBlock)) {
            BlockPos target = legacyFurthestLog(level, origin, logBlock);
            BlockState targetState = level.getBlockState(target);
            if (!canMine(tool, targetState, level, target) || !player.gameMode.destroyBlock(target)) {
                break;
            }
            broken++;
        }
        return broken;
    }

    /**
     * Greedy walk: from the current log it scans the 5x5x5 cube around it, x ascending, y from top
     * down, z ascending, and steps to the first log of the same block, in the logs tag and
     * breakable, whose squared distance to the origin beats the previous step. Because that
     * distance must strictly grow, the walk ends. It stops when no step exists or the cube would
     * reach more than 24 blocks sideways or 48 vertically from the origin. Example: in a straight
     * trunk above (0,0,0) it steps to (0,2,0), distance 4, then (0,4,0), distance 16, and so on.
     */
    private static BlockPos legacyFurthestLog(ServerLevel level, BlockPos origin, Block logBlock) {
        BlockPos current = origin.immutable();
        double lastDistance = 0.0;
        while (true) {
            BlockPos next = null;
            for (int x = -2; x <= 2; x++) {
                for (int y = 2; y >= -2; y--) {
                    for (int z = -2; z <= 2; z++) {
                        BlockPos candidate = current.offset(x, y, z);
                        if (Math.abs(candidate.getX() - origin.getX()) > 24
                                || Math.abs(candidate.getY() - origin.getY()) > 48
                                || Math.abs(candidate.getZ() - origin.getZ()) > 24) {
                            return current;
                        }
                        BlockState state = level.getBlockState(candidate);
                        double distance = candidate.distSqr(origin);
                        if (state.is(logBlock)
                                && state.is(BlockTags.LOGS)
                                && state.getDestroySpeed(level, candidate) >= 0.0F
                                && distance > lastDistance) {
                            lastDistance = distance;
                            next = candidate.immutable();
                            break;
                        }
                    }
                    if (next != null) {
                        break;
                    }
                }
                if (next != null) {
                    break;
                }
            }
            if (next == null) {
                return current;
            }
            current = next;
        }
    }

    /**
     * Outside mode 2 any block passes; in mode 2 the shovel and axe keep only blocks of the same
     * type as the origin, while the pickaxe line takes any block that canMine allows.
     */
    private static boolean matchesSpecializedTarget(ItemStack tool, BlockState origin, BlockState candidate) {
        int mode = AwakenedIchoriumTool.mode(tool);
        if (mode != 2) {
            return true;
        }
        if (tool.getItem() instanceof AwakenedIchoriumShovelItem) {
            return candidate.is(origin.getBlock());
        }
        if (tool.getItem() instanceof AwakenedIchoriumAxeItem) {
            return candidate.is(origin.getBlock());
        }
        return true;
    }

    /**
     * Pickaxe on bedrock in the bedrock dimension is allowed before the unbreakable check, since
     * bedrock has a negative destroy speed. Pickaxe and shovel need their tag and correct-tool
     * drops; the axe needs only the axe, log or leaves tag; other tools mine nothing.
     */
    private static boolean canMine(ItemStack tool, BlockState state, Level level, BlockPos pos) {
        if (state.isAir()) {
            return false;
        }
        if (tool.getItem() instanceof AwakenedIchoriumPickaxeItem
                && state.is(Blocks.BEDROCK)
                && level.dimension().equals(BedrockPortalTravel.BEDROCK)) {
            return true;
        }
        if (state.getDestroySpeed(level, pos) < 0.0F) {
            return false;
        }
        if (tool.getItem() instanceof AwakenedIchoriumPickaxeItem) {
            return state.is(BlockTags.MINEABLE_WITH_PICKAXE) && tool.isCorrectToolForDrops(state);
        }
        if (tool.getItem() instanceof AwakenedIchoriumShovelItem) {
            return state.is(BlockTags.MINEABLE_WITH_SHOVEL) && tool.isCorrectToolForDrops(state);
        }
        if (tool.getItem() instanceof AwakenedIchoriumAxeItem) {
            return state.is(BlockTags.MINEABLE_WITH_AXE) || state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES);
        }
        return false;
    }

    /**
     * Takes the box spanning the origin and all targets, widened by one so every block is fully
     * inside, and moves every live item entity in it to one block above the player's feet,
     * including items that were there before this break.
     */
    private static void attractDrops(ServerLevel level, ServerPlayer player, BlockPos origin, List<BlockPos> targets) {
        int minX = origin.getX();
        int minY = origin.getY();
        int minZ = origin.getZ();
        int maxX = origin.getX();
        int maxY = origin.getY();
        int maxZ = origin.getZ();
        for (BlockPos target : targets) {
            minX = Math.min(minX, target.getX());
            minY = Math.min(minY, target.getY());
            minZ = Math.min(minZ, target.getZ());
            maxX = Math.max(maxX, target.getX());
            maxY = Math.max(maxY, target.getY());
            maxZ = Math.max(maxZ, target.getZ());
        }
        AABB searchBox = new AABB(minX, minY, minZ, maxX + 1.0, maxY + 1.0, maxZ + 1.0);
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, searchBox, Entity::isAlive)) {
            item.setPos(player.getX(), player.getY() + 1.0, player.getZ());
        }
    }

    /**
     * Covers 5 blocks either side horizontally, 1 below and 64 above the stump, and moves every
     * live item in that box to the centre of the stump block.
     */
    private static void attractTreeDrops(ServerLevel level, BlockPos origin) {
        AABB searchBox = new AABB(
                origin.getX() - 5.0,
                origin.getY() - 1.0,
                origin.getZ() - 5.0,
                origin.getX() + 5.0,
                origin.getY() + 64.0,
                origin.getZ() + 5.0
        );
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, searchBox, Entity::isAlive)) {
            item.setPos(origin.getX() + 0.5, origin.getY() + 0.5, origin.getZ() + 0.5);
        }
    }

    /**
     * Server side only, and only against a living, alive target whose hurtTime is 0, so a mob
     * still in its hurt animation does not set off the mode effects.
     */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (event.getEntity().level().isClientSide() || AREA_ATTACKING.get()) {
            return;
        }
        if (!(event.getTarget() instanceof LivingEntity target) || !target.isAlive() || target.hurtTime != 0) {
            return;
        }
        Player player = event.getEntity();

        ItemStack sword = player.getMainHandItem();
        if (!(sword.getItem() instanceof AwakenedIchoriumSwordItem)) {
            return;
        }

        switch (AwakenedIchoriumTool.mode(sword)) {
            case 1 -> {
                AABB box = new AABB(target.getX() - 3.0D, target.getY() - 3.0D, target.getZ() - 3.0D,
                        target.getX() + 3.0D, target.getY() + 3.0D, target.getZ() + 3.0D);
                List<Entity> nearby = new ArrayList<>();
                nearby.add(target);
                // Hits only living entities of the same class as the target, or a subclass of it,
                // within 3 blocks. The target itself is excluded from the query and added first,
                // and the swing itself is cancelled, so it is hit exactly once.
                nearby.addAll(player.level().getEntities(target, box, entity ->
                        entity instanceof LivingEntity living
                                && living.isAlive()
                                && target.getClass().isAssignableFrom(entity.getClass())));
                // Reset in finally so a failed attack cannot leave sweeps disabled on this thread.
                AREA_ATTACKING.set(true);
                try {
                    for (Entity entity : nearby) {
                        player.attack(entity);
                    }
                } finally {
                    AREA_ATTACKING.set(false);
                }
                event.setCanceled(true);
            }
            case 2 -> {
                // Mode 2 gives the target one tick of hidden resistance at amplifier 1 and adds
                // one soul heart to the attacker per qualifying hit.
                target.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 1, 1, false, false));
                SoulHeartData.add(player, 1);
            }
            default -> {
            }
        }
    }

    /**
     * High priority runs this ahead of normal-priority listeners; soul hearts absorb part of any
     * positive damage to a player and the rest is written back as the new amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player) || event.getAmount() <= 0.0F) {
            return;
        }

        float remaining = SoulHeartData.absorb(player, event.getAmount());
        event.setAmount(remaining);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            // The stored soul heart count is read and written back through set, the same step
            // taken on respawn and dimension change.
            SoulHeartData.set(serverPlayer, SoulHeartData.get(serverPlayer));
            CompoundTag data = PlayerProgressData.persistentData(serverPlayer);
            // Runs once per player: the flag in persistent data is set whether or not the research
            // check passes, and players who already have ENCHANTER gain one permanent and one
            // sticky warp.
            if (!data.getBoolean("ThaumicTinkererWarpResearchPort50Migrated")) {
                if (TCResearchManager.has(serverPlayer, "ENCHANTER")) {
                    TCWarpEvents.addPermanentWarp(serverPlayer, 1);
                    TCWarpEvents.addStickyWarp(serverPlayer, 1);
                }
                data.putBoolean("ThaumicTinkererWarpResearchPort50Migrated", true);
            }
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            SoulHeartData.set(serverPlayer, SoulHeartData.get(serverPlayer));
        }
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            SoulHeartData.set(serverPlayer, SoulHeartData.get(serverPlayer));
        }
    }

    /**
     * Face of each player's last started left-click, keyed by UUID; written by onBlockAttack and
     * read by onBlockBroken.
     */
    private static final Map<UUID, Direction> LAST_MINING_FACE = new ConcurrentHashMap<>();

    private static boolean isAwakenedTool(ItemStack stack) {
        return stack.getItem() instanceof AwakenedIchoriumTool;
    }
}
