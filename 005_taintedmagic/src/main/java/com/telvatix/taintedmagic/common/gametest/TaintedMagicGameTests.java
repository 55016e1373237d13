/*
 * Game tests that check the addon's registered research entries, arcane and infusion recipes,
 * focus upgrades, wand parts and item, block and entity behavior. The tests fall into two batches:
 * "tainted_registry" tests read the global research categories and crafting-recipe list, and
 * "tainted_runtime" tests build mock players, stacks and entities in an empty template and call
 * static item or block helpers directly. Each check goes through helper.assertTrue, which throws
 * on failure, and succeed is called only after the last check, so a test passes only when every
 * assertion holds. Tests share no state beyond the global registries, which must already be filled
 * when the batch runs.
 */
package com.telvatix.taintedmagic.common.gametest;

import com.telvatix.taintedmagic.common.block.WarpwoodSaplingBlock;
import com.telvatix.taintedmagic.common.entity.DarkMatterEntity;
import com.telvatix.taintedmagic.common.entity.HomingShardEntity;
import com.telvatix.taintedmagic.common.item.CelestialGateKeyItem;
import com.telvatix.taintedmagic.common.item.PrimalBladeItem;
import com.telvatix.taintedmagic.common.item.SalisItem;
import com.telvatix.taintedmagic.common.item.VoidwalkerBootsItem;
import com.telvatix.taintedmagic.common.registry.TMBlocks;
import com.telvatix.taintedmagic.common.registry.TMEntityTypes;
import com.telvatix.taintedmagic.common.registry.TMFocusUpgrades;
import com.telvatix.taintedmagic.common.registry.TMItems;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import thaumcraft.api.IRunicArmor;
import thaumcraft.api.IVisDiscountGear;
import thaumcraft.api.IWarpingGear;
import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.api.crafting.ShapelessArcaneRecipe;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchItem;
import thaumcraft.api.wands.WandCap;
import thaumcraft.api.wands.WandRod;
import thaumcraft.common.foci.FocusUpgrade;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.lib.crafting.ArcaneSceptreRecipe;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.vis.RunicShieldManager;

@GameTestHolder("taintedmagic")
@PrefixGameTestTemplate(false)
public final class TaintedMagicGameTests {

    /**
     * The class holds only static test methods and is never instantiated.
     */
    private TaintedMagicGameTests() {
    }

