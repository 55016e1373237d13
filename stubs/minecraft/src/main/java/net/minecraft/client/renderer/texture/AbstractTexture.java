// Stand-in for Minecraft's AbstractTexture: a GPU texture with an id; loading and binding do nothing.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractTexture implements AutoCloseable {
    protected int id = -1;

    public void load(ResourceManager resourceManager) throws IOException {
    }

    protected boolean blur;
    protected boolean mipmap;

    /** Sets linear filtering and mipmapping for the texture (a GL state the stand-in only records). */
    public void setFilter(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    public int getId() {
        return id;
    }

    public void bind() {
    }

    @Override
    public void close() {
    }
}
