package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The glowing field of an eldritch warden's arena: living things other than players that wander
 * into it are pushed back out.
 */
public final class WardenFieldBlock extends Block {
    public WardenFieldBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (entity instanceof LivingEntity && !(entity instanceof Player)) {
            Vec3 away = entity.position().subtract(pos.getCenter()).normalize().scale(0.4);
            entity.setDeltaMovement(away.x, 0.1, away.z);
        }
    }
}
