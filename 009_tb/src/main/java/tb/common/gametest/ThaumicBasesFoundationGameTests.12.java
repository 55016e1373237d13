package tb.common.gametest;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import tb.api.RevolverUpgrade;
import tb.common.crafting.RevolverInfusionRecipe;
import tb.common.crafting.TBInfusionRecipes;
import tb.common.crafting.TBRevolverRecipes;
import tb.common.entity.RevolverBulletEntity;
import tb.common.item.RevolverItem;
import tb.common.registry.TBBlocks;
import tb.common.registry.TBItems;
import tb.common.research.TBResearch;
import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IEssentiaContainerItem;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchCategoryList;
import thaumcraft.api.research.ResearchItem;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.TCResearchManager;

@GameTestHolder("thaumicbases")
@PrefixGameTestTemplate(false)
public final class ThaumicBasesFoundationGameTests {
  @GameTest(template = "empty", batch = "thaumicbases_revolver", timeoutTicks = 80)
  public static void revolverPreservesUpgradeIdsConflictsAmmoAndLegacyState(GameTestHelper helper) {
    final ItemStack revolver = new ItemStack((ItemLike) TBItems.REVOLVER.get());
    // Every upgrade must round-trip through its legacy id, so saved ids stay valid; the count is
    // pinned at sixteen.
    helper.assertTrue(RevolverUpgrade.values().length == 16 && Arrays.stream(RevolverUpgrade.values())
            .allMatch(upgrade -> RevolverUpgrade.byLegacyId(upgrade.legacyId()) == upgrade),
        "Revolver upgrade registry lost one of its sixteen stable legacy ids");
    // RevolverUpgrade must be a plain class, not an enum, with non-final public mapping fields, so
    // other code can add entries; the lowercase aliases must be the same instances as the
    // constants.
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

    // Werewolf status is read from a "WitcheryExtendedPlayer" compound in persistent data with
    // WerewolfLevel at least set to 1; no other mod needs to be loaded.
    final Player werewolf = helper.makeMockPlayer(GameType.SURVIVAL);
    final CompoundTag witcheryData = new CompoundTag();
    witcheryData.putInt("WerewolfLevel", 1);
    werewolf.getPersistentData().put("WitcheryExtendedPlayer", witcheryData);
    helper.assertTrue(RevolverUpgrade.SILVER.isWerewolf(werewolf)
            && RevolverUpgrade.SILVER.modifyDamage_start(werewolf, revolver, 10.0F, 1) > 10.0F,
        "Silver upgrade lost its soft legacy Witchery werewolf compatibility");
    // The last check guards against the conflict test being too broad: HEAVY and POWER must
    // coexist.
    helper.assertTrue(RevolverUpgrade.POWER.conflictsWith(RevolverUpgrade.SILVER)
            && RevolverUpgrade.ACCURACY.conflictsWith(RevolverUpgrade.SPEED)
            && RevolverUpgrade.PRIMAL.conflictsWith(RevolverUpgrade.KNOWLEDGE)
            && !RevolverUpgrade.HEAVY.conflictsWith(RevolverUpgrade.POWER),
        "Revolver upgrade conflict graph no longer matches the source");

    // The VOID upgrade's texture applies to part 0 only; part 1 must fall back to the given
    // texture.
    RevolverItem.addUpgrade(revolver, RevolverUpgrade.VOID, 1);
    final ResourceLocation fallbackTexture = ResourceLocation.fromNamespaceAndPath(
        "thaumicbases", "textures/item/revolver/handle.png");
    helper.assertTrue(RevolverItem.resolvePartTexture(revolver, 0, fallbackTexture)
            .equals(RevolverUpgrade.voidTextures)
            && RevolverItem.resolvePartTexture(revolver, 1, fallbackTexture).equals(fallbackTexture),
        "Revolver renderer no longer dispatches the public per-part texture hook");

    // Efficiency V gives seven shots per essentia; the same count is asserted again after the real
    // reload below.
    helper.assertTrue(RevolverItem.addUpgrade(revolver, RevolverUpgrade.EFFICIENCY, 5)
            && RevolverItem.shotsPerEssentia(revolver) == 7,
        "Efficiency V must produce seven shots from one Telum essentia");
    // Accuracy conflicts with Efficiency, so addUpgrade must return false and leave the stack
    // unchanged.
    helper.assertTrue(!RevolverItem.addUpgrade(revolver, RevolverUpgrade.ACCURACY, 1),
        "Conflicting Accuracy was installed beside Efficiency");

    // Heavy V is checked through the attack damage modifier: the stack's melee bonus must be
    // exactly 15.0.
    RevolverItem.addUpgrade(revolver, RevolverUpgrade.HEAVY, 5);
    final boolean heavy = revolver.getAttributeModifiers().modifiers().stream()
        .anyMatch(entry -> entry.attribute().equals(Attributes.ATTACK_DAMAGE)
            && Math.abs(entry.modifier().amount() - 15.0D) < 0.0001D);
    helper.assertTrue(heavy, "Heavy V did not raise revolver melee damage from five to fifteen");

    final ItemStack jar = new ItemStack((ItemLike) TCItems.JAR_OF_ESSENTIA.get());
    ((IEssentiaContainerItem) jar.getItem()).setAspects(jar, new AspectList().add(Aspect.WEAPON, 3));
    // setStoredJar and storedJar take the level, so the jar is read back as a fresh stack; the
    // aspects are checked on that copy, not on the local jar.
    RevolverItem.setStoredJar(revolver, jar, helper.getLevel());
    final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
    player.setItemInHand(InteractionHand.MAIN_HAND, revolver);
    ((RevolverItem) revolver.getItem()).use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
    final ItemStack remainingJar = RevolverItem.storedJar(revolver, helper.getLevel());
    final AspectList remaining = ((IEssentiaContainerItem) remainingJar.getItem())
        .getAspects(remainingJar);
    // The jar held 3 Telum and the reload leaves 2, so exactly one essentia was spent, and the
    // shot count equals shotsPerEssentia for Efficiency V.
    helper.assertTrue(RevolverItem.shots(revolver) == 7
            && remaining != null
            && remaining.amount(Aspect.WEAPON) == 2,
        "Revolver reload did not turn one TC4 Telum essentia into the exact Efficiency-V shot count");

    final ItemStack noJar = new ItemStack((ItemLike) TBItems.REVOLVER.get());
    player.setItemInHand(InteractionHand.MAIN_HAND, noJar);
    ((RevolverItem) noJar.getItem()).use(helper.getLevel(), player, InteractionHand.MAIN_HAND);

    final ItemStack wrongJar = new ItemStack((ItemLike) TBItems.REVOLVER.get());
    RevolverItem.setStoredJar(wrongJar, new ItemStack(Items.DIRT), helper.getLevel());
    player.setItemInHand(InteractionHand.MAIN_HAND, wrongJar);
    ((RevolverItem) wrongJar.getItem()).use(helper.getLevel(), player, InteractionHand.MAIN_HAND);

    final ItemStack emptyJar = new ItemStack((ItemLike) TBItems.REVOLVER.get());
    RevolverItem.setStoredJar(emptyJar, new ItemStack((ItemLike) TCItems.JAR_OF_ESSENTIA.get()), helper.getLevel());
    player.setItemInHand(InteractionHand.MAIN_HAND, emptyJar);
    ((RevolverItem) emptyJar.getItem()).use(helper.getLevel(), player, InteractionHand.MAIN_HAND);

    final ItemStack malformedJar = new ItemStack((ItemLike) TBItems.REVOLVER.get());
    // An empty compound under "jar" is stored directly in custom data, bypassing setStoredJar, so
    // use() must read a present but unusable jar entry.
    CustomData.update(DataComponents.CUSTOM_DATA, malformedJar,
        tag -> tag.put("jar", new CompoundTag()));
    player.setItemInHand(InteractionHand.MAIN_HAND, malformedJar);
    ((RevolverItem) malformedJar.getItem()).use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
    // Only the malformed jar advances barrelRotation, to 45; the missing, non-jar and empty-jar
    // stacks leave it at 0, so those three take one branch and the malformed tag takes another.
    helper.assertTrue(stackCustomData(noJar).getDouble("barrelRotation") == 0.0D
            && stackCustomData(wrongJar).getDouble("barrelRotation") == 0.0D
            && stackCustomData(emptyJar).getDouble("barrelRotation") == 0.0D
            && stackCustomData(malformedJar).getDouble("barrelRotation") == 45.0D,
        "Revolver empty, wrong, valid-empty and malformed jar branches diverged from both source branches");
    helper.succeed();
  }

