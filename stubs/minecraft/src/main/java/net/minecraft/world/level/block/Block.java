// Stand-in for Minecraft's Block: a block type with its states, drops and the NeoForge per-block hooks.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_NONE = 4;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_ALL_IMMEDIATE = 11;

    /** Every state of every block made so far, numbered in order of creation. */
    private static final List<BlockState> STATE_IDS = new ArrayList<>();
    private static final Map<BlockState, Integer> ID_OF_STATE = new IdentityHashMap<>();
    /** The item that places each block, filled as block items are made. */
    public static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        // States get ids as soon as any Block is constructed, registered or not; the game numbers
        // only registered blocks' states during registry setup.
        synchronized (STATE_IDS) {
            for (BlockState state : stateDefinition.getPossibleStates()) {
                ID_OF_STATE.put(state, STATE_IDS.size());
                STATE_IDS.add(state);
            }
        }
        registerDefaultState(stateDefinition.any());
    }

    @Override
    protected Block asBlock() {
        return this;
    }

    @SuppressWarnings("unchecked")
    public net.minecraft.core.Holder.Reference<Block> builtInRegistryHolder() {
        return (net.minecraft.core.Holder.Reference<Block>) BuiltInRegistries.BLOCK.wrapAsHolder(this);
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}

    /** Called after the block at the position was broken by a player or machine. */
    public void destroy(net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockState state) {
    }

    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Only returns the state; the game also spawns break particles and sends a block-destroy
        // game event here.
        return state;
    }

    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity, ItemStack tool) {
        // Only drops the loot; the game also awards the mined-block statistic and adds food
        // exhaustion to the player.
        if (level instanceof ServerLevel server) {
            dropResources(state, server, pos, blockEntity, player, tool);
        }
    }

    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {}

    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {}

    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {}

    public void wasExploded(Level level, BlockPos pos, Explosion explosion) {}

    public boolean dropFromExplosion(Explosion explosion) {
        return true;
    }

    public SoundType getSoundType(BlockState state) {
        return soundType;
    }

    public float getExplosionResistance() {
        return explosionResistance;
    }

    public float getFriction() {
        return friction;
    }

    public float getSpeedFactor() {
        return speedFactor;
    }

    public float getJumpFactor() {
        return jumpFactor;
    }

    public float defaultDestroyTime() {
        return defaultBlockState().getDestroySpeed(null, null);
    }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        return new ItemStack(this);
    }

    @Override
    public Item asItem() {
        // A block whose item is a plain item (not a BlockItem) still has the item of its own id.
        Item item = BY_BLOCK.get(this);
        net.minecraft.resources.ResourceLocation id = item == null ? BuiltInRegistries.BLOCK.getKey(this) : null;
        return item != null ? item : id == null ? net.minecraft.world.item.Items.AIR : BuiltInRegistries.ITEM.getOptional(id).orElse(net.minecraft.world.item.Items.AIR);
    }

    public String getDescriptionId() {
        var key = BuiltInRegistries.BLOCK.getKey(this);
        return key == null ? "block.unregistered" : "block." + key.getNamespace() + "." + key.getPath().replace('/', '.');
    }

    public net.minecraft.network.chat.MutableComponent getName() {
        return net.minecraft.network.chat.Component.translatable(getDescriptionId());
    }

    // NeoForge's per-block hooks.

    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        return state.getLightEmission();
    }

    public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
        return getExplosionResistance();
    }

    public float getFriction(BlockState state, LevelReader level, BlockPos pos, Entity entity) {
        return getFriction();
    }

    public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Zero for every block, so nothing burns; NeoForge's default reads the fire block's burn
        // odds, which make wood and wool flammable.
        return 0;
    }

    public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    public boolean isFlammable(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return getFlammability(state, level, pos, direction) > 0;
    }

    public boolean isFireSource(BlockState state, LevelReader level, BlockPos pos, Direction direction) {
        return false;
    }

    public void onCaughtFire(BlockState state, Level level, BlockPos pos, Direction direction, LivingEntity igniter) {}

    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
        playerWillDestroy(level, pos, state, player);
        return level.setBlock(pos, fluid.createLegacyBlock(), level.isClientSide ? UPDATE_ALL_IMMEDIATE : UPDATE_ALL);
    }

    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return state.getDestroySpeed(level, pos) >= 0.0F;
    }

    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_ALL);
        wasExploded(level, pos, explosion);
    }

    public boolean canDropFromExplosion(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
        return dropFromExplosion(explosion);
    }

    public boolean isLadder(BlockState state, LevelReader level, BlockPos pos, LivingEntity entity) {
        // False for every block; NeoForge's default treats blocks in the climbable tag as ladders.
        return false;
    }

    public boolean isBed(BlockState state, BlockGetter level, BlockPos pos, LivingEntity sleeper) {
        // False for every block; NeoForge's default is true for bed blocks.
        return false;
    }

    /** Where a player whose respawn point is this block comes back; plain blocks give none. */
    public java.util.Optional<net.minecraft.server.level.ServerPlayer.RespawnPosAngle> getRespawnPosition(BlockState state,
            net.minecraft.world.entity.EntityType<?> type, LevelReader level, BlockPos pos, float orientation) {
        return java.util.Optional.empty();
    }

    public float getEnchantPowerBonus(BlockState state, LevelReader level, BlockPos pos) {
        // Zero even for bookshelves, which give 1 under NeoForge's default.
        return 0.0F;
    }

    public int getExpDrop(BlockState state, LevelAccessor level, BlockPos pos, BlockEntity blockEntity, Entity breaker, ItemStack tool) {
        return 0;
    }

    public boolean hasDynamicLightEmission(BlockState state) {
        return false;
    }

    // Static helpers.

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    public static boolean isShapeFullBlock(VoxelShape shape) {
        return Shapes.isFullBlock(shape);
    }

    public static boolean isFaceFull(VoxelShape shape, Direction face) {
        return Shapes.isFaceFull(shape, face);
    }

    public static int getId(BlockState state) {
        if (state == null) return 0;
        Integer id = ID_OF_STATE.get(state);
        // A state not numbered here gives -1, where the game gives 0.
        return id == null ? -1 : id;
    }

    public static BlockState stateById(int id) {
        return id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : Blocks.AIR.defaultBlockState();
    }

    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState result = state;
        // Follows enum order; the game updates west, east, north, south, down, up, which can
        // change shapes depending on several neighbours.
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = pos.relative(direction);
            result = result.updateShape(direction, level.getBlockState(neighbour), level, pos, neighbour);
        }
        return result;
    }

    /** The codec naming this block's kind; a plain block decodes to itself. */
    protected com.mojang.serialization.MapCodec<? extends Block> codec() {
        return com.mojang.serialization.MapCodec.unit(this);
    }

    /** True when the face of the block at pos can hold something standing on its centre. */
    public static boolean canSupportCenter(LevelReader level, BlockPos pos, Direction direction) {
        // Asks for a fully sturdy face, where the game asks only for centre support, so a fence or
        // wall post cannot hold what it holds in the game.
        return level.getBlockState(pos).isFaceSturdy(level, pos, direction);
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity) {
        LootParams.Builder builder = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.TOOL, ItemStack.EMPTY)
                .withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity);
        return state.getDrops(builder);
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        LootParams.Builder builder = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.TOOL, tool)
                .withOptionalParameter(LootContextParams.THIS_ENTITY, entity)
                .withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity);
        return state.getDrops(builder);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        if (level instanceof ServerLevel server) {
            // No spawnAfterBreak call follows the drops, unlike the game, so nothing such as
            // experience is released here.
            getDrops(state, server, pos, null).forEach(stack -> popResource(level, pos, stack));
        }
    }

    public static void dropResources(BlockState state, LevelAccessor level, BlockPos pos, BlockEntity blockEntity) {
        if (level instanceof ServerLevel server) {
            getDrops(state, server, pos, blockEntity).forEach(stack -> popResource(server, pos, stack));
        }
    }

    /** A block broken by an entity: its drops go through NeoForge's block drops event, which may change or cancel them. */
    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        if (level instanceof ServerLevel server) {
            java.util.List<ItemEntity> drops = new java.util.ArrayList<>();
            for (ItemStack stack : getDrops(state, server, pos, blockEntity, entity, tool)) {
                if (!stack.isEmpty()) {
                    ItemEntity drop = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
                    drop.setDefaultPickUpDelay();
                    drops.add(drop);
                }
            }
            if (!net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.BlockDropsEvent(
                    server, pos, state, blockEntity, drops, entity, tool)).isCanceled()) {
                drops.forEach(level::addFreshEntity);
            }
        }
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide || stack.isEmpty()) return;
        // Drops at the exact centre and ignores the block-drops game rule; the game jitters each
        // item by up to a quarter block and drops nothing when that rule is off.
        ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        entity.setDefaultPickUpDelay();
        level.addFreshEntity(entity);
    }

    @Override
    public String toString() {
        var key = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (key == null ? getClass().getSimpleName() : key) + "}";
    }
}
