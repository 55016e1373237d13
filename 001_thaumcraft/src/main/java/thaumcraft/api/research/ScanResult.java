/*
 * Describes one scannable target (an item, block, fluid, entity or phenomenon) with its aspects
 * and display name, all fixed when it is built. The static factories build modern results. The
 * public constructor converts the byte-coded model, where 2 means entity, 3 means phenomenon and
 * anything else means item, by looking up numeric ids in the item registry and then the block
 * registry. scanKey turns a result into a string key, while equals and hashCode compare only the
 * identity field that belongs to the type.
 */
package thaumcraft.api.research;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import thaumcraft.api.aspects.AspectList;

/** Immutable description of something scannable. */
public final class ScanResult {
    public enum ScanType { ITEM, BLOCK, ENTITY, PHENOMENON, FLUID }

    public final ScanType type;
    public final ResourceLocation id;
    public final Entity entity;
    public final ResourceLocation phenomena;
    public final AspectList aspects;
    public final Component displayName;
    public final int meta;
    public final byte legacyType;
    public final String legacyPhenomena;

    private ScanResult(ScanType type, ResourceLocation id, Entity entity, ResourceLocation phenomena,
                       AspectList aspects, Component displayName) {
        // Modern results get meta 0, a legacy byte derived from the type, and no legacy phenomenon
        // string, so scanKey falls back to the ResourceLocation.
        this(type, id, entity, phenomena, aspects, displayName, 0, modernLegacyType(type), null);
    }

    private ScanResult(ScanType type, ResourceLocation id, Entity entity, ResourceLocation phenomena,
                       AspectList aspects, Component displayName, int meta, byte legacyType,
                       String legacyPhenomena) {
        this.type = Objects.requireNonNull(type, "type");
        this.id = id;
        this.entity = entity;
        this.phenomena = phenomena;
        // The aspect list is copied so later edits to the caller's list do not reach this result;
        // null becomes an empty list.
        this.aspects = aspects == null ? new AspectList() : aspects.copy();
        // A missing name falls back to the id text, or to the type name when id is null, as it is
        // for entities and phenomena; for example, a null-named item minecraft:stone shows
        // "minecraft:stone".
        this.displayName = displayName == null ? Component.literal(id == null ? type.name() : id.toString()) : displayName.copy();
        this.meta = meta;
        this.legacyType = legacyType;
        this.legacyPhenomena = legacyPhenomena;
        // Each type must carry its own identity field: entity for ENTITY, phenomena for
        // PHENOMENON, id for the rest. Because && binds tighter than ||, each clause is checked on
        // its own.
        if (type == ScanType.ENTITY && entity == null || type == ScanType.PHENOMENON && phenomena == null
                || (type == ScanType.ITEM || type == ScanType.BLOCK || type == ScanType.FLUID) && id == null)
            throw new IllegalArgumentException("scan result is missing its " + type + " identity");
    }

    /** Compatibility bridge for callers still using the original byte-coded result model. */
    public ScanResult(byte type, int numericId, int meta, Entity entity, String phenomena) {
        // The legacy display name is the phenomenon string if it is not blank, and otherwise the
        // numeric id as text; for example, type 1 with numericId 5 and no phenomenon shows "5".
        // Aspects always start empty here.
        this(legacyScanType(type), legacyObjectId(type, numericId), entity,
                legacyPhenomenonId(type, phenomena), new AspectList(),
                Component.literal(phenomena != null && !phenomena.isBlank() ? phenomena : Integer.toString(numericId)),
                meta, type, phenomena);
    }

    public static ScanResult item(ResourceLocation id, AspectList aspects, Component name) {
        return new ScanResult(ScanType.ITEM, id, null, null, aspects, name);
    }

    public static ScanResult block(ResourceLocation id, AspectList aspects, Component name) {
        return new ScanResult(ScanType.BLOCK, id, null, null, aspects, name);
    }

    public static ScanResult fluid(ResourceLocation id, AspectList aspects, Component name) {
        return new ScanResult(ScanType.FLUID, id, null, null, aspects, name);
    }

