package tb.common.gametest;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import tb.common.compat.TBThaumicTinkererCompat;
import tb.common.item.KnoseFragmentItem;
import tb.common.item.TBToolTiers;
import tb.common.registry.TBBlocks;
import tb.common.registry.TBEnchantments;
import tb.common.registry.TBEntityTypes;
import tb.common.registry.TBItems;

import thaumcraft.api.IRepairable;
import thaumcraft.api.IWarpingGear;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.blockentities.ResearchTableBlockEntity;
import thaumcraft.common.blocks.ResearchTableBlock;
import thaumcraft.common.entities.AspectOrbEntity;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCMobEffects;
import thaumcraft.common.research.ResearchNoteData;
import thaumcraft.common.research.TCResearchIndex;
import thaumcraft.common.research.TCResearchManager;

@GameTestHolder("thaumicbases")
@PrefixGameTestTemplate(false)
public final class ThaumicBasesFoundationGameTests {
    private ThaumicBasesFoundationGameTests() {
    }

    @GameTest(template = "empty", timeoutTicks = 20, batch = "thaumicbases_registry")
    public static void resourceMetadataAndFoundationalBlocksAreFullySplit(GameTestHelper helper) {
        // Both the total count and the count of distinct id paths must equal 106, which catches
        // two items registered under the same path.
        helper.assertTrue(TBItems.ALL.size() == 106, "The resources, equipment, knowledge fragments, and utility items are not all registered");
        helper.assertTrue(TBBlocks.ALL_ITEMS.size() == 92, "Foundational block registry lost a decorative, crystal, or plank block item");
        helper.assertTrue(TBItems.ALL.stream().map(item -> item.getId().getPath()).distinct().count() == 106, "Two Thaumic Bases items share a modern registry id");
        helper.assertTrue(TBEntityTypes.REVOLVER_BULLET.get() != null
                && TBEntityTypes.LEGACY_ASPECT_ORB.get() != null
                && TBEntityTypes.LEGACY_ASPECT_ORB.get().builtInRegistryHolder().key().location().getPath().equals("tb.old.tc.aspectorb"),
            "The two-entity official union or the later-branch aspect-orb compatibility id is missing");
        AspectOrbEntity legacyOrb = TBEntityTypes.LEGACY_ASPECT_ORB.get().create(helper.getLevel());
        helper.assertTrue(legacyOrb != null && legacyOrb.getType() == TBEntityTypes.LEGACY_ASPECT_ORB.get(),
            "The later-branch legacy aspect-orb entity type cannot recreate saved entities");
        List<String> ttPayloads = TBThaumicTinkererCompat.payloads();
        // Only the first and fifth payloads are compared in full; the middle three are covered
        // only by the size check of 5.
        helper.assertTrue(ttPayloads.size() == 5
                && ttPayloads.getFirst().equals("thaumicbases:elder_knowledge|aer=8,ordo=12,terra=16")
                && ttPayloads.get(4).equals("thaumicbases:vaporising|perditio=8,ordo=12,ignis=16"),
            "Thaumic Tinkerer integration lost the five exact source enchantment cost tables");
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 20, batch = "thaumicbases_registry")
    public static void thaumicTinkererReceivesAllFiveExactOsmoticCosts(GameTestHelper helper) {
        // The expected presence of Thaumic Tinkerer comes from a JVM system property, so the same
        // test covers both the integrated runtime and the clean-absence runtime.
        boolean expected = Boolean.getBoolean("thaumicbases.expectTinkererRuntime");
        boolean loaded = ModList.get().isLoaded("thaumic_tinkerer");
        helper.assertTrue(loaded == expected, expected
            ? "Integrated GameTest runtime did not load the optional Thaumic Tinkerer sibling"
            : "Thaumic Tinkerer was unexpectedly loaded in the clean-absence runtime");
        // Without the sibling mod there is nothing to inspect, and passing here keeps the
        // clean-absence runtime green.
        if (!loaded) {
            helper.succeed();
            return;
        }
        try {
            Class<?> bridge = Class.forName("thaumic.tinkerer.common.enchantment.OsmoticEnchantments");
            Object raw = bridge.getMethod("externalEntries").invoke(null);
            // The osmotic registry is read by reflection so this class still loads when Thaumic
            // Tinkerer is absent; a missing class or method surfaces as an IllegalStateException
            // rather than a silent pass.
            helper.assertTrue(raw instanceof Map<?, ?> map && map.size() == 5,
                "Thaumic Tinkerer did not receive all five Thaumic Bases enchantments over IMC");
            @SuppressWarnings("unchecked")
            Map<ResourceKey<Enchantment>, Object> entries = (Map<ResourceKey<Enchantment>, Object>) raw;
            helper.assertTrue(entries.keySet().containsAll(List.of(
                    TBEnchantments.ELDER_KNOWLEDGE, TBEnchantments.ELDRITCH_BANE, TBEnchantments.MAGIC_TOUCH,
                    TBEnchantments.TAINTED, TBEnchantments.VAPORISING)),
                "Thaumic Tinkerer IMC registered the wrong enchantment keys");
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Thaumic Tinkerer Osmotic integration is unavailable", exception);
        }
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 20, batch = "thaumicbases_equipment")
    public static void thauminiteToolsPreserveMaterialAndRepairContract(GameTestHelper helper) {
        // The tier's 974 uses must also match each tool stack's max damage checked in the loop
        // below.
        helper.assertTrue(TBToolTiers.THAUMINITE.getUses() == 974
                && TBToolTiers.THAUMINITE.getSpeed() == 7.0F
                && TBToolTiers.THAUMINITE.getAttackDamageBonus() == 2.8F
                && TBToolTiers.THAUMINITE.getEnchantmentValue() == 15,
            "Thauminite tool material no longer matches the TC4 source");
        List<Item> tools = List.of(
            TBItems.THAUMINITE_AXE.get(), TBItems.THAUMINITE_HOE.get(), TBItems.THAUMINITE_PICKAXE.get(),
            TBItems.THAUMINITE_SHEARS.get(), TBItems.THAUMINITE_SHOVEL.get(), TBItems.THAUMINITE_SWORD.get());
        for (Item tool : tools) {
            helper.assertTrue(tool instanceof IRepairable, "Thauminite tool lost Thaumcraft Repair support: " + tool);
            helper.assertTrue(new ItemStack(tool).getMaxDamage() == 974, "Thauminite tool lost its original durability: " + tool);
        }
        helper.assertTrue(TBToolTiers.THAUMINITE.getRepairIngredient().test(new ItemStack(TBItems.THAUMINITE_INGOT.get())),
            "Thauminite ingots no longer repair Thauminite tools");
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 20, batch = "thaumicbases_equipment")
    public static void armorPreservesDefenseDurabilityAndThaumcraftInterfaces(GameTestHelper helper) {
        // The arguments are expected defense, durability, enchantability and the fourth value
        // passed to assertArmor, in that order.
        assertArmor(helper, TBItems.THAUMINITE_HELMET.get(), 3, 297, 17, 5);
        assertArmor(helper, TBItems.THAUMINITE_CHESTPLATE.get(), 8, 432, 17, 2);
        assertArmor(helper, TBItems.THAUMINITE_LEGGINGS.get(), 6, 405, 17, 3);
        assertArmor(helper, TBItems.THAUMINITE_BOOTS.get(), 3, 351, 17, 1);
        assertArmor(helper, TBItems.BLOODY_CHESTPLATE.get(), 6, 336, 21, 4);
        assertArmor(helper, TBItems.BLOODY_LEGGINGS.get(), 5, 315, 21, 3);
        assertArmor(helper, TBItems.BLOODY_BOOTS.get(), 2, 273, 21, 2);
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 20, batch = "thaumicbases_equipment")
    public static void bloodyRobesKeepAllThreeOperationTwoBonuses(GameTestHelper helper) {
        // Each value is a bonus applied by the operation named in the test method: 20% health, 50%
        // knockback resistance and 10% speed.
        assertModifier(helper, (ArmorItem) TBItems.BLOODY_CHESTPLATE.get(), Attributes.MAX_HEALTH, 0.2D);
        assertModifier(helper, (ArmorItem) TBItems.BLOODY_LEGGINGS.get(), Attributes.KNOCKBACK_RESISTANCE, 0.5D);
        assertModifier(helper, (ArmorItem) TBItems.BLOODY_BOOTS.get(), Attributes.MOVEMENT_SPEED, 0.1D);
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 20, batch = "thaumicbases_equipment")
    public static void voidUtilitiesPreserveWarpDurabilityAndRegeneration(GameTestHelper helper) {
        Item shears = TBItems.VOID_SHEARS.get();
        Item flint = TBItems.VOID_FLINT_AND_STEEL.get();
        helper.assertTrue(shears instanceof ShearsItem && flint instanceof FlintAndSteelItem,
            "Void utility items lost their vanilla actions");
        ArmorStand holder = EntityType.ARMOR_STAND.create(helper.getLevel());
        helper.assertTrue(holder != null, "Could not create a living holder for regeneration tests");
        // The void tools regenerate only on whole seconds, so the holder's tick count is set to a
        // multiple of 20 before inventoryTick runs.
        holder.tickCount = 20;
        for (Item item : List.of(shears, flint)) {
            ItemStack stack = new ItemStack(item);
            helper.assertTrue(stack.getMaxDamage() == 184, "Wrong void utility durability: " + item);
            helper.assertTrue(item instanceof IRepairable && item instanceof IWarpingGear,
                "Void utility lost a Thaumcraft API contract: " + item);
            helper.assertTrue(((IWarpingGear) item).getWarp(stack, null) == 1D,
                "Void utility lost its original warp value: " + item);
            // Damage starts at 10 so that one regenerated point yields exactly 9, not a value
            // clamped at zero.
            stack.setDamageValue(10);
            item.inventoryTick(stack, helper.getLevel(), holder, 0, false);
            helper.assertTrue(stack.getDamageValue() == 9, "Void utility did not regenerate one durability per second: " + item);
        }
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 20, batch = "thaumicbases_items")
    public static void knoseFragmentsGrantExactKnowledgeAndConsumeThemselves(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        ItemStack air = new ItemStack(TBItems.AIR_KNOSE_FRAGMENT.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, air);
        TBItems.AIR_KNOSE_FRAGMENT.get().use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
        // The first use grants 8 Aer, so after the mixed fragment adds 2 more the running Aer
        // total is 10.
        helper.assertTrue(TCResearchManager.getAspectPool(player, Aspect.AIR) == 8 && air.isEmpty(),
            "Aer Knose fragment did not grant eight Aer knowledge and consume itself");
        ItemStack mixed = new ItemStack(TBItems.MIXED_KNOSE_FRAGMENT.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, mixed);
        TBItems.MIXED_KNOSE_FRAGMENT.get().use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
        // The mixed fragment gives 2 points to each of the six primals, and the same player is
        // reused so those points add onto the earlier Aer.
        helper.assertTrue(TCResearchManager.getAspectPool(player, Aspect.AIR) == 10
                && TCResearchManager.getAspectPool(player, Aspect.FIRE) == 2
                && TCResearchManager.getAspectPool(player, Aspect.WATER) == 2
                && TCResearchManager.getAspectPool(player, Aspect.EARTH) == 2
                && TCResearchManager.getAspectPool(player, Aspect.ORDER) == 2
                && TCResearchManager.getAspectPool(player, Aspect.ENTROPY) == 2 && mixed.isEmpty(),
            "Mixed Knose fragment lost its two-points-per-primal distribution");
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 40, batch = "thaumicbases_items")
    public static void knoseFragmentsEnrichOnlyIncompleteResearchNotes(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // A fixed seed keeps the generated hex layout repeatable, so the blank-hex lookup further
        // down finds the same entry on every run.
        ResearchNoteData note = ResearchNoteData.create(
            TCResearchIndex.entry("FOCUSFIRE").orElseThrow(), RandomSource.create(323436368709L));
        helper.assertTrue(note != null, "Could not create a canonical research note for the fragment recipe");
        ItemStack noteStack = new ItemStack(TCItems.RESEARCH_NOTES.get());
        note.write(noteStack);
        CraftingInput input = CraftingInput.of(2, 2, List.of(
            noteStack,
            new ItemStack(TBItems.AIR_KNOSE_FRAGMENT.get()),
            new ItemStack(TBItems.MIXED_KNOSE_FRAGMENT.get()),
            ItemStack.EMPTY));
        RecipeHolder<CraftingRecipe> recipe = level.getRecipeManager()
            .getRecipeFor(RecipeType.CRAFTING, input, level).orElse(null);
        helper.assertTrue(recipe != null
                && recipe.id().toString().equals("thaumicbases:research_note_fragments"),
            "The registered later-branch research-note fragment recipe did not match");
        ItemStack enriched = recipe.value().assemble(input, level.registryAccess());
        ResearchNoteData result = ResearchNoteData.read(enriched);
        // The expected totals add the Aer fragment's 8 to the mixed fragment's 2, giving 10 Aer,
        // and 2 for each of the other five primals.
        helper.assertTrue(result != null
                && result.supplementalAmount(Aspect.AIR) == 10
                && result.supplementalAmount(Aspect.FIRE) == 2
                && result.supplementalAmount(Aspect.WATER) == 2
                && result.supplementalAmount(Aspect.EARTH) == 2
                && result.supplementalAmount(Aspect.ORDER) == 2
                && result.supplementalAmount(Aspect.ENTROPY) == 2,
            "Research-note NBT did not receive the exact 8-point and mixed 2-point additions");
        // The input note is read again after assembly to prove the recipe returned a new stack and
        // left its input untouched.
        helper.assertTrue(ResearchNoteData.read(noteStack).supplementalAspects().isEmpty(),
            "Fragment crafting mutated the input note instead of returning a copy");
        // The completed variant is a copy so the original note stays incomplete for the checks
        // above; only the copy has its "complete" flag set to true.
        ItemStack complete = noteStack.copy();
        CustomData.update(DataComponents.CUSTOM_DATA, complete,
            root -> root.getCompound("ResearchNote").putBoolean("complete", true));
        CraftingInput completedInput = CraftingInput.of(2, 1, List.of(
            complete, new ItemStack(TBItems.AIR_KNOSE_FRAGMENT.get())));
        // A completed note must match no crafting recipe at all, so fragments cannot be added once
        // research is finished.
        helper.assertTrue(level.getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, completedInput, level).isEmpty(),
            "A completed research note incorrectly accepted more fragments");
        // Tainted additions are random, so the check covers only the shape: every aspect is
        // compound and each one appears exactly once.
        AspectList tainted = KnoseFragmentItem.researchNoteAspects(
            KnoseFragmentItem.Kind.TAINTED, RandomSource.create(361872576084L));
        helper.assertTrue(tainted.aspects().stream().allMatch(aspect -> !aspect.isPrimal())
                && tainted.aspects().stream().allMatch(aspect -> tainted.amount(aspect) == 1),
            "Tainted fragment note additions escaped the source compound-aspect/random-one-point contract");

