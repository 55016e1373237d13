// Stand-in for Minecraft's BlockState: one state of a block, forwarding behaviour to the block.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Answers each query by calling the owning block with this state or by reading the block's
 * properties on every call, whereas the real class works out many of these values once per state.
 */
public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Block getBlock() {
        return owner;
    }

    public Holder<Block> getBlockHolder() {
        return BuiltInRegistries.BLOCK.wrapAsHolder(owner);
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return getBlockHolder().is(tag);
    }

    public boolean is(Holder<Block> holder) {
        return holder.value() == owner;
    }

    public boolean is(HolderSet<Block> set) {
        return set.contains(getBlockHolder());
    }

    public Stream<TagKey<Block>> getTags() {
        return getBlockHolder().tags();
    }

    public boolean isAir() {
        return owner.properties().isAir;
    }

    public boolean liquid() {
        return owner.properties().liquid;
    }

    public boolean isSolid() {
        // Reads a properties flag and leaves out air and liquids, whereas Minecraft works out
        // solidity from the collision shape's size and height unless the block forces it, so the
        // two can disagree for partial blocks.
        return owner.properties().isSolid && !isAir() && !liquid();
    }

    public boolean blocksMotion() {
        // Uses the collision flag, whereas Minecraft derives this from isSolid() and leaves out a
        // few blocks such as cobweb.
        return owner.properties().hasCollision && !isAir();
    }

    public boolean canOcclude() {
        return owner.properties().canOcclude;
    }

    public boolean ignitedByLava() {
        return owner.properties().ignitedByLava;
    }

    public boolean requiresCorrectToolForDrops() {
        return owner.properties().requiresCorrectToolForDrops;
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    public boolean isRandomlyTicking() {
        return owner.isRandomlyTicking(this);
    }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) {
        return owner.properties().mapColor;
    }

    public NoteBlockInstrument instrument() {
        return owner.properties().instrument;
    }

    public SoundType getSoundType() {
        return owner.getSoundType(this);
    }

    public SoundType getSoundType(LevelReader level, BlockPos pos, Entity entity) {
        // Ignores level, pos and entity and returns the state's plain sound type, unlike the real
        // class, which passes them to the block so it can change its sound by place or entity.
        return owner.getSoundType(this);
    }

    public int getLightEmission() {
        return owner.properties().lightEmission.applyAsInt(this);
    }

    public int getLightEmission(BlockGetter level, BlockPos pos) {
        return owner.getLightEmission(this, level, pos);
    }

    public int getLightBlock(BlockGetter level, BlockPos pos) {
        return owner.getLightBlock(this, level, pos);
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return owner.properties().destroyTime;
    }

    public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
        return owner.getDestroyProgress(this, player, level, pos);
    }

    public float getExplosionResistance(BlockGetter level, BlockPos pos, Explosion explosion) {
        return owner.getExplosionResistance(this, level, pos, explosion);
    }

    public float getFriction(LevelReader level, BlockPos pos, Entity entity) {
        return owner.getFriction(this, level, pos, entity);
    }

    public PushReaction getPistonPushReaction() {
        return owner.getPistonPushReaction(this);
    }

    public RenderShape getRenderShape() {
        return owner.getRenderShape(this);
    }

    public FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return getShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getShape(this, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getCollisionShape(this, level, pos, context);
    }

    public VoxelShape getBlockSupportShape(BlockGetter level, BlockPos pos) {
        return owner.getBlockSupportShape(this, level, pos);
    }

    public VoxelShape getInteractionShape(BlockGetter level, BlockPos pos) {
        return owner.getInteractionShape(this, level, pos);
    }

    public VoxelShape getOcclusionShape(BlockGetter level, BlockPos pos) {
        return owner.getOcclusionShape(this, level, pos);
    }

    public VoxelShape getVisualShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getVisualShape(this, level, pos, context);
    }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        return Block.isShapeFullBlock(getCollisionShape(level, pos));
    }

    public boolean isSolidRender(BlockGetter level, BlockPos pos) {
        return canOcclude() && Block.isShapeFullBlock(owner.getOcclusionShape(this, level, pos));
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
        return Block.isFaceFull(getBlockSupportShape(level, pos), direction);
    }

    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
        return owner.properties().isRedstoneConductor.test(this, level, pos);
    }

    public boolean isSuffocating(BlockGetter level, BlockPos pos) {
        return owner.properties().isSuffocating.test(this, level, pos);
    }

    public boolean isViewBlocking(BlockGetter level, BlockPos pos) {
        return owner.properties().isViewBlocking.test(this, level, pos);
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return owner.canSurvive(this, level, pos);
    }

    public boolean canBeReplaced() {
        return owner.properties().replaceable;
    }

    public boolean canBeReplaced(BlockPlaceContext context) {
        return owner.canBeReplaced(this, context);
    }

    public boolean canBeReplaced(Fluid fluid) {
        return owner.canBeReplaced(this, fluid);
    }

    public boolean hasAnalogOutputSignal() {
        return owner.hasAnalogOutputSignal(this);
    }

    public int getAnalogOutputSignal(Level level, BlockPos pos) {
        return owner.getAnalogOutputSignal(this, level, pos);
    }

    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return owner.getSignal(this, level, pos, direction);
    }

    public int getDirectSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return owner.getDirectSignal(this, level, pos, direction);
    }

    public boolean isSignalSource() {
        return owner.isSignalSource(this);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        owner.onRemove(this, level, pos, newState, movedByPiston);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        owner.neighborChanged(this, level, pos, neighborBlock, neighborPos, movedByPiston);
    }

    public BlockState updateShape(Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return owner.updateShape(this, direction, neighborState, level, pos, neighborPos);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.tick(this, level, pos, random);
    }

    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.randomTick(this, level, pos, random);
    }

    public void entityInside(Level level, BlockPos pos, Entity entity) {
        owner.entityInside(this, level, pos, entity);
    }

    public ItemInteractionResult useItemOn(Level level, Player player, InteractionHand hand, BlockHitResult hitResult) {
        return owner.useItemOn(player.getItemInHand(hand), this, level, hitResult.getBlockPos(), player, hand, hitResult);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hitResult) {
        return owner.useItemOn(stack, this, level, hitResult.getBlockPos(), player, hand, hitResult);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
        return owner.useWithoutItem(this, level, hitResult.getBlockPos(), player, hitResult);
    }

    public void attack(Level level, BlockPos pos, Player player) {
        owner.attack(this, level, pos, player);
    }

    public List<ItemStack> getDrops(LootParams.Builder params) {
        return owner.getDrops(this, params);
    }

    public MenuProvider getMenuProvider(Level level, BlockPos pos) {
        return owner.getMenuProvider(this, level, pos);
    }

    public BlockState rotate(Rotation rotation) {
        return owner.rotate(this, rotation);
    }

    public BlockState mirror(Mirror mirror) {
        return owner.mirror(this, mirror);
    }

    public long getSeed(BlockPos pos) {
        return owner.getSeed(this, pos);
    }

    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockEntityType<T> type) {
        return owner instanceof EntityBlock entityBlock ? entityBlock.getTicker(level, this, type) : null;
    }

    public int getFlammability(BlockGetter level, BlockPos pos, Direction direction) {
        return owner.getFlammability(this, level, pos, direction);
    }

    public int getFireSpreadSpeed(BlockGetter level, BlockPos pos, Direction direction) {
        return owner.getFireSpreadSpeed(this, level, pos, direction);
    }

    public boolean isFlammable(BlockGetter level, BlockPos pos, Direction direction) {
        return owner.isFlammable(this, level, pos, direction);
    }

    public boolean isFireSource(LevelReader level, BlockPos pos, Direction direction) {
        return owner.isFireSource(this, level, pos, direction);
    }

    public void onCaughtFire(Level level, BlockPos pos, Direction direction, LivingEntity igniter) {
        owner.onCaughtFire(this, level, pos, direction, igniter);
    }

    public boolean onDestroyedByPlayer(Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
        return owner.onDestroyedByPlayer(this, level, pos, player, willHarvest, fluid);
    }

    public boolean canEntityDestroy(BlockGetter level, BlockPos pos, Entity entity) {
        return owner.canEntityDestroy(this, level, pos, entity);
    }

    public void onBlockExploded(Level level, BlockPos pos, Explosion explosion) {
        owner.onBlockExploded(this, level, pos, explosion);
    }

    public boolean isLadder(LevelReader level, BlockPos pos, LivingEntity entity) {
        return owner.isLadder(this, level, pos, entity);
    }

    public float getEnchantPowerBonus(LevelReader level, BlockPos pos) {
        return owner.getEnchantPowerBonus(this, level, pos);
    }
}
