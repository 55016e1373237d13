/*
 * Defines three fluids, each made of one FluidType plus a source and a flowing Fluid, using two
 * deferred registers that register attaches to the mod event bus. The FluidType holds traits
 * shared by both forms, such as light level, density, viscosity and bucket sounds. The Properties
 * built by the three private helpers tie the type, both forms, the block and, for two of the
 * fluids, a bucket together, and set how the fluid spreads. Flux goo uses its own FluxGooFluid
 * classes, while the other two use the stock BaseFlowingFluid ones.
 */
package thaumcraft.common.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.SoundActions;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import thaumcraft.common.fluids.FluxGooFluid;

public final class TCFluids {
    public static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "thaumcraft");
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, "thaumcraft");

    /**
     * Density 8 and viscosity 6000, against 1000 and 1000 or 1500 for the other two, make flux goo
     * very light and very slow. It also cannot be swum in, and an entity cannot drown in it.
     */
    public static final DeferredHolder<FluidType, FluidType> FLUX_GOO_TYPE = FLUID_TYPES.register("flux_goo",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid_type.thaumcraft.flux_goo")
                    .lightLevel(7)
                    .density(8)
                    .viscosity(6000)
                    .canSwim(false)
                    .canDrown(false)
                    .sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL)
                    .sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY)));

    public static final DeferredHolder<FluidType, FluidType> FLUID_PURE_TYPE = FLUID_TYPES.register("fluid_pure",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid_type.thaumcraft.fluid_pure")
                    .lightLevel(10)
                    .density(1000)
                    .viscosity(1000)
                    .rarity(Rarity.RARE)
                    .sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL)
                    .sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY)));

    public static final DeferredHolder<FluidType, FluidType> FLUID_DEATH_TYPE = FLUID_TYPES.register("fluid_death",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("fluid_type.thaumcraft.fluid_death")
                    .lightLevel(8)
                    .density(1000)
                    .viscosity(1500)
                    .rarity(Rarity.RARE)
                    .sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL)
                    .sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY)));

    /**
     * The source and flowing holders each call the helper, so both forms get identical settings in
     * two separate Properties objects.
     */
    public static final DeferredHolder<Fluid, FluxGooFluid.Source> FLUX_GOO_SOURCE = FLUIDS.register("flux_goo",
            () -> new FluxGooFluid.Source(fluxGooProperties()));
    public static final DeferredHolder<Fluid, FluxGooFluid.Flowing> FLUX_GOO_FLOWING = FLUIDS.register("flowing_flux_goo",
            () -> new FluxGooFluid.Flowing(fluxGooProperties()));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> FLUID_PURE_SOURCE = FLUIDS.register("fluid_pure",
            () -> new BaseFlowingFluid.Source(fluidPureProperties()));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLUID_PURE_FLOWING = FLUIDS.register("flowing_fluid_pure",
            () -> new BaseFlowingFluid.Flowing(fluidPureProperties()));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> FLUID_DEATH_SOURCE = FLUIDS.register("fluid_death",
            () -> new BaseFlowingFluid.Source(fluidDeathProperties()));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLUID_DEATH_FLOWING = FLUIDS.register("flowing_fluid_death",
            () -> new BaseFlowingFluid.Flowing(fluidDeathProperties()));

    private TCFluids() {
    }

    /**
     * The helpers run only inside registration lambdas, when every holder field in this class has
     * already been assigned. A call from a static initializer that comes before the flowing
     * holder's line would pass null for it. Holders are passed instead of fluids because the
     * source and flowing forms refer to each other and neither exists yet.
     */
    private static BaseFlowingFluid.Properties fluxGooProperties() {
        // A tick rate of 30 makes the goo update its flow every 30 game ticks, which is 1.5
        // seconds at 20 ticks per second; the purifying fluid uses 5 ticks.
        return new BaseFlowingFluid.Properties(FLUX_GOO_TYPE, FLUX_GOO_SOURCE, FLUX_GOO_FLOWING)
                .block(TCBlocks.FLUX_GOO)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(1)
                .tickRate(30)
                .explosionResistance(0.0F);
    }

    private static BaseFlowingFluid.Properties fluidPureProperties() {
        return new BaseFlowingFluid.Properties(FLUID_PURE_TYPE, FLUID_PURE_SOURCE, FLUID_PURE_FLOWING)
                .bucket(TCItems.BUCKET_PURE)
                .block(TCBlocks.PURIFYING_FLUID)
                .slopeFindDistance(4)
                .levelDecreasePerBlock(1)
                .tickRate(5)
                .explosionResistance(100.0F);
    }

    private static BaseFlowingFluid.Properties fluidDeathProperties() {
        // A drop of two levels per block halves the reach. From a source at level 8, the flowing
        // fluid goes 6, 4, 2 and then stops, three blocks out, while a drop of 1 goes from 7 down
        // to 1, seven blocks out.
        return new BaseFlowingFluid.Properties(FLUID_DEATH_TYPE, FLUID_DEATH_SOURCE, FLUID_DEATH_FLOWING)
                .bucket(TCItems.BUCKET_DEATH)
                .block(TCBlocks.DEATH_FLUID)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2)
                .tickRate(7)
                .explosionResistance(100.0F);
    }

    /**
     * Each register has to be on the bus for its own holders above to be bound.
     */
    public static void register(IEventBus eventBus) {
        FLUID_TYPES.register(eventBus);
        FLUIDS.register(eventBus);
    }
}