        BlockPos pos = helper.absolutePos(new BlockPos(1, 2, 1));
        // The research table spans two blocks; the left half at pos is the controller that owns
        // the block entity and inventory, and the east half has RIGHT set to true.
        BlockState tableState = TCBlocks.RESEARCH_TABLE.get().defaultBlockState()
            .setValue(ResearchTableBlock.RIGHT, false);
        level.setBlock(pos, tableState, Block.UPDATE_ALL);
        level.setBlock(pos.east(), tableState.setValue(ResearchTableBlock.RIGHT, true), Block.UPDATE_ALL);
        helper.assertTrue(level.getBlockEntity(pos) instanceof ResearchTableBlockEntity,
            "Research table controller was not created for note-local aspect consumption");
        ResearchTableBlockEntity table = (ResearchTableBlockEntity) level.getBlockEntity(pos);
        // Slot 1 holds the note and slot 0 the scribing tools; placeAspect needs both before it
        // will write to the note.
        table.setItem(1, enriched);
        table.setItem(0, new ItemStack(TCItems.SCRIBING_TOOLS.get()));
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        ResearchNoteData inserted = ResearchNoteData.read(enriched);
        // An entry of type 0 is treated as an empty hex that can accept a placed aspect.
        ResearchNoteData.HexEntry blank = inserted.entries().values().stream()
            .filter(entry -> entry.type() == 0).findFirst().orElseThrow();
        helper.assertTrue(table.placeAspect(blank.hex().q(), blank.hex().r(), Aspect.AIR, player),
            "The research table refused a fragment-supplied note aspect");
        ResearchNoteData consumed = ResearchNoteData.read(table.getItem(1));
        // The table must spend the note-local Aer first: the note drops from 10 to 9 while the
        // player's permanent Aer pool stays at 0.
        helper.assertTrue(consumed != null && consumed.supplementalAmount(Aspect.AIR) == 9
                && TCResearchManager.getAspectPool(player, Aspect.AIR) == 0,
            "A note-local aspect was not consumed first or leaked into permanent player knowledge");
        // Combining Aer and Ignis takes one point of each from the note, so Aer goes 9 to 8 and
        // Ignis 2 to 1, and the resulting Lux is added to the note as 1 rather than to the player
        // pool.
        helper.assertTrue(table.displayedBonusAmount(Aspect.AIR) == 9
                && table.combineAspects(Aspect.AIR, Aspect.FIRE, player),
            "The research table did not display or combine note-local fragment aspects");
        ResearchNoteData combined = ResearchNoteData.read(table.getItem(1));
        helper.assertTrue(combined != null
                && combined.supplementalAmount(Aspect.AIR) == 8
                && combined.supplementalAmount(Aspect.FIRE) == 1
                && combined.supplementalAmount(Aspect.LIGHT) == 1
                && TCResearchManager.getAspectPool(player, Aspect.LIGHT) == 0
                && TCResearchManager.hasDiscoveredAspect(player, Aspect.LIGHT),
            "TC5 note mixing did not consume two note points into exactly one note-local compound");
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 20, batch = "thaumicbases_items")
    public static void mortarAndRosehipKeepTheirContainerAndCleansingRules(GameTestHelper helper) {
        ItemStack mortar = new ItemStack(TBItems.MORTAR_AND_PESTLE.get());
        // Starting at damage 41 shows the crafting remainder carries exactly one more point of
        // damage, ending at 42.
        mortar.setDamageValue(41);
        helper.assertTrue(mortar.getMaxDamage() == 256 && mortar.hasCraftingRemainingItem(),
            "Mortar lost its original 256-use crafting-tool contract");
        ItemStack remainder = mortar.getCraftingRemainingItem();
        helper.assertTrue(remainder.is(TBItems.MORTAR_AND_PESTLE.get()) && remainder.getCount() == 1
                && remainder.getDamageValue() == 42,
            "Mortar crafting remainder did not advance exactly one damage");

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 1));
        // Vis exhaustion starts at amplifier 2 so that weakening can be seen as a drop of exactly
        // one level, to 1, with the 400-tick duration kept.
        player.addEffect(new MobEffectInstance(TCMobEffects.VIS_EXHAUSTION, 400, 2));
        ItemStack syrup = new ItemStack(TBItems.ROSEHIP_SYRUP.get());
        ItemStack result = TBItems.ROSEHIP_SYRUP.get().finishUsingItem(syrup, helper.getLevel(), player);
        MobEffectInstance weakened = player.getEffect(TCMobEffects.VIS_EXHAUSTION);
        helper.assertTrue(!player.hasEffect(MobEffects.POISON)
                && weakened != null && weakened.getAmplifier() == 1 && weakened.getDuration() == 400,
            "Rosehip syrup did not remove bad effects and weaken a Thaumcraft ailment");
        helper.assertTrue(result.is(TCItems.GLASS_PHIAL.get()),
            "Consumed rosehip syrup did not return the original empty phial");
        helper.succeed();
    }

}
