// Stand-in for AE2's ConventionTags: the common tags AE2 reads.
package appeng.datagen.providers.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * Only the wrench tag; AE2 defines many more.
 */
public final class ConventionTags {
    public static final TagKey<Item> WRENCH =
            TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "tools/wrench"));

    private ConventionTags() {
    }
}