    public static ScanResult entity(Entity entity, AspectList aspects) {
        return new ScanResult(ScanType.ENTITY, null, entity, null, aspects, entity.getDisplayName());
    }

    public static ScanResult phenomenon(ResourceLocation id, AspectList aspects, Component name) {
        return new ScanResult(ScanType.PHENOMENON, null, null, id, aspects, name);
    }

    public String scanKey() {
        return switch (type) {
            case ITEM -> "ITEM:" + id;
            case BLOCK -> "BLOCK:" + id;
            // The key uses the entity type's registry location, so every entity of one type shares
            // a key, even though equals compares runtime entity ids.
            case ENTITY -> "ENTITY:" + entity.getType().builtInRegistryHolder().key().location();
            // Legacy results keep their raw string here, so "Foo" gives "PHENOMENA:Foo" rather
            // than the lowercased parsed id.
            case PHENOMENON -> "PHENOMENA:" + (legacyPhenomena == null ? phenomena : legacyPhenomena);
            case FLUID -> "FLUID:" + id;
        };
    }

    @Override public boolean equals(Object value) {
        return value instanceof ScanResult other && type == other.type && switch (type) {
            case ENTITY -> entity.getId() == other.entity.getId();
            case PHENOMENON -> phenomena.equals(other.phenomena);
            // Items, blocks and fluids also compare meta, so two legacy results with the same id
            // but different meta are distinct.
            default -> id.equals(other.id) && meta == other.meta;
        };
    }

    /**
     * Hashes the same fields that equals compares for each type, which keeps the two consistent.
     */
    @Override public int hashCode() {
        return switch (type) {
            case ENTITY -> Objects.hash(type, entity.getId());
            case PHENOMENON -> Objects.hash(type, phenomena);
            default -> Objects.hash(type, id, meta);
        };
    }

    /**
     * ITEM, BLOCK and FLUID all collapse to byte 1, matching legacyScanType, which reads every
     * value other than 2 and 3 as ITEM.
     */
    private static byte modernLegacyType(ScanType type) {
        return switch (type) {
            case ENTITY -> 2;
            case PHENOMENON -> 3;
            default -> 1;
        };
    }

    private static ScanType legacyScanType(byte type) {
        return type == 2 ? ScanType.ENTITY : type == 3 ? ScanType.PHENOMENON : ScanType.ITEM;
    }

    private static ResourceLocation legacyObjectId(byte type, int numericId) {
        if (type == 2 || type == 3) return null;
        // Negative ids are clamped to 0. The item registry is tried first, and AIR counts as not
        // found.
        Item item = BuiltInRegistries.ITEM.byId(Math.max(0, numericId));
        if (item != null && item != Items.AIR) return BuiltInRegistries.ITEM.getKey(item);
        // Falls back to the block with the same numeric id, and if that has no key, to the air
        // item's key, so legacy items still get an id for validation.
        Block block = BuiltInRegistries.BLOCK.byId(Math.max(0, numericId));
        var blockId = BuiltInRegistries.BLOCK.getKey(block);
        return blockId == null ? BuiltInRegistries.ITEM.getKey(Items.AIR) : blockId;
    }

    private static ResourceLocation legacyPhenomenonId(byte type, String value) {
        if (type != 3) return null;
        // First tries the lowercased string as a full ResourceLocation; for example, "Foo:Bar"
        // becomes foo:bar.
        var parsed = value == null ? null : ResourceLocation.tryParse(value.toLowerCase(Locale.ROOT));
        if (parsed != null) return parsed;
        // Otherwise every character not allowed in a path becomes an underscore, so "Ab Cd!" gives
        // thaumcraft:legacy_scan/ab_cd_, and null gives legacy_scan/unknown.
        var path = value == null ? "unknown" : value.toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9/._-]", "_");
        return ResourceLocation.fromNamespaceAndPath("thaumcraft", "legacy_scan/" + path);
    }
}
