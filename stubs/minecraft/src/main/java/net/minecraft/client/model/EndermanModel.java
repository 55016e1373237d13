// Stand-in for Minecraft's EndermanModel: the vanilla enderman model over its baked layer; drawing does nothing.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class EndermanModel<T extends Entity> extends RootModel<T> {
    public EndermanModel(ModelPart root) {
        super(root);
    }
}
