// Stand-in for Minecraft's FriendlyByteBuf: a byte buffer with the game's var-int, text and position encodings.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;
import net.minecraft.core.BlockPos;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    /**
     * As a DuplicatedByteBuf it has its own reader and writer indices, so reads and writes here
     * leave the source's indices where they were; Minecraft's FriendlyByteBuf forwards every call
     * to the source.
     */
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new RuntimeException("VarInt too big");
            }
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    public static void writeUtf(ByteBuf buf, String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String readUtf(ByteBuf buf, int maxLength) {
        int length = readVarInt(buf);
        // Only the encoded byte count is checked, at three bytes per character; Minecraft also
        // rejects a negative length and a decoded string longer than maxLength characters.
        if (length > maxLength * 3) {
            throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + length + ")");
        }
        byte[] bytes = new byte[length];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        writeVarInt(this, value);
        return this;
    }

    public int readVarInt() {
        return readVarInt(this);
    }

    public FriendlyByteBuf writeUtf(String text) {
        return writeUtf(text, MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        writeUtf(this, text, maxLength);
        return this;
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        return readUtf(this, maxLength);
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeLong(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    /** Writes a tag as its type id followed by its payload (a compound ends with type 0). */
    public static void writeTag(ByteBuf buf, net.minecraft.nbt.Tag tag) {
        buf.writeByte(tag.getId());
        writeTagPayload(buf, tag);
    }

    /**
     * Lengths and sizes are var-ints and strings are plain UTF-8, whereas real NBT uses four-byte
     * int lengths and Java's modified UTF-8 with a two-byte length, so the two byte layouts
     * differ.
     */
    private static void writeTagPayload(ByteBuf buf, net.minecraft.nbt.Tag tag) {
        switch (tag) {
            case net.minecraft.nbt.ByteTag t -> buf.writeByte(t.getAsByte());
            case net.minecraft.nbt.ShortTag t -> buf.writeShort(t.getAsShort());
            case net.minecraft.nbt.IntTag t -> buf.writeInt(t.getAsInt());
            case net.minecraft.nbt.LongTag t -> buf.writeLong(t.getAsLong());
            case net.minecraft.nbt.FloatTag t -> buf.writeFloat(t.getAsFloat());
            case net.minecraft.nbt.DoubleTag t -> buf.writeDouble(t.getAsDouble());
            case net.minecraft.nbt.StringTag t -> writeUtf(buf, t.getAsString(), Integer.MAX_VALUE / 4);
            case net.minecraft.nbt.ByteArrayTag t -> {
                writeVarInt(buf, t.getAsByteArray().length);
                buf.writeBytes(t.getAsByteArray());
            }
            case net.minecraft.nbt.IntArrayTag t -> {
                writeVarInt(buf, t.getAsIntArray().length);
                for (int v : t.getAsIntArray()) buf.writeInt(v);
            }
            case net.minecraft.nbt.LongArrayTag t -> {
                writeVarInt(buf, t.getAsLongArray().length);
                for (long v : t.getAsLongArray()) buf.writeLong(v);
            }
            case net.minecraft.nbt.ListTag t -> {
                buf.writeByte(t.getElementType());
                writeVarInt(buf, t.size());
                for (net.minecraft.nbt.Tag element : t) writeTagPayload(buf, element);
            }
            case net.minecraft.nbt.CompoundTag t -> {
                for (String key : t.getAllKeys()) {
                    buf.writeByte(t.get(key).getId());
                    writeUtf(buf, key, MAX_STRING_LENGTH);
                    writeTagPayload(buf, t.get(key));
                }
                buf.writeByte(0);
            }
            default -> throw new IllegalArgumentException("Cannot write tag " + tag);
        }
    }

    public static net.minecraft.nbt.Tag readTag(ByteBuf buf) {
        return readTagPayload(buf, buf.readByte());
    }

    private static net.minecraft.nbt.Tag readTagPayload(ByteBuf buf, byte type) {
        return switch (type) {
            case 1 -> net.minecraft.nbt.ByteTag.valueOf(buf.readByte());
            case 2 -> net.minecraft.nbt.ShortTag.valueOf(buf.readShort());
            case 3 -> net.minecraft.nbt.IntTag.valueOf(buf.readInt());
            case 4 -> net.minecraft.nbt.LongTag.valueOf(buf.readLong());
            case 5 -> net.minecraft.nbt.FloatTag.valueOf(buf.readFloat());
            case 6 -> net.minecraft.nbt.DoubleTag.valueOf(buf.readDouble());
            case 8 -> net.minecraft.nbt.StringTag.valueOf(readUtf(buf, Integer.MAX_VALUE / 4));
            case 7 -> {
                byte[] data = new byte[readVarInt(buf)];
                buf.readBytes(data);
                yield new net.minecraft.nbt.ByteArrayTag(data);
            }
            case 11 -> {
                int[] data = new int[readVarInt(buf)];
                for (int i = 0; i < data.length; i++) data[i] = buf.readInt();
                yield new net.minecraft.nbt.IntArrayTag(data);
            }
            case 12 -> {
                long[] data = new long[readVarInt(buf)];
                for (int i = 0; i < data.length; i++) data[i] = buf.readLong();
                yield new net.minecraft.nbt.LongArrayTag(data);
            }
            case 9 -> {
                byte elementType = buf.readByte();
                int size = readVarInt(buf);
                net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
                for (int i = 0; i < size; i++) list.add(readTagPayload(buf, elementType));
                yield list;
            }
            case 10 -> {
                net.minecraft.nbt.CompoundTag compound = new net.minecraft.nbt.CompoundTag();
                for (byte entry = buf.readByte(); entry != 0; entry = buf.readByte()) {
                    String key = readUtf(buf, MAX_STRING_LENGTH);
                    compound.put(key, readTagPayload(buf, entry));
                }
                yield compound;
            }
            default -> throw new IllegalArgumentException("Unknown tag type " + type);
        };
    }

    public FriendlyByteBuf writeNbt(net.minecraft.nbt.Tag tag) {
        // A null tag throws here, where Minecraft writes null as the end tag.
        writeTag(this, tag);
        return this;
    }

    public net.minecraft.nbt.CompoundTag readNbt() {
        // A non-compound root gives null and a type 0 root throws; Minecraft does the reverse and
        // also limits size and depth.
        return readTag(this) instanceof net.minecraft.nbt.CompoundTag compound ? compound : null;
    }
}
