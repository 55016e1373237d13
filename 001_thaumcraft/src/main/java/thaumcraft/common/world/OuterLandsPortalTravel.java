/*
 * Moves a server player between the overworld and the Outer Lands dimension through eldritch
 * portal blocks. tryTravel first checks that the player is not riding or carrying anything, then
 * checks a contact cooldown kept as a tick stamp in the player's persistent data. It then picks
 * the other dimension as the target, resolves a destination portal there, teleports the player
 * next to it and, when entering, completes the ENTEROUTER research. Return trips prefer the
 * overworld portal recorded in the maze saved data and otherwise use the nearest loaded portal
 * within 128 blocks. Entry either reuses a nearby portal or has the maze generator prepare an
 * entrance. A separate check removes flight and harness hovering inside the Outer Lands on every
 * twentieth tick.
 */
package thaumcraft.common.world;

import java.util.Comparator;
import java.util.Optional;
import java.util.Set;
import java.util.stream.IntStream;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import thaumcraft.common.blockentities.EldritchPortalBlockEntity;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.worldgen.OuterLandsMazeGenerator;
import thaumcraft.common.worldgen.OuterLandsMazeReservation;
import thaumcraft.common.worldgen.OuterLandsMazeSavedData;

public final class OuterLandsPortalTravel {
    public static final int PORTAL_COOLDOWN_TICKS = 100;
    public static final int PORTAL_SEARCH_RADIUS = 128;
    /**
     * Key in the player's persistent data that holds the tickCount of the last portal contact.
     */
    private static final String LAST_PORTAL_CONTACT_TICK = "ThaumcraftOuterPortalContactTick";

    private OuterLandsPortalTravel() {
    }

    /**
     * Returns false and leaves the player in place when any step fails: riding or ridden, still on
     * cooldown, target level missing, or no destination found. If canUsePortal fails, the cooldown
     * check is skipped, so the contact stamp is not refreshed.
     */
    public static boolean tryTravel(ServerPlayer player, ServerLevel sourceLevel, BlockPos sourcePortal) {
        if (!canUsePortal(player) || !contactAllowsTeleport(player)) {
            return false;
        }
        boolean leavingOuterLands = EldritchPortalBlockEntity.OUTER_LANDS.equals(sourceLevel.dimension());
        ServerLevel targetLevel = leavingOuterLands
                ? sourceLevel.getServer().overworld()
                : sourceLevel.getServer().getLevel(EldritchPortalBlockEntity.OUTER_LANDS);
        if (targetLevel == null) {
            return false;
        }
        Optional<BlockPos> destination = leavingOuterLands
                ? resolveReturnPortal(sourceLevel, targetLevel, sourcePortal)
                : resolveOuterEntrance(sourceLevel, targetLevel, sourcePortal);
        if (destination.isEmpty()) {
            return false;
        }
        // The contact is stamped on both sides of the teleport, so arriving beside the destination
        // portal counts as fresh contact and does not send the player straight back.
        markPortalContact(player);
        teleportToPortal(player, targetLevel, destination.orElseThrow());
        markPortalContact(player);
        if (!leavingOuterLands) {
            TCResearchManager.complete(player, "ENTEROUTER", true);
        }
        return true;
    }

    public static boolean canUsePortal(ServerPlayer player) {
        return !player.isPassenger() && !player.isVehicle();
    }

    /**
     * Always records the current tick, even when it refuses, so a player who stays in a portal
     * keeps resetting the timer and must stay away for 100 ticks. For example, with a stamp of
     * 200, tick 250 gives elapsed 50 and is refused, while tick 300 gives 100 and is allowed. A
     * negative elapsed, where tickCount is below the stored stamp, is allowed, and so is a missing
     * stamp.
     */
    public static boolean contactAllowsTeleport(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        int now = player.tickCount;
        boolean allowed = true;
        if (data.contains(LAST_PORTAL_CONTACT_TICK, Tag.TAG_INT)) {
            int elapsed = now - data.getInt(LAST_PORTAL_CONTACT_TICK);
            allowed = elapsed < 0 || elapsed >= PORTAL_COOLDOWN_TICKS;
        }
        data.putInt(LAST_PORTAL_CONTACT_TICK, now);
        return allowed;
    }

    private static void markPortalContact(ServerPlayer player) {
        player.getPersistentData().putInt(LAST_PORTAL_CONTACT_TICK, player.tickCount);
    }

    /**
     * The linked portal is used only if the reservation's source dimension is this overworld and
     * the block at that position is still an eldritch portal. Otherwise the search runs around the
     * same block coordinates in the overworld.
     */
    public static Optional<BlockPos> resolveReturnPortal(ServerLevel outerLands,
                                                         ServerLevel overworld,
                                                         BlockPos outerLandsPortal) {
        Optional<BlockPos> linked = OuterLandsMazeSavedData.get(outerLands)
                .findByEntrance(outerLandsPortal)
                .filter(reservation -> reservation.sourceDimension().equals(overworld.dimension()))
                .map(OuterLandsMazeReservation::sourcePortal)
                .filter(pos -> {
                    // Loads the chunk first so the block state check reads the real block, not an
                    // unloaded placeholder.
                    overworld.getChunkAt(pos);
                    return overworld.getBlockState(pos).is(TCBlocks.ELDRITCH_PORTAL.get());
                });
        if (linked.isPresent()) {
            return linked;
        }
        return findNearestPortal(overworld, outerLandsPortal, PORTAL_SEARCH_RADIUS);
    }

