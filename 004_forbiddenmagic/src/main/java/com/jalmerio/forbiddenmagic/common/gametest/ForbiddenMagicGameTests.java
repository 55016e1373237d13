/*
 * Game tests, run by the NeoForge game-test framework, that check the addon's registrations and
 * runtime behaviour against fixed expectations. Registry tests read Thaumcraft research entries,
 * their pages and aspect lists. Runtime tests place blocks in an empty structure, build mock
 * players and item stacks, and call block, item and event-handler logic directly with hand-built
 * events and drop lists. Each test reports through GameTestHelper assertions, which throw on the
 * first failed check, and ends with succeed. The one delayed test calls succeed inside its
 * scheduled callback. A single private helper counts the ingredients on a research entry's
 * infusion-enchantment page.
 */
package com.jalmerio.forbiddenmagic.common.gametest;

import com.jalmerio.forbiddenmagic.common.FMEnchantmentEvents;
import com.jalmerio.forbiddenmagic.common.FMVillagerTrades;
import com.jalmerio.forbiddenmagic.common.ForbiddenEvents;
import com.jalmerio.forbiddenmagic.common.block.UmbralRoseBushBlock;
import com.jalmerio.forbiddenmagic.common.blockentity.WrathCageBlockEntity;
import com.jalmerio.forbiddenmagic.common.item.MobCrystalItem;
import com.jalmerio.forbiddenmagic.common.item.MorphPhase;
import com.jalmerio.forbiddenmagic.common.registry.FMBlocks;
import com.jalmerio.forbiddenmagic.common.registry.FMCreativeTabs;
import com.jalmerio.forbiddenmagic.common.registry.FMDarkAspects;
import com.jalmerio.forbiddenmagic.common.registry.FMEnchantments;
import com.jalmerio.forbiddenmagic.common.registry.FMItems;
import com.jalmerio.forbiddenmagic.common.registry.FMWandComponents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.registries.DeferredItem;

import thaumcraft.api.IScribeTools;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.api.crafting.InfusionEnchantmentRecipe;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchPage;
import thaumcraft.api.wands.WandCap;
import thaumcraft.api.wands.WandRod;
import thaumcraft.common.aspects.ItemAspectRegistry;
import thaumcraft.common.items.AspectEssenceItem;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.ResearchPageIndex;
import thaumcraft.common.vis.TCVisHelper;

@GameTestHolder("forbiddenmagic")
@PrefixGameTestTemplate(false)
public final class ForbiddenMagicGameTests {
    /**
     * Only static test methods live here, so the class is never instantiated.
     */
    private ForbiddenMagicGameTests() {
    }

