/*
 * Defines essentia as an AE2 key type with the id "essentia", as a single shared instance. It
 * hands disk and network serialization to AEssentiaKey's codecs and packet reader, and counts one
 * amount per unit and one per byte.
 */
package garlebex.common.integration.appeng;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

import garlebex.GarleBex;

public final class AEssentiaKeyType extends AEKeyType {
    public static final ResourceLocation ID = GarleBex.id("essentia");
    public static final AEssentiaKeyType INSTANCE = new AEssentiaKeyType();
    
    private AEssentiaKeyType() {
        super(ID, AEssentiaKey.class, Component.translatable("ae2.keytype.garlebex.essentia"));
    }
    
    @Override
    public MapCodec<? extends AEKey> codec() {
        return AEssentiaKey.MAP_CODEC;
    }
    
    public StreamCodec<RegistryFriendlyByteBuf, ? extends AEKey> streamCodec() {
        return AEssentiaKey.STREAM_CODEC;
    }
    
    @Override
    public AEKey readFromPacket(RegistryFriendlyByteBuf input) {
        return AEssentiaKey.fromPacket(input);
    }
    
    /**
     * Example: with large, 1_500_000 gives "1.5M", 2_400 gives "2.4K" and 999 gives "999". Without
     * large, the digits are always returned in full. String.format uses the default locale, so the
     * decimal separator can vary.
     */
    public String formatAmount(long amount, boolean large) {
        if (large) {
            if (amount >= 1_000_000) return String.format("%.1fM", amount / 1_000_000.0);
            if (amount >= 1_000) return String.format("%.1fK", amount / 1_000.0);
        }
        return Long.toString(amount);
    }
    
    @Override
    public int getAmountPerByte() {
        return 1;
    }
    
    @Override
    public int getAmountPerUnit() {
        return 1;
    }
}
