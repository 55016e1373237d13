// Stand-in for Minecraft's VillagerModel: the vanilla villager model over its baked layer; drawing does nothing.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class VillagerModel<T extends Entity> extends RootModel<T> {
    public VillagerModel(ModelPart root) {
        super(root);
    }
}
