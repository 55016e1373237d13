// Stand-in for Minecraft's SpawnEggItem: an egg that spawns its mob type on the clicked block's face.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Unlike vanilla, the two colour arguments are dropped and use() is not overridden, so the egg
 * can't be used in the air or on water, and a clicked spawner is not set to this mob.
 */
public class SpawnEggItem extends Item {
    private final EntityType<? extends Mob> type;

    public SpawnEggItem(EntityType<? extends Mob> type, int backgroundColor, int highlightColor, Item.Properties properties) {
        super(properties);
        this.type = type;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        var pos = context.getClickedPos().relative(context.getClickedFace());
        Entity entity = type.create(level);
        if (entity == null) {
            return InteractionResult.FAIL;
        }
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        level.addFreshEntity(entity);
        context.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }
}
