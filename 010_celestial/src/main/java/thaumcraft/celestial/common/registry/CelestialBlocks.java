/*
 * Declares the mod's blocks through a deferred register: a glowing meteorite block, four
 * instrument blocks that differ only by their Kind, and the arcane contemplator. The contemplator
 * shares the instruments' wooden properties but uses its own block class. Each block is built
 * lazily from its supplier once register hooks the register to the mod bus.
 */
package thaumcraft.celestial.common.registry;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumcraft.celestial.common.block.ArcaneContemplatorBlock;
import thaumcraft.celestial.common.block.CelestialInstrumentBlock;

public final class CelestialBlocks {

    private static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("thaumcraftcelestial");

    /**
     * Hardness 8 and blast resistance 30. The light level is 13 for every block state, and the
     * block drops only when mined with the correct tool.
     */
    public static final DeferredBlock<Block> METEORITE_BLOCK = BLOCKS.registerSimpleBlock(
            "meteorite_block",
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(8.0F, 30.0F)
                    .sound(SoundType.AMETHYST)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> 13));

    public static final DeferredBlock<CelestialInstrumentBlock> STARGAZING_INSTRUMENT =
            instrument("stargazing_instrument", CelestialInstrumentBlock.Kind.STARGAZING_INSTRUMENT);
    public static final DeferredBlock<CelestialInstrumentBlock> CELESTIAL_LENS =
            instrument("celestial_lens", CelestialInstrumentBlock.Kind.CELESTIAL_LENS);
    public static final DeferredBlock<CelestialInstrumentBlock> ASTROLABE =
            instrument("astrolabe", CelestialInstrumentBlock.Kind.ASTROLABE);
    public static final DeferredBlock<CelestialInstrumentBlock> LUNAR_PHASE_INSTRUMENT =
            instrument("lunar_phase_instrument", CelestialInstrumentBlock.Kind.LUNAR_PHASE_INSTRUMENT);

    /**
     * Same properties as the instruments. noOcclusion keeps the block from hiding neighbouring
     * faces, which a model that does not fill the full cube needs.
     */
    public static final DeferredBlock<ArcaneContemplatorBlock> ARCANE_CONTEMPLATOR = BLOCKS.register(
            "arcane_contemplator",
            () -> new ArcaneContemplatorBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(3.5F, 18.0F)
                    .sound(SoundType.WOOD)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()));

    private CelestialBlocks() {
    }

    /**
     * Gives every instrument identical wooden properties, so a change here affects all four; the
     * Kind passed in is the only thing that sets them apart.
     */
    private static DeferredBlock<CelestialInstrumentBlock> instrument(
            String name, CelestialInstrumentBlock.Kind kind) {
        return BLOCKS.register(name, () -> new CelestialInstrumentBlock(kind,
                BlockBehaviour.Properties.of()
                        .mapColor(MapColor.WOOD)
                        .strength(3.5F, 18.0F)
                        .sound(SoundType.WOOD)
                        .requiresCorrectToolForDrops()
                        .noOcclusion()));
    }

    /**
     * Must be called once with the mod event bus; until then no DeferredBlock above can be
     * resolved.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}
