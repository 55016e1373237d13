package thaumcraft.common.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Warp snapshot for the SanityChecker overlay.
 *
 * <p>Sent as three non-negative VarInts: permanent, temporary, then sticky.
 * Negative values are clamped to zero and the total saturates at
 * {@link Integer#MAX_VALUE}. Totals beyond 100 are scaled into the fixed
 * 48-pixel bar.
 */
public record SanityWarpSyncPayload(int permanent, int temporary, int sticky)
        implements CustomPacketPayload {
    public static final Type<SanityWarpSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "sanity_warp_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SanityWarpSyncPayload> STREAM_CODEC =
            StreamCodec.of(SanityWarpSyncPayload::write, SanityWarpSyncPayload::read);

    /**
     * Clamping keeps all three values non-negative, so the VarInts written are never negative. It
     * also applies to values read from the wire.
     */
    public SanityWarpSyncPayload {
        permanent = Math.max(0, permanent);
        temporary = Math.max(0, temporary);
        sticky = Math.max(0, sticky);
    }

    /** The saturating sum of all three warp buckets. */
    public int total() {
        // The sum is done in long so it cannot overflow. For example, three values of 2^30 sum to
        // more than Integer.MAX_VALUE and the result is capped at Integer.MAX_VALUE.
        long total = (long) permanent + (long) temporary + (long) sticky;
        return (int) Math.min(Integer.MAX_VALUE, total);
    }

    /** Pixel layout of the 48-pixel warp bar. */
    public BarLayout barLayout() {
        int total = total();
        float width = 48.0F;
        // Above 100, the buckets are scaled to fit 100 units of the bar. For example, permanent
        // 100, temporary 50 and sticky 50 give a total of 200, a scale of 0.5, a gap of 0, and 12
        // pixels each for temporary and sticky. A total of 40 gives a gap of (60 / 100 × 48) = 28
        // pixels.
        float scale = total > 100 ? 100.0F / total : 1.0F;
        float displayedTotal = total > 100 ? 100.0F : total;
        int drain = (int) ((100.0F - displayedTotal) / 100.0F * width);
        int temporaryWidth = (int) (temporary / 100.0F * width * scale);
        int stickyWidth = (int) (sticky / 100.0F * width * scale);
        // Overloaded means the bar is full, which includes a total of exactly 100.
        return new BarLayout(drain, temporaryWidth, stickyWidth, total >= 100);
    }

    private static void write(RegistryFriendlyByteBuf buffer, SanityWarpSyncPayload payload) {
        buffer.writeVarInt(payload.permanent);
        buffer.writeVarInt(payload.temporary);
        buffer.writeVarInt(payload.sticky);
    }

    /**
     * Fields are read in the same order they are written: permanent, temporary, then sticky.
     */
    private static SanityWarpSyncPayload read(RegistryFriendlyByteBuf buffer) {
        return new SanityWarpSyncPayload(buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Fixed-width warp bar geometry. */
    public record BarLayout(int gap, int temporaryPixels, int stickyPixels, boolean overloaded) {
    }
}