    /**
     * Every test uses a 20-tick timeout; all of these tests finish synchronously in their first
     * call, so the timeout is only reached if an assertion path hangs.
     */
    @GameTest(template = "empty", batch = "tainted_registry", timeoutTicks = 20)
    public static void originalResearchAndUpgradeRegistryIsComplete(GameTestHelper helper) {
        // Each key is looked up independently, so a single missing entry fails the test with that
        // key named in the message.
        String[] keys = {"TAINTEDMAGIC", "SHADOWMETAL", "CAP_shadowmetal", "SHADOWCLOTH", "ROD_warpwood",
                "ROD_warpwood_staff", "UNBALANCEDSHARDS", "WARPTREE", "CRIMSONROBES", "VOIDFORTRESS",
                "WARPEDGOGGLES", "KNIGHTROBES", "PRAETORARMOR", "VOIDBLOOD", "VOIDWALKERBOOTS", "BREAKPEARL",
                "CREATIONSHARD", "CREATION", "SKYSALT", "TIMESALT", "THAUMICDISASSEMBLER", "VOIDSASH",
                "MAGICFUNGUAR", "VISHROOMCRAFT", "HOLLOWDAGGER", "CRIMSONBLADE", "SHADOWFORTRESS", "CAP_cloth",
                "CAP_crimsoncloth", "CAP_shadowcloth", "PRIMALBLADE", "THAUMIUMKATANA", "VOIDMETALKATANA",
                "SHADOWMETALKATANA", "INSCRIPTIONFIRE", "INSCRIPTIONTHUNDER", "INSCRIPTIONHEAL", "VOIDGOGGLES",
                "ELDRITCHFOCUS", "DIFFUSIONUPGRADE", "MACEFOCUS", "FOCUSSHOCKWAVE", "FOCUSSHARD", "TAINTFOCUS",
                "FOCUSLUMOS", "LUMOSRING", "FLYTECHARM", "GATEKEY", "TMELDRITCHMAJOR"};
        for (String key : keys) {
            helper.assertTrue(ResearchCategories.getResearch(key) != null,
                    "Missing Tainted Magic research: " + key);
        }
        // Only the two end IDs, 64 and 68, are compared by identity against the addon's upgrade
        // constants; the IDs between them are not asserted here.
        helper.assertTrue(FocusUpgrade.byId(64) == TMFocusUpgrades.SANITY
                        && FocusUpgrade.byId(68) == TMFocusUpgrades.DIFFUSION,
                "Legacy focus upgrade IDs 64-68 were not retained");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "tainted_registry", timeoutTicks = 20)
    public static void rootResearchMatchesLegacyAutoUnlock(GameTestHelper helper) {
        // A null root fails the assert on the next line, which throws before any field of root is
        // read.
        ResearchItem root = ResearchCategories.getResearch("TAINTEDMAGIC");
        helper.assertTrue(root != null, "Tainted Magic root research is missing");
        // Both null and zero-length arrays count as "no prerequisites", since registration may
        // leave either form.
        helper.assertTrue((root.parents == null || root.parents.length == 0)
                        && (root.parentsHidden == null || root.parentsHidden.length == 0),
                "Tainted Magic root research must not have prerequisites");
        helper.assertTrue(root.isAutoUnlock() && root.isRound(),
                "Tainted Magic root research must be round and auto-unlocked");
        // Exactly two pages are required; a third page added to the root entry would fail this
        // check.
        helper.assertTrue(root.getPages() != null && root.getPages().length == 2,
                "Tainted Magic root research must retain both legacy text pages");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "tainted_registry", timeoutTicks = 20)
    public static void eldritchProxyMatchesLegacyResearch(GameTestHelper helper) {
        // ELDRITCHMAJOR is the base research entry; TMELDRITCHMAJOR is the addon's proxy entry
        // that mirrors it.
        ResearchItem original = ResearchCategories.getResearch("ELDRITCHMAJOR");
        ResearchItem proxy = ResearchCategories.getResearch("TMELDRITCHMAJOR");
        helper.assertTrue(original != null && proxy != null,
                "Eldritch Revelation research proxy is missing");
        // The proxy must sit at column 7, row -7 and have no visible parents.
        helper.assertTrue(proxy.displayColumn == 7
                        && proxy.displayRow == -7
                        && (proxy.parents == null || proxy.parents.length == 0),
                "Tainted Magic Eldritch proxy has the wrong position or prerequisites");
        helper.assertTrue(proxy.isSpecial() && proxy.isConcealed() && proxy.isRound()
                        && proxy.isStub() && proxy.isHidden(),
                "Tainted Magic Eldritch proxy no longer has the legacy flags");
        // Propagation is checked from both sides: the proxy names ELDRITCHMAJOR as its only
        // derivedFrom entry, and the base entry lists the proxy among its siblings.
        helper.assertTrue(Arrays.equals(proxy.derivedFrom, new String[]{"ELDRITCHMAJOR"})
                        && original.siblings != null
                        && Arrays.asList(original.siblings).contains("TMELDRITCHMAJOR"),
                "Eldritch Revelation completion will not propagate to the Tainted Magic proxy");
        // The proxy must show two pages of its own; the assertion message ties them to the base
        // entry's pages.
        helper.assertTrue(proxy.getPages() != null && proxy.getPages().length == 2,
                "Tainted Magic Eldritch proxy does not expose both original research pages");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "tainted_registry", timeoutTicks = 20)
    public static void primordialNoduleResearchAndRecipesMatchLegacy(GameTestHelper helper) {
        // BREAKPEARL gates both pearl-splitting arcane recipes checked further down.
        ResearchItem research = ResearchCategories.getResearch("BREAKPEARL");
        helper.assertTrue(research != null, "Primordial Nodule research is missing");
        helper.assertTrue(Arrays.equals(research.parents, new String[]{"PRIMPEARL"})
                        && research.isSecondary(),
                "Primordial Nodule research must be a secondary child of PRIMPEARL");
        // Three pages are expected, which the message identifies as one text page plus one page
        // per arcane recipe.
        helper.assertTrue(research.getPages() != null && research.getPages().length == 3,
                "Primordial Nodule research must expose its text and both arcane recipes");

        // The whole global recipe list is filtered down to shapeless arcane recipes whose research
        // key is BREAKPEARL; a recipe registered under another key is not found here.
        List<ShapelessArcaneRecipe> recipes = ThaumcraftApi.getCraftingRecipes().stream()
                .filter(ShapelessArcaneRecipe.class::isInstance)
                .map(ShapelessArcaneRecipe.class::cast)
                .filter(recipe -> "BREAKPEARL".equals(recipe.getResearch()))
                .toList();
        // Exactly two are required, so a duplicate registration of either recipe would also fail.
        helper.assertTrue(recipes.size() == 2,
                "BREAKPEARL must register both fragmentation recipes");

        // The two recipes are told apart by output item. findFirst returns null when no recipe
        // makes that item, and the null is caught by the next assert.
        ShapelessArcaneRecipe nodule = recipes.stream()
                .filter(recipe -> recipe.getRecipeOutput().is(TMItems.PRIMORDIAL_NODULE.get()))
                .findFirst().orElse(null);
        ShapelessArcaneRecipe mote = recipes.stream()
                .filter(recipe -> recipe.getRecipeOutput().is(TMItems.PRIMORDIAL_MOTE.get()))
                .findFirst().orElse(null);
        // Nodule recipe: output count 3 and an entropy cost of 25. Mote recipe: output count 3 and
        // an entropy cost of 15.
        helper.assertTrue(nodule != null && nodule.getRecipeOutput().getCount() == 3
                        && nodule.getAspects().amount(Aspect.ENTROPY) == 25,
                "Primordial Pearl must split into three Nodules for 25 entropy vis");
        helper.assertTrue(mote != null && mote.getRecipeOutput().getCount() == 3
                        && mote.getAspects().amount(Aspect.ENTROPY) == 15,
                "Primordial Nodule must split into three Motes for 15 entropy vis");
        helper.succeed();
    }

