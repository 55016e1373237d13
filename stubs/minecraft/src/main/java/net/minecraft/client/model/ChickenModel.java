// Stand-in for Minecraft's ChickenModel: the vanilla chicken model over its baked layer; drawing does nothing.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class ChickenModel<T extends Entity> extends RootModel<T> {
    public ChickenModel(ModelPart root) {
        super(root);
    }
}
