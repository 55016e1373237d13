// Stand-in for Minecraft's ItemEnchantments: enchantment holders with their levels on a stack.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries no tooltip-visibility flag, unlike Minecraft's ItemEnchantments, so equals and hashCode
 * compare only the levels, and the codec holds only the id-to-level map.
 */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    /** Encoded as { "namespace:id": level }; ids not in the enchantment registry are dropped on reading. */
    public static final com.mojang.serialization.Codec<ItemEnchantments> CODEC = com.mojang.serialization.Codec
            .unboundedMap(com.mojang.serialization.Codec.STRING, com.mojang.serialization.Codec.INT)
            .xmap(map -> {
                CompoundTag tag = new CompoundTag();
                map.forEach(tag::putInt);
                // Each level goes through Mutable.set, so a level above 255 is cut to 255 and one
                // at or below zero is dropped, where Minecraft's codec rejects levels outside its
                // range.
                return load(tag);
            }, enchantments -> {
                Map<String, Integer> map = new LinkedHashMap<>();
                CompoundTag tag = (CompoundTag) save(enchantments);
                tag.getAllKeys().forEach(id -> map.put(id, tag.getInt(id)));
                return map;
            });
    private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = new Object2IntLinkedOpenHashMap<>(levels);
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return levels.getInt(enchantment);
    }

    public Set<Holder<Enchantment>> keySet() {
        return java.util.Collections.unmodifiableSet(levels.keySet());
    }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() {
        return java.util.Collections.unmodifiableSet(levels.object2IntEntrySet());
    }

    public int size() {
        return levels.size();
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    /** Saved as { "namespace:id": level }. */
    public static Tag save(ItemEnchantments enchantments) {
        CompoundTag tag = new CompoundTag();
        enchantments.levels.forEach((holder, level) ->
                holder.unwrapKey().ifPresent(key -> tag.putInt(key.location().toString(), level)));
        return tag;
    }

    public static ItemEnchantments load(Tag tag) {
        CompoundTag compound = (CompoundTag) tag;
        Mutable mutable = new Mutable(EMPTY);
        var registry = BuiltInRegistries.registry(Registries.ENCHANTMENT);
        for (String id : compound.getAllKeys()) {
            registry.getHolder(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(id)))
                    .ifPresent(holder -> mutable.set(holder, compound.getInt(id)));
        }
        return mutable.toImmutable();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && levels.equals(other.levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }

    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> levels;

        public Mutable(ItemEnchantments from) {
            this.levels = new LinkedHashMap<>(from.levels);
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) {
                levels.remove(enchantment);
            } else {
                levels.put(enchantment, Math.min(level, 255));
            }
        }

        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) {
                levels.merge(enchantment, Math.min(level, 255), Math::max);
            }
        }

        public void removeIf(Predicate<Holder<Enchantment>> predicate) {
            levels.keySet().removeIf(predicate);
        }

        public int getLevel(Holder<Enchantment> enchantment) {
            return levels.getOrDefault(enchantment, 0);
        }

        public Set<Holder<Enchantment>> keySet() {
            return levels.keySet();
        }

        public ItemEnchantments toImmutable() {
            return new ItemEnchantments(levels);
        }
    }
}
