// Stand-in for AE2's AEFluidKey: a fluid as a key (amounts in millibuckets).
package appeng.api.stacks;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public final class AEFluidKey extends AEKey {
    public static final MapCodec<AEFluidKey> MAP_CODEC = ResourceLocation.CODEC.fieldOf("id")
            .xmap(id -> of(BuiltInRegistries.FLUID.get(id)), AEFluidKey::getId);

    /**
     * Fluids keep AEKeyType's amount per unit of one here, where AE2's fluid type counts in
     * buckets of 1000.
     */
    static final AEKeyType TYPE = new AEKeyType(ResourceLocation.fromNamespaceAndPath("ae2", "f"), AEFluidKey.class,
            Component.translatable("gui.ae2.Fluids")) {
        @Override
        public MapCodec<? extends AEKey> codec() {
            return MAP_CODEC;
        }

        @Override
        public AEKey readFromPacket(RegistryFriendlyByteBuf input) {
            return of(BuiltInRegistries.FLUID.get(ResourceLocation.STREAM_CODEC.decode(input)));
        }

        @Override
        public int getAmountPerByte() {
            return 8000;
        }
    };

    private final Fluid fluid;

    private AEFluidKey(Fluid fluid) {
        this.fluid = fluid;
    }

    public static AEFluidKey of(Fluid fluid) {
        return new AEFluidKey(fluid);
    }

    /** The key of the stack's fluid; null for an empty stack. */
    public static AEFluidKey of(FluidStack stack) {
        return stack == null || stack.isEmpty() ? null : of(stack.getFluid());
    }

    public Fluid getFluid() {
        return fluid;
    }

    public FluidStack toStack(int amount) {
        return new FluidStack(fluid, amount);
    }

    @Override
    public AEKeyType getType() {
        return TYPE;
    }

    @Override
    public ResourceLocation getId() {
        return BuiltInRegistries.FLUID.getKey(fluid);
    }

    @Override
    public Component getDisplayName() {
        // Shows the fluid's registry id as literal text, where AE2 shows the fluid's translated
        // name.
        return Component.literal(getId().toString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEFluidKey other && other.fluid == fluid;
    }

    @Override
    public int hashCode() {
        return fluid.hashCode();
    }
}
