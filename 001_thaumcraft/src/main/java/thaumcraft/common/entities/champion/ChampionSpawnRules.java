/*
 * Decides once per monster whether it spawns as a champion, and if so passes it to ChampionManager
 * with a modifier. tryAssign first checks the side, any existing champion state and an evaluated
 * flag. It then filters by whitelistLevel and base health and rolls 0 to 99. adjustedRoll lowers
 * that roll using difficulty, the championMobs config, dimension, biome and position in the Outer
 * Lands maze, and a result of zero or below makes a champion. adjustedRoll and whitelistLevel are
 * public and take plain inputs, so the odds can be worked out without a live level.
 */
package thaumcraft.common.entities.champion;

import java.util.OptionalInt;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.neoforge.common.Tags;

import thaumcraft.common.config.TCServerConfig;
import thaumcraft.common.entities.LegacyThaumcraftMobEntity;
import thaumcraft.common.entities.LegacyThaumcraftMobKind;
import thaumcraft.common.worldgen.OuterLandsMazeLayout;
import thaumcraft.common.worldgen.OuterLandsMazeReservation;
import thaumcraft.common.worldgen.OuterLandsMazeSavedData;
import thaumcraft.common.worldgen.TCBiomes;

public final class ChampionSpawnRules {
    /**
     * Dimension id used by isOuterLands; both the Outer Lands roll penalty and the maze lookup
     * depend on it.
     */
    private static final ResourceLocation OUTER_LANDS =
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "outer_lands");

    private ChampionSpawnRules() {
    }

    public static void tryAssign(Monster mob) {
        // Client-side copies return at once, so champion state and the roll come only from the
        // server.
        if (!(mob.level() instanceof ServerLevel level)) {
            return;
        }
        // An existing champion, such as one loaded from disk, has its champion state rebuilt
        // instead of being rolled again.
        if (ChampionManager.isChampion(mob)) {
            ChampionManager.restoreFromPersistentData(mob);
            ChampionManager.markSpawnEvaluated(mob);
            return;
        }
        if (ChampionManager.wasSpawnEvaluated(mob)) {
            return;
        }
        // The mob is marked before any filtering, so a mob rejected by whitelist, health or roll
        // is never rolled again on later calls.
        ChampionManager.markSpawnEvaluated(mob);

        OptionalInt whitelist = whitelistLevel(mob);
        // Base max health below 10 excludes the mob, as does a missing MAX_HEALTH attribute, which
        // reads as 0.
        if (whitelist.isEmpty() || baseMaxHealth(mob) < 10.0D) {
            return;
        }

        boolean bossLike = isThaumcraftBoss(mob);
        boolean enabled = TCServerConfig.championMobs();
        int roll = level.random.nextInt(100);
        int adjustedRoll = adjustedRoll(
                roll,
                level.getDifficulty(),
                enabled,
                isOuterLands(level),
                isSpooky(level, mob),
                isDangerousLocation(level, mob),
                whitelist.getAsInt(),
                bossLike);
        // With no adjustments only a roll of 0 qualifies, a 1 in 100 chance; Easy or a disabled
        // config adds 2, so the roll then needs other penalties to reach zero.
        if (adjustedRoll <= 0) {
            ChampionManager.makeChampion(mob, randomModifier(mob), false);
        }
    }

    /**
     * Lower results favour a champion. Example: roll 5 on Hard with championMobs on, in a
     * dangerous maze cell, at whitelist level 2, gives 5 - 2 - 10 - 1 = -8. With championMobs off,
     * Hard takes the +2 branch instead of the -2.
     */
    public static int adjustedRoll(int roll,
                                   Difficulty difficulty,
                                   boolean championMobs,
                                   boolean outerLands,
                                   boolean spooky,
                                   boolean dangerous,
                                   int whitelistLevel,
                                   boolean thaumcraftBoss) {
        int adjusted = roll;
        if (difficulty == Difficulty.EASY || !championMobs) {
            adjusted += 2;
        }
        if (difficulty == Difficulty.HARD && championMobs) {
            adjusted -= 2;
        }
        if (outerLands) {
            adjusted -= 3;
        }
        if (spooky) {
            adjusted -= championMobs ? 2 : 1;
        }
        if (dangerous) {
            adjusted -= championMobs ? 10 : 3;
        }
        // Levels 0 and 1 subtract nothing. Level 200 subtracts 199, which outweighs the largest
        // possible roll of 99 + 2, so a boss that passes the health check always becomes a
        // champion, even with the config off.
        if (championMobs || thaumcraftBoss) {
            adjusted -= Math.max(0, whitelistLevel - 1);
        }
        return adjusted;
    }

    /**
     * An empty result means this mob type can never be a champion; the number is the whitelist
     * level fed to adjustedRoll. A subclass matches its first listed parent case, and null falls
     * into the empty case.
     */
    public static OptionalInt whitelistLevel(Monster mob) {
        return switch (mob) {
            case Zombie ignored -> OptionalInt.of(0);
            case Spider ignored -> OptionalInt.of(0);
            case Blaze ignored -> OptionalInt.of(0);
            case EnderMan ignored -> OptionalInt.of(0);
            case AbstractSkeleton ignored -> OptionalInt.of(0);
            case Witch ignored -> OptionalInt.of(1);
            case LegacyThaumcraftMobEntity legacy -> switch (legacy.getLegacyKind()) {
                case WISP -> OptionalInt.of(1);
                case CULTIST, CULTIST_CLERIC, CULTIST_KNIGHT -> OptionalInt.of(1);
                case PECH -> OptionalInt.of(1);
                case WATCHER -> OptionalInt.of(2);
                case TAINTACLE, TAINTACLE_GIANT -> OptionalInt.of(2);
                case INHABITED_ZOMBIE -> OptionalInt.of(3);
                case ELDRITCH_CRAB -> OptionalInt.of(0);
                case CULTIST_LEADER, ELDRITCH_GOLEM, ELDRITCH_WARDEN -> OptionalInt.of(200);
                default -> OptionalInt.empty();
            };
            case null, default -> OptionalInt.empty();
        };
    }

    public static boolean isThaumcraftBoss(Monster mob) {
        return mob instanceof LegacyThaumcraftMobEntity legacy
                && switch (legacy.getLegacyKind()) {
                    case CULTIST_LEADER, ELDRITCH_GOLEM, ELDRITCH_WARDEN -> true;
                    default -> false;
                };
    }

    public static boolean isDangerousLocation(ServerLevel level, Monster mob) {
        if (!isOuterLands(level)) {
            return false;
        }
        // Shifting by 4 turns block coordinates into chunk coordinates and floors negatives, so
        // block -1 gives chunk -1, not 0.
        int chunkX = mob.blockPosition().getX() >> 4;
        int chunkZ = mob.blockPosition().getZ() >> 4;
        return OuterLandsMazeSavedData.get(level)
                .findAtChunk(chunkX, chunkZ)
                .map(reservation -> dangerousFeature(reservation, chunkX, chunkZ))
                .orElse(false);
    }

    /**
     * Converts the chunk into a cell offset from the reservation origin; chunks outside the layout
     * grid are not dangerous, and only feature codes 6 and 8 count.
     */
    private static boolean dangerousFeature(OuterLandsMazeReservation reservation, int chunkX, int chunkZ) {
        int x = chunkX - reservation.originChunkX();
        int z = chunkZ - reservation.originChunkZ();
        if (x < 0 || z < 0 || x >= reservation.layout().width() || z >= reservation.layout().height()) {
            return false;
        }
        int feature = OuterLandsMazeLayout.feature(reservation.layout().cell(x, z));
        return feature == 6 || feature == 8;
    }

    private static ChampionModifier randomModifier(Monster mob) {
        // Creepers, vanilla or taint, always get BOLD; every other mob picks uniformly from all
        // modifiers using its own random source.
        if (mob instanceof Creeper || (mob instanceof LegacyThaumcraftMobEntity legacy
                && legacy.getLegacyKind() == LegacyThaumcraftMobKind.TAINT_CREEPER)) {
            return ChampionModifier.BOLD;
        }
        ChampionModifier[] modifiers = ChampionModifier.values();
        return modifiers[mob.getRandom().nextInt(modifiers.length)];
    }

    private static double baseMaxHealth(Monster mob) {
        // The base value ignores attribute modifiers, so they do not affect the 10 health
        // threshold.
        AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
        return health == null ? 0.0D : health.getBaseValue();
    }

    private static boolean isOuterLands(ServerLevel level) {
        return level.dimension().location().equals(OUTER_LANDS);
    }

    private static boolean isSpooky(ServerLevel level, Monster mob) {
        // True if the biome at the mob's block has any of the four tags; the result feeds the
        // spooky penalty in adjustedRoll.
        var biome = level.getBiome(mob.blockPosition());
        return biome.is(Tags.Biomes.IS_SPOOKY)
                || biome.is(BiomeTags.IS_NETHER)
                || biome.is(BiomeTags.IS_END)
                || biome.is(TCBiomes.ELDRITCH);
    }
}
