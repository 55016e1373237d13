package thaumcraft.common.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Item dropping through an open item grate: it passes through blocks while it falls.
 */
public final class ItemGrateEntity extends ItemEntity {
    public ItemGrateEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    @Override
    public void move(MoverType type, Vec3 pos) {
        this.noPhysics = true;
        super.move(type, pos);
    }
}
