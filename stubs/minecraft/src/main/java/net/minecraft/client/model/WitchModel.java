// Stand-in for Minecraft's WitchModel: the vanilla witch model over its baked layer; drawing does nothing.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class WitchModel<T extends Entity> extends RootModel<T> {
    public WitchModel(ModelPart root) {
        super(root);
    }
}
