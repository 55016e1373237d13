/*
 * A NeoForge global loot modifier that appends Thaumcraft items from LegacyChestLootCatalog to
 * chest loot, for one category set in its data. The base LootModifier checks the conditions, and
 * doApply keeps the generated loot and adds the catalog's rolls, using the loot context's random
 * source.
 */
package thaumcraft.common.loot;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

import thaumcraft.common.registry.TCLootRegistries;

public final class LegacyChestLootModifier extends LootModifier {
    /**
     * Decodes the shared conditions plus a "category" string, which must match a Category id or
     * decoding throws.
     */
    public static final MapCodec<LegacyChestLootModifier> CODEC = RecordCodecBuilder.mapCodec(instance -> codecStart(instance)
            .and(LegacyChestLootCatalog.Category.CODEC.fieldOf("category").forGetter(LegacyChestLootModifier::category))
            .apply(instance, LegacyChestLootModifier::new));

    private final LegacyChestLootCatalog.Category category;

    public LegacyChestLootModifier(LootItemCondition[] conditions, LegacyChestLootCatalog.Category category) {
        super(conditions);
        this.category = category;
    }

    public LegacyChestLootCatalog.Category category() {
        return category;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // The additions go after the vanilla stacks in the same list, so nothing already generated
        // is removed.
        generatedLoot.addAll(LegacyChestLootCatalog.rollAdditions(category, context.getRandom()));
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return TCLootRegistries.LEGACY_CHEST.get();
    }
}
