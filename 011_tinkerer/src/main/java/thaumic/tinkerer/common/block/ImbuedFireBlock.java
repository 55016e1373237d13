/*
 * Makes a fire that turns neighbouring blocks into other blocks instead of only burning them, with
 * the mapping chosen by the instance's kind. Scheduled ticks drive tick(): the fire removes itself
 * when rain is near or no neighbour can be transmuted, sometimes converts all six neighbours at
 * once, ages, tries each face through tryCatchFire, then spreads through spreadIntoAir. Every
 * transmutability check goes through transmutationPlan on the server: ORDO resolves results from
 * drops and recipes and caches them in ordoResults, and the other kinds read fixed tables.
 * appearanceState sets the side flags that decide how the fire is drawn against its supports.
 */
package thaumic.tinkerer.common.block;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import thaumic.tinkerer.common.config.TTServerConfig;

public final class ImbuedFireBlock extends BaseFireBlock {
    /**
     * Each instance keeps one kind for its lifetime, and that kind selects the branch in both
     * transmutation and isTransmutationResult.
     */
    public enum Kind { AER, AQUA, IGNIS, TERRA, ORDO, PERDITIO }

    /**
     * The side flags reuse vanilla fire's properties. appearanceState sets them only when the fire
     * has no floor it can rest on.
     */
    public static final IntegerProperty AGE = BlockStateProperties.AGE_15;
    public static final BooleanProperty NORTH = FireBlock.NORTH;
    public static final BooleanProperty EAST = FireBlock.EAST;
    public static final BooleanProperty SOUTH = FireBlock.SOUTH;
    public static final BooleanProperty WEST = FireBlock.WEST;
    public static final BooleanProperty UP = FireBlock.UP;

    /**
     * Used as a nextInt bound, so a tick runs the six-neighbour batch conversion with a 1 in 20
     * chance.
     */
    static final int TRANSMUTATION_BATCH_CHANCE = 20;
    /**
     * Base delay in game ticks between scheduled ticks. Callers add a small random jitter.
     */
    static final int NORMAL_TICK_RATE = 200;
    static final int PERDITIO_TICK_RATE = 1;
    /**
     * Together with the Y limits below, this gives a 3 by 4 by 3 box of 36 cells around the fire.
     * spreadIntoAir skips the origin, leaving 35 candidates.
     */
    static final int SPREAD_HORIZONTAL_RADIUS = 1;
    static final int SPREAD_MIN_Y = -1;
    static final int SPREAD_MAX_Y = 2;

    private final Kind kind;
    // Ordo results per input state, resolved once from recipes and then reused.
    private final Map<BlockState, Optional<BlockState>> ordoResults = new ConcurrentHashMap<>();

    /**
     * The 1.0F is the fire damage passed to BaseFireBlock. The default state has age 0 and all
     * side flags off.
     */
    public ImbuedFireBlock(Kind kind, BlockBehaviour.Properties properties) {
        super(properties, 1.0F);
        this.kind = kind;
        registerDefaultState(stateDefinition.any()
                .setValue(AGE, 0)
                .setValue(NORTH, false)
                .setValue(EAST, false)
                .setValue(SOUTH, false)
                .setValue(WEST, false)
                .setValue(UP, false));
    }

