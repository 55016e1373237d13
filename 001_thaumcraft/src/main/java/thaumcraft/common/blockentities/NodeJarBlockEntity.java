/*
 * Holds a captured aura node's data in a block entity and carries it between the placed block, its
 * dropped item and clients. The current aspects, base aspects, node type, optional modifier and id
 * are written by saveItemData under fixed keys. loadItemData reads them back and falls back to
 * "Aspects", "AspectsBase", "type", "modifier" and "nodeId" when the primary keys are missing. The
 * static *FromItem helpers apply the same reading rules directly to an ItemStack's custom data.
 * setNodeSnapshot and loadItemData end in setChangedAndSync, which marks the chunk dirty and
 * pushes the full save tag to clients through getUpdateTag.
 */
package thaumcraft.common.blockentities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.NodeModifier;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCItems;

public class NodeJarBlockEntity extends BlockEntity {
    private static final int CENTIVIS = 100;
    private static final String TAG_VIS = "Vis";
    private static final String TAG_BASE = "Base";
    private static final String TAG_TYPE = "Type";
    private static final String TAG_MODIFIER = "Modifier";
    private static final String TAG_NODE_ID = "NodeId";

    /**
     * Both lists start with 2000 each of AIR, ORDER and AURA, so a jar placed with no item data
     * still holds a node. The fields are final and are only changed in place through clear and
     * add.
     */
    private final AspectList aspects = defaultAspects();
    private final AspectList aspectsBase = defaultAspects();
    private NodeType nodeType = NodeType.NORMAL;
    private @Nullable NodeModifier nodeModifier;
    /**
     * Random per instance. loadItemData overwrites it whenever an id key is present, while
     * setNodeSnapshot keeps it when given a null or blank id.
     */
    private String nodeId = UUID.randomUUID().toString();
    /**
     * Persisted under "Drop" but not part of the item data. setDrop marks the entity dirty without
     * sending a client update.
     */
    private boolean drop = true;