  @GameTest(template = "empty", batch = "thaumicbases_revolver", timeoutTicks = 80)
  public static void revolverProjectileFiresDamagesAndPierces(GameTestHelper helper) {
    final ItemStack revolver = new ItemStack((ItemLike) TBItems.REVOLVER.get());
    RevolverItem.addUpgrade(revolver, RevolverUpgrade.PIERCING, 1);
    // One loaded shot, so the single use() must drop the count to 0 and spawn exactly one bullet.
    RevolverItem.setShots(revolver, 1);
    final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
    final BlockPos origin = helper.absolutePos(new BlockPos(3, 3, 3));
    // Yaw 0 faces +Z, so the zombies 3 and 6 blocks south stand in the line of fire.
    player.moveTo(origin.getX() + 0.5D, origin.getY(), origin.getZ() + 0.5D, 0.0F, 0.0F);
    player.setItemInHand(InteractionHand.MAIN_HAND, revolver);
    helper.getLevel().addFreshEntity(player);

    final Zombie first = EntityType.ZOMBIE.create(helper.getLevel());
    final Zombie second = EntityType.ZOMBIE.create(helper.getLevel());
    first.moveTo(origin.getX() + 0.5D, origin.getY(), origin.getZ() + 3.5D, 0.0F, 0.0F);
    second.moveTo(origin.getX() + 0.5D, origin.getY(), origin.getZ() + 6.5D, 0.0F, 0.0F);
    helper.getLevel().addFreshEntity(first);
    helper.getLevel().addFreshEntity(second);

    ((RevolverItem) revolver.getItem()).use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
    helper.assertTrue(RevolverItem.shots(revolver) == 0
            && helper.getLevel().getEntitiesOfClass(RevolverBulletEntity.class,
                new AABB(origin).inflate(10.0D)).size() == 1,
        "Firing did not consume one shot and spawn one server-authoritative bullet");
    // Eight ticks gives the bullet time to reach both targets; the second zombie can only be hit
    // if Piercing lets the bullet pass the first.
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
    // Glass two blocks south and stone four blocks south lie on the bullet's +Z path, glass first.
    final BlockPos glass = origin.south(2);
    final BlockPos stone = origin.south(4);
    level.setBlockAndUpdate(glass, Blocks.GLASS.defaultBlockState());
    level.setBlockAndUpdate(stone, Blocks.STONE.defaultBlockState());
    final Player shooter = helper.makeMockPlayer(GameType.SURVIVAL);
    shooter.moveTo(origin.getX() + 0.5D, origin.getY(), origin.getZ() + 0.5D, 0.0F, 0.0F);
    // The bullet is created directly with a plain revolver, so no upgrades apply; its behaviour at
    // blocks comes from the base rules.
    final RevolverBulletEntity bullet = new RevolverBulletEntity(level, shooter,
        new ItemStack((ItemLike) TBItems.REVOLVER.get()));
    bullet.setPos(origin.getX() + 0.5D, origin.getY() + 0.5D, origin.getZ() + 0.5D);
    bullet.setDeltaMovement(0.0D, 0.0D, 1.0D);
    level.addFreshEntity(bullet);

    helper.runAfterDelay(8L, () -> {
      // Glass must turn to air, and stone must remain with the bullet gone, so the bullet passes
      // through non-solid blocks but stops at a full opaque cube.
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
    // POISONED is an upgrade with no infusion, so 16 upgrades give 15 recipes.
    helper.assertTrue(TBRevolverRecipes.upgrades().size() == 15
            && !TBRevolverRecipes.upgrades().containsKey(RevolverUpgrade.POISONED),
        "Revolver recipe set must contain the source mod's fifteen real upgrade paths only");
    final InfusionRecipe base = TBRevolverRecipes.revolver();
    helper.assertTrue(base.components(base.centralInput()).size() == 12
            && base.aspects(base.centralInput()).amount(Aspect.WEAPON) == 256
            && base.instability(base.centralInput()) == 5,
        "Base revolver infusion no longer matches the TC5 recipe and TC4 Telum mapping");

    final RevolverInfusionRecipe power = TBRevolverRecipes.upgrade(RevolverUpgrade.POWER);
    final ItemStack revolver = new ItemStack((ItemLike) TBItems.REVOLVER.get());
    RevolverItem.addUpgrade(revolver, RevolverUpgrade.POWER, 2);
    final ItemStack upgraded = power.output(revolver);
    // Upgrading from level 2 gives level 3. The Telum cost is 64 at this level and instability is
    // 6, so both grow with the level already installed.
    helper.assertTrue(RevolverItem.upgradeLevel(upgraded, RevolverUpgrade.POWER) == 3
            && power.aspects(revolver).amount(Aspect.WEAPON) == 64
            && power.instability(revolver) == 6,
        "Repeatable revolver infusion lost its output, doubled cost, or per-level instability");
    final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
    // The upgrade's research must be completed first, otherwise matches() would fail for reasons
    // other than the ingredients.
    TCResearchManager.complete(player, "TB.Revolver.Power", false);
    helper.assertTrue(power.matches(power.components(revolver), revolver, player),
        "Valid researched revolver upgrade does not match its unordered pedestal ingredients");
    // Adding 5 more levels pushes POWER past its cap, so the same ingredients must no longer
    // match.
    RevolverItem.addUpgrade(revolver, RevolverUpgrade.POWER, 5);
    helper.assertTrue(!power.matches(power.components(revolver), revolver, player),
        "Revolver infusion accepted an upgrade above its source level cap");
    helper.succeed();
  }

  @GameTest(template = "empty", batch = "thaumicbases_revolver", timeoutTicks = 80)
  public static void revolverThaumonomiconBranchIsRegisteredAndLinked(GameTestHelper helper) {
    TBResearch.bootstrap();
    final ResearchCategoryList category = ResearchCategories.getResearchList("THAUMICBASES");
    // The category must hold at least 17 entries: the infusion bridge, the revolver and one entry
    // per upgrade recipe.
    helper.assertTrue(category != null && category.research.size() >= 17,
        "Thaumic Bases category lost the infusion bridge, revolver, or an upgrade entry");
    final ResearchItem revolver = (ResearchItem) category.research.get("TB.Revolver");
    helper.assertTrue(revolver != null
            && revolver.getPages() != null
            && revolver.getPages().length == 4
            && ((ResearchItem) category.research.get("TB.Revolver.Primal")).isSpecial()
            && ((ResearchItem) category.research.get("TB.Revolver.Power")).isSecondary(),
        "Revolver Thaumonomicon pages or original research flags were not registered");
    final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
    TCResearchManager.complete(player, "INFUSION", false);
    // Completing the base INFUSION research must also grant TB.INFUSION, which links the category
    // into the book.
    helper.assertTrue(TCResearchManager.has(player, "TB.INFUSION"),
        "Completing base Infusion did not unlock the Thaumic Bases category bridge");
    helper.succeed();
  }

  @GameTest(template = "empty", batch = "thaumicbases_infusion_recipes", timeoutTicks = 80)
  public static void allSourceInfusionRecipesAreRegisteredWithoutPlaceholders(GameTestHelper helper) {
    // Both bootstraps run first because later asserts read the revolver recipe count alongside the
    // main recipe map.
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
    // The key set must match exactly, so a missing, renamed or extra recipe fails; the message
    // lists the actual keys.
    helper.assertTrue(recipes.size() == 48 && recipes.keySet().equals(expected),
        "The deduplicated TC4/TC5 non-revolver infusion union is not exactly 48 recipes: "
            + recipes.keySet());
    // Building the recipes is not enough; each one must also appear in Thaumcraft's recipe list.
    helper.assertTrue(ThaumcraftApi.getCraftingRecipes().containsAll(recipes.values()),
        "One or more Thaumic Bases infusion recipes were built but not registered with Thaumcraft");

    final InfusionRecipe rod = recipes.get("void_wand_core");
    helper.assertTrue(rod.centralInput().is((Item) TBItems.THAUMIUM_WAND_CORE.get())
            && rod.getRecipeOutput().is((Item) TBItems.VOID_WAND_CORE.get())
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
    helper.assertTrue(compass.centralInput().is((Item) TCItems.SINISTER_LODESTONE.get())
            && compass.components(compass.centralInput()).size() == 8
            && compass.getRecipeOutput().is((Item) TBItems.SPAWNER_COMPASS.get()),
        "The TC5-era spawner compass infusion is incomplete");
    final InfusionRecipe primal = recipes.get("bracelet_primal");
    helper.assertTrue(primal.components(primal.centralInput()).size() == 8
            && primal.getRecipeOutput().is((Item) TBItems.PRIMAL_CASTING_BRACELET.get())
            && primal.getAspects().amount(Aspect.AIR) == 48
            && primal.getAspects().amount(Aspect.MAGIC) == 96,
        "Primal casting bracelet infusion no longer has its complete source ingredients or cost");
    final InfusionRecipe buffs = recipes.get("ukulele_buffing");
    // All eight pedestal items must be potions.
    helper.assertTrue(buffs.components(buffs.centralInput()).size() == 8
            && buffs.components(buffs.centralInput()).stream().allMatch(stack -> stack.is(Items.POTION))
            && buffs.getRecipeOutput().is((Item) TBItems.UKULELE_BUFFING.get()),
        "The later branch's four strong-potion ukulele infusion was not ported faithfully");
    helper.assertTrue(recipes.get("tobacco_eldritch").research().equals("TB.Tobacco.Eldritch")
            && recipes.get("tobacco_wispy").getAspects().amount(Aspect.MAGIC) == 6,
        "Infused tobacco research or TC4 Praecantatio mapping was lost");
    // 48 main recipes, 15 revolver upgrades and the base revolver make 64 infusion declarations.
    helper.assertTrue(recipes.size() + TBRevolverRecipes.upgrades().size() + 1 == 64,
        "Thaumic Bases no longer exposes all 64 deduplicated source infusion declarations");
    helper.succeed();
  }

}