    /**
     * A nearby Outer Lands portal is reused only when this overworld portal has no reservation. A
     * reserved source always goes through the generator, and so does a source with no portal
     * nearby.
     */
    public static Optional<BlockPos> resolveOuterEntrance(ServerLevel overworld,
                                                          ServerLevel outerLands,
                                                          BlockPos overworldPortal) {
        Optional<BlockPos> existing = findNearestPortal(outerLands, overworldPortal, PORTAL_SEARCH_RADIUS);
        if (existing.isPresent()) {
            if (OuterLandsMazeSavedData.get(outerLands).findBySource(overworld.dimension(), overworldPortal).isPresent()) {
                return Optional.of(OuterLandsMazeGenerator.ensureEntranceReady(outerLands, overworld.dimension(), overworldPortal));
            }
            return existing;
        }
        return Optional.of(OuterLandsMazeGenerator.ensureEntranceReady(outerLands, overworld.dimension(), overworldPortal));
    }

    /**
     * Scans only chunks that are already loaded and measures a square, not a circle: each axis
     * must be within the radius. Ties are broken by lower x, then lower z, then higher y.
     * Subtraction binds before the shift, so origin x 100 with radius 128 gives chunks (-28>>4) =
     * -2 through (228>>4) = 14.
     */
    public static Optional<BlockPos> findNearestPortal(ServerLevel level, BlockPos origin, int radius) {
        int minChunkX = origin.getX() - radius >> 4;
        int maxChunkX = origin.getX() + radius >> 4;
        int minChunkZ = origin.getZ() - radius >> 4;
        int maxChunkZ = origin.getZ() + radius >> 4;
        return IntStream.rangeClosed(minChunkX, maxChunkX)
                .boxed()
                .flatMap(chunkX -> IntStream.rangeClosed(minChunkZ, maxChunkZ)
                        .filter(chunkZ -> level.hasChunk(chunkX, chunkZ))
                        .mapToObj(chunkZ -> level.getChunk(chunkX, chunkZ)))
                .flatMap(chunk -> chunk.getBlockEntities().values().stream())
                .filter(EldritchPortalBlockEntity.class::isInstance)
                .map(blockEntity -> blockEntity.getBlockPos().immutable())
                .filter(pos -> Math.abs(pos.getX() - origin.getX()) <= radius
                        && Math.abs(pos.getZ() - origin.getZ()) <= radius
                        && level.getBlockState(pos).is(TCBlocks.ELDRITCH_PORTAL.get()))
                .min(Comparator.comparingDouble((BlockPos pos) -> pos.distSqr(origin))
                        .thenComparingInt(Vec3i::getX)
                        .thenComparingInt(Vec3i::getZ)
                        .thenComparing(Comparator.comparingInt((BlockPos pos) -> pos.getY()).reversed()));
    }

    /**
     * Puts the player one block diagonally off the portal's block center. For example, portal (10,
     * 64, -5) with positiveX true and positiveZ false gives (11.5, 64, -5.5).
     */
    public static Vec3 legacyArrival(BlockPos portal, boolean positiveX, boolean positiveZ) {
        return new Vec3(
                portal.getX() + 0.5D + (positiveX ? 1.0D : -1.0D),
                portal.getY(),
                portal.getZ() + 0.5D + (positiveZ ? 1.0D : -1.0D));
    }

    private static void teleportToPortal(ServerPlayer player, ServerLevel level, BlockPos portal) {
        // Loads the destination chunk before the teleport. Velocity is cleared both before and
        // after, so no momentum carries through.
        level.getChunkAt(portal);
        // The two random flags choose one of the four diagonal corners around the portal.
        boolean positiveX = player.getRandom().nextBoolean();
        boolean positiveZ = player.getRandom().nextBoolean();
        Vec3 arrival = legacyArrival(portal, positiveX, positiveZ);
        player.setDeltaMovement(Vec3.ZERO);
        player.teleportTo(level, arrival.x, arrival.y, arrival.z, Set.of(), player.getYRot(), player.getXRot());
        player.setDeltaMovement(Vec3.ZERO);
    }

    public static boolean enforceFlightRestriction(ServerPlayer player) {
        return enforceFlightRestriction(player, EldritchPortalBlockEntity.OUTER_LANDS.equals(player.level().dimension()));
    }

    /**
     * Returns true only when it removed flight or hovering. Creative players, spectators and a
     * tickCount of 0 or below are skipped, and otherwise the check runs only when tickCount is a
     * multiple of 20.
     */
    public static boolean enforceFlightRestriction(ServerPlayer player, boolean inOuterLands) {
        if (!inOuterLands || player.getAbilities().instabuild || player.isSpectator()
                || player.tickCount <= 0 || player.tickCount % 20 != 0) {
            return false;
        }
        // Armor slot 2 is the chest slot, where a hover harness is worn.
        ItemStack chest = player.getInventory().armor.get(2);
        boolean hovering = chest.getItem() instanceof TCFunctionalItems.HoverHarnessItem && TCFunctionalItems.HoverHarnessItem.isHovering(chest);
        if (!player.getAbilities().flying && !hovering) {
            return false;
        }
        if (hovering) {
            // Toggles the harness, which isHovering has just reported as hovering.
            TCFunctionalItems.HoverHarnessItem.toggle(player);
        }
        if (player.getAbilities().flying) {
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }
        // Sends the message as a chat line (false), not as an action-bar overlay.
        player.displayClientMessage(Component.translatable("tc.break.fly").withStyle(ChatFormatting.ITALIC, ChatFormatting.GRAY), false);
        return true;
    }
}
