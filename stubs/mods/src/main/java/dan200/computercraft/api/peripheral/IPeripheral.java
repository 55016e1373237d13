// Stand-in for ComputerCraft's IPeripheral: a block's face that computers can attach to and call Lua functions on.
package dan200.computercraft.api.peripheral;

import org.jetbrains.annotations.Nullable;

public interface IPeripheral {
    String getType();

    boolean equals(@Nullable IPeripheral other);

    default @Nullable Object getTarget() {
        return null;
    }
}
