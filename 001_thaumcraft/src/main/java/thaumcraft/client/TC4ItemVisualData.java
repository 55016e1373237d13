/*
 * Answers display questions about an item from its custom data tag: whether a golem is advanced or
 * has a core, whether a mirror is linked, and which aspect a label shows. Every query reads a copy
 * of the tag, so none of them changes the stack. Items without custom data read as an empty tag,
 * giving false or null.
 */
package thaumcraft.client;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

/** 只读客户端视觉数据：从物品自定义数据中读取 TC4 的 NBT 字段。 */
public final class TC4ItemVisualData {

    /**
     * Golem fields may sit in this nested compound; golemData falls back to the root tag when it
     * is absent.
     */
    private static final String GOLEM_DATA = "ThaumcraftGolem";

    private TC4ItemVisualData() {}

    public static boolean isAdvancedGolem(final ItemStack stack) {
        final CompoundTag data = golemData(stack);
        // Either spelling of the key is accepted.
        return data.getBoolean("Advanced") || data.getBoolean("advanced");
    }

    public static boolean hasGolemCore(final ItemStack stack) {
        final CompoundTag data = golemData(stack);
        // The capitalised key wins when present, even if a lowercase one exists; a negative value
        // counts as no core, and missing keys give false.
        if (data.contains("Core", Tag.TAG_ANY_NUMERIC)) {
            return data.getInt("Core") >= 0;
        }
        return data.contains("core", Tag.TAG_ANY_NUMERIC) && data.getInt("core") >= 0;
    }

    public static boolean isLinkedMirror(final ItemStack stack) {
        final CompoundTag data = customData(stack);
        // All three link coordinates must be present as numbers; a partial link reads as unlinked.
        return data.contains("linkX", Tag.TAG_ANY_NUMERIC)
                && data.contains("linkY", Tag.TAG_ANY_NUMERIC)
                && data.contains("linkZ", Tag.TAG_ANY_NUMERIC);
    }

    @Nullable
    public static Aspect labelAspect(final ItemStack stack) {
        final CompoundTag data = customData(stack);
        // Lookup order: AspectFilter, then Aspect when the first is absent or resolves to null,
        // then the first entry of the Aspects list.
        Aspect direct = aspect(data, "AspectFilter");
        if (direct == null) {
            direct = aspect(data, "Aspect");
        }
        if (direct != null) {
            return direct;
        }

        final AspectList aspects = AspectList.load(data, "Aspects");
        // An empty or missing aspect list yields null.
        return aspects.isEmpty() ? null : aspects.aspects().getFirst();
    }

    @Nullable
    private static Aspect aspect(final CompoundTag data, final String key) {
        // Only a string tag is resolved; any other tag type under the key gives null.
        return data.contains(key, Tag.TAG_STRING) ? Aspect.get(data.getString(key)) : null;
    }

    private static CompoundTag golemData(final ItemStack stack) {
        final CompoundTag root = customData(stack);
        return root.contains(GOLEM_DATA, Tag.TAG_COMPOUND) ? root.getCompound(GOLEM_DATA) : root;
    }

    private static CompoundTag customData(final ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }
}
