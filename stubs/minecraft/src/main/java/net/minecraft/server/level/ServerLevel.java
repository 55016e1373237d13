// Stand-in for Minecraft's ServerLevel: the server side of the plain level store; its tick runs scheduled, random and block-entity ticks and entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level implements ServerLevelAccessor, net.minecraft.world.level.WorldGenLevel {
    private final MinecraftServer server;
    private final List<ScheduledTick> scheduled = new ArrayList<>();

    private record ScheduledTick(BlockPos pos, Object type, long due) {
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        this(server, dimension, 0L);
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(false, dimension);
        this.server = server;
        this.seed = seed;
    }

    private final long seed;
    private final net.minecraft.world.level.saveddata.DimensionDataStorage dataStorage =
            new net.minecraft.world.level.saveddata.DimensionDataStorage(registryAccess());
    private ServerChunkCache chunkSource;

    @Override
    public long getSeed() {
        return seed;
    }

    private BlockPos sharedSpawnPos = BlockPos.ZERO;

    /** Where players spawn in this level. */
    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        sharedSpawnPos = pos.immutable();
    }

    @Override
    public net.minecraft.core.RegistryAccess registryAccess() {
        return server != null ? server.registryAccess() : super.registryAccess();
    }

    public net.minecraft.world.level.saveddata.DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** The chunk source, with the generator of this dimension's level stem (a flat plains one when none is defined). */
    public ServerChunkCache getChunkSource() {
        if (chunkSource == null) {
            net.minecraft.world.level.dimension.LevelStem stem = registryAccess()
                    .registryOrThrow(net.minecraft.core.registries.Registries.LEVEL_STEM).get(dimension().location());
            chunkSource = new ServerChunkCache(this, stem != null ? stem.generator()
                    : net.minecraft.world.level.levelgen.FlatLevelSource.overBiome(plainsBiome(registryAccess())));
        }
        return chunkSource;
    }

    @Override
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getUncachedNoiseBiome(int quartX, int quartY, int quartZ) {
        return getChunkSource().getGenerator().getBiomeSource()
                .getNoiseBiome(quartX, quartY, quartZ, getChunkSource().randomState().sampler());
    }

    public boolean isPositionEntityTicking(BlockPos pos) {
        // Any loaded chunk counts here, where Minecraft needs the chunk to be entity-ticking.
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player && !player.isRemoved()) {
                players.add(player);
            }
        }
        return players;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(uuid) && !entity.isRemoved()) {
                return entity;
            }
        }
        return null;
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        // Each call adds an entry, so scheduling the same block twice at one spot ticks it twice,
        // while Minecraft drops a schedule when one for that position and type is pending; due
        // ticks run in scheduling order, with no priority.
        scheduled.add(new ScheduledTick(pos.immutable(), block, gameTime + delay));
    }

    @Override
    public void scheduleTick(BlockPos pos, net.minecraft.world.level.material.Fluid fluid, int delay) {
        scheduled.add(new ScheduledTick(pos.immutable(), fluid, gameTime + delay));
    }

    /** One game tick: time advances, due scheduled ticks, random ticks, block-entity tickers, then entities. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        // Day time always advances here, while Minecraft advances it only when the doDaylightCycle
        // rule is on.
        dayTime++;
        List<ScheduledTick> due = new ArrayList<>();
        scheduled.removeIf(tick -> tick.due() <= gameTime && due.add(tick));
        for (ScheduledTick tick : due) {
            BlockState state = getBlockState(tick.pos());
            if (state.getBlock() == tick.type()) {
                state.tick(this, tick.pos(), random);
            } else if (state.getFluidState().getType() == tick.type()) {
                state.getFluidState().tick(this, tick.pos());
            }
        }
        // The randomTickSpeed game rule: that many random ticks per 16x16x16 section per tick.
        int randomTickSpeed = getGameRules().getInt(net.minecraft.world.level.GameRules.RULE_RANDOMTICKING);
        for (BlockPos pos : List.copyOf(randomlyTickingPositions())) {
            BlockState state = getBlockState(pos);
            // Each randomly ticking block state gets at most one random tick, with chance
            // randomTickSpeed/4096 (3/4096 at the default of 3), while Minecraft picks
            // randomTickSpeed random positions per section, so a block can be hit more than once;
            // fluids get no random ticks here.
            if (state.isRandomlyTicking() && random.nextInt(4096) < randomTickSpeed) {
                state.randomTick(this, pos, random);
            }
        }
        // Block entities tick before entities here; Minecraft ticks them after the entities.
        for (BlockEntity blockEntity : List.copyOf(blockEntities().values())) {
            BlockState state = blockEntity.getBlockState();
            if (!blockEntity.isRemoved() && state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntityTicker ticker = entityBlock.getTicker(this, state, blockEntity.getType());
                if (ticker != null) {
                    ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
                }
            }
        }
        for (ServerPlayer player : players()) {
            loadChunksAround(player);
        }
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                // As the game's entity tick guard: the pre event may cancel the tick, the post event follows it.
                if (!net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.EntityTickEvent.Pre(entity)).isCanceled()) {
                    entity.tick();
                    net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.EntityTickEvent.Post(entity));
                }
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    /** How many chunks around a player's chunk the server keeps loaded: the dedicated server's default view distance. */
    private static final int PLAYER_VIEW_DISTANCE = 10;
    private final java.util.Map<UUID, Long> playerChunks = new java.util.HashMap<>();

    /** Loads the chunks within the view distance of the player's chunk whenever the player enters another chunk. */
    private void loadChunksAround(ServerPlayer player) {
        int chunkX = player.blockPosition().getX() >> 4;
        int chunkZ = player.blockPosition().getZ() >> 4;
        Long last = playerChunks.put(player.getUUID(), net.minecraft.world.level.ChunkPos.asLong(chunkX, chunkZ));
        if (last == null || last != net.minecraft.world.level.ChunkPos.asLong(chunkX, chunkZ)) {
            // Chunks a player has left are never unloaded here, unlike in Minecraft.
            getChunkSource().addRegionTicket(TicketType.PLAYER, new net.minecraft.world.level.ChunkPos(chunkX, chunkZ), PLAYER_VIEW_DISTANCE,
                    new net.minecraft.world.level.ChunkPos(chunkX, chunkZ));
        }
    }

    /** Particles are drawn on the clients only: returns how many would be sent to each watching player (none here). */
    private final net.minecraft.world.entity.ai.village.poi.PoiManager poiManager = new net.minecraft.world.entity.ai.village.poi.PoiManager();

    public net.minecraft.world.entity.ai.village.poi.PoiManager getPoiManager() {
        return poiManager;
    }

    /** The cracks drawn on a block being broken; nothing to draw without clients. */
    public void destroyBlockProgress(int breakerId, net.minecraft.core.BlockPos pos, int progress) {
    }

    public <T extends net.minecraft.core.particles.ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double xOffset, double yOffset, double zOffset, double speed) {
        return 0;
    }

    public <T extends net.minecraft.core.particles.ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean force,
            double x, double y, double z, int count, double xOffset, double yOffset, double zOffset, double speed) {
        return false;
    }
}
