// Stand-in for Minecraft's CubeListBuilder: collects the boxes of one model part with their texture offsets.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<ModelPart.Cube> cubes = new ArrayList<>();
    private int xTexOffs;
    private int yTexOffs;
    private boolean mirror;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        this.xTexOffs = u;
        this.yTexOffs = v;
        return this;
    }

    public CubeListBuilder mirror() {
        return mirror(true);
    }

    public CubeListBuilder mirror(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        return addBox(x, y, z, width, height, depth, CubeDeformation.NONE);
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, boolean mirror) {
        boolean previous = this.mirror;
        this.mirror = mirror;
        addBox(x, y, z, width, height, depth);
        this.mirror = previous;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, CubeDeformation deformation) {
        cubes.add(new ModelPart.Cube(xTexOffs, yTexOffs, x - deformation.growX, y - deformation.growY, z - deformation.growZ,
                x + width + deformation.growX, y + height + deformation.growY, z + depth + deformation.growZ, mirror));
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, CubeDeformation deformation,
            float texScaleU, float texScaleV) {
        // The texScaleU and texScaleV arguments are ignored in this stub, unlike Minecraft, where
        // they scale the box's texture mapping.
        return addBox(x, y, z, width, height, depth, deformation);
    }

    public CubeListBuilder addBox(String comment, float x, float y, float z, int width, int height, int depth,
            CubeDeformation deformation, int u, int v) {
        texOffs(u, v);
        // The comment argument is dropped in this stub, whereas Minecraft keeps it as the box's
        // name.
        return addBox(x, y, z, width, height, depth, deformation);
    }

    public CubeListBuilder addBox(String comment, float x, float y, float z, int width, int height, int depth, int u, int v) {
        return addBox(comment, x, y, z, width, height, depth, CubeDeformation.NONE, u, v);
    }

    List<ModelPart.Cube> getCubes() {
        return List.copyOf(cubes);
    }
}
