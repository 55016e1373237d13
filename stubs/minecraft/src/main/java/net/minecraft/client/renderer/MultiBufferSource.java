// Stand-in for Minecraft's MultiBufferSource: hands out a vertex buffer per RenderType; the buffers draw nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.HashMap;
import java.util.Map;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate(ByteBufferBuilder buffer) {
        return new BufferSource(buffer);
    }

    class BufferSource implements MultiBufferSource {
        private final ByteBufferBuilder buffer;
        private final Map<RenderType, BufferBuilder> open = new HashMap<>();

        public BufferSource(ByteBufferBuilder buffer) {
            this.buffer = buffer;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return open.computeIfAbsent(type, key -> new BufferBuilder(buffer, key.mode(), key.format()));
        }

        /**
         * Drops the open buffer without drawing, unlike Minecraft, which builds the mesh and draws
         * it with the type.
         */
        public void endBatch(RenderType type) {
            open.remove(type);
        }

        public void endBatch() {
            open.clear();
        }
    }
}
