/*
 * Game tests in the thaumicbases_enchantments batch check the addon's five enchantments against
 * fixed expected numbers. They cover registry definitions, infusion recipes and research entries,
 * tainted-node application, combat hooks and death drops. Each static test builds its own fixtures
 * in an empty template and shares no state with the others. A failed assertTrue ends a test with
 * its message, so helper.succeed() is reached only when every check passed. Recipe and research
 * data are read only after their bootstrap calls.
 */
package tb.common.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import tb.common.crafting.TBEnchantmentRecipes;
import tb.common.enchantment.TBEnchantmentEvents;
import tb.common.registry.TBEnchantments;
import tb.common.research.TBResearch;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.InfusionEnchantmentRecipe;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchCategoryList;
import thaumcraft.api.research.ResearchItem;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.entities.AspectOrbEntity;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCMobEffects;
import thaumcraft.common.research.TCResearchManager;

/**
 * Turning template prefixing off makes the "empty" template resolve by that bare name rather than
 * one prefixed with this class's name.
 */
@GameTestHolder("thaumicbases")
@PrefixGameTestTemplate(false)
public final class ThaumicBasesEnchantmentGameTests {
  /**
   * Holds only static test methods and is never instantiated.
   */
  private ThaumicBasesEnchantmentGameTests() {}

  /**
   * Reads all five enchantments from the live level's registry and checks their caps, cost curves,
   * item support, exclusivity and the static damage and proc formulas.
   */
  @GameTest(
      template = "empty",
      batch = "thaumicbases_enchantments",
      timeoutTicks = 40)
  public static void definitionsCostsCompatibilityAndFormulaeMatchSource(
      GameTestHelper helper) {
    // lookupOrThrow and getOrThrow throw when a key is absent, which fails the test before any
    // assertion runs.
    HolderLookup.RegistryLookup<Enchantment> registry =
        helper.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
    Holder<Enchantment> elder =
        registry.getOrThrow(TBEnchantments.ELDER_KNOWLEDGE);
    Holder<Enchantment> eldritch =
        registry.getOrThrow(TBEnchantments.ELDRITCH_BANE);
    Holder<Enchantment> magic =
        registry.getOrThrow(TBEnchantments.MAGIC_TOUCH);
    Holder<Enchantment> tainted = registry.getOrThrow(TBEnchantments.TAINTED);
    Holder<Enchantment> vapor = registry.getOrThrow(TBEnchantments.VAPORISING);
    Holder<Enchantment> sharpness =
        registry.getOrThrow(Enchantments.SHARPNESS);
    ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);

