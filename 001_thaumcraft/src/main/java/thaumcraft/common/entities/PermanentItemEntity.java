/*
 * Special item entity whose lifetime is made unlimited at construction, so besides its parent's
 * damage immunity it never despawns by age.
 */
package thaumcraft.common.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

/**
 * Special item that never despawns.
 */
public final class PermanentItemEntity extends SpecialItemEntity {
    public PermanentItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
        setUnlimitedLifetime();
    }
}
