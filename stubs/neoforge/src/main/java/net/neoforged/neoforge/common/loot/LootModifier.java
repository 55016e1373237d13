// Stand-in for NeoForge's LootModifier: a global loot modifier that runs only when all its conditions pass.
package net.neoforged.neoforge.common.loot;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootModifier implements IGlobalLootModifier {
    /** Conditions as JSON objects; the stand-in knows the loot table id condition. */
    public static final Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = Codec.unboundedMap(Codec.STRING, Codec.STRING).listOf()
            .comapFlatMap(LootModifier::readConditions, LootModifier::writeConditions);

    protected final LootItemCondition[] conditions;

    protected LootModifier(LootItemCondition[] conditions) {
        this.conditions = conditions;
    }

    protected static <T extends LootModifier> Products.P1<RecordCodecBuilder.Mu<T>, LootItemCondition[]> codecStart(RecordCodecBuilder.Instance<T> instance) {
        return instance.group(LOOT_CONDITIONS_CODEC.fieldOf("conditions").forGetter(modifier -> modifier.conditions));
    }

    @Override
    public final ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        for (LootItemCondition condition : conditions) {
            if (!condition.test(context)) return generatedLoot;
        }
        return doApply(generatedLoot, context);
    }

    protected abstract ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    private static DataResult<LootItemCondition[]> readConditions(List<Map<String, String>> raw) {
        LootItemCondition[] conditions = new LootItemCondition[raw.size()];
        for (int i = 0; i < conditions.length; i++) {
            Map<String, String> condition = raw.get(i);
            // Only conditions of type neoforge:loot_table_id that carry a loot_table_id string
            // decode here, and any other condition gives an error; NeoForge's codec reads every
            // registered loot condition type.
            if (!LootTableIdCondition.TYPE.equals(condition.get("condition")) || condition.get("loot_table_id") == null) {
                return DataResult.error(() -> "Unknown loot condition " + condition);
            }
            conditions[i] = new LootTableIdCondition(ResourceLocation.parse(condition.get("loot_table_id")));
        }
        return DataResult.success(conditions);
    }

    /**
     * Encoding treats every condition as a LootTableIdCondition, so only loot table id conditions
     * can be written back; NeoForge encodes any loot condition.
     */
    private static List<Map<String, String>> writeConditions(LootItemCondition[] conditions) {
        return java.util.Arrays.stream(conditions)
                .map(condition -> Map.of("condition", LootTableIdCondition.TYPE,
                        "loot_table_id", ((LootTableIdCondition) condition).targetLootTableId().toString()))
                .toList();
    }
}