    /**
     * Registry batch: this test only reads registered data and places no blocks, so a 20-tick
     * timeout is enough.
     */
    @GameTest(template = "empty", batch = "forbidden_registry", timeoutTicks = 20)
    public static void darkAspectsAndResearchAreComplete(GameTestHelper helper) {
        // The seven fields are null-checked first because List.of and tag() below would throw a
        // NullPointerException on a null field instead of failing with this readable message.
        helper.assertTrue(FMDarkAspects.NETHER != null
                        && FMDarkAspects.WRATH != null
                        && FMDarkAspects.ENVY != null
                        && FMDarkAspects.GLUTTONY != null
                        && FMDarkAspects.PRIDE != null
                        && FMDarkAspects.LUST != null
                        && FMDarkAspects.SLOTH != null,
                "Seven dark aspects were not registered");
        for (Aspect aspect : List.of(FMDarkAspects.NETHER, FMDarkAspects.WRATH, FMDarkAspects.ENVY,
                FMDarkAspects.GLUTTONY, FMDarkAspects.PRIDE, FMDarkAspects.LUST, FMDarkAspects.SLOTH)) {
            // Uses identity, not equality: the aspect looked up by its tag must be the very
            // instance held in the field, and it must also appear in the ordered list.
            helper.assertTrue(Aspect.get(aspect.tag()) == aspect && Aspect.ordered().contains(aspect),
                    "Dark aspect is absent from the shared research aspect index: " + aspect.tag());
        }
        // A mutable copy, because optional keys are appended below. This list is only checked for
        // presence, so it is a superset of the stricter lists that follow.
        List<String> keys = new ArrayList<>(List.of(
                "CRYSTALWELL", "PRIMEWELL", "TRANSEMERALD", "BLACKFLOWER", "RIDINGCROP", "CONSUMING",
                "EDUCATIONAL", "SCHOOLS", "NETHERSHARDS", "HELLFIRE", "ROD_profane", "SUBCOLLAR",
                "SKULLAXE", "RINGFOOD", "ARCANECAKE", "FOCUSBLINK", "MORPHTOOLS", "ROD_infernal",
                "WRATH", "GREEDY", "CORRUPTING", "CLUSTER", "IMPACT", "VOIDTOUCHED", "FORK",
                "WRATHCAGE", "TAINTSHOVEL", "TAINTPICK", "ROD_tainted", "TAINTTREE", "TAINTSTONE",
                "ROD_blood", "ROD_blood_staff", "ROD_witchwood", "ROD_witchwood_staff",
                "CAP_alchemical", "CAP_vinteum"));
        // Wand rod and cap entries that must cost research points and show a craftable page,
        // rather than being unlocked automatically.
        List<String> compatibilityWands = new ArrayList<>(List.of(
                "ROD_blood", "ROD_blood_staff", "ROD_witchwood", "ROD_witchwood_staff",
                "CAP_alchemical", "CAP_vinteum"));
        // These entries are required only when the mod with id botania is loaded. They join both
        // lists, so they face the presence check and the cost check.
        if (ModList.get().isLoaded("botania")) {
            List<String> botaniaKeys = List.of("ROD_livingwood", "ROD_dreamwood", "ROD_dreamwood_staff",
                    "CAP_manasteel", "CAP_elementium", "CAP_terrasteel");
            keys.addAll(botaniaKeys);
            compatibilityWands.addAll(botaniaKeys);
        }
        // The presence check runs before the stricter loops, which call getResearch(key) with no
        // null check. A missing key stops the test here, because assertTrue throws.
        for (String key : keys) {
            helper.assertTrue(ResearchCategories.getResearch(key) != null, "Missing Forbidden research: " + key);
        }
        for (String key : compatibilityWands) {
            // An entry counts as costing research points only when it is not auto-unlocked and its
            // aspect list is non-empty.
            helper.assertTrue(!ResearchCategories.getResearch(key).isAutoUnlock()
                            && !ResearchCategories.getResearch(key).tags.isEmpty(),
                    "Compatibility wand research is still automatic or has no research-point cost: " + key);
            ResearchPage[] pages = ResearchCategories.getResearch(key).getPages();
            // At least two pages must exist before index 1 is read, and that second page must be
            // something other than plain text.
            helper.assertTrue(pages != null && pages.length >= 2
                            && pages[1].type != ResearchPage.PageType.TEXT,
                    "Visible compatibility wand component is still creative-only: " + key);
        }
        // Each of these eight enchantment entries must have exactly two pages, the second an
        // infusion-enchantment page. This is checked both in the research data and in the runtime
        // page index built from it.
        for (String key : List.of("CONSUMING", "EDUCATIONAL", "WRATH", "GREEDY", "CORRUPTING", "CLUSTER",
                "IMPACT", "VOIDTOUCHED")) {
            ResearchPage[] pages = ResearchCategories.getResearch(key).getPages();
            helper.assertTrue(pages != null
                            && pages.length == 2
                            && pages[1].type == ResearchPage.PageType.INFUSION_ENCHANTMENT,
                    "Forbidden enchantment research lost its infusion-enchantment recipe page: " + key);
            helper.assertTrue(ResearchPageIndex.pages(key).size() == 2
                            && ResearchPageIndex.pages(key).get(1).type()
                            == ResearchPageIndex.PageType.INFUSION_ENCHANTMENT,
                    "Thaumonomicon runtime index omitted the Forbidden infusion-enchantment page: " + key);
        }
        // Maps research key to texture file name. CLUSTER is the one key whose file name differs
        // from it (lucrative).
        Map<String, String> originalIcons = Map.of(
                "CONSUMING", "consuming",
                "EDUCATIONAL", "educational",
                "WRATH", "wrath",
                "GREEDY", "greedy",
                "CORRUPTING", "corrupting",
                "CLUSTER", "lucrative",
                "IMPACT", "impact",
                "VOIDTOUCHED", "voidtouched");
        // Each icon must equal forbiddenmagic:textures/misc/<name>.png exactly; for example, WRATH
        // must map to forbiddenmagic:textures/misc/wrath.png.
        originalIcons.forEach((key, iconName) -> helper.assertTrue(ResearchCategories.getResearch(key)
                        .icon_resource != null
                        && ResearchCategories.getResearch(key).icon_resource.equals(ResourceLocation.fromNamespaceAndPath(
                        "forbiddenmagic", "textures/misc/" + iconName + ".png")),
                "Forbidden enchantment research is not using its TC4 icon: " + key));
        // Compares the background's string form, so both the namespace and the path must match the
        // literal exactly.
        helper.assertTrue(ResearchCategories.getResearchList("FORBIDDEN") != null
                        && "forbiddenmagic:textures/misc/runecircle.png".equals(
                        ResearchCategories.getResearchList("FORBIDDEN").background.toString()),
                "Forbidden research category is using an icon sheet as its background");
        // The counts come from enchantmentComponents, which returns the size of the recipe's
        // component list. A recipe that needs the same item twice must list it twice to reach
        // these totals. A missing or non-enchantment second page yields -1 and fails.
        helper.assertTrue(enchantmentComponents("GREEDY") == 5
                        && enchantmentComponents("WRATH") == 5
                        && enchantmentComponents("IMPACT") == 4
                        && enchantmentComponents("VOIDTOUCHED") == 7,
                "Repeated Forbidden infusion ingredients were collapsed into impossible stacked pedestals");
        // Both scribing tool items must implement the IScribeTools interface from the Thaumcraft
        // API.
        helper.assertTrue(FMItems.CRYSTAL_SCRIBING_TOOLS.get() instanceof IScribeTools
                        && FMItems.PRIMAL_SCRIBING_TOOLS.get() instanceof IScribeTools,
                "Addon scribing tools are inert");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "forbidden_registry", timeoutTicks = 20)
    public static void researchPointsMatchTheOriginalAddon(GameTestHelper helper) {
        // The tags field is the aspect list that the registry test treats as an entry's
        // research-point cost.
        AspectList crystal = ResearchCategories.getResearch("CRYSTALWELL").tags;
        AspectList blink = ResearchCategories.getResearch("FOCUSBLINK").tags;
        AspectList voidtouched = ResearchCategories.getResearch("VOIDTOUCHED").tags;
        AspectList hellfire = ResearchCategories.getResearch("HELLFIRE").tags;
        // Only the crystal entry is size-checked, so it must hold exactly three aspects: 3 mind, 2
        // crystal and 1 magic. The other three entries may carry extra aspects beyond those
        // listed.
        helper.assertTrue(crystal.size() == 3
                        && crystal.amount(Aspect.MIND) == 3
                        && crystal.amount(Aspect.CRYSTAL) == 2
                        && crystal.amount(Aspect.MAGIC) == 1,
                "Crystal Scribing Tools research points no longer match Forbidden Magic 1.7.10");
        helper.assertTrue(blink.amount(Aspect.TRAVEL) == 3
                        && blink.amount(Aspect.ENTROPY) == 3
                        && blink.amount(FMDarkAspects.NETHER) == 3
                        && blink.amount(FMDarkAspects.SLOTH) == 6,
                "Blink focus research points no longer match Forbidden Magic 1.7.10");
        helper.assertTrue(voidtouched.amount(Aspect.ELDRITCH) == 16
                        && voidtouched.amount(Aspect.TOOL) == 10
                        && voidtouched.amount(Aspect.CRAFT) == 8
                        && voidtouched.amount(FMDarkAspects.ENVY) == 32,
                "Voidtouched research points no longer match Forbidden Magic 1.7.10");
        helper.assertTrue(hellfire.amount(Aspect.FIRE) == 3
                        && hellfire.amount(FMDarkAspects.NETHER) == 4
                        && hellfire.amount(Aspect.TRAVEL) == 2,
                "Hellfire text research lost its original research points");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "forbidden_runtime", timeoutTicks = 20)
    public static void wrathCageAcceptsDarkEssentia(GameTestHelper helper) {
        // The cage is placed at relative (2, 2, 2) with full block updates. Its block entity is
        // then read back from the level, so the test also proves that placing the block creates
        // one.
        BlockPos pos = helper.absolutePos(new BlockPos(2, 2, 2));
        helper.getLevel().setBlock(pos, FMBlocks.WRATH_CAGE.get().defaultBlockState(), Block.UPDATE_ALL);
        var be = helper.getLevel().getBlockEntity(pos);
        helper.assertTrue(be instanceof WrathCageBlockEntity, "Wrath Cage block entity missing");
        WrathCageBlockEntity cage = (WrathCageBlockEntity) be;
        // Imprints the cage with the minecraft:zombie id. The next assertion expects the cage to
        // ask for Flesh on its north face as a result.
        cage.setMob(ResourceLocation.fromNamespaceAndPath("minecraft", "zombie"));
        // Calls with side effects sit inside these && chains, so their order is part of the test.
        // A failing condition skips every call after it, and cycleMode only runs when everything
        // before it held.
        helper.assertTrue(cage.getSuctionType(Direction.NORTH) == Aspect.FLESH
                        && cage.addEssentia(Aspect.FLESH, 7, Direction.NORTH) == 7
                        && cage.getEssentiaAmount(Direction.NORTH) == 7,
                "Wrath Cage rejected the imprinted mob's specific essentia");
        // After the mode switch the stored amount must read 12, not 7 + 12 = 19. The assertions
        // therefore require that the level from the previous mode does not carry over.
        helper.assertTrue(cage.cycleMode() == 1
                        && cage.getSuctionType(Direction.NORTH) == FMDarkAspects.WRATH
                        && cage.addEssentia(FMDarkAspects.WRATH, 12, Direction.NORTH) == 12
                        && cage.getEssentiaAmount(Direction.NORTH) == 12,
                "Wrath Cage rejected wrath mode essentia");
        helper.assertTrue(cage.cycleMode() == 2
                        && cage.getSuctionType(Direction.NORTH) == FMDarkAspects.SLOTH
                        && cage.addEssentia(FMDarkAspects.SLOTH, 9, Direction.NORTH) == 9
                        && cage.getEssentiaAmount(Direction.NORTH) == 9,
                "Wrath Cage rejected sloth mode essentia");
        // In sloth mode, an offer of Fire must be refused entirely, with 0 accepted.
        helper.assertTrue(cage.addEssentia(Aspect.FIRE, 4, Direction.NORTH) == 0,
                "Wrath Cage accepted an invalid aspect");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "forbidden_runtime", timeoutTicks = 20)
    public static void mobCrystalRecipeVariantsAndForkImprintingMatchTc4(GameTestHelper helper) {
        // Scans every page and keeps the last crucible recipe found, because the loop never
        // breaks.
        ResearchPage[] pages = ResearchCategories.getResearch("WRATHCAGE").getPages();
        CrucibleRecipe recipe = null;
        for (ResearchPage page : pages) {
            if (page.recipe instanceof CrucibleRecipe crucible) {
                recipe = crucible;
            }
        }
        // The recipe output must be the blank crystal, so the mob is imprinted later rather than
        // at crafting time.
        helper.assertTrue(recipe != null
                        && recipe.getRecipeOutput().is(FMItems.EMPTY_MOB_CRYSTAL.get()),
                "Wrath Cage research still crafts an already-imprinted crystal");

        // Needs at least 40 supported mob ids, including one vanilla and one Thaumcraft entity.
        // Each imprinted stack built from an id must be the imprinted crystal item and must read
        // back a non-null mob.
        List<ResourceLocation> variants = MobCrystalItem.supportedMobs();
        helper.assertTrue(variants.size() >= 40
                        && variants.contains(ResourceLocation.fromNamespaceAndPath("minecraft", "zombie"))
                        && variants.contains(ResourceLocation.fromNamespaceAndPath("thaumcraft", "wisp"))
                        && variants.stream()
                        .map(MobCrystalItem::imprinted)
                        .allMatch(stack -> stack.is(FMItems.MOB_CRYSTAL.get())
                                && MobCrystalItem.mob(stack) != null),
                "Creative Mob Crystal variants do not cover the original vanilla and Thaumcraft entity list");

        // The blank crystal goes in hotbar slot 0. The zombie is created as an object but never
        // added to the level.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.getInventory().setItem(0, new ItemStack(FMItems.EMPTY_MOB_CRYSTAL.get()));
        Zombie zombie = EntityType.ZOMBIE.create(helper.getLevel());
        // imprintFirstBlank must return true and turn slot 0 into an imprinted crystal whose mob
        // is minecraft:zombie. Its fuel aspect must be Flesh, the same aspect the Wrath Cage test
        // expects for a zombie.
        helper.assertTrue(zombie != null
                        && ForbiddenEvents.imprintFirstBlank(player, zombie)
                        && player.getInventory().getItem(0).is(FMItems.MOB_CRYSTAL.get())
                        && ResourceLocation.fromNamespaceAndPath("minecraft", "zombie")
                        .equals(MobCrystalItem.mob(player.getInventory().getItem(0)))
                        && MobCrystalItem.fuelAspect(MobCrystalItem.mob(player.getInventory().getItem(0)))
                        == Aspect.FLESH,
                "Diabolist Fork imprinting did not transform a blank crystal into the entity-specific variant");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "forbidden_runtime", timeoutTicks = 20)
    public static void morphToolKeepsThreeIndependentEnchantProfiles(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The mock player stays sneaking for all three use calls below.
        player.setShiftKeyDown(true);
        ItemStack tool = new ItemStack(FMItems.MORPH_SWORD.get());
        Holder.Reference<Enchantment> sharp = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SHARPNESS);
        // Sharpness III is applied while the tool is still in phase 0, so it belongs to that
        // phase's enchantment set.
        tool.enchant(sharp, 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, tool);

