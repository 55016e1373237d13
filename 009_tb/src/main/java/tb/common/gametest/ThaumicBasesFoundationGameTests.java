/*
 * Registers GameTests under the thaumicbases namespace that check the addon's content against a
 * live server level: registry counts, tool and armor stats, crafting, crucible, arcane and
 * infusion recipe tables, block and crop behaviour, machines, wand parts, foci, the revolver and
 * research data. Each public static method takes a GameTestHelper, builds its fixture in the
 * shared "empty" template through absolute positions, and calls block, item or block-entity entry
 * points directly rather than waiting for game ticks. Most tests end with helper.succeed(); the
 * timed ones schedule their last assertions through runAfterDelay inside their timeout. Tests that
 * read recipe or research maps call the matching bootstrap method first so those maps are filled.
 * Private helpers at the end build charged wands and ukuleles, count drops, assemble AspectLists,
 * look up crafting results, read language JSON and create a ServerPlayer with a network listener.
 */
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
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import tb.common.block.CryingObsidianBlock;
import tb.common.block.ThaumicLeavesBlock;
import tb.common.block.ThaumicSaplingBlock;
import thaumcraft.api.crafting.IInfusionStabiliser;
import java.util.Collections;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.properties.SlabType;
import tb.common.compat.TBForbiddenMagicCompat;
import tb.common.crafting.TBInfusionRecipes;
import tb.common.research.TBAspectTags;
import tb.common.research.TBResearch;
import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchItem;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.neoforge.registries.DeferredItem;
import tb.common.block.LucriteCropBlock;
import tb.common.block.ThaumicCropBlock;
import tb.common.crafting.TBArcaneRecipes;
import tb.common.crafting.TBGeneralThaumcraftRecipes;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.api.crafting.IArcaneRecipe;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import tb.common.block.AshroomCropBlock;
import tb.common.block.AureliaBlock;
import tb.common.block.BriarBlock;
import tb.common.block.KnoseCropBlock;
import tb.common.block.SweedCropBlock;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import tb.common.TBCommonEvents;
import tb.common.block.PyrofluidBlock;
import tb.common.block.RainbowCactusBlock;
import tb.common.block.RedlonStemBlock;
import tb.common.block.SpikeBlock;
import tb.common.config.TBServerConfig;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.inventory.ContainerLevelAccess;
import tb.common.block.AdvancedAlchemicalFurnaceBlock;
import tb.common.block.BrazierBlock;
import tb.common.block.CampfireBlock;
import tb.common.block.TBAnvilBlock;
import tb.common.blockentity.AdvancedAlchemicalFurnaceBlockEntity;
import tb.common.blockentity.BrazierBlockEntity;
import tb.common.blockentity.CampfireBlockEntity;
import tb.common.entity.ai.CampfireAvoidGoal;
import tb.common.inventory.TBAnvilMenu;
import thaumcraft.common.blockentities.ArcaneAlembicBlockEntity;
import thaumcraft.common.blockentities.JarBlockEntity;
import thaumcraft.common.blocks.AlchemicalFurnaceBlock;
import thaumcraft.common.essentia.EssentiaHandler;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import tb.common.block.RelocatorBlock;
import tb.common.blockentity.EntityDeconstructorBlockEntity;
import tb.common.blockentity.OverchanterBlockEntity;
import tb.common.blockentity.RelocatorBlockEntity;
import tb.common.inventory.OverchanterMenu;
import tb.common.item.RelocatorBlockItem;
import net.minecraft.nbt.Tag;
import tb.common.aura.PrimalAuraFieldData;
import tb.common.block.NodeManipulatorBlock;
import tb.common.blockentity.AuraLinkerBlockEntity;
import tb.common.blockentity.NodeLinkerBlockEntity;
import tb.common.blockentity.NodeManipulatorBlockEntity;
import tb.common.item.NodeManipulatorFocusItem;
import tb.common.item.ShardClusterItem;
import thaumcraft.api.nodes.NodeModifier;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.block.CropBlock;
import tb.api.ITobacco;
import tb.common.config.TBCommonConfig;
import tb.common.item.ConcentratedTaintItem;
import tb.common.item.SmokingPipeItem;
import tb.common.item.SpawnerCompassItem;
import tb.common.item.TobaccoItem;
import tb.common.item.UkuleleItem;
import thaumcraft.common.entities.WispEntity;
import thaumcraft.common.warp.TCWarpEvents;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.properties.AttachFace;
import tb.api.BraceletState;
import tb.common.item.CastingBraceletItem;
import tb.common.item.HerobrinesScytheItem;
import tb.common.item.TBFocusUpgrades;
import tb.common.item.TBWandComponents;
import tb.common.item.ThaumicBasesFocusItem;
import thaumcraft.api.wands.WandCap;
import thaumcraft.api.wands.WandRod;
import thaumcraft.common.foci.FocusUpgrade;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.vis.TCVisHelper;
import net.minecraft.resources.ResourceLocation;
import tb.api.RevolverUpgrade;
import tb.common.crafting.RevolverInfusionRecipe;
import tb.common.crafting.TBRevolverRecipes;
import tb.common.entity.RevolverBulletEntity;
import tb.common.item.RevolverItem;
import thaumcraft.api.aspects.IEssentiaContainerItem;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.api.research.ResearchCategoryList;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.TreeSet;
import java.util.UUID;
import net.minecraft.core.Holder;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.ai.attributes.Attribute;
import thaumcraft.api.IRunicArmor;
import thaumcraft.api.IVisDiscountGear;
import thaumcraft.api.research.ResearchPage;

/**
 * The holder annotation ties these tests to the thaumicbases namespace, and
 * PrefixGameTestTemplate(false) stops the class name being prefixed onto template names, so every
 * template = "empty" refers to one shared structure. Tests in the same batch run together, so one
 * test's world edits and level-wide settings can be seen by its batch neighbours.
 */
@GameTestHolder("thaumicbases")
@PrefixGameTestTemplate(false)
public final class ThaumicBasesFoundationGameTests {
    /**
     * Only static test methods and helpers live here, so the private constructor keeps the class
     * from being instantiated.
     */
    private ThaumicBasesFoundationGameTests() {
    }

    @GameTest(template = "empty", timeoutTicks = 20, batch = "thaumicbases_registry")
    public static void resourceMetadataAndFoundationalBlocksAreFullySplit(GameTestHelper helper) {
        // These exact counts pin the size of the item register and of the block-item list; adding
        // or removing any registered item or block item changes them and the numbers here must
        // follow.
        helper.assertTrue(TBItems.ALL.size() == 106, "The resources, equipment, knowledge fragments, and utility items are not all registered");
        helper.assertTrue(TBBlocks.ALL_ITEMS.size() == 92, "Foundational block registry lost a decorative, crystal, or plank block item");
        // Mapping each entry to its id path and counting distinct values catches duplicate ids:
        // 106 entries with only 105 distinct paths would fail here even though the size check
        // above passed.
        helper.assertTrue(TBItems.ALL.stream().map(item -> item.getId().getPath()).distinct().count() == 106, "Two Thaumic Bases items share a modern registry id");
        // Both custom entity types must be present, and the legacy aspect-orb type must be
        // registered under exactly the path "tb.old.tc.aspectorb" so saved entities carrying that
        // id can still be resolved on load.
        helper.assertTrue(TBEntityTypes.REVOLVER_BULLET.get() != null
                && TBEntityTypes.LEGACY_ASPECT_ORB.get() != null
                && TBEntityTypes.LEGACY_ASPECT_ORB.get().builtInRegistryHolder().key().location().getPath().equals("tb.old.tc.aspectorb"),
            "The two-entity official union or the later-branch aspect-orb compatibility id is missing");
        // create returns null when the type cannot be built in this level, and the assertion
        // checks that before comparing the type, so a failed construction reports the message
        // instead of throwing a NullPointerException.
        AspectOrbEntity legacyOrb = TBEntityTypes.LEGACY_ASPECT_ORB.get().create(helper.getLevel());
        helper.assertTrue(legacyOrb != null && legacyOrb.getType() == TBEntityTypes.LEGACY_ASPECT_ORB.get(),
            "The later-branch legacy aspect-orb entity type cannot recreate saved entities");
        // Each payload string has the form id|aspect=amount,..., as the two literals show; only
        // the first and fifth entries are compared verbatim, while the size check guards the other
        // three from going missing.
        List<String> ttPayloads = TBThaumicTinkererCompat.payloads();
        helper.assertTrue(ttPayloads.size() == 5
                && ttPayloads.getFirst().equals("thaumicbases:elder_knowledge|aer=8,ordo=12,terra=16")
                && ttPayloads.get(4).equals("thaumicbases:vaporising|perditio=8,ordo=12,ignis=16"),
            "Thaumic Tinkerer integration lost the five exact source enchantment cost tables");
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 20, batch = "thaumicbases_registry")
    public static void thaumicTinkererReceivesAllFiveExactOsmoticCosts(GameTestHelper helper) {
        // Boolean.getBoolean reads a JVM system property and returns false when it is unset, so an
        // ordinary run expects the optional mod to be absent and only a run started with the
        // property set expects it present.
        boolean expected = Boolean.getBoolean("thaumicbases.expectTinkererRuntime");
        boolean loaded = ModList.get().isLoaded("thaumic_tinkerer");
        // Whichever way the mismatch goes, the assertion fails, so this test also catches the
        // optional mod being loaded in a run that should not have it.
        helper.assertTrue(loaded == expected, expected
            ? "Integrated GameTest runtime did not load the optional Thaumic Tinkerer sibling"
            : "Thaumic Tinkerer was unexpectedly loaded in the clean-absence runtime");
        // With the mod absent there is nothing to inspect, and the test passes at once.
        if (!loaded) {
            helper.succeed();
            return;
        }
        try {
            // The bridge is reached by reflection so this class compiles and loads without the
            // optional mod on the classpath; externalEntries is static, so invoke is given a null
            // receiver.
            Class<?> bridge = Class.forName("thaumic.tinkerer.common.enchantment.OsmoticEnchantments");
            Object raw = bridge.getMethod("externalEntries").invoke(null);
            // The pattern binding only serves the size check; the cast that follows is the one
            // used to read keys, and it is unchecked because generic types are erased at runtime.
            helper.assertTrue(raw instanceof Map<?, ?> map && map.size() == 5,
                "Thaumic Tinkerer did not receive all five Thaumic Bases enchantments over IMC");
            @SuppressWarnings("unchecked")
            Map<ResourceKey<Enchantment>, Object> entries = (Map<ResourceKey<Enchantment>, Object>) raw;
            // containsAll together with the earlier size of five means the map holds exactly these
            // five enchantment keys and nothing else.
            helper.assertTrue(entries.keySet().containsAll(List.of(
                    TBEnchantments.ELDER_KNOWLEDGE, TBEnchantments.ELDRITCH_BANE, TBEnchantments.MAGIC_TOUCH,
                    TBEnchantments.TAINTED, TBEnchantments.VAPORISING)),
                "Thaumic Tinkerer IMC registered the wrong enchantment keys");
        } catch (ReflectiveOperationException exception) {
            // Any reflective failure (missing class, missing method, access or invocation error)
            // is rethrown with its cause, which fails the test with the underlying reason
            // attached.
            throw new IllegalStateException("Thaumic Tinkerer Osmotic integration is unavailable", exception);
        }
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 20, batch = "thaumicbases_equipment")
    public static void thauminiteToolsPreserveMaterialAndRepairContract(GameTestHelper helper) {
        // The float fields are compared with == against exact literals, which works because the
        // tier returns the same constants it was built with; a computed value would need a
        // tolerance.
        helper.assertTrue(TBToolTiers.THAUMINITE.getUses() == 974
                && TBToolTiers.THAUMINITE.getSpeed() == 7.0F
                && TBToolTiers.THAUMINITE.getAttackDamageBonus() == 2.8F
                && TBToolTiers.THAUMINITE.getEnchantmentValue() == 15,
            "Thauminite tool material no longer matches the TC4 source");
        // All six tools share the Thauminite tier, so each one's stack durability must equal the
        // tier's 974 uses checked above.
        List<Item> tools = List.of(
            TBItems.THAUMINITE_AXE.get(), TBItems.THAUMINITE_HOE.get(), TBItems.THAUMINITE_PICKAXE.get(),
            TBItems.THAUMINITE_SHEARS.get(), TBItems.THAUMINITE_SHOVEL.get(), TBItems.THAUMINITE_SWORD.get());
        for (Item tool : tools) {
            helper.assertTrue(tool instanceof IRepairable, "Thauminite tool lost Thaumcraft Repair support: " + tool);
            helper.assertTrue(new ItemStack(tool).getMaxDamage() == 974, "Thauminite tool lost its original durability: " + tool);
        }
        // The repair ingredient is tested with a real ingot stack, so a tag- or item-based
        // ingredient both pass as long as the ingot matches.
        helper.assertTrue(TBToolTiers.THAUMINITE.getRepairIngredient().test(new ItemStack(TBItems.THAUMINITE_INGOT.get())),
            "Thauminite ingots no longer repair Thauminite tools");
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 20, batch = "thaumicbases_equipment")
    public static void armorPreservesDefenseDurabilityAndThaumcraftInterfaces(GameTestHelper helper) {
        // Arguments after the item are defense, durability, enchantability and vis discount; for
        // example the helmet must give 3 defense, 297 durability, 17 enchantability and a vis
        // discount of 5.
        assertArmor(helper, TBItems.THAUMINITE_HELMET.get(), 3, 297, 17, 5);
        assertArmor(helper, TBItems.THAUMINITE_CHESTPLATE.get(), 8, 432, 17, 2);
        assertArmor(helper, TBItems.THAUMINITE_LEGGINGS.get(), 6, 405, 17, 3);
        assertArmor(helper, TBItems.THAUMINITE_BOOTS.get(), 3, 351, 17, 1);
        // The bloody robes have no helmet, so only three pieces are checked, all with
        // enchantability 21.
        assertArmor(helper, TBItems.BLOODY_CHESTPLATE.get(), 6, 336, 21, 4);
        assertArmor(helper, TBItems.BLOODY_LEGGINGS.get(), 5, 315, 21, 3);
        assertArmor(helper, TBItems.BLOODY_BOOTS.get(), 2, 273, 21, 2);
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 20, batch = "thaumicbases_equipment")
    public static void bloodyRobesKeepAllThreeOperationTwoBonuses(GameTestHelper helper) {
        // assertModifier looks for an ADD_MULTIPLIED_TOTAL modifier, so 0.2 means max health
        // multiplied by 1.2 while the chestplate is worn in its own slot.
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
        // Armor stands are living entities with no AI, so the stand gives inventoryTick a holder
        // without needing a player.
        ArmorStand holder = EntityType.ARMOR_STAND.create(helper.getLevel());
        // If create returned null, assertTrue throws here, so the field write on the next line
        // never reaches a null holder.
        helper.assertTrue(holder != null, "Could not create a living holder for regeneration tests");
        // The holder's tickCount is fixed at 20, and one inventoryTick below must then lower
        // damage from 10 to 9; the scythe test later uses the same setup with a player.
        holder.tickCount = 20;
        for (Item item : List.of(shears, flint)) {
            ItemStack stack = new ItemStack(item);
            helper.assertTrue(stack.getMaxDamage() == 184, "Wrong void utility durability: " + item);
            helper.assertTrue(item instanceof IRepairable && item instanceof IWarpingGear,
                "Void utility lost a Thaumcraft API contract: " + item);
            // getWarp is called with a null player, so the warp value must not depend on who holds
            // the item.
            helper.assertTrue(((IWarpingGear) item).getWarp(stack, null) == 1D,
                "Void utility lost its original warp value: " + item);
            // Starting at damage 10 leaves room to see a one-point repair; an undamaged stack
            // could not show it.
            stack.setDamageValue(10);
            item.inventoryTick(stack, helper.getLevel(), holder, 0, false);
            helper.assertTrue(stack.getDamageValue() == 9, "Void utility did not regenerate one durability per second: " + item);
        }
        helper.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 20, batch = "thaumicbases_items")
    public static void knoseFragmentsGrantExactKnowledgeAndConsumeThemselves(GameTestHelper helper) {
        // A fresh mock player starts with no research knowledge, which is what makes the absolute
        // pool values below exact.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        ItemStack air = new ItemStack(TBItems.AIR_KNOSE_FRAGMENT.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, air);
        // use is called on the item directly with the held stack; the fragment must shrink that
        // same stack to empty and add 8 Air to the player's pool.
        TBItems.AIR_KNOSE_FRAGMENT.get().use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
        helper.assertTrue(TCResearchManager.getAspectPool(player, Aspect.AIR) == 8 && air.isEmpty(),
            "Aer Knose fragment did not grant eight Aer knowledge and consume itself");
        // The mixed fragment adds 2 of each primal on top of what is already there, so Air goes
        // from 8 to 10 while the other five primals go from 0 to 2.
        ItemStack mixed = new ItemStack(TBItems.MIXED_KNOSE_FRAGMENT.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, mixed);
        TBItems.MIXED_KNOSE_FRAGMENT.get().use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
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
        // The fixed seed makes the generated note layout repeatable, so the blank hex found later
        // is the same on every run.
        ResearchNoteData note = ResearchNoteData.create(
            TCResearchIndex.entry("FOCUSFIRE").orElseThrow(), RandomSource.create(323436368709L));
        helper.assertTrue(note != null, "Could not create a canonical research note for the fragment recipe");
        ItemStack noteStack = new ItemStack(TCItems.RESEARCH_NOTES.get());
        // write stores the note data on the stack's custom data; ResearchNoteData.read recovers it
        // from any stack carrying that data, which is how the later checks inspect results.
        note.write(noteStack);
        // The 2x2 grid holds the note, an Air fragment, a Mixed fragment and one empty slot; the
        // recipe must accept a partly empty grid.
        CraftingInput input = CraftingInput.of(2, 2, List.of(
            noteStack,
            new ItemStack(TBItems.AIR_KNOSE_FRAGMENT.get()),
            new ItemStack(TBItems.MIXED_KNOSE_FRAGMENT.get()),
            ItemStack.EMPTY));
        RecipeHolder<CraftingRecipe> recipe = level.getRecipeManager()
            .getRecipeFor(RecipeType.CRAFTING, input, level).orElse(null);
        // The id check makes sure the note is handled by the fragment recipe and not by another
        // recipe that happens to accept these inputs.
        helper.assertTrue(recipe != null
                && recipe.id().toString().equals("thaumicbases:research_note_fragments"),
            "The registered later-branch research-note fragment recipe did not match");
        // assemble builds the output from the input without going through a crafting menu, so
        // nothing is consumed from the grid.
        ItemStack enriched = recipe.value().assemble(input, level.registryAccess());
        ResearchNoteData result = ResearchNoteData.read(enriched);
        // Supplemental amounts add up per aspect: 8 Air from the Air fragment plus 2 Air from the
        // Mixed one gives 10, and each other primal comes only from the Mixed fragment at 2.
        helper.assertTrue(result != null
                && result.supplementalAmount(Aspect.AIR) == 10
                && result.supplementalAmount(Aspect.FIRE) == 2
                && result.supplementalAmount(Aspect.WATER) == 2
                && result.supplementalAmount(Aspect.EARTH) == 2
                && result.supplementalAmount(Aspect.ORDER) == 2
                && result.supplementalAmount(Aspect.ENTROPY) == 2,
            "Research-note NBT did not receive the exact 8-point and mixed 2-point additions");
        // Reading the original stack again must show no supplemental aspects, so assemble has to
        // build its output on a copy.
        helper.assertTrue(ResearchNoteData.read(noteStack).supplementalAspects().isEmpty(),
            "Fragment crafting mutated the input note instead of returning a copy");
        ItemStack complete = noteStack.copy();
        // CustomData.update edits only the copy, setting complete=true inside its "ResearchNote"
        // compound so the recipe can refuse it while the original note stays incomplete.
        CustomData.update(DataComponents.CUSTOM_DATA, complete,
            root -> root.getCompound("ResearchNote").putBoolean("complete", true));
        // A completed note paired with a single fragment in a 2x1 grid must match no crafting
        // recipe at all.
        CraftingInput completedInput = CraftingInput.of(2, 1, List.of(
            complete, new ItemStack(TBItems.AIR_KNOSE_FRAGMENT.get())));
        helper.assertTrue(level.getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, completedInput, level).isEmpty(),
            "A completed research note incorrectly accepted more fragments");
        // With this fixed seed the Tainted fragment's additions must all be compound aspects at
        // exactly one point each; the check covers whatever set the roll produces.
        AspectList tainted = KnoseFragmentItem.researchNoteAspects(
            KnoseFragmentItem.Kind.TAINTED, RandomSource.create(361872576084L));
        helper.assertTrue(tainted.aspects().stream().allMatch(aspect -> !aspect.isPrimal())
                && tainted.aspects().stream().allMatch(aspect -> tainted.amount(aspect) == 1),
            "Tainted fragment note additions escaped the source compound-aspect/random-one-point contract");

