/*
 * Sets a block state property only after checking that the block defines it, so a missing property
 * fails with an IllegalStateException naming both the property and the block's registry id instead
 * of setValue's generic error.
 */
package thaumcraft.common.worldgen;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

final class WorldgenBlockStateProperties {
    private WorldgenBlockStateProperties() {
    }

    static <T extends Comparable<T>> BlockState set(BlockState state, Property<T> property, T value) {
        if (!state.hasProperty(property)) {
            throw new IllegalStateException("Worldgen property '" + property.getName()
                    + "' is not defined by block "
                    + BuiltInRegistries.BLOCK.getKey(state.getBlock()));
        }
        return state.setValue(property, value);
    }
}
