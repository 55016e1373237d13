// Stand-in for Mojang's Tesselator: hands out BufferBuilders; nothing is drawn.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final ByteBufferBuilder buffer = new ByteBufferBuilder(0);

    public static Tesselator getInstance() {
        return INSTANCE;
    }

    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) {
        return new BufferBuilder(buffer, mode, format);
    }
}