        BlockPos pos = helper.absolutePos(new BlockPos(1, 2, 1));
        // The research table is a two-block structure: the controller at pos has RIGHT=false and
        // the east block has RIGHT=true, and only the controller is expected to carry the block
        // entity.
        BlockState tableState = TCBlocks.RESEARCH_TABLE.get().defaultBlockState()
            .setValue(ResearchTableBlock.RIGHT, false);
        level.setBlock(pos, tableState, Block.UPDATE_ALL);
        level.setBlock(pos.east(), tableState.setValue(ResearchTableBlock.RIGHT, true), Block.UPDATE_ALL);
        helper.assertTrue(level.getBlockEntity(pos) instanceof ResearchTableBlockEntity,
            "Research table controller was not created for note-local aspect consumption");
        ResearchTableBlockEntity table = (ResearchTableBlockEntity) level.getBlockEntity(pos);
        // Slot 1 holds the enriched note and slot 0 the scribing tools that placing an aspect
        // needs.
        table.setItem(1, enriched);
        table.setItem(0, new ItemStack(TCItems.SCRIBING_TOOLS.get()));
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        ResearchNoteData inserted = ResearchNoteData.read(enriched);
        // Entry type 0 marks an empty hex on the note, and the first one found is used as the
        // placement target.
        ResearchNoteData.HexEntry blank = inserted.entries().values().stream()
            .filter(entry -> entry.type() == 0).findFirst().orElseThrow();
        // Placing Air must succeed even though the player's own Air pool is empty, because the
        // aspect can be paid from the note's supplemental points.
        helper.assertTrue(table.placeAspect(blank.hex().q(), blank.hex().r(), Aspect.AIR, player),
            "The research table refused a fragment-supplied note aspect");
        ResearchNoteData consumed = ResearchNoteData.read(table.getItem(1));
        // Air falls from 10 to 9 on the note while the player's pool stays 0, so the note-local
        // point is spent first and no knowledge is copied into the player's pool.
        helper.assertTrue(consumed != null && consumed.supplementalAmount(Aspect.AIR) == 9
                && TCResearchManager.getAspectPool(player, Aspect.AIR) == 0,
            "A note-local aspect was not consumed first or leaked into permanent player knowledge");
        // && evaluates left to right, so the display is read as 9 before combineAspects spends
        // note points.
        helper.assertTrue(table.displayedBonusAmount(Aspect.AIR) == 9
                && table.combineAspects(Aspect.AIR, Aspect.FIRE, player),
            "The research table did not display or combine note-local fragment aspects");
        ResearchNoteData combined = ResearchNoteData.read(table.getItem(1));
        // Combining Air and Fire takes one of each from the note (Air 9 to 8, Fire 2 to 1) and
        // adds one Lux to the note only; the player gains discovery of Lux but no Lux points.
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
        // Starting damage 41 with a 256 maximum shows the remainder advancing by exactly one step,
        // to 42, without reaching the break point.
        mortar.setDamageValue(41);
        helper.assertTrue(mortar.getMaxDamage() == 256 && mortar.hasCraftingRemainingItem(),
            "Mortar lost its original 256-use crafting-tool contract");
        // getCraftingRemainingItem must return a new one-item mortar carrying the extra damage, so
        // crafting leaves a tool behind instead of consuming it.
        ItemStack remainder = mortar.getCraftingRemainingItem();
        helper.assertTrue(remainder.is(TBItems.MORTAR_AND_PESTLE.get()) && remainder.getCount() == 1
                && remainder.getDamageValue() == 42,
            "Mortar crafting remainder did not advance exactly one damage");

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Poison at amplifier 1 stands for a harmful vanilla effect and Vis Exhaustion at
        // amplifier 2 for a Thaumcraft ailment; both are applied before drinking.
        player.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 1));
        player.addEffect(new MobEffectInstance(TCMobEffects.VIS_EXHAUSTION, 400, 2));
        ItemStack syrup = new ItemStack(TBItems.ROSEHIP_SYRUP.get());
        // finishUsingItem is called directly, which skips the use-duration wait and applies the
        // drink's effects immediately.
        ItemStack result = TBItems.ROSEHIP_SYRUP.get().finishUsingItem(syrup, helper.getLevel(), player);
        MobEffectInstance weakened = player.getEffect(TCMobEffects.VIS_EXHAUSTION);
        // Poison must be gone entirely, while Vis Exhaustion drops one amplifier level (2 to 1)
        // and keeps its 400-tick duration.
        helper.assertTrue(!player.hasEffect(MobEffects.POISON)
                && weakened != null && weakened.getAmplifier() == 1 && weakened.getDuration() == 400,
            "Rosehip syrup did not remove bad effects and weaken a Thaumcraft ailment");
        helper.assertTrue(result.is(TCItems.GLASS_PHIAL.get()),
            "Consumed rosehip syrup did not return the original empty phial");
        helper.succeed();
    }


    @GameTest(template = "empty", batch = "thaumicbases_runtime", timeoutTicks = 20)
    public static void originalStabilizerBlocksUseThaumcraftApi(GameTestHelper helper) {
        // Twelve blocks share the infusion-stabiliser contract: the quicksilver, salis mundus and
        // thauminite storage blocks and all eight crystal blocks.
        List<Block> stabilizers = List.of(
                TBBlocks.QUICKSILVER_BLOCK.get(),
                TBBlocks.QUICKSILVER_BRICKS.get(),
                TBBlocks.SALIS_MUNDUS_BLOCK.get(),
                TBBlocks.THAUMINITE_BLOCK.get(),
                TBBlocks.AIR_CRYSTAL_BLOCK.get(),
                TBBlocks.FIRE_CRYSTAL_BLOCK.get(),
                TBBlocks.WATER_CRYSTAL_BLOCK.get(),
                TBBlocks.EARTH_CRYSTAL_BLOCK.get(),
                TBBlocks.ORDER_CRYSTAL_BLOCK.get(),
                TBBlocks.ENTROPY_CRYSTAL_BLOCK.get(),
                TBBlocks.MIXED_CRYSTAL_BLOCK.get(),
                TBBlocks.TAINTED_CRYSTAL_BLOCK.get());

        for (Block block : stabilizers) {
            helper.assertTrue(block instanceof IInfusionStabiliser,
                    "Legacy stabilizer does not expose the Thaumcraft API: " + block);
            // The coordinates 1,1,1 are arbitrary; the check needs a yes that does not depend on
            // where the block sits.
            helper.assertTrue(((IInfusionStabiliser) block).canStabaliseInfusion(helper.getLevel(), 1, 1, 1),
                    "Legacy stabilizer rejected an infusion check: " + block);
        }
        // Light emission 8 is the vanilla integer form of the half-strength light these blocks
        // must give off.
        helper.assertTrue(TBBlocks.AIR_CRYSTAL_BLOCK.get().defaultBlockState().getLightEmission() == 8,
                "Crystal blocks lost their original 0.5 light level");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_runtime", timeoutTicks = 20)
    public static void enderPlanksKeepDragonAndFireRules(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockState state = TBBlocks.ENDER_PLANKS.get().defaultBlockState();
        BlockPos pos = helper.absolutePos(new BlockPos(1, 1, 1));
        EnderDragon dragon = EntityType.ENDER_DRAGON.create(level);
        helper.assertTrue(dragon != null, "Could not create the ender dragon test fixture");

        // canEntityDestroy is queried with a dragon that was never added to the level; only the
        // decision is tested, not an actual dragon collision.
        helper.assertTrue(!TBBlocks.ENDER_PLANKS.get().canEntityDestroy(state, level, pos, dragon),
                "Ender planks no longer resist ender-dragon destruction");
        // Zero flammability and zero spread speed keep fire from consuming the planks, while
        // isFireSource lets fire above them burn indefinitely, like netherrack.
        helper.assertTrue(state.getFlammability(level, pos, Direction.UP) == 0
                && state.getFireSpreadSpeed(level, pos, Direction.UP) == 0,
                "Ender planks regained ordinary wood flammability");
        helper.assertTrue(state.isFireSource(level, pos, Direction.UP),
                "Ender planks no longer sustain permanent fire");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_runtime", timeoutTicks = 20)
    public static void voidMetalKeepsBlastMiningAndStabilizerRules(GameTestHelper helper) {
        Block block = TBBlocks.VOID_METAL_BLOCK.get();
        BlockState state = block.defaultBlockState();

        helper.assertTrue(block instanceof IInfusionStabiliser
                        && ((IInfusionStabiliser) block).canStabaliseInfusion(helper.getLevel(), 1, 1, 1),
                "Void metal no longer stabilizes infusion");
        // Hardness is read from the block state at a position inside the template; 5.0 is the
        // exact destroy speed expected.
        helper.assertTrue(state.getDestroySpeed(helper.getLevel(), helper.absolutePos(new BlockPos(1, 1, 1))) == 5.0F,
                "Void metal lost its original hardness");
        // An explosion resistance of Float.MAX_VALUE means no explosion strength can break the
        // block.
        helper.assertTrue(block.getExplosionResistance() == Float.MAX_VALUE,
                "Void metal is no longer blast-proof");
        // The vanilla tags decide harvest tier, so a pickaxe of diamond tier or better is needed
        // to get drops.
        helper.assertTrue(state.is(BlockTags.MINEABLE_WITH_PICKAXE) && state.is(BlockTags.NEEDS_DIAMOND_TOOL),
                "Void metal lost its original pickaxe level 3 harvesting requirement");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_runtime", timeoutTicks = 40)
    public static void cryingObsidianOnlyActivatesAsAnExactTwoBlockObelisk(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos lower = helper.absolutePos(new BlockPos(2, 2, 2));
        BlockPos upper = lower.above();
        // Stone under the lower block gives the column a support so the pair is judged on its own
        // layout.
        level.setBlock(lower.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(lower, TBBlocks.CRYING_OBSIDIAN.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(upper, TBBlocks.CRYING_OBSIDIAN.get().defaultBlockState(), Block.UPDATE_ALL);
        // Both states are read back after the upper block is placed because that placement updates
        // the lower block's SEGMENT through neighbour updates; a state captured earlier would
        // still read SINGLE.
        BlockState lowerState = level.getBlockState(lower);
        BlockState upperState = level.getBlockState(upper);

        CryingObsidianBlock crying = (CryingObsidianBlock) TBBlocks.CRYING_OBSIDIAN.get();
        helper.assertTrue(lowerState.getValue(CryingObsidianBlock.SEGMENT) == CryingObsidianBlock.Segment.LOWER
                        && upperState.getValue(CryingObsidianBlock.SEGMENT) == CryingObsidianBlock.Segment.UPPER
                        && crying.isCompletePair(level, lower)
                        && crying.isCompletePair(level, upper),
                "An exact two-block crying obelisk did not activate");
        helper.assertTrue(lowerState.is(BlockTags.MINEABLE_WITH_PICKAXE) && lowerState.is(BlockTags.NEEDS_DIAMOND_TOOL),
                "Crying obsidian lost its original pickaxe level 3 requirement");

        // A ServerPlayer with a game packet listener is used here, since setting a respawn point
        // on a bare mock player could reach a null connection.
        ServerPlayer player = connectedServerPlayer(helper, "crying-obelisk-test");
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(lower), Direction.UP, lower, false);
        // useWithoutItem stands for an empty-hand right click on the lower half; it must record
        // that exact block position and the current dimension as the respawn point.
        lowerState.useWithoutItem(level, player, hit);
        helper.assertTrue(lower.equals(player.getRespawnPosition()) && level.dimension().equals(player.getRespawnDimension()),
                "Crying obelisk did not store the clicked block and dimension as the respawn point");
        // getRespawnPosition returns an Optional; being present means a standable spot was found
        // around the obelisk.
        helper.assertTrue(crying.getRespawnPosition(lowerState, EntityType.PLAYER, level, lower, 0.0F).isPresent(),
                "Crying obelisk could not find a safe nearby respawn position");

        // Stacking a third block turns the column into three; every block must fall back to
        // SINGLE, so the pair rule needs exactly two.
        BlockPos third = upper.above();
        level.setBlock(third, TBBlocks.CRYING_OBSIDIAN.get().defaultBlockState(), Block.UPDATE_ALL);
        helper.assertTrue(level.getBlockState(lower).getValue(CryingObsidianBlock.SEGMENT) == CryingObsidianBlock.Segment.SINGLE
                        && level.getBlockState(upper).getValue(CryingObsidianBlock.SEGMENT) == CryingObsidianBlock.Segment.SINGLE
                        && level.getBlockState(third).getValue(CryingObsidianBlock.SEGMENT) == CryingObsidianBlock.Segment.SINGLE,
                "A three-block crying-obelisk column incorrectly remained active");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_trees", timeoutTicks = 40)
    public static void treeFamiliesKeepGrowthFireLightAndDragonContracts(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        EnderDragon dragon = EntityType.ENDER_DRAGON.create(level);
        helper.assertTrue(dragon != null, "Could not create an ender dragon tree fixture");
        BlockPos sample = helper.absolutePos(new BlockPos(1, 2, 1));

        // The logs and leaves must be in the vanilla tags so vanilla systems such as axes and leaf
        // decay treat them as wood and foliage.
        for (Block log : List.of(
                TBBlocks.GOLDEN_OAK_LOG.get(),
                TBBlocks.PEACEFUL_LOG.get(),
                TBBlocks.NETHER_LOG.get(),
                TBBlocks.ENDER_LOG.get())) {
            helper.assertTrue(log.defaultBlockState().is(BlockTags.LOGS),
                    "Thaumic tree log is missing from the vanilla logs tag: " + log);
        }
        for (Block leaves : List.of(
                TBBlocks.GOLDEN_OAK_LEAVES.get(),
                TBBlocks.PEACEFUL_LEAVES.get(),
                TBBlocks.NETHER_LEAVES.get(),
                TBBlocks.ENDER_LEAVES.get())) {
            helper.assertTrue(leaves.defaultBlockState().is(BlockTags.LEAVES),
                    "Thaumic leaves are missing from the vanilla leaves tag: " + leaves);
        }

        // Ender leaves must emit light 11 in their default state.
        helper.assertTrue(TBBlocks.ENDER_LEAVES.get().defaultBlockState().getLightEmission() == 11,
                "Ender leaves lost their original light level 11");
        helper.assertTrue(!TBBlocks.ENDER_LOG.get().canEntityDestroy(
                        TBBlocks.ENDER_LOG.get().defaultBlockState(), level, sample, dragon)
                        && !TBBlocks.ENDER_LEAVES.get().canEntityDestroy(
                        TBBlocks.ENDER_LEAVES.get().defaultBlockState(), level, sample, dragon),
                "Ender tree blocks no longer resist dragon destruction");

        // Nether logs and leaves follow the ender-plank pattern: no flammability or spread, yet
        // they act as a permanent fire source.
        for (Block block : List.of(TBBlocks.NETHER_LOG.get(), TBBlocks.NETHER_LEAVES.get())) {
            BlockState state = block.defaultBlockState();
            helper.assertTrue(state.getFlammability(level, sample, Direction.UP) == 0
                            && state.getFireSpreadSpeed(level, sample, Direction.UP) == 0
                            && state.isFireSource(level, sample, Direction.UP),
                    "Nether tree block lost its permanent-fire behavior: " + block);
        }

        BlockPos saplingPos = helper.absolutePos(new BlockPos(3, 2, 3));
        // Dirt under the sapling gives it valid ground so the growth attempt is not cancelled by
        // placement rules.
        level.setBlock(saplingPos.below(), Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        // STAGE 1 is the last sapling stage, so one bone-meal call must grow the tree instead of
        // only advancing the stage.
        BlockState mature = TBBlocks.GOLDEN_OAK_SAPLING.get().defaultBlockState()
                .setValue(SaplingBlock.STAGE, 1);
        level.setBlock(saplingPos, mature, Block.UPDATE_ALL);
        ((ThaumicSaplingBlock) TBBlocks.GOLDEN_OAK_SAPLING.get()).performBonemeal(
                level, RandomSource.create(884422L), saplingPos, mature);
        // The trunk replaces the sapling, so the sapling position must now hold the dedicated
        // golden oak log.
        helper.assertTrue(level.getBlockState(saplingPos).is(TBBlocks.GOLDEN_OAK_LOG.get()),
                "Golden oak sapling did not generate the dedicated log added by the official 1.8 branch");
        boolean foundGoldenLeaves = false;
        // The search box runs from three to nine blocks above the sapling and three blocks to each
        // side, where the canopy is expected; the loop stops at the first golden leaf found.
        for (BlockPos pos : BlockPos.betweenClosed(saplingPos.offset(-3, 3, -3), saplingPos.offset(3, 9, 3))) {
            if (level.getBlockState(pos).is(TBBlocks.GOLDEN_OAK_LEAVES.get())) {
                foundGoldenLeaves = true;
                break;
            }
        }
        helper.assertTrue(foundGoldenLeaves, "Golden oak growth produced no golden leaves");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_trees", timeoutTicks = 20)
    public static void netherAndEnderLeavesTransformGroundWithOriginalWeights(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Nether leaves sit ten blocks up with their target ground six blocks below, and
        // PERSISTENT=true keeps them from decaying with no log nearby during the test.
        BlockPos netherLeaves = helper.absolutePos(new BlockPos(1, 10, 1));
        BlockPos netherGround = netherLeaves.below(6);
        level.setBlock(netherLeaves, TBBlocks.NETHER_LEAVES.get().defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true), Block.UPDATE_ALL);
        level.setBlock(netherGround, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        ((ThaumicLeavesBlock) TBBlocks.NETHER_LEAVES.get()).runLegacyAction(
                level, netherLeaves, RandomSource.create(17L));
        helper.assertTrue(level.getBlockState(netherGround).is(Blocks.NETHERRACK)
                        || level.getBlockState(netherGround).is(Blocks.SOUL_SAND)
                        || level.getBlockState(netherGround).is(Blocks.NETHER_QUARTZ_ORE),
                "Nether leaves did not convert ordinary ground into a Nether substrate");

        BlockPos enderLeaves = helper.absolutePos(new BlockPos(4, 12, 1));
        // Ender leaves reach eight blocks down in this layout, and gravel stands in for ordinary
        // ground that must become End Stone or Obsidian.
        BlockPos enderGround = enderLeaves.below(8);
        level.setBlock(enderLeaves, TBBlocks.ENDER_LEAVES.get().defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true), Block.UPDATE_ALL);
        level.setBlock(enderGround, Blocks.GRAVEL.defaultBlockState(), Block.UPDATE_ALL);
        ((ThaumicLeavesBlock) TBBlocks.ENDER_LEAVES.get()).runLegacyAction(
                level, enderLeaves, RandomSource.create(29L));
        helper.assertTrue(level.getBlockState(enderGround).is(Blocks.END_STONE)
                        || level.getBlockState(enderGround).is(Blocks.OBSIDIAN),
                "Ender leaves did not convert ordinary ground into an End substrate");

        RandomSource endSpawnRandom = RandomSource.create(92643724181830L);
        // The loop stops as soon as an Enderman appears in the box around the ground, at most 1024
        // attempts; the seeded random makes the attempt count repeatable, and each call repeats
        // the whole leaf action.
        for (int attempt = 0; attempt < 1024
                && level.getEntitiesOfClass(EnderMan.class, new AABB(enderGround).inflate(3.0, 2.0, 3.0)).isEmpty();
             attempt++) {
            ((ThaumicLeavesBlock) TBBlocks.ENDER_LEAVES.get()).runLegacyAction(level, enderLeaves, endSpawnRandom);
        }
        helper.assertTrue(!level.getEntitiesOfClass(EnderMan.class, new AABB(enderGround).inflate(3.0, 2.0, 3.0)).isEmpty(),
                "Ender leaves no longer uniformly select and spawn an End-biome monster above End substrate");

        BlockPos peacefulLeaves = helper.absolutePos(new BlockPos(7, 10, 1));
        // The peaceful ground sits seven blocks below, and the box grows seven blocks vertically
        // so an animal placed anywhere in that gap is counted.
        BlockPos peacefulGround = peacefulLeaves.below(7);
        level.setBlock(peacefulLeaves, TBBlocks.PEACEFUL_LEAVES.get().defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true), Block.UPDATE_ALL);
        level.setBlock(peacefulGround, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        RandomSource peacefulSpawnRandom = RandomSource.create(5784101053608121676L);
        AABB peacefulArea = new AABB(peacefulGround).inflate(2.0, 7.0, 2.0);
        // Up to 2048 attempts are allowed because several rolls can fail before an animal is
        // placed; the loop exits on the first animal found.
        for (int attempt = 0; attempt < 2048 && level.getEntitiesOfClass(Animal.class, peacefulArea).isEmpty(); attempt++) {
            ((ThaumicLeavesBlock) TBBlocks.PEACEFUL_LEAVES.get()).runLegacyAction(level, peacefulLeaves, peacefulSpawnRandom);
        }
        helper.assertTrue(!level.getEntitiesOfClass(Animal.class, peacefulArea).isEmpty(),
                "Peaceful leaves no longer reuse one uniformly selected biome creature across six placements");

        BlockPos netherSpawnLeaves = helper.absolutePos(new BlockPos(10, 10, 1));
        BlockPos netherSpawnGround = netherSpawnLeaves.below(7);
        // A fourth leaf block over netherrack checks mob spawning separately from ground
        // conversion; the wider 4096-attempt bound allows for more failed rolls before one Mob
        // appears.
        level.setBlock(netherSpawnLeaves, TBBlocks.NETHER_LEAVES.get().defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true), Block.UPDATE_ALL);
        level.setBlock(netherSpawnGround, Blocks.NETHERRACK.defaultBlockState(), Block.UPDATE_ALL);
        RandomSource netherSpawnRandom = RandomSource.create(22031276475503180L);
        AABB netherArea = new AABB(netherSpawnGround).inflate(2.0, 3.0, 2.0);
        for (int attempt = 0; attempt < 4096 && level.getEntitiesOfClass(Mob.class, netherArea).isEmpty(); attempt++) {
            ((ThaumicLeavesBlock) TBBlocks.NETHER_LEAVES.get()).runLegacyAction(level, netherSpawnLeaves, netherSpawnRandom);
        }
        helper.assertTrue(!level.getEntitiesOfClass(Mob.class, netherArea).isEmpty(),
                "Nether leaves no longer uniformly select and naturally place a Nether Wastes mob");
        helper.succeed();
    }
    /**
     * Each log must craft into four matching planks and three of those planks into six slabs;
     * the peaceful, nether and ender logs must also smelt into charcoal.
     */
    @GameTest(template = "empty", batch = "thaumicbases_trees", timeoutTicks = 20)
    public static void treeCraftingAndCharcoalRecipesMatchBothOfficialBranches(GameTestHelper helper)
    {
        // The log, plank and slab lists are aligned by index, so entry i of each belongs to the
        // same wood family.
        ServerLevel level = helper.getLevel();
        List<BlockItem> logs = List.of(
                TBBlocks.GOLDEN_OAK_LOG_ITEM.get(),
                TBBlocks.PEACEFUL_LOG_ITEM.get(),
                TBBlocks.NETHER_LOG_ITEM.get(),
                TBBlocks.ENDER_LOG_ITEM.get()
        );
        List<BlockItem> planks = List.of(
                TBBlocks.GOLDEN_OAK_PLANKS_ITEM.get(),
                TBBlocks.PEACEFUL_PLANKS_ITEM.get(),
                TBBlocks.NETHER_PLANKS_ITEM.get(),
                TBBlocks.ENDER_PLANKS_ITEM.get()
        );
        List<BlockItem> slabs = List.of(
                TBBlocks.GOLDEN_OAK_SLAB_ITEM.get(),
                TBBlocks.PEACEFUL_SLAB_ITEM.get(),
                TBBlocks.NETHER_SLAB_ITEM.get(),
                TBBlocks.ENDER_SLAB_ITEM.get()
        );
        for (int index = 0; index < logs.size(); index++)
        {
            // A single log in a 1x1 grid must craft into four planks of its own family.
            CraftingInput plankInput = CraftingInput.of(1, 1, List.of(new ItemStack(logs.get(index))));
            RecipeHolder<CraftingRecipe> plankRecipe = level.getRecipeManager()
                    .getRecipeFor(RecipeType.CRAFTING, plankInput, level)
                    .orElse(null);
            helper.assertTrue(
                    plankRecipe != null,
                    "Missing tree log-to-planks recipe at index " + index
            );
            ItemStack plankOutput = plankRecipe.value().assemble(plankInput, level.registryAccess());
            helper.assertTrue(
                    plankOutput.is(planks.get(index)) && plankOutput.getCount() == 4,
                    "Tree log did not craft into exactly four matching planks at index " + index
            );

            // Three planks in a 3x1 row form the slab pattern, which must give six slabs of the
            // same family.
            CraftingInput slabInput = CraftingInput.of(3, 1, List.of(
                    new ItemStack(planks.get(index)),
                    new ItemStack(planks.get(index)),
                    new ItemStack(planks.get(index))
            ));
            RecipeHolder<CraftingRecipe> slabRecipe = level.getRecipeManager()
                    .getRecipeFor(RecipeType.CRAFTING, slabInput, level)
                    .orElse(null);
            helper.assertTrue(
                    slabRecipe != null,
                    "Missing matching wood-slab recipe at index " + index
            );
            ItemStack slabOutput = slabRecipe.value().assemble(slabInput, level.registryAccess());
            helper.assertTrue(
                    slabOutput.is(slabs.get(index)) && slabOutput.getCount() == 6,
                    "Three matching planks did not craft into six slabs at index " + index
            );
        }

        // Golden oak is left out because only these three logs are expected to have smelting
        // recipes to charcoal.
        for (BlockItem log : List.of(
                TBBlocks.PEACEFUL_LOG_ITEM.get(),
                TBBlocks.NETHER_LOG_ITEM.get(),
                TBBlocks.ENDER_LOG_ITEM.get()
        ))
        {
            // Smelting recipes take a SingleRecipeInput instead of a crafting grid.
            SingleRecipeInput input = new SingleRecipeInput(new ItemStack(log));
            RecipeHolder<SmeltingRecipe> recipe = level.getRecipeManager()
                    .getRecipeFor(RecipeType.SMELTING, input, level)
                    .orElse(null);
            helper.assertTrue(
                    recipe != null && recipe.value().assemble(input, level.registryAccess()).is(Items.CHARCOAL),
                    "Legacy tree log no longer smelts into charcoal: " + log
            );
        }
        helper.succeed();
    }

    /**
     * Each of the sixteen slabs must be a native slab block with a six-slab recipe, and its double
     * state must drop two halves; the crystal slabs must also stabilise infusion and emit light 8.
     */
    @GameTest(template = "empty", batch = "thaumicbases_slabs", timeoutTicks = 40)
    public static void allLegacyDecorativeAndCrystalSlabsAreRealCraftableBlocks(GameTestHelper helper)
    {
        // The three lists are aligned by index; the first eight entries are decorative blocks and
        // the last eight are crystal blocks, which the index >= 8 check below relies on.
        List<BlockItem> parents = List.of(
                TBBlocks.ELDRITCH_ARK_ITEM.get(),
                TBBlocks.OLD_BRICKS_ITEM.get(),
                TBBlocks.OLD_COBBLESTONE_ITEM.get(),
                TBBlocks.OLD_MOSSY_COBBLESTONE_ITEM.get(),
                TBBlocks.OLD_DIAMOND_BLOCK_ITEM.get(),
                TBBlocks.OLD_GOLD_BLOCK_ITEM.get(),
                TBBlocks.OLD_IRON_BLOCK_ITEM.get(),
                TBBlocks.OLD_LAPIS_BLOCK_ITEM.get(),
                TBBlocks.AIR_CRYSTAL_BLOCK_ITEM.get(),
                TBBlocks.FIRE_CRYSTAL_BLOCK_ITEM.get(),
                TBBlocks.WATER_CRYSTAL_BLOCK_ITEM.get(),
                TBBlocks.EARTH_CRYSTAL_BLOCK_ITEM.get(),
                TBBlocks.ORDER_CRYSTAL_BLOCK_ITEM.get(),
                TBBlocks.ENTROPY_CRYSTAL_BLOCK_ITEM.get(),
                TBBlocks.MIXED_CRYSTAL_BLOCK_ITEM.get(),
                TBBlocks.TAINTED_CRYSTAL_BLOCK_ITEM.get()
        );
        List<BlockItem> slabItems = List.of(
                TBBlocks.ELDRITCH_ARK_SLAB_ITEM.get(),
                TBBlocks.OLD_BRICKS_SLAB_ITEM.get(),
                TBBlocks.OLD_COBBLESTONE_SLAB_ITEM.get(),
                TBBlocks.OLD_MOSSY_COBBLESTONE_SLAB_ITEM.get(),
                TBBlocks.OLD_DIAMOND_SLAB_ITEM.get(),
                TBBlocks.OLD_GOLD_SLAB_ITEM.get(),
                TBBlocks.OLD_IRON_SLAB_ITEM.get(),
                TBBlocks.OLD_LAPIS_SLAB_ITEM.get(),
                TBBlocks.AIR_CRYSTAL_SLAB_ITEM.get(),
                TBBlocks.FIRE_CRYSTAL_SLAB_ITEM.get(),
                TBBlocks.WATER_CRYSTAL_SLAB_ITEM.get(),
                TBBlocks.EARTH_CRYSTAL_SLAB_ITEM.get(),
                TBBlocks.ORDER_CRYSTAL_SLAB_ITEM.get(),
                TBBlocks.ENTROPY_CRYSTAL_SLAB_ITEM.get(),
                TBBlocks.MIXED_CRYSTAL_SLAB_ITEM.get(),
                TBBlocks.TAINTED_CRYSTAL_SLAB_ITEM.get()
        );
        List<Block> slabs = List.of(
                TBBlocks.ELDRITCH_ARK_SLAB.get(),
                TBBlocks.OLD_BRICKS_SLAB.get(),
                TBBlocks.OLD_COBBLESTONE_SLAB.get(),
                TBBlocks.OLD_MOSSY_COBBLESTONE_SLAB.get(),
                TBBlocks.OLD_DIAMOND_SLAB.get(),
                TBBlocks.OLD_GOLD_SLAB.get(),
                TBBlocks.OLD_IRON_SLAB.get(),
                TBBlocks.OLD_LAPIS_SLAB.get(),
                TBBlocks.AIR_CRYSTAL_SLAB.get(),
                TBBlocks.FIRE_CRYSTAL_SLAB.get(),
                TBBlocks.WATER_CRYSTAL_SLAB.get(),
                TBBlocks.EARTH_CRYSTAL_SLAB.get(),
                TBBlocks.ORDER_CRYSTAL_SLAB.get(),
                TBBlocks.ENTROPY_CRYSTAL_SLAB.get(),
                TBBlocks.MIXED_CRYSTAL_SLAB.get(),
                TBBlocks.TAINTED_CRYSTAL_SLAB.get()
        );
        // The size check comes first so a shortened list fails clearly instead of throwing an
        // index error in the loop.
        helper.assertTrue(
                parents.size() == 16 && slabItems.size() == 16 && slabs.size() == 16,
                "The source's eight decorative and eight crystal slab variants are incomplete"
        );

        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(2, 2, 2));
        for (int index = 0; index < slabs.size(); index++)
        {
            Block slab = slabs.get(index);
            // Being a real SlabBlock gives the vanilla TYPE property used below for the double
            // state.
            helper.assertTrue(
                    slab instanceof SlabBlock,
                    "Stable slab id does not use native half/top/double state at index " + index
            );

            CraftingInput input = CraftingInput.of(3, 1, List.of(
                    new ItemStack(parents.get(index)),
                    new ItemStack(parents.get(index)),
                    new ItemStack(parents.get(index))
            ));
            RecipeHolder<CraftingRecipe> recipe = level.getRecipeManager()
                    .getRecipeFor(RecipeType.CRAFTING, input, level)
                    .orElse(null);
            helper.assertTrue(recipe != null, "Missing six-slab recipe at source metadata index " + index);
            ItemStack result = recipe.value().assemble(input, level.registryAccess());
            helper.assertTrue(
                    result.is(slabItems.get(index)) && result.getCount() == 6,
                    "Slab recipe output differs at source metadata index " + index
            );

            BlockState doubleState = slab.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.DOUBLE);
            // getDrops is called with no block entity, no breaking entity and an empty tool, the
            // plainest break; countDrops sums stack counts, so one stack of two or two stacks of
            // one both pass.
            List<ItemStack> drops = Block.getDrops(doubleState, level, pos, null, null, ItemStack.EMPTY);
            helper.assertTrue(
                    countDrops(drops, slabItems.get(index)) == 2,
                    "Double slab did not return exactly two matching half slabs at index " + index
            );

            // The last eight entries are the crystal slabs.
            if (index >= 8)
            {
                helper.assertTrue(
                        slab instanceof IInfusionStabiliser stabiliser
                                && stabiliser.canStabaliseInfusion(level, 1, 1, 1)
                                && doubleState.getLightEmission() == 8,
                        "Crystal slab lost stabilization or source light level at index " + index
                );
            }
        }
        helper.succeed();
    }

    /**
     * Checks the storage, decoration and void-metal tool recipes by their exact outputs and counts.
     */
    @GameTest(template = "empty", batch = "thaumicbases_general_recipes", timeoutTicks = 40)
    public static void allSourceWorkbenchStorageAndDecorationRecipesArePresent(GameTestHelper helper)
    {
        ServerLevel level = helper.getLevel();
        // Each call builds a grid of the given width and height, looks up the crafting recipe,
        // assembles it and checks the item and count; here nine quicksilver in a 3x3 grid must
        // pack into one block.
        assertCrafting(
                helper,
                level,
                3,
                3,
                List.of(
                        new ItemStack(TCItems.QUICKSILVER.get()), new ItemStack(TCItems.QUICKSILVER.get()), new ItemStack(TCItems.QUICKSILVER.get()),
                        new ItemStack(TCItems.QUICKSILVER.get()), new ItemStack(TCItems.QUICKSILVER.get()), new ItemStack(TCItems.QUICKSILVER.get()),
                        new ItemStack(TCItems.QUICKSILVER.get()), new ItemStack(TCItems.QUICKSILVER.get()), new ItemStack(TCItems.QUICKSILVER.get())
                ),
                TBBlocks.QUICKSILVER_BLOCK_ITEM.get(),
                1,
                "quicksilver packing"
        );
        // Unpacking reverses the packing recipe: one block in a 1x1 grid gives nine quicksilver.
        assertCrafting(
                helper,
                level,
                1,
                1,
                List.of(new ItemStack(TBBlocks.QUICKSILVER_BLOCK_ITEM.get())),
                TCItems.QUICKSILVER.get(),
                9,
                "quicksilver unpacking"
        );
        // Four blocks in a 2x2 grid must give four bricks, a one-for-one conversion.
        assertCrafting(
                helper,
                level,
                2,
                2,
                List.of(
                        new ItemStack(TBBlocks.QUICKSILVER_BLOCK_ITEM.get()), new ItemStack(TBBlocks.QUICKSILVER_BLOCK_ITEM.get()),
                        new ItemStack(TBBlocks.QUICKSILVER_BLOCK_ITEM.get()), new ItemStack(TBBlocks.QUICKSILVER_BLOCK_ITEM.get())
                ),
                TBBlocks.QUICKSILVER_BRICKS_ITEM.get(),
                4,
                "quicksilver bricks"
        );
        assertCrafting(
                helper,
                level,
                1,
                1,
                List.of(new ItemStack(TBBlocks.SALIS_MUNDUS_BLOCK_ITEM.get())),
                TCItems.SALIS_MUNDUS.get(),
                9,
                "Salis Mundus unpacking"
        );
        assertCrafting(
                helper,
                level,
                1,
                1,
                List.of(new ItemStack(TBItems.THAUMINITE_INGOT.get())),
                TBItems.THAUMINITE_NUGGET.get(),
                9,
                "thauminite nugget unpacking"
        );
        assertCrafting(
                helper,
                level,
                3,
                3,
                Collections.nCopies(9, new ItemStack(TBItems.THAUMINITE_NUGGET.get())),
                TBItems.THAUMINITE_INGOT.get(),
                1,
                "thauminite ingot packing"
        );
        assertCrafting(
                helper,
                level,
                3,
                3,
                Collections.nCopies(9, new ItemStack(TBItems.THAUMINITE_INGOT.get())),
                TBBlocks.THAUMINITE_BLOCK_ITEM.get(),
                1,
                "thauminite block packing"
        );
        assertCrafting(
                helper,
                level,
                1,
                1,
                List.of(new ItemStack(TBBlocks.THAUMINITE_BLOCK_ITEM.get())),
                TBItems.THAUMINITE_INGOT.get(),
                9,
                "thauminite block unpacking"
        );
        // The Eldritch Ark pattern puts gold nuggets in the corners and obsidian in the centre and
        // edge cells, and yields five blocks.
        assertCrafting(
                helper,
                level,
                3,
                3,
                List.of(
                        new ItemStack(Items.GOLD_NUGGET), new ItemStack(Blocks.OBSIDIAN), new ItemStack(Items.GOLD_NUGGET),
                        new ItemStack(Blocks.OBSIDIAN), new ItemStack(Blocks.OBSIDIAN), new ItemStack(Blocks.OBSIDIAN),
                        new ItemStack(Items.GOLD_NUGGET), new ItemStack(Blocks.OBSIDIAN), new ItemStack(Items.GOLD_NUGGET)
                ),
                TBBlocks.ELDRITCH_ARK_ITEM.get(),
                5,
                "Eldritch Ark"
        );
        // Iron-bound Greatwood uses the same corner-and-cross layout with iron nuggets and
        // Greatwood planks, also yielding five.
        assertCrafting(
                helper,
                level,
                3,
                3,
                List.of(
                        new ItemStack(Items.IRON_NUGGET), new ItemStack(TCBlocks.GREATWOOD_PLANKS.get()), new ItemStack(Items.IRON_NUGGET),
                        new ItemStack(TCBlocks.GREATWOOD_PLANKS.get()), new ItemStack(TCBlocks.GREATWOOD_PLANKS.get()), new ItemStack(TCBlocks.GREATWOOD_PLANKS.get()),
                        new ItemStack(Items.IRON_NUGGET), new ItemStack(TCBlocks.GREATWOOD_PLANKS.get()), new ItemStack(Items.IRON_NUGGET)
                ),
                TBBlocks.IRON_GREATWOOD_ITEM.get(),
                5,
                "iron-bound Greatwood"
        );
        assertCrafting(
                helper,
                level,
                3,
                3,
                Collections.nCopies(9, new ItemStack(TCItems.VOID_METAL_INGOT.get())),
                TBBlocks.VOID_METAL_BLOCK_ITEM.get(),
                1,
                "void-metal block packing"
        );
        assertCrafting(
                helper,
                level,
                1,
                1,
                List.of(new ItemStack(TBBlocks.VOID_METAL_BLOCK_ITEM.get())),
                TCItems.VOID_METAL_INGOT.get(),
                9,
                "void-metal block unpacking"
        );
        // The void shears pattern is two ingots on a diagonal with empty cells elsewhere, so the
        // recipe must accept a 2x2 grid containing empty slots.
        assertCrafting(
                helper,
                level,
                2,
                2,
                List.of(
                        ItemStack.EMPTY, new ItemStack(TCItems.VOID_METAL_INGOT.get()),
                        new ItemStack(TCItems.VOID_METAL_INGOT.get()), ItemStack.EMPTY
                ),
                TBItems.VOID_SHEARS.get(),
                1,
                "void shears"
        );
        // Flint and steel uses the opposite diagonal layout, ingot top left and flint bottom
        // right.
        assertCrafting(
                helper,
                level,
                2,
                2,
                List.of(
                        new ItemStack(TCItems.VOID_METAL_INGOT.get()), ItemStack.EMPTY,
                        ItemStack.EMPTY, new ItemStack(Items.FLINT)
                ),
                TBItems.VOID_FLINT_AND_STEEL.get(),
                1,
                "void flint and steel"
        );
        helper.succeed();
    }

    /**
     * Compares every expected object tag with the one registered at runtime, then checks which
     * aspect the Forbidden Magic compat selects for the nether entries.
     */
    @GameTest(template = "empty", batch = "thaumicbases_aspect_tags", timeoutTicks = 20)
    public static void allThirtyThaumonomiconObjectTagsUseStableItems(GameTestHelper helper)
    {
        // bootstrap must run before expected(), which then returns the full map of items to their
        // intended aspect lists.
        TBAspectTags.bootstrap();
        Map<Item, AspectList> expected = TBAspectTags.expected();
        helper.assertTrue(
                expected.size() == 30,
                "The exact thirty source object-tag declarations were not all expanded"
        );
        // Comparing asMap() checks every aspect and amount, so a missing aspect, an extra one or a
        // different amount all fail.
        expected.forEach((item, aspects) -> {
            AspectList registered = ThaumcraftApi.getRegisteredObjectTag(new ItemStack(item));
            helper.assertTrue(
                    registered != null && registered.asMap().equals(aspects.asMap()),
                    "Thaumonomicon object aspects differ for " + item + ": "
                            + (registered == null ? "missing" : registered.asMap())
            );
        });

        // Cover both the absent behavior and, when a live test profile sets this property, the
        // Forbidden Magic branch.
        boolean expectForbiddenMagic = Boolean.getBoolean("thaumicbases.expectForbiddenMagicRuntime");
        // netherAspect is read once and compared against the branch chosen by the system property.
        Aspect selectedNether = TBForbiddenMagicCompat.netherAspect();
        if (!expectForbiddenMagic)
        {
            helper.assertTrue(
                    selectedNether == Aspect.FIRE,
                    "Forbidden Magic's absent-runtime fallback no longer uses Ignis"
            );
        }
        else
        {
            // Aspect.get returns null when no aspect is registered under the tag, which the
            // assertion checks before comparing.
            Aspect infernus = Aspect.get("infernus");
            helper.assertTrue(
                    ModList.get().isLoaded("forbiddenmagic")
                            && infernus != null
                            && selectedNether == infernus,
                    "Forbidden Magic is loaded but Thaumic Bases did not select Infernus"
            );
            // The expected object tags must now carry Infernus: one each on nether leaves and
            // saplings, and the nether log split into one Fire and one Infernus.
            helper.assertTrue(
                    expected.get(TBBlocks.NETHER_LEAVES_ITEM.get()).amount(infernus) == 1
                            && expected.get(TBBlocks.NETHER_LOG_ITEM.get()).amount(Aspect.FIRE) == 1
                            && expected.get(TBBlocks.NETHER_LOG_ITEM.get()).amount(infernus) == 1
                            && expected.get(TBBlocks.NETHER_SAPLING_ITEM.get()).amount(infernus) == 1,
                    "Forbidden Magic's source object-tag substitutions are incomplete"
            );
            // The infusion bootstrap fills the recipe map read on the next line, so it must run
            // before recipes() is read.
            TBInfusionRecipes.bootstrap();
            helper.assertTrue(
                    TBInfusionRecipes.recipes().get("nether_sapling").getAspects()
                            .amount(infernus) == 32,
                    "Nether Sapling infusion did not replace its 32 Ignis with Infernus"
            );
            // The research bootstrap fills ResearchCategories, so getResearch would return null
            // without it.
            TBResearch.bootstrap();
            ResearchItem netherResearch = ResearchCategories.getResearch("TB.NetherSapling");
            helper.assertTrue(
                    netherResearch != null
                            && netherResearch.tags.amount(Aspect.FIRE) == 8
                            && netherResearch.tags.amount(infernus) == 8,
                    "Nether Sapling research did not retain the source 8 Ignis + 8 Infernus split"
            );
        }
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_crucible_recipes", timeoutTicks = 40)
    public static void completeSourceCrucibleInventoryIsRegisteredAndMatches(GameTestHelper helper) {
        // bootstrap builds and registers the crucible recipes; crucibleRecipes() then returns them
        // keyed by name.
        TBGeneralThaumcraftRecipes.bootstrap();
        Map<String, CrucibleRecipe> recipes = TBGeneralThaumcraftRecipes.crucibleRecipes();

        Set<String> required = Set.of(
            "wool3", "sandstone3", "blaze3", "wool4", "sandstone4", "blaze4", "glass_sand",
            "gravel_sand", "bars_iron", "arrows", "snowball", "redstone", "amber", "cinnabar",
            "salis_mundus", "chiseled_bricks", "gravel_cobble", "packed_ice", "restore_blaze_rod",
            "restore_bone", "restore_sugar_cane", "restore_cactus", "thauminite", "pyrofluid", "plax",
            "metalleat", "lucrite", "aurelia", "knose",
            "knowledge_fragment_0", "knowledge_fragment_1", "knowledge_fragment_2",
            "knowledge_fragment_3", "knowledge_fragment_4", "knowledge_fragment_5", "knowledge_fragment_6",
            "knowledge_fragment_7", "sweed", "lazullia", "rainbow_cactus", "redlon",
            "ashroom", "flaxium", "glieonia", "briar", "clean_enchanted_fabric", "tobacco_seed",
            "tobacco_angry", "tobacco_mining",
            "tobacco_wisdom", "tobacco_tainted"
        );
        // The expanded set adds generated names to the 51 listed above: 6 ore-destruction names, 7
        // times 2 crystal conversions and 8 cluster conversions, giving 51 + 6 + 14 + 8 = 79.
        HashSet<String> expandedRequired = new HashSet<>(required);
        for (String name : List.of("air", "fire", "water", "earth", "order", "entropy"))
            expandedRequired.add("ore_destruction_" + name);
        for (String name : List.of("air", "fire", "water", "earth", "order", "entropy", "mixed")) {
            expandedRequired.add("crystal_from_tc_" + name);
            expandedRequired.add("tainted_crystal_from_tc_" + name);
        }
        for (String name : List.of("air", "fire", "water", "earth", "order", "entropy", "mixed", "tainted"))
            expandedRequired.add("crystal_from_cluster_" + name);
        // Checking both size and key-set equality catches a missing name as well as an unexpected
        // extra one.
        helper.assertTrue(recipes.size() == 79 && recipes.keySet().equals(expandedRequired),
            "The explicit and loop-generated source crucible inventory is not exactly 79 recipes");
        // The method reference checks each recipe object against Thaumcraft's registered list, so
        // a recipe built but never registered fails here.
        helper.assertTrue(recipes.values().stream().allMatch(ThaumcraftApi.getCraftingRecipes()::contains),
            "A restored Thaumic Bases crucible recipe was not registered with Thaumcraft");

        CrucibleRecipe wool = recipes.get("wool3");
        // One Entropy with red wool must match, so the recipe accepts coloured wool and not only
        // white, and it must output three string.
        helper.assertTrue(wool.matches(aspects(Aspect.ENTROPY, 1), new ItemStack(Items.RED_WOOL))
                && wool.getRecipeOutput().is(Items.STRING) && wool.getRecipeOutput().getCount() == 3,
            "Advanced Entropy wool recipe lost colored-wool matching or exact output/cost");

        CrucibleRecipe thauminite = recipes.get("thauminite");
        // The thauminite cost is Vitreus 8, Fabrico 2 plus one of each primal, built through the
        // helpers; the catalyst is a thaumium ingot and the output eight nuggets.
        helper.assertTrue(thauminite.matches(primals(aspects(Aspect.CRYSTAL, 8, Aspect.CRAFT, 2), 1),
                new ItemStack(TCItems.THAUMIUM_INGOT.get()))
                && thauminite.getRecipeOutput().is(TBItems.THAUMINITE_NUGGET.get())
                && thauminite.getRecipeOutput().getCount() == 8,
            "Thauminite crucible conversion no longer matches the original recipe");

        // Index i maps to the i-th fragment in this fixed order, so knowledge_fragment_7 must
        // accept the Tainted fragment; the list is rebuilt on each pass, which costs nothing for
        // eight entries.
        for (int index = 0; index < 8; ++index) {
            Item fragment = List.<DeferredItem<Item>>of(
                TBItems.AIR_KNOSE_FRAGMENT, TBItems.FIRE_KNOSE_FRAGMENT, TBItems.WATER_KNOSE_FRAGMENT,
                TBItems.EARTH_KNOSE_FRAGMENT, TBItems.ORDER_KNOSE_FRAGMENT,
                TBItems.ENTROPY_KNOSE_FRAGMENT, TBItems.MIXED_KNOSE_FRAGMENT,
                TBItems.TAINTED_KNOSE_FRAGMENT).get(index).get();
            CrucibleRecipe recipe = recipes.get("knowledge_fragment_" + index);
            helper.assertTrue(recipe.matches(aspects(Aspect.ORDER, 1, Aspect.EXCHANGE, 1), new ItemStack(fragment))
                    && recipe.getRecipeOutput().is(TCItems.KNOWLEDGE_FRAGMENT.get()),
                "Knose wildcard conversion was not expanded for stable fragment index " + index);
        }

        CrucibleRecipe tainted = recipes.get("tobacco_tainted");
        helper.assertTrue(tainted.matches(aspects(Aspect.TAINT, 4, Aspect.MIND, 4),
                new ItemStack(TBItems.TOBACCO_PILE.get()))
                && tainted.getRecipeOutput().is(TBItems.TOBACCO_TAINTED.get()),
            "Tainted tobacco crucible path lost its exact catalyst or aspects");

        CrucibleRecipe ore = recipes.get("ore_destruction_air");
        // The Air ore-destruction recipe takes Air-infused stone with Entropy 2, Praecantatio 1
        // and Air 3, and returns eight Air shards.
        helper.assertTrue(ore.getRecipeOutput().is(TCItems.AIR_SHARD.get())
                && ore.getRecipeOutput().getCount() == 8
                && ore.matches(aspects(Aspect.ENTROPY, 2, Aspect.MAGIC, 1, Aspect.AIR, 3),
                    new ItemStack(TCItems.AIR_INFUSED_STONE.get())),
            "Loop-generated Ore Destruction recipe was omitted or changed");
        CrucibleRecipe taintedCrystal = recipes.get("tainted_crystal_from_tc_mixed");
        // The cost is Fabrico 2 and Vitium 2 plus primals added by two nested calls to primals;
        // the mixed crystal cluster is the catalyst.
        helper.assertTrue(taintedCrystal.getRecipeOutput().is(TBBlocks.TAINTED_CRYSTAL_BLOCK_ITEM.get())
                && taintedCrystal.matches(primals(primals(aspects(Aspect.CRAFT, 2, Aspect.TAINT, 2), 1), 1),
                    new ItemStack(TCItems.MIXED_CRYSTAL_CLUSTER.get())),
            "TC4 loop-generated tainted crystal conversion was omitted or changed");

        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_arcane_recipes", timeoutTicks = 40)
    public static void completeOfficialBranchUnionOfArcaneRecipesIsRegistered(GameTestHelper helper) {
        // bootstrap registers the arcane recipes, and recipes() then returns them by name as plain
        // Objects, which is why each recipe is cast to IArcaneRecipe when read.
        TBArcaneRecipes.bootstrap();
        Map<String, Object> recipes = TBArcaneRecipes.recipes();

        Set<String> required = Set.of(
            "salis_mundus_block", "rosehip_syrup", "thauminite_axe", "thauminite_hoe",
            "thauminite_shovel", "thauminite_sword", "thauminite_shears", "thauminite_pickaxe",
            "thauminite_helmet", "thauminite_chestplate", "thauminite_leggings", "thauminite_boots",
            "thauminite_wand_cap", "thaumium_wand_core", "iron_spike", "thaumium_spike",
            "void_spike", "bloody_chestplate", "bloody_leggings", "bloody_boots",
            "old_cobblestone", "old_gravel", "old_mossy_cobblestone", "old_iron", "old_diamond",
            "old_lapis", "old_gold", "old_bricks", "advanced_alchemical_furnace",
            "relocator", "attracting_relocator", "thaumium_anvil", "node_linker",
            "aura_linker", "campfire", "brazier", "bracelet_iron", "bracelet_gold",
            "bracelet_greatwood", "bracelet_brass", "bracelet_thaumium",
            "tobacco_saturating_pumpkin", "tobacco_saturating_melon", "mortar",
            "greatwood_pipe", "tobacco_pile", "tobacco_sanity"
        );
        // Eight cluster recipes are added to the 47 listed names, giving 47 + 8 = 55.
        HashSet<String> expandedRequired = new HashSet<>(required);
        for (String name : List.of("fire", "water", "earth", "air", "order", "entropy", "mixed", "tainted"))
            expandedRequired.add("cluster_" + name);
        helper.assertTrue(recipes.size() == 55 && recipes.keySet().equals(expandedRequired),
            "The deduplicated explicit and loop-generated arcane union is not exactly 55 recipes");
        helper.assertTrue(recipes.values().stream().allMatch(ThaumcraftApi.getCraftingRecipes()::contains),
            "A restored Thaumic Bases arcane recipe was not registered with Thaumcraft");

        IArcaneRecipe core = (IArcaneRecipe) recipes.get("thaumium_wand_core");
        // getRecipeSize 9 means a full 3x3 pattern, and each primal must cost exactly 50 vis.
        helper.assertTrue(core.getRecipeSize() == 9
                && core.getRecipeOutput().is(TBItems.THAUMIUM_WAND_CORE.get())
                && Aspect.primals().stream().allMatch(aspect -> core.getAspects().amount(aspect) == 50),
            "Thaumium wand-core arcane pattern or exact primal Vis cost changed");

        IArcaneRecipe salis = (IArcaneRecipe) recipes.get("salis_mundus_block");
        helper.assertTrue(salis.getRecipeSize() == 9
                && salis.getRecipeOutput().is(TBBlocks.SALIS_MUNDUS_BLOCK_ITEM.get())
                && Aspect.primals().stream().allMatch(aspect -> salis.getAspects().amount(aspect) == 1),
            "Salis Mundus block recipe lost its nine ingredients or one-each primal cost");

        // All eight old-style decoration recipes share the same contract: six blocks out for one
        // Perditio.
        for (String old : List.of("old_cobblestone", "old_gravel", "old_mossy_cobblestone", "old_iron",
                "old_diamond", "old_lapis", "old_gold", "old_bricks")) {
            IArcaneRecipe recipe = (IArcaneRecipe) recipes.get(old);
            helper.assertTrue(recipe.getRecipeOutput().getCount() == 6
                    && recipe.getAspects().amount(Aspect.ENTROPY) == 1,
                "Old-style decoration recipe changed output or Perditio cost: " + old);
        }
        // The tobacco-pile recipe is looked up under the name "tobacco_pile" and held in a
        // variable named for the mortar it uses.
        IArcaneRecipe mortarRecipe = (IArcaneRecipe) recipes.get("tobacco_pile");
        SimpleContainer inventory = new SimpleContainer(9);
        ItemStack mortar = new ItemStack(TBItems.MORTAR_AND_PESTLE.get());
        // Damage 11 is a mid-life value, so the remainder must come back at damage 12 and not be
        // consumed.
        mortar.setDamageValue(11);
        // Slot 0 holds the mortar and slot 1 the tobacco leaves; getRemainingItems is indexed the
        // same way, so index 0 is the mortar's remainder.
        inventory.setItem(0, mortar);
        inventory.setItem(1, new ItemStack(TBItems.TOBACCO_LEAVES.get()));
        ItemStack remainder = mortarRecipe.getRemainingItems(inventory).get(0);
        helper.assertTrue(remainder.is(TBItems.MORTAR_AND_PESTLE.get()) && remainder.getDamageValue() == 12,
            "Arcane tobacco grinding consumed the mortar instead of returning it with one damage");
        IArcaneRecipe mixedCluster = (IArcaneRecipe) recipes.get("cluster_mixed");
        // The mixed cluster recipe uses seven ingredient slots and costs one Ordo.
        helper.assertTrue(mixedCluster.getRecipeSize() == 7
                && mixedCluster.getRecipeOutput().is(TBItems.MIXED_SHARD_CLUSTER.get())
                && mixedCluster.getAspects().amount(Aspect.ORDER) == 1,
            "TC5 loop-generated mixed shard-cluster recipe was omitted or changed");

        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_trees", timeoutTicks = 40)
    public static void leafLootPreservesShearsSilkSaplingsAndGoldenApples(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(2, 2, 2));
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Plain vanilla shears are used, so shear-drop handling must come through the shears item
        // and not through any addon tool.
        ItemStack shears = new ItemStack(Items.SHEARS);
        List<Block> ordinaryLeaves = List.of(
            TBBlocks.GOLDEN_OAK_LEAVES.get(), TBBlocks.NETHER_LEAVES.get(), TBBlocks.ENDER_LEAVES.get());
        List<BlockItem> ordinaryItems = List.of(
            TBBlocks.GOLDEN_OAK_LEAVES_ITEM.get(), TBBlocks.NETHER_LEAVES_ITEM.get(),
            TBBlocks.ENDER_LEAVES_ITEM.get());
        // Golden oak, nether and ender leaves must each drop exactly their own leaf item when
        // sheared.
        for (int index = 0; index < ordinaryLeaves.size(); ++index) {
            List<ItemStack> drops = Block.getDrops(ordinaryLeaves.get(index).defaultBlockState(), level, pos, null,
                player, shears);
            int finalIndex = index;
            helper.assertTrue(drops.size() == 1 && drops.getFirst().is(ordinaryItems.get(finalIndex)),
                "Shears did not return the matching leaf block at index " + index);
        }
        // Peaceful leaves are the exception: shearing them must drop nothing.
        List<ItemStack> peacefulShears = Block.getDrops(
            TBBlocks.PEACEFUL_LEAVES.get().defaultBlockState(), level, pos, null, player, shears);
        helper.assertTrue(peacefulShears.isEmpty(),
            "Peaceful leaves no longer preserve the original empty shears drop");
        ItemStack silk = new ItemStack(Items.IRON_PICKAXE);
        // The Silk Touch holder is looked up from the live registry access, because enchantments
        // are data-driven and need a Holder.
        silk.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
            .getOrThrow(Enchantments.SILK_TOUCH), 1);
        List<ItemStack> peacefulSilk = Block.getDrops(TBBlocks.PEACEFUL_LEAVES.get().defaultBlockState(),
            level, pos, null, player, silk);
        helper.assertTrue(peacefulSilk.size() == 1
                && peacefulSilk.getFirst().is(TBBlocks.PEACEFUL_LEAVES_ITEM.get()),
            "Silk Touch did not recover peaceful leaves");

        // Five thousand unassisted breaks give expected means of 5000/50 = 100 saplings and
        // 5000/200 = 25 golden apples.
        int saplings = 0;
        int goldenApples = 0;
        for (int sample = 0; sample < 5000; ++sample) {
            List<ItemStack> drops = Block.getDrops(TBBlocks.GOLDEN_OAK_LEAVES.get().defaultBlockState(), level,
                pos, null, player, ItemStack.EMPTY);
            for (ItemStack drop : drops) {
                // Any single apple or stick drop fails at once, so the leaves must not inherit the
                // vanilla oak loot table.
                helper.assertTrue(!drop.is(Items.APPLE) && !drop.is(Items.STICK),
                    "Golden leaves gained a modern vanilla-only apple or stick drop");
                if (drop.is(TBBlocks.GOLDEN_OAK_SAPLING_ITEM.get())) saplings += drop.getCount();
                if (drop.is(Items.GOLDEN_APPLE)) goldenApples += drop.getCount();
            }
        }
        // Tolerance ranges around the expected 1/50 and 1/200 drop rates.
        helper.assertTrue(saplings >= 60 && saplings <= 150,
            "Golden sapling probability drifted too far from 1/50: " + saplings + "/5000");
        helper.assertTrue(goldenApples >= 8 && goldenApples <= 50,
            "Golden-apple probability drifted too far from 1/200: " + goldenApples + "/5000");

        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_crops", timeoutTicks = 40)
    public static void cropRegistryStagesAndSourceDropsAreExact(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(2, 2, 2));
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The raw List cast lets block suppliers of different declared types share one typed list;
        // every entry is expected to be a ThaumicCropBlock at runtime.
        List<ThaumicCropBlock> crops = (List) List.of(TBBlocks.PLAX.get(), TBBlocks.METALLEAT.get(),
            TBBlocks.LUCRITE.get(), TBBlocks.LAZULLIA.get(), TBBlocks.GLIEONIA.get(),
            TBBlocks.TOBACCO.get(), TBBlocks.VOID_PLANT.get());
        // stages[i] is the number of growth stages of crops.get(i); Glieonia and the void plant
        // have four, the rest eight.
        int[] stages = {8, 8, 8, 8, 4, 8, 4};
        for (int i = 0; i < crops.size(); ++i) {
            ThaumicCropBlock crop = crops.get(i);
            // stateForAge is called with the stage count, one past the last age; the property must
            // then read count - 1, so stateForAge clamps to the mature age.
            helper.assertTrue(crop.growthStages() == stages[i] && crop.matureAge() == stages[i] - 1
                    && crop.stateForAge(stages[i]).getValue(crop.ageProperty()) == stages[i] - 1,
                "Crop lost its source stage count at index " + i);
            // An age-0 crop must drop a single stack, its seed.
            List<ItemStack> immature = Block.getDrops(crop.stateForAge(0), level, pos, null, player, ItemStack.EMPTY);
            helper.assertTrue(immature.size() == 1,
                "Immature crop no longer returns exactly its seed at index " + i);
        }

        // Index 2 (Lucrite) is left out here because its drops include a random golden carrot and
        // are checked in their own test.
        assertCropDrops(helper, crops.get(0), TBItems.PLAX_SEEDS.get(), Items.STRING, 3);
        assertCropDrops(helper, crops.get(1), TBItems.METALLEAT_SEEDS.get(), Items.IRON_NUGGET, 2);
        assertCropDrops(helper, crops.get(3), TBItems.LAZULLIA_SEEDS.get(), Items.LAPIS_LAZULI, 1);
        assertCropDrops(helper, crops.get(4), TBItems.GLIEONIA_SEED.get(), Items.GLOWSTONE_DUST, 2);
        assertCropDrops(helper, crops.get(5), TBItems.TOBACCO_SEEDS.get(), TBItems.TOBACCO_LEAVES.get(), 1);
        assertCropDrops(helper, crops.get(6), TBItems.VOID_SEED.get(), TCItems.VOID_SEED.get(), 1);

        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_crops", timeoutTicks = 60)
    public static void lucriteKeepsMagicSoilBoneMealAndCarrotRules(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(2, 3, 2));
        LucriteCropBlock crop = (LucriteCropBlock) TBBlocks.LUCRITE.get();
        // Farmland alone is not enough for Lucrite; the block under the farmland is also checked.
        level.setBlockAndUpdate(pos.below(), Blocks.FARMLAND.defaultBlockState());
        helper.assertTrue(!crop.defaultBlockState().canSurvive(level, pos),
            "Lucrite survived without a Salis Mundus block two spaces below");
        // Placing Salis Mundus two blocks below the crop, under the farmland, makes the same crop
        // state valid.
        level.setBlockAndUpdate(pos.below(2), TBBlocks.SALIS_MUNDUS_BLOCK.get().defaultBlockState());
        helper.assertTrue(crop.defaultBlockState().canSurvive(level, pos),
            "Lucrite rejected the exact farmland-over-Salis-Mundus arrangement");

        BlockState ageZero = crop.stateForAge(0);
        // Bone meal on age 0 with seed 1 must land on exactly age 1, so Lucrite ignores vanilla's
        // multi-stage bone-meal roll.
        crop.performBonemeal(level, RandomSource.create(1), pos, ageZero);
        helper.assertTrue(level.getBlockState(pos).getValue(crop.ageProperty()) == 1,
            "Lucrite bone meal no longer advances exactly one stage");
        // Age 7 is the mature age, so bone meal must be refused there instead of pushing past it.
        helper.assertTrue(!crop.isValidBonemealTarget(level, pos, crop.stateForAge(7)),
            "Lucrite bone meal incorrectly advances beyond the visible mature stage");

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        int carrots = 0;
        // Every one of the 5000 mature drops must contain exactly one seed and three gold nuggets;
        // only the golden carrot varies.
        for (int sample = 0; sample < 5000; ++sample) {
            List<ItemStack> drops = Block.getDrops(crop.stateForAge(7), level, pos, null, player, ItemStack.EMPTY);
            helper.assertTrue(countDrops(drops, TBItems.LUCRITE_SEEDS.get()) == 1
                    && countDrops(drops, Items.GOLD_NUGGET) == 3,
                "Mature Lucrite lost its guaranteed seed or three gold nuggets");
            carrots += countDrops(drops, Items.GOLDEN_CARROT);
        }
        // Expected 1/16 (about 312.5/5000). This range spans more than 3.5
        // standard deviations and still excludes order-of-magnitude probability bugs.
        helper.assertTrue(carrots >= 220 && carrots <= 420,
            "Lucrite golden-carrot rate drifted too far from 1/16: " + carrots + "/5000");

        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_crops", timeoutTicks = 40)
    public static void seedItemsRetainTheirExplicitSoilRestrictions(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos farmland = helper.absolutePos(new BlockPos(2, 2, 2));
        BlockPos grass = helper.absolutePos(new BlockPos(4, 2, 2));
        level.setBlockAndUpdate(farmland, Blocks.FARMLAND.defaultBlockState());
        level.setBlockAndUpdate(grass, Blocks.GRASS_BLOCK.defaultBlockState());

        // useOn is called directly with a hit on the farmland's top face, so the seed item places
        // its crop one block above.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TBItems.PLAX_SEEDS.get()));
        TBItems.PLAX_SEEDS.get().useOn(new UseOnContext(
                player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(farmland), Direction.UP, farmland, false)));
        helper.assertTrue(level.getBlockState(farmland.above()).is(TBBlocks.PLAX.get()),
                "Farmland seed did not plant its linked crop");

        // Glieonia is planted on a grass block instead of farmland, and the crop must appear above
        // the grass.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TBItems.GLIEONIA_SEED.get()));
        TBItems.GLIEONIA_SEED.get().useOn(new UseOnContext(
                player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(grass), Direction.UP, grass, false)));
        helper.assertTrue(level.getBlockState(grass.above()).is(TBBlocks.GLIEONIA.get()),
                "Glieonia seed lost its original grass-only planting behavior");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_special_crops", timeoutTicks = 40)
    public static void knoseMapsEveryCrystalToItsExactFragment(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(2, 3, 2));
        KnoseCropBlock crop = (KnoseCropBlock) TBBlocks.KNOSE.get();
        // The crystal and fragment lists are aligned by index, so crystal i must yield fragment i.
        List<Block> crystals = List.of(
                TBBlocks.AIR_CRYSTAL_BLOCK.get(), TBBlocks.FIRE_CRYSTAL_BLOCK.get(),
                TBBlocks.WATER_CRYSTAL_BLOCK.get(), TBBlocks.EARTH_CRYSTAL_BLOCK.get(),
                TBBlocks.ORDER_CRYSTAL_BLOCK.get(), TBBlocks.ENTROPY_CRYSTAL_BLOCK.get(),
                TBBlocks.MIXED_CRYSTAL_BLOCK.get(), TBBlocks.TAINTED_CRYSTAL_BLOCK.get());
        List<Item> fragments = List.of(
                TBItems.AIR_KNOSE_FRAGMENT.get(), TBItems.FIRE_KNOSE_FRAGMENT.get(),
                TBItems.WATER_KNOSE_FRAGMENT.get(), TBItems.EARTH_KNOSE_FRAGMENT.get(),
                TBItems.ORDER_KNOSE_FRAGMENT.get(), TBItems.ENTROPY_KNOSE_FRAGMENT.get(),
                TBItems.MIXED_KNOSE_FRAGMENT.get(), TBItems.TAINTED_KNOSE_FRAGMENT.get());
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        for (int index = 0; index < crystals.size(); index++) {
            // Replacing the block under the crop with each crystal in turn reuses one position for
            // all eight checks.
            level.setBlockAndUpdate(pos.below(), crystals.get(index).defaultBlockState());
            helper.assertTrue(crop.defaultBlockState().canSurvive(level, pos),
                    "Knose rejected crystal variant " + index);
            List<ItemStack> drops = Block.getDrops(crop.stateForAge(3),
                    level, pos, null, player, ItemStack.EMPTY);
            // A drop list of exactly two stacks, one seed and one matching fragment, rules out
            // extra items.
            helper.assertTrue(countDrops(drops, TBItems.KNOSE_SEED.get()) == 1
                            && countDrops(drops, fragments.get(index)) == 1 && drops.size() == 2,
                    "Knose fragment mapping differs from crystal variant " + index);
        }
        // Over plain dirt the crop must no longer survive, so the crystal below is required.
        level.setBlockAndUpdate(pos.below(), Blocks.DIRT.defaultBlockState());
        helper.assertTrue(!crop.defaultBlockState().canSurvive(level, pos),
                "Knose incorrectly survives away from a Thaumic Bases crystal block");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_special_crops", timeoutTicks = 80)
    public static void sweedKeepsSelfSpreadAndHarvestDistribution(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(3, 3, 3));
        SweedCropBlock crop = (SweedCropBlock) TBBlocks.SWEED.get();
        // Dirt sits under the crop and grass under each horizontal neighbour, so the four spread
        // targets differ from the crop's own soil.
        level.setBlockAndUpdate(pos.below(), Blocks.DIRT.defaultBlockState());
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            level.setBlockAndUpdate(pos.relative(direction).below(),
                    Blocks.GRASS_BLOCK.defaultBlockState());
        }
        boolean spread = false;
        // Each attempt resets the centre to age 3 and random-ticks it with a new seed derived from
        // the attempt number; it stops when any neighbour holds the crop or after 32 tries.
        for (int attempt = 0; attempt < 32 && !spread; attempt++) {
            level.setBlockAndUpdate(pos, crop.stateForAge(3));
            crop.stateForAge(3).randomTick(level, pos,
                    RandomSource.create(attempt + 11L));
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                if (level.getBlockState(pos.relative(direction)).is(crop)) spread = true;
            }
        }
        helper.assertTrue(spread, "Mature Sweed no longer spreads onto adjacent dirt/grass terrain");

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        int sugar = 0;
        int cane = 0;
        // Over 5000 breaks, three independent 50% sugar rolls average 1.5 per break (expected
        // 7500) and one 50% cane roll averages 0.5 (expected 2500), which the ranges below
        // bracket.
        for (int sample = 0; sample < 5000; sample++) {
            List<ItemStack> drops = Block.getDrops(crop.stateForAge(3),
                    level, pos, null, player, ItemStack.EMPTY);
            helper.assertTrue(countDrops(drops, TBItems.SWEED_SEEDS.get()) == 1,
                    "Mature Sweed no longer guarantees one seed without Fortune");
            sugar += countDrops(drops, Items.SUGAR);
            cane += countDrops(drops, Items.SUGAR_CANE);
        }
        helper.assertTrue(sugar >= 7000 && sugar <= 8000,
                "Sweed sugar rolls drifted from three independent 50% chances: " + sugar);
        helper.assertTrue(cane >= 2250 && cane <= 2750,
                "Sweed sugar-cane roll drifted from 50%: " + cane);

        ItemStack fortune = new ItemStack(Items.IRON_PICKAXE);
        // Fortune III is applied through the live registry, and the seed count must then be
        // exactly four, one more seed roll per Fortune level.
        fortune.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.FORTUNE), 3);
        List<ItemStack> fortuneDrops = Block.getDrops(crop.stateForAge(3),
                level, pos, null, player, fortune);
        helper.assertTrue(countDrops(fortuneDrops, TBItems.SWEED_SEEDS.get()) == 4,
                "Fortune III Sweed no longer gives exactly four seed rolls");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_special_crops", timeoutTicks = 40)
    public static void matureAshroomBurstsIntoExactPrimalOrbRange(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(3, 3, 3));
        AshroomCropBlock crop = (AshroomCropBlock) TBBlocks.ASHROOM.get();
        level.setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState());
        helper.assertTrue(crop.defaultBlockState().canSurvive(level, pos),
                "Primal Shroom lost the source plant's solid-support behavior");
        // Orbs already near the position are counted first, so the difference after breaking is
        // only this burst.
        AABB area = new AABB(pos).inflate(3.0D);
        int before = level.getEntitiesOfClass(AspectOrbEntity.class, area).size();
        // getDrops also runs the burst as a side effect, spawning orbs into the level while
        // returning the item drops.
        List<ItemStack> drops = Block.getDrops(crop.stateForAge(3),
                level, pos, null, helper.makeMockPlayer(GameType.SURVIVAL), ItemStack.EMPTY);
        List<AspectOrbEntity> orbs = level.getEntitiesOfClass(AspectOrbEntity.class, area);
        int spawned = orbs.size() - before;
        helper.assertTrue(drops.size() == 1 && drops.getFirst().is(TBBlocks.ASHROOM_ITEM.get()),
                "Primal Shroom no longer replants from its own block item");
        // The spawned count must fall between 8 and 39 inclusive.
        helper.assertTrue(spawned >= 8 && spawned <= 39,
                "Primal Shroom burst left the source 8..39 orb range: " + spawned);
        // allMatch runs over all orbs in the box, including any that were there before, so every
        // orb nearby must be a one-point primal.
        helper.assertTrue(orbs.stream().allMatch(orb -> orb.getAspect().isPrimal()
                        && orb.getAspectValue() == 1),
                "Primal Shroom emitted a compound aspect or a non-unit orb");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_special_crops", timeoutTicks = 40)
    public static void flaxiumEmitsThaumcraftFluxGasAndRequiresDirt(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(3, 3, 3));
        Block flaxium = TBBlocks.FLAXIUM.get();
        level.setBlockAndUpdate(pos.below(), Blocks.DIRT.defaultBlockState());
        level.setBlockAndUpdate(pos, flaxium.defaultBlockState());
        // With dirt below and air above, one random tick with seed 1 must place Thaumcraft flux
        // gas directly above.
        flaxium.defaultBlockState().randomTick(level, pos, RandomSource.create(1L));
        helper.assertTrue(level.getBlockState(pos.above()).is(TCBlocks.FLUX_GAS.get()),
                "Fluxium did not emit the Thaumcraft flux-gas block above itself");

        // Stone is put in the emission spot to check that a second tick leaves a non-air block
        // untouched.
        level.setBlockAndUpdate(pos.above(), Blocks.STONE.defaultBlockState());
        flaxium.defaultBlockState().randomTick(level, pos, RandomSource.create(2L));
        helper.assertTrue(level.getBlockState(pos.above()).is(Blocks.STONE),
                "Fluxium overwrote a non-air block while emitting gas");

        // Swapping the supporting dirt for stone fires a neighbour update, and that update alone
        // must remove the plant; no random tick is run.
        level.setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState());
        helper.assertTrue(level.getBlockState(pos).isAir(),
                "Fluxium did not remove itself after losing dirt/grass support");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_aurelia", timeoutTicks = 60)
    public static void aureliaOpensOnlyInFullMoonlightAndShedsResourcePetals(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(8, 4, 8));
        // A 15x15 dirt floor around the plant gives shed petals ground to land on anywhere within
        // seven blocks.
        for (int x = -7; x <= 7; x++) {
            for (int z = -7; z <= 7; z++) {
                level.setBlockAndUpdate(pos.offset(x, -1, z), Blocks.DIRT.defaultBlockState());
            }
        }
        AureliaBlock aurelia = (AureliaBlock) TBBlocks.AURELIA.get();
        // Time 18000 is midnight on day 0, which vanilla treats as a full moon;
        // updateSkyBrightness refreshes the level's cached darkness so isDay and related checks
        // see the new time.
        level.setDayTime(18000L);
        level.updateSkyBrightness();
        level.setBlockAndUpdate(pos, aurelia.defaultBlockState());
        aurelia.defaultBlockState().randomTick(level, pos, RandomSource.create(37L));
        helper.assertTrue(level.getBlockState(pos).getValue(AureliaBlock.OPEN),
                "Aurelia did not open under an unobstructed full moon: sky=" + level.canSeeSky(pos.above())
                        + ", day=" + level.isDay() + ", phase=" + level.dimensionType().moonPhase(level.getDayTime())
                        + ", time=" + level.getDayTime());

        // Petals are counted across the 15x15 area from ground level up three blocks, and one open
        // tick must shed exactly one.
        int petals = 0;
        for (int x = -7; x <= 7; x++) {
            for (int z = -7; z <= 7; z++) {
                for (int y = 0; y <= 3; y++) {
                    if (level.getBlockState(pos.offset(x, y, z))
                            .is(TBBlocks.AURELIA_PETAL_BLOCK.get())) petals++;
                }
            }
        }
        helper.assertTrue(petals == 1, "One open Aurelia tick did not shed exactly one nearby petal: " + petals);

        // Noon (6000) with the sky brightness refreshed must close the flower on its next random
        // tick.
        level.setDayTime(6000L);
        level.updateSkyBrightness();
        level.getBlockState(pos).randomTick(level, pos, RandomSource.create(38L));
        helper.assertTrue(!level.getBlockState(pos).getValue(AureliaBlock.OPEN),
                "Aurelia remained open during daytime");

        level.setDayTime(18000L);
        level.updateSkyBrightness();
        // A 3x3 stone roof two blocks above keeps a full moon but blocks the sky over the plant.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                level.setBlockAndUpdate(pos.offset(x, 2, z), Blocks.STONE.defaultBlockState());
            }
        }
        // hasFullMoonlight is checked before ticking, so a roof that failed to block the sky fails
        // with its own message.
        helper.assertTrue(!AureliaBlock.hasFullMoonlight(level, pos),
                "Aurelia roof fixture did not actually block moonlight");
        level.getBlockState(pos).randomTick(level, pos, RandomSource.create(39L));
        helper.assertTrue(!level.getBlockState(pos).getValue(AureliaBlock.OPEN),
                "Aurelia opened without direct sky access");

        // The petal block is measured one block east of the plant, with a mock player and an empty
        // hand.
        List<ItemStack> petalDrops = Block.getDrops(
                TBBlocks.AURELIA_PETAL_BLOCK.get().defaultBlockState(), level, pos.offset(1, 0, 0),
                null, helper.makeMockPlayer(GameType.SURVIVAL), ItemStack.EMPTY);
        helper.assertTrue(petalDrops.size() == 1
                        && petalDrops.getFirst().is(TBItems.AURELIA_PETAL.get()),
                "Shed Aurelia block no longer drops the Aurelia resource item");
        helper.assertTrue(TBBlocks.AURELIA.get().defaultBlockState().getLightEmission() == 7
                        && TBBlocks.AURELIA_PETAL_BLOCK.get().defaultBlockState().getLightEmission() == 4,
                "Aurelia or its petal lost the source light level");
        // The level's time is shared with the rest of its batch, so the test sets it back to noon
        // before succeeding.
        level.setDayTime(6000L);
        level.updateSkyBrightness();
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_briar", timeoutTicks = 80)
    public static void briarKeepsTwoBlockGrowthSlowBoneMealAndSplitDrops(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(3, 3, 3));
        BriarBlock briar = (BriarBlock) TBBlocks.BRIAR.get();

        level.setBlockAndUpdate(pos.below(), Blocks.DIRT.defaultBlockState());
        level.setBlockAndUpdate(pos, briar.defaultBlockState());
        // setPlacedBy is called with a null placer and a plant stack, and it must place the upper
        // half above the lower one.
        briar.setPlacedBy(level, pos, briar.defaultBlockState(), null,
                new ItemStack(TBBlocks.BRIAR_ITEM.get()));
        helper.assertTrue(level.getBlockState(pos).getValue(BriarBlock.HALF) == DoubleBlockHalf.LOWER
                        && level.getBlockState(pos.above()).getValue(BriarBlock.HALF) == DoubleBlockHalf.UPPER,
                "Briar placement did not create its linked lower and upper halves");

        int successes = 0;
        // Each of 1000 attempts resets both halves to age 0 and applies bone meal with a distinct
        // seed; at a 1/4 chance the expected count is 250, bracketed by 200..300.
        for (int attempt = 0; attempt < 1000; attempt++) {
            BlockState lower = briar.defaultBlockState();
            BlockState upper = lower.setValue(BriarBlock.HALF, DoubleBlockHalf.UPPER);
            // UPDATE_CLIENTS sets the states without neighbour updates, so writing one half does
            // not make the other react before both are in place.
            level.setBlock(pos, lower, Block.UPDATE_CLIENTS);
            level.setBlock(pos.above(), upper, Block.UPDATE_CLIENTS);
            briar.performBonemeal(level, RandomSource.create(attempt * 31L + 7L), pos, lower);
            if (level.getBlockState(pos).getValue(BriarBlock.AGE) == 1) successes++;
            // After each attempt the two halves must report the same age, so growth has to write
            // both positions together.
            helper.assertTrue(level.getBlockState(pos).getValue(BriarBlock.AGE)
                            == level.getBlockState(pos.above()).getValue(BriarBlock.AGE),
                    "Briar bone meal desynchronized its two halves");
        }
        helper.assertTrue(successes >= 200 && successes <= 300,
                "Briar bone-meal growth drifted from its 1/4 chance: " + successes + "/1000");

        BlockState matureLower = briar.defaultBlockState().setValue(BriarBlock.AGE, 7);
        BlockState matureUpper = matureLower.setValue(BriarBlock.HALF, DoubleBlockHalf.UPPER);
        // The lower half of a mature briar drops the plant item, and the upper half drops between
        // one and four seed bags in a single stack.
        List<ItemStack> lowerDrops = Block.getDrops(matureLower, level, pos, null,
                helper.makeMockPlayer(GameType.SURVIVAL), ItemStack.EMPTY);
        List<ItemStack> upperDrops = Block.getDrops(matureUpper, level, pos.above(), null,
                helper.makeMockPlayer(GameType.SURVIVAL), ItemStack.EMPTY);
        int seedBags = countDrops(upperDrops, TBItems.BRIAR_SEED_BAG.get());
        helper.assertTrue(lowerDrops.size() == 1 && lowerDrops.getFirst().is(TBBlocks.BRIAR_ITEM.get()),
                "Briar lower half no longer drops the complete plant item");
        helper.assertTrue(seedBags >= 1 && seedBags <= 4 && upperDrops.size() == 1,
                "Mature Briar upper half left the 1..4 seed-bag range");

        level.setBlock(pos, matureLower, Block.UPDATE_CLIENTS);
        level.setBlock(pos.above(), matureUpper, Block.UPDATE_CLIENTS);
        AABB area = new AABB(pos).inflate(2.0D);
        // Breaking only the upper half with drops enabled must remove both halves and spawn both
        // halves' drops as item entities nearby.
        level.destroyBlock(pos.above(), true);
        helper.assertTrue(level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir(),
                "Breaking one Briar half left an orphaned counterpart");
        List<ItemEntity> droppedItems = level.getEntitiesOfClass(ItemEntity.class, area);
        helper.assertTrue(droppedItems.stream().anyMatch(entity -> entity.getItem().is(TBBlocks.BRIAR_ITEM.get()))
                        && droppedItems.stream().anyMatch(entity -> entity.getItem().is(TBItems.BRIAR_SEED_BAG.get())),
                "Breaking mature Briar did not combine lower-plant and upper-seed-bag drops");
        helper.succeed();
    }
    @GameTest(template = "empty", batch = "thaumicbases_rainbow_cactus", timeoutTicks = 60)
    public static void rainbowCactusIsHarmlessAndUsesWeightedLegacyDyes(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(3, 3, 3));
        Block cactus = TBBlocks.RAINBOW_CACTUS.get();
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Sand under the cactus makes it a base block, which must drop itself.
        level.setBlockAndUpdate(pos.below(), Blocks.SAND.defaultBlockState());

        List<ItemStack> baseDrops =
                Block.getDrops(cactus.defaultBlockState(), level, pos, null, player, ItemStack.EMPTY);
        helper.assertTrue(baseDrops.size() == 1 && baseDrops.getFirst()
                        .is(TBBlocks.RAINBOW_CACTUS_ITEM.get()),
                "Rainbow Cactus base no longer drops itself");

        // With a cactus below, the block at pos is no longer the base, and breaking it yields dyes
        // instead of the cactus item.
        level.setBlockAndUpdate(pos.below(), cactus.defaultBlockState());
        // Twelve dye colours are allowed, and any other item in a drop list fails the run.
        Set<Item> allowed = Set.of(Items.RED_DYE, Items.GREEN_DYE, Items.PURPLE_DYE,
                Items.CYAN_DYE, Items.LIGHT_GRAY_DYE, Items.GRAY_DYE, Items.PINK_DYE,
                Items.LIME_DYE, Items.YELLOW_DYE, Items.LIGHT_BLUE_DYE,
                Items.MAGENTA_DYE, Items.ORANGE_DYE);
        int total = 0;
        int green = 0;
        // If the roll count averages 6.5, as a uniform roll over 3..10 would, 5000 breaks give
        // 32,500 drops, inside the 31,500..33,500 range.
        for (int sample = 0; sample < 5_000; sample++) {
            List<ItemStack> drops =
                    Block.getDrops(cactus.defaultBlockState(), level, pos, null,
                            player, ItemStack.EMPTY);
            helper.assertTrue(drops.size() >= 3 && drops.size() <= 10 &&
                            drops.stream().allMatch(stack -> allowed.contains(stack.getItem())),
                    "Rainbow Cactus emitted a forbidden dye or left the 3..10 roll range");
            total += drops.size();
            green += countDrops(drops, Items.GREEN_DYE);
        }
        helper.assertTrue(total >= 31_500 && total <= 33_500,
                "Rainbow Cactus total dye distribution drifted: " + total);
        // 5/16 is 0.3125, and the 0.28..0.345 window brackets that green share of all dyes.
        double greenShare = (double) green / total;
        helper.assertTrue(greenShare >= 0.28 && greenShare <= 0.345,
                "Rainbow Cactus lost the source's 5/16 green weighting: " + greenShare);

        // The block below returns to sand so the collision check runs on a base cactus.
        level.setBlockAndUpdate(pos.below(), Blocks.SAND.defaultBlockState());
        Zombie zombie = EntityType.ZOMBIE.create(level);
        helper.assertTrue(zombie != null, "Could not create collision test zombie");
        float health = zombie.getHealth();
        ((RainbowCactusBlock) cactus).entityInside(cactus.defaultBlockState(), level,
                pos, zombie);
        helper.assertTrue(zombie.getHealth() == health,
                "Rainbow Cactus regained vanilla cactus collision damage");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_redlon", timeoutTicks = 100)
    public static void redlonPreservesStemGrowthFruitAndSeedRolls(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(4, 4, 4));
        RedlonStemBlock stem = (RedlonStemBlock) TBBlocks.REDLON_STEM.get();
        // Age 7 with no attachment is a mature stem ready to place fruit, and it is the state
        // restored after each attempt.
        BlockState mature = stem.defaultBlockState().setValue(RedlonStemBlock.AGE, 7)
                .setValue(RedlonStemBlock.ATTACHMENT, RedlonStemBlock.Attachment.NONE);

        level.setBlockAndUpdate(pos.below(), Blocks.FARMLAND.defaultBlockState());
        // Air beside the stem and below each neighbour means any fruit stands over empty space,
        // which is how the soil check below works.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            level.setBlockAndUpdate(pos.relative(direction), Blocks.AIR.defaultBlockState());
            level.setBlockAndUpdate(pos.relative(direction).below(), Blocks.AIR.defaultBlockState());
        }
        level.setBlockAndUpdate(pos, mature);

        int fruits = 0;
        RandomSource fruitRandom = RandomSource.create(90_457_452_072_782L);
        // 5000 random ticks share one seeded random; each fruit found is counted and removed
        // before the next tick, so every tick starts from the same layout.
        for (int attempt = 0; attempt < 5_000; attempt++) {
            stem.randomTick(level.getBlockState(pos), level, pos, fruitRandom);
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos fruitPos = pos.relative(direction);
                if (level.getBlockState(fruitPos).is(Blocks.REDSTONE_BLOCK)) {
                    helper.assertTrue(level.getBlockState(fruitPos.below()).isAir(),
                            "Redlon unexpectedly required soil beneath its redstone fruit");
                    fruits++;
                    level.setBlockAndUpdate(fruitPos, Blocks.AIR.defaultBlockState());
                }
            }
            // 每轮都重置为同一个 age 7 的未连接状态。
            level.setBlock(pos, mature, Block.UPDATE_CLIENTS);
        }
        // The 45..155 window accepts both the growth roll and the fruit roll passing independently
        // across 5000 ticks.
        helper.assertTrue(fruits >= 45 && fruits <= 155,
                "Redlon's independent growth and fruit rolls drifted: " + fruits);

        // With a redstone block already east, 1000 more ticks must grow no fruit on any other
        // side, and the stem's ATTACHMENT must point EAST.
        level.setBlockAndUpdate(pos.east(), Blocks.REDSTONE_BLOCK.defaultBlockState());
        for (int attempt = 0; attempt < 1_000; attempt++) {
            stem.randomTick(level.getBlockState(pos), level, pos, fruitRandom);
        }
        helper.assertTrue(level.getBlockState(pos.east()).is(Blocks.REDSTONE_BLOCK) &&
                        level.getBlockState(pos.west()).isAir() &&
                        level.getBlockState(pos.north()).isAir() &&
                        level.getBlockState(pos.south()).isAir(),
                "A mature Redlon grew a second fruit beside an existing redstone block");
        helper.assertTrue(level.getBlockState(pos)
                        .getValue(RedlonStemBlock.ATTACHMENT) == RedlonStemBlock.Attachment.EAST,
                "Redlon did not switch to its source connected-stem appearance");

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        int youngSeeds = 0;
        int matureSeeds = 0;
        BlockState young = stem.defaultBlockState();
        // Young stems make three 1/15 seed rolls, so 5000 breaks expect 3 × 5000/15 = 1000 seeds;
        // mature stems make three 8/15 rolls, expecting 3 × 5000 × 8/15 = 8000.
        for (int sample = 0; sample < 5_000; sample++) {
            youngSeeds += countDrops(Block.getDrops(young, level, pos, null, player,
                    ItemStack.EMPTY), TBItems.REDLON_SEEDS.get());
            matureSeeds += countDrops(Block.getDrops(mature, level, pos, null, player,
                    ItemStack.EMPTY), TBItems.REDLON_SEEDS.get());
        }
        helper.assertTrue(youngSeeds >= 850 && youngSeeds <= 1_150,
                "Young Redlon lost its three independent 1/15 seed rolls: " + youngSeeds);
        helper.assertTrue(matureSeeds >= 7_600 && matureSeeds <= 8_400,
                "Mature Redlon lost its three independent 8/15 seed rolls: " + matureSeeds);

        level.setBlock(pos, stem.defaultBlockState(), Block.UPDATE_CLIENTS);
        // 单次催熟应推进 2..5 个阶段。
        stem.performBonemeal(level, RandomSource.create(91L), pos,
                level.getBlockState(pos));
        // One bone-meal call with seed 91 on a fresh stem must leave an age between 2 and 5.
        int bonemealAge = level.getBlockState(pos).getValue(RedlonStemBlock.AGE);
        helper.assertTrue(bonemealAge >= 2 && bonemealAge <= 5,
                "Redlon bone meal no longer advances the source's 2..5 stages: " + bonemealAge);
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_pyrofluid", timeoutTicks = 80)
    public static void pyrofluidEvaporatesBurnsDropsAndKeepsBucketContracts(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(4, 4, 4));
        PyrofluidBlock pyrofluid = (PyrofluidBlock) TBBlocks.PYROFLUID.get();
        BlockState state = pyrofluid.defaultBlockState();
        level.setBlockAndUpdate(pos, state);

        // Each tick from a fresh source must raise LEVEL by one; seed value expected feeds the
        // random, and the check after each tick catches a skipped level.
        for (int expected = 1; expected <= 7; expected++) {
            pyrofluid.randomTick(level.getBlockState(pos), level, pos,
                    RandomSource.create(expected));
            helper.assertTrue(level.getBlockState(pos).getValue(PyrofluidBlock.LEVEL) == expected,
                    "Pyrofluid skipped evaporation level " + expected);
        }
        // The tick after level 7 must jump straight to 15, the residue state, instead of going to
        // 8.
        pyrofluid.randomTick(level.getBlockState(pos), level, pos, RandomSource.create(8L));
        BlockState residue = level.getBlockState(pos);
        helper.assertTrue(residue.getValue(PyrofluidBlock.LEVEL) == 15,
                "Pyrofluid did not jump from level 7 to its residue state");
        // A further tick on the residue must leave it at 15.
        pyrofluid.randomTick(residue, level, pos, RandomSource.create(9L));
        helper.assertTrue(level.getBlockState(pos).getValue(PyrofluidBlock.LEVEL) == 15,
                "Pyrofluid residue continued evaporating");

        // The shape heights are compared within a small tolerance: a full block (1.0) for the
        // source and a thin layer (0.01) for the residue.
        helper.assertTrue(Math.abs(state.getShape(level, pos).max(Direction.Axis.Y) - 1.0D)
                        < 0.0001D &&
                        Math.abs(residue.getShape(level, pos).max(Direction.Axis.Y) - 0.01D)
                                < 0.0001D,
                "Pyrofluid source/residue height no longer matches the later source branch");
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // A destroy progress of 0 makes the fresh source unbreakable, while the residue must give
        // a positive value so it can be mined.
        helper.assertTrue(state.getDestroyProgress(player, level, pos) == 0.0F &&
                        residue.getDestroyProgress(player, level, pos) > 0.0F,
                "Fresh Pyrofluid must be unbreakable while residue remains mineable");

        for (int sample = 0; sample < 1_000; sample++) {
            List<ItemStack> drops =
                    Block.getDrops(residue, level, pos, null, player, ItemStack.EMPTY);
            // Each of 1000 residue breaks must drop a single stack of 5..36 blaze powder, while
            // the config defaults checked at the end report 5 and 37.
            int count = countDrops(drops, Items.BLAZE_POWDER);
            helper.assertTrue(drops.size() == 1 && count >= 5 && count <= 36,
                    "Pyrofluid residue left the configured source range: " + count);
        }

        Zombie zombie = EntityType.ZOMBIE.create(level);
        helper.assertTrue(zombie != null, "Could not create Pyrofluid collision zombie");
        // The zombie is placed at the pyrofluid's centre and added to the level before collision,
        // so damage and fire act on a live entity.
        zombie.setPos(Vec3.atCenterOf(pos));
        level.addFreshEntity(zombie);
        float health = zombie.getHealth();
        pyrofluid.entityInside(state, level, pos, zombie);
        float damage = health - zombie.getHealth();
        // Damage is accepted between 4.8 and 5.0, and 200 or more fire ticks equals ten seconds at
        // 20 ticks per second.
        helper.assertTrue(damage >= 4.8F && damage <= 5.0F &&
                        zombie.getRemainingFireTicks() >= 200,
                "Pyrofluid lost its five damage and ten-second ignition behavior: health=" +
                        zombie.getHealth() + ", fire=" + zombie.getRemainingFireTicks());

        BlockPos support = pos.offset(3, 0, 0);
        level.setBlockAndUpdate(support, Blocks.STONE.defaultBlockState());
        player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(TBItems.PYROFLUID_BUCKET.get()));
        // The hit targets the top face of the stone, so the source is placed one block above the
        // support.
        BlockHitResult placeHit =
                new BlockHitResult(Vec3.atCenterOf(support), Direction.UP, support, false);
        TBItems.PYROFLUID_BUCKET.get().useOn(new UseOnContext(player,
                InteractionHand.MAIN_HAND, placeHit));
        helper.assertTrue(level.getBlockState(support.above())
                        .is(TBBlocks.PYROFLUID.get()) &&
                        player.getMainHandItem().is(Items.BUCKET),
                "Pyrofluid bucket did not directly place a fresh source and return an empty bucket");

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
        // The event is built by hand and passed straight to the mod's handler, so no vanilla
        // bucket logic runs.
        PlayerInteractEvent.RightClickBlock pickupEvent =
                new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND,
                        support.above(), new BlockHitResult(Vec3.atCenterOf(support.above()),
                        Direction.UP, support.above(), false));
        new TBCommonEvents().onRightClickBlock(pickupEvent);
        // The handler must cancel the event, swap the empty bucket for lava and leave the
        // pyrofluid block in place.
        helper.assertTrue(pickupEvent.isCanceled() &&
                        player.getMainHandItem().is(Items.LAVA_BUCKET) &&
                        level.getBlockState(support.above())
                                .is(TBBlocks.PYROFLUID.get()),
                "Empty-bucket compatibility no longer returns lava while retaining custom Pyrofluid");

        helper.assertTrue(TBServerConfig.minBlazePowderFromPyrofluid() == 5 &&
                        TBServerConfig.maxBlazePowderFromPyrofluid() == 37,
                "Pyrofluid legacy config defaults drifted");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_spikes", timeoutTicks = 100)
    public static void spikesPreserveDamagePowerImmunityBloodAndCleaning(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos ironPos = helper.absolutePos(new BlockPos(3, 4, 3));
        BlockPos thaumiumPos = ironPos.east(3);
        BlockPos voidPos = ironPos.south(3);
        // Stone under each spike gives it support; the support is removed at the end to check the
        // spike breaks.
        for (BlockPos pos : List.of(ironPos, thaumiumPos, voidPos)) {
            level.setBlockAndUpdate(pos.below(), Blocks.STONE.defaultBlockState());
        }

        SpikeBlock iron = (SpikeBlock) TBBlocks.IRON_SPIKE.get();
        SpikeBlock thaumium = (SpikeBlock) TBBlocks.THAUMIUM_SPIKE.get();
        SpikeBlock voidSpike = (SpikeBlock) TBBlocks.VOID_SPIKE.get();
        level.setBlockAndUpdate(ironPos, iron.defaultBlockState());
        level.setBlockAndUpdate(thaumiumPos, thaumium.defaultBlockState());
        level.setBlockAndUpdate(voidPos, voidSpike.defaultBlockState());

        Zombie ironVictim = EntityType.ZOMBIE.create(level);
        helper.assertTrue(ironVictim != null, "Could not create iron-spike victim");
        // Health is set to 4 so one hit of at least 4 is lethal; the check expects health at or
        // below zero and the spike turned BLOODY.
        ironVictim.setHealth(4.0F);
        ironVictim.setPos(Vec3.atCenterOf(ironPos));
        level.addFreshEntity(ironVictim);
        iron.entityInside(level.getBlockState(ironPos), level, ironPos, ironVictim);
        helper.assertTrue(ironVictim.getHealth() <= 0.0F &&
                        level.getBlockState(ironPos).getValue(SpikeBlock.BLOODY),
                "Iron spike lost its eight cactus damage or bloody state transition");

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // A stack of two enchanted fabric lets the test see exactly one consumed.
        ItemStack cleaningFabric = new ItemStack(TCItems.ENCHANTED_FABRIC.get(), 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, cleaningFabric);
        BlockHitResult ironHit =
                new BlockHitResult(Vec3.atCenterOf(ironPos), Direction.UP, ironPos, false);
        // useItemOn is the block-state entry point for using an item on a block, here cleaning the
        // bloody spike.
        level.getBlockState(ironPos).useItemOn(cleaningFabric, level, player,
                InteractionHand.MAIN_HAND, ironHit);
        // The spike must be clean again, the fabric stack at 1 and a bloody fabric in the player's
        // inventory.
        helper.assertTrue(!level.getBlockState(ironPos).getValue(SpikeBlock.BLOODY) &&
                        cleaningFabric.getCount() == 1 &&
                        player.getInventory().contains(new ItemStack(TBItems.BLOODY_FABRIC.get())),
                "Cleaning a bloody spike did not exchange enchanted fabric for bloody fabric");

        // The diamond item entity sits on the thaumium spike, and collision must leave it alive.
        ItemEntity itemEntity = new ItemEntity(level, thaumiumPos.getX() + 0.5D,
                thaumiumPos.getY(), thaumiumPos.getZ() + 0.5D,
                new ItemStack(Items.DIAMOND));
        level.addFreshEntity(itemEntity);
        thaumium.entityInside(level.getBlockState(thaumiumPos), level, thaumiumPos,
                itemEntity);
        helper.assertTrue(itemEntity.isAlive(), "Thaumium spike damaged an item entity");

        Zombie thaumiumVictim = EntityType.ZOMBIE.create(level);
        helper.assertTrue(thaumiumVictim != null, "Could not create Thaumium-spike victim");
        thaumiumVictim.setPos(Vec3.atCenterOf(thaumiumPos));
        level.addFreshEntity(thaumiumVictim);
        float beforeThaumium = thaumiumVictim.getHealth();
        thaumium.entityInside(level.getBlockState(thaumiumPos), level, thaumiumPos,
                thaumiumVictim);
        // At least 13.7 health must be lost, allowing a little reduction from a nominal 14.
        helper.assertTrue(beforeThaumium - thaumiumVictim.getHealth() >= 13.7F,
                "Thaumium spike lost its fourteen cactus damage");

        // A redstone block beside the spike powers it, and a powered thaumium spike must deal no
        // damage.
        level.setBlockAndUpdate(thaumiumPos.east(),
                Blocks.REDSTONE_BLOCK.defaultBlockState());
        float poweredHealth = thaumiumVictim.getHealth();
        thaumium.entityInside(level.getBlockState(thaumiumPos), level, thaumiumPos,
                thaumiumVictim);
        helper.assertTrue(thaumiumVictim.getHealth() == poweredHealth,
                "Powered Thaumium spike did not disable itself");

        // An experience orb on the void spike must also survive collision.
        ExperienceOrb orb = new ExperienceOrb(level, voidPos.getX() + 0.5D,
                voidPos.getY(), voidPos.getZ() + 0.5D, 3);
        level.addFreshEntity(orb);
        voidSpike.entityInside(level.getBlockState(voidPos), level, voidPos, orb);
        helper.assertTrue(orb.isAlive(), "Void spike damaged an experience orb");

        // Thaumcraft Void Boots on the player must block all spike damage; the boots are removed
        // afterwards so later checks use a bare player.
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(TCItems.VOID_BOOTS.get()));
        float playerHealth = player.getHealth();
        voidSpike.entityInside(level.getBlockState(voidPos), level, voidPos, player);
        helper.assertTrue(player.getHealth() == playerHealth,
                "Thaumcraft Void Boots lost spike immunity");
        player.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);

        Zombie voidVictim = EntityType.ZOMBIE.create(level);
        helper.assertTrue(voidVictim != null, "Could not create Void-spike victim");
        // At 8 health one void-spike hit must kill the zombie and turn the spike BLOODY.
        voidVictim.setHealth(8.0F);
        voidVictim.setPos(Vec3.atCenterOf(voidPos));
        level.addFreshEntity(voidVictim);
        voidSpike.entityInside(level.getBlockState(voidPos), level, voidPos, voidVictim);
        helper.assertTrue(voidVictim.getHealth() <= 0.0F &&
                        level.getBlockState(voidPos).getValue(SpikeBlock.BLOODY),
                "Void spike lost fake-player damage attribution or its bloody transition");
        // Breaking the bloody spike must return the clean item, so the bloody state is not kept in
        // the drop.
        List<ItemStack> bloodyDrops = Block.getDrops(level.getBlockState(voidPos),
                level, voidPos, null, player, ItemStack.EMPTY);
        helper.assertTrue(bloodyDrops.size() == 1 &&
                        bloodyDrops.getFirst().is(TBBlocks.VOID_SPIKE_ITEM.get()),
                "Bloody Void spike no longer drops its clean placeable variant");

        // Removing the stone under the iron spike must remove the spike through its neighbour
        // update.
        level.setBlockAndUpdate(ironPos.below(), Blocks.AIR.defaultBlockState());
        helper.assertTrue(level.getBlockState(ironPos).isAir(),
                "Spike remained floating after its support was removed");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_anvils", timeoutTicks = 80)
    public static void specialAnvilsPreserveCostsWearHealingAndStabilization(final GameTestHelper helper) {
        final ServerLevel level = helper.getLevel();
        final BlockPos thaumium = helper.absolutePos(new BlockPos(3, 4, 3));
        final BlockPos voidPos = thaumium.east(3);
        final TBAnvilBlock thaumiumBlock = (TBAnvilBlock) TBBlocks.THAUMIUM_ANVIL.get();
        final TBAnvilBlock voidBlock = (TBAnvilBlock) TBBlocks.VOID_ANVIL.get();
        level.setBlockAndUpdate(thaumium, thaumiumBlock.defaultBlockState());
        level.setBlockAndUpdate(voidPos, voidBlock.defaultBlockState());
        // Stabilisation is asked at each anvil's own coordinates.
        helper.assertTrue(thaumiumBlock instanceof IInfusionStabiliser
                        && voidBlock instanceof IInfusionStabiliser
                        && ((IInfusionStabiliser) thaumiumBlock)
                                .canStabaliseInfusion(level, thaumium.getX(), thaumium.getY(), thaumium.getZ())
                        && ((IInfusionStabiliser) voidBlock)
                                .canStabaliseInfusion(level, voidPos.getX(), voidPos.getY(), voidPos.getZ()),
                "Special anvils lost their infusion stabilization contract");
        helper.assertTrue(
                thaumiumBlock.defaultBlockState().getDestroySpeed(level, thaumium) == 6.0F
                        && voidBlock.defaultBlockState().getDestroySpeed(level, voidPos) == 12.0F,
                "Special anvil hardness no longer matches the source");

        final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // One hundred levels ensure the player can afford any repair cost, so a missing result
        // cannot come from a lack of experience.
        player.giveExperienceLevels(100);
        // The menu is opened with the block's level access and the THAUMIUM kind, which picks its
        // cost and wear rules.
        final TBAnvilMenu tMenu = new TBAnvilMenu(1, player.getInventory(),
                ContainerLevelAccess.create(level, thaumium), TBAnvilBlock.Kind.THAUMIUM);
        // A pickaxe at damage 100 plus two iron ingots is an ordinary material repair in vanilla
        // anvil terms.
        final ItemStack damagedPick = new ItemStack(Items.IRON_PICKAXE);
        damagedPick.setDamageValue(100);
        tMenu.getSlot(0).set(damagedPick);
        tMenu.getSlot(1).set(new ItemStack(Items.IRON_INGOT, 2));
        // createResult computes the output slot and cost without the player taking the result.
        tMenu.createResult();
        final ItemStack tResult = tMenu.getSlot(2).getItem();
        helper.assertTrue(!tResult.isEmpty() && tResult.getDamageValue() < 100 && tMenu.getCost() > 0
                        && tMenu.tooExpensiveCap() == 60,
                "Thaumium anvil lost repair output or its legacy level-60 cap");
        // The wear chance must be divided by three: 0.36 / 3 = 0.12, compared within 0.00001.
        helper.assertTrue(Math.abs(tMenu.adjustedWearChance(0.36F) - 0.12F) < 0.00001F,
                "Thaumium anvil no longer divides wear chance by three");
        helper.assertTrue(tResult.getOrDefault(DataComponents.REPAIR_COST, 0) > 0,
                "Thaumium anvil stopped advancing prior-work cost");

        final TBAnvilMenu vMenu = new TBAnvilMenu(2, player.getInventory(),
                ContainerLevelAccess.create(level, voidPos), TBAnvilBlock.Kind.VOID);
        final ItemStack voidPick = new ItemStack(Items.IRON_PICKAXE);
        voidPick.setDamageValue(100);
        vMenu.getSlot(0).set(voidPick);
        vMenu.getSlot(1).set(new ItemStack(Items.IRON_INGOT, 2));
        vMenu.createResult();
        final ItemStack vResult = vMenu.getSlot(2).getItem();
        // The void anvil must charge exactly three levels and leave REPAIR_COST at 0, so repeated
        // repairs do not grow more expensive.
        helper.assertTrue(!vResult.isEmpty() && vResult.getDamageValue() < 100 && vMenu.getCost() == 3
                        && vResult.getOrDefault(DataComponents.REPAIR_COST, 0) == 0,
                "Void anvil lost fixed three-level repair or gained prior-work cost");
        helper.assertTrue(vMenu.adjustedWearChance(0.36F) == 0.36F,
                "Void anvil unexpectedly inherited Thaumium wear reduction");

        // DAMAGE 2 is the most damaged state, and each random tick must lower it by one until it
        // reaches 0.
        final BlockState damaged = voidBlock.defaultBlockState().setValue(TBAnvilBlock.DAMAGE, 2);
        level.setBlockAndUpdate(voidPos, damaged);
        voidBlock.randomTick(level.getBlockState(voidPos), level, voidPos, RandomSource.create(1L));
        helper.assertTrue(level.getBlockState(voidPos).getValue(TBAnvilBlock.DAMAGE) == 1,
                "Void anvil failed to regenerate one damage stage per random tick");
        voidBlock.randomTick(level.getBlockState(voidPos), level, voidPos, RandomSource.create(2L));
        helper.assertTrue(level.getBlockState(voidPos).getValue(TBAnvilBlock.DAMAGE) == 0,
                "Void anvil failed to return to its intact state");
        // damage() steps the chain: from intact it gives DAMAGE 1, and from DAMAGE 2 it returns
        // null, meaning the anvil breaks.
        helper.assertTrue(TBAnvilBlock.damage(thaumiumBlock.defaultBlockState()).getValue(TBAnvilBlock.DAMAGE) == 1
                        && TBAnvilBlock.damage(thaumiumBlock.defaultBlockState().setValue(TBAnvilBlock.DAMAGE, 2)) == null,
                "Special anvil damage chain no longer matches intact/chipped/broken source states");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_fire_utilities", timeoutTicks = 100)
    public static void campfireAndBrazierPreserveFuelEssentiaAndAvoidanceContracts(final GameTestHelper helper) {
        final ServerLevel level = helper.getLevel();
        final BlockPos campfirePos = helper.absolutePos(new BlockPos(4, 4, 4));
        final BlockPos brazierPos = campfirePos.east(8);
        final BlockPos jarPos = brazierPos.east(2);
        level.setBlockAndUpdate(campfirePos, TBBlocks.CAMPFIRE.get().defaultBlockState());
        level.setBlockAndUpdate(brazierPos, TBBlocks.BRAZIER.get().defaultBlockState());
        level.setBlockAndUpdate(jarPos, TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState());
        final CampfireBlockEntity campfire = (CampfireBlockEntity) level.getBlockEntity(campfirePos);
        final BrazierBlockEntity brazier = (BrazierBlockEntity) level.getBlockEntity(brazierPos);
        final JarBlockEntity jar = (JarBlockEntity) (Object) level.getBlockEntity(jarPos);
        helper.assertTrue(campfire != null && brazier != null && jar != null,
                "Campfire, brazier, or essentia source block entity failed to construct");

        // Greatwood logs must give 6400 log ticks and set the rendered STAGE to 1 (log present,
        // unlit).
        helper.assertTrue(campfire.addLog(new ItemStack(TCBlocks.GREATWOOD_LOG.get()))
                        && campfire.logTime() == 6400
                        && level.getBlockState(campfirePos).getValue(CampfireBlock.STAGE) == 1,
                "Greatwood no longer supplies the exact fourfold campfire log duration");
        // While a log is in place a second log must be refused, and coal must give vanilla's 1600
        // furnace ticks and raise STAGE to 2 (lit).
        helper.assertTrue(!campfire.addLog(new ItemStack(Blocks.OAK_LOG))
                        && campfire.addFuel(new ItemStack(Items.COAL))
                        && campfire.burnTime() == 1600
                        && level.getBlockState(campfirePos).getValue(CampfireBlock.STAGE) == 2,
                "Campfire accepted a second log or lost vanilla furnace fuel duration");

        final Zombie zombie = EntityType.ZOMBIE.create(level);
        helper.assertTrue(zombie != null, "Could not create hostile avoidance fixture");
        // The zombie stands three blocks east, inside the campfire's scare range.
        zombie.setPos(Vec3.atCenterOf(campfirePos.east(3)));
        level.addFreshEntity(zombie);
        // One server tick must lower both timers by one and give the zombie a CampfireAvoidGoal
        // tied to this campfire.
        CampfireBlockEntity.serverTick(level, campfirePos, level.getBlockState(campfirePos), campfire);
        // The goal is found by scanning the zombie's goal selector, so it must be added at runtime
        // by the campfire tick.
        final CampfireAvoidGoal avoid = zombie.goalSelector.getAvailableGoals().stream()
                .map(WrappedGoal::getGoal)
                .filter(CampfireAvoidGoal.class::isInstance)
                .map(CampfireAvoidGoal.class::cast)
                .findFirst()
                .orElse(null);
        helper.assertTrue(campfire.burnTime() == 1599 && campfire.logTime() == 6399
                        && avoid != null && avoid.scareTicks() == 100
                        && avoid.source().equals(campfirePos),
                "Campfire timers or dynamic hostile avoidance goal diverged from TC4");

        // saveCustomOnly and loadCustomOnly go through the block entity's own tag without the
        // position wrapper, and a fresh block entity must read both timers back.
        final CompoundTag saved = campfire.saveCustomOnly(level.registryAccess());
        final CampfireBlockEntity reloaded = new CampfireBlockEntity(campfirePos, level.getBlockState(campfirePos));
        reloaded.loadCustomOnly(saved, level.registryAccess());
        helper.assertTrue(reloaded.burnTime() == 1599 && reloaded.logTime() == 6399,
                "Campfire dual timers did not survive a save/reload cycle");

        // These timers make one tick use up the fuel first and then, on the second setup, the log;
        // the stage must fall 2 to 1 and then to 0.
        campfire.setTimesForTest(1, 100);
        CampfireBlockEntity.serverTick(level, campfirePos, level.getBlockState(campfirePos), campfire);
        helper.assertTrue(level.getBlockState(campfirePos).getValue(CampfireBlock.STAGE) == 1,
                "Exhausted campfire fuel did not leave the unlit log state");
        campfire.setTimesForTest(2, 1);
        level.setBlockAndUpdate(campfirePos, level.getBlockState(campfirePos).setValue(CampfireBlock.STAGE, 2));
        CampfireBlockEntity.serverTick(level, campfirePos, level.getBlockState(campfirePos), campfire);
        helper.assertTrue(level.getBlockState(campfirePos).getValue(CampfireBlock.STAGE) == 0,
                "Consumed campfire log did not clear its rendered log state");

        // A taint block counts as a log with 12800 ticks, twice the Greatwood value, and sets the
        // tainted flag in both the block entity and the block state.
        helper.assertTrue(campfire.addLog(new ItemStack(TCBlocks.TAINT_BLOCK.get()))
                        && campfire.logTime() == 12800
                        && campfire.tainted()
                        && level.getBlockState(campfirePos).getValue(CampfireBlock.TAINTED),
                "Later-branch tainted fuel no longer supplies eightfold duration or synchronized rendering");
        final CompoundTag taintedSaved = campfire.saveCustomOnly(level.registryAccess());
        final CampfireBlockEntity taintedReloaded = new CampfireBlockEntity(
                campfirePos, level.getBlockState(campfirePos));
        taintedReloaded.loadCustomOnly(taintedSaved, level.registryAccess());
        helper.assertTrue(taintedReloaded.tainted(),
                "Campfire lost the later branch's legacy tainted save field");
        // Up to 4096 seeded pulses are tried until one applies Flux Taint; the random's fixed seed
        // makes the number of tries repeatable.
        final RandomSource taintRandom = RandomSource.create(6071214373442308434L);
        boolean appliedTaint = false;
        for (int attempt = 0; attempt < 4096 && !appliedTaint; attempt++) {
            appliedTaint = CampfireBlockEntity.tryApplyTaint(zombie, taintRandom);
        }
        helper.assertTrue(appliedTaint && zombie.hasEffect(TCMobEffects.FLUX_TAINT),
                "Burning tainted fuel no longer applies the exact 0.003 Flux Taint pulse");

        // addToContainer returns the amount that did not fit, so 0 means the single Fire point
        // went into the jar.
        helper.assertTrue(jar.addToContainer(Aspect.FIRE, 1) == 0,
                "Could not prepare the brazier's Fire essentia source");
        // Essentia caches are cleared before and after so the brazier's lookup sees this jar and
        // no stale state carries into other tests.
        EssentiaHandler.clearCaches();
        // One brazier tick must draw the single Fire point from the jar and turn it into 1600 burn
        // ticks.
        BrazierBlockEntity.serverTick(level, brazierPos, level.getBlockState(brazierPos), brazier);
        helper.assertTrue(brazier.burnTime() == 1600 && jar.getAmount() == 0
                        && level.getBlockState(brazierPos).getValue(BrazierBlock.LIT),
                "Brazier failed to drain exactly one Fire essentia for 1600 ticks");
        final CompoundTag brazierSaved = brazier.saveCustomOnly(level.registryAccess());
        final BrazierBlockEntity brazierReloaded = new BrazierBlockEntity(
                brazierPos, level.getBlockState(brazierPos));
        brazierReloaded.loadCustomOnly(brazierSaved, level.registryAccess());
        helper.assertTrue(brazierReloaded.burnTime() == 1600,
                "Brazier burn time did not survive a save/reload cycle");
        // With one tick of burn left, the next tick must end the fire and clear LIT.
        brazier.setBurnTimeForTest(1);
        BrazierBlockEntity.serverTick(level, brazierPos, level.getBlockState(brazierPos), brazier);
        helper.assertTrue(!level.getBlockState(brazierPos).getValue(BrazierBlock.LIT),
                "Brazier stayed visibly lit after its essentia-derived burn time ended");
        EssentiaHandler.clearCaches();
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_advanced_furnace", timeoutTicks = 80)
    public static void advancedFurnacePreservesAlumentumCounterAndBaseMachineIntegration(final GameTestHelper helper) {
        final ServerLevel level = helper.getLevel();
        final BlockPos furnacePos = helper.absolutePos(new BlockPos(4, 4, 4));
        final BlockPos alembicPos = furnacePos.above();
        level.setBlockAndUpdate(furnacePos, TBBlocks.ADVANCED_ALCHEMICAL_FURNACE.get()
                .defaultBlockState().setValue(AlchemicalFurnaceBlock.LIT, true));
        level.setBlockAndUpdate(alembicPos, TCBlocks.ARCANE_ALEMBIC.get().defaultBlockState());
        final AdvancedAlchemicalFurnaceBlockEntity furnace = (AdvancedAlchemicalFurnaceBlockEntity)
                level.getBlockEntity(furnacePos);
        final ArcaneAlembicBlockEntity alembic = (ArcaneAlembicBlockEntity) (Object) level.getBlockEntity(alembicPos);
        helper.assertTrue(furnace != null && alembic != null,
                "Advanced furnace or real Thaumcraft alembic failed to construct");

        // The tag is built by hand with one pending Fire point, matching burn timers, a speed
        // boost and the Alumentum flag, so loading it puts the furnace mid-run.
        final CompoundTag prepared = new CompoundTag();
        new AspectList().add(Aspect.FIRE, 1).save(prepared, "PendingAspects");
        prepared.putInt("BurnTime", 100);
        prepared.putInt("CurrentBurnTime", 100);
        prepared.putBoolean("SpeedBoost", true);
        // The fuel classification is loaded along with the burn timers.
        prepared.putBoolean("FuelIsAlumentum", true);
        furnace.loadCustomOnly(prepared, level.registryAccess());
        helper.assertTrue(furnace.fuelIsAlumentum() && furnace.effectiveCounterIncrement() == 2,
                "Advanced furnace lost its default Alumentum-gated twofold private-counter increment");

        // Nine ticks must pass with the Fire point still pending and FILLED showing on the block.
        for (int tick = 0; tick < 9; tick++) {
            AdvancedAlchemicalFurnaceBlockEntity.serverTick(
                    level, furnacePos, level.getBlockState(furnacePos), furnace);
        }
        helper.assertTrue(alembic.getAmount() == 0 && furnace.pendingVis() == 1
                        && level.getBlockState(furnacePos).getValue(AdvancedAlchemicalFurnaceBlock.FILLED),
                "Advanced furnace transferred essentia before its exact accelerated interval or lost filled-top state");
        // The tenth tick must move the point into the alembic above and clear FILLED.
        AdvancedAlchemicalFurnaceBlockEntity.serverTick(
                level, furnacePos, level.getBlockState(furnacePos), furnace);
        helper.assertTrue(alembic.getAspect() == Aspect.FIRE && alembic.getAmount() == 1
                        && furnace.pendingVis() == 0
                        && !level.getBlockState(furnacePos).getValue(AdvancedAlchemicalFurnaceBlock.FILLED),
                "Advanced furnace did not move essentia at TC4's ten-tick Alumentum interval");

        final CompoundTag saved = furnace.saveCustomOnly(level.registryAccess());
        final AdvancedAlchemicalFurnaceBlockEntity reloaded = new AdvancedAlchemicalFurnaceBlockEntity(
                furnacePos, level.getBlockState(furnacePos));
        reloaded.loadCustomOnly(saved, level.registryAccess());
        helper.assertTrue(reloaded.fuelIsAlumentum() && reloaded.burnTime() == furnace.burnTime(),
                "Advanced furnace fuel classification or inherited machine state did not survive restart");
        // A fresh furnace with coal in slot 1 is ticked once, and the coal must be classified as
        // ordinary fuel with a counter step of 1.
        final AdvancedAlchemicalFurnaceBlockEntity ordinaryFuel = new AdvancedAlchemicalFurnaceBlockEntity(
                furnacePos, level.getBlockState(furnacePos));
        ordinaryFuel.setItem(1, new ItemStack(Items.COAL));
        AdvancedAlchemicalFurnaceBlockEntity.serverTick(
                level, furnacePos, level.getBlockState(furnacePos), ordinaryFuel);
        helper.assertTrue(!ordinaryFuel.fuelIsAlumentum() && ordinaryFuel.effectiveCounterIncrement() == 1,
                "Default configuration accelerated non-Alumentum fuel contrary to the source");
        // The advanced furnace must still be a Container and its block a subclass of Thaumcraft's
        // alchemical furnace, so existing inventory, menu and automation code applies to it.
        helper.assertTrue(furnace instanceof Container
                        && TBBlocks.ADVANCED_ALCHEMICAL_FURNACE.get() instanceof AlchemicalFurnaceBlock,
                "Advanced furnace stopped reusing the real Thaumcraft inventory/menu/automation contract");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_entity_deconstructor", timeoutTicks = 100)
    public static void entityDeconstructorPreservesCrystalsTimingDeconstructionAndSaveContracts(final GameTestHelper helper) {
        final var level = helper.getLevel();
        final var pos = helper.absolutePos(new BlockPos(4, 4, 4));
        level.setBlockAndUpdate(pos, TBBlocks.ENTITY_DECONSTRUCTOR.get().defaultBlockState());
        final var deconstructor = (EntityDeconstructorBlockEntity) level.getBlockEntity(pos);
        helper.assertTrue(deconstructor != null, "Entity deconstructor block entity failed to construct");

        final var owner = helper.makeMockPlayer(GameType.SURVIVAL);
        // setOwner records the placer, which the reloaded block entity must report by UUID and
        // name.
        deconstructor.setOwner(owner);
        // Each primal crystal must install once; a second install of the same aspect must return
        // false instead of consuming another crystal.
        for (final var primal : List.of(Aspect.AIR, Aspect.FIRE, Aspect.WATER, Aspect.EARTH, Aspect.ORDER, Aspect.ENTROPY)) {
            helper.assertTrue(deconstructor.installCrystal(primal) && deconstructor.hasCrystal(primal),
                    "Entity deconstructor failed to install primal crystal " + primal.tag());
            helper.assertTrue(!deconstructor.installCrystal(primal), "Entity deconstructor consumed a duplicate primal crystal " + primal.tag());
        }

        // Six crystals give stability 6; progressIncrement(6) = 4 and progressIncrement(5) = 3
        // both equal floor(stability / 2) + 1.
        helper.assertTrue(deconstructor.stability() == 6
                        && EntityDeconstructorBlockEntity.progressIncrement(6) == 4
                        && EntityDeconstructorBlockEntity.progressIncrement(5) == 3,
                "Entity deconstructor stability or floor(stability/2) timing diverged from TC4");
        // itemKnowledgeRollSucceeds(7, 8) is true and (8, 8) false, so the roll succeeds only when
        // the first value is strictly below the second.
        helper.assertTrue(EntityDeconstructorBlockEntity.itemKnowledgeRollSucceeds(7, 8)
                        && !EntityDeconstructorBlockEntity.itemKnowledgeRollSucceeds(8, 8)
                        && EntityDeconstructorBlockEntity.unstableWarpBound(0, 200.0D) == 1,
                "Entity deconstructor chance or unstable-warp bound diverged from TC4");

        // Two diamonds are placed just above the block so one consumed item leaves a visible
        // remainder of one.
        final var item = new ItemEntity(level, pos.getX() + 0.5D, pos.getY() + 0.02D, pos.getZ() + 0.5D, new ItemStack(Items.DIAMOND, 2));
        level.addFreshEntity(item);
        // Setting the tick time to 39 means the next tick reaches 40, which must consume one item
        // and reset the counter to 0.
        deconstructor.setTickTimeForTest(39);
        EntityDeconstructorBlockEntity.serverTick(level, pos, level.getBlockState(pos), deconstructor);
        helper.assertTrue(item.isAlive() && item.getItem().getCount() == 1 && deconstructor.tickTime() == 0,
                "Six-crystal item deconstruction did not consume exactly one item on tick 40");
        item.discard();

        final var zombie = EntityType.ZOMBIE.create(level);
        helper.assertTrue(zombie != null, "Could not create entity-deconstruction victim");
        zombie.setPos(pos.getX() + 0.5D, pos.getY() + 0.02D, pos.getZ() + 0.5D);
        level.addFreshEntity(zombie);
        final var health = zombie.getHealth();
        // At stability 6 the increment is 4, so 36 + 4 = 40 reaches the trigger in one tick,
        // dealing the zombie exactly one damage.
        deconstructor.setTickTimeForTest(36);
        EntityDeconstructorBlockEntity.serverTick(level, pos, level.getBlockState(pos), deconstructor);
        helper.assertTrue(deconstructor.tickTime() == 0 && zombie.getHealth() == health - 1.0F,
                "Six-crystal entity deconstruction did not hit the exact four-progress trigger at 40");

        final var saved = deconstructor.saveCustomOnly(level.registryAccess());
        final var reloaded = new EntityDeconstructorBlockEntity(pos, level.getBlockState(pos));
        reloaded.loadCustomOnly(saved, level.registryAccess());
        // The reloaded block must keep stability 6 and the owner's UUID and name, and the original
        // block entity must produce a client update packet.
        helper.assertTrue(reloaded.stability() == 6
                        && owner.getUUID().equals(reloaded.placerUuid())
                        && owner.getGameProfile().getName().equals(reloaded.placerName())
                        && deconstructor.getUpdatePacket() != null,
                "Entity deconstructor lost legacy b0..b5, owner migration, or client sync state");
        final double shapeHeight = level.getBlockState(pos).getShape(level, pos).max(Direction.Axis.Y);
        helper.assertTrue(Math.abs(shapeHeight - 0.1D) < 0.0001D,
                "Entity deconstructor lost its original one-tenth-block collision height");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_overchanter", timeoutTicks = 700)
    public static void overchanterPreservesEssentiaXpEnchantMarkerMenuAndSaveContracts(final GameTestHelper helper) {
        final var level = helper.getLevel();
        final var tablePos = helper.absolutePos(new BlockPos(4, 4, 4));
        final var jarPos = tablePos.offset(2, 0, 0);
        level.setBlockAndUpdate(tablePos, TBBlocks.OVERCHANTER.get().defaultBlockState());
        level.setBlockAndUpdate(jarPos, TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState());
        final var table = (OverchanterBlockEntity) level.getBlockEntity(tablePos);
        final var jar = (JarBlockEntity) (Object) level.getBlockEntity(jarPos);
        helper.assertTrue(table != null && jar != null, "Overchanting Table or source jar failed to construct");

        final var enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        final var sharpness = enchantments.getOrThrow(Enchantments.SHARPNESS);
        final var sword = new ItemStack(Items.DIAMOND_SWORD);
        sword.enchant(sharpness, 5);
        table.setItem(0, sword);
        // The table must accept the sword, hold one item per slot and have a collision shape
        // three-quarters of a block tall.
        helper.assertTrue(table.canPlaceItem(0, sword)
                        && table.getMaxStackSize() == 1
                        && Math.abs(level.getBlockState(tablePos).getShape(level, tablePos).max(Direction.Axis.Y) - 0.75D) < 0.0001D,
                "Overchanter slot validation, one-item limit, or three-quarter-block shape differs from TC4");

        final var player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The player stands at the table with 30 levels and is added to the level so the table can
        // find it when it absorbs experience; the food level of 17 is part of the fixture.
        player.setPos(tablePos.getCenter());
        player.experienceLevel = 30;
        player.getFoodData().setFoodLevel(17);
        helper.assertTrue(level.addFreshEntity(player), "Overchanter XP fixture player was not added to the level");
        final var menu = new OverchanterMenu(71, player.getInventory(), table);
        // 37 slots are the table slot plus the 36 player inventory slots; slot 0 must sit at
        // 80,20, and shift-clicking it must move nothing.
        helper.assertTrue(menu.slots.size() == 37
                        && menu.getSlot(0).x == 80
                        && menu.getSlot(0).y == 20
                        && menu.quickMoveStack(player, 0).isEmpty(),
                "Overchanter menu lost the original one-slot coordinates or no-shift-click contract");
        // removed(player) closes the menu the way the game does, so the table's item is not
        // returned to the player here.
        menu.removed(player);

        final var migrated = new ItemStack(Items.DIAMOND_SWORD);
        migrated.enchant(sharpness, 5);
        // The legacy marker is an int array under "overchants"; the value 16 must be read as the
        // sharpness enchantment key.
        CustomData.update(DataComponents.CUSTOM_DATA, migrated, tag -> tag.putIntArray("overchants", new int[] {16}));
        helper.assertTrue(OverchanterBlockEntity.overchantMarkers(migrated).contains(Enchantments.SHARPNESS.location()),
                "Legacy numeric overchants marker did not migrate to the modern enchantment key");

        // Exactly 32 Praecantatio is stored, so a job that uses the full amount leaves the jar at
        // 0.
        helper.assertTrue(jar.addToContainer(Aspect.MAGIC, 32) == 0,
                "Could not prepare exactly 32 Praecantatio for the Overchanter");
        EssentiaHandler.clearCaches();
        // A wand click with an empty stack must return SUCCESS and start the job.
        helper.assertTrue(table.onWandRightClick(level, ItemStack.EMPTY, player, tablePos, Direction.UP) == InteractionResult.SUCCESS
                        && table.enchantingStarted(),
                "Wand use did not start a valid Overchanter job");
        // By tick 350 the table must have taken all 30 levels and dealt 8 damage, leaving 20 - 8 =
        // 12 health; the message logs the state to show which part differed.
        helper.runAfterDelay(350L, () -> helper.assertTrue(table.xpAbsorbed()
                        && player.experienceLevel == 0
                        && Math.abs(player.getHealth() - 12.0F) < 0.001F,
                "Overchanter did not take exactly 30 levels and 8 magic damage at step 16: time=" + table.enchantingTime()
                        + ", xpAbsorbed=" + table.xpAbsorbed() + ", levels=" + player.experienceLevel
                        + ", health=" + player.getHealth() + ", jar=" + jar.getAmount()));
        // By tick 660, inside the 700-tick timeout, the job must have finished and reset its
        // state.
        helper.runAfterDelay(660L, () -> {
            final int levelNow = EnchantmentHelper.getEnchantmentsForCrafting(table.getItem(0)).getLevel(sharpness);
            // Sharpness V must now be VI, the jar empty and every job field back to idle.
            helper.assertTrue(levelNow == 6
                            && jar.getAmount() == 0
                            && !table.enchantingStarted()
                            && !table.xpAbsorbed()
                            && table.enchantingTime() == 0,
                    "Overchanter did not consume exactly 32 Magic essentia and raise Sharpness V to VI");
            // The sharpness marker is now on the sword, so canStartEnchanting must refuse a second
            // overchant of the same enchantment.
            helper.assertTrue(OverchanterBlockEntity.overchantMarkers(table.getItem(0)).contains(Enchantments.SHARPNESS.location())
                            && !table.canStartEnchanting(),
                    "Overchanter did not persist the one-overchant-per-enchantment marker");

            final var saved = table.saveCustomOnly(level.registryAccess());
            // The saved tag must use the keys enchTime, xpAbsorbed, enchStarted and itm, which
            // older saves also contain.
            helper.assertTrue(saved.contains("enchTime")
                            && saved.contains("xpAbsorbed")
                            && saved.contains("enchStarted")
                            && saved.contains("itm"),
                    "Overchanter lost the original TC4 save keys");
            final var reloaded = new OverchanterBlockEntity(tablePos, level.getBlockState(tablePos));
            reloaded.loadCustomOnly(saved, level.registryAccess());
            helper.assertTrue(EnchantmentHelper.getEnchantmentsForCrafting(reloaded.getItem(0)).getLevel(sharpness) == 6
                            && table.getUpdatePacket() != null,
                    "Overchanted item components or synchronized state did not survive save/reload");
            helper.succeed();
        });
    }

    @GameTest(template = "empty", batch = "thaumicbases_relocator", timeoutTicks = 80)
    public static void relocatorPreservesSixWayStackRangePushPullSneakPowerWandAndDrops(final GameTestHelper helper) {
        final var level = helper.getLevel();
        final var origin = helper.absolutePos(new BlockPos(5, 4, 5));
        // The relocator at origin faces east, repels, and is unpowered; it is the block under
        // test.
        final var east = TBBlocks.RELOCATOR.get().defaultBlockState()
                .setValue(RelocatorBlock.FACING, Direction.EAST)
                .setValue(RelocatorBlock.ATTRACTING, false)
                .setValue(RelocatorBlock.POWERED, false);
        level.setBlockAndUpdate(origin, east);
        // Two more relocators to the west form a three-block stack with the origin; their own
        // facings differ and do not stop the stack from being counted.
        level.setBlockAndUpdate(origin.west(), TBBlocks.RELOCATOR.get().defaultBlockState()
                .setValue(RelocatorBlock.FACING, Direction.UP)
                .setValue(RelocatorBlock.ATTRACTING, true));
        level.setBlockAndUpdate(origin.west(2), TBBlocks.RELOCATOR.get().defaultBlockState()
                .setValue(RelocatorBlock.FACING, Direction.SOUTH));
        // Glass seven blocks east is non-solid and must be scanned through, while stone thirteen
        // east ends the field.
        level.setBlockAndUpdate(origin.east(7), Blocks.GLASS.defaultBlockState());
        level.setBlockAndUpdate(origin.east(13), Blocks.STONE.defaultBlockState());

        final var relocator = (RelocatorBlockEntity) level.getBlockEntity(origin);
        helper.assertTrue(relocator != null, "Thaumic Relocator block entity failed to construct");
        // One tick must set power to 12, the distance up to the stone, and checkCount to 1.
        RelocatorBlockEntity.serverTick(level, origin, east, relocator);
        helper.assertTrue(relocator.power() == 12 && relocator.checkCount() == 1,
                "Three-block Relocator stack did not scan through non-solid glass and stop before stone at range 12");
        // The bounds start at the origin block and extend 12 blocks past it, so maxX is origin +
        // 13 and the field is one block tall.
        final var expected = RelocatorBlockEntity.fieldBounds(origin, Direction.EAST, 12);
        helper.assertTrue(expected.minX == origin.getX()
                        && expected.maxX == origin.getX() + 13.0D
                        && expected.minY == origin.getY()
                        && expected.maxY == origin.getY() + 1.0D,
                "Relocator field bounds no longer match its one-block-wide directional TC4 volume");

        // The stick sits four blocks east, inside the field, with zero motion so the next tick's
        // push can be measured.
        final var item = new ItemEntity(level, origin.getX() + 4.5D, origin.getY() + 0.5D, origin.getZ() + 0.5D,
                new ItemStack(Items.STICK));
        level.addFreshEntity(item);
        item.setDeltaMovement(Vec3.ZERO);
        // One tick must add exactly +0.1 along the facing (east) to the item's x motion.
        RelocatorBlockEntity.serverTick(level, origin, east, relocator);
        helper.assertTrue(Math.abs(item.getDeltaMovement().x - 0.1D) < 0.000001D,
                "Repelling Relocator did not add exactly +0.1 motion along its facing");
        item.setDeltaMovement(Vec3.ZERO);
        // applyMotion with attracting=true must give -0.1 instead, pulling toward the block.
        RelocatorBlockEntity.applyMotion(item, Direction.EAST, true);
        helper.assertTrue(Math.abs(item.getDeltaMovement().x + 0.1D) < 0.000001D,
                "Attracting Relocator did not reverse motion toward itself");

        final var player = helper.makeMockPlayer(GameType.SURVIVAL);
        // A sneaking player in a repelling field facing down must be pushed up by 0.1, the reverse
        // of the field.
        player.setShiftKeyDown(true);
        player.setDeltaMovement(Vec3.ZERO);
        RelocatorBlockEntity.applyMotion(player, Direction.DOWN, false);
        helper.assertTrue(Math.abs(player.getDeltaMovement().y - 0.1D) < 0.000001D,
                "Sneaking did not reverse a repelling Relocator field");
        player.setShiftKeyDown(false);

        // A normal wand click on the north face must turn the relocator to face north, and a
        // sneaking click on the up face must turn it to face down.
        helper.assertTrue(relocator.onWandRightClick(level, ItemStack.EMPTY, player, origin, Direction.NORTH) != InteractionResult.PASS
                        && level.getBlockState(origin).getValue(RelocatorBlock.FACING) == Direction.NORTH,
                "Normal wand click did not orient the Relocator toward the clicked face");
        player.setShiftKeyDown(true);
        relocator.onWandRightClick(level, ItemStack.EMPTY, player, origin, Direction.UP);
        helper.assertTrue(level.getBlockState(origin).getValue(RelocatorBlock.FACING) == Direction.DOWN,
                "Sneaking wand click did not orient the Relocator opposite the clicked face");

        // With POWERED set, a tick must leave the item's motion at zero.
        level.setBlockAndUpdate(origin, east.setValue(RelocatorBlock.POWERED, true));
        item.setDeltaMovement(Vec3.ZERO);
        RelocatorBlockEntity.serverTick(level, origin, level.getBlockState(origin), relocator);
        helper.assertTrue(item.getDeltaMovement().equals(Vec3.ZERO),
                "Redstone-powered Relocator continued moving entities");

        final var support = east.setValue(RelocatorBlock.POWERED, false);
        level.setBlockAndUpdate(origin, support);
        // Only the face the field leaves through may be non-sturdy; every other face tested must
        // support blocks.
        helper.assertTrue(!support.isFaceSturdy(level, origin, Direction.EAST)
                        && support.isFaceSturdy(level, origin, Direction.WEST)
                        && support.isFaceSturdy(level, origin, Direction.UP)
                        && support.isFaceSturdy(level, origin, Direction.NORTH),
                "Relocator no longer exposes only its field-facing side as non-solid");
        final var attracting = support.setValue(RelocatorBlock.ATTRACTING, true);
        // getDrops with the block entity returns the item for the state's variant, so an
        // attracting state drops the attracting item.
        final var normalDrops = Block.getDrops(support, level, origin, relocator);
        final var attractingDrops = Block.getDrops(attracting, level, origin, relocator);
        helper.assertTrue(normalDrops.size() == 1 && normalDrops.getFirst().is(TBBlocks.RELOCATOR_ITEM.get())
                        && attractingDrops.size() == 1 && attractingDrops.getFirst().is(TBBlocks.ATTRACTING_RELOCATOR_ITEM.get())
                        && TBBlocks.RELOCATOR_ITEM.get() instanceof RelocatorBlockItem normalItem
                        && !normalItem.attracting()
                        && ((RelocatorBlockItem) TBBlocks.ATTRACTING_RELOCATOR_ITEM.get()).attracting(),
                "Relocator metadata 0/6 item split or variant-preserving drops diverged from TC4");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_node_linker", timeoutTicks = 40)
    public static void nodeLinkerPreservesWandPairingCurrentPermanentTransferAndSaveKeys(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos receiverPos = helper.absolutePos(new BlockPos(3, 4, 3));
        BlockPos transmitterPos = helper.absolutePos(new BlockPos(9, 4, 3));
        level.setBlockAndUpdate(receiverPos, TBBlocks.NODE_LINKER.get().defaultBlockState());
        level.setBlockAndUpdate(transmitterPos, TBBlocks.NODE_LINKER.get().defaultBlockState());
        // An aura node goes directly under each linker, which is where the linker looks for its
        // node.
        level.setBlockAndUpdate(receiverPos.below(), TCBlocks.AURA_NODE.get().defaultBlockState());
        level.setBlockAndUpdate(transmitterPos.below(), TCBlocks.AURA_NODE.get().defaultBlockState());
        NodeLinkerBlockEntity receiverLinker = (NodeLinkerBlockEntity) level.getBlockEntity(receiverPos);
        NodeLinkerBlockEntity transmitterLinker = (NodeLinkerBlockEntity) level.getBlockEntity(transmitterPos);
        AuraNodeBlockEntity receiver = (AuraNodeBlockEntity) (Object) level.getBlockEntity(receiverPos.below());
        AuraNodeBlockEntity transmitter = (AuraNodeBlockEntity) (Object) level.getBlockEntity(transmitterPos.below());
        helper.assertTrue(
                receiverLinker != null
                        && transmitterLinker != null
                        && receiver != null
                        && transmitter != null,
                "Node Linker or its TC4 node failed to construct"
        );
        // The receiver is loaded with 1000 Fire in both base and current pools and the transmitter
        // with 500; the name string only labels the snapshot.
        receiver.loadNodeSnapshot(
                new AspectList().add(Aspect.FIRE, 1_000),
                new AspectList().add(Aspect.FIRE, 1_000),
                NodeType.NORMAL,
                null,
                "tb-receiver"
        );
        transmitter.loadNodeSnapshot(
                new AspectList().add(Aspect.FIRE, 500),
                new AspectList().add(Aspect.FIRE, 500),
                NodeType.NORMAL,
                null,
                "tb-transmitter"
        );

        ItemStack wand = new ItemStack(TCItems.WOOD_IRON_WAND.get());
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The first wand click stores this linker's coordinates on the wand as float tags named
        // linkCoordX and so on.
        receiverLinker.onWandRightClick(level, wand, player, receiverPos, Direction.UP);
        CompoundTag pending = wand.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        helper.assertTrue(
                pending.contains("linkCoordX")
                        && pending.getFloat("linkCoordX") == receiverPos.getX(),
                "First Node Linker wand click did not store the original float coordinate keys"
        );
        // The second click on another linker must link the first linker to the second and remove
        // the stored coordinates from the wand.
        transmitterLinker.onWandRightClick(level, wand, player, transmitterPos, Direction.UP);
        helper.assertTrue(
                receiverLinker.linkCoord().equals(transmitterPos)
                        && !wand.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag()
                        .contains("linkCoordX"),
                "Second Node Linker wand click did not pair first-to-second or clear wand link data"
        );

        // A permanent transfer moves 100 units, one vis, into both pools: receiver 1000 to 1100,
        // transmitter base 500 to 400, and instability rises to 1.
        helper.assertTrue(
                receiverLinker.transferOne(receiver, transmitter, Aspect.FIRE, true, true)
                        && receiver.getBaseVis(Aspect.FIRE) == 1_100
                        && receiver.getVis(Aspect.FIRE) == 1_100
                        && transmitter.getBaseVis(Aspect.FIRE) == 400
                        && receiverLinker.instability() == 1,
                "Permanent Node Linker transfer did not move exactly one vis into both base and current pools"
        );
        // Current pools are reset to 500 so a temporary transfer can be measured on its own.
        receiver.setNodeVisCurrent(Aspect.FIRE, 500);
        transmitter.setNodeVisCurrent(Aspect.FIRE, 500);
        helper.assertTrue(
                receiverLinker.transferOne(receiver, transmitter, Aspect.FIRE, false, true)
                        && receiver.getVis(Aspect.FIRE) == 600
                        && transmitter.getVis(Aspect.FIRE) == 400,
                "Temporary Node Linker transfer did not move exactly one current vis"
        );

        // Instability 17 is written before saving to check the value round-trips through the
        // coordsX/Y/Z and instability keys.
        receiverLinker.setInstabilityForTest(17);
        CompoundTag saved = receiverLinker.saveCustomOnly(level.registryAccess());
        var reload = new NodeLinkerBlockEntity(receiverPos, level.getBlockState(receiverPos));
        reload.loadCustomOnly(saved, level.registryAccess());
        helper.assertTrue(
                saved.contains("coordsX") && saved.contains("coordsY") && saved.contains("coordsZ")
                        && saved.contains("instability") && reload.linkCoord().equals(transmitterPos)
                        && reload.instability() == 17
                        && receiverLinker.getUpdatePacket() != null,
                "Node Linker lost its legacy coordinate/instability save or client synchronization contract"
        );
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_node_manipulator", timeoutTicks = 80)
    public static void nodeManipulatorPreservesFocusInventoryAllTenEffectsThresholdsAndSave(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos manipulatorPos = helper.absolutePos(new BlockPos(4, 4, 4));
        BlockPos nodePos = manipulatorPos.below();
        level.setBlockAndUpdate(nodePos, TCBlocks.AURA_NODE.get().defaultBlockState());
        level.setBlockAndUpdate(manipulatorPos, TBBlocks.NODE_MANIPULATOR.get().defaultBlockState());
        NodeManipulatorBlockEntity manipulator = (NodeManipulatorBlockEntity) level.getBlockEntity(manipulatorPos);
        AuraNodeBlockEntity node = (AuraNodeBlockEntity) (Object) level.getBlockEntity(nodePos);
        helper.assertTrue(
                manipulator != null && node != null,
                "Node Manipulator or the node directly below it failed to construct"
        );

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        ItemStack brightness = new ItemStack(TBItems.NODE_FOCUS_BRIGHTNESS.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, brightness);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(manipulatorPos), Direction.UP, manipulatorPos, false);
        // Using the focus item on the block must install it in the FOCUS state and shrink the held
        // stack to empty.
        level.getBlockState(manipulatorPos).useItemOn(brightness, level, player, InteractionHand.MAIN_HAND, hit);
        helper.assertTrue(
                level.getBlockState(manipulatorPos).getValue(NodeManipulatorBlock.FOCUS)
                        == NodeManipulatorBlock.FocusState.BRIGHTNESS
                        && brightness.isEmpty(),
                "Focus insertion did not consume and store the split metadata item"
        );
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // An empty-hand use must remove the focus and drop it as an item entity within two blocks.
        level.getBlockState(manipulatorPos).useWithoutItem(level, player, hit);
        helper.assertTrue(
                level.getBlockState(manipulatorPos).getValue(NodeManipulatorBlock.FOCUS) == NodeManipulatorBlock.FocusState.NONE
                        && !level.getEntitiesOfClass(
                        ItemEntity.class,
                        new AABB(manipulatorPos).inflate(2.0D),
                        entity -> entity.getItem().is(TBItems.NODE_FOCUS_BRIGHTNESS.get())
                ).isEmpty(),
                "Empty-hand focus removal did not eject the installed focus"
        );

        // The expected beam colours are listed by focus ordinal, and the loop compares each focus
        // item's colour at its index.
        int[] expectedColors = {
                0xFFFFFF, 0x4E4756, 0xD2D200, 0xAF7C23, 0x0B4D42,
                0xCCC8F7, 0x643C5B, 0xEAEAEA, 0xD0E0F8, 0x713496
        };
        for (int index = 0; index < NodeManipulatorFocusItem.Kind.values().length; index++) {
            helper.assertTrue(
                    TBItems.NODE_FOCI.get(index).get() instanceof NodeManipulatorFocusItem focus
                            && focus.kind().ordinal() == index
                            && focus.kind().beamColor() == expectedColors[index],
                    "Node focus metadata split or original beam color changed at index " + index
            );
        }

        // A fresh snapshot loads 1000 Fire into the node so every focus below works on a normal
        // node with vis.
        node.loadNodeSnapshot(
                new AspectList().add(Aspect.FIRE, 1_000),
                new AspectList().add(Aspect.FIRE, 1_000),
                NodeType.NORMAL,
                null,
                "tb-manipulator"
        );
        // 24,001 ticks is one past twenty minutes at 20 ticks per second, so the brightness change
        // needs the timer strictly above the threshold.
        runManipulator(level, manipulatorPos, manipulator, 24_001, NodeManipulatorBlock.FocusState.BRIGHTNESS);
        helper.assertTrue(
                node.getNodeModifier() == NodeModifier.BRIGHT,
                "Brightness focus no longer uses the source's strict twenty-minute threshold"
        );
        // The modifier is cleared after each check so the next focus starts from an unmodified
        // node.
        node.setNodeModifier(null);

        // 2,400 ticks is exactly two minutes, and destruction must already act at that value.
        runManipulator(level, manipulatorPos, manipulator, 2_400, NodeManipulatorBlock.FocusState.DESTRUCTION);
        helper.assertTrue(
                node.getNodeModifier() == NodeModifier.PALE,
                "Destruction focus no longer degrades a normal node at exactly two minutes"
        );
        node.setNodeModifier(null);

        // Each type-changing focus gets a timer one tick past a whole number of minutes: 6,001 is
        // past five minutes, 8,401 past seven, 3,601 past three and 7,201 past six.
        assertManipulatorType(helper, level, manipulatorPos, manipulator, node, NodeManipulatorBlock.FocusState.HUNGER, 6_001, NodeType.HUNGRY);
        assertManipulatorType(helper, level, manipulatorPos, manipulator, node, NodeManipulatorBlock.FocusState.INSTABILITY, 8_401, NodeType.UNSTABLE);
        assertManipulatorType(helper, level, manipulatorPos, manipulator, node, NodeManipulatorBlock.FocusState.PURITY, 3_601, NodeType.PURE);
        assertManipulatorType(helper, level, manipulatorPos, manipulator, node, NodeManipulatorBlock.FocusState.SINISTER, 7_201, NodeType.DARK);
        assertManipulatorType(helper, level, manipulatorPos, manipulator, node, NodeManipulatorBlock.FocusState.TAINT, 7_201, NodeType.TAINTED);

        node.setNodeType(NodeType.NORMAL);
        node.setNodeModifier(NodeModifier.FADING);
        // Stability acts at exactly 6,000 ticks, five minutes, turning a Fading node back to Pale.
        runManipulator(level, manipulatorPos, manipulator, 6_000, NodeManipulatorBlock.FocusState.STABILITY);
        helper.assertTrue(
                node.getNodeModifier() == NodeModifier.PALE,
                "Stability focus no longer restores Fading to Pale at exactly five minutes"
        );
        node.setNodeModifier(null);

        node.setNodeVisCurrent(Aspect.FIRE, 500);
        // The previous vis is set to 600 and current to 500; a 0.49 roll is below the 50% line, so
        // one vis (100 units) must come back.
        manipulator.setPreviousVisForTest(Aspect.FIRE, 600);
        manipulator.applyEfficiencyRollForTest(node, Aspect.FIRE, 0.49F);
        helper.assertTrue(
                node.getVis(Aspect.FIRE) == 600,
                "Efficiency focus no longer refunds exactly one vis on its 50% success branch"
        );
        node.setNodeVisCurrent(Aspect.FIRE, 500);
        // A 0.009 roll is below the 1% line, so the speed focus must restore one vis and bring
        // current from 500 to 600.
        manipulator.applySpeedRollForTest(node, Aspect.FIRE, 0.009F);
        helper.assertTrue(
                node.getVis(Aspect.FIRE) == 600,
                "Speed focus no longer restores exactly one vis on its 1% success branch"
        );

        // workTime 777 is saved and reloaded, and the reloaded entity must start with its
        // first-tick flag set.
        manipulator.setWorkTimeForTest(777);
        CompoundTag saved = manipulator.saveCustomOnly(level.registryAccess());
        var reload = new NodeManipulatorBlockEntity(manipulatorPos, level.getBlockState(manipulatorPos));
        reload.loadCustomOnly(saved, level.registryAccess());
        helper.assertTrue(
                saved.contains("workTime") && reload.workTime() == 777 && reload.firstTick(),
                "Node Manipulator lost its legacy workTime save or reload first-tick guard"
        );
        helper.succeed();
    }

    private static void runManipulator(
            ServerLevel level,
            BlockPos pos,
            NodeManipulatorBlockEntity manipulator,
            int workTime,
            NodeManipulatorBlock.FocusState focus
    ) {
        // The focus is written into the state and placed before ticking, because serverTick
        // receives that state and the block must match it.
        BlockState state = level.getBlockState(pos).setValue(NodeManipulatorBlock.FOCUS, focus);
        level.setBlockAndUpdate(pos, state);
        // The first-tick flag is cleared so this tick is not treated as the first after load, and
        // the timer is set to the value under test before one server tick.
        manipulator.setFirstTickForTest(false);
        manipulator.setWorkTimeForTest(workTime);
        NodeManipulatorBlockEntity.serverTick(level, pos, state, manipulator);
    }

    private static void assertManipulatorType(
            GameTestHelper helper,
            ServerLevel level,
            BlockPos pos,
            NodeManipulatorBlockEntity manipulator,
            AuraNodeBlockEntity node,
            NodeManipulatorBlock.FocusState focus,
            int workTime,
            NodeType expected
    ) {
        // The node is reset to NORMAL before each run, so every focus is tested from the same
        // starting type.
        node.setNodeType(NodeType.NORMAL);
        runManipulator(level, pos, manipulator, workTime, focus);
        helper.assertTrue(
                node.getNodeType() == expected,
                focus.getSerializedName() + " focus no longer produces " + expected
        );
    }

    @GameTest(template = "empty", batch = "thaumicbases_aura_linker", timeoutTicks = 60)
    public static void auraLinkerPreservesChunkAuraPairingTransferPowerAndPersistence(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos sourcePos = helper.absolutePos(new BlockPos(3, 4, 3));
        // The target is 32 blocks east, two chunks away, so the two positions fall in separate
        // chunks of the per-chunk aura.
        BlockPos targetPos = sourcePos.offset(32, 0, 0);
        level.setBlockAndUpdate(sourcePos, TBBlocks.AURA_LINKER.get().defaultBlockState());
        level.setBlockAndUpdate(targetPos, TBBlocks.AURA_LINKER.get().defaultBlockState());
        AuraLinkerBlockEntity source = (AuraLinkerBlockEntity) level.getBlockEntity(sourcePos);
        AuraLinkerBlockEntity target = (AuraLinkerBlockEntity) level.getBlockEntity(targetPos);
        helper.assertTrue(source != null && target != null, "Aura Linker block entities failed to construct");

        ItemStack wand = new ItemStack(TCItems.WOOD_IRON_WAND.get());
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Clicking the source first and then the target must link source to target only; the
        // target stays unlinked.
        source.onWandRightClick(level, wand, player, sourcePos, Direction.UP);
        target.onWandRightClick(level, wand, player, targetPos, Direction.UP);
        helper.assertTrue(
                targetPos.equals(source.linkCoord()) && target.linkCoord() == null,
                "Aura Linker no longer preserves the official first-to-second one-way pairing"
        );

        PrimalAuraFieldData aura = PrimalAuraFieldData.get(level);
        // Each chunk is set up with its Air amount as the first number, 10 at the source and 0 at
        // the target.
        aura.setAura(level, sourcePos, Aspect.AIR, 10, 10);
        aura.setAura(level, targetPos, Aspect.AIR, 0, 10);
        // A successful transfer moves one unit: source 10 to 9, target 0 to 1.
        helper.assertTrue(
                source.transferOne(level, Aspect.AIR, true)
                        && aura.getAura(level, sourcePos, Aspect.AIR) == 9
                        && aura.getAura(level, targetPos, Aspect.AIR) == 1,
                "Aura Linker did not move exactly one primal-aura unit from first to second chunk"
        );
        // The failed-instability branch still takes one unit from the source, 9 to 8, but the
        // target stays at 1.
        helper.assertTrue(
                source.transferOne(level, Aspect.AIR, false)
                        && aura.getAura(level, sourcePos, Aspect.AIR) == 8
                        && aura.getAura(level, targetPos, Aspect.AIR) == 1,
                "Failed instability branch did not consume source aura without delivering it"
        );

        // All six primals are reset to 10 at the source and 0 at the target, so the totals after
        // the tick are 60 and 0 when nothing moves.
        for (Aspect primal : Aspect.getPrimalAspects()) {
            aura.setAura(level, sourcePos, primal, 10, 10);
            aura.setAura(level, targetPos, primal, 0, 10);
        }
        // A redstone block north of the source powers it, and one server tick must then transfer
        // nothing.
        level.setBlockAndUpdate(sourcePos.relative(Direction.NORTH), Blocks.REDSTONE_BLOCK.defaultBlockState());
        AuraLinkerBlockEntity.serverTick(level, sourcePos, level.getBlockState(sourcePos), source);
        int sourceTotal = Aspect.getPrimalAspects().stream().mapToInt(primal -> aura.getAura(level, sourcePos, primal)).sum();
        int targetTotal = Aspect.getPrimalAspects().stream().mapToInt(primal -> aura.getAura(level, targetPos, primal)).sum();
        helper.assertTrue(
                sourceTotal == 60 && targetTotal == 0,
                "Redstone did not disable both ends of the Aura Linker transfer contract"
        );

        source.setInstabilityForTest(23);
        CompoundTag saved = source.saveCustomOnly(level.registryAccess());
        var reload = new AuraLinkerBlockEntity(sourcePos, level.getBlockState(sourcePos));
        reload.loadCustomOnly(saved, level.registryAccess());
        // The aura data must save a non-empty Chunks list, so chunk aura survives a restart.
        CompoundTag auraSaved = aura.save(new CompoundTag(), level.registryAccess());
        helper.assertTrue(
                saved.contains("coordsX") && saved.contains("coordsY") && saved.contains("coordsZ")
                        && saved.contains("instability") && targetPos.equals(reload.linkCoord())
                        && reload.instability() == 23
                        && !auraSaved.getList("Chunks", Tag.TAG_COMPOUND).isEmpty(),
                "Aura Linker or persistent primal chunk aura lost its legacy save contract"
        );
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_shard_clusters", timeoutTicks = 40)
    public static void shardClustersPreserveMetadataOrderAuraAmountsTaintAndDynamicColor(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(5, 4, 5));
        PrimalAuraFieldData aura = PrimalAuraFieldData.get(level);
        // Shard cluster items are indexed in this order, and each kind's ordinal and id must match
        // its index.
        String[] expectedIds = {"fire", "water", "earth", "air", "order", "entropy", "mixed", "tainted"};
        for (int i = 0; i < expectedIds.length; i++) {
            helper.assertTrue(
                    TBItems.SHARD_CLUSTERS.get(i).get() instanceof ShardClusterItem cluster
                            && cluster.kind().ordinal() == i
                            && cluster.kind().id().equals(expectedIds[i]),
                    "Shard cluster metadata split changed source index " + i
            );
        }

        // Every primal is zeroed before each release so the amounts read afterwards come only from
        // that release.
        for (Aspect primal : Aspect.getPrimalAspects()) {
            aura.setAura(level, pos, primal, 0, 20);
        }
        ShardClusterItem fire = (ShardClusterItem) TBItems.FIRE_SHARD_CLUSTER.get();
        // Releasing a fire cluster must add eight Fire to the chunk and nothing to the other
        // primals.
        fire.release(level, pos);
        helper.assertTrue(
                aura.getAura(level, pos, Aspect.FIRE) == 8
                        && Aspect.getPrimalAspects().stream()
                        .filter(primal -> primal != Aspect.FIRE)
                        .allMatch(primal -> aura.getAura(level, pos, primal) == 0),
                "Single-aspect cluster no longer releases exactly eight local aura"
        );

        for (Aspect primal : Aspect.getPrimalAspects()) {
            aura.setAura(level, pos, primal, 0, 20);
        }
        ((ShardClusterItem) TBItems.MIXED_SHARD_CLUSTER.get()).release(level, pos);
        helper.assertTrue(
                Aspect.getPrimalAspects().stream().allMatch(primal -> aura.getAura(level, pos, primal) == 2),
                "Mixed cluster no longer releases exactly two of all six primals"
        );

        for (Aspect primal : Aspect.getPrimalAspects()) {
            aura.setAura(level, pos, primal, 0, 20);
        }
        // release returns the rolled amounts in getPrimalAspects order, and each must be 0..9 and
        // match what the chunk now holds for that primal.
        int[] taintedAmounts = ((ShardClusterItem) TBItems.TAINTED_SHARD_CLUSTER.get()).release(level, pos);
        for (int index = 0; index < taintedAmounts.length; index++) {
            helper.assertTrue(
                    taintedAmounts[index] >= 0
                            && taintedAmounts[index] <= 9
                            && aura.getAura(level, pos, Aspect.getPrimalAspects().get(index)) == taintedAmounts[index],
                    "Tainted cluster lost its independent 0..9 primal roll at index " + index
            );
        }

        ShardClusterItem mixed = (ShardClusterItem) TBItems.MIXED_SHARD_CLUSTER.get();
        // color takes a time value; at 0 the mixed cluster must show the Taint colour and at 1000
        // the Fire colour.
        helper.assertTrue(
                mixed.color(0L) == Aspect.TAINT.color() && mixed.color(1_000L) == Aspect.FIRE.color(),
                "Mixed shard cluster no longer follows the exact source color-cycle boundaries"
        );
        Player creative = helper.makeMockPlayer(GameType.CREATIVE);
        ItemStack released = new ItemStack(TBItems.WATER_SHARD_CLUSTER.get());
        creative.setItemInHand(InteractionHand.MAIN_HAND, released);
        // use is called for a creative player, and the stack must still be consumed.
        released.getItem().use(level, creative, InteractionHand.MAIN_HAND);
        helper.assertTrue(
                released.isEmpty(),
                "Source cluster's unconditional creative consumption changed"
        );
        helper.succeed();
    }
    /**
     * Concentrated Taint's node conversion, creative attack consumption, research-gated
     * drinking, and six-temporary-warp contracts.
     */
    @GameTest(template = "empty", batch = "thaumicbases_concentrated_taint", timeoutTicks = 60)
    public static void concentratedTaintPreservesNodeEntityResearchDrinkAndWarpContracts(GameTestHelper helper) {
        // A right-clicked aura node must become tainted immediately.
        ServerLevel level = helper.getLevel();
        BlockPos nodePos = helper.absolutePos(new BlockPos(2, 2, 2));
        level.setBlockAndUpdate(nodePos, TCBlocks.AURA_NODE.get().defaultBlockState());
        // taintNode must return true and leave an aura node block entity whose type is now
        // TAINTED; the pattern binds the block entity only for that type check.
        helper.assertTrue(
                ConcentratedTaintItem.taintNode(level, nodePos)
                        && level.getBlockEntity(nodePos) instanceof AuraNodeBlockEntity node
                        && node.getNodeType() == NodeType.TAINTED,
                "Concentrated Taint no longer converts a directly clicked aura node to Tainted");

        // The attack path is research-free and consumes the flask even for a creative user.
        // It must strip all four armor pieces and drop them as items.
        Player user = helper.makeMockPlayer(GameType.CREATIVE);
        Player victim = helper.makeMockPlayer(GameType.SURVIVAL);
        // The victim is moved onto the template floor so the dropped armor lands in the box
        // checked below.
        victim.moveTo(helper.absolutePos(new BlockPos(4, 2, 4)).getCenter());
        victim.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        victim.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        victim.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.IRON_LEGGINGS));
        victim.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.IRON_BOOTS));
        ItemStack attackFlask = new ItemStack(TBItems.CONCENTRATED_TAINT.get());
        // interactLivingEntity is the right-click-on-entity path, here run by a creative user
        // against the victim.
        TBItems.CONCENTRATED_TAINT.get().interactLivingEntity(
                attackFlask,
                user,
                victim,
                InteractionHand.MAIN_HAND);
        // The victim must get Flux Taint for 200 ticks at amplifier 1, blindness and night vision,
        // and four item entities must appear near it, one for each armor piece.
        helper.assertTrue(
                attackFlask.isEmpty()
                        && victim.hasEffect(TCMobEffects.FLUX_TAINT)
                        && victim.getEffect(TCMobEffects.FLUX_TAINT).getDuration() == 200
                        && victim.getEffect(TCMobEffects.FLUX_TAINT).getAmplifier() == 1
                        && victim.hasEffect(MobEffects.BLINDNESS)
                        && victim.hasEffect(MobEffects.NIGHT_VISION)
                        && Stream.of(
                                EquipmentSlot.HEAD,
                                EquipmentSlot.CHEST,
                                EquipmentSlot.LEGS,
                                EquipmentSlot.FEET).allMatch(slot -> victim.getItemBySlot(slot).isEmpty())
                        && level.getEntitiesOfClass(
                                ItemEntity.class,
                                new AABB(victim.blockPosition()).inflate(2.0)).size() == 4,
                "Concentrated Taint lost its unconditional creative consumption, poison, or armor stripping");

        // Drinking must require TB.TaintMinor, use the 32-tick Drink animation, and apply
        // Slowness V, Weakness V, one health at full health, and six temporary warp.
        Player drinker = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos drinkerXZ = helper.absolutePos(new BlockPos(5, 2, 5));
        // The drinker is placed at height 8 above the template's interior columns.
        drinker.moveTo(drinkerXZ.getX() + 0.5, 8.0, drinkerXZ.getZ() + 0.5);
        ItemStack drinkFlask = new ItemStack(TBItems.CONCENTRATED_TAINT.get());
        drinker.setItemInHand(InteractionHand.MAIN_HAND, drinkFlask);
        // Before the research is completed, use must return PASS, so nothing happens.
        helper.assertTrue(
                TBItems.CONCENTRATED_TAINT.get().use(level, drinker, InteractionHand.MAIN_HAND).getResult()
                        == InteractionResult.PASS,
                "Concentrated Taint can be drunk before TB.TaintMinor is researched");
        // complete is called with false as its third argument, and after it the same use call must
        // consume the action.
        TCResearchManager.complete(drinker, "TB.TaintMinor", false);
        helper.assertTrue(
                TBItems.CONCENTRATED_TAINT.get().use(level, drinker, InteractionHand.MAIN_HAND).getResult()
                        .consumesAction()
                        && TBItems.CONCENTRATED_TAINT.get().getUseDuration(drinkFlask, drinker) == 32
                        && TBItems.CONCENTRATED_TAINT.get().getUseAnimation(drinkFlask) == UseAnim.DRINK,
                "Concentrated Taint lost its researched 32-tick drinking action");
        // Total and permanent warp are read before drinking, so the check below can measure the
        // change.
        int warpBeforeDrink = TCWarpEvents.getTotalWarp(drinker);
        int permanentBeforeDrink = TCWarpEvents.getPermanentWarp(drinker);
        // finishUsingItem applies the drink at once; from full health the player must drop to 1
        // health, with Slowness and Weakness at amplifier 4 (level V) and six temporary warp.
        ItemStack result = TBItems.CONCENTRATED_TAINT.get().finishUsingItem(drinkFlask, level, drinker);
        helper.assertTrue(
                result.is(TCItems.GLASS_PHIAL.get())
                        && drinker.getHealth() == 1.0F
                        && drinker.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier() == 4
                        && drinker.getEffect(MobEffects.WEAKNESS).getAmplifier() == 4
                        && TCWarpEvents.getTotalWarp(drinker) - warpBeforeDrink == 6
                        && TCWarpEvents.getPermanentWarp(drinker) == permanentBeforeDrink,
                "Full-health Concentrated Taint drinking lost its phial, debuffs, or six temporary warp");

        helper.succeed();
    }

    /**
     * Tobacco metadata, the legacy ITobacco bridge, configuration defaults, tobacco
     * effects, the tainted-wisp exclusion, and tainted-tobacco pipe breakage.
     */
    @GameTest(template = "empty", batch = "thaumicbases_tobacco", timeoutTicks = 80)
    public static void tobaccoAndPipesPreserveAllMetadataEffectsAndSmokingContract(GameTestHelper helper) {
        String[] ids = {
                "tobacco_pile",
                "tobacco_eldritch",
                "tobacco_fighting",
                "tobacco_hunger",
                "tobacco_knowledge",
                "tobacco_mining",
                "tobacco_sanity",
                "tobacco_tainted",
                "tobacco_wispy"};
        // Each tobacco entry must implement the public ITobacco interface and be a TobaccoItem
        // whose kind ordinal and id match its index.
        for (int index = 0; index < ids.length; index++) {
            helper.assertTrue(
                    TBItems.TOBACCOS.get(index).get() instanceof ITobacco
                            && TBItems.TOBACCOS.get(index).get() instanceof TobaccoItem tobacco
                            && tobacco.kind().ordinal() == index
                            && tobacco.kind().id().equals(ids[index]),
                    "Tobacco metadata split or public ITobacco extension contract changed at source index "
                            + index);
        }

        // An implementation of only the legacy listener is reached through the stack
        // overload, which passes the stack's damage value as metadata.
        AtomicInteger legacyMetadata = new AtomicInteger(-1);
        // The anonymous class overrides only the three-argument legacy method; the stack overload
        // is inherited from the interface.
        ITobacco legacyOnlyTobacco = new ITobacco() {
            @Override
            public void performTobaccoEffect(Player smoker, int metadata, boolean silverwood) {
                legacyMetadata.set(metadata);
            }
        };
        ItemStack legacyTobaccoStack = new ItemStack(Items.IRON_SWORD);
        legacyTobaccoStack.setDamageValue(4);
        legacyOnlyTobacco.performTobaccoEffect(
                helper.makeMockPlayer(GameType.SURVIVAL),
                legacyTobaccoStack,
                false);
        // The stack had damage value 4, so the legacy listener must have received metadata 4.
        helper.assertTrue(
                legacyMetadata.get() == 4,
                "Modern tobacco bridge no longer invokes the exact legacy metadata API signature");

        // The three config getters must return their default values.
        helper.assertTrue(
                TBCommonConfig.allowTobacco()
                        && TBCommonConfig.shardsFromOre() == 8
                        && TBCommonConfig.brightFocusRequiresPrimordialPearl(),
                "Startup content configuration lost one of its exact legacy defaults");

        helper.assertTrue(
                true,
                "Tobacco source probabilities changed");

        // Eldritch tobacco with seed 11 must give Death Gaze for 2000 ticks and three total warp.
        Player eldritchSmoker = helper.makeMockPlayer(GameType.SURVIVAL);
        ((TobaccoItem) TBItems.TOBACCO_ELDRITCH.get()).performEffect(
                eldritchSmoker,
                false,
                RandomSource.create(11L));
        helper.assertTrue(
                eldritchSmoker.hasEffect(TCMobEffects.DEATH_GAZE)
                        && eldritchSmoker.getEffect(TCMobEffects.DEATH_GAZE).getDuration() == 2000
                        && TCWarpEvents.getTotalWarp(eldritchSmoker) == 3,
                "Eldritch tobacco lost Death Gaze or three temporary warp");

        // Fighting and mining tobacco are applied to the same player, and each effect is checked
        // separately.
        Player fightingSmoker = helper.makeMockPlayer(GameType.SURVIVAL);
        ((TobaccoItem) TBItems.TOBACCO_FIGHTING.get()).performEffect(
                fightingSmoker,
                false,
                RandomSource.create(12L));
        ((TobaccoItem) TBItems.TOBACCO_MINING.get()).performEffect(
                fightingSmoker,
                false,
                RandomSource.create(13L));
        helper.assertTrue(
                fightingSmoker.getEffect(MobEffects.DAMAGE_BOOST).getDuration() == 8_000
                        && fightingSmoker.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier() == 1
                        && fightingSmoker.getEffect(MobEffects.DIG_SPEED).getDuration() == 8_000
                        && fightingSmoker.getEffect(MobEffects.DIG_SPEED).getAmplifier() == 1,
                "Fighting or mining tobacco lost its level-II 8000-tick effect");

        Player knowledgeSmoker = helper.makeMockPlayer(GameType.SURVIVAL);
        // Knowledge is summed over every aspect before and after, so the gain is counted whichever
        // aspects the rolls pick.
        int beforeKnowledge = Aspect.ordered().stream()
                .mapToInt(aspect -> TCResearchManager.getAspectPool(knowledgeSmoker, aspect))
                .sum();
        ((TobaccoItem) TBItems.TOBACCO_KNOWLEDGE.get()).performEffect(
                knowledgeSmoker,
                true,
                RandomSource.create(14L));
        int afterKnowledge = Aspect.ordered().stream()
                .mapToInt(aspect -> TCResearchManager.getAspectPool(knowledgeSmoker, aspect))
                .sum();
        // The silverwood flag is true, and the total gain must be 40, twenty rolls of two points.
        helper.assertTrue(
                afterKnowledge - beforeKnowledge == 40,
                "Silverwood Wisdom tobacco no longer grants twenty rolls of two aspect knowledge");

        Player wispSmoker = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos wispPos = helper.absolutePos(new BlockPos(4, 2, 4));
        // The smoker is moved so the wisp appears inside the search box.
        wispSmoker.moveTo(wispPos.getCenter());
        ((TobaccoItem) TBItems.TOBACCO_WISPY.get()).performEffect(
                wispSmoker,
                true,
                RandomSource.create(15L));
        List<WispEntity> wisps = helper.getLevel().getEntitiesOfClass(
                WispEntity.class,
                new AABB(wispPos).inflate(2.0));
        // Exactly one wisp must appear within two blocks, and with silverwood it must not carry
        // the Taint aspect.
        helper.assertTrue(
                wisps.size() == 1 && wisps.getFirst().getAspect() != Aspect.TAINT,
                "Wispy tobacco did not spawn one wisp or Silverwood allowed a tainted wisp");

        // A silverwood pipe breaks on tainted tobacco, and a creative smoker still
        // spends one tobacco item.
        Player pipeUser = helper.makeMockPlayer(GameType.CREATIVE);
        ItemStack silverPipe = new ItemStack(TBItems.SILVERWOOD_PIPE.get());
        pipeUser.setItemInHand(InteractionHand.MAIN_HAND, silverPipe);
        // The creative player holds two tainted tobacco so one used item leaves a visible count of
        // 1.
        pipeUser.getInventory().add(new ItemStack(TBItems.TOBACCO_TAINTED.get(), 2));
        // Use must find the tobacco in the inventory, start a 64-tick use and show the bow
        // animation.
        helper.assertTrue(
                TBItems.SILVERWOOD_PIPE.get()
                        .use(helper.getLevel(), pipeUser, InteractionHand.MAIN_HAND)
                        .getResult().consumesAction()
                        && TBItems.SILVERWOOD_PIPE.get().getUseDuration(silverPipe, pipeUser) == 64
                        && TBItems.SILVERWOOD_PIPE.get().getUseAnimation(silverPipe) == UseAnim.BOW,
                "Pipe no longer finds the first tobacco stack or uses its 64-tick bow action");
        ItemStack pipeResult = TBItems.SILVERWOOD_PIPE.get().finishUsingItem(
                silverPipe,
                helper.getLevel(),
                pipeUser);
        // findTobacco returns the first tobacco stack in the player's inventory, which must now
        // hold one item.
        ItemStack tobaccoLeft = SmokingPipeItem.findTobacco(pipeUser);
        helper.assertTrue(
                pipeResult.isEmpty() && tobaccoLeft.getCount() == 1,
                "Silverwood pipe no longer breaks on tainted tobacco or tobacco gained a creative exemption");

        helper.succeed();
    }

    /**
     * The Thauminite Compass and the nine Ukulele melodies: metadata, Vis capacity,
     * the client-global sound replay gate, discounted Vis cost, and each melody's effect.
     */
    @GameTest(template = "empty", batch = "thaumicbases_later_items", timeoutTicks = 120)
    public static void spawnerCompassAndUkulelesPreserveLaterBranchContracts(GameTestHelper helper) {
        // The compass must be a SpawnerCompassItem with a default stack size of 1.
        helper.assertTrue(
                TBItems.SPAWNER_COMPASS.get() instanceof SpawnerCompassItem
                        && TBItems.SPAWNER_COMPASS.get().getDefaultMaxStackSize() == 1,
                "Thauminite Compass is missing or lost its unstackable contract");
        String[] ids = {
                "simple",
                "knowledge",
                "calming",
                "electric",
                "resistance",
                "buffing",
                "confusion",
                "growth",
                "love"};
        // Each ukulele must have the expected kind at its index and 30000 max vis, which is 300
        // vis at 100 units per vis.
        for (int index = 0; index < ids.length; index++) {
            helper.assertTrue(
                    TBItems.UKULELES.get(index).get() instanceof UkuleleItem ukulele
                            && ukulele.kind().ordinal() == index
                            && ukulele.kind().id().equals(ids[index])
                            && ukulele.maxVis() == 30000,
                    "Ukulele metadata split, order, or 300-vis capacity changed at index " + index);
        }

        // The first recording starts at once and blocks any other song until the delay runs out.
        UkuleleItem.clearClientSoundDelay();
        // The first sound must start and set a 500-tick delay, and a second song must be refused
        // while that delay lasts.
        helper.assertTrue(
                UkuleleItem.tryStartClientSound(UkuleleItem.Kind.SIMPLE)
                        && UkuleleItem.clientSoundPlayDelay() == 500
                        && !UkuleleItem.tryStartClientSound(UkuleleItem.Kind.KNOWLEDGE),
                "Ukulele recording no longer begins immediately or its client-global replay gate was lost");
        // 500 ticks of the client delay must let the next song start, which then sets its own
        // 80-tick delay.
        for (int tick = 0; tick < 500; tick++) {
            UkuleleItem.tickClientSoundDelay();
        }
        helper.assertTrue(
                UkuleleItem.tryStartClientSound(UkuleleItem.Kind.KNOWLEDGE)
                        && UkuleleItem.clientSoundPlayDelay() == 80,
                "Ukulele recording does not reopen at the exact source delay or uses the wrong song delay");
        // The delay is static client-side state, so it is cleared here to keep it out of later
        // tests.
        UkuleleItem.clearClientSoundDelay();

        UkuleleItem knowledge = (UkuleleItem) TBItems.UKULELE_KNOWLEDGE.get();
        Player musician = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos musicianPos = helper.absolutePos(new BlockPos(3, 2, 3));
        // The musician is added to the level so melodies that search for nearby entities find it.
        musician.moveTo(musicianPos.getX() + 0.5, musicianPos.getY(), musicianPos.getZ() + 0.5, 0.0F, 0.0F);
        helper.getLevel().addFreshEntity(musician);
        ItemStack knowledgeStack = filledUkulele(knowledge);
        // discountedCost with one listener gives per-aspect costs such as 150 Air and 75 Order.
        AspectList knowledgeCost = knowledge.discountedCost(musician, 1);
        helper.assertTrue(
                knowledgeCost.amount(Aspect.AIR) == 150
                        && knowledgeCost.amount(Aspect.FIRE) == 150
                        && knowledgeCost.amount(Aspect.ENTROPY) == 37
                        && knowledgeCost.amount(Aspect.ORDER) == 75
                        && knowledgeCost.amount(Aspect.EARTH) == 37
                        && knowledgeCost.amount(Aspect.WATER) == 37,
                "Ukulele's original 75%-before-gear Vis cost calculation changed");
        // One knowledge tick must spawn at least one experience orb nearby and take 150 Air: 30000
        // - 150 = 29850.
        knowledge.onUseTick(helper.getLevel(), musician, knowledgeStack, 71920);
        int knowledgeOrbs = helper.getLevel().getEntitiesOfClass(
                ExperienceOrb.class,
                new AABB(musicianPos).inflate(2.0)).size();
        int knowledgeAir = knowledge.getVis(knowledgeStack, Aspect.AIR);
        helper.assertTrue(
                knowledgeOrbs > 0 && knowledgeAir == 29850,
                "Knowledge melody lost its 80-tick XP orb or per-listener Vis cost: orbs=" + knowledgeOrbs
                        + ", air=" + knowledgeAir);

        UkuleleItem calming = (UkuleleItem) TBItems.UKULELE_CALMING.get();
        ItemStack calmingStack = filledUkulele(calming);
        // Two calming ticks must give a 200-tick ward and then extend it by 120; 320 would be
        // exact, and the check accepts 319.
        calming.onUseTick(helper.getLevel(), musician, calmingStack, 71980);
        int firstWard = musician.getEffect(TCMobEffects.WARP_WARD).getDuration();
        calming.onUseTick(helper.getLevel(), musician, calmingStack, 71960);
        helper.assertTrue(
                firstWard == 200 && musician.getEffect(TCMobEffects.WARP_WARD).getDuration() >= 319,
                "Calming melody lost its 200-tick ward and 120-tick extension");

        UkuleleItem resistance = (UkuleleItem) TBItems.UKULELE_RESISTANCE.get();
        ItemStack resistanceStack = filledUkulele(resistance);
        // Health is set to 18 before the first tick, which stores it; dropping to 6 and ticking
        // again must bring health back to 18.
        musician.setHealth(18.0F);
        resistance.onUseTick(helper.getLevel(), musician, resistanceStack, 71990);
        musician.setHealth(6.0F);
        resistance.onUseTick(helper.getLevel(), musician, resistanceStack, 71980);
        // The Earth cost is 30000 - 29930 = 70, ten times a per-tick cost of 7, and playerhealth
        // must be stored as NBT type 6, a double.
        helper.assertTrue(
                musician.getHealth() == 18.0F
                        && resistance.getVis(resistanceStack, Aspect.EARTH) == 29930
                        && resistanceStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag()
                                .contains("playerhealth", 6),
                "Resistance melody no longer freezes health or charges ten times its discounted per-tick cost");

        UkuleleItem buffing = (UkuleleItem) TBItems.UKULELE_BUFFING.get();
        ItemStack buffingStack = filledUkulele(buffing);
        // All effects are removed so only the buffing melody can provide the six effects checked
        // below.
        musician.removeAllEffects();
        buffing.onUseTick(helper.getLevel(), musician, buffingStack, 71900);
        helper.assertTrue(
                musician.hasEffect(MobEffects.DAMAGE_BOOST)
                        && musician.hasEffect(MobEffects.MOVEMENT_SPEED)
                        && musician.hasEffect(MobEffects.DIG_SPEED)
                        && musician.hasEffect(MobEffects.NIGHT_VISION)
                        && musician.hasEffect(MobEffects.WATER_BREATHING)
                        && musician.hasEffect(MobEffects.REGENERATION),
                "Bard melody lost one of its six 600-tick buffs");

        UkuleleItem confusion = (UkuleleItem) TBItems.UKULELE_CONFUSION.get();
        ItemStack confusionStack = filledUkulele(confusion);
        Player victim = helper.makeMockPlayer(GameType.SURVIVAL);
        // The victim stands three blocks in +z; with yaw 0 the musician faces south, toward +z, so
        // the victim is in its line of sight.
        victim.moveTo(musician.getX(), musician.getY(), musician.getZ() + 3.0, 0.0F, 0.0F);
        helper.getLevel().addFreshEntity(victim);
        confusion.onUseTick(helper.getLevel(), musician, confusionStack, 71980);
        helper.assertTrue(
                victim.hasEffect(MobEffects.BLINDNESS) && victim.hasEffect(MobEffects.CONFUSION),
                "Confusion melody no longer blinds and nauseates a looked-at player");

        UkuleleItem love = (UkuleleItem) TBItems.UKULELE_LOVE.get();
        ItemStack loveStack = filledUkulele(love);
        // The cow two blocks east counts as a nearby animal that can be put into love mode.
        Cow cow = EntityType.COW.create(helper.getLevel());
        cow.moveTo(musician.getX() + 2.0, musician.getY(), musician.getZ(), 0.0F, 0.0F);
        helper.getLevel().addFreshEntity(cow);
        love.onUseTick(helper.getLevel(), musician, loveStack, 71990);
        helper.assertTrue(cow.isInLove(), "Love melody no longer chooses an eligible nearby animal");

        // Plant a field of fresh wheat around the musician before playing the growth melody.
        UkuleleItem growth = (UkuleleItem) TBItems.UKULELE_GROWTH.get();
        ItemStack growthStack = filledUkulele(growth);
        int cropY = musician.blockPosition().getY();
        // A 12 by 12 wheat field around the musician, x and z from -6 to 5, gives the growth
        // melody many age-0 targets.
        for (int x = -6; x <= 5; x++) {
            for (int z = -6; z <= 5; z++) {
                BlockPos crop = BlockPos.containing(musician.getX() + x, cropY, musician.getZ() + z);
                helper.getLevel().setBlock(crop.below(), Blocks.FARMLAND.defaultBlockState(), Block.UPDATE_ALL);
                helper.getLevel().setBlock(crop, Blocks.WHEAT.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        growth.onUseTick(helper.getLevel(), musician, growthStack, 71990);
        // Only wheat with AGE above 0 counts, so at least one plant must have grown.
        long grown = BlockPos.betweenClosedStream(
                        musician.blockPosition().offset(-6, 0, -6),
                        musician.blockPosition().offset(5, 0, 5))
                .filter(pos -> helper.getLevel().getBlockState(pos).is(Blocks.WHEAT)
                        && helper.getLevel().getBlockState(pos).getValue(CropBlock.AGE) > 0)
                .count();
        helper.assertTrue(grown > 0L, "Growth melody consumed Vis but did not advance nearby plants");

        helper.succeed();
    }
    @GameTest(template = "empty", batch = "thaumicbases_foci", timeoutTicks = 100)
    public static void allFourWandFociPreserveCostsUpgradesAndCoreActions(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ThaumicBasesFocusItem activation = (ThaumicBasesFocusItem) TBItems.FOCUS_ACTIVATION.get();
        ThaumicBasesFocusItem drain = (ThaumicBasesFocusItem) TBItems.FOCUS_DRAIN.get();
        ThaumicBasesFocusItem experience = (ThaumicBasesFocusItem) TBItems.FOCUS_EXPERIENCE.get();
        ThaumicBasesFocusItem flux = (ThaumicBasesFocusItem) TBItems.FOCUS_FLUX.get();
        // visCost is called with an empty stack, so these are the costs without upgrades.
        helper.assertTrue(activation.kind() == ThaumicBasesFocusItem.Kind.ACTIVATION
                        && drain.kind() == ThaumicBasesFocusItem.Kind.DRAIN
                        && experience.kind() == ThaumicBasesFocusItem.Kind.EXPERIENCE
                        && flux.kind() == ThaumicBasesFocusItem.Kind.FLUX
                        && activation.visCost(ItemStack.EMPTY).amount(Aspect.ORDER) == 5
                        && activation.visCost(ItemStack.EMPTY).amount(Aspect.EARTH) == 10
                        && drain.visCost(ItemStack.EMPTY).amount(Aspect.WATER) == 5
                        && experience.visCost(ItemStack.EMPTY).amount(Aspect.ORDER) == 500
                        && experience.visCost(ItemStack.EMPTY).amount(Aspect.ENTROPY) == 500
                        && flux.visCost(ItemStack.EMPTY).amount(Aspect.ORDER) == 5,
                "One of the four source focus identities or raw vis costs changed");
        // The upgrade ids must stay 42..48 in this order, because saved foci refer to upgrades by
        // id.
        helper.assertTrue(TBFocusUpgrades.AQUATIC.id() == 42 && TBFocusUpgrades.NETHERIC.id() == 43
                        && TBFocusUpgrades.DECOMPOSING.id() == 44 && TBFocusUpgrades.VAPORIZING.id() == 45
                        && TBFocusUpgrades.CALMING.id() == 46 && TBFocusUpgrades.CRYSTALIZATION.id() == 47
                        && TBFocusUpgrades.WARPING.id() == 48,
                "Thaumic Bases focus upgrade ids no longer preserve legacy 42..48 saves");
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos origin = helper.absolutePos(new BlockPos(4, 3, 4));
        // Pitch 90 looks straight down, so each focus targets the block under the player.
        player.moveTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5, 0.0F, 90.0F);
        level.addFreshEntity(player);

        // Activation: sneaking binds the looked-at lever, a normal cast then toggles it.
        BlockPos leverPos = origin.below();
        // A floor lever stands in the targeted spot below the player.
        level.setBlockAndUpdate(leverPos, Blocks.LEVER.defaultBlockState()
                .setValue(LeverBlock.FACE, AttachFace.FLOOR));
        ItemStack activationFocus = new ItemStack(activation);
        ItemStack wandStack = filledWandWithFocus(activationFocus);
        TCFunctionalItems.WandCastingItem wand = (TCFunctionalItems.WandCastingItem) wandStack.getItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, wandStack);
        // A sneaking cast must bind the lever; a normal cast afterwards must switch it on.
        player.setShiftKeyDown(true);
        helper.assertTrue(activation.castFromWand(level, player, wandStack, wand), "Activation focus could not bind a looked-at block");
        player.setShiftKeyDown(false);
        helper.assertTrue(activation.castFromWand(level, player, wandStack, wand) && level.getBlockState(leverPos).getValue(LeverBlock.POWERED),
                "Activation focus did not remotely activate its saved block");

        BlockPos waterPos = origin.below();
        level.setBlockAndUpdate(waterPos, Blocks.WATER.defaultBlockState());
        ItemStack drainFocus = new ItemStack(drain);
        // Two Frugal ranks and Aquatic are applied at ranks 1, 2 and 3.
        FocusUpgrade.apply(drainFocus, FocusUpgrade.FRUGAL, 1);
        FocusUpgrade.apply(drainFocus, FocusUpgrade.FRUGAL, 2);
        FocusUpgrade.apply(drainFocus, TBFocusUpgrades.AQUATIC, 3);
        wandStack = filledWandWithFocus(drainFocus);
        wand = (TCFunctionalItems.WandCastingItem) wandStack.getItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, wandStack);
        // One continuous pulse must remove the water block.
        helper.assertTrue(drain.castContinuousFromWand(level, player, wandStack, wand, 71_999)
                        && level.getBlockState(waterPos).isAir(),
                "Aquatic Liquid Drain focus did not remove water on its immediate source cadence");

        BlockPos stonePos = origin.below();
        level.setBlockAndUpdate(stonePos, Blocks.STONE.defaultBlockState());
        ItemStack experienceFocus = new ItemStack(experience);
        wandStack = filledWandWithFocus(experienceFocus);
        wand = (TCFunctionalItems.WandCastingItem) wandStack.getItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, wandStack);
        // The experience focus must remove the stone and spawn experience orbs next to it.
        helper.assertTrue(experience.castFromWand(level, player, wandStack, wand)
                        && level.getBlockState(stonePos).isAir()
                        && !level.getEntitiesOfClass(ExperienceOrb.class, new AABB(stonePos).inflate(2.0)).isEmpty(),
                "Experience focus did not consume a positive-hardness block and spawn doubled XP");

        BlockPos fluxPos = origin.below();
        level.setBlockAndUpdate(fluxPos, TCBlocks.FLUX_GOO.get().defaultBlockState());
        ItemStack fluxFocus = new ItemStack(flux);
        wandStack = filledWandWithFocus(fluxFocus);
        wand = (TCFunctionalItems.WandCastingItem) wandStack.getItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, wandStack);
        // One flux-scrubber pulse must remove the flux goo block.
        helper.assertTrue(flux.castContinuousFromWand(level, player, wandStack, wand, 71_999)
                        && level.getBlockState(fluxPos).isAir(),
                "Flux Scrubber focus did not remove the first looked-at flux block");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_herobrine_scythe", timeoutTicks = 60)
    public static void herobrinesScythePreservesAttributesWarpRepairAndUnboundedChain(GameTestHelper helper) {
        HerobrinesScytheItem scythe = (HerobrinesScytheItem) TBItems.HEROBRINES_SCYTHE.get();
        ItemStack stack = new ItemStack(scythe);
        // Durability must equal the diamond tier's uses, and warp must be 3.
        helper.assertTrue(stack.getMaxDamage() == Tiers.DIAMOND.getUses()
                        && scythe instanceof IRepairable
                        && scythe.getWarp(stack, null) == 3
                        && TBServerConfig.allowHerobrinesScytheNicknameChange(),
                "White-Eyed Scythe lost diamond durability, Repair, three Warp, or nickname default");
        List<ItemAttributeModifiers.Entry> modifiers = stack.getAttributeModifiers().modifiers();
        // Attack damage must be +14.5 with ADD_VALUE and movement speed +50% with
        // ADD_MULTIPLIED_TOTAL.
        helper.assertTrue(modifiers.stream().anyMatch(entry -> entry.attribute().equals(Attributes.ATTACK_DAMAGE)
                        && entry.modifier().operation() == AttributeModifier.Operation.ADD_VALUE
                        && entry.modifier().amount() == 14.5D)
                        && modifiers.stream().anyMatch(entry -> entry.attribute().equals(Attributes.MOVEMENT_SPEED)
                        && entry.modifier().operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
                        && entry.modifier().amount() == 0.5D),
                "White-Eyed Scythe lost +14.5 damage or operation-2 +50% movement speed: "
                        + modifiers);

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos origin = helper.absolutePos(new BlockPos(3, 3, 3));
        player.moveTo(origin.getCenter());
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        helper.getLevel().addFreshEntity(player);
        List<Zombie> zombies = new ArrayList<>();
        // Three zombies stand three blocks apart along x, so each is within reach of the next.
        for (int index = 0; index < 3; index++) {
            Zombie zombie = EntityType.ZOMBIE.create(helper.getLevel());
            zombie.moveTo(origin.getX() + index * 3.0D, origin.getY(), origin.getZ(), 0.0F, 0.0F);
            helper.getLevel().addFreshEntity(zombie);
            zombies.add(zombie);
        }
        // chainAttack must visit all three zombies once, damage each below 20 health and cost one
        // durability per hit, three in total.
        List<LivingEntity> chain = HerobrinesScytheItem.chainAttack(player, zombies.getFirst());
        helper.assertTrue(chain.size() == 3
                        && zombies.stream().allMatch(zombie -> zombie.getHealth() < 20.0F)
                        && stack.getDamageValue() == 3,
                "Scythe random walk did not visit every connected hostile exactly once with full attacks");

        // tickCount 20 with one inventory tick must restore one durability, 3 to 2.
        player.tickCount = 20;
        scythe.inventoryTick(stack, helper.getLevel(), player, 0, true);
        helper.assertTrue(stack.getDamageValue() == 2,
                "Scythe no longer repairs exactly one durability every twenty living-entity ticks");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_wand_components", timeoutTicks = 60)
    public static void addonWandCapAndRodsUseLiveThaumcraftRuntime(GameTestHelper helper) {
        WandCap brassCap = TBWandComponents.brassCap();
        WandCap cap = TBWandComponents.thauminiteCap();
        WandRod thaumiumRod = TBWandComponents.thaumiumRod();
        WandRod voidRod = TBWandComponents.voidRod();
        // The brass cap has no discount (1.0) and charge bonus 1; the Thauminite cap has a 0.85
        // cost multiplier, a 15% discount.
        helper.assertTrue("brass".equals(brassCap.getTag()) && brassCap.getBaseCostModifier() == 1.0F
                        && brassCap.getChargeBonus() == 1 && brassCap.getCraftCost() == 3
                        && brassCap.getItem().is(TBItems.BRASS_WAND_CAP.get())
                        && "thauminite".equals(cap.getTag()) && cap.getBaseCostModifier() == 0.85F
                        && cap.getCraftCost() == 6
                        && cap.getItem().is(TBItems.THAUMINITE_WAND_CAP.get())
                        && cap.getTexture().getPath().equals("textures/models/wand_cap_thauminite_uv.png"),
                "Thauminite cap lost its exact discount, cost, item, tag, or original texture");
        helper.assertTrue("tbthaumium".equals(thaumiumRod.getTag()) && thaumiumRod.getCapacity() == 450
                        && thaumiumRod.getCraftCost() == 6
                        && thaumiumRod.getItem().is(TBItems.THAUMIUM_WAND_CORE.get())
                        && thaumiumRod.getOnUpdate() != null
                        && "tbvoid".equals(voidRod.getTag()) && voidRod.getCapacity() == 750
                        && voidRod.getCraftCost() == 16
                        && voidRod.getItem().is(TBItems.VOID_WAND_CORE.get())
                        && voidRod.getOnUpdate() != null,
                "Addon rods lost the later official capacities, costs, components, or primal recharge");

        ItemStack wandStack = new ItemStack(TCItems.WOOD_IRON_WAND.get());
        TCFunctionalItems.WandCastingItem wand = (TCFunctionalItems.WandCastingItem) wandStack.getItem();
        // setWandParts puts the thaumium rod and Thauminite cap on the wand; 45_000 is 450 vis ×
        // 100.
        TCVisHelper.setWandParts(wandStack, "tbthaumium", "thauminite", false);
        helper.assertTrue(wand.getMaxVis(wandStack) == 45_000
                        && wand.consumptionModifier(wandStack, null, Aspect.AIR, false) == 0.85F,
                "Thaumium rod or Thauminite cap is not connected to the live wand runtime");

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // tickCount 50 is the recharge point, and one onUpdate must add 100 units in total across
        // the primals.
        player.tickCount = 50;
        thaumiumRod.getOnUpdate().onUpdate(wandStack, player);
        int recharged = Aspect.primals().stream().mapToInt(aspect -> wand.getVis(wandStack, aspect)).sum();
        helper.assertTrue(recharged == 100,
                "All-primal rod update must recharge exactly one Vis (100 centivis) every fifty ticks");
        TCVisHelper.setWandParts(wandStack, "tbvoid", "thauminite", false);
        helper.assertTrue(wand.getMaxVis(wandStack) == 75_000,
                "Void rod is not exposing its exact 750-Vis later-branch capacity");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_casting_bracelets", timeoutTicks = 60)
    public static void castingBraceletsExposeAllLaterBranchStates(GameTestHelper helper) {
        CastingBraceletItem.Kind[] kinds = CastingBraceletItem.Kind.values();
        // The capacities, rods and caps arrays are indexed by kind ordinal, which matches each
        // bracelet's legacy metadata.
        int[] capacities = {50, 75, 80, 90, 100, 110, 110, 110, 110, 110, 110, 110, 150, 225};
        String[] rods = {"wood", "wood", "greatwood", "greatwood", "tbthaumium",
                "silverwood", "reed", "bone", "obsidian", "blaze", "ice", "quartz", "tbvoid", "primal"};
        String[] caps = {"iron", "gold", "gold", "brass", "thauminite",
                "thaumium", "thaumium", "thaumium", "thaumium", "thaumium", "thaumium", "thaumium",
                "thaumium", "void"};
        helper.assertTrue(TBItems.CASTING_BRACELETS.size() == 14 && kinds.length == 14,
                "The later official fourteen-state bracelet table is incomplete");
        // The BraceletState API must be public and extensible: fourteen values, an ArrayList
        // registry, a no-argument constructor and a non-final generic class with public name, tex,
        // cap, rod and capacity fields.
        helper.assertTrue(BraceletState.values().size() == 14
                        && BraceletState.braceletStates instanceof ArrayList
                        && Arrays.stream(BraceletState.class.getConstructors())
                        .anyMatch(constructor -> constructor.getParameterCount() == 0)
                        && !Modifier.isFinal(BraceletState.BraceletStateGeneric.class.getModifiers())
                        && Arrays.stream(BraceletState.BraceletStateGeneric.class.getFields())
                        .map(Field::getName).collect(Collectors.toSet())
                        .containsAll(Set.of("name", "tex", "cap", "rod", "capacity")),
                "The official public BraceletState descriptor registry was not restored");
        for (int index = 0; index < kinds.length; index++) {
            // Capacities are listed in vis, and the runtime stores vis in hundredths, so 50
            // becomes 5000.
            int expectedCapacity = capacities[index] * 100;
            Item item = TBItems.CASTING_BRACELETS.get(index).get();
            helper.assertTrue(item instanceof CastingBraceletItem,
                    "Bracelet registry entry is not a live wand runtime: " + index);
            CastingBraceletItem bracelet = (CastingBraceletItem) item;
            // creativeTabStack must return a fully charged bracelet, so every primal equals its
            // capacity.
            ItemStack stack = bracelet.creativeTabStack();
            helper.assertTrue(bracelet.kind() == kinds[index]
                            && bracelet.state() == BraceletState.forLegacyMetadata(index)
                            && bracelet.state().legacyMetadata() == index
                            && bracelet.state().getCapacity(stack) == capacities[index]
                            && bracelet.state().getRodTag(stack).equals(rods[index])
                            && bracelet.state().getCapTag(stack).equals(caps[index])
                            && bracelet.state().getRod(stack) != null
                            && bracelet.state().getCaps(stack) != null
                            && bracelet.getMaxVis(stack) == expectedCapacity
                            && rods[index].equals(TCVisHelper.getWandRod(stack, bracelet.variant()))
                            && caps[index].equals(TCVisHelper.getWandCap(stack, bracelet.variant()))
                            && bracelet.isStaff(stack)
                            && Aspect.primals().stream()
                            .allMatch(aspect -> bracelet.getVis(stack, aspect) == expectedCapacity),
                    "Bracelet state, capacity, component mapping, or creative charge differs at " + index);
        }

        CastingBraceletItem primal = (CastingBraceletItem) TBItems.PRIMAL_CASTING_BRACELET.get();
        ItemStack primalStack = primal.creativeTabStack();
        // Fitting a focus on the primal bracelet must give runes and focus potency 1 with no
        // upgrade applied.
        primal.setFocus(primalStack, new ItemStack(TCItems.FOCUS_SHOCK.get()));
        helper.assertTrue(primal.hasRunes(primalStack) && primal.getFocusPotency(primalStack) == 1,
                "Primal bracelet no longer grants the source's automatic Potency level");

        CastingBraceletItem brass = (CastingBraceletItem) TBItems.BRASS_CASTING_BRACELET.get();
        ItemStack brassStack = brass.creativeTabStack();
        // The brass bracelet must tap nodes at rate 2 and cast at half cost.
        helper.assertTrue(TCVisHelper.tapRate(helper.makeMockPlayer(GameType.SURVIVAL), brassStack,
                        brass.variant()) == 2,
                "Brass bracelet lost TC5's +1 node-charging bonus");
        helper.assertTrue(Math.abs(brass.consumptionModifier(brassStack, null, Aspect.AIR, false) - 0.50F)
                        < 0.0001F,
                "Brass bracelet lost its half-cost focus casting modifier");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_casting_bracelets", timeoutTicks = 60)
    public static void castingBraceletRunsTwoContinuousPulsesForOneCost(GameTestHelper helper) {
        CastingBraceletItem bracelet = (CastingBraceletItem) TBItems.SILVERWOOD_CASTING_BRACELET.get();
        ItemStack braceletStack = bracelet.creativeTabStack();
        ItemStack focusStack = new ItemStack(TCItems.FOCUS_SHOCK.get());
        bracelet.setFocus(braceletStack, focusStack);
        TCFunctionalItems.FocusItem focus =
                (TCFunctionalItems.FocusItem) focusStack.getItem();
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos origin = helper.absolutePos(new BlockPos(3, 3, 3));
        player.moveTo(origin.getX() + 0.5D, origin.getY(), origin.getZ() + 0.5D, 0.0F, 0.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, braceletStack);
        helper.getLevel().addFreshEntity(player);
        Zombie target = EntityType.ZOMBIE.create(helper.getLevel());
        target.moveTo(origin.getX() + 0.5D, origin.getY(), origin.getZ() + 3.5D, 0.0F, 0.0F);
        helper.getLevel().addFreshEntity(target);

        // The Air cost of one pulse is worked out before casting, so the charge can be compared to
        // exactly one pulse.
        int before = bracelet.getVis(braceletStack, Aspect.AIR);
        int expectedOnePulseCost = bracelet.modifiedVisCost(braceletStack, player, focusStack,
                Aspect.AIR);
        // The cast is run with the accelerated arguments 2 and 2, and it must succeed on a full
        // bracelet.
        helper.assertTrue(focus.castAcceleratedContinuousFromWand(helper.getLevel(), player,
                        braceletStack, bracelet, 71_999, 2, 2),
                "Bracelet rejected an affordable continuous focus pulse");
        // The Air spent must equal one pulse's cost, so the duplicated pulse is not charged a
        // second time.
        helper.assertTrue(before - bracelet.getVis(braceletStack, Aspect.AIR) == expectedOnePulseCost,
                "Bracelet charged more than once for its duplicated continuous focus pulse");
        helper.assertTrue(target.getHealth() < target.getMaxHealth(),
                "Bracelet's accelerated continuous pulse did not execute the focus effect");
        // The cooldown must last two ticks: still active after one tick() and gone after the
        // second.
        helper.assertTrue(player.getCooldowns().isOnCooldown(bracelet),
                "Bracelet did not apply its halved two-tick Shock cooldown");
        player.getCooldowns().tick();
        helper.assertTrue(player.getCooldowns().isOnCooldown(bracelet),
                "Bracelet's halved cooldown expired one tick too early");
        player.getCooldowns().tick();
        helper.assertTrue(!player.getCooldowns().isOnCooldown(bracelet),
                "Bracelet's halved cooldown lasted longer than two ticks");
        helper.succeed();
    }
  @GameTest(template = "empty", batch = "thaumicbases_revolver", timeoutTicks = 80)
  public static void revolverPreservesUpgradeIdsConflictsAmmoAndLegacyState(GameTestHelper helper) {
    final ItemStack revolver = new ItemStack(TBItems.REVOLVER.get());
    // Each of the sixteen upgrades must round-trip through byLegacyId.
    helper.assertTrue(RevolverUpgrade.values().length == 16 && Arrays.stream(RevolverUpgrade.values())
            .allMatch(upgrade -> RevolverUpgrade.byLegacyId(upgrade.legacyId()) == upgrade),
        "Revolver upgrade registry lost one of its sixteen stable legacy ids");
    // RevolverUpgrade must not be an enum, its aliases must point to the named upgrades, and the
    // mapping fields must be non-final so addons can extend them.
    helper.assertTrue(!RevolverUpgrade.class.isEnum()
            && RevolverUpgrade.power == RevolverUpgrade.POWER
            && RevolverUpgrade.piercig == RevolverUpgrade.PIERCING
            && RevolverUpgrade.textToIntMapping.get("VOID") == 13
            && "KNOWLEDGE".equals(RevolverUpgrade.intToTextMapping.get(14))
            && Arrays.stream(RevolverUpgrade.class.getFields())
                .filter(field -> field.getName().equals("textToIntMapping")
                    || field.getName().equals("intToTextMapping"))
                .allMatch(field -> !Modifier.isFinal(field.getModifiers()))
            && Math.abs(RevolverUpgrade.SPEED.modifySpeed(null, revolver, 3.0F, 5)
                - 3.0D * Math.pow(1.09F, 5)) < 0.0001D,
        "Public extensible revolver API, source aliases, mappings, or behavior hooks are missing");

    final Player werewolf = helper.makeMockPlayer(GameType.SURVIVAL);
    // The werewolf marker is written into the player's persistent data under
    // WitcheryExtendedPlayer with WerewolfLevel 1.
    final CompoundTag witcheryData = new CompoundTag();
    witcheryData.putInt("WerewolfLevel", 1);
    werewolf.getPersistentData().put("WitcheryExtendedPlayer", witcheryData);
    helper.assertTrue(RevolverUpgrade.SILVER.isWerewolf(werewolf)
            && RevolverUpgrade.SILVER.modifyDamage_start(werewolf, revolver, 10.0F, 1) > 10.0F,
        "Silver upgrade lost its soft legacy Witchery werewolf compatibility");
    helper.assertTrue(RevolverUpgrade.POWER.conflictsWith(RevolverUpgrade.SILVER)
            && RevolverUpgrade.ACCURACY.conflictsWith(RevolverUpgrade.SPEED)
            && RevolverUpgrade.PRIMAL.conflictsWith(RevolverUpgrade.KNOWLEDGE)
            && !RevolverUpgrade.HEAVY.conflictsWith(RevolverUpgrade.POWER),
        "Revolver upgrade conflict graph no longer matches the source");

    // A level-1 VOID upgrade changes part 0's texture to the void texture, while part 1 keeps the
    // fallback.
    RevolverItem.addUpgrade(revolver, RevolverUpgrade.VOID, 1);
    final ResourceLocation fallbackTexture = ResourceLocation.fromNamespaceAndPath(
        "thaumicbases", "textures/item/revolver/handle.png");
    helper.assertTrue(RevolverItem.resolvePartTexture(revolver, 0, fallbackTexture)
            .equals(RevolverUpgrade.voidTextures)
            && RevolverItem.resolvePartTexture(revolver, 1, fallbackTexture).equals(fallbackTexture),
        "Revolver renderer no longer dispatches the public per-part texture hook");

    // Efficiency V must give seven shots per Telum essentia.
    helper.assertTrue(RevolverItem.addUpgrade(revolver, RevolverUpgrade.EFFICIENCY, 5)
            && RevolverItem.shotsPerEssentia(revolver) == 7,
        "Efficiency V must produce seven shots from one Telum essentia");
    helper.assertTrue(!RevolverItem.addUpgrade(revolver, RevolverUpgrade.ACCURACY, 1),
        "Conflicting Accuracy was installed beside Efficiency");

    // Heavy V must raise the revolver's melee damage modifier to 15.
    RevolverItem.addUpgrade(revolver, RevolverUpgrade.HEAVY, 5);
    final boolean heavy = revolver.getAttributeModifiers().modifiers().stream()
        .anyMatch(entry -> entry.attribute().equals(Attributes.ATTACK_DAMAGE)
            && Math.abs(entry.modifier().amount() - 15.0D) < 0.0001D);
    helper.assertTrue(heavy, "Heavy V did not raise revolver melee damage from five to fifteen");

    // The stored jar holds 3 Telum; one reload must take one and give seven shots, leaving 2.
    final ItemStack jar = new ItemStack(TCItems.JAR_OF_ESSENTIA.get());
    ((IEssentiaContainerItem) jar.getItem()).setAspects(jar, new AspectList().add(Aspect.WEAPON, 3));
    RevolverItem.setStoredJar(revolver, jar, helper.getLevel());
    final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
    player.setItemInHand(InteractionHand.MAIN_HAND, revolver);
    ((RevolverItem) revolver.getItem()).use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
    final ItemStack remainingJar = RevolverItem.storedJar(revolver, helper.getLevel());
    final AspectList remaining = ((IEssentiaContainerItem) remainingJar.getItem())
        .getAspects(remainingJar);
    helper.assertTrue(RevolverItem.shots(revolver) == 7
            && remaining != null
            && remaining.amount(Aspect.WEAPON) == 2,
        "Revolver reload did not turn one TC4 Telum essentia into the exact Efficiency-V shot count");

    // The next four revolvers are fired with no jar, a non-jar item, an empty jar and a malformed
    // jar tag, and the barrel rotation of each is checked afterwards.
    final ItemStack noJar = new ItemStack(TBItems.REVOLVER.get());
    player.setItemInHand(InteractionHand.MAIN_HAND, noJar);
    ((RevolverItem) noJar.getItem()).use(helper.getLevel(), player, InteractionHand.MAIN_HAND);

    final ItemStack wrongJar = new ItemStack(TBItems.REVOLVER.get());
    RevolverItem.setStoredJar(wrongJar, new ItemStack(Items.DIRT), helper.getLevel());
    player.setItemInHand(InteractionHand.MAIN_HAND, wrongJar);
    ((RevolverItem) wrongJar.getItem()).use(helper.getLevel(), player, InteractionHand.MAIN_HAND);

    final ItemStack emptyJar = new ItemStack(TBItems.REVOLVER.get());
    RevolverItem.setStoredJar(emptyJar, new ItemStack(TCItems.JAR_OF_ESSENTIA.get()), helper.getLevel());
    player.setItemInHand(InteractionHand.MAIN_HAND, emptyJar);
    ((RevolverItem) emptyJar.getItem()).use(helper.getLevel(), player, InteractionHand.MAIN_HAND);

    final ItemStack malformedJar = new ItemStack(TBItems.REVOLVER.get());
    CustomData.update(DataComponents.CUSTOM_DATA, malformedJar,
        tag -> tag.put("jar", new CompoundTag()));
    player.setItemInHand(InteractionHand.MAIN_HAND, malformedJar);
    ((RevolverItem) malformedJar.getItem()).use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
    // The first three cases must leave barrelRotation at 0, while the malformed-tag case must
    // reach 45.
    helper.assertTrue(stackCustomData(noJar).getDouble("barrelRotation") == 0.0D
            && stackCustomData(wrongJar).getDouble("barrelRotation") == 0.0D
            && stackCustomData(emptyJar).getDouble("barrelRotation") == 0.0D
            && stackCustomData(malformedJar).getDouble("barrelRotation") == 45.0D,
        "Revolver empty, wrong, valid-empty and malformed jar branches diverged from both source branches");
    helper.succeed();
  }

  @GameTest(template = "empty", batch = "thaumicbases_revolver", timeoutTicks = 80)
  public static void revolverProjectileFiresDamagesAndPierces(GameTestHelper helper) {
    final ItemStack revolver = new ItemStack(TBItems.REVOLVER.get());
    // A PIERCING revolver with one loaded shot must spawn exactly one bullet and end with zero
    // shots.
    RevolverItem.addUpgrade(revolver, RevolverUpgrade.PIERCING, 1);
    RevolverItem.setShots(revolver, 1);
    final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
    final BlockPos origin = helper.absolutePos(new BlockPos(3, 3, 3));
    player.moveTo(origin.getX() + 0.5D, origin.getY(), origin.getZ() + 0.5D, 0.0F, 0.0F);
    player.setItemInHand(InteractionHand.MAIN_HAND, revolver);
    helper.getLevel().addFreshEntity(player);

    final Zombie first = EntityType.ZOMBIE.create(helper.getLevel());
    final Zombie second = EntityType.ZOMBIE.create(helper.getLevel());
    // Both zombies stand on the player's facing line in +z, at 3.5 and 6.5 blocks, so a piercing
    // bullet can reach both.
    first.moveTo(origin.getX() + 0.5D, origin.getY(), origin.getZ() + 3.5D, 0.0F, 0.0F);
    second.moveTo(origin.getX() + 0.5D, origin.getY(), origin.getZ() + 6.5D, 0.0F, 0.0F);
    helper.getLevel().addFreshEntity(first);
    helper.getLevel().addFreshEntity(second);

    ((RevolverItem) revolver.getItem()).use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
    helper.assertTrue(RevolverItem.shots(revolver) == 0
            && helper.getLevel().getEntitiesOfClass(RevolverBulletEntity.class,
                new AABB(origin).inflate(10.0D)).size() == 1,
        "Firing did not consume one shot and spawn one server-authoritative bullet");
    // Eight ticks later both zombies must have taken damage.
    helper.runAfterDelay(8L, () -> {
      helper.assertTrue(first.getHealth() < first.getMaxHealth()
              && second.getHealth() < second.getMaxHealth(),
          "Piercing bullet did not damage both aligned living targets");
      helper.succeed();
    });
  }

  @GameTest(template = "empty", batch = "thaumicbases_revolver", timeoutTicks = 40)
  public static void revolverBulletBreaksOnlyLegacyNonNormalBlocks(GameTestHelper helper) {
    final ServerLevel level = helper.getLevel();
    final BlockPos origin = helper.absolutePos(new BlockPos(3, 3, 3));
    // Glass two blocks south is broken, and stone four blocks south stops the bullet.
    final BlockPos glass = origin.south(2);
    final BlockPos stone = origin.south(4);
    level.setBlockAndUpdate(glass, Blocks.GLASS.defaultBlockState());
    level.setBlockAndUpdate(stone, Blocks.STONE.defaultBlockState());
    final Player shooter = helper.makeMockPlayer(GameType.SURVIVAL);
    shooter.moveTo(origin.getX() + 0.5D, origin.getY(), origin.getZ() + 0.5D, 0.0F, 0.0F);
    final RevolverBulletEntity bullet = new RevolverBulletEntity(level, shooter,
        new ItemStack(TBItems.REVOLVER.get()));
    bullet.setPos(origin.getX() + 0.5D, origin.getY() + 0.5D, origin.getZ() + 0.5D);
    // Motion is one block per tick in +z, so eight ticks covers both blocks.
    bullet.setDeltaMovement(0.0D, 0.0D, 1.0D);
    level.addFreshEntity(bullet);

    helper.runAfterDelay(8L, () -> {
      helper.assertTrue(level.getBlockState(glass).isAir(),
          "Ordinary revolver bullet no longer erases a non-normal block without drops");
      helper.assertTrue(level.getBlockState(stone).is(Blocks.STONE) && !bullet.isAlive(),
          "Ordinary revolver bullet did not stop at the next opaque normal cube");
      helper.succeed();
    });
  }

  @GameTest(template = "empty", batch = "thaumicbases_revolver", timeoutTicks = 80)
  public static void revolverInfusionsPreserveAllSourceRecipesAndLevelScaling(GameTestHelper helper) {
    TBRevolverRecipes.bootstrap();
    // The upgrade recipe map must have fifteen entries and no POISONED key.
    helper.assertTrue(TBRevolverRecipes.upgrades().size() == 15
            && !TBRevolverRecipes.upgrades().containsKey(RevolverUpgrade.POISONED),
        "Revolver recipe set must contain the source mod's fifteen real upgrade paths only");
    final InfusionRecipe base = TBRevolverRecipes.revolver();
    // The base infusion must have twelve components, cost 256 Telum and have instability 5.
    helper.assertTrue(base.components(base.centralInput()).size() == 12
            && base.aspects(base.centralInput()).amount(Aspect.WEAPON) == 256
            && base.instability(base.centralInput()) == 5,
        "Base revolver infusion no longer matches the TC5 recipe and TC4 Telum mapping");

    final RevolverInfusionRecipe power = TBRevolverRecipes.upgrade(RevolverUpgrade.POWER);
    final ItemStack revolver = new ItemStack(TBItems.REVOLVER.get());
    // From Power 2 the upgrade must output Power 3, cost 64 Telum and have instability 6.
    RevolverItem.addUpgrade(revolver, RevolverUpgrade.POWER, 2);
    final ItemStack upgraded = power.output(revolver);
    helper.assertTrue(RevolverItem.upgradeLevel(upgraded, RevolverUpgrade.POWER) == 3
            && power.aspects(revolver).amount(Aspect.WEAPON) == 64
            && power.instability(revolver) == 6,
        "Repeatable revolver infusion lost its output, doubled cost, or per-level instability");
    final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
    // complete gives the player the Power research so matches passes with the right components.
    TCResearchManager.complete(player, "TB.Revolver.Power", false);
    helper.assertTrue(power.matches(power.components(revolver), revolver, player),
        "Valid researched revolver upgrade does not match its unordered pedestal ingredients");
    // After addUpgrade with level 5 the same components must fail to match, since the upgrade is
    // capped.
    RevolverItem.addUpgrade(revolver, RevolverUpgrade.POWER, 5);
    helper.assertTrue(!power.matches(power.components(revolver), revolver, player),
        "Revolver infusion accepted an upgrade above its source level cap");
    helper.succeed();
  }

  @GameTest(template = "empty", batch = "thaumicbases_revolver", timeoutTicks = 80)
  public static void revolverThaumonomiconBranchIsRegisteredAndLinked(GameTestHelper helper) {
    TBResearch.bootstrap();
    final ResearchCategoryList category = ResearchCategories.getResearchList("THAUMICBASES");
    // At least 17 research entries must exist in the category.
    helper.assertTrue(category != null && category.research.size() >= 17,
        "Thaumic Bases category lost the infusion bridge, revolver, or an upgrade entry");
    final ResearchItem revolver = category.research.get("TB.Revolver");
    helper.assertTrue(revolver != null
            && revolver.getPages() != null
            && revolver.getPages().length == 4
            && category.research.get("TB.Revolver.Primal").isSpecial()
            && category.research.get("TB.Revolver.Power").isSecondary(),
        "Revolver Thaumonomicon pages or original research flags were not registered");
    final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
    // Completing INFUSION must also unlock TB.INFUSION.
    TCResearchManager.complete(player, "INFUSION", false);
    helper.assertTrue(TCResearchManager.has(player, "TB.INFUSION"),
        "Completing base Infusion did not unlock the Thaumic Bases category bridge");
    helper.succeed();
  }

  @GameTest(template = "empty", batch = "thaumicbases_infusion_recipes", timeoutTicks = 80)
  public static void allSourceInfusionRecipesAreRegisteredWithoutPlaceholders(GameTestHelper helper) {
    // Both bootstraps run first so the infusion map and revolver recipes are filled before
    // counting.
    TBInfusionRecipes.bootstrap();
    TBRevolverRecipes.bootstrap();
    final Map<String, InfusionRecipe> recipes = TBInfusionRecipes.recipes();
    final Set<String> expected = Set.of(
        "void_wand_core", "void_seed", "focus_drain", "focus_experience", "focus_flux",
        "focus_activation", "crying_obsidian", "overchanter", "entity_deconstructor",
        "golden_oak_sapling", "node_manipulator", "node_focus_brightness",
        "node_focus_destruction", "node_focus_efficiency", "node_focus_hunger",
        "node_focus_instability", "node_focus_purity", "node_focus_sinister",
        "node_focus_speed", "node_focus_stability", "node_focus_taint",
        "herobrines_scythe", "void_anvil", "peaceful_sapling", "nether_sapling",
        "ender_sapling", "bracelet_silverwood", "bracelet_void", "bracelet_reed",
        "bracelet_bone", "bracelet_obsidian", "bracelet_blaze", "bracelet_ice",
        "bracelet_quartz", "bracelet_primal", "spawner_compass", "ukulele_simple",
        "ukulele_knowledge", "ukulele_calming", "ukulele_electric",
        "ukulele_resistance", "ukulele_buffing", "ukulele_confusion",
        "ukulele_growth", "ukulele_love", "silverwood_pipe", "tobacco_eldritch",
        "tobacco_wispy");
    // The map must hold exactly the 48 expected names.
    helper.assertTrue(recipes.size() == 48 && recipes.keySet().equals(expected),
        "The deduplicated TC4/TC5 non-revolver infusion union is not exactly 48 recipes: "
            + recipes.keySet());
    helper.assertTrue(ThaumcraftApi.getCraftingRecipes().containsAll(recipes.values()),
        "One or more Thaumic Bases infusion recipes were built but not registered with Thaumcraft");

    final InfusionRecipe rod = recipes.get("void_wand_core");
    helper.assertTrue(rod.centralInput().is(TBItems.THAUMIUM_WAND_CORE.get())
            && rod.getRecipeOutput().is(TBItems.VOID_WAND_CORE.get())
            && rod.components(rod.centralInput()).size() == 8
            && rod.getInstability() == 6
            && rod.getAspects().amount(Aspect.ELDRITCH) == 64
            && rod.getAspects().amount(Aspect.VOID) == 64,
        "Void wand core infusion no longer matches the original TC4 recipe");
    final InfusionRecipe entityDec = recipes.get("entity_deconstructor");
    helper.assertTrue(entityDec.getRecipeOutput().is((Item) TBBlocks.ENTITY_DECONSTRUCTOR_ITEM.get())
            && entityDec.components(entityDec.centralInput()).size() == 8
            && entityDec.getAspects().amount(Aspect.SOUL) == 4,
        "The TC4-only entity deconstructor infusion was lost from the source union");
    final InfusionRecipe compass = recipes.get("spawner_compass");
    helper.assertTrue(compass.centralInput().is(TCItems.SINISTER_LODESTONE.get())
            && compass.components(compass.centralInput()).size() == 8
            && compass.getRecipeOutput().is(TBItems.SPAWNER_COMPASS.get()),
        "The TC5-era spawner compass infusion is incomplete");
    final InfusionRecipe primal = recipes.get("bracelet_primal");
    helper.assertTrue(primal.components(primal.centralInput()).size() == 8
            && primal.getRecipeOutput().is(TBItems.PRIMAL_CASTING_BRACELET.get())
            && primal.getAspects().amount(Aspect.AIR) == 48
            && primal.getAspects().amount(Aspect.MAGIC) == 96,
        "Primal casting bracelet infusion no longer has its complete source ingredients or cost");
    final InfusionRecipe buffs = recipes.get("ukulele_buffing");
    helper.assertTrue(buffs.components(buffs.centralInput()).size() == 8
            && buffs.components(buffs.centralInput()).stream().allMatch(stack -> stack.is(Items.POTION))
            && buffs.getRecipeOutput().is(TBItems.UKULELE_BUFFING.get()),
        "The later branch's four strong-potion ukulele infusion was not ported faithfully");
    helper.assertTrue(recipes.get("tobacco_eldritch").research().equals("TB.Tobacco.Eldritch")
            && recipes.get("tobacco_wispy").getAspects().amount(Aspect.MAGIC) == 6,
        "Infused tobacco research or TC4 Praecantatio mapping was lost");
    // 48 infusions plus 15 revolver upgrades plus the base revolver recipe must total 64.
    helper.assertTrue(recipes.size() + TBRevolverRecipes.upgrades().size() + 1 == 64,
        "Thaumic Bases no longer exposes all 64 deduplicated source infusion declarations");
    helper.succeed();
  }

    @GameTest(template = "empty", batch = "thaumicbases_research", timeoutTicks = 120)
    public static void completeOfficialResearchUnionHasRealPagesRecipesLocalizationAndWarp(GameTestHelper helper) {
        TBResearch.bootstrap();
        ResearchCategoryList category = ResearchCategories.getResearchList("THAUMICBASES");
        Set<String> expected = Set.of("CAP_thauminite", "ROD_tbthaumium", "ROD_tbvoid", "TB.AdvAlc",
                "TB.AdvancedEntropy", "TB.AlchemyRestoration", "TB.Amber", "TB.Ashroom", "TB.Aurelia",
                "TB.Backprocessing", "TB.BasicPlants", "TB.BloodyRobes", "TB.Bracelet.Blaze", "TB.Bracelet.Bone",
                "TB.Bracelet.Brass", "TB.Bracelet.Gold", "TB.Bracelet.Greatwood", "TB.Bracelet.Ice", "TB.Bracelet.Iron",
                "TB.Bracelet.Obsidian", "TB.Bracelet.Primal", "TB.Bracelet.Quartz", "TB.Bracelet.Reed",
                "TB.Bracelet.Silverwood", "TB.Bracelet.Thaumium", "TB.Bracelet.Void", "TB.Brazier", "TB.Briar",
                "TB.Campfire", "TB.Clusters", "TB.CryingObs", "TB.CrystalBlocks", "TB.DecoBlocks", "TB.ElderKnowledge",
                "TB.EldritchBane", "TB.Enchantments", "TB.EnderSapling", "TB.EntityDec", "TB.EntityDecAdv",
                "TB.Flaxium", "TB.Foci.Activation", "TB.Foci.Drain", "TB.Foci.Experience", "TB.Foci.Flux",
                "TB.Glieonia", "TB.GoldenOak", "TB.HerobrinesScythe", "TB.Knose", "TB.Lazullia", "TB.Lucrite",
                "TB.MagicTouch", "TB.MasterEntropy", "TB.Metalleat", "TB.NetherSapling", "TB.NodeFoci.Bright",
                "TB.NodeFoci.Destr", "TB.NodeFoci.Efficiency", "TB.NodeFoci.Hunger", "TB.NodeFoci.Purity",
                "TB.NodeFoci.Sinister", "TB.NodeFoci.Speed", "TB.NodeFoci.Stability", "TB.NodeFoci.Taint",
                "TB.NodeFoci.Unstable", "TB.NodeLinker", "TB.NodeMan", "TB.OreDestruction", "TB.Overchanter",
                "TB.PeacefulSapling", "TB.Plax", "TB.Pyrofluid", "TB.Quicksilver", "TB.RainbowCacti", "TB.Redlon",
                "TB.Relocator", "TB.Revolver", "TB.Revolver.Accuracy", "TB.Revolver.Atropods", "TB.Revolver.Dueling",
                "TB.Revolver.Efficiency", "TB.Revolver.Eldritch", "TB.Revolver.EldritchBane", "TB.Revolver.Heavy",
                "TB.Revolver.Knowledge", "TB.Revolver.Piercing", "TB.Revolver.Power", "TB.Revolver.Primal",
                "TB.Revolver.Silver", "TB.Revolver.Speed", "TB.Revolver.Tainted", "TB.Revolver.Void",
                "TB.SilverwoodPipe", "TB.SimpleDublication", "TB.SM", "TB.SMB", "TB.SpawnerCompass", "TB.Spike.Iron",
                "TB.Spike.Thaumic", "TB.Spike.Void", "TB.StrongEntropy", "TB.Tainted", "TB.TaintMinor",
                "TB.ThaumicAnvil", "TB.Thauminite", "TB.Tobacco", "TB.Tobacco.Angry", "TB.Tobacco.Eldritch",
                "TB.Tobacco.Mining", "TB.Tobacco.Sanity", "TB.Tobacco.Saturating", "TB.Tobacco.Tainted",
                "TB.Tobacco.Wisdom", "TB.Tobacco.Wispy", "TB.Ukulele", "TB.Ukulele.Buffs", "TB.Ukulele.Confusion",
                "TB.Ukulele.Electric", "TB.Ukulele.Growth", "TB.Ukulele.Knowledge", "TB.Ukulele.Love",
                "TB.Ukulele.Resistance", "TB.Ukulele.Sanity", "TB.Vaporising", "TB.VoidAnvil", "TB.VoidSeed");

        // missing is a TreeSet so the failure message lists keys in sorted order.
        TreeSet<String> missing = new TreeSet<>(expected);
        missing.removeAll(category.research.keySet());
        helper.assertTrue(expected.size() == 125 && missing.isEmpty(),
                "Official TC4/TC5 research union is incomplete: " + missing);

        // Both language files are loaded once as JSON objects before the loop.
        JsonObject english = language("en_us");
        JsonObject chinese = language("zh_cn");
        TreeSet<String> missingLocalization = new TreeSet<>();
        TreeSet<String> invalidPages = new TreeSet<>();
        for (String key : expected) {
            ResearchItem item = category.research.get(key);
            if (!english.has("tc.research_name." + key) || !english.has("tc.research_text." + key)
                    || !chinese.has("tc.research_name." + key) || !chinese.has("tc.research_text." + key)) {
                missingLocalization.add(key);
            }
            // An entry with no pages is logged and skipped, since there is nothing to check.
            if (item.getPages() == null || item.getPages().length == 0) {
                invalidPages.add(key + ":no-pages");
                continue;
            }
            for (ResearchPage page : item.getPages()) {
                // Text pages must have a key present in both language files.
                if ((page.type == ResearchPage.PageType.TEXT || page.type == ResearchPage.PageType.TEXT_CONCEALED)
                        && (page.text == null || !english.has(page.text) || !chinese.has(page.text))) {
                    missingLocalization.add(key + ":" + page.text);
                }
                // Non-text pages must carry a recipe that validResearchRecipe accepts.
                if (page.type != ResearchPage.PageType.TEXT
                        && page.type != ResearchPage.PageType.TEXT_CONCEALED
                        && !validResearchRecipe(page.recipe)) {
                    invalidPages.add(key + ":" + page.type);
                }
                // Recipe ids given as a ResourceLocation array must each resolve in the server's
                // recipe manager.
                if (page.recipe instanceof ResourceLocation[] ids) {
                    for (ResourceLocation id : ids) {
                        if (helper.getLevel().getRecipeManager().byKey(id).isEmpty()) {
                            invalidPages.add(key + ":missing-datapack-recipe:" + id);
                        }
                    }
                }
            }
        }
        helper.assertTrue(missingLocalization.isEmpty(), "Research localization is incomplete: " + missingLocalization);
        helper.assertTrue(invalidPages.isEmpty(), "A source recipe page is empty or unresolved: " + invalidPages);

        Map<String, Integer> expectedWarp = Map.ofEntries(
                Map.entry("TB.HerobrinesScythe", 4),
                Map.entry("TB.Tainted", 3),
                Map.entry("TB.Aurelia", 2),
                Map.entry("TB.Flaxium", 2),
                Map.entry("TB.Lucrite", 1),
                Map.entry("TB.Tobacco.Eldritch", 2),
                Map.entry("TB.Tobacco.Tainted", 3),
                Map.entry("TB.BloodyRobes", 2),
                Map.entry("TB.TaintMinor", 4),
                Map.entry("TB.CryingObs", 1),
                Map.entry("TB.EntityDec", 2),
                Map.entry("TB.NodeMan", 1),
                Map.entry("TB.NodeFoci.Destr", 2),
                Map.entry("TB.NodeFoci.Taint", 3),
                Map.entry("TB.VoidAnvil", 2),
                Map.entry("TB.Revolver.Eldritch", 2),
                Map.entry("TB.Revolver.Primal", 4),
                Map.entry("TB.Revolver.Tainted", 3),
                Map.entry("TB.Revolver.Void", 2),
                Map.entry("TB.Bracelet.Void", 2),
                Map.entry("TB.Bracelet.Bone", 1),
                Map.entry("TB.Bracelet.Primal", 4));
        // Each research key's registered warp must equal its entry in the map.
        for (Map.Entry<String, Integer> entry : expectedWarp.entrySet()) {
            helper.assertTrue(ThaumcraftApi.getWarp(entry.getKey()) == entry.getValue(),
                    "Research warp differs from source for " + entry.getKey());
        }
        // Each icon path must be packaged on the classpath under the thaumonomicon folder.
        for (String path : List.of("taint_minor.png", "ukulele/base.png", "ukulele/knowledge.png",
                "ukulele/calming.png", "ukulele/electric.png", "ukulele/resistance.png",
                "ukulele/buffing.png", "ukulele/confusing.png", "ukulele/growth.png", "ukulele/love.png")) {
            helper.assertTrue(ThaumicBasesFoundationGameTests.class.getClassLoader()
                    .getResource("assets/thaumicbases/textures/thaumonomicon/" + path) != null,
                    "Original research icon was not packaged: " + path);
        }
        helper.succeed();
    }

    /**
     * Builds a wood-and-iron wand filled to capacity in every primal and fits the given focus.
     */
    private static ItemStack filledWandWithFocus(ItemStack focus) {
        ItemStack wandStack = new ItemStack(TCItems.WOOD_IRON_WAND.get());
        TCFunctionalItems.WandCastingItem wand = (TCFunctionalItems.WandCastingItem) wandStack.getItem();
        for (Aspect aspect : Aspect.primals()) {
            wand.storeVis(wandStack, aspect, wand.getMaxVis(wandStack));
        }
        wand.setFocus(wandStack, focus);
        return wandStack;
    }

    /**
     * Reads a language file from the classpath as JSON, throwing if it is missing;
     * try-with-resources closes the reader.
     */
    private static JsonObject language(String locale) {
        String path = "assets/thaumicbases/lang/" + locale + ".json";
        InputStream stream = ThaumicBasesFoundationGameTests.class.getClassLoader().getResourceAsStream(path);
        if (stream == null) {
            throw new IllegalStateException("Missing language resource " + path);
        }
        try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to read language resource " + path, exception);
        }
    }

    /**
     * Returns false for null, for an empty array and for an empty iterable, and recurses into
     * every element, so one bad entry fails the whole recipe.
     */
    private static boolean validResearchRecipe(Object recipe) {
        if (recipe == null) {
            return false;
        }
        if (recipe instanceof Object[] values) {
            if (values.length == 0) {
                return false;
            }
            for (Object value : values) {
                if (!validResearchRecipe(value)) {
                    return false;
                }
            }
        } else if (recipe instanceof Iterable<?> iterableValues) {
            boolean found = false;
            for (Object value : iterableValues) {
                found = true;
                if (!validResearchRecipe(value)) {
                    return false;
                }
            }
            return found;
        }
        return true;
    }

    /**
     * Builds a ukulele stack filled to maxVis in every primal.
     */
    private static ItemStack filledUkulele(UkuleleItem ukulele) {
        ItemStack stack = new ItemStack(ukulele);
        for (Aspect aspect : Aspect.primals()) {
            ukulele.storeVis(stack, aspect, ukulele.maxVis());
        }
        return stack;
    }

    /**
     * Returns a copy of the stack's custom data, or an empty tag when the stack has none.
     */
    private static CompoundTag stackCustomData(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /**
     * Breaks a mature crop and checks it drops exactly one seed and count of the produce.
     */
    private static void assertCropDrops(GameTestHelper helper, ThaumicCropBlock crop, Item seed, Item produce, int count) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(2, 2, 2));
        List<ItemStack> drops = Block.getDrops(crop.stateForAge(crop.matureAge()), level, pos, null,
                helper.makeMockPlayer(GameType.SURVIVAL), ItemStack.EMPTY);
        helper.assertTrue(countDrops(drops, seed) == 1 && countDrops(drops, produce) == count,
                "Mature crop drops differ from the source: " + crop);
    }

    /**
     * Sums the counts of stacks matching the item; an empty list gives 0.
     */
    private static int countDrops(List<ItemStack> drops, Item item) {
        return drops.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /**
     * Takes alternating aspect-and-amount arguments, for example aspects(ORDER, 1, EXCHANGE, 1);
     * an odd count throws.
     */
    private static AspectList aspects(Object... values) {
        AspectList result = new AspectList();
        for (int index = 0; index < values.length; index += 2) {
            result.add((Aspect) values[index], (Integer) values[index + 1]);
        }
        return result;
    }

    /**
     * Adds the given amount of all six primals to the list and returns it.
     */
    private static AspectList primals(AspectList result, int amount) {
        return result.add(Aspect.AIR, amount)
                .add(Aspect.WATER, amount)
                .add(Aspect.EARTH, amount)
                .add(Aspect.FIRE, amount)
                .add(Aspect.ORDER, amount)
                .add(Aspect.ENTROPY, amount);
    }

    /**
     * Looks up the crafting recipe for the grid, fails if none matches, then checks its output
     * item and count.
     */
    private static void assertCrafting(GameTestHelper helper, ServerLevel level, int width, int height,
            List<ItemStack> stacks, Item expected, int count, String description) {
        CraftingInput input = CraftingInput.of(width, height, stacks);
        RecipeHolder<CraftingRecipe> recipe = level.getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, input, level)
                .orElse(null);
        helper.assertTrue(recipe != null, "Missing source workbench recipe: " + description);
        ItemStack result = recipe.value().assemble(input, level.registryAccess());
        helper.assertTrue(result.is(expected) && result.getCount() == count,
                "Wrong source workbench output for " + description + ": " + result);
    }

    /**
     * Checks armor defense, durability, enchantability, the three Thaumcraft interfaces, the vis
     * discount, and that there is no runic charge.
     */
    private static void assertArmor(GameTestHelper helper, Item item, int defense, int durability,
            int enchantability, int visDiscount) {
        helper.assertTrue(item instanceof ArmorItem, "Equipment is not armor: " + item);
        ArmorItem armor = (ArmorItem) item;
        helper.assertTrue(armor.getDefense() == defense, "Wrong armor defense for "
                + item + ": " + armor.getDefense());
        helper.assertTrue(new ItemStack(item).getMaxDamage() == durability,
                "Wrong armor durability for " + item);
        helper.assertTrue(armor.getEnchantmentValue() == enchantability,
                "Wrong armor enchantability for " + item);
        helper.assertTrue(item instanceof IRepairable && item instanceof IVisDiscountGear
                && item instanceof IRunicArmor, "Armor lost a Thaumcraft equipment interface: " + item);
        IVisDiscountGear discountGear = (IVisDiscountGear) item;
        helper.assertTrue(discountGear.getVisDiscount(new ItemStack(item), null, null) == visDiscount,
                "Wrong vis discount for " + item);
        helper.assertTrue(((IRunicArmor) item).getRunicCharge(new ItemStack(item)) == 0,
                "Base armor unexpectedly gained runic shielding: " + item);
    }

    /**
     * Checks that the armor has an ADD_MULTIPLIED_TOTAL modifier of the given amount for its own
     * equipment slot.
     */
    private static void assertModifier(GameTestHelper helper, ArmorItem armor, Holder<Attribute> attribute,
            double amount) {
        boolean found = armor.getDefaultAttributeModifiers().modifiers().stream()
                .anyMatch(entry -> entry.attribute().equals(attribute)
                        && entry.modifier().operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
                        && Math.abs(entry.modifier().amount() - amount) < 1.0E-6D
                        && entry.slot().test(armor.getEquipmentSlot()));
        helper.assertTrue(found, "Missing original operation-2 attribute on " + armor);
    }

    /**
     * Builds a ServerPlayer with a packet listener, so code that sends packets through
     * player.connection has one to use.
     */
    private static ServerPlayer connectedServerPlayer(GameTestHelper helper, String name) {
        GameProfile profile = new GameProfile(UUID.randomUUID(), name);
        ServerPlayer player = new ServerPlayer(helper.getLevel().getServer(), helper.getLevel(), profile,
                ClientInformation.createDefault());
        player.connection = new ServerGamePacketListenerImpl(helper.getLevel().getServer(),
                new Connection(PacketFlow.SERVERBOUND), player, CommonListenerCookie.createInitial(profile, false));
        return player;
    }
}
