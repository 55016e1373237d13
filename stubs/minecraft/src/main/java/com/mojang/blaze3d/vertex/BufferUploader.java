// Stand-in for Mojang's BufferUploader: draws a finished mesh; the stand-in draws nothing.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {
    }

    public static void drawWithShader(MeshData mesh) {
        mesh.close();
    }
}
