// Stand-in for Minecraft's SpiderModel: the vanilla spider model over its baked layer; drawing does nothing.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class SpiderModel<T extends Entity> extends RootModel<T> {
    public SpiderModel(ModelPart root) {
        super(root);
    }
}
