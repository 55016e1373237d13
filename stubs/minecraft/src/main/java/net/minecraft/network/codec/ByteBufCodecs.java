// Stand-in for Minecraft's ByteBufCodecs: stream codecs for plain values.
package net.minecraft.network.codec;

import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Offers only a handful of plain value codecs and the list operation.
 */
public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buf, s) -> FriendlyByteBuf.writeUtf(buf, s, FriendlyByteBuf.MAX_STRING_LENGTH),
            buf -> FriendlyByteBuf.readUtf(buf, FriendlyByteBuf.MAX_STRING_LENGTH));

    /** Lists of at most {@code maxSize} elements, written as a var-int count and the elements. */
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, StreamCodec<B, List<V>>> list(int maxSize) {
        return element -> StreamCodec.<B, List<V>>of((buf, list) -> {
            if (list.size() > maxSize) {
                // Oversized lists throw IllegalArgumentException here, where Minecraft throws
                // netty's EncoderException on writing and DecoderException on reading.
                throw new IllegalArgumentException("List too big: " + list.size() + " > " + maxSize);
            }
            FriendlyByteBuf.writeVarInt(buf, list.size());
            for (V v : list) {
                element.encode(buf, v);
            }
        }, buf -> {
            int size = FriendlyByteBuf.readVarInt(buf);
            if (size > maxSize) {
                throw new IllegalArgumentException("List too big: " + size + " > " + maxSize);
            }
            List<V> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                list.add(element.decode(buf));
            }
            return list;
        });
    }
}
