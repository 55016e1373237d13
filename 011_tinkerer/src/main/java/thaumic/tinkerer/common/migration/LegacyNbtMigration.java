/*
 * Copies values from old-style NBT keys into the keys current code reads, and never removes or
 * overwrites the legacy data. Each copy helper first checks that the modern key is absent and that
 * the legacy value has the exact tag type it expects, then writes one derived value and reports
 * whether it wrote anything. itemData wraps any such helper for an ItemStack: it runs the
 * migration on a copy of the CUSTOM_DATA component and stores the result back only when it
 * differs. The entity, aspect and block helpers also require the legacy value to resolve to
 * something registered or known, and otherwise change nothing.
 */
package thaumic.tinkerer.common.migration;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

/**
 * Copy-only migration helpers from legacy NBT keys to their modern forms.
 */
public final class LegacyNbtMigration {
    /**
     * Maps legacy entity names to namespaced identifiers for resolveEntityId; names missing from
     * this map are passed through unchanged rather than rejected.
     */
    private static final Map<String, String> LEGACY_ENTITY_IDS = Map.ofEntries(
            Map.entry("SnowMan", "minecraft:snow_golem"), Map.entry("Bat", "minecraft:bat"),
            Map.entry("Blaze", "minecraft:blaze"), Map.entry("CaveSpider", "minecraft:cave_spider"),
            Map.entry("Chicken", "minecraft:chicken"), Map.entry("Cow", "minecraft:cow"),
            Map.entry("Creeper", "minecraft:creeper"), Map.entry("Enderman", "minecraft:enderman"),
            Map.entry("EnderDragon", "minecraft:ender_dragon"), Map.entry("Ghast", "minecraft:ghast"),
            Map.entry("Giant", "minecraft:giant"), Map.entry("EntityHorse", "minecraft:horse"),
            Map.entry("VillagerGolem", "minecraft:iron_golem"), Map.entry("LavaSlime", "minecraft:magma_cube"),
            Map.entry("MushroomCow", "minecraft:mooshroom"), Map.entry("Ozelot", "minecraft:ocelot"),
            Map.entry("Pig", "minecraft:pig"), Map.entry("PigZombie", "minecraft:zombified_piglin"),
            Map.entry("Sheep", "minecraft:sheep"), Map.entry("Silverfish", "minecraft:silverfish"),
            Map.entry("Skeleton", "minecraft:skeleton"), Map.entry("Slime", "minecraft:slime"),
            Map.entry("Spider", "minecraft:spider"), Map.entry("Squid", "minecraft:squid"),
            Map.entry("Villager", "minecraft:villager"), Map.entry("WitherBoss", "minecraft:wither"),
            Map.entry("Witch", "minecraft:witch"), Map.entry("Wolf", "minecraft:wolf"),
            Map.entry("Zombie", "minecraft:zombie"),
            Map.entry("Thaumcraft.Golem", "thaumcraft:golem"),
            Map.entry("Thaumcraft.TravelingTrunk", "thaumcraft:traveling_trunk"),
            Map.entry("Thaumcraft.BrainyZombie", "thaumcraft:brainy_zombie"),
            Map.entry("Thaumcraft.GiantBrainyZombie", "thaumcraft:giant_brainy_zombie"),
            Map.entry("Thaumcraft.Wisp", "thaumcraft:wisp"),
            Map.entry("Thaumcraft.Firebat", "thaumcraft:fire_bat"),
            Map.entry("Thaumcraft.Pech", "thaumcraft:pech"),
            Map.entry("Thaumcraft.MindSpider", "thaumcraft:mind_spider"),
            Map.entry("Thaumcraft.EldritchGuardian", "thaumcraft:eldritch_guardian"),
            Map.entry("Thaumcraft.EldritchWarden", "thaumcraft:eldritch_warden"),
            Map.entry("Thaumcraft.CultistKnight", "thaumcraft:cultist_knight"),
            Map.entry("Thaumcraft.CultistCleric", "thaumcraft:cultist_cleric"),
            Map.entry("Thaumcraft.CultistLeader", "thaumcraft:cultist_leader"),
            Map.entry("Thaumcraft.CultistPortal", "thaumcraft:cultist_portal"),
            Map.entry("Thaumcraft.EldritchGolem", "thaumcraft:eldritch_golem"),
            Map.entry("Thaumcraft.EldritchCrab", "thaumcraft:eldritch_crab"),
            Map.entry("Thaumcraft.InhabitedZombie", "thaumcraft:inhabited_zombie"),
            Map.entry("Thaumcraft.ThaumSlime", "thaumcraft:thaumic_slime"),
            Map.entry("Thaumcraft.TaintSpider", "thaumcraft:taint_spider"),
            Map.entry("Thaumcraft.Taintacle", "thaumcraft:taintacle"),
            Map.entry("Thaumcraft.TaintacleTiny", "thaumcraft:taintacle_small"),
            Map.entry("Thaumcraft.TaintSpore", "thaumcraft:taint_spore"),
            Map.entry("Thaumcraft.TaintSwarmer", "thaumcraft:taint_spore_swarmer"),
            Map.entry("Thaumcraft.TaintSwarm", "thaumcraft:taint_swarm"),
            Map.entry("Thaumcraft.TaintedChicken", "thaumcraft:taint_chicken"),
            Map.entry("Thaumcraft.TaintedCow", "thaumcraft:taint_cow"),
            Map.entry("Thaumcraft.TaintedCreeper", "thaumcraft:taint_creeper"),
            Map.entry("Thaumcraft.TaintedPig", "thaumcraft:taint_pig"),
            Map.entry("Thaumcraft.TaintedSheep", "thaumcraft:taint_sheep"),
            Map.entry("Thaumcraft.TaintedVillager", "thaumcraft:taint_villager"),
            Map.entry("Thaumcraft.TaintacleGiant", "thaumcraft:taintacle_giant"));