    helper.assertTrue(
        elder.value().getMaxLevel() == 5 && eldritch.value().getMaxLevel() == 5
            && magic.value().getMaxLevel() == 3
            && tainted.value().getMaxLevel() == 3
            && vapor.value().getMaxLevel() == 3,
        "One of the five source enchantments lost its level cap");
    // The expected values fit a line: Elder Knowledge rises 5 per level (6 at I, 26 at V), while
    // Magic Touch rises 10 per level (11 at I, 31 at III).
    helper.assertTrue(elder.value().getMinCost(1) == 6
            && elder.value().getMinCost(5) == 26
            && eldritch.value().getMinCost(1) == 6
            && magic.value().getMinCost(1) == 11
            && magic.value().getMinCost(3) == 31,
        "TC4 enchantability curves were not preserved");
    // Tainted must refuse a plain sword, so table or anvil enchanting can never apply it; the node
    // path in the third test is its route.
    helper.assertTrue(elder.value().canEnchant(sword)
            && eldritch.value().canEnchant(sword)
            && magic.value().canEnchant(sword)
            && vapor.value().canEnchant(sword)
            && !tainted.value().canEnchant(sword),
        "Sword support or Tainted's deliberate canApply=false rule changed");
    // Elder Knowledge excludes Magic Touch and Vaporising but can sit with Sharpness, while
    // Eldritch Bane excludes Sharpness yet coexists with Elder Knowledge.
    helper.assertTrue(!Enchantment.areCompatible(elder, magic)
            && !Enchantment.areCompatible(elder, vapor)
            && Enchantment.areCompatible(elder, sharpness)
            && !Enchantment.areCompatible(eldritch, sharpness)
            && Enchantment.areCompatible(eldritch, elder),
        "Enchantment compatibility graph differs from the source classes");
    // Expected outputs: Eldritch Bane V adds 25 damage, Tainted III adds 9, Elder V and Vaporising
    // III proc with denominator 2, and taint at III with denominator 1.
    helper.assertTrue(
        TBEnchantmentEvents.eldritchDamageBonus(5) == 25.0F
            && TBEnchantmentEvents.taintedDamageBonus(3) == 9.0F
            && TBEnchantmentEvents.elderProcDenominator(5) == 2
            && TBEnchantmentEvents.vaporisingProcDenominator(3) == 2
            && TBEnchantmentEvents.taintProcDenominator(3) == 1,
        "Damage or probability formula no longer matches TC4");
    helper.succeed();
  }

  @GameTest(
      template = "empty",
      batch = "thaumicbases_enchantments",
      timeoutTicks = 60)
  public static void infusionRecipesAndThaumonomiconBranchAreComplete(
      GameTestHelper helper) {
    // The recipe table is filled here, and the test expects exactly five entries afterwards, so a
    // second bootstrap in the same run must not add duplicates.
    TBEnchantmentRecipes.bootstrap();
    helper.assertTrue(TBEnchantmentRecipes.all().size() == 5,
        "The five official infusion-enchantment recipes are not all "
            + "registered");
    ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
    InfusionEnchantmentRecipe elder =
        TBEnchantmentRecipes.get(TBEnchantments.ELDER_KNOWLEDGE);
    InfusionEnchantmentRecipe eldritch =
        TBEnchantmentRecipes.get(TBEnchantments.ELDRITCH_BANE);
    InfusionEnchantmentRecipe magic =
        TBEnchantmentRecipes.get(TBEnchantments.MAGIC_TOUCH);
    InfusionEnchantmentRecipe tainted =
        TBEnchantmentRecipes.get(TBEnchantments.TAINTED);
    InfusionEnchantmentRecipe vapor =
        TBEnchantmentRecipes.get(TBEnchantments.VAPORISING);
    // Elder Knowledge on a sword costs instability 2 and experience 2. It needs 8 each of MAGIC,
    // MIND and WEAPON, with five component items.
    helper.assertTrue(
        elder.instability(sword) == 2 && elder.experienceCost(sword) == 2
            && elder.getAspects().amount(Aspect.MAGIC) == 8
            && elder.getAspects().amount(Aspect.MIND) == 8
            && elder.getAspects().amount(Aspect.WEAPON) == 8
            && elder.components(sword).size() == 5,
        "Elder Knowledge recipe lost a source ingredient, cost, or aspect");
    helper.assertTrue(
        eldritch.components(sword).size() == 4
            && eldritch.getAspects().amount(Aspect.ELDRITCH) == 8
            && magic.components(sword).size() == 4
            && magic.experienceCost(sword) == 3
            && vapor.components(sword).size() == 3
            && vapor.experienceCost(sword) == 3
            && tainted.components(sword).size() == 3
            && tainted.instability(sword) == 5
            && tainted.getAspects().amount(Aspect.TAINT) == 16,
        "One of the remaining four infusion recipes differs from the TC4 "
            + "source");
    // Matching depends on the player's research, so a survival mock player is given both addon
    // research keys first.
    Player player = helper.makeMockPlayer(GameType.SURVIVAL);
    TCResearchManager.complete(player, "TB.ElderKnowledge", false);
    TCResearchManager.complete(player, "TB.Tainted", false);
    // The recipe's own component list is offered as the ingredients, so only research and the
    // sword can decide the result.
    helper.assertTrue(elder.matches(elder.components(sword), sword, player),
        "A researched Elder Knowledge infusion no longer accepts an ordinary "
            + "sword");
    // Even with research done, Tainted's recipe must not match; the recipe exists for its listed
    // costs, and the node remains the only way to apply it.
    helper.assertTrue(!tainted.matches(tainted.components(sword), sword, player),
        "Tainted's documentary recipe incorrectly bypassed its node-only "
            + "application rule");

    // Registers the THAUMICBASES research category; 24 is a lower bound on its entry count, not an
    // exact count.
    TBResearch.bootstrap();
    ResearchCategoryList category =
        ResearchCategories.getResearchList("THAUMICBASES");
    ResearchItem primer = category.research.get("TB.Enchantments");
    ResearchItem elderResearch = category.research.get("TB.ElderKnowledge");
    // The primer must auto-unlock as a round stub with six pages. Elder Knowledge must be
    // secondary and concealed with one page, and the bridge entry must be hidden.
    helper.assertTrue(
        category.research.size() >= 24 && primer != null
            && primer.isAutoUnlock() && primer.isRound() && primer.isStub()
            && primer.getPages().length == 6 && elderResearch != null
            && elderResearch.isSecondary() && elderResearch.isConcealed()
            && elderResearch.getPages().length == 1
            && category.research.get("TB.INFUSIONENCHANTMENT").isHidden(),
        "Enchantment primer, hidden bridge, or five concealed research nodes "
            + "are incomplete");

    // Completing the base key must also grant the addon's bridge key.
    TCResearchManager.complete(player, "INFUSIONENCHANTMENT", false);
    helper.assertTrue(TCResearchManager.has(player, "TB.INFUSIONENCHANTMENT"),
        "Base infusion-enchantment completion did not propagate to the addon "
            + "bridge");
    helper.succeed();
  }

  /**
   * Builds a tainted aura node, then checks node-based application of Tainted and the damage hooks
   * of Tainted and Eldritch Bane.
   */
  @GameTest(
      template = "empty",
      batch = "thaumicbases_enchantments",
      timeoutTicks = 60)
  public static void taintedNodeApplicationAndCombatHooksAreLive(
      GameTestHelper helper) {
    ServerLevel level = helper.getLevel();
    BlockPos nodePos = helper.absolutePos(new BlockPos(3, 3, 3));
    level.setBlock(
        nodePos, TCBlocks.AURA_NODE.get().defaultBlockState(), Block.UPDATE_ALL);
    // The cast fails the test with an exception if the placed block yields some other block
    // entity.
    AuraNodeBlockEntity node =
        (AuraNodeBlockEntity) level.getBlockEntity(nodePos);
    helper.assertTrue(node != null,
        "Tainted-node enchantment fixture did not create a node");
    // The same 8-TAINT list is passed for both aspect arguments, and the node type is set to
    // TAINTED, which tryTaintExpiredSword looks for.
    AspectList vis = new AspectList().add(Aspect.TAINT, 8);
    node.loadNodeSnapshot(vis, vis, NodeType.TAINTED, null,
        "tb-enchantment-test");

    // The fixed seed keeps the level roll repeatable. Eight blocks east must succeed and nine must
    // fail, so the radius includes exactly 8.
    ItemStack expiredSword = new ItemStack(Items.IRON_SWORD);
    helper.assertTrue(expiredSword.is(ItemTags.SWORDS)
            && TBEnchantmentEvents.tryTaintExpiredSword(
                level, expiredSword, nodePos.east(8),
                RandomSource.create(21570L)),
        "An expiring sword within the exact eight-block node radius was not "
            + "tainted");
    int installed = TBEnchantmentEvents.level(
        expiredSword, TBEnchantments.TAINTED);
    // The second attempt targets the node's own position but uses the already tainted sword, so
    // only the duplicate guard can reject it.
    helper.assertTrue(installed >= 1 && installed <= 3
            && !TBEnchantmentEvents.tryTaintExpiredSword(
                level, expiredSword, nodePos, RandomSource.create(1L)),
        "Tainted-node application lost its random 1..3 level or duplicate "
            + "guard");
    helper.assertTrue(
        !TBEnchantmentEvents.tryTaintExpiredSword(
            level, new ItemStack(Items.IRON_SWORD), nodePos.east(9),
            RandomSource.create(2L)),
        "A sword outside the source's eight-block node radius was "
            + "incorrectly tainted");

    HolderLookup.RegistryLookup<Enchantment> registry =
        level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
    // The player stands at the node centre and the zombie two blocks east, so the attack happens
    // inside a live level.
    Player player = helper.makeMockPlayer(GameType.SURVIVAL);
    player.moveTo(nodePos.getCenter());
    level.addFreshEntity(player);
    ItemStack taintedSword = new ItemStack(Items.DIAMOND_SWORD);
    taintedSword.enchant(registry.getOrThrow(TBEnchantments.TAINTED), 3);
    player.setItemInHand(InteractionHand.MAIN_HAND, taintedSword);
    Zombie zombie = EntityType.ZOMBIE.create(level);
    zombie.moveTo(nodePos.getX() + 2.5, nodePos.getY(),
        nodePos.getZ() + 0.5, 0.0F, 0.0F);
    level.addFreshEntity(zombie);
    float zombieBefore = zombie.getHealth();
    // The hit deals 1 base damage plus the 9 Tainted III bonus, 10 raw. The check only asks for
    // more than 8 to leave room for the zombie's armour. Amplifier 2 is the level-III effect.
    zombie.hurt(level.damageSources().playerAttack(player), 1.0F);
    helper.assertTrue(zombieBefore - zombie.getHealth() > 8.0F
            && zombie.hasEffect(TCMobEffects.FLUX_TAINT)
            && zombie.getEffect(TCMobEffects.FLUX_TAINT).getAmplifier() == 2,
        "Tainted III did not add its raw damage before armour and guaranteed "
            + "level-III flux effect");

    // Eldritch Bane III should add 15, one third of the 25 at level V, so the 1-damage hit removes
    // exactly 16. The tight tolerance assumes the Enderman applies no reduction to it.
    ItemStack baneSword = new ItemStack(Items.DIAMOND_SWORD);
    baneSword.enchant(registry.getOrThrow(TBEnchantments.ELDRITCH_BANE), 3);
    player.setItemInHand(InteractionHand.MAIN_HAND, baneSword);
    EnderMan enderman = EntityType.ENDERMAN.create(level);
    enderman.moveTo(nodePos.getX() + 3.5, nodePos.getY(),
        nodePos.getZ() + 0.5, 0.0F, 0.0F);
    level.addFreshEntity(enderman);
    float endermanBefore = enderman.getHealth();
    enderman.hurt(level.damageSources().playerAttack(player), 1.0F);
    helper.assertTrue(Math.abs(endermanBefore - enderman.getHealth() - 16.0F)
            < 0.001F,
        "Eldritch Bane III did not add fifteen damage against an Enderman");
    helper.succeed();
  }

  /**
   * Calls the three death-reward helpers directly on a living zombie and looks for their drops
   * near the player.
   */
  @GameTest(
      template = "empty",
      batch = "thaumicbases_enchantments",
      timeoutTicks = 80)
  public static void allThreeDeathRewardPathsProduceTheirOriginalDrops(
      GameTestHelper helper) {
    ServerLevel level = helper.getLevel();
    BlockPos origin = helper.absolutePos(new BlockPos(4, 3, 4));
    Player player = helper.makeMockPlayer(GameType.SURVIVAL);
    player.moveTo(origin.getCenter());
    level.addFreshEntity(player);
    Zombie zombie = EntityType.ZOMBIE.create(level);
    zombie.moveTo(origin.getX() + 1.5, origin.getY(), origin.getZ() + 0.5,
        0.0F, 0.0F);
    level.addFreshEntity(zombie);
    // An 8-block inflation around the origin covers both the player and the zombie at 1.5 blocks
    // east, so every drop lands inside the search box.
    AABB area = new AABB(origin).inflate(8.0);

    // Elder Knowledge at level V is called once; any experience orb in the area counts as success.
    TBEnchantmentEvents.spawnElderKnowledge(level, player, zombie, 5);
    helper.assertTrue(
        !level.getEntitiesOfClass(ExperienceOrb.class, area).isEmpty(),
        "Elder Knowledge did not convert a scanned entity aspect into "
            + "experience");
    // Repeating 32 times gives any random gate inside these helpers many chances to fire, so one
    // unlucky roll does not fail the test.
    for (int attempt = 0; attempt < 32; attempt++) {
      TBEnchantmentEvents.spawnMagicTouch(level, zombie, 3);
      TBEnchantmentEvents.spawnVaporising(level, zombie, 3);
    }
    helper.assertTrue(
        !level.getEntitiesOfClass(AspectOrbEntity.class, area).isEmpty(),
        "Magic Touch did not reduce scanned aspects to primal aspect orbs");
    // Only item entities holding crystallized essence count, which separates Vaporising drops from
    // other items in the area.
    List<ItemEntity> crystals = level.getEntitiesOfClass(
        ItemEntity.class, area,
        entity -> entity.getItem().is(TCItems.CRYSTALLIZED_ESSENCE.get()));
    helper.assertTrue(!crystals.isEmpty(),
        "Vaporising did not create crystallized essentia from scanned entity "
            + "aspects");
    helper.succeed();
  }
}
