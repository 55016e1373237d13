// Stand-in for Minecraft's CreeperModel: the vanilla creeper model over its baked layer; drawing does nothing.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class CreeperModel<T extends Entity> extends RootModel<T> {
    public CreeperModel(ModelPart root) {
        super(root);
    }
}
