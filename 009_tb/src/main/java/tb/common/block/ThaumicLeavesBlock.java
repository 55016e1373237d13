/*
 * Implements leaves whose behaviour is chosen by a Kind fixed at construction. Ender leaves cannot
 * be destroyed by the dragon, nether leaves neither catch fire nor spread it yet keep fire on top
 * burning, and each kind shows its own client particles. Each random tick first runs the vanilla
 * leaf logic; if the block survives, runLegacyAction dispatches to the kind's action. Peaceful
 * leaves spawn creatures below them. Nether and ender leaves turn the first solid ground beneath
 * them into their dimension's blocks, or spawn that dimension's mobs on ground already converted.
 * Every spawn picks a biome spawn entry through selectUniform.
 */
package tb.common.block;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.Tags;

import org.joml.Vector3f;

/**
 * Behaviour owner for thaumic special leaves.
 */
public final class ThaumicLeavesBlock extends LeavesBlock {
    /**
     * Pure yellow dust particles at scale 1, used by golden oak leaves.
     */
    private static final DustParticleOptions GOLD_DUST = new DustParticleOptions(new Vector3f(1.0F, 1.0F, 0.0F), 1.0F);

    private final Kind kind;

    public ThaumicLeavesBlock(BlockBehaviour.Properties properties, Kind kind) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        // Only the ender kind refuses the dragon; every other case defers to the superclass.
        return (this.kind != Kind.ENDER || !(entity instanceof EnderDragon)) && super.canEntityDestroy(state, level, pos, entity);
    }

    @Override
    public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Nether leaves report zero flammability and zero fire spread speed, so fire neither
        // ignites nor spreads through them.
        return this.kind == Kind.NETHER ? 0 : super.getFlammability(state, level, pos, direction);
    }

    @Override
    public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return this.kind == Kind.NETHER ? 0 : super.getFireSpreadSpeed(state, level, pos, direction);
    }

    @Override
    public boolean isFireSource(BlockState state, LevelReader level, BlockPos pos, Direction direction) {
        // As a fire source, nether leaves keep fire above them burning indefinitely.
        return this.kind == Kind.NETHER || super.isFireSource(state, level, pos, direction);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        super.animateTick(state, level, pos, random);
        // A random point inside the leaf block.
        double x = pos.getX() + random.nextDouble();
        double y = pos.getY() + random.nextDouble();
        double z = pos.getZ() + random.nextDouble();
        switch (this.kind) {
            case GOLDEN_OAK:
                level.addParticle(GOLD_DUST, x, y, z, 0.0D, 0.0D, 0.0D);
                break;
            case PEACEFUL:
                // Hearts appear on about 1% of animate ticks.
                if (random.nextFloat() <= 0.01F) {
                    level.addParticle(ParticleTypes.HEART, x, y, z, 0.0D, 10.0D, 0.0D);
                }
                break;
            case NETHER:
                // Lava drips only when the block below is empty, starting at the bottom face of
                // the leaves.
                if (level.isEmptyBlock(pos.below())) {
                    level.addParticle(ParticleTypes.DRIPPING_LAVA, x, pos.getY(), z, 0.0D, 0.0D, 0.0D);
                }
                break;
            case ENDER:
                // Portal particles get a random velocity in [-1, 1) on each axis.
                level.addParticle(ParticleTypes.PORTAL, x, y, z, signed(random), signed(random), signed(random));
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Leaves with an action tick at any distance, not only while they decay.
        return this.kind != Kind.GOLDEN_OAK || super.isRandomlyTicking(state);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        super.randomTick(state, level, pos, random);
        // Leaf decay in the super call may already have removed this block.
        if (!level.getBlockState(pos).is(this)) {
            return;
        }
        runLegacyAction(level, pos, random);
    }

    /**
     * Golden oak leaves have no action, so they fall into the empty default branch.
     */
    public void runLegacyAction(ServerLevel level, BlockPos pos, RandomSource random) {
        switch (this.kind) {
            case PEACEFUL -> peacefulAction(level, pos, random);
            case NETHER -> netherAction(level, pos, random);
            case ENDER -> enderAction(level, pos, random);
            default -> {
            }
        }
    }

    private static void peacefulAction(ServerLevel level, BlockPos pos, RandomSource random) {
        // Only about 3% of calls continue to a spawn attempt.
        if (random.nextDouble() > 0.03D) {
            return;
        }
        Holder<Biome> biome = level.getBiome(pos);
        // Draws from the creature list of the biome at the leaves' own position.
        Optional<MobSpawnSettings.SpawnerData> selected = selectUniform(biome, MobCategory.CREATURE, random);
        if (selected.isEmpty()) {
            return;
        }
        Entity entity = selected.get().type.create(level);
        if (!(entity instanceof Mob mob)) {
            return;
        }
        // Tries up to six blocks straight down, moving the same mob to each empty one. It stops at
        // the first position that passes the spawn rules and the collision check and is added to
        // the world.
        for (int offset = 1; offset <= 6; offset++) {
            BlockPos candidate = pos.below(offset);
            if (level.isEmptyBlock(candidate)) {
                mob.moveTo(candidate.getX() + 0.5D, candidate.getY(), candidate.getZ() + 0.5D, 0.0F, 0.0F);
                if (SpawnPlacements.checkSpawnRules(selected.get().type, level, MobSpawnType.NATURAL, candidate, random)
                    && level.noCollision(mob)
                    && level.addFreshEntity(mob)) {
                    return;
                }
            }
        }
    }

    private static void netherAction(ServerLevel level, BlockPos pos, RandomSource random) {
        // Searches up to 8 blocks down for the first non-empty block.
        BlockPos ground = firstSolidBelow(level, pos, 8);
        if (ground == null) {
            return;
        }
        BlockState state = level.getBlockState(ground);
        boolean netheric = state.is(Blocks.NETHERRACK) || state.is(Blocks.SOUL_SAND) || state.is(Blocks.NETHER_QUARTZ_ORE);
        if (netheric) {
            // On ground that is already nether-like, a 5% chance spawns a creature or monster from
            // the Nether Wastes biome, with spawn rules checked.
            if (random.nextDouble() <= 0.05D) {
                Holder<Biome> nether = level.registryAccess()
                    .registryOrThrow(Registries.BIOME)
                    .getHolderOrThrow(Biomes.NETHER_WASTES);
                spawnFrom(level, ground.above(), nether, random.nextBoolean() ? MobCategory.CREATURE : MobCategory.MONSTER, random, true, true);
            }
        } else if (isConvertibleGround(state)) {
            // The roll gives netherrack with 60% odds, soul sand with 30% and nether quartz ore
            // with 10%.
            double roll = random.nextDouble();
            level.setBlockAndUpdate(
                ground,
                roll <= 0.6D ? Blocks.NETHERRACK.defaultBlockState()
                    : roll <= 0.9D ? Blocks.SOUL_SAND.defaultBlockState()
                    : Blocks.NETHER_QUARTZ_ORE.defaultBlockState()
            );
        }
    }

    private static void enderAction(ServerLevel level, BlockPos pos, RandomSource random) {
        // Ender leaves search deeper, up to 11 blocks down.
        BlockPos ground = firstSolidBelow(level, pos, 11);
        if (ground == null) {
            return;
        }
        BlockState state = level.getBlockState(ground);
        boolean ender = state.is(Blocks.END_STONE) || state.is(Blocks.OBSIDIAN);
        if (ender) {
            // A 2% chance spawns from The End biome. checkRules is false here, so only the
            // empty-block check at the spawn position applies.
            if (random.nextDouble() <= 0.02D) {
                Holder<Biome> end = level.registryAccess().registryOrThrow(Registries.BIOME).getHolderOrThrow(Biomes.THE_END);
                spawnFrom(level, ground.above(), end, random.nextBoolean() ? MobCategory.CREATURE : MobCategory.MONSTER, random, false, true);
            }
        } else if (isConvertibleGround(state)) {
            // Conversion gives end stone with 90% odds and obsidian with 10%.
            level.setBlockAndUpdate(ground, random.nextDouble() <= 0.9D ? Blocks.END_STONE.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState());
        }
    }

    /**
     * Returns the first non-empty block from directly below down to depth blocks, or null if all
     * of them are empty.
     */
    private static BlockPos firstSolidBelow(ServerLevel level, BlockPos pos, int depth) {
        for (int offset = 1; offset <= depth; offset++) {
            BlockPos candidate = pos.below(offset);
            if (!level.isEmptyBlock(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    private static boolean isConvertibleGround(BlockState state) {
        // Ground outside these tags is left unchanged, and nothing else happens on that tick.
        return state.is(BlockTags.DIRT)
            || state.is(BlockTags.BASE_STONE_OVERWORLD)
            || state.is(Tags.Blocks.STONES)
            || state.is(Tags.Blocks.SANDS)
            || state.is(Tags.Blocks.GRAVELS);
    }

    /**
     * Returns whether the mob was added. It fails when the biome has no entries in the category,
     * when the created entity is not a Mob, or when the spawn position is occupied.
     */
    private static boolean spawnFrom(
        ServerLevel level,
        BlockPos pos,
        Holder<Biome> biome,
        MobCategory category,
        RandomSource random,
        boolean checkRules,
        boolean finalizeSpawn
    ) {
        Optional<MobSpawnSettings.SpawnerData> selected = selectUniform(biome, category, random);
        if (selected.isEmpty()) {
            return false;
        }
        EntityType<?> type = selected.get().type;
        Entity entity = type.create(level);
        if (!(entity instanceof Mob mob) || !level.isEmptyBlock(pos)) {
            return false;
        }
        mob.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, 0.0F, 0.0F);
        // Spawn rules and collision are checked only when checkRules is set.
        if (checkRules && (!SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, pos, random) || !level.noCollision(mob))) {
            return false;
        }
        if (finalizeSpawn) {
            // Finalizes with null group data at the local difficulty.
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
        }
        return level.addFreshEntity(mob);
    }

    private static Optional<MobSpawnSettings.SpawnerData> selectUniform(Holder<Biome> biome, MobCategory category, RandomSource random) {
        // Picks uniformly among the biome's entries, ignoring their spawn weights; an empty list
        // yields an empty Optional.
        List<MobSpawnSettings.SpawnerData> candidates = biome.value().getMobSettings().getMobs(category).unwrap();
        return candidates.isEmpty() ? Optional.empty() : Optional.of(candidates.get(random.nextInt(candidates.size())));
    }

    private static double signed(RandomSource random) {
        // A uniform value in [-1, 1).
        return random.nextDouble() * 2.0D - 1.0D;
    }

    public enum Kind {
        GOLDEN_OAK,
        PEACEFUL,
        NETHER,
        ENDER
    }
}
