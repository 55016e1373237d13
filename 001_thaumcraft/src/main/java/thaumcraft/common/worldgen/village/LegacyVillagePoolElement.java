/*
 * Builds two kinds of village house block by block in code and hands them to the jigsaw structure
 * system as a pool element. The jigsaw system asks for the size, bounding box and one entrance
 * connector, then calls place for each area it fills. place first asks a per-village saved claim
 * whether this piece may go here, and then builds a seeded random for the chosen builder. Each
 * builder puts local block states into an ordered map. It writes them through the rotation and
 * bounds, props the floor up with cobblestone and adds a working villager; the wizard tower also
 * fills a loot chest.
 */
package thaumcraft.common.worldgen.village;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.FrontAndTop;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.JigsawBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElementType;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.AABB;

import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

/**
 * Hand-built TC4 village houses placed through the jigsaw pipeline.
 *
 * <p>The blocks are defined in code rather than loaded from a structure
 * template. A per-village claim persisted in level data limits how often each
 * piece is placed.</p>
 */
public final class LegacyVillagePoolElement extends StructurePoolElement {
    /**
     * Serializes the element as its piece id under "piece" plus the standard projection field;
     * decoding goes through PieceKind.byId.
     */
    public static final MapCodec<LegacyVillagePoolElement> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            PieceKind.CODEC.fieldOf("piece").forGetter(LegacyVillagePoolElement::kind),
            projectionCodec()).apply(instance, LegacyVillagePoolElement::new));

    /**
     * Passed to every setBlock call in this class, so the build, shape-update and support passes
     * all write with the same update flags.
     */
    private static final int BLOCK_FLAGS = 18;

    /**
     * Each entry is item, min count, max count, weight. The weights add up to 81, and
     * fillWizardChest draws from that total.
     */
    private static final List<LootEntry> WIZARD_LOOT = List.of(
            loot(Items.GLOWSTONE_DUST, 1, 3, 3),
            loot(Items.GLASS_BOTTLE, 1, 5, 10),
            loot(Items.GOLD_NUGGET, 1, 3, 5),
            loot(Items.FIRE_CHARGE, 1, 1, 5),
            loot(Items.SKELETON_SKULL, 1, 1, 3),
            loot(TCItems.KNOWLEDGE_FRAGMENT, 1, 3, 20),
            loot(TCItems.ALUMENTUM, 1, 1, 5),
            loot(TCItems.NITOR, 1, 1, 5),
            loot(TCItems.THAUMIUM_INGOT, 1, 2, 5),
            loot(TCItems.THAUMONOMICON, 1, 1, 20));

    private final PieceKind kind;

    public LegacyVillagePoolElement(PieceKind kind, StructureTemplatePool.Projection projection) {
        super(projection);
        this.kind = kind;
    }

    public PieceKind kind() {
        return kind;
    }

    @Override
    public Vec3i getSize(StructureTemplateManager templates, Rotation rotation) {
        Vec3i size = kind.size();
        // Quarter turns swap the X and Z extents. The banker home is 4x6x6 unrotated and becomes
        // 6x6x4 under either 90-degree turn; half turns keep the size.
        return rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90
                ? new Vec3i(size.getZ(), size.getY(), size.getX())
                : size;
    }

    @Override
    public List<StructureTemplate.StructureBlockInfo> getShuffledJigsawBlocks(StructureTemplateManager templates,
            BlockPos position, Rotation rotation, RandomSource random) {
        // A single building entrance jigsaw at the piece's connector, facing north before rotation.
        BlockPos worldConnector = worldPos(position, rotation, kind.connector());
        BlockState jigsaw = Blocks.JIGSAW.defaultBlockState()
                .setValue(JigsawBlock.ORIENTATION, FrontAndTop.fromFrontAndTop(Direction.NORTH, Direction.UP))
                .rotate(rotation);
        CompoundTag metadata = new CompoundTag();
        metadata.putString("name", "minecraft:building_entrance");
        metadata.putString("target", "minecraft:building_entrance");
        // The empty pool gives this connector nothing further to attach. The piece only joins onto
        // the street that chose it.
        metadata.putString("pool", "minecraft:empty");
        metadata.putString("final_state", "minecraft:stone_brick_stairs[facing=north,half=bottom,shape=straight,waterlogged=false]");
        metadata.putString("joint", "aligned");
        return List.of(new StructureTemplate.StructureBlockInfo(worldConnector, jigsaw, metadata));
    }

    @Override
    public BoundingBox getBoundingBox(StructureTemplateManager templates, BlockPos position, Rotation rotation) {
        Vec3i size = kind.size();
        // The two opposite corners are rotated about the local origin the same way worldPos does,
        // so the box matches where blocks actually land.
        BlockPos first = StructureTemplate.transform(BlockPos.ZERO, Mirror.NONE, rotation, BlockPos.ZERO).offset(position);
        BlockPos last = StructureTemplate.transform(new BlockPos(size.getX() - 1, size.getY() - 1, size.getZ() - 1),
                Mirror.NONE, rotation, BlockPos.ZERO).offset(position);
        // fromCorners sorts the coordinates, because rotation can make the far corner smaller.
        // Under CLOCKWISE_90 the banker corner (3,5,5) maps to (-5,5,3), so the box reaches 5
        // blocks toward negative X from the origin.
        return BoundingBox.fromCorners(first, last);
    }

    @Override
    public boolean place(StructureTemplateManager templates, WorldGenLevel level, StructureManager structures,
            ChunkGenerator generator, BlockPos readOrigin, BlockPos writeOrigin, Rotation rotation, BoundingBox bounds,
            RandomSource random, LiquidSettings liquidSettings, boolean keepJigsaws) {
        // When the claim is refused, nothing is built, but the method still reports success.
        if (!claimVillageSlot(level, structures, readOrigin)) return true;

        // Deterministic per-piece randomness derived from world seed, origin and kind.
        RandomSource local = RandomSource.create(pieceSeed(level.getSeed(), readOrigin, kind));
        if (kind == PieceKind.BANKER_HOME) placeBanker(level, readOrigin, rotation, bounds, local);
        else placeWizard(level, readOrigin, rotation, bounds, local);
        return true;
    }

    /** Places the piece directly with a fixed seed, without claiming a village slot. */
    public void placeForTest(WorldGenLevel level, BlockPos origin, Rotation rotation, BoundingBox bounds, long seed) {
        RandomSource random = RandomSource.create(seed);
        if (kind == PieceKind.BANKER_HOME) placeBanker(level, origin, rotation, bounds, random);
        else placeWizard(level, origin, rotation, bounds, random);
    }

    /**
     * Returns the saved-data verdict for this piece kind at this origin. The key names the owning
     * village structure start, found by its chunk.
     */
    private boolean claimVillageSlot(WorldGenLevel level, StructureManager structures, BlockPos readOrigin) {
        StructureStart start = structures.getStructureWithPieceAt(readOrigin, StructureTags.VILLAGE);
        String key = start == null || !start.isValid()
                ? "fallback@" + (readOrigin.getX() >> 7) + "," + (readOrigin.getZ() >> 7)
                : "start@" + start.getChunkPos().toLong();
        return VillagePlacementSavedData.get(level.getLevel()).claim(key, kind, readOrigin);
    }

    private void placeBanker(WorldGenLevel level, BlockPos origin, Rotation rotation, BoundingBox bounds,
            RandomSource random) {
        // The map keeps the position's first insertion order, but a later put for the same cell
        // replaces the state. The last fill wins while the write order stays that of the earliest
        // fill.
        Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        // The interior is cleared first so that later fills override it. With a roof at y 4, the
        // cleared air at y 5 stays over the house.
        fill(blocks, 1, 1, 2, 3, 5, 5, Blocks.AIR.defaultBlockState());
        fill(blocks, 0, 0, 1, 3, 0, 5, Blocks.COBBLESTONE.defaultBlockState());
        fill(blocks, 1, 0, 2, 2, 0, 4, Blocks.DIRT.defaultBlockState());
        // The roof is either merged into the y 4 log ring or raised one layer above it.
        int roofHeight = random.nextBoolean() ? 4 : 5;
        fill(blocks, 1, roofHeight, 2, 2, roofHeight, 4, Blocks.OAK_LOG.defaultBlockState());
        for (BlockPos log : List.of(new BlockPos(1, 4, 1), new BlockPos(2, 4, 1), new BlockPos(1, 4, 5),
                new BlockPos(2, 4, 5), new BlockPos(0, 4, 2), new BlockPos(0, 4, 3), new BlockPos(0, 4, 4),
                new BlockPos(3, 4, 2), new BlockPos(3, 4, 3), new BlockPos(3, 4, 4)))
            blocks.put(log, Blocks.OAK_LOG.defaultBlockState());

        fill(blocks, 0, 1, 1, 0, 3, 1, Blocks.OAK_LOG.defaultBlockState());
        fill(blocks, 3, 1, 1, 3, 3, 1, Blocks.OAK_LOG.defaultBlockState());
        fill(blocks, 0, 1, 5, 0, 3, 5, Blocks.OAK_LOG.defaultBlockState());
        fill(blocks, 3, 1, 5, 3, 3, 5, Blocks.OAK_LOG.defaultBlockState());
        fill(blocks, 0, 1, 2, 0, 3, 4, Blocks.OAK_PLANKS.defaultBlockState());
        fill(blocks, 3, 1, 2, 3, 3, 4, Blocks.OAK_PLANKS.defaultBlockState());
        fill(blocks, 1, 1, 1, 2, 3, 1, Blocks.OAK_PLANKS.defaultBlockState());
        fill(blocks, 1, 1, 5, 2, 3, 5, Blocks.OAK_PLANKS.defaultBlockState());
        blocks.put(new BlockPos(0, 2, 3), Blocks.IRON_BARS.defaultBlockState());
        blocks.put(new BlockPos(3, 2, 3), Blocks.IRON_BARS.defaultBlockState());

        // Values 0 to 2. With 0 nothing extra is placed. With 1 a wall topped by a plate sits
        // beside the chest at (1,1,4). With 2 the wall and plate land on (2,1,4) and (2,2,4), and
        // the next two puts replace them with the chest and air.
        int chest = random.nextInt(3);
        if (chest > 0) {
            blocks.put(new BlockPos(chest, 1, 4), Blocks.COBBLESTONE_WALL.defaultBlockState());
            blocks.put(new BlockPos(chest, 2, 4), Blocks.STONE_PRESSURE_PLATE.defaultBlockState());
        }
        blocks.put(new BlockPos(2, 1, 4), TCBlocks.HUNGRY_CHEST.get().defaultBlockState());
        // Writing air here replaces the plate and also clears whatever the world already holds at
        // this cell, so the chest stays uncovered.
        blocks.put(new BlockPos(2, 2, 4), Blocks.AIR.defaultBlockState());
        // The two door halves replace planks in the front wall at z = 1, directly behind the
        // connector.
        blocks.put(new BlockPos(1, 1, 1), door(false));
        blocks.put(new BlockPos(1, 2, 1), door(true));
        blocks.put(kind.connector(), Blocks.STONE_BRICK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.NORTH));

        placeBlocks(level, origin, rotation, bounds, blocks);
        // Props up the footprint x 0..3, z 1..5; the connector row at z = 0 gets no support.
        supportDown(level, origin, rotation, bounds, 0, 3, 1, 5);
        // The villager stands inside the house, and its job site is the hungry chest cell.
        spawnVillager(level, origin, rotation, bounds, new BlockPos(1, 1, 3), new BlockPos(2, 1, 4));
    }

    private void placeWizard(WorldGenLevel level, BlockPos origin, Rotation rotation, BoundingBox bounds,
            RandomSource random) {
        Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        // Clears a 3x11x3 shaft inside the walls before the floors at y 0, 5 and 10 are laid into
        // it.
        fill(blocks, 2, 1, 2, 4, 11, 4, Blocks.AIR.defaultBlockState());
        fill(blocks, 2, 0, 2, 4, 0, 4, Blocks.OAK_PLANKS.defaultBlockState());
        fill(blocks, 2, 5, 2, 4, 5, 4, Blocks.OAK_PLANKS.defaultBlockState());
        fill(blocks, 2, 10, 2, 4, 10, 4, Blocks.OAK_PLANKS.defaultBlockState());
        fill(blocks, 1, 0, 2, 1, 11, 4, Blocks.COBBLESTONE.defaultBlockState());
        fill(blocks, 2, 0, 1, 4, 11, 1, Blocks.COBBLESTONE.defaultBlockState());
        fill(blocks, 5, 0, 2, 5, 11, 4, Blocks.COBBLESTONE.defaultBlockState());
        fill(blocks, 2, 0, 5, 4, 11, 5, Blocks.COBBLESTONE.defaultBlockState());
        // The corner columns get cobblestone only at y 0, 5 and 10. At other heights they are not
        // in the map, so the world's existing blocks stay there.
        for (int level0y : List.of(0, 5, 10))
            for (BlockPos p : List.of(new BlockPos(1, level0y, 1), new BlockPos(1, level0y, 5),
                    new BlockPos(5, level0y, 1), new BlockPos(5, level0y, 5)))
                blocks.put(p, Blocks.COBBLESTONE.defaultBlockState());
        for (BlockPos pane : List.of(new BlockPos(3, 7, 1), new BlockPos(3, 8, 1), new BlockPos(3, 7, 5),
                new BlockPos(3, 8, 5), new BlockPos(3, 2, 5), new BlockPos(3, 3, 5)))
            blocks.put(pane, Blocks.GLASS_PANE.defaultBlockState());
        // The ladder climbs the inner face of the x = 5 wall from y 1 to 9. The trapdoor at y 10
        // opens through the top floor.
        for (int y = 1; y <= 9; y++)
            blocks.put(new BlockPos(4, y, 3), Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.WEST));
        blocks.put(new BlockPos(4, 10, 3), Blocks.OAK_TRAPDOOR.defaultBlockState()
                .setValue(TrapDoorBlock.FACING, Direction.WEST).setValue(TrapDoorBlock.HALF, Half.TOP));
        blocks.put(new BlockPos(3, 5, 3), Blocks.GLOWSTONE.defaultBlockState());
        blocks.put(new BlockPos(2, 6, 2), Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.SOUTH));
        blocks.put(new BlockPos(2, 1, 3), TCBlocks.ARCANE_WORKBENCH.get().defaultBlockState());
        blocks.put(new BlockPos(3, 1, 1), door(false));
        blocks.put(new BlockPos(3, 2, 1), door(true));
        blocks.put(kind.connector(), Blocks.STONE_BRICK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.NORTH));

        placeBlocks(level, origin, rotation, bounds, blocks);
        supportDown(level, origin, rotation, bounds, 1, 5, 1, 5);
        // The chest is filled only after placeBlocks has set it, since its container comes from
        // the block entity in the world.
        BlockPos chestPos = worldPos(origin, rotation, new BlockPos(2, 6, 2));
        fillWizardChest(level, chestPos, bounds, random);
        spawnVillager(level, origin, rotation, bounds, new BlockPos(3, 1, 3), new BlockPos(2, 1, 3));
    }

    private void spawnVillager(WorldGenLevel level, BlockPos origin, Rotation rotation, BoundingBox bounds,
            BlockPos local, BlockPos jobSite) {
        BlockPos pos = worldPos(origin, rotation, local);
        // Only the place call whose bounds hold the spawn spot adds the villager, so a house
        // spread across several bounds calls spawns at most one villager from this step.
        if (!bounds.isInside(pos)) return;
        VillagerProfession profession = kind == PieceKind.BANKER_HOME
                ? TCVillageWorldgen.BANKER.get()
                : TCVillageWorldgen.WIZARD.get();
        // Looks for a villager of the same profession within 1.5 blocks around the spawn cell and
        // skips spawning if one is found. A repeated placement then does not stack villagers.
        boolean exists = level.getLevel().getEntitiesOfClass(Villager.class, new AABB(pos).inflate(1.5),
                villager -> villager.getVillagerData().getProfession() == profession).stream().findAny().isPresent();
        if (exists) return;
        Villager villager = EntityType.VILLAGER.create(level.getLevel());
        if (villager == null) return;
        villager.setVillagerData(villager.getVillagerData()
                .setType(VillagerType.byBiome(level.getBiome(pos)))
                .setProfession(profession));
        // The brain is rebuilt after the profession and type are set on the villager data.
        villager.refreshBrain(level.getLevel());
        villager.setVillagerXp(0);
        villager.setPersistenceRequired();
        // Centers the villager on the block and turns it toward local south, rotated with the
        // piece.
        villager.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                rotation.rotate(Direction.SOUTH).toYRot(), 0.0F);
        BlockPos workstation = worldPos(origin, rotation, jobSite);
        TCVillageWorldgen.bindJobSite(villager, TCVillageWorldgen.jobSiteFor(profession), workstation);
        // XOR with a fixed constant gives the offers a random stream separate from the layout
        // stream, yet still fixed by seed, origin and kind.
        TCVillageWorldgen.populateLegacyOffers(villager, kind, RandomSource.create(pieceSeed(level.getSeed(), origin, kind) ^ 0x5deece66dL));
        level.addFreshEntityWithPassengers(villager);
    }

    /**
     * Does nothing when the chest cell lies outside these bounds or holds no container.
     */
    private static void fillWizardChest(WorldGenLevel level, BlockPos pos, BoundingBox bounds, RandomSource random) {
        if (!bounds.isInside(pos) || !(level.getBlockEntity(pos) instanceof Container chest)) return;
        int total = WIZARD_LOOT.stream().mapToInt(LootEntry::weight).sum();
        // Draws 4 to 9 rolls. Each one writes a random slot and may overwrite an earlier roll, so
        // the chest can end with fewer stacks than rolls.
        int rolls = 4 + random.nextInt(6);
        for (int roll = 0; roll < rolls; roll++) {
            // Weighted pick: subtract weights in list order until the target goes below zero.
            // Target 15 gives 15-3=12, 12-10=2, 2-5=-3, which selects gold nuggets.
            int target = random.nextInt(total);
            LootEntry selected = WIZARD_LOOT.get(0);
            for (LootEntry entry : WIZARD_LOOT) {
                target -= entry.weight();
                if (target < 0) {
                    selected = entry;
                    break;
                }
            }
            ItemStack stack = new ItemStack(selected.item().get(), between(random, selected.min(), selected.max()));
            chest.setItem(random.nextInt(chest.getContainerSize()), stack);
        }
        chest.setChanged();
    }

    private static void placeBlocks(WorldGenLevel level, BlockPos origin, Rotation rotation, BoundingBox bounds,
            Map<BlockPos, BlockState> localBlocks) {
        // First pass: writes every rotated state that falls inside the bounds, in the map's
        // insertion order.
        localBlocks.forEach((local, state) -> {
            BlockPos world = worldPos(origin, rotation, local);
            if (bounds.isInside(world)) level.setBlock(world, state.rotate(rotation), BLOCK_FLAGS);
        });
        // Second pass, after all cells exist: panes, bars, walls and stairs recompute their
        // connections from their final neighbours. A cell is rewritten only when its shape
        // changed.
        localBlocks.keySet().forEach(local -> {
            BlockPos world = worldPos(origin, rotation, local);
            if (!bounds.isInside(world)) return;
            BlockState current = level.getBlockState(world);
            BlockState connected = Block.updateFromNeighbourShapes(current, level, world);
            if (connected != current) level.setBlock(world, connected, BLOCK_FLAGS);
        });
    }

    private static void supportDown(WorldGenLevel level, BlockPos origin, Rotation rotation, BoundingBox bounds,
            int minX, int maxX, int minZ, int maxZ) {
        // For each column, starts one block below the local floor and writes cobblestone downward.
        // It stops at the first block that is neither air nor fluid, at the world's minimum build
        // height, or at the edge of the bounds.
        for (int x = minX; x <= maxX; x++)
            for (int z = minZ; z <= maxZ; z++)
                for (BlockPos world = worldPos(origin, rotation, new BlockPos(x, -1, z));
                        world.getY() >= level.getMinBuildHeight() && bounds.isInside(world)
                                && (level.getBlockState(world).isAir() || !level.getFluidState(world).isEmpty());
                        world = world.below())
                    level.setBlock(world, Blocks.COBBLESTONE.defaultBlockState(), BLOCK_FLAGS);
    }

    /**
     * Both halves face north locally. placeBlocks rotates them together with the rest of the
     * piece.
     */
    private static BlockState door(boolean upper) {
        return Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, Direction.NORTH)
                .setValue(DoorBlock.HALF, upper ? DoubleBlockHalf.UPPER : DoubleBlockHalf.LOWER);
    }

    /**
     * Bounds are inclusive on every axis, and each cell overwrites any state already in the map.
     */
    private static void fill(Map<BlockPos, BlockState> blocks, int minX, int minY, int minZ,
            int maxX, int maxY, int maxZ, BlockState state) {
        for (int x = minX; x <= maxX; x++)
            for (int y = minY; y <= maxY; y++)
                for (int z = minZ; z <= maxZ; z++)
                    blocks.put(new BlockPos(x, y, z), state);
    }

    /**
     * Rotates about the local origin and then shifts by origin; getBoundingBox uses the same
     * mapping.
     */
    private static BlockPos worldPos(BlockPos origin, Rotation rotation, BlockPos local) {
        return StructureTemplate.transform(local, Mirror.NONE, rotation, BlockPos.ZERO).offset(origin);
    }

    private static long pieceSeed(long worldSeed, BlockPos origin, PieceKind kind) {
        // The kind term is zero for BANKER_HOME (ordinal 0), so only the wizard tower mixes its
        // kind into the seed.
        long seed = worldSeed ^ origin.asLong() ^ kind.ordinal() * -7046029254386353131L;
        // Alternating xor-shifts and multiplies spread every input bit across the result, so
        // neighbouring origins get unrelated streams.
        seed ^= seed >>> 30;
        seed *= -4658895280553007687L;
        seed ^= seed >>> 27;
        seed *= -7723592293110705685L;
        return seed ^ seed >>> 31;
    }

    private static int between(RandomSource random, int min, int max) {
        // Inclusive on both ends: min 1 and max 3 gives 1, 2 or 3.
        return min + random.nextInt(max - min + 1);
    }

    private static LootEntry loot(Item item, int min, int max, int weight) {
        // Wraps a vanilla item in a constant supplier so it shares the shape of the registry
        // entries.
        return new LootEntry(() -> item, min, max, weight);
    }

    /**
     * Registry suppliers are stored as given and resolved only when a roll makes a stack.
     */
    private static LootEntry loot(Supplier<? extends Item> item, int min, int max, int weight) {
        return new LootEntry(item, min, max, weight);
    }

    private record LootEntry(Supplier<? extends Item> item, int min, int max, int weight) {}

    @Override
    public StructurePoolElementType<?> getType() {
        return TCVillageWorldgen.LEGACY_VILLAGE_POOL_ELEMENT.get();
    }

    @Override
    public String toString() {
        // Uses the piece id, the same string the codec writes.
        return "ThaumcraftVillage[" + kind.id() + "]";
    }

    /**
     * Sizes and connectors are in unrotated local coordinates, with the connector on the z = 0
     * front edge.
     */
    public enum PieceKind {
        BANKER_HOME("banker_home", 25, 1, new Vec3i(4, 6, 6), new BlockPos(1, 0, 0)),
        WIZARD_TOWER("wizard_tower", 15, 1, new Vec3i(7, 12, 7), new BlockPos(3, 0, 0));

        /**
         * Stored as the plain id string and read back through byId.
         */
        private static final Codec<PieceKind> CODEC = Codec.STRING.xmap(PieceKind::byId, PieceKind::id);
        private final String id;
        private final int weight;
        private final int maxPerVillage;
        private final Vec3i size;
        private final BlockPos connector;

        PieceKind(String id, int weight, int maxPerVillage, Vec3i size, BlockPos connector) {
            this.id = id;
            this.weight = weight;
            this.maxPerVillage = maxPerVillage;
            this.size = size;
            this.connector = connector;
        }

        public String id() { return id; }
        public int weight() { return weight; }
        public int maxPerVillage() { return maxPerVillage; }
        public Vec3i size() { return size; }
        public BlockPos connector() { return connector; }

        public static PieceKind byId(String id) {
            for (PieceKind value : values()) if (value.id.equals(id)) return value;
            // An unknown id throws here instead of falling back to a default piece.
            throw new IllegalArgumentException("Unknown TC4 village piece " + id);
        }
    }
}
