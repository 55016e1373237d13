// Stand-in for Minecraft's NbtUtils: block states to and from tags ({Name, Properties}).
package net.minecraft.nbt;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {
    }

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        Map<Property<?>, Comparable<?>> values = state.getValues();
        if (!values.isEmpty()) {
            CompoundTag properties = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> entry : values.entrySet()) {
                properties.putString(entry.getKey().getName(), valueName(entry.getKey(), entry.getValue()));
            }
            tag.put("Properties", properties);
        }
        return tag;
    }

    /** The named block's default state with the listed properties set; air when the block is unknown. */
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        if (!tag.contains("Name")) {
            return Blocks.AIR.defaultBlockState();
        }
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, ResourceLocation.parse(tag.getString("Name")));
        Optional<? extends Holder<Block>> holder = blocks.get(key);
        if (holder.isEmpty()) {
            return Blocks.AIR.defaultBlockState();
        }
        BlockState state = holder.get().value().defaultBlockState();
        if (tag.contains("Properties")) {
            CompoundTag properties = tag.getCompound("Properties");
            // Only the block's own properties are looked up, so unknown keys under Properties are
            // skipped; a value that does not parse keeps the default silently, where Minecraft
            // logs a warning.
            for (Property<?> property : state.getProperties()) {
                if (properties.contains(property.getName())) {
                    state = setValue(state, property, properties.getString(property.getName()));
                }
            }
        }
        return state;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    private static <T extends Comparable<T>> BlockState setValue(BlockState state, Property<T> property, String name) {
        Optional<T> value = property.getValue(name);
        return value.isPresent() ? state.setValue(property, value.get()) : state;
    }
}
