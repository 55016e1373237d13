package thaumcraft.common.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

/**
 * Item dropping through an open item grate: it passes through blocks while it falls.
 */
public final class ItemGrateEntity extends ItemEntity {
    public ItemGrateEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }
}
