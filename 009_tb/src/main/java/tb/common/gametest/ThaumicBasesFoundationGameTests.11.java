package tb.common.gametest;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import tb.api.BraceletState;
import tb.common.config.TBServerConfig;
import tb.common.item.CastingBraceletItem;
import tb.common.item.HerobrinesScytheItem;
import tb.common.item.TBFocusUpgrades;
import tb.common.item.TBWandComponents;
import tb.common.item.ThaumicBasesFocusItem;
import tb.common.registry.TBItems;

import thaumcraft.api.IRepairable;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.wands.WandCap;
import thaumcraft.api.wands.WandRod;
import thaumcraft.common.foci.FocusUpgrade;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.vis.TCVisHelper;

/**
 * GameTest holder for the Thaumic Bases namespace; prefixing is off, so every test here loads the
 * shared "empty" structure template rather than a class-prefixed one.
 */
@GameTestHolder("thaumicbases")
@PrefixGameTestTemplate(false)
public final class ThaumicBasesFoundationGameTests {
    /**
     * Exercises all four addon foci in one world: it checks fixed identities and raw vis costs,
     * then runs one core action per focus against a block placed under the player.
     */
    @GameTest(template = "empty", batch = "thaumicbases_foci", timeoutTicks = 100)
    public static void allFourWandFociPreserveCostsUpgradesAndCoreActions(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ThaumicBasesFocusItem activation = (ThaumicBasesFocusItem) TBItems.FOCUS_ACTIVATION.get();
        ThaumicBasesFocusItem drain = (ThaumicBasesFocusItem) TBItems.FOCUS_DRAIN.get();
        ThaumicBasesFocusItem experience = (ThaumicBasesFocusItem) TBItems.FOCUS_EXPERIENCE.get();
        ThaumicBasesFocusItem flux = (ThaumicBasesFocusItem) TBItems.FOCUS_FLUX.get();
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
        // Upgrade ids are stored on focus stacks, so these numbers must stay at 42..48 or focus
        // upgrades already saved on existing stacks would resolve to a different upgrade.
        helper.assertTrue(TBFocusUpgrades.AQUATIC.id() == 42 && TBFocusUpgrades.NETHERIC.id() == 43
                        && TBFocusUpgrades.DECOMPOSING.id() == 44 && TBFocusUpgrades.VAPORIZING.id() == 45
                        && TBFocusUpgrades.CALMING.id() == 46 && TBFocusUpgrades.CRYSTALIZATION.id() == 47
                        && TBFocusUpgrades.WARPING.id() == 48,
                "Thaumic Bases focus upgrade ids no longer preserve legacy 42..48 saves");
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos origin = helper.absolutePos(new BlockPos(4, 3, 4));
        // Pitch 90 makes the player look straight down, so each focus targets the block just below
        // origin; every stage below reuses that one position.
        player.moveTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5, 0.0F, 90.0F);
        level.addFreshEntity(player);

