// Stand-in for Botania's RadiusDescriptor: the area a flower works in.
package vazkii.botania.api.block_entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public interface RadiusDescriptor {
    record Rectangle(BlockPos center, AABB aabb) implements RadiusDescriptor {
        public static Rectangle square(BlockPos center, int range) {
            return new Rectangle(center, new AABB(center).inflate(range));
        }
    }
}
