// Stand-in for Minecraft's Level: a plain store of block states, block entities and entities, with game time and a random source.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class Level implements LevelAccessor, BlockAndTintGetter {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT, TRIGGER
    }

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    /** The stored positions whose state ticks at random, so a tick need not walk the whole store. */
    private final java.util.Set<BlockPos> randomlyTicking = new java.util.HashSet<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;
    private boolean raining;
    private net.minecraft.world.Difficulty difficulty = net.minecraft.world.Difficulty.NORMAL;
    private final Map<BlockPos, Integer> light = new HashMap<>();
    private boolean thundering;
    /** The recipes of a level that belongs to no server (a server level uses its server's). */
    private final net.minecraft.world.item.crafting.RecipeManager recipeManager = new net.minecraft.world.item.crafting.RecipeManager();

    public Level(boolean isClientSide, ResourceKey<Level> dimension) {
        this.isClientSide = isClientSide;
        this.dimension = dimension;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        return recipeManager;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public int getHeight() {
        return 384;
    }

    /** Within the build height and the 30,000,000-block horizontal world limit. */
    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && pos.getX() >= -30_000_000 && pos.getZ() >= -30_000_000
                && pos.getX() < 30_000_000 && pos.getZ() < 30_000_000;
    }

    /** Tells capability caches at the position to look again; the stand-in's caches always look afresh. */
    public void invalidateCapabilities(BlockPos pos) {
    }

    @Override
    public int getMinBuildHeight() {
        return -64;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long time) {
        dayTime = time;
    }

    /** The moon's phase, 0 (full) to 7, one step per day. */
    public int getMoonPhase() {
        return (int) Math.floorMod(dayTime / 24000L, 8L);
    }

    public boolean isDay() {
        long time = dayTime % 24000L;
        return time < 12300L || time > 23850L;
    }

    /** Day and night are read from the day time whenever asked, so there is no cached sky light to refresh. */
    public void updateSkyBrightness() {
    }

    public boolean isNight() {
        return !isDay();
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return raining && thundering;
    }

    public boolean isRainingAt(BlockPos pos) {
        return raining && canSeeSky(pos);
    }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    /** Sky is seen when no non-air block stands anywhere above. */
    public boolean canSeeSky(BlockPos pos) {
        java.util.TreeSet<Integer> column = columns.get(columnKey(pos));
        return column == null || column.last() <= pos.getY();
    }

    /** The heights of the stored blocks of each column (x, z), so the sky above a position is known without walking the store. */
    private final Map<Long, java.util.TreeSet<Integer>> columns = new HashMap<>();

    private static long columnKey(BlockPos pos) {
        return (long) pos.getX() << 32 | pos.getZ() & 0xFFFFFFFFL;
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = states.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        pos = pos.immutable();
        // Setting a block loads its chunk, as in the game.
        getChunk(pos);
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        // Only plain air is left out of the store; air-like blocks (cave air, lights) are kept.
        if (state.is(Blocks.AIR)) {
            states.remove(pos);
            java.util.TreeSet<Integer> column = columns.get(columnKey(pos));
            if (column != null && column.remove(pos.getY()) && column.isEmpty()) {
                columns.remove(columnKey(pos));
            }
        } else {
            states.put(pos, state);
            columns.computeIfAbsent(columnKey(pos), key -> new java.util.TreeSet<>()).add(pos.getY());
        }
        if (state.isRandomlyTicking()) {
            randomlyTicking.add(pos);
        } else {
            randomlyTicking.remove(pos);
        }
        if (!isClientSide) {
            old.onRemove(this, pos, state, (flags & 64) != 0);
        }
        if (old.getBlock() != state.getBlock() && blockEntities.containsKey(pos)) {
            removeBlockEntity(pos);
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = blockEntities.get(pos);
            if (blockEntity == null) {
                blockEntity = entityBlock.newBlockEntity(pos, state);
                if (blockEntity != null) {
                    setBlockEntity(blockEntity);
                }
            } else {
                blockEntity.setBlockState(state);
            }
        }
        if (!isClientSide) {
            state.onPlace(this, pos, old, (flags & 64) != 0);
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            updateNeighborsAt(pos, state.getBlock());
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && shapeUpdateDepth < 512) {
            shapeUpdateDepth++;
            try {
                updateNeighbourShapes(pos, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS));
            } finally {
                shapeUpdateDepth--;
            }
        }
        return true;
    }

    private int shapeUpdateDepth;

    /** Lets each neighbour reshape itself to the changed block; a neighbour that becomes air is destroyed, dropping its loot. */
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            BlockState old = getBlockState(neighbor);
            BlockState updated = old.updateShape(direction.getOpposite(), state, this, neighbor, pos);
            if (updated == old) {
                continue;
            }
            if (!updated.isAir()) {
                setBlock(neighbor, updated, flags);
            } else if (!isClientSide) {
                destroyBlock(neighbor, true, null);
            }
        }
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL | (isMoving ? 64 : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (dropBlock && this instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            Block.dropResources(state, serverLevel, pos, getBlockEntity(pos), entity, net.minecraft.world.item.ItemStack.EMPTY);
        }
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    public net.minecraft.world.level.material.FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** Tells the six neighbours that the block at {@code pos} changed. */
    /** Marks the chunk of a changed block entity for saving; the plain store needs nothing. */
    public void blockEntityChanged(BlockPos pos) {
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            neighborChanged(neighbor, block, pos);
        }
    }

    public void neighborChanged(BlockPos pos, Block block, BlockPos fromPos) {
        if (!isClientSide) {
            getBlockState(pos).handleNeighborChanged(this, pos, block, fromPos, false);
        }
    }

    /** The positions whose stored state ticks at random. */
    public java.util.Set<BlockPos> randomlyTickingPositions() {
        return randomlyTicking;
    }

    /** All stored non-air positions, for callers that walk the store. */
    public Map<BlockPos, BlockState> blockStates() {
        return states;
    }

    // ---- block entities ----

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos().immutable();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) {
            old.setRemoved();
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        // Added to a loaded level, as a placed block's entity is: it may now look at its level.
        blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.remove(pos);
        if (blockEntity != null) {
            blockEntity.setRemoved();
        }
    }

    public Map<BlockPos, BlockEntity> blockEntities() {
        return blockEntities;
    }

    @Override
    public net.minecraft.world.Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(net.minecraft.world.Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    /** Light set for a position, or the sky's (15, less the darkening) where the sky is seen in a dimension with sky light; else dark (0). */
    @Override
    public int getRawBrightness(BlockPos pos, int skyDarken) {
        return Math.max(light.getOrDefault(pos, 0), skyLight(pos) - skyDarken);
    }

    private int skyLight(BlockPos pos) {
        return dimensionType().hasSkyLight() && canSeeSky(pos) ? 15 : 0;
    }

    private final net.minecraft.world.level.lighting.LevelLightEngine lightEngine = new net.minecraft.world.level.lighting.LevelLightEngine();
    private final GameRules gameRules = new GameRules();
    /** Sea level: the overworld's 63 unless set. */
    public int seaLevel = 63;

    public net.minecraft.world.level.lighting.LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    @Override
    public int getSeaLevel() {
        return seaLevel;
    }

    /** The loaded chunks of this level. */
    public net.minecraft.world.level.chunk.ChunkSource getChunkSource() {
        return new net.minecraft.world.level.chunk.ChunkSource() {
            @Override
            public net.minecraft.world.level.chunk.LevelChunk getChunkNow(int chunkX, int chunkZ) {
                return hasChunk(chunkX, chunkZ) ? getChunk(chunkX, chunkZ) : null;
            }
        };
    }

    /** Whether the chunk at the packed chunk position ticks its blocks: every loaded chunk does. */
    public boolean shouldTickBlocksAt(long chunkPos) {
        ChunkPos pos = new ChunkPos(chunkPos);
        return hasChunk(pos.x, pos.z);
    }

    /** Light at the position as a 0..1 brightness (linear here: light / 15). */
    public float getLightLevelDependentMagicValue(BlockPos pos) {
        return getMaxLocalRawBrightness(pos) / 15.0F;
    }

    private final net.minecraft.world.level.border.WorldBorder worldBorder = new net.minecraft.world.level.border.WorldBorder();

    public net.minecraft.world.level.border.WorldBorder getWorldBorder() {
        return worldBorder;
    }

    /** Tells game-event listeners (sculk sensors and the like) of an event; none listen on the stand-in level. */
    public void gameEvent(Entity entity, net.minecraft.core.Holder<net.minecraft.world.level.gameevent.GameEvent> event, BlockPos pos) {
    }

    /** Sounds and particles of a numbered world event; nothing to play without clients. */
    public void levelEvent(int type, BlockPos pos, int data) {
    }

    public void levelEvent(Player player, int type, BlockPos pos, int data) {
    }

    public void playSeededSound(Player except, double x, double y, double z, net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> sound,
            net.minecraft.sounds.SoundSource source, float volume, float pitch, long seed) {
    }

    /** A numbered block event: handed to the block entity there. */
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        BlockEntity blockEntity = getBlockEntity(pos);
        if (getBlockState(pos).is(block) && blockEntity != null) {
            blockEntity.triggerEvent(id, param);
        }
    }

    /** Tells the four blocks beside pos (where comparators read from) that its output changed. */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            neighborChanged(pos.relative(direction), block, pos);
        }
    }

    /** Light of one layer at the position: the sky's, or the light set there. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY ? skyLight(pos) : light.getOrDefault(pos, 0);
    }

    /** The brightest light at the position now: the sky darkens by 11 at night. */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        return getRawBrightness(pos, isDay() ? 0 : 11);
    }

    public void setLight(BlockPos pos, int level) {
        light.put(pos.immutable(), level);
    }

    // ---- entities ----

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) {
            return false;
        }
        if (entity.level() != this) {
            entity.setLevel(this);
        }
        if (!entities.contains(entity)) {
            // NeoForge's join event: a listener may keep the entity out of the level.
            if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this)).isCanceled()) {
                return false;
            }
            entities.add(entity);
        }
        return true;
    }

    /** Sent to the clients that track the entity; nothing to do without clients. */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    /** The world's feature flags: none are needed by the stand-in's content. */
    public net.minecraft.world.flag.FeatureFlagSet enabledFeatures() {
        return net.minecraft.world.flag.FeatureFlagSet.of();
    }

    public boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    /** The sun's angle in radians: a full turn per day. */
    public float getSunAngle(float partialTick) {
        return getTimeOfDay(partialTick) * ((float) Math.PI * 2.0F);
    }

    /** Fraction of the day since noon (day time 6000), growing evenly through the 24000-tick day. */
    public float getTimeOfDay(float partialTick) {
        return Math.floorMod(getDayTime() - 6000L, 24000L) / 24000.0F;
    }

    /** No block that blocks motion overlaps the box. */
    public boolean noCollision(Entity entity, AABB box) {
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    if (getBlockState(new BlockPos(x, y, z)).blocksMotion()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** Whether the player may change the block (no spawn protection on the stand-in level). */
    public boolean mayInteract(Player player, BlockPos pos) {
        return true;
    }

    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id && !entity.isRemoved()) {
                return entity;
            }
        }
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)
                    && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player && !player.isRemoved()) {
                players.add(player);
            }
        }
        return players;
    }

    /** Every entity the level holds, removed ones included until the next tick purges them. */
    public List<Entity> allEntities() {
        return entities;
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, false, interaction);
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire,
                interaction == ExplosionInteraction.NONE ? Explosion.BlockInteraction.KEEP : Explosion.BlockInteraction.DESTROY);
        if (!isClientSide) {
            explosion.explode();
            explosion.finalizeExplosion(false);
        }
        return explosion;
    }

    // ---- redstone ----

    public int getDirectSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getDirectSignal(this, pos, direction);
    }

    public int getDirectSignalTo(BlockPos pos) {
        int power = 0;
        for (Direction direction : Direction.values()) {
            power = Math.max(power, getDirectSignal(pos.relative(direction), direction));
        }
        return power;
    }

    /** The power {@code pos} receives from the given side: a conductor passes on the strong power it gets. */
    public int getSignal(BlockPos pos, Direction direction) {
        BlockState state = getBlockState(pos);
        int signal = state.getSignal(this, pos, direction);
        return state.isRedstoneConductor(this, pos) ? Math.max(signal, getDirectSignalTo(pos)) : signal;
    }

    public boolean hasSignal(BlockPos pos, Direction direction) {
        return getSignal(pos, direction) > 0;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (hasSignal(pos.relative(direction), direction)) {
                return true;
            }
        }
        return false;
    }

    public int getBestNeighborSignal(BlockPos pos) {
        int power = 0;
        for (Direction direction : Direction.values()) {
            power = Math.max(power, getSignal(pos.relative(direction), direction));
        }
        return power;
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() {
        return net.minecraft.world.damagesource.DamageSources.get();
    }

    // ---- ticks ----

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
    }

    /** Client-side sync and rendering: nothing to do on a plain store. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    // ---- chunks, biomes and registries ----

    private final Map<Long, net.minecraft.world.level.chunk.LevelChunk> chunks = new HashMap<>();
    // Held as its own class so that verifying Level loads no BiomeSource (mixin accessors are applied to it later).
    private net.minecraft.world.level.biome.FixedBiomeSource defaultBiomeSource;

    /** A chunk is loaded once something asks for it; it stays loaded. */
    public net.minecraft.world.level.chunk.LevelChunk getChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        net.minecraft.world.level.chunk.LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new net.minecraft.world.level.chunk.LevelChunk(this, new ChunkPos(chunkX, chunkZ));
            chunks.put(key, chunk);
            // A chunk made here is a new one; NeoForge's load event follows once it is in the level.
            if (!isClientSide()) {
                net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ChunkEvent.Load(this, chunk, true));
            }
        }
        return chunk;
    }

    public net.minecraft.world.level.chunk.LevelChunk getChunk(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public net.minecraft.world.level.chunk.LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos);
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.asLong(chunkX, chunkZ));
    }

    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(BlockPos pos) {
        return getChunk(pos).getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    /** The biome the level's biome source picks for a cell no chunk has stored. */
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getUncachedNoiseBiome(int quartX, int quartY, int quartZ) {
        if (defaultBiomeSource == null) {
            defaultBiomeSource = new net.minecraft.world.level.biome.FixedBiomeSource(plainsBiome(registryAccess()));
        }
        return defaultBiomeSource.getNoiseBiome(quartX, quartY, quartZ, net.minecraft.world.level.biome.Climate.empty());
    }

    /** The plains biome entry, registered with its climate values when no data defined it. */
    public static net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> plainsBiome(net.minecraft.core.RegistryAccess access) {
        net.minecraft.core.Registry<net.minecraft.world.level.biome.Biome> biomes = access.registryOrThrow(Registries.BIOME);
        synchronized (biomes) {
            return biomes.getHolder(net.minecraft.world.level.biome.Biomes.PLAINS).map(h -> (net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>) h)
                    .orElseGet(() -> biomes.register(net.minecraft.world.level.biome.Biomes.PLAINS,
                            new net.minecraft.world.level.biome.Biome(true, 0.8F, 0.4F)));
        }
    }

    public net.minecraft.world.level.dimension.DimensionType dimensionType() {
        return dimensionTypeRegistration().value();
    }

    /** The type of this level's dimension: its level stem's, else the vanilla type of the vanilla dimensions (registered with their heights on first use). */
    public net.minecraft.core.Holder<net.minecraft.world.level.dimension.DimensionType> dimensionTypeRegistration() {
        net.minecraft.core.RegistryAccess access = registryAccess();
        net.minecraft.world.level.dimension.LevelStem stem = access.registryOrThrow(Registries.LEVEL_STEM).get(dimension().location());
        if (stem != null) {
            return stem.type();
        }
        ResourceKey<net.minecraft.world.level.dimension.DimensionType> key = NETHER.equals(dimension())
                ? net.minecraft.world.level.dimension.BuiltinDimensionTypes.NETHER
                : END.equals(dimension()) ? net.minecraft.world.level.dimension.BuiltinDimensionTypes.END
                : net.minecraft.world.level.dimension.BuiltinDimensionTypes.OVERWORLD;
        net.minecraft.core.Registry<net.minecraft.world.level.dimension.DimensionType> types = access.registryOrThrow(Registries.DIMENSION_TYPE);
        synchronized (types) {
            return types.getHolder(key).map(h -> (net.minecraft.core.Holder<net.minecraft.world.level.dimension.DimensionType>) h)
                    .orElseGet(() -> types.register(key, new net.minecraft.world.level.dimension.DimensionType(getMinBuildHeight(),
                            getHeight(), !NETHER.equals(dimension()), NETHER.equals(dimension()), NETHER.equals(dimension()),
                            NETHER.equals(dimension()) ? java.util.OptionalLong.of(18000L)
                                    : END.equals(dimension()) ? java.util.OptionalLong.of(6000L) : java.util.OptionalLong.empty())));
        }
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return net.minecraft.core.RegistryAccess.BUILT_IN;
    }

    /** One above the highest block of the column that the heightmap type counts, or the floor when none. */
    public int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return getMinBuildHeight();
    }

    /** Particles are drawn on the client only: a spawn changes nothing in the level. */
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed) {
    }

    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, boolean force, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed) {
    }

    public void addAlwaysVisibleParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed) {
    }

    /** Sounds are played on the client only: playing one changes nothing in the level. */
    public void playSound(Player except, BlockPos pos, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source,
            float volume, float pitch) {
    }

    public void playSound(Player except, BlockPos pos, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source) {
    }

    public void playSound(Player except, double x, double y, double z, net.minecraft.sounds.SoundEvent sound,
            net.minecraft.sounds.SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player except, double x, double y, double z, net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> sound,
            net.minecraft.sounds.SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player except, Entity entity, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source,
            float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source,
            float volume, float pitch, boolean distanceDelay) {
    }

    public void playLocalSound(BlockPos pos, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source,
            float volume, float pitch, boolean distanceDelay) {
    }

    public void playLocalSound(Entity entity, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source,
            float volume, float pitch) {
    }

    // ---- capabilities (NeoForge) ----

    public <T, C> T getCapability(net.neoforged.neoforge.capabilities.BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, null, null, context);
    }

    public <T, C> T getCapability(net.neoforged.neoforge.capabilities.BlockCapability<T, C> capability, BlockPos pos,
            BlockState state, BlockEntity blockEntity, C context) {
        return capability.getCapability(this, pos, state, blockEntity, context);
    }

    /** The tint the resolver gives for the biome at the position. */
    @Override
    public int getBlockTint(BlockPos pos, ColorResolver resolver) {
        return resolver.getColor(getBiome(pos).value(), pos.getX(), pos.getZ());
    }
}
