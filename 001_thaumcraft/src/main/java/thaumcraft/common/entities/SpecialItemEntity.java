package thaumcraft.common.entities;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Dropped item for precious things: nothing but the void destroys it, so fire, lava, cacti and
 * explosions leave it whole.
 */
public class SpecialItemEntity extends ItemEntity {
    public SpecialItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public SpecialItemEntity(EntityType<? extends ItemEntity> type, Level level, double x, double y, double z, ItemStack stack) {
        super(type, level);
        setPos(x, y, z);
        setItem(stack);
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return !source.is(DamageTypes.FELL_OUT_OF_WORLD);
    }
}