    /**
     * Checks the three-tier blade chain, thaumium to void metal to shadow metal, first through
     * research links and then through infusion recipe sizes and costs.
     */
    @GameTest(template = "empty", batch = "tainted_registry", timeoutTicks = 20)
    public static void fortressBladeResearchChainMatchesLegacy(GameTestHelper helper) {
        ResearchItem thaumium = ResearchCategories.getResearch("THAUMIUMKATANA");
        ResearchItem voidmetal = ResearchCategories.getResearch("VOIDMETALKATANA");
        ResearchItem shadow = ResearchCategories.getResearch("SHADOWMETALKATANA");
        helper.assertTrue(thaumium != null && voidmetal != null && shadow != null,
                "Fortress blade research entries are missing");
        // The thaumium blade has no visible parents; its only prerequisite is the hidden parent
        // ARMORFORTRESS.
        helper.assertTrue((thaumium.parents == null || thaumium.parents.length == 0)
                        && Arrays.equals(thaumium.parentsHidden, new String[]{"ARMORFORTRESS"}),
                "Thaumium Fortress Blade no longer depends on Fortress Armour");
        // Each higher tier takes a visible parent from its armour research and a hidden parent
        // from the tier below, and is flagged secondary.
        helper.assertTrue(Arrays.equals(voidmetal.parents, new String[]{"VOIDFORTRESS"})
                        && Arrays.equals(voidmetal.parentsHidden, new String[]{"THAUMIUMKATANA"})
                        && voidmetal.isSecondary(),
                "Void Metal Fortress Blade has the wrong progression prerequisites");
        helper.assertTrue(Arrays.equals(shadow.parents, new String[]{"SHADOWFORTRESS"})
                        && Arrays.equals(shadow.parentsHidden, new String[]{"VOIDMETALKATANA"})
                        && shadow.isSecondary(),
                "Shadow Metal Fortress Blade has the wrong progression prerequisites");
        // The derivedFrom lists run downward through the chain: thaumium lists both higher tiers
        // and void metal lists shadow metal. The exact order in each array matters because
        // Arrays.equals compares position by position.
        helper.assertTrue(Arrays.equals(thaumium.derivedFrom, new String[]{"VOIDMETALKATANA", "SHADOWMETALKATANA"})
                        && Arrays.equals(voidmetal.derivedFrom, new String[]{"SHADOWMETALKATANA"}),
                "Broken port.14 fortress-blade saves will not be backfilled");

        // A null result from the lookup helper is caught by the combined assert below.
        InfusionRecipe thaumiumRecipe = fortressBladeRecipe("THAUMIUMKATANA");
        InfusionRecipe voidRecipe = fortressBladeRecipe("VOIDMETALKATANA");
        InfusionRecipe shadowRecipe = fortressBladeRecipe("SHADOWMETALKATANA");
        helper.assertTrue(thaumiumRecipe != null && voidRecipe != null && shadowRecipe != null,
                "Fortress blade infusion recipes are missing");
        // Components and aspects are queried with each recipe's own central input, so the counts
        // reflect what that recipe reports for its own center item. Each recipe must list 12
        // components.
        helper.assertTrue(thaumiumRecipe.components(thaumiumRecipe.centralInput()).size() == 12
                        && voidRecipe.components(voidRecipe.centralInput()).size() == 12
                        && shadowRecipe.components(shadowRecipe.centralInput()).size() == 12,
                "Fortress blade recipes no longer use the twelve legacy pedestal components");
        // Each tier is checked on one aspect only: thaumium 42 METAL, void metal 46 VOID, shadow
        // metal 46 DARKNESS. Other aspects in the same cost are not compared.
        helper.assertTrue(thaumiumRecipe.aspects(thaumiumRecipe.centralInput()).amount(Aspect.METAL) == 42
                        && voidRecipe.aspects(voidRecipe.centralInput()).amount(Aspect.VOID) == 46
                        && shadowRecipe.aspects(shadowRecipe.centralInput()).amount(Aspect.DARKNESS) == 46,
                "Fortress blade essentia costs no longer match Tainted Magic 1.7.10");
        helper.succeed();
    }