        // Three uses walk the cycle 0, 1, 2 and back to 0. Phases 1 and 2 must show no Sharpness,
        // and returning to 0 must bring back exactly level 3, so each phase keeps its own set.
        MorphPhase.use(level, player, InteractionHand.MAIN_HAND);
        helper.assertTrue(MorphPhase.phase(tool) == 1
                        && EnchantmentHelper.getItemEnchantmentLevel(sharp, tool) == 0,
                "Phase one did not isolate its enchantments");
        MorphPhase.use(level, player, InteractionHand.MAIN_HAND);
        helper.assertTrue(MorphPhase.phase(tool) == 2
                        && EnchantmentHelper.getItemEnchantmentLevel(sharp, tool) == 0,
                "Phase two did not isolate its enchantments");
        MorphPhase.use(level, player, InteractionHand.MAIN_HAND);
        helper.assertTrue(MorphPhase.phase(tool) == 0
                        && EnchantmentHelper.getItemEnchantmentLevel(sharp, tool) == 3,
                "Original phase enchantments were not restored");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "forbidden_runtime", timeoutTicks = 20)
    public static void forbiddenEquipmentRetainsVanillaAndAddonEnchantTargets(GameTestHelper helper) {
        // Holders are resolved from the level's live enchantment registry. getOrThrow fails the
        // test immediately if any key, including the two addon keys, is unregistered.
        HolderLookup.RegistryLookup<Enchantment> registry = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        Holder.Reference<Enchantment> sharpness = registry.getOrThrow(Enchantments.SHARPNESS);
        Holder.Reference<Enchantment> smite = registry.getOrThrow(Enchantments.SMITE);
        Holder.Reference<Enchantment> bane = registry.getOrThrow(Enchantments.BANE_OF_ARTHROPODS);
        Holder.Reference<Enchantment> silk = registry.getOrThrow(Enchantments.SILK_TOUCH);
        Holder.Reference<Enchantment> fortune = registry.getOrThrow(Enchantments.FORTUNE);
        Holder.Reference<Enchantment> efficiency = registry.getOrThrow(Enchantments.EFFICIENCY);
        Holder.Reference<Enchantment> wrath = registry.getOrThrow(FMEnchantments.WRATH);
        Holder.Reference<Enchantment> consuming = registry.getOrThrow(FMEnchantments.CONSUMING);

        // Each of these five weapons must be enchantable and accept the three vanilla damage
        // enchantments plus the addon's Wrath enchantment.
        for (DeferredItem<Item> item : List.of(
                FMItems.SKULL_AXE, FMItems.DIABOLIST_FORK, FMItems.BLOOD_RAPIER,
                FMItems.DRAGONSLAYER, FMItems.MORPH_SWORD)) {
            ItemStack stack = new ItemStack(item.get());
            helper.assertTrue(stack.isEnchantable()
                            && sharpness.value().canEnchant(stack)
                            && smite.value().canEnchant(stack)
                            && bane.value().canEnchant(stack)
                            && wrath.value().canEnchant(stack),
                    "Forbidden weapon is missing vanilla damage or Forbidden Magic weapon enchantments: "
                            + item.getId());
        }
        // The morphing axe is checked here only for damage enchantments. It is checked again below
        // with the mining tools.
        ItemStack morphAxe = new ItemStack(FMItems.MORPH_AXE.get());
        helper.assertTrue(sharpness.value().canEnchant(morphAxe)
                        && smite.value().canEnchant(morphAxe)
                        && bane.value().canEnchant(morphAxe),
                "Morphing axe is absent from the vanilla sharp-weapon target");

        // Each of these mining tools must be enchantable and accept Efficiency, Silk Touch,
        // Fortune and the addon's Consuming enchantment.
        for (DeferredItem<Item> item : List.of(
                FMItems.TAINTED_PICKAXE, FMItems.TAINTED_SHOVEL,
                FMItems.MORPH_PICKAXE, FMItems.MORPH_SHOVEL, FMItems.MORPH_AXE)) {
            ItemStack stack = new ItemStack(item.get());
            helper.assertTrue(stack.isEnchantable()
                            && efficiency.value().canEnchant(stack)
                            && silk.value().canEnchant(stack)
                            && fortune.value().canEnchant(stack)
                            && consuming.value().canEnchant(stack),
                    "Forbidden tool is missing efficiency, silk touch, fortune, "
                            + "or addon mining enchantments: " + item.getId());
        }
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "forbidden_runtime", timeoutTicks = 20)
    public static void greedyEnchantmentUsesOriginalEmeraldDrops(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        ItemStack weapon = new ItemStack(FMItems.BLOOD_RAPIER.get());
        weapon.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(FMEnchantments.GREEDY), 1);
        player.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        // The villager is created but never spawned, and serves only as the dying entity in the
        // event.
        var villager = EntityType.VILLAGER.create(level);
        helper.assertTrue(villager != null, "Could not create the Greedy villager fixture");
        // The drop list starts empty, so anything in it afterwards was added by the handler.
        java.util.ArrayList<net.minecraft.world.entity.item.ItemEntity> drops = new java.util.ArrayList<>();
        // The handler is called directly with a player-attack damage source and the recently-hit
        // flag set to true. The result must be exactly one emerald, so nothing else may be added
        // and nothing may be duplicated.
        FMEnchantmentEvents.onDrops(new LivingDropsEvent(villager,
                level.damageSources().playerAttack(player), drops, true));
        helper.assertTrue(drops.size() == 1 && drops.getFirst().getItem().is(net.minecraft.world.item.Items.EMERALD),
                "Greedy no longer gives a villager emerald or duplicated an unrelated drop");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "forbidden_runtime", timeoutTicks = 20)
    public static void fieryCoreReplacesEligibleOreWithoutDuplicatingDrops(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        var enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        ItemStack tool = new ItemStack(FMItems.MORPH_PICKAXE.get());
        // Applies Cluster IV to a morphing pickaxe. The assertion messages call this enchantment
        // Fiery Core.
        tool.enchant(enchantments.getOrThrow(FMEnchantments.CLUSTER), 4);
        player.setItemInHand(InteractionHand.MAIN_HAND, tool);
        BlockPos pos = helper.absolutePos(new BlockPos(2, 2, 2));
        boolean converted = false;
        // Each attempt builds a fresh one-item Raw Iron drop list for an iron ore break and calls
        // the handler directly; the null argument is the block entity. Conversion is not required
        // on every attempt: across 64 attempts, at least one must yield a native iron cluster.
        for (int attempt = 0; attempt < 64; attempt++) {
            java.util.ArrayList<net.minecraft.world.entity.item.ItemEntity> drops = new java.util.ArrayList<>();
            drops.add(new net.minecraft.world.entity.item.ItemEntity(level,
                    pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                    new ItemStack(net.minecraft.world.item.Items.RAW_IRON)));
            FMEnchantmentEvents.onBlockDrops(new net.neoforged.neoforge.event.level.BlockDropsEvent(level, pos,
                    net.minecraft.world.level.block.Blocks.IRON_ORE.defaultBlockState(), null,
                    drops, player, tool));
            // Only the first drop entity is read. On every attempt its stack must stay at count 1
            // and be either Raw Iron or the cluster.
            ItemStack result = drops.getFirst().getItem();
            helper.assertTrue(result.getCount() == 1,
                    "Fiery Core duplicated an ore drop instead of replacing it");
            helper.assertTrue(result.is(net.minecraft.world.item.Items.RAW_IRON)
                            || result.is(TCItems.NATIVE_IRON_CLUSTER.get()),
                    "Fiery Core produced an unrelated mining result");
            converted |= result.is(TCItems.NATIVE_IRON_CLUSTER.get());
        }
        helper.assertTrue(converted, "Fiery Core never produced the native iron cluster fixture");
        // Repeats the check with a plain iron pickaxe given Cluster IV directly. This shows the
        // handler reads the enchantment from whatever tool stack the event carries, not only from
        // the addon's pickaxe.
        ItemStack commandEnchantedPickaxe = new ItemStack(net.minecraft.world.item.Items.IRON_PICKAXE);
        commandEnchantedPickaxe.enchant(enchantments.getOrThrow(FMEnchantments.CLUSTER), 4);
        boolean ordinaryConverted = false;
        for (int attempt = 0; attempt < 64; attempt++) {
            java.util.ArrayList<net.minecraft.world.entity.item.ItemEntity> drops = new java.util.ArrayList<>();
            drops.add(new net.minecraft.world.entity.item.ItemEntity(level,
                    pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                    new ItemStack(net.minecraft.world.item.Items.RAW_IRON)));
            FMEnchantmentEvents.onBlockDrops(new net.neoforged.neoforge.event.level.BlockDropsEvent(level, pos,
                    net.minecraft.world.level.block.Blocks.IRON_ORE.defaultBlockState(), null,
                    drops, player, commandEnchantedPickaxe));
            ordinaryConverted |= drops.getFirst().getItem().is(TCItems.NATIVE_IRON_CLUSTER.get());
        }
        helper.assertTrue(ordinaryConverted,
                "Fiery Core was ignored when present on a non-chameleon pickaxe stack");
        // Stone with a cobblestone drop is not an ore, so all 16 attempts must leave the single
        // cobblestone unchanged.
        for (int attempt = 0; attempt < 16; attempt++) {
            java.util.ArrayList<net.minecraft.world.entity.item.ItemEntity> drops = new java.util.ArrayList<>();
            drops.add(new net.minecraft.world.entity.item.ItemEntity(level,
                    pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                    new ItemStack(net.minecraft.world.item.Items.COBBLESTONE)));
            FMEnchantmentEvents.onBlockDrops(new net.neoforged.neoforge.event.level.BlockDropsEvent(level, pos,
                    net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), null,
                    drops, player, tool));
            helper.assertTrue(drops.getFirst().getItem().is(net.minecraft.world.item.Items.COBBLESTONE)
                            && drops.getFirst().getItem().getCount() == 1,
                    "Fiery Core modified a non-ore block drop");
        }
        // Adds Fortune III to the same tool, which still holds Cluster IV. With both enchantments
        // present, all 16 ore breaks must keep their plain single Raw Iron.
        tool.enchant(enchantments.getOrThrow(Enchantments.FORTUNE), 3);
        for (int attempt = 0; attempt < 16; attempt++) {
            java.util.ArrayList<net.minecraft.world.entity.item.ItemEntity> drops = new java.util.ArrayList<>();
            drops.add(new net.minecraft.world.entity.item.ItemEntity(level,
                    pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D,
                    new ItemStack(net.minecraft.world.item.Items.RAW_IRON)));
            FMEnchantmentEvents.onBlockDrops(new net.neoforged.neoforge.event.level.BlockDropsEvent(level, pos,
                    net.minecraft.world.level.block.Blocks.IRON_ORE.defaultBlockState(), null,
                    drops, player, tool));
            helper.assertTrue(drops.getFirst().getItem().is(net.minecraft.world.item.Items.RAW_IRON)
                            && drops.getFirst().getItem().getCount() == 1,
                    "Fiery Core remained active alongside Fortune");
        }
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "forbidden_runtime", timeoutTicks = 20)
    public static void umbralRoseBushBonemealProducesSmallRoses(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos origin = helper.absolutePos(new BlockPos(4, 2, 4));
        // Lay a dirt floor with two layers of clear air above it around the bush.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                level.setBlock(origin.offset(x, -1, z), net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState(),
                        Block.UPDATE_ALL);
                // Clearing also covers the origin and the block above it. The bush is placed only
                // after this loop, so this order keeps it from being wiped.
                level.setBlock(origin.offset(x, 0, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                level.setBlock(origin.offset(x, 1, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        UmbralRoseBushBlock bush = FMBlocks.UMBRAL_ROSE.get();
        // Both halves are set by hand, the lower at the origin and the upper above it, because a
        // bare setBlock does not place the partner half of a double plant.
        BlockState state = bush.defaultBlockState().setValue(net.minecraft.world.level.block.DoublePlantBlock.HALF,
                net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER);
        level.setBlock(origin, state, Block.UPDATE_ALL);
        level.setBlock(origin.above(), state.setValue(net.minecraft.world.level.block.DoublePlantBlock.HALF,
                net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
        // Prove a representative fixture before repeatedly bonemealing the whole bush.
        BlockPos fixture = origin.east();
        helper.assertTrue(level.isEmptyBlock(fixture), "Umbral Rose growth fixture is not empty");
        helper.assertTrue(level.getBlockState(fixture.below()).is(Blocks.DIRT),
                "Umbral Rose growth fixture lost its dirt support");
        // The small rose's own survival rule must accept this dirt spot before any bonemeal is
        // applied. A later failure then points at bonemeal rather than at placement rules.
        helper.assertTrue(FMBlocks.INK_FLOWER.get().defaultBlockState().canSurvive(level, fixture),
                "Small Umbral Rose cannot survive on ordinary dirt");
        // Makes 128 bonemeal calls with the same lower-half state and position and the level's
        // random source. Growth is not checked per call, only as a total afterwards.
        for (int attempt = 0; attempt < 128; attempt++) {
            bush.performBonemeal(level, level.random, origin, state);
        }

        // Counts small roses in an 11 × 4 × 11 box from y-1 to y+2, one block wider on each side
        // than the prepared 9 × 9 floor. The test passes if at least one exists.
        int small = 0;
        for (int x = -5; x <= 5; x++) {
            for (int y = -1; y <= 2; y++) {
                for (int z = -5; z <= 5; z++) {
                    if (level.getBlockState(origin.offset(x, y, z)).is(FMBlocks.INK_FLOWER.get())) {
                        small++;
                    }
                }
            }
        }
        helper.assertTrue(small > 0, "Umbral Rose Bush bonemeal did not generate any small Umbral Roses");
        helper.succeed();
    }

    /**
     * The timeout is 40 ticks because the results are read in a callback scheduled two ticks after
     * the breaks.
     */
    @GameTest(template = "empty", batch = "forbidden_runtime", timeoutTicks = 40)
    public static void umbralRoseBushDropsExactlyOnceFromEitherHalf(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Block bush = FMBlocks.UMBRAL_ROSE.get();
        BlockState lower = bush.defaultBlockState().setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER);
        BlockState upper = lower.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER);
        BlockPos first = helper.absolutePos(new BlockPos(2, 2, 2));
        // The two bushes stand four blocks apart on x. The first is broken at its lower half and
        // the second at its upper half.
        BlockPos second = helper.absolutePos(new BlockPos(6, 2, 2));
        for (BlockPos pos : List.of(first, second)) {
            level.setBlock(pos.below(), net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState(),
                    Block.UPDATE_ALL);
            level.setBlock(pos, lower, Block.UPDATE_ALL);
            level.setBlock(pos.above(), upper, Block.UPDATE_ALL);
        }
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // destroyBlock is called with drops enabled and the mock player as the breaker, and must
        // report success for each bush.
        helper.assertTrue(level.destroyBlock(first, true, player),
                "Could not break the lower Umbral Rose Bush fixture");
        helper.assertTrue(level.destroyBlock(second.above(), true, player),
                "Could not break the upper Umbral Rose Bush fixture");
        // Counting is deferred by two ticks into this callback, which is also where the test
        // succeeds.
        helper.runAfterDelay(2L, () -> {
            // Sums the counts of bush item stacks inside a box running from the centre of first
            // offset by (-2,-2,-2) to the centre of second offset by (2,3,2). Exactly 2 means one
            // item per bush, whichever half was broken.
            int drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(
                            first.offset(-2, -2, -2).getCenter(), second.offset(2, 3, 2).getCenter())).stream()
                    .filter(item -> item.getItem().is(bush.asItem()))
                    .mapToInt(item -> item.getItem().getCount()).sum();
            helper.assertTrue(drops == 2,
                    "Breaking two Umbral Rose Bushes from opposite halves dropped " + drops + " items instead of exactly 2");
            // All four positions must be empty, so breaking either half also removed the other
            // half.
            helper.assertTrue(level.isEmptyBlock(first) && level.isEmptyBlock(first.above())
                            && level.isEmptyBlock(second) && level.isEmptyBlock(second.above()),
                    "Breaking an Umbral Rose Bush left an orphaned half");
            helper.succeed();
        });
    }

    @GameTest(template = "empty", batch = "forbidden_runtime", timeoutTicks = 20)
    public static void prideShardIsRestrictedToNetherBosses(GameTestHelper helper) {
        // Only the Nether key may qualify; the Overworld and the End must both be rejected.
        helper.assertTrue(ForbiddenEvents.isPrideDimension(Level.NETHER)
                        && !ForbiddenEvents.isPrideDimension(Level.OVERWORLD)
                        && !ForbiddenEvents.isPrideDimension(Level.END),
                "Pride shard drops are no longer restricted to Nether bosses");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "forbidden_runtime", timeoutTicks = 20)
    public static void umbralRoseBlackDyeUsesTheCommonDyeTag(GameTestHelper helper) {
        // Builds the c:dyes/black item tag key directly and requires a fresh stack of the addon's
        // black dye to carry that tag.
        TagKey<Item> blackDyes = TagKey.create(Registries.ITEM,
                ResourceLocation.fromNamespaceAndPath("c", "dyes/black"));
        helper.assertTrue(new ItemStack(FMItems.BLACK_DYE.get()).is(blackDyes),
                "Umbral Rose black dye cannot satisfy common black-dye recipes such as scribing tools");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "forbidden_runtime", timeoutTicks = 20)
    public static void darkAspectPhialsAndAllBedsAreComplete(GameTestHelper helper) {
        FMDarkAspects.bootstrap();
        // The expected set is six aspects from FMDarkAspects plus Thaumcraft's own GREED. NETHER
        // is not among them.
        Set<Aspect> expected = Set.of(FMDarkAspects.WRATH, FMDarkAspects.ENVY,
                FMDarkAspects.PRIDE, FMDarkAspects.LUST, FMDarkAspects.SLOTH,
                Aspect.GREED, FMDarkAspects.GLUTTONY);
        List<ItemStack> phials = FMCreativeTabs.darkAspectPhials();
        // Size 7 combined with set equality against the seven-member expected set forces seven
        // distinct aspects. Each phial must be an AspectEssenceItem holding exactly 8 of its own
        // aspect.
        helper.assertTrue(phials.size() == 7
                        && phials.stream().allMatch(stack -> stack.getItem() instanceof AspectEssenceItem essence
                        && expected.contains(essence.aspect(stack))
                        && essence.aspects(stack).amount(essence.aspect(stack)) == 8)
                        && phials.stream().map(stack -> ((AspectEssenceItem) stack.getItem())
                        .aspect(stack)).collect(Collectors.toSet()).equals(expected),
                "Forbidden Magic creative tab does not expose seven distinct filled dark-aspect phials");
        // Every vanilla bed item must carry four Desidia.
        for (Item bed : FMDarkAspects.vanillaBeds()) {
            // Looks up the registered aspect tags for a fresh stack of each bed; any amount other
            // than exactly 4 fails.
            helper.assertTrue(ItemAspectRegistry.getObjectTags(new ItemStack(bed)).amount(FMDarkAspects.SLOTH) == 4,
                    "Vanilla bed is missing four Desidia: " + bed);
        }
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "forbidden_runtime", timeoutTicks = 20)
    public static void profaneAndCreativeWandsKeepOriginalStats(GameTestHelper helper) {
        // The component bootstrap runs before wands are built from rod and cap names.
        FMWandComponents.bootstrap();
        ItemStack profane = TCFunctionalItems.WandCastingItem.createWandFor("profane", "iron", false);
        TCFunctionalItems.WandCastingItem profaneItem = (TCFunctionalItems.WandCastingItem) profane.getItem();
        // Max vis is compared in raw units: the message reads 5000 as 50 Vis, so one Vis is 100
        // units. The 1.1 consumption modifier is a float, so it is compared within a 0.0001
        // tolerance.
        helper.assertTrue(profaneItem.getMaxVis(profane) == 5000
                        && Math.abs(profaneItem.consumptionModifier(profane, null, Aspect.FIRE, false) - 1.1F)
                        < 0.0001F,
                "Profane wand is not 50 Vis with 110% iron-cap consumption");
        // The offer is built with an emerald count of 8. The state string is assembled before
        // asserting, so a failure message shows what the offer actually held.
        MerchantOffer offer = FMVillagerTrades.profaneOffer(8);
        String tradeState = "costA=" + offer.getCostA() + ", costB=" + offer.getCostB()
                + ", rod=" + TCVisHelper.getWandRod(offer.getResult(), "")
                + ", cap=" + TCVisHelper.getWandCap(offer.getResult(), "");
        // The first cost must be exactly 8 emeralds and the second a stick. The result must carry
        // the profane rod and iron cap ids, which are read with an empty-string default.
        helper.assertTrue(offer.getCostA().is(net.minecraft.world.item.Items.EMERALD) && offer.getCostA().getCount() == 8
                        && offer.getCostB().is(net.minecraft.world.item.Items.STICK)
                        && TCVisHelper.getWandRod(offer.getResult(), "").equals("profane")
                        && TCVisHelper.getWandCap(offer.getResult(), "").equals("iron"),
                "Wizard trade no longer sells the iron-capped profane wand for emeralds plus a stick: " + tradeState);

        // 900100 raw units is 9001 Vis at 100 units per Vis, and a 0.1 consumption modifier is the
        // 90% discount named in the message. Both component ids must also resolve by name.
        ItemStack creative = TCFunctionalItems.WandCastingItem.createWandFor("neutronium", "orichalcum", false);
        TCFunctionalItems.WandCastingItem creativeItem = (TCFunctionalItems.WandCastingItem) creative.getItem();
        helper.assertTrue(creativeItem.getMaxVis(creative) == 900100
                        && Math.abs(creativeItem.consumptionModifier(creative, null, Aspect.AIR, false) - 0.1F)
                        < 0.0001F
                        && WandRod.get("neutronium") != null
                        && WandCap.get("orichalcum") != null,
                "Creative neutronium/orichalcum wand lost its 9001 Vis or 90% discount");
        helper.succeed();
    }

    /**
     * Returns the ingredient count of the second page's infusion-enchantment recipe, passing an
     * empty stack to components. It returns -1 when the entry has no pages, only one page, or a
     * second page of another kind; for example, GREEDY must yield 5.
     */
    private static int enchantmentComponents(String research) {
        ResearchPage[] pages = ResearchCategories.getResearch(research).getPages();
        return pages != null && pages.length > 1
                && pages[1].recipe instanceof InfusionEnchantmentRecipe recipe
                ? recipe.components(ItemStack.EMPTY).size()
                : -1;
    }
}
