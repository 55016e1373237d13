/*
 * AE2 storage key for one essentia aspect. of resolves an id to a Thaumcraft aspect by the id's
 * path and returns null for unknown ones. Both codecs build keys through of. Equality and hashing
 * use only the full id, and the aspect is kept for the display name.
 */
package garlebex.common.integration.appeng;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

import thaumcraft.api.aspects.Aspect;

/**
 * AE2 key of one aspect of essentia, by aspect id (thaumcraft:&lt;tag&gt;). Equal ids give equal keys.
 */
public final class AEssentiaKey extends AEKey {
    /**
     * Saved as a map with one id field. Decoding goes through of, so an id whose path names no
     * aspect decodes to null rather than to a key.
     */
    public static final MapCodec<AEssentiaKey> MAP_CODEC =
            ResourceLocation.CODEC.fieldOf("id").xmap(AEssentiaKey::of, AEssentiaKey::getId);
    /**
     * Only the id is written to the buffer. fromPacket reads it back and looks the aspect up again
     * through of.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AEssentiaKey> STREAM_CODEC =
            StreamCodec.of((buf, key) -> ResourceLocation.STREAM_CODEC.encode(buf, key.getId()), AEssentiaKey::fromPacket);

    private final ResourceLocation id;
    private final Aspect aspect;

    private AEssentiaKey(ResourceLocation id, Aspect aspect) {
        this.id = id;
        this.aspect = aspect;
    }

    /** The key of the aspect with this id's path as tag; null when no such aspect exists. */
    public static AEssentiaKey of(ResourceLocation id) {
        if (id == null) {
            return null;
        }
        // Only the path is looked up, so two ids with different namespaces but the same path find
        // the same aspect. The keys are still unequal, because equals compares the whole id.
        Aspect aspect = Aspect.getAspect(id.getPath());
        return aspect == null ? null : new AEssentiaKey(id, aspect);
    }

    public static AEssentiaKey fromPacket(RegistryFriendlyByteBuf buf) {
        return of(ResourceLocation.STREAM_CODEC.decode(buf));
    }

    @Override
    public AEKeyType getType() {
        return AEssentiaKeyType.INSTANCE;
    }

    @Override
    public ResourceLocation getId() {
        return this.id;
    }

    @Override
    public Component getDisplayName() {
        return this.aspect.displayName();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEssentiaKey other && this.id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public String toString() {
        return this.id.toString();
    }
}