    public NodeJarBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.NODE_IN_A_JAR.get(), pos, state);
    }

    public static AspectList defaultAspects() {
        // Builds a new list on each call, so callers may change the result freely.
        return new AspectList().add(Aspect.AIR, 2_000).add(Aspect.ORDER, 2_000).add(Aspect.AURA, 2_000);
    }

    public AspectList getAspects() {
        // Returns copies so callers cannot change the stored lists through the getters.
        return aspects.copy();
    }

    public AspectList getAspectsBase() {
        return aspectsBase.copy();
    }

    public NodeType getNodeType() {
        return nodeType;
    }

    public @Nullable NodeModifier getNodeModifier() {
        return nodeModifier;
    }

    public String getNodeId() {
        return nodeId;
    }

    public boolean shouldDrop() {
        return drop;
    }

    public void setDrop(boolean drop) {
        this.drop = drop;
        this.setChanged();
    }

    /**
     * Replaces every node field at once. Null or empty current aspects become the defaults, and
     * null or empty base aspects become a copy of the resulting current list. A null type becomes
     * NORMAL, a null modifier clears the modifier, and a null or blank id keeps the current id.
     */
    public void setNodeSnapshot(
        AspectList aspects,
        AspectList aspectsBase,
        NodeType nodeType,
        @Nullable NodeModifier nodeModifier,
        @Nullable String nodeId
    ) {
        // The final lists must be emptied first; without this, aspects missing from the new lists
        // would survive from the old node.
        clear(this.aspects);
        clear(this.aspectsBase);
        this.aspects.add(aspects == null || aspects.isEmpty() ? defaultAspects() : aspects);
        // Reads this.aspects after the previous line has filled it, so a missing base mirrors the
        // current list even when that list was defaulted.
        this.aspectsBase.add(aspectsBase == null || aspectsBase.isEmpty() ? this.aspects.copy() : aspectsBase);
        this.nodeType = nodeType == null ? NodeType.NORMAL : nodeType;
        this.nodeModifier = nodeModifier;
        if (nodeId != null && !nodeId.isBlank()) {
            this.nodeId = nodeId;
        }
        setChangedAndSync();
    }

    public ItemStack createDropStack() {
        ItemStack stack = new ItemStack(TCItems.NODE_IN_A_JAR.get());
        CompoundTag itemData = saveItemData();
        // saveItemData always writes the type, modifier and id strings, so this check passes and
        // the stack always carries the node's data.
        if (!itemData.isEmpty()) {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(itemData));
        }
        return stack;
    }

    public void loadItemData(ItemStack stack) {
        // A stack without custom data yields CustomData.EMPTY's empty tag. In that case the entity
        // keeps its state and sends no sync.
        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!data.isEmpty()) {
            loadItemData(data);
        }
    }

    /**
     * Fields whose keys are absent keep their current values, except the modifier, which is reset
     * first. If both aspect lists come back empty, neither stored list is touched.
     */
    public void loadItemData(CompoundTag tag) {
        AspectList loadedAspects = loadAspectListCompatible(tag, TAG_VIS, "Aspects");
        AspectList loadedBase = loadAspectListCompatible(tag, TAG_BASE, "AspectsBase");

        if (!loadedAspects.isEmpty()) {
            clear(aspects);
            aspects.add(loadedAspects);
        }
        if (!loadedBase.isEmpty()) {
            clear(aspectsBase);
            aspectsBase.add(loadedBase);
        } else if (!loadedAspects.isEmpty()) {
            clear(aspectsBase);
            aspectsBase.add(loadedAspects);
        }

        if (tag.contains(TAG_TYPE)) {
            try {
                // An unknown name falls back to NORMAL instead of throwing. The integer "type"
                // form is mapped by ordinal with a range check.
                nodeType = NodeType.valueOf(tag.getString(TAG_TYPE));
            } catch (IllegalArgumentException ignored) {
                nodeType = NodeType.NORMAL;
            }
        } else if (tag.contains("type")) {
            nodeType = nodeTypeByOrdinal(tag.getInt("type"));
        }

        // Reset first so that a tag with no modifier key, or with the blank string saveItemData
        // writes for "none", leaves the node without a modifier.
        nodeModifier = null;
        if (tag.contains(TAG_MODIFIER) && !tag.getString(TAG_MODIFIER).isBlank()) {
            try {
                nodeModifier = NodeModifier.valueOf(tag.getString(TAG_MODIFIER));
            } catch (IllegalArgumentException ignored) {
                nodeModifier = null;
            }
        } else if (tag.contains("modifier")) {
            int ordinal = tag.getInt("modifier");
            // An out-of-range ordinal, such as -1 or values().length, gives no modifier rather
            // than an exception.
            nodeModifier = ordinal >= 0 && ordinal < NodeModifier.values().length ? NodeModifier.values()[ordinal] : null;
        }

        if (tag.contains(TAG_NODE_ID)) {
            // Unlike setNodeSnapshot, a blank stored id is accepted here as is.
            nodeId = tag.getString(TAG_NODE_ID);
        } else if (tag.contains("nodeId")) {
            nodeId = tag.getString("nodeId");
        }
        setChangedAndSync();
    }

    public CompoundTag saveItemData() {
        CompoundTag tag = new CompoundTag();
        aspects.save(tag, TAG_VIS);
        aspectsBase.save(tag, TAG_BASE);
        tag.putString(TAG_TYPE, nodeType.name());
        // A null modifier is stored as an empty string. Both loadItemData and nodeModifierFromItem
        // read a blank value as no modifier.
        tag.putString(TAG_MODIFIER, nodeModifier == null ? "" : nodeModifier.name());
        tag.putString(TAG_NODE_ID, nodeId);
        return tag;
    }

    public static AspectList aspectsFromItem(ItemStack stack) {
        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        AspectList list = loadAspectListCompatible(data, TAG_VIS, "Aspects");
        // When neither aspect key yields anything, the result is the default list, just as a
        // placed jar would have.
        return list.isEmpty() ? defaultAspects() : list;
    }

    public static AspectList baseFromItem(ItemStack stack) {
        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        AspectList list = loadAspectListCompatible(data, TAG_BASE, "AspectsBase");
        // Falls back to the current aspects, and from there to the defaults, mirroring
        // loadItemData's base rule.
        return list.isEmpty() ? aspectsFromItem(stack) : list;
    }

    public static NodeType nodeTypeFromItem(ItemStack stack) {
        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (data.contains(TAG_TYPE)) {
            try {
                return NodeType.valueOf(data.getString(TAG_TYPE));
            } catch (IllegalArgumentException ignored) {
                return NodeType.NORMAL;
            }
        }
        // Uses the same rules as loadItemData: a name, then an ordinal, and NORMAL when neither
        // key exists.
        return data.contains("type") ? nodeTypeByOrdinal(data.getInt("type")) : NodeType.NORMAL;
    }

    public static @Nullable NodeModifier nodeModifierFromItem(ItemStack stack) {
        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (data.contains(TAG_MODIFIER) && !data.getString(TAG_MODIFIER).isBlank()) {
            try {
                return NodeModifier.valueOf(data.getString(TAG_MODIFIER));
            } catch (IllegalArgumentException ignored) {
                return null;
            }
        }
        if (data.contains("modifier")) {
            int ordinal = data.getInt("modifier");
            return ordinal >= 0 && ordinal < NodeModifier.values().length ? NodeModifier.values()[ordinal] : null;
        }
        return null;
    }

    private static AspectList loadAspectListCompatible(CompoundTag tag, String key, String legacyKey) {
        // The primary key wins whenever it yields a non-empty list. Only then is the fallback key
        // read.
        AspectList list = AspectList.load(tag, key);
        if (!list.isEmpty()) {
            return list;
        }

        // Legacy lists stored whole vis; scale them to centivis
        AspectList legacy = AspectList.load(tag, legacyKey);
        AspectList converted = new AspectList();
        for (Aspect aspect : legacy.aspects()) {
            // Multiplied as a long so large amounts cannot wrap. For example, 25 becomes 2500,
            // while 30,000,000 becomes 3,000,000,000 and is clamped to Integer.MAX_VALUE.
            long amount = legacy.amount(aspect) * 100L;
            converted.set(aspect, (int)Math.min(Integer.MAX_VALUE, amount));
        }
        return converted;
    }

    private static NodeType nodeTypeByOrdinal(int ordinal) {
        return ordinal >= 0 && ordinal < NodeType.values().length ? NodeType.values()[ordinal] : NodeType.NORMAL;
    }

    private static void clear(AspectList list) {
        for (Aspect aspect : list.aspects()) {
            list.remove(aspect);
        }
    }

    /**
     * Always marks the entity dirty, but sends a block update only when attached to a level.
     * During loading, level can still be null.
     */
    private void setChangedAndSync() {
        this.setChanged();
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), 3);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        loadItemData(tag);
        // A missing "Drop" key counts as true, so tags without it still drop their jar.
        drop = !tag.contains("Drop") || tag.getBoolean("Drop");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Merges the item-data keys into the top level of the block entity tag, so loadAdditional
        // can pass the whole tag to loadItemData.
        tag.merge(saveItemData());
        tag.putBoolean("Drop", drop);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the full save data, so the getters return the same values on both sides.
        return this.saveWithoutMetadata(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
