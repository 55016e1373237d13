// Stand-in for Minecraft's PigModel: the vanilla pig model over its baked layer; drawing does nothing.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class PigModel<T extends Entity> extends RootModel<T> {
    public PigModel(ModelPart root) {
        super(root);
    }
}
