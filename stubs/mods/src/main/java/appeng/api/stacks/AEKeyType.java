// Stand-in for AE2's AEKeyType: a kind of key (items, fluids, add-on types) with its codec and byte accounting.
package appeng.api.stacks;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public abstract class AEKeyType {
    public static final ResourceKey<Registry<AEKeyType>> REGISTRY_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("ae2", "keytypes"));

    private final ResourceLocation id;
    private final Class<? extends AEKey> keyClass;
    private final Component description;

    protected AEKeyType(ResourceLocation id, Class<? extends AEKey> keyClass, Component description) {
        this.id = id;
        this.keyClass = keyClass;
        this.description = description;
    }

    public static AEKeyType items() {
        return AEItemKey.TYPE;
    }

    public static AEKeyType fluids() {
        return AEFluidKey.TYPE;
    }

    public ResourceLocation getId() {
        return id;
    }

    public Class<? extends AEKey> getKeyClass() {
        return keyClass;
    }

    public Component getDescription() {
        return description;
    }

    public boolean contains(AEKey key) {
        return keyClass.isInstance(key);
    }

    public abstract MapCodec<? extends AEKey> codec();

    public abstract AEKey readFromPacket(RegistryFriendlyByteBuf input);

    public int getAmountPerByte() {
        return 8;
    }

    public int getAmountPerUnit() {
        return 1;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
