// Stand-in for Minecraft's CowModel: the vanilla cow model over its baked layer; drawing does nothing.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class CowModel<T extends Entity> extends RootModel<T> {
    public CowModel(ModelPart root) {
        super(root);
    }
}