    /**
     * Returns the first infusion recipe in the global recipe list whose research key equals key,
     * or null if there is none. When several recipes share a key, registration order decides which
     * one is returned.
     */
    private static InfusionRecipe fortressBladeRecipe(String key) {
        return ThaumcraftApi.getCraftingRecipes().stream()
                .filter(InfusionRecipe.class::isInstance)
                .map(InfusionRecipe.class::cast)
                .filter(recipe -> key.equals(recipe.research()))
                .findFirst().orElse(null);
    }

    /**
     * The shard and dark-matter entities are constructed but never added to the level; only their
     * fields and type are inspected.
     */
    @GameTest(template = "empty", batch = "tainted_runtime", timeoutTicks = 20)
    public static void functionalItemsAndProjectilesAreNotPlaceholders(GameTestHelper helper) {
        // Checks run on the registered item classes, so a plain placeholder Item in these slots
        // fails.
        helper.assertTrue(TMItems.SKY_SALIS.get() instanceof SalisItem
                        && TMItems.TIME_SALIS.get() instanceof SalisItem,
                "Creation salis items are inert");
        helper.assertTrue(TMItems.CELESTIAL_GATE_KEY.get() instanceof CelestialGateKeyItem
                        && TMItems.CELESTIAL_GATE_KEY.get() instanceof IWarpingGear,
                "Celestial Gate Key is inert");

        // The target is placed 4 blocks east of the shooter on the same Y and Z, so the shard has
        // a non-zero direction to aim along.
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        var target = helper.makeMockPlayer(GameType.SURVIVAL);
        target.setPos(player.getX() + 4.0, player.getY(), player.getZ());
        // Strength 3 is passed in, and the assert reads the same 3 back through strength().
        // Non-zero delta movement shows the constructor set a launch velocity.
        HomingShardEntity shard = new HomingShardEntity(helper.getLevel(), player, target, 3, true);
        // Only the entity type of the dark-matter projectile is checked here; its numeric
        // constructor arguments are not asserted.
        DarkMatterEntity dark = new DarkMatterEntity(helper.getLevel(), player, 19.0F, 2, true);
        helper.assertTrue(shard.strength() == 3 && !shard.getDeltaMovement().equals(Vec3.ZERO),
                "Homing shard has no synchronized strength or launch motion");
        helper.assertTrue(dark.getType() == TMEntityTypes.DARK_MATTER.get(),
                "Dark Matter still uses a vanilla substitute entity");
        helper.succeed();
    }