    /**
     * Only static helpers live here, so no instance is ever created.
     */
    private LegacyNbtMigration() {}

    /**
     * Applies one copy-only migration to a copy of an item's CUSTOM_DATA and writes it back only when it changed.
     */
    public static CompoundTag itemData(ItemStack stack, Consumer<CompoundTag> migration) {
        // A stack without CUSTOM_DATA is treated as an empty compound, so migrations can run on
        // items that never had custom data.
        CompoundTag before = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // The migration mutates this separate copy so that before stays intact for the equality
        // check below.
        CompoundTag after = before.copy();
        migration.accept(after);
        // Writing only on a real change leaves an untouched stack's component patch exactly as it
        // was, including not adding an empty CUSTOM_DATA entry.
        if (!after.equals(before)) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(after));
        return after;
    }

    /**
     * Copies a valid boolean alias only when the modern key is absent.
     */
    public static boolean copyBoolean(CompoundTag tag, String legacyKey, String modernKey) {
        // A modern key of any type blocks the copy, and the legacy value must be a byte tag; the
        // legacy key is left in place either way.
        if (tag.contains(modernKey) || !tag.contains(legacyKey, Tag.TAG_BYTE))
            return false;
        tag.putBoolean(modernKey, tag.getBoolean(legacyKey));
        return true;
    }

    /**
     * Copies a valid integer alias only when the modern key is absent.
     */
    public static boolean copyInt(CompoundTag tag, String legacyKey, String modernKey) {
        // The type check is exact, so a legacy value stored as a short or long is skipped rather
        // than converted.
        if (tag.contains(modernKey) || !tag.contains(legacyKey, Tag.TAG_INT))
            return false;
        tag.putInt(modernKey, tag.getInt(legacyKey));
        return true;
    }

    /**
     * Converts a legacy integer flag (1 means true) to a modern boolean while preserving the source alias.
     */
    public static boolean copyIntFlag(CompoundTag tag, String legacyKey, String modernKey) {
        if (tag.contains(modernKey) || !tag.contains(legacyKey, Tag.TAG_INT))
            return false;
        // Only the value 1 maps to true; 0, 2 or -1 all become false.
        tag.putBoolean(modernKey, tag.getInt(legacyKey) == 1);
        return true;
    }

    /**
     * Copies a boolean alias as one of two integer values only when the modern key is absent.
     */
    public static boolean copyBooleanAsInt(CompoundTag tag, String legacyKey, String modernKey, int trueValue,
            int falseValue) {
        if (tag.contains(modernKey) || !tag.contains(legacyKey, Tag.TAG_BYTE))
            return false;
        // For example, with trueValue 2 and falseValue 0, a legacy true byte is stored as the int
        // 2.
        tag.putInt(modernKey, tag.getBoolean(legacyKey) ? trueValue : falseValue);
        return true;
    }

    /**
     * Derives a boolean from a patched damage value of 0 or 1 only when the modern key is absent.
     */
    public static boolean copyPatchedDamageFlag(ItemStack stack, CompoundTag tag, String modernKey) {
        if (tag.contains(modernKey))
            return false;
        // Reading the patch rather than the stack means a damage value that only comes from the
        // item's default components is ignored; null here means the patch has no damage entry, and
        // an empty Optional means the patch removes it.
        var damage = stack.getComponentsPatch().get(DataComponents.DAMAGE);
        // Only a patched damage of 0 or 1 is treated as a flag; a damage of 3 leaves the tag
        // untouched.
        if (damage == null || damage.isEmpty() || damage.get() < 0 || damage.get() > 1)
            return false;
        tag.putBoolean(modernKey, damage.get() == 1);
        return true;
    }

    /**
     * Combines two valid long aliases into one UUID only when the modern key is absent.
     */
    public static boolean copyUuidPair(CompoundTag tag, String legacyMost, String legacyLeast, String modernKey) {
        // Both halves must be long tags; if either is missing or has another type, no UUID is
        // written.
        if (tag.contains(modernKey) || !tag.contains(legacyMost, Tag.TAG_LONG) || !tag.contains(legacyLeast, Tag.TAG_LONG))
            return false;
        // The first legacy key supplies the most significant 64 bits and the second the least
        // significant, matching the UUID constructor's order.
        tag.putUUID(modernKey, new UUID(tag.getLong(legacyMost), tag.getLong(legacyLeast)));
        return true;
    }

    /**
     * Copies only a complete, known nested Thaumcraft aspect list to its flat modern key.
     */
    public static boolean copyAspectList(CompoundTag tag, String legacyKey, String modernKey) {
        // Checking the modern key first avoids parsing the legacy list when nothing would be
        // written.
        if (tag.contains(modernKey)) return false;
        Optional<AspectList> legacy = readNestedAspectList(tag, legacyKey);
        // Any malformed entry or unknown aspect makes the whole list unreadable, so a partial list
        // is never copied.
        if (legacy.isEmpty()) return false;
        // The list is written through AspectList.save under modernKey inside the same root tag.
        legacy.get().save(tag, modernKey);
        return true;
    }

    /**
     * Stores the tag of the only aspect in a nested legacy aspect list only when exactly one known aspect exists.
     */
    public static boolean copyMainAspect(CompoundTag tag, String legacyKey, String modernKey) {
        if (tag.contains(modernKey)) return false;
        Optional<AspectList> legacy = readNestedAspectList(tag, legacyKey);
        // An empty list or a list with two or more aspects is ambiguous as a main aspect, so only
        // a size of exactly 1 is accepted.
        if (legacy.isEmpty() || legacy.get().size() != 1) return false;
        // The modern key holds just the aspect's tag string; the legacy amount is not carried
        // over.
        tag.putString(modernKey, legacy.get().aspects().getFirst().tag());
        return true;
    }

    /**
     * Expects root[key] to be a compound whose "Aspects" list holds compounds, each with a string
     * "key" and an int "amount"; an empty list yields a present but empty AspectList.
     */
    private static Optional<AspectList> readNestedAspectList(CompoundTag root, String key) {
        if (!root.contains(key, Tag.TAG_COMPOUND)) return Optional.empty();
        CompoundTag nested = root.getCompound(key);
        // An empty ListTag reports no element type, so the compound-element check applies only
        // when the list has entries.
        if (!nested.contains("Aspects", Tag.TAG_LIST)
                || !(nested.get("Aspects") instanceof ListTag list)
                || !list.isEmpty() && list.getElementType() != Tag.TAG_COMPOUND)
            return Optional.empty();
        AspectList result = new AspectList();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // One entry with a missing or wrongly typed field rejects the entire list rather than
            // skipping that entry.
            if (!entry.contains("key", Tag.TAG_STRING) || !entry.contains("amount", Tag.TAG_INT))
                return Optional.empty();
            Aspect aspect = Aspect.get(entry.getString("key"));
            // Unknown aspect names abort the read, so aspects are never silently dropped.
            if (aspect == null) return Optional.empty();
            result.add(aspect, entry.getInt("amount"));
        }
        return Optional.of(result);
    }

    /**
     * Maps a legacy entity name to the current entity identifier string only when the modern key is absent.
     */
    public static boolean copyEntityPattern(CompoundTag tag, String legacyKey, String modernKey) {
        if (tag.contains(modernKey) || !tag.contains(legacyKey, Tag.TAG_STRING))
            return false;
        // The legacy name may already be a modern identifier; resolveEntityId accepts both forms.
        Optional<ResourceLocation> id = resolveEntityId(tag.getString(legacyKey));
        if (id.isEmpty())
            return false;
        tag.putString(modernKey, id.get().toString());
        return true;
    }

    /**
     * Resolves a legacy or already-modern entity name to a registered entity identifier.
     */
    public static Optional<ResourceLocation> resolveEntityId(String legacyId) {
        // For example, "EntityHorse" becomes "minecraft:horse", while "minecraft:cow" is not a key
        // and passes through as is.
        String mapped = LEGACY_ENTITY_IDS.getOrDefault(legacyId, legacyId);
        // tryParse returns null instead of throwing for strings that are not valid identifiers,
        // such as an unmapped name with uppercase letters.
        ResourceLocation id = ResourceLocation.tryParse(mapped);
        // Only identifiers present in the entity type registry are returned, so a well-formed but
        // unregistered id gives an empty result.
        return id != null && BuiltInRegistries.ENTITY_TYPE.containsKey(id) ? Optional.of(id) : Optional.empty();
    }

    /**
     * Resolves a legacy block name with zero metadata to the block's only state, if the block has a block item.
     */
    public static Optional<BlockState> resolveExactBlockState(CompoundTag tag, String legacyName, String legacyMeta) {
        // The metadata must be an int tag equal to 0; any other value could stand for a different
        // state, so it is rejected.
        if (!tag.contains(legacyName, Tag.TAG_STRING) || !tag.contains(legacyMeta, Tag.TAG_INT)
                || tag.getInt(legacyMeta) != 0)
            return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(tag.getString(legacyName));
        if (id == null) return Optional.empty();
        Optional<Block> block = BuiltInRegistries.BLOCK.getOptional(id);
        // Accepting only blocks with exactly one possible state makes the legacy name unambiguous;
        // air and blocks whose item is not a BlockItem are rejected as well.
        if (block.isEmpty() || block.get() == Blocks.AIR
                || block.get().getStateDefinition().getPossibleStates().size() != 1
                || !(block.get().asItem() instanceof BlockItem))
            return Optional.empty();
        // For a single-state block the default state is that one state.
        return Optional.of(block.get().defaultBlockState());
    }

    /**
     * Copies an unambiguous legacy block+metadata pair into the item and structured block-state bindings.
     */
    public static boolean copyExactBlockBinding(CompoundTag tag, String legacyName, String legacyMeta,
                                                String modernItem, String modernState) {
        // If either modern key exists, neither is written, so the item binding and the state
        // binding are always added as a pair.
        if (tag.contains(modernItem) || tag.contains(modernState))
            return false;
        Optional<BlockState> state = resolveExactBlockState(tag, legacyName, legacyMeta);
        if (state.isEmpty())
            return false;
        Item item = state.get().getBlock().asItem();
        if (item == Items.AIR)
            return false;
        // The item is stored by its registry identifier string.
        tag.putString(modernItem, BuiltInRegistries.ITEM.getKey(item).toString());
        // writeBlockState stores the state as a compound holding the block's name and, when
        // present, its properties.
        tag.put(modernState, NbtUtils.writeBlockState(state.get()));
        return true;
    }

    /**
     * Copies an unambiguous legacy name+metadata pair to a structured block state.
     */
    public static boolean copyExactCamouflage(CompoundTag tag, String legacyName, String legacyMeta,
                                              String modernState) {
        // Only the state key is checked here, since this helper writes no item binding.
        if (tag.contains(modernState))
            return false;
        Optional<BlockState> state = resolveExactBlockState(tag, legacyName, legacyMeta);
        if (state.isEmpty())
            return false;
        tag.put(modernState, NbtUtils.writeBlockState(state.get()));
        return true;
    }
}