        // Activation: sneaking binds the looked-at lever, a normal cast then toggles it.
        BlockPos leverPos = origin.below();
        level.setBlockAndUpdate(leverPos, Blocks.LEVER.defaultBlockState()
                .setValue(LeverBlock.FACE, AttachFace.FLOOR));
        ItemStack activationFocus = new ItemStack(activation);
        ItemStack wandStack = filledWandWithFocus(activationFocus);
        TCFunctionalItems.WandCastingItem wand = (TCFunctionalItems.WandCastingItem) wandStack.getItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, wandStack);
        // The first cast is made while sneaking, which only binds the looked-at block; the second
        // cast, not sneaking, is the one that must flip the lever to powered.
        player.setShiftKeyDown(true);
        helper.assertTrue(activation.castFromWand(level, player, wandStack, wand), "Activation focus could not bind a looked-at block");
        player.setShiftKeyDown(false);
        helper.assertTrue(activation.castFromWand(level, player, wandStack, wand) && level.getBlockState(leverPos).getValue(LeverBlock.POWERED),
                "Activation focus did not remotely activate its saved block");

        // This is the same position the lever held, so the water replaces it and the activation
        // stage cannot leak into the drain check.
        BlockPos waterPos = origin.below();
        level.setBlockAndUpdate(waterPos, Blocks.WATER.defaultBlockState());
        ItemStack drainFocus = new ItemStack(drain);
        // Upgrades are applied in slots 1, 2 and 3 in order; Aquatic goes in the third slot after
        // two Frugal levels.
        FocusUpgrade.apply(drainFocus, FocusUpgrade.FRUGAL, 1);
        FocusUpgrade.apply(drainFocus, FocusUpgrade.FRUGAL, 2);
        FocusUpgrade.apply(drainFocus, TBFocusUpgrades.AQUATIC, 3);
        wandStack = filledWandWithFocus(drainFocus);
        wand = (TCFunctionalItems.WandCastingItem) wandStack.getItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, wandStack);
        // The count 71_999 is the first continuous-use tick, so the assertion holds only if
        // draining happens on the very first pulse and not after some delay.
        helper.assertTrue(drain.castContinuousFromWand(level, player, wandStack, wand, 71_999)
                        && level.getBlockState(waterPos).isAir(),
                "Aquatic Liquid Drain focus did not remove water on its immediate source cadence");

        // Stone has positive hardness, which the experience focus needs before it will consume a
        // block and drop orbs.
        BlockPos stonePos = origin.below();
        level.setBlockAndUpdate(stonePos, Blocks.STONE.defaultBlockState());
        ItemStack experienceFocus = new ItemStack(experience);
        wandStack = filledWandWithFocus(experienceFocus);
        wand = (TCFunctionalItems.WandCastingItem) wandStack.getItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, wandStack);
        // Orbs are looked for within 2 blocks of the consumed block; an empty result means no XP
        // was spawned.
        helper.assertTrue(experience.castFromWand(level, player, wandStack, wand)
                        && level.getBlockState(stonePos).isAir()
                        && !level.getEntitiesOfClass(ExperienceOrb.class, new AABB(stonePos).inflate(2.0)).isEmpty(),
                "Experience focus did not consume a positive-hardness block and spawn doubled XP");

        // Flux goo is placed where the player looks, so the scrubber should clear it on its first
        // continuous tick.
        BlockPos fluxPos = origin.below();
        level.setBlockAndUpdate(fluxPos, TCBlocks.FLUX_GOO.get().defaultBlockState());
        ItemStack fluxFocus = new ItemStack(flux);
        wandStack = filledWandWithFocus(fluxFocus);
        wand = (TCFunctionalItems.WandCastingItem) wandStack.getItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, wandStack);
        helper.assertTrue(flux.castContinuousFromWand(level, player, wandStack, wand, 71_999)
                        && level.getBlockState(fluxPos).isAir(),
                "Flux Scrubber focus did not remove the first looked-at flux block");
        helper.succeed();
    }

    /**
     * Covers the scythe's fixed stats, its chained attack on nearby hostiles, and its passive
     * self-repair.
     */
    @GameTest(template = "empty", batch = "thaumicbases_herobrine_scythe", timeoutTicks = 60)
    public static void herobrinesScythePreservesAttributesWarpRepairAndUnboundedChain(GameTestHelper helper) {
        HerobrinesScytheItem scythe = (HerobrinesScytheItem) TBItems.HEROBRINES_SCYTHE.get();
        ItemStack stack = new ItemStack(scythe);
        // The durability, Repair interface, warp of 3 and nickname-change config default are
        // checked together; any one of them changing fails this assertion.
        helper.assertTrue(stack.getMaxDamage() == Tiers.DIAMOND.getUses()
                        && scythe instanceof IRepairable
                        && scythe.getWarp(stack, null) == 3
                        && TBServerConfig.allowHerobrinesScytheNicknameChange(),
                "White-Eyed Scythe lost diamond durability, Repair, three Warp, or nickname default");
        List<ItemAttributeModifiers.Entry> modifiers = stack.getAttributeModifiers().modifiers();
        // Attack damage must be a flat +14.5, and movement speed must use ADD_MULTIPLIED_TOTAL
        // with 0.5, which gives +50% of the final speed.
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
        // Zombies stand 3 blocks apart along X (0, 3 and 6 from origin), so the chain can only
        // reach all three by stepping from one to the next.
        for (int index = 0; index < 3; index++) {
            Zombie zombie = EntityType.ZOMBIE.create(helper.getLevel());
            zombie.moveTo(origin.getX() + index * 3.0D, origin.getY(), origin.getZ(), 0.0F, 0.0F);
            helper.getLevel().addFreshEntity(zombie);
            zombies.add(zombie);
        }
        // The chain starts at the first zombie; three entries, three damaged zombies and exactly 3
        // durability lost mean each target was hit once and cost one use.
        List<LivingEntity> chain = HerobrinesScytheItem.chainAttack(player, zombies.getFirst());
        helper.assertTrue(chain.size() == 3
                        && zombies.stream().allMatch(zombie -> zombie.getHealth() < 20.0F)
                        && stack.getDamageValue() == 3,
                "Scythe random walk did not visit every connected hostile exactly once with full attacks");

        // A tickCount of 20 lands on the repair interval, so one inventory tick should lower
        // damage from 3 to 2.
        player.tickCount = 20;
        scythe.inventoryTick(stack, helper.getLevel(), player, 0, true);
        helper.assertTrue(stack.getDamageValue() == 2,
                "Scythe no longer repairs exactly one durability every twenty living-entity ticks");
        helper.succeed();
    }

    /**
     * Checks that the addon caps and rods carry their exact numbers and that the Thaumcraft wand
     * runtime actually reads them.
     */
    @GameTest(template = "empty", batch = "thaumicbases_wand_components", timeoutTicks = 60)
    public static void addonWandCapAndRodsUseLiveThaumcraftRuntime(GameTestHelper helper) {
        WandCap brassCap = TBWandComponents.brassCap();
        WandCap cap = TBWandComponents.thauminiteCap();
        WandRod thaumiumRod = TBWandComponents.thaumiumRod();
        WandRod voidRod = TBWandComponents.voidRod();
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
        TCVisHelper.setWandParts(wandStack, "tbthaumium", "thauminite", false);
        // Capacities are in Vis, while the wand stores centivis: 450 Vis times 100 gives 45_000
        // and 750 Vis gives 75_000. A 0.85 cap modifier means casts cost 85%.
        helper.assertTrue(wand.getMaxVis(wandStack) == 45_000
                        && wand.consumptionModifier(wandStack, null, Aspect.AIR, false) == 0.85F,
                "Thaumium rod or Thauminite cap is not connected to the live wand runtime");

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // A tickCount of 50 hits the rod's recharge interval. The total across all primals must be
        // 100 centivis, so exactly one aspect gains one Vis.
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
        // These three arrays are parallel and indexed by legacy metadata 0..13: entry i gives the
        // capacity in Vis, the rod tag and the cap tag of bracelet kind i.
        int[] capacities = {50, 75, 80, 90, 100, 110, 110, 110, 110, 110, 110, 110, 150, 225};
        String[] rods = {"wood", "wood", "greatwood", "greatwood", "tbthaumium",
                "silverwood", "reed", "bone", "obsidian", "blaze", "ice", "quartz", "tbvoid", "primal"};
        String[] caps = {"iron", "gold", "gold", "brass", "thauminite",
                "thaumium", "thaumium", "thaumium", "thaumium", "thaumium", "thaumium", "thaumium",
                "thaumium", "void"};
        helper.assertTrue(TBItems.CASTING_BRACELETS.size() == 14 && kinds.length == 14,
                "The later official fourteen-state bracelet table is incomplete");
        // Reflection pins the public shape of BraceletState: a mutable ArrayList registry, a
        // no-arg constructor, and a non-final generic descriptor with the five named public
        // fields.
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
            // State capacity is in Vis but the item's max vis is in centivis; for example, index 0
            // is 50 times 100, giving 5_000.
            int expectedCapacity = capacities[index] * 100;
            Item item = TBItems.CASTING_BRACELETS.get(index).get();
            helper.assertTrue(item instanceof CastingBraceletItem,
                    "Bracelet registry entry is not a live wand runtime: " + index);
            CastingBraceletItem bracelet = (CastingBraceletItem) item;
            ItemStack stack = bracelet.creativeTabStack();
            // The list position must equal legacy metadata, and a creative-tab stack must come
            // filled to max in every primal aspect.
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
        // Any focus works here; it is only there so that focus potency can be read, and 1 is the
        // automatic level the primal bracelet grants.
        primal.setFocus(primalStack, new ItemStack(TCItems.FOCUS_SHOCK.get()));
        helper.assertTrue(primal.hasRunes(primalStack) && primal.getFocusPotency(primalStack) == 1,
                "Primal bracelet no longer grants the source's automatic Potency level");

        CastingBraceletItem brass = (CastingBraceletItem) TBItems.BRASS_CASTING_BRACELET.get();
        ItemStack brassStack = brass.creativeTabStack();
        // A tap rate of 2 on the brass bracelet is one above the base rate.
        helper.assertTrue(TCVisHelper.tapRate(helper.makeMockPlayer(GameType.SURVIVAL), brassStack,
                        brass.variant()) == 2,
                "Brass bracelet lost TC5's +1 node-charging bonus");
        // The comparison uses a tolerance because the 0.5 modifier is a float result.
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
        // The zombie is 3 blocks along +Z; yaw 0 faces +Z, so the shock focus hits it.
        target.moveTo(origin.getX() + 0.5D, origin.getY(), origin.getZ() + 3.5D, 0.0F, 0.0F);
        helper.getLevel().addFreshEntity(target);

        int before = bracelet.getVis(braceletStack, Aspect.AIR);
        int expectedOnePulseCost = bracelet.modifiedVisCost(braceletStack, player, focusStack,
                Aspect.AIR);
        helper.assertTrue(focus.castAcceleratedContinuousFromWand(helper.getLevel(), player,
                        braceletStack, bracelet, 71_999, 2, 2),
                "Bracelet rejected an affordable continuous focus pulse");
        helper.assertTrue(before - bracelet.getVis(braceletStack, Aspect.AIR) == expectedOnePulseCost,
                "Bracelet charged more than once for its duplicated continuous focus pulse");
        helper.assertTrue(target.getHealth() < target.getMaxHealth(),
                "Bracelet's accelerated continuous pulse did not execute the focus effect");
        // The cooldown is two ticks: it must still be active after one tick and gone after the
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

}