    /**
     * The codec holds no fields, so decoding always yields this same instance.
     */
    @Override protected MapCodec<? extends BaseFireBlock> codec() { return MapCodec.unit(this); }
    public Kind kind() { return kind; }
    int legacyTickRate() { return kind == Kind.PERDITIO ? PERDITIO_TICK_RATE : NORMAL_TICK_RATE; }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A placed fire starts at age 0, with side flags worked out from its surroundings.
        return appearanceState(context.getLevel(), context.getClickedPos(), 0);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // This is read before super.onPlace and the block is read again afterwards, because the
        // superclass may already have replaced the fire. Only a new placement on the server that
        // is still present gets its first tick.
        var newlyPlaced = !oldState.is(this);
        super.onPlace(state, level, pos, oldState, movedByPiston);
        if (!level.isClientSide && newlyPlaced && level.getBlockState(pos).is(this))
            level.scheduleTick(pos, this, legacyTickRate() + level.random.nextInt(10));
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        var below = pos.below();
        // The fire survives if it has a sturdy floor or any neighbour it could transmute.
        // Otherwise it becomes air. A surviving fire keeps its age, and its side flags are
        // recalculated.
        if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP) && !hasNeighborTarget(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return appearanceState(level, pos, state.getValue(AGE));
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // While the feature is disabled or the doFireTick rule is off, the fire only reschedules
        // itself. It stays in place and resumes once both are on again.
        if (!TTServerConfig.imbuedFireEnabled() || !level.getGameRules().getBoolean(GameRules.RULE_DOFIRETICK))
            { level.scheduleTick(pos, this, legacyTickRate() + random.nextInt(3)); return; }
        if (level.isRaining() && isNearRain(level, pos)) { level.removeBlock(pos, false); return; }
        if (!hasNeighborTarget(level, pos)) { level.removeBlock(pos, false); return; }

        // Every neighbour with a plan is converted. The replacement is air, so a failed ORDO roll
        // clears that neighbour.
        if (random.nextInt(TRANSMUTATION_BATCH_CHANCE) == 0) {
            for (Direction dir : Direction.values()) {
                var target = pos.relative(dir);
                transmutationPlan(level, target, level.getBlockState(target)).ifPresent(plan ->
                        applyTransmutationOrReplacement(level, target, plan, Blocks.AIR.defaultBlockState(), random));
            }
        }
        // Changing neighbours above sends shape updates, and updateShape may have turned this fire
        // into air, so stop if it is gone.
        if (!level.getBlockState(pos).is(this)) return;
        int age = state.getValue(AGE);
        // random.nextInt(3) / 2 gives 0, 0 or 1, so age rises by one with a 1 in 3 chance and
        // stops at 15.
        int nextAge = Math.min(15, age + random.nextInt(3) / 2);
        if (age != nextAge)
            level.setBlock(pos, state.setValue(AGE, nextAge), Block.UPDATE_INVISIBLE);
        level.scheduleTick(pos, this, legacyTickRate() + random.nextInt(3));
        // Humid biomes lower the strength from 300 to 250. tryCatchFire succeeds when
        // nextInt(strength) is below the flammability, so a target with flammability 100 catches
        // 100/250 of the time instead of 100/300.
        boolean humid = level.getBiome(pos).is(BiomeTags.INCREASED_FIRE_BURNOUT);
        int humidityModifier = humid ? -50 : 0;
        for (Direction dir : Direction.values())
            tryCatchFire(level, pos.relative(dir), 300 + humidityModifier, random, nextAge, dir);
        spreadIntoAir(level, pos, random, nextAge, humid);
    }

    /**
     * Only empty cells next to a transmutable block are candidates. Each candidate rolls on its
     * own, so one tick can light several cells.
     */
    private void spreadIntoAir(ServerLevel level, BlockPos origin, RandomSource random, int age, boolean humid) {
        var candidate = new BlockPos.MutableBlockPos();
        for (int dx = -SPREAD_HORIZONTAL_RADIUS; dx <= SPREAD_HORIZONTAL_RADIUS; dx++)
        for (int dz = -SPREAD_HORIZONTAL_RADIUS; dz <= SPREAD_HORIZONTAL_RADIUS; dz++)
        for (int dy = SPREAD_MIN_Y; dy <= SPREAD_MAX_Y; dy++) {
            if (dx == 0 && dy == 0 && dz == 0) continue;
            candidate.setWithOffset(origin, dx, dy, dz);
            if (!level.isEmptyBlock(candidate) || !hasNeighborTarget(level, candidate)) continue;
            // At age 0 this is 170 / 30 + 70 = 75. At age 15 it is 170 / 45 + 70 = 73. Humid
            // biomes halve it to 37 or 36.
            int spreadChance = 170 / (age + 30) + 70;
            if (humid) spreadChance /= 2;
            // A cell lights when nextInt(100) is at most spreadChance, which at age 0 is 76 in
            // 100. Cells near rain are skipped.
            if (spreadChance <= 0 || random.nextInt(100) > spreadChance
                    || level.isRaining() && isNearRain(level, candidate)) continue;
            // random.nextInt(5) / 4 is 1 only for a roll of 4, so new fire is one step older than
            // its source 1 time in 5.
            int newAge = Math.min(15, age + random.nextInt(5) / 4);
            level.setBlock(candidate, appearanceState(level, candidate, newAge), Block.UPDATE_ALL);
        }
    }

    /**
     * Any transmutable target counts as flammability 100. This kind's own results count as 0, so
     * converted blocks are neither burned nor converted again. Every other block uses its normal
     * flammability for that face.
     */
    private void tryCatchFire(ServerLevel level, BlockPos pos, int strength, RandomSource random, int age, Direction face) {
        var targetState = level.getBlockState(pos);
        var plan = transmutationPlan(level, pos, targetState);
        int flammability = plan.isPresent() ? 100
                : (isTransmutationResult(targetState) ? 0
                : targetState.getFlammability(level, pos, face));
        if (flammability <= 0 || random.nextInt(strength) >= flammability) return;
        // The TNT check is taken from the original state, because the position is overwritten
        // before onCaughtFire is called on that state.
        boolean tnt = targetState.is(Blocks.TNT);
        // random.nextInt(age + 10) < 5 leaves fire 5 in 10 times at age 0 and 5 in 25 at age 15,
        // never where it is raining.
        boolean leaveFire = random.nextInt(age + 10) < 5 && !level.isRainingAt(pos);
        var replacement = leaveFire ? appearanceState(level, pos, Math.min(15, age + random.nextInt(5) / 4))
                : Blocks.AIR.defaultBlockState();
        // A transmutation can still end in fire or air when the ORDO roll fails.
        if (plan.isPresent())
            applyTransmutationOrReplacement(level, pos, plan.get(), replacement, random);
        else if (replacement.isAir()) level.removeBlock(pos, false);
        else level.setBlock(pos, replacement, Block.UPDATE_ALL);
        if (tnt) targetState.onCaughtFire(level, pos, face, null);
    }

    /**
     * For kinds other than ORDO the bound is 1, and nextInt(1) is always 0, so the result is
     * always placed. For ORDO, the number of stacks the block currently drops sets the odds.
     */
    private void applyTransmutationOrReplacement(ServerLevel level, BlockPos pos, TransmutationPlan plan,
            BlockState replacement, RandomSource random) {
        int decayChance = kind == Kind.ORDO ? ordoDecayChance(level, pos, level.getBlockState(pos)) : 1;
        if (random.nextInt(decayChance) == 0) level.setBlock(pos, plan.result(), Block.UPDATE_ALL);
        else if (replacement.isAir()) level.removeBlock(pos, false);
        else level.setBlock(pos, replacement, Block.UPDATE_ALL);
    }

    /**
     * Only the position and its four horizontal neighbours are checked, not the blocks above or
     * below.
     */
    private static boolean isNearRain(Level level, BlockPos pos) {
        return level.isRainingAt(pos) || level.isRainingAt(pos.west()) || level.isRainingAt(pos.east())
                || level.isRainingAt(pos.north()) || level.isRainingAt(pos.south());
    }

    /**
     * On a ServerLevel this uses the full plan, including ORDO recipe lookups. Other level
     * accessors fall back to the static tables, where ORDO only sees storage-block tags.
     */
    private boolean hasNeighborTarget(LevelAccessor level, BlockPos pos) {
        for (var dir : Direction.values()) {
            var target = pos.relative(dir);
            var state = level.getBlockState(target);
            if (level instanceof ServerLevel serverLevel
                    ? transmutationPlan(serverLevel, target, state).isPresent()
                    : transmutation(state).isPresent()) return true;
        }
        return false;
    }

    /**
     * A state can burn if this kind can transmute it or if vanilla fire has ignite odds for it.
     * Those odds are read by casting Blocks.FIRE to FireBlock.
     */
    @Override protected boolean canBurn(BlockState state) {
        return transmutation(state).isPresent() || ((FireBlock) Blocks.FIRE).getIgniteOdds(state) > 0;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE, NORTH, EAST, SOUTH, WEST, UP);
    }

    /**
     * The age is clamped to 0..15, and the state starts from the default so earlier side flags are
     * cleared. A sturdy or renderable floor returns that state unchanged.
     */
    @SuppressWarnings("deprecation")
    private BlockState appearanceState(LevelAccessor level, BlockPos pos, int age) {
        var appearance = defaultBlockState().setValue(AGE, Math.min(15, Math.max(0, age)));
        var below = pos.below();
        if (level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
                || canRenderAgainst(level, below, Direction.UP)) {
            return appearance;
        }
        // Each horizontal side and the top get a flag when the neighbour there can be drawn
        // against on its facing side. DOWN has no property and is skipped.
        for (var dir : Direction.values()) {
            var property = switch (dir) {
                case NORTH -> NORTH; case EAST -> EAST; case SOUTH -> SOUTH;
                case WEST -> WEST; case UP -> UP; case DOWN -> null;
            };
            if (property != null)
                appearance = appearance.setValue(property, canRenderAgainst(level, pos.relative(dir), dir.getOpposite()));
        }
        return appearance;
    }

    /**
     * Transmutable blocks always support drawing. This kind's own results never do, even if
     * flammable. Anything else depends on its flammability on that face.
     */
    private boolean canRenderAgainst(LevelAccessor level, BlockPos pos, Direction face) {
        var state = level.getBlockState(pos);
        if (level instanceof ServerLevel serverLevel
                ? transmutationPlan(serverLevel, pos, state).isPresent()
                : transmutation(state).isPresent()) return true;
        if (isTransmutationResult(state)) return false;
        return state.isFlammable(level, pos, face);
    }

    /**
     * Uses the current config flags. This overload needs no level, so for ORDO it never consults
     * recipes.
     */
    public Optional<BlockState> transmutation(BlockState input) {
        return transmutation(input, TTServerConfig.imbuedFireEnabled(), TTServerConfig.imbuedFireCakeEnabled());
    }

    /**
     * Returns empty for every input while the fire is disabled. PERDITIO turns any other imbued
     * fire into vanilla fire but leaves itself alone.
     */
    public Optional<BlockState> transmutation(BlockState input, boolean fireEnabled, boolean cakeEnabled) {
        if (!fireEnabled) return Optional.empty();
        var block = input.getBlock();
        return switch (kind) {
            case AER -> aer(input, block, cakeEnabled);
            case AQUA -> aqua(block);
            case IGNIS -> ignis(input, block);
            case TERRA -> terra(input, block);
            case ORDO -> commonStorageBlock(input);
            case PERDITIO -> block instanceof ImbuedFireBlock && block != this ? of(Blocks.FIRE) : Optional.empty();
        };
    }

    /**
     * Server-side lookup that includes ORDO recipe resolution, reduced to just the result state.
     */
    Optional<BlockState> transmutation(ServerLevel level, BlockPos pos, BlockState input) {
        return transmutationPlan(level, pos, input).map(TransmutationPlan::result);
    }

    /**
     * The config is checked before the cache, so disabling the fire hides cached ORDO results too.
     */
    private Optional<TransmutationPlan> transmutationPlan(ServerLevel level, BlockPos pos, BlockState input) {
        if (!TTServerConfig.imbuedFireEnabled()) return Optional.empty();
        if (kind != Kind.ORDO) return transmutation(input).map(TransmutationPlan::new);
        // Keys are full block states, and an empty Optional is cached as well, so a miss is
        // resolved only once. The level and position of the first query decide the drops used, and
        // later positions reuse that answer.
        return ordoResults.computeIfAbsent(input, state -> resolveOrdo(level, pos, state))
                .map(TransmutationPlan::new);
    }

    /**
     * Tries, in order, the blacklist, a single-item drop or else the block's own item, nine of
     * that item in a 3x3 craft, then one smelted item crafted nine times, and finally the
     * storage-block tag mapping. For example, a block whose drops are all one item that crafts
     * nine-to-one into a block item becomes that block.
     */
    private Optional<BlockState> resolveOrdo(ServerLevel level, BlockPos pos, BlockState input) {
        if (isOrdoLegacyBlacklist(input.getBlock())) return Optional.empty();
        var drops = Block.getDrops(input, level, pos, level.getBlockEntity(pos));
        var ingredient = uniformFirstDrop(drops);
        if (ingredient.isEmpty() && input.getBlock().asItem() != Items.AIR)
            ingredient = new ItemStack(input.getBlock().asItem());
        if (!ingredient.isEmpty()) {
            var crafted = craftNine(level, ingredient);
            if (crafted.isPresent()) return crafted;
            var smeltingInput = new SingleRecipeInput(ingredient.copyWithCount(1));
            var smelting = level.getRecipeManager()
                    .getRecipeFor(RecipeType.SMELTING, smeltingInput, level).orElse(null);
            if (smelting != null) {
                var smelted = smelting.value().assemble(smeltingInput, level.registryAccess());
                crafted = craftNine(level, smelted);
                if (crafted.isPresent()) return crafted;
            }
        }
        return commonStorageBlock(input);
    }

    /**
     * These four blocks return empty here and never reach the tag fallback, so ORDO never
     * transmutes them.
     */
    private static boolean isOrdoLegacyBlacklist(Block block) {
        return block == Blocks.STONE || block == Blocks.GLASS
                || block == Blocks.SAND || block == Blocks.GRAVEL;
    }

    /**
     * Fills all nine grid slots with one item each. Only an output that is a block item counts,
     * and its default state is used regardless of the output count.
     */
    private static Optional<BlockState> craftNine(ServerLevel level, ItemStack ingredient) {
        if (ingredient.isEmpty()) return Optional.empty();
        var ingredients = new ArrayList<ItemStack>(9);
        for (int i = 0; i < 9; i++) ingredients.add(ingredient.copyWithCount(1));
        var input = CraftingInput.of(3, 3, ingredients);
        var recipe = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level).orElse(null);
        if (recipe == null) return Optional.empty();
        var output = recipe.value().assemble(input, level.registryAccess());
        return output.getItem() instanceof BlockItem blockItem
                ? Optional.of(blockItem.getBlock().defaultBlockState()) : Optional.empty();
    }

    /**
     * Every stack must be the same item as the first. Counts are ignored, and the result is a
     * single item.
     */
    private static ItemStack uniformFirstDrop(List<ItemStack> drops) {
        if (drops.isEmpty()) return ItemStack.EMPTY;
        var first = drops.getFirst();
        if (first.isEmpty()) return ItemStack.EMPTY;
        for (var drop : drops) {
            if (!ItemStack.isSameItem(first, drop)) return ItemStack.EMPTY;
        }
        return first.copyWithCount(1);
    }

    /**
     * Used as a nextInt bound, and it counts dropped stacks. Two stacks give a 1 in 2 chance,
     * three or more always succeed, and zero or one give 1 in 3.
     */
    private static int ordoDecayChance(ServerLevel level, BlockPos pos, BlockState state) {
        int dropTypes = Block.getDrops(state, level, pos, level.getBlockEntity(pos)).size();
        if (dropTypes == 2) return 2;
        if (dropTypes >= 3) return 1;
        return 3;
    }

    /**
     * Lists the outputs of this kind's table, so tryCatchFire and canRenderAgainst leave converted
     * blocks alone. Cake counts only while the cake option is on.
     */
    private boolean isTransmutationResult(BlockState state) {
        var block = state.getBlock();
        return switch (kind) {
            case AER -> block == Blocks.SAND || block == Blocks.SANDSTONE || block == Blocks.GLASS
                    || (TTServerConfig.imbuedFireCakeEnabled() && block == Blocks.CAKE);
            case AQUA -> block == Blocks.ICE || block == Blocks.SNOW || block == Blocks.OBSIDIAN;
            case IGNIS -> block == Blocks.NETHERRACK || block == Blocks.SOUL_SAND
                    || block == Blocks.GLOWSTONE || block == Blocks.NETHER_QUARTZ_ORE
                    || block == Blocks.LAVA || block == Blocks.NETHER_WART
                    || block == Blocks.BROWN_MUSHROOM || block == Blocks.DANDELION;
            case TERRA -> block == Blocks.DIRT || block == Blocks.CLAY || block == Blocks.OAK_PLANKS
                    || block == Blocks.OAK_FENCE || block == Blocks.OAK_STAIRS || block == Blocks.OAK_LOG
                    || block == Blocks.SHORT_GRASS || block == Blocks.IRON_BLOCK;
            // For ORDO, any block tagged as a storage block counts, as does any block already
            // cached as an ORDO result.
            case ORDO -> commonStorageMaterial(state).isPresent()
                    || ordoResults.values().stream().flatMap(Optional::stream).anyMatch(result ->
                            result.getBlock() == block);
            case PERDITIO -> block == Blocks.FIRE;
        };
    }

    private static Optional<BlockState> aer(BlockState state, Block block, boolean cakeEnabled) {
        if (state.is(BlockTags.LOGS) || block == Blocks.DIRT || block == Blocks.GRASS_BLOCK)
            return of(Blocks.SAND);
        if (state.is(BlockTags.LEAVES)) return of(Blocks.SANDSTONE);
        if (block == Blocks.ICE) return of(Blocks.GLASS);
        // Only a water source becomes cake. Flowing water is ignored.
        if (cakeEnabled && block == Blocks.WATER && state.getFluidState().isSource()) return of(Blocks.CAKE);
        return Optional.empty();
    }

    private static Optional<BlockState> aqua(Block block) {
        if (block == Blocks.SAND || block == Blocks.SOUL_SAND || block == Blocks.GLOWSTONE) return of(Blocks.ICE);
        if (block == Blocks.NETHERRACK) return of(Blocks.SNOW);
        if (block == Blocks.LAVA) return of(Blocks.OBSIDIAN);
        return Optional.empty();
    }

    private static Optional<BlockState> ignis(BlockState state, Block block) {
        if (block == Blocks.GRASS_BLOCK || block == Blocks.DIRT) return of(Blocks.NETHERRACK);
        if (block == Blocks.SAND || block == Blocks.GRAVEL) return of(Blocks.SOUL_SAND);
        if (block == Blocks.CLAY) return of(Blocks.GLOWSTONE);
        if (state.is(BlockTags.COAL_ORES) || state.is(BlockTags.IRON_ORES)
                || state.is(BlockTags.DIAMOND_ORES) || state.is(BlockTags.EMERALD_ORES)
                || state.is(BlockTags.LAPIS_ORES) || state.is(BlockTags.REDSTONE_ORES)
                || block == Blocks.GOLD_BLOCK) return of(Blocks.NETHER_QUARTZ_ORE);
        // Only a water source becomes lava, as with AER.
        if (block == Blocks.WATER && state.getFluidState().isSource()) return of(Blocks.LAVA);
        if (block == Blocks.WHEAT || block == Blocks.POTATOES || block == Blocks.CARROTS) return of(Blocks.NETHER_WART);
        // Dandelion maps to itself. It is checked before the small-flowers tag, which it is in, so
        // it does not become a brown mushroom.
        if (block == Blocks.DANDELION) return of(Blocks.DANDELION);
        if (state.is(BlockTags.SMALL_FLOWERS)) return of(Blocks.BROWN_MUSHROOM);
        return Optional.empty();
    }

    private static Optional<BlockState> terra(BlockState state, Block block) {
        if (block == Blocks.SAND || block == Blocks.STONE || block == Blocks.COBBLESTONE || block == Blocks.GLASS
                || state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES) || state.is(BlockTags.PLANKS))
            return of(Blocks.DIRT);
        if (block == Blocks.GRAVEL) return of(Blocks.CLAY);
        if (block == Blocks.NETHER_BRICKS) return of(Blocks.OAK_PLANKS);
        if (block == Blocks.NETHER_BRICK_FENCE) return of(Blocks.OAK_FENCE);
        if (block == Blocks.NETHER_BRICK_STAIRS) return of(Blocks.OAK_STAIRS);
        if (block == Blocks.CACTUS) return of(Blocks.OAK_LOG);
        // Snow layers become short grass, and spawners become iron blocks.
        if (block == Blocks.SNOW) return of(Blocks.SHORT_GRASS);
        if (block == Blocks.SPAWNER) return of(Blocks.IRON_BLOCK);
        return Optional.empty();
    }

    /**
     * For each block tag ores/X in the c or forge namespace, this looks in c:storage_blocks/X and
     * then forge:storage_blocks/X. The first block with an item wins. For example, a block tagged
     * c:ores/tin maps to the first such block in c:storage_blocks/tin. Tags are tried in the order
     * getTags yields them.
     */
    private static Optional<BlockState> commonStorageBlock(BlockState input) {
        for (var tag : input.getTags().toList()) {
            var id = tag.location();
            if ((!id.getNamespace().equals("c") && !id.getNamespace().equals("forge"))
                    || !id.getPath().startsWith("ores/")) continue;
            var material = id.getPath().substring("ores/".length());
            for (var namespace : List.of("c", "forge")) {
                var storageTag = TagKey.create(Registries.BLOCK,
                        ResourceLocation.fromNamespaceAndPath(namespace, "storage_blocks/" + material));
                for (var holder : BuiltInRegistries.BLOCK.getTagOrEmpty(storageTag)) {
                    var result = holder.value();
                    if (result != Blocks.AIR && result.asItem() != Items.AIR) return of(result);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Returns the material suffix of the first storage_blocks tag in c or forge.
     * isTransmutationResult only checks whether one is present.
     */
    private static Optional<String> commonStorageMaterial(BlockState state) {
        return state.getTags().map(TagKey::location)
                .filter(id -> (id.getNamespace().equals("c") || id.getNamespace().equals("forge"))
                        && id.getPath().startsWith("storage_blocks/"))
                .map(id -> id.getPath().substring("storage_blocks/".length()))
                .findFirst();
    }

    private static Optional<BlockState> of(Block block) { return Optional.of(block.defaultBlockState()); }

    /**
     * Holds a single result state, which is what the tick and spread paths pass around.
     */
    private record TransmutationPlan(BlockState result) {}
}