    /**
     * Tests the pure pullVelocity helper with fixed positions, so no entity or level is involved.
     */
    @GameTest(template = "empty", batch = "tainted_runtime", timeoutTicks = 20)
    public static void primalBladePullsEveryEntityTowardThePlayer(GameTestHelper helper) {
        Vec3 origin = new Vec3(10.5, 5.5, 10.5);
        // The target is 5 blocks east (+X) of the origin on the same Y and Z. A pull toward the
        // player must give negative X and exactly zero Y and Z.
        Vec3 east = PrimalBladeItem.pullVelocity(origin, new Vec3(15.5, 5.5, 10.5));
        // The target is offset by (-5, -2, 0) from the origin. A pull toward the player must have
        // positive X, back east, and positive Y, upward.
        Vec3 westAndBelow = PrimalBladeItem.pullVelocity(
                origin,
                new Vec3(5.5, 3.5, 10.5)
        );
        // The target is exactly 20 blocks east. The assert needs an exact Vec3.ZERO, so the
        // falloff must reach zero at a distance of 20, not only beyond it.
        Vec3 edge = PrimalBladeItem.pullVelocity(origin, new Vec3(30.5, 5.5, 10.5));

        helper.assertTrue(east.x < 0.0
                        && east.y == 0.0
                        && east.z == 0.0,
                "Primal Blade pushes an entity east of the player farther away");
        helper.assertTrue(
                westAndBelow.x > 0.0 && westAndBelow.y > 0.0,
                "Primal Blade does not pull horizontal and vertical motion toward the player"
        );
        helper.assertTrue(edge.equals(Vec3.ZERO),
                "Primal Blade attraction curve extends beyond the original twenty-block falloff");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "tainted_runtime", timeoutTicks = 20)
    public static void customFocusUpgradesCanBeStored(GameTestHelper helper) {
        // The upgrade is stored on a fresh stack of the addon's dark-matter focus.
        ItemStack focus = new ItemStack(TMItems.FOCUS_DARK_MATTER.get());
        // apply must report success, and the stored level must then read back as 1, even though 3
        // is passed as the last argument to apply.
        helper.assertTrue(
                FocusUpgrade.apply(focus, TMFocusUpgrades.CORROSIVE, 3)
                        && FocusUpgrade.level(focus, TMFocusUpgrades.CORROSIVE) == 1,
                "Custom addon focus upgrade did not serialize"
        );
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "tainted_runtime", timeoutTicks = 20)
    public static void animatedFocusDepthLayersRetainEveryLegacyFrame(GameTestHelper helper) {
        // Each focus is asked for its depth layer using a fresh stack of itself; a null layer
        // fails the combined check.
        TCFunctionalItems.FocusRenderLayer darkMatter = TMItems.FOCUS_DARK_MATTER.get()
                .focusDepthLayer(new ItemStack(TMItems.FOCUS_DARK_MATTER.get()));
        TCFunctionalItems.FocusRenderLayer shockwave = TMItems.FOCUS_SHOCKWAVE.get()
                .focusDepthLayer(new ItemStack(TMItems.FOCUS_SHOCKWAVE.get()));
        TCFunctionalItems.FocusRenderLayer taintSwarm = TMItems.FOCUS_TAINT_SWARM.get()
                .focusDepthLayer(new ItemStack(TMItems.FOCUS_TAINT_SWARM.get()));

        // Expected frame counts: 16 for dark matter, 9 for shockwave, 9 for taint swarm.
        helper.assertTrue(darkMatter != null && darkMatter.frameCount() == 16
                        && shockwave != null && shockwave.frameCount() == 9
                        && taintSwarm != null && taintSwarm.frameCount() == 9,
                "Animated Tainted Magic focus depth layers no longer expose every texture frame");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "tainted_runtime", timeoutTicks = 20)
    public static void voidmetalGogglesKeepLegacyProtectionAndDiscount(GameTestHelper helper) {
        // The discount query takes a stack and a player, so a mock survival player is supplied;
        // the goggles are not equipped on it.
        ItemStack stack = new ItemStack(TMItems.VOIDMETAL_GOGGLES.get());
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The pattern bindings also act as type checks: an item that is not an ArmorItem, or not
        // an IVisDiscountGear, fails the assert without throwing.
        helper.assertTrue(stack.getItem() instanceof ArmorItem armor && armor.getDefense() == 1,
                "Voidmetal goggles lost their legacy one armor point");
        // Only the AIR aspect is queried, and it must return 12.
        helper.assertTrue(stack.getItem() instanceof IVisDiscountGear gear
                        && gear.getVisDiscount(stack, player, Aspect.AIR) == 12,
                "Voidmetal goggles lost their legacy 12 percent vis discount");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "tainted_runtime", timeoutTicks = 20)
    public static void warpwoodGrowthRemovesSaplingAndRestoresItOnFailure(GameTestHelper helper) {
        // Fixed seeds 205 and 206 make the tree generator's random choices repeatable between
        // runs.
        var growing = helper.absolutePos(new BlockPos(4, 2, 4));
        // Dirt is placed under each sapling position, giving the sapling a soil block to grow on.
        helper.getLevel().setBlockAndUpdate(growing.below(), Blocks.DIRT.defaultBlockState());
        BlockState sapling = TMBlocks.WARPWOOD_SAPLING.get().defaultBlockState();
        helper.getLevel().setBlockAndUpdate(growing, sapling);
        // After a successful grow, the sapling's own position must hold a warpwood log. The
        // assertion message links this to the sapling being removed before the tree's space is
        // checked.
        helper.assertTrue(
                WarpwoodSaplingBlock.tryGrow(helper.getLevel(), growing, sapling, RandomSource.create(205L))
                        && helper.getLevel().getBlockState(growing).is(TMBlocks.WARPWOOD_LOG.get()),
                "Warpwood sapling was not removed before tree-volume validation"
        );

        // The second site at (15, 2, 15) is set apart from the first at (4, 2, 4), so the tree
        // grown at the first site does not affect it.
        var blocked = helper.absolutePos(new BlockPos(15, 2, 15));
        helper.getLevel().setBlockAndUpdate(blocked.below(), Blocks.DIRT.defaultBlockState());
        helper.getLevel().setBlockAndUpdate(blocked, sapling);
        // Bedrock directly above the second sapling blocks the tree's space. tryGrow must return
        // false and the sapling must be back in place afterward.
        helper.getLevel().setBlockAndUpdate(blocked.above(), Blocks.BEDROCK.defaultBlockState());
        helper.assertTrue(
                !WarpwoodSaplingBlock.tryGrow(helper.getLevel(), blocked, sapling, RandomSource.create(206L))
                        && helper.getLevel().getBlockState(blocked).is(TMBlocks.WARPWOOD_SAPLING.get()),
                "Failed warpwood generation did not restore its sapling"
        );
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "tainted_registry", timeoutTicks = 20)
    public static void legacyWandNamesAndReusableBloodContainerRemainRegistered(GameTestHelper helper) {
        // The wand and staff forms are registered under two separate names. The assert requires
        // "warpwood" to stay the non-staff form.
        helper.assertTrue(WandRod.get("warpwood") != null && !WandRod.get("warpwood").isStaff(),
                "Warpwood wand rod was overwritten by its staff core");
        helper.assertTrue(WandRod.get("warpwood_staff") != null && WandRod.get("warpwood_staff").isStaff(),
                "Warpwood staff core is missing");
        // The three research keys are completed on a creative mock player before matching, because
        // the sceptre recipe's matches takes the player as an argument.
        Player player = helper.makeMockPlayer(GameType.CREATIVE);
        for (String research : new String[]{"SCEPTRE", "ROD_warpwood", "CAP_shadowmetal"}) {
            TCResearchManager.complete(player, research, false);
        }
        // A 3x3 grid, slots 0 to 8 in row order. Caps go in slots 1, 5 and 6, the primal charm in
        // top-right slot 2, and the warpwood rod in center slot 4; slots 0, 3, 7 and 8 stay empty.
        SimpleContainer sceptre = new SimpleContainer(9);
        sceptre.setItem(1, new ItemStack(TMItems.SHADOWMETAL_WAND_CAP.get()));
        sceptre.setItem(2, new ItemStack(TCItems.PRIMAL_CHARM.get()));
        sceptre.setItem(4, new ItemStack(TMItems.WARPWOOD_WAND_ROD.get()));
        sceptre.setItem(5, new ItemStack(TMItems.SHADOWMETAL_WAND_CAP.get()));
        sceptre.setItem(6, new ItemStack(TMItems.SHADOWMETAL_WAND_CAP.get()));
        helper.assertTrue(new ArcaneSceptreRecipe().matches(sceptre, helper.getLevel(), player),
                "Warpwood wand rod could not craft a sceptre with its addon cap");
        // All four addon cap names must resolve in the wand-cap registry.
        for (String cap : new String[]{"shadowmetal", "cloth", "crimsoncloth", "shadowcloth"}) {
            helper.assertTrue(WandCap.get(cap) != null, "Missing Tainted Magic wand cap: " + cap);
        }

        // The phial must report a crafting remainder, and that remainder must be a glass phial, so
        // crafting hands the container back.
        ItemStack blood = new ItemStack(TMItems.CRIMSON_BLOOD_PHIAL.get());
        helper.assertTrue(blood.hasCraftingRemainingItem()
                        && blood.getCraftingRemainingItem().is(TCItems.GLASS_PHIAL.get()),
                "Crimson blood no longer returns an empty glass phial");

        // The sash's runic charge is read from a fresh, unmodified stack and must be 20.
        helper.assertTrue(TMItems.VOIDWALKER_SASH.get() instanceof IRunicArmor runic
                        && runic.getRunicCharge(new ItemStack(TMItems.VOIDWALKER_SASH.get())) == 20,
                "Voidwalker sash lost its 20-point runic shield");
        ItemStack boots = new ItemStack(TMItems.VOIDWALKER_BOOTS.get());
        helper.assertTrue(boots.getItem() instanceof IRunicArmor,
                "Voidwalker boots were rejected by runic augmentation");
        // After hardening is set to 1 on fresh boots, finalCharge must come back as exactly 1.
        RunicShieldManager.setHardening(boots, 1);
        helper.assertTrue(RunicShieldManager.finalCharge(boots) == 1,
                "Voidwalker boots did not retain their infused runic shielding level");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "tainted_runtime", timeoutTicks = 20)
    public static void voidwalkerBootsRestoreAndRemoveOneBlockAutoStep(GameTestHelper helper) {
        var player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The baseline step height is recorded before the boots are equipped, so the removal check
        // can compare against the player's own default.
        double originalStepHeight = player.getAttributeValue(Attributes.STEP_HEIGHT);
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(TMItems.VOIDWALKER_BOOTS.get()));
        // Forward input is set before the first update and left in place, so the second update
        // differs from the first only in the empty feet slot.
        player.zza = 1.0F;
        // With the boots worn, the step-height attribute must come out at 1.0, within a 1.0E-5
        // tolerance for floating-point error.
        VoidwalkerBootsItem.updateStepHeight(player);
        helper.assertTrue(
                Math.abs(player.getAttributeValue(Attributes.STEP_HEIGHT) - 1.0) < 1.0E-5,
                "Voidwalker boots did not restore the original one-block auto-step"
        );

