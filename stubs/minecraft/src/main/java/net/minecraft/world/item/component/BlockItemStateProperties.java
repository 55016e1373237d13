// Stand-in for Minecraft's BlockItemStateProperties: the block-state property values a block item places with, by name.
package net.minecraft.world.item.component;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * It lacks vanilla's get and apply, so stored values can't be read back as properties here.
 */
public record BlockItemStateProperties(Map<String, String> properties) {
    public static final BlockItemStateProperties EMPTY = new BlockItemStateProperties(Map.of());

    public <T extends Comparable<T>> BlockItemStateProperties with(Property<T> property, BlockState state) {
        Map<String, String> copy = new LinkedHashMap<>(properties);
        copy.put(property.getName(), property.getName(state.getValue(property)));
        return new BlockItemStateProperties(Map.copyOf(copy));
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }
}
