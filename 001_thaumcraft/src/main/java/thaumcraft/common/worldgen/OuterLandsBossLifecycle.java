/*
 * Manages boss encounters in the Outer Lands dimension. A boss death reads room and role markers
 * from the entity's tags and marks that role defeated in the saved boss data. A tick handler,
 * running every 20 game ticks in that dimension only, respawns missing boss entities for
 * incomplete claims whose room chunks are entity ticking. A building check combines the maze data,
 * the boss claim data and nearby tagged mobs.
 */
package thaumcraft.common.worldgen;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import thaumcraft.Thaumcraft;
import thaumcraft.common.entities.LegacyThaumcraftMobEntity;

/** Outer Lands boss lifecycle: records defeats, keeps active rooms populated and guards building near bosses. */
public final class OuterLandsBossLifecycle {
    private static final ResourceLocation OUTER_LANDS =
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "outer_lands");
    private static final int RECONCILE_INTERVAL = 20;

    private OuterLandsBossLifecycle() {
    }

    /**
     * Returns true at the first tag that parses as a boss marker and is accepted by the saved
     * data; further tags are not examined.
     */
    public static boolean onBossDeath(ServerLevel level, LivingEntity entity) {
        OuterLandsBossSavedData data = OuterLandsBossSavedData.get(level);
        for (String tag : entity.getTags()) {
            BossRole role = parseRole(tag);
            if (role != null && data.markDefeatedRole(role.roomId(), role.role())) {
                return true;
            }
        }
        return false;
    }

    /** Periodically restores boss entities for incomplete claims whose room chunks are entity ticking. */
    public static void tick(ServerLevel level) {
        // Work happens only on game ticks that are multiples of 20, so about once a second at the
        // normal tick rate.
        if (!isOuterLands(level) || level.getGameTime() % RECONCILE_INTERVAL != 0) {
            return;
        }
        OuterLandsBossSavedData bossData = OuterLandsBossSavedData.get(level);
        OuterLandsMazeSavedData mazeData = OuterLandsMazeSavedData.get(level);
        for (OuterLandsBossSavedData.Claim claim : bossData.claims()) {
            if (claim.complete()) {
                continue;
            }
            OuterLandsBossRoom room = mazeData.findById(claim.roomId())
                    .flatMap(OuterLandsMazeReservation::bossRoom)
                    .orElse(null);
            // Rooms whose chunks are not entity ticking are skipped until a later pass, so
            // entities are only restored into simulated chunks.
            if (room == null || !OuterLandsBossRoomGenerator.areRoomChunksEntityTicking(level, room)) {
                continue;
            }
            // An exception is logged per room, so one failing room does not stop reconciliation of
            // the rest.
            try {
                OuterLandsBossRoomGenerator.ensureActiveBossEntities(level, room, claim);
                bossData.markActive(claim.roomId());
            } catch (RuntimeException exception) {
                Thaumcraft.LOGGER.error("Failed to reconcile active Outer Lands boss room {}", claim.roomId(), exception);
            }
        }
    }

    /**
     * Blocks building for non-creative players inside an active boss room while an undefeated boss of
     * that room is within 32 blocks.
     */
    public static boolean isBuildingBlocked(ServerLevel level, BlockPos pos, Player player) {
        // Creative-mode players, marked by the instabuild ability, are never blocked.
        if (!isOuterLands(level) || player == null || player.getAbilities().instabuild) {
            return false;
        }
        Optional<OuterLandsBossRoom> room = OuterLandsMazeSavedData.get(level)
                .findBossRoomAtChunk(pos.getX() >> 4, pos.getZ() >> 4);
        if (room.isEmpty()) {
            return false;
        }
        Optional<OuterLandsBossSavedData.Claim> claim = OuterLandsBossSavedData.get(level).findClaim(room.get().mazeId());
        if (claim.isEmpty() || !claim.get().active()) {
            return false;
        }
        // The search is an axis-aligned box reaching 32 blocks in each direction from the block,
        // so corners extend further than 32 blocks in straight-line distance.
        return !level.getEntitiesOfClass(LegacyThaumcraftMobEntity.class, new AABB(pos).inflate(32.0),
                entity -> isUndefeatedRoomRole(entity, claim.get())).isEmpty();
    }

    private static boolean isUndefeatedRoomRole(LegacyThaumcraftMobEntity entity,
                                                OuterLandsBossSavedData.Claim claim) {
        // A mob counts only if it carries the marker tag for this room and for a role the claim
        // expects that has not yet been defeated.
        for (String role : claim.type().expectedRoles()) {
            if (!claim.defeatedRoles().contains(role)
                    && entity.getTags().contains(OuterLandsBossRoomGenerator.entityMarker(claim.roomId(), role))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The expected tag is the prefix, a room UUID, an underscore and a role name; because a UUID
     * string contains hyphens and no underscores, the first underscore ends the UUID, so the role
     * part may itself contain underscores.
     */
    private static BossRole parseRole(String tag) {
        String prefix = "thaumcraft_outer_boss_";
        if (!tag.startsWith(prefix)) {
            return null;
        }
        String remainder = tag.substring(prefix.length());
        int separator = remainder.indexOf('_');
        // Rejects tags with no underscore, an empty UUID part or an empty role part.
        if (separator <= 0 || separator == remainder.length() - 1) {
            return null;
        }
        try {
            return new BossRole(UUID.fromString(remainder.substring(0, separator)), remainder.substring(separator + 1));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static boolean isOuterLands(ServerLevel level) {
        return level.dimension().location().equals(OUTER_LANDS);
    }

    private record BossRole(UUID roomId, String role) {
    }
}