        // Clearing the feet slot and updating again must return step height to the recorded
        // baseline, which shows the boots' modifier is removed and not only overridden.
        player.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        VoidwalkerBootsItem.updateStepHeight(player);
        helper.assertTrue(
                Math.abs(player.getAttributeValue(Attributes.STEP_HEIGHT) - originalStepHeight) < 1.0E-5,
                "Voidwalker boots left a stale step-height modifier after removal"
        );
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "tainted_registry", timeoutTicks = 20)
    public static void researchPointsMatchTheOriginalAddon(GameTestHelper helper) {
        // The tags are read without null checks, so a missing research key throws here and the
        // test fails with that exception, not with an assertion message.
        AspectList shadowMetal = ResearchCategories.getResearch("SHADOWMETAL").tags;
        AspectList warpedGoggles = ResearchCategories.getResearch("WARPEDGOGGLES").tags;
        AspectList creationShard = ResearchCategories.getResearch("CREATIONSHARD").tags;
        AspectList gateKey = ResearchCategories.getResearch("GATEKEY").tags;
        // Shadow Metal must have exactly three aspects, METAL, DARKNESS and MAGIC, at 1 each.
        helper.assertTrue(shadowMetal.size() == 3
                        && shadowMetal.amount(Aspect.METAL) == 1
                        && shadowMetal.amount(Aspect.DARKNESS) == 1
                        && shadowMetal.amount(Aspect.MAGIC) == 1,
                "Shadow Metal research points no longer match Tainted Magic 1.7.10");
        // There is no size check here, so extra aspects would still pass; only the three listed
        // amounts are compared: ARMOR 8, ELDRITCH 4, DARKNESS 4.
        helper.assertTrue(warpedGoggles.amount(Aspect.ARMOR) == 8
                        && warpedGoggles.amount(Aspect.ELDRITCH) == 4
                        && warpedGoggles.amount(Aspect.DARKNESS) == 4,
                "Warped Goggles did not preserve the original duplicate armour-aspect sum");
        // Only the aspect count (6) and the total (96) are checked. An even split is 96 / 6 = 16
        // per aspect, but an uneven split with the same total would also pass.
        helper.assertTrue(creationShard.size() == 6
                        && creationShard.totalAmount() == 96,
                "Creation Shard no longer requires sixteen of every primal aspect");
        // Gate Key amounts checked: TRAVEL 30, EXCHANGE 15, AURA 20, FLIGHT 10. Any other aspects
        // are not compared.
        helper.assertTrue(gateKey.amount(Aspect.TRAVEL) == 30
                        && gateKey.amount(Aspect.EXCHANGE) == 15
                        && gateKey.amount(Aspect.AURA) == 20
                        && gateKey.amount(Aspect.FLIGHT) == 10,
                "Celestial Gate Key research points no longer match Tainted Magic 1.7.10");
        helper.succeed();
    }
}
