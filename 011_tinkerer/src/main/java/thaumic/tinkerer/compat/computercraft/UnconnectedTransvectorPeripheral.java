/*
 * Placeholder peripheral for a transvector interface whose target offers none; it only adds a type
 * name to the shared base.
 */
package thaumic.tinkerer.compat.computercraft;

import thaumic.tinkerer.common.blockentity.TransvectorBlockEntity;

public final class UnconnectedTransvectorPeripheral extends AbstractBlockEntityPeripheral<TransvectorBlockEntity> {
    public UnconnectedTransvectorPeripheral(TransvectorBlockEntity target) {
        super(target);
    }

    public String getType() {
        return "Transvector Interface Unconnected Peripherad";
    }
}
