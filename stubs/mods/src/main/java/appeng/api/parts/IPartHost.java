// Stand-in for AE2's IPartHost: a block holding parts on its sides.
package appeng.api.parts;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface IPartHost {
    IPart getPart(Direction side);

    /** Puts the part on the side; false when the side is taken. */
    boolean addPart(IPart part, Direction side);

    void removePart(Direction side);

    BlockEntity getBlockEntity();

    default void markForSave() {
        getBlockEntity().setChanged();
    }
}
