// Stand-in for Mojang's ByteBufferBuilder: the memory behind a BufferBuilder; the stand-in keeps none.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    public ByteBufferBuilder(int capacity) {
    }

    @Override
    public void close() {
    }
}
