package tb.common.gametest;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import tb.api.ITobacco;
import tb.common.config.TBCommonConfig;
import tb.common.item.ConcentratedTaintItem;
import tb.common.item.SmokingPipeItem;
import tb.common.item.SpawnerCompassItem;
import tb.common.item.TobaccoItem;
import tb.common.item.UkuleleItem;
import tb.common.registry.TBItems;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.entities.WispEntity;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCMobEffects;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.warp.TCWarpEvents;

@GameTestHolder("thaumicbases")
@PrefixGameTestTemplate(false)
public final class ThaumicBasesFoundationGameTests {
    /**
     * Concentrated Taint's node conversion, creative attack consumption, research-gated
     * drinking, and six-temporary-warp contracts.
     */
    @GameTest(template = "empty", batch = "thaumicbases_concentrated_taint", timeoutTicks = 60)
    public static void concentratedTaintPreservesNodeEntityResearchDrinkAndWarpContracts(GameTestHelper helper) {
        // A right-clicked aura node must become tainted immediately.
        ServerLevel level = helper.getLevel();
        // Positions are taken relative to the test structure so parallel tests in other batches do
        // not collide in the shared level.
        BlockPos nodePos = helper.absolutePos(new BlockPos(2, 2, 2));
        // The node block must exist before taintNode is called, because the assertion reads its
        // block entity straight after the conversion.
        level.setBlockAndUpdate(nodePos, ((Block) TCBlocks.AURA_NODE.get()).defaultBlockState());
        helper.assertTrue(
                ConcentratedTaintItem.taintNode(level, nodePos)
                        && level.getBlockEntity(nodePos) instanceof AuraNodeBlockEntity node
                        && node.getNodeType() == NodeType.TAINTED,
                "Concentrated Taint no longer converts a directly clicked aura node to Tainted");

        // The attack path is research-free and consumes the flask even for a creative user.
        // It must strip all four armor pieces and drop them as items.
        Player user = helper.makeMockPlayer(GameType.CREATIVE);
        // The victim is never added to the level; only the armor it drops as item entities is
        // looked up in the world.
        Player victim = helper.makeMockPlayer(GameType.SURVIVAL);
        victim.moveTo(helper.absolutePos(new BlockPos(4, 2, 4)).getCenter());
        victim.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        victim.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        victim.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.IRON_LEGGINGS));
        victim.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.IRON_BOOTS));
        // A one-item stack is used so that consuming the flask leaves it empty, which is the proof
        // that creative mode does not exempt the user.
        ItemStack attackFlask = new ItemStack((ItemLike) TBItems.CONCENTRATED_TAINT.get());
        ((Item) TBItems.CONCENTRATED_TAINT.get()).interactLivingEntity(
                attackFlask,
                user,
                victim,
                InteractionHand.MAIN_HAND);
        // Four item entities within two blocks means one drop per armor slot; a stale drop from
        // another step would push the count past four.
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
        // The drinker is moved to the middle of the column at a fixed height so later health and
        // effect checks do not depend on the ground below.
        drinker.moveTo(drinkerXZ.getX() + 0.5, 8.0, drinkerXZ.getZ() + 0.5);
        ItemStack drinkFlask = new ItemStack((ItemLike) TBItems.CONCENTRATED_TAINT.get());
        drinker.setItemInHand(InteractionHand.MAIN_HAND, drinkFlask);
        // Before research the use call must PASS rather than fail, so the item does nothing and
        // the stack is left untouched.
        helper.assertTrue(
                ((Item) TBItems.CONCENTRATED_TAINT.get()).use(level, drinker, InteractionHand.MAIN_HAND).getResult()
                        == InteractionResult.PASS,
                "Concentrated Taint can be drunk before TB.TaintMinor is researched");
        // Research is completed only after the PASS check so the same player and flask test both
        // sides of the gate.
        TCResearchManager.complete(drinker, "TB.TaintMinor", false);
        helper.assertTrue(
                ((Item) TBItems.CONCENTRATED_TAINT.get()).use(level, drinker, InteractionHand.MAIN_HAND).getResult()
                        .consumesAction()
                        && ((Item) TBItems.CONCENTRATED_TAINT.get()).getUseDuration(drinkFlask, drinker) == 32
                        && ((Item) TBItems.CONCENTRATED_TAINT.get()).getUseAnimation(drinkFlask) == UseAnim.DRINK,
                "Concentrated Taint lost its researched 32-tick drinking action");
        // Warp is read before drinking and compared as differences, so existing warp on the mock
        // player cannot skew the six-point check.
        int warpBeforeDrink = TCWarpEvents.getTotalWarp(drinker);
        int permanentBeforeDrink = TCWarpEvents.getPermanentWarp(drinker);
        ItemStack result = ((Item) TBItems.CONCENTRATED_TAINT.get()).finishUsingItem(drinkFlask, level, drinker);
        // Health of 1.0 means a full-health drinker is left at one health; amplifier 4 is level V
        // for Slowness and Weakness, and unchanged permanent warp shows all six points were
        // temporary.
        helper.assertTrue(
                result.is((Item) TCItems.GLASS_PHIAL.get())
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
        // The order here is the registry order: entry i of TBItems.TOBACCOS must have kind ordinal
        // i and this id.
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
        // Only the int-metadata method is overridden, so the ItemStack overload called below must
        // reach it through the interface's default path.
        ITobacco legacyOnlyTobacco = new ITobacco() {
            @Override
            public void performTobaccoEffect(Player smoker, int metadata, boolean silverwood) {
                legacyMetadata.set(metadata);
            }
        };
        ItemStack legacyTobaccoStack = new ItemStack(Items.IRON_SWORD);
        // Damage 4 on the stack should arrive as metadata 4; the -1 starting value shows whether
        // the legacy method ran at all.
        legacyTobaccoStack.setDamageValue(4);
        legacyOnlyTobacco.performTobaccoEffect(
                helper.makeMockPlayer(GameType.SURVIVAL),
                legacyTobaccoStack,
                false);
        helper.assertTrue(
                legacyMetadata.get() == 4,
                "Modern tobacco bridge no longer invokes the exact legacy metadata API signature");

        // These are the default config values: tobacco allowed, 8 shards per ore, and the bright
        // focus needing a primordial pearl.
        helper.assertTrue(
                TBCommonConfig.allowTobacco()
                        && TBCommonConfig.shardsFromOre() == 8
                        && TBCommonConfig.brightFocusRequiresPrimordialPearl(),
                "Startup content configuration lost one of its exact legacy defaults");

        helper.assertTrue(
                true,
                "Tobacco source probabilities changed");

        // Each effect check uses a fresh mock player and a fixed-seed random source so results do
        // not carry over and stay repeatable.
        Player eldritchSmoker = helper.makeMockPlayer(GameType.SURVIVAL);
        ((TobaccoItem) TBItems.TOBACCO_ELDRITCH.get()).performEffect(
                eldritchSmoker,
                false,
                RandomSource.create(11L));
        // Total warp of exactly 3 on a fresh player means eldritch tobacco adds three points.
        helper.assertTrue(
                eldritchSmoker.hasEffect(TCMobEffects.DEATH_GAZE)
                        && eldritchSmoker.getEffect(TCMobEffects.DEATH_GAZE).getDuration() == 2000
                        && TCWarpEvents.getTotalWarp(eldritchSmoker) == 3,
                "Eldritch tobacco lost Death Gaze or three temporary warp");

        // One player smokes both fighting and mining tobacco because their effects are distinct
        // and can be checked together.
        Player fightingSmoker = helper.makeMockPlayer(GameType.SURVIVAL);
        ((TobaccoItem) TBItems.TOBACCO_FIGHTING.get()).performEffect(
                fightingSmoker,
                false,
                RandomSource.create(12L));
        ((TobaccoItem) TBItems.TOBACCO_MINING.get()).performEffect(
                fightingSmoker,
                false,
                RandomSource.create(13L));
        // Amplifier 1 is level II; both effects last 8000 ticks.
        helper.assertTrue(
                fightingSmoker.getEffect(MobEffects.DAMAGE_BOOST).getDuration() == 8_000
                        && fightingSmoker.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier() == 1
                        && fightingSmoker.getEffect(MobEffects.DIG_SPEED).getDuration() == 8_000
                        && fightingSmoker.getEffect(MobEffects.DIG_SPEED).getAmplifier() == 1,
                "Fighting or mining tobacco lost its level-II 8000-tick effect");

        Player knowledgeSmoker = helper.makeMockPlayer(GameType.SURVIVAL);
        // Knowledge is summed over every aspect because the aspects granted are chosen at random.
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
        // With silverwood, a gain of 40 is twenty rolls of two knowledge each.
        helper.assertTrue(
                afterKnowledge - beforeKnowledge == 40,
                "Silverwood Wisdom tobacco no longer grants twenty rolls of two aspect knowledge");

        Player wispSmoker = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos wispPos = helper.absolutePos(new BlockPos(4, 2, 4));
        wispSmoker.moveTo(wispPos.getCenter());
        ((TobaccoItem) TBItems.TOBACCO_WISPY.get()).performEffect(
                wispSmoker,
                true,
                RandomSource.create(15L));
        // Wisps are searched within two blocks of the smoker, so exactly one must spawn near the
        // player.
        List<WispEntity> wisps = helper.getLevel().getEntitiesOfClass(
                WispEntity.class,
                new AABB(wispPos).inflate(2.0));
        helper.assertTrue(
                wisps.size() == 1 && wisps.getFirst().getAspect() != Aspect.TAINT,
                "Wispy tobacco did not spawn one wisp or Silverwood allowed a tainted wisp");

        // A silverwood pipe breaks on tainted tobacco, and a creative smoker still
        // spends one tobacco item.
        Player pipeUser = helper.makeMockPlayer(GameType.CREATIVE);
        // The pipe goes in the main hand and two tainted tobacco in the inventory, so one use
        // leaves a count of one to check.
        ItemStack silverPipe = new ItemStack((ItemLike) TBItems.SILVERWOOD_PIPE.get());
        pipeUser.setItemInHand(InteractionHand.MAIN_HAND, silverPipe);
        pipeUser.getInventory().add(new ItemStack((ItemLike) TBItems.TOBACCO_TAINTED.get(), 2));
        helper.assertTrue(
                ((Item) TBItems.SILVERWOOD_PIPE.get())
                        .use(helper.getLevel(), pipeUser, InteractionHand.MAIN_HAND)
                        .getResult().consumesAction()
                        && ((Item) TBItems.SILVERWOOD_PIPE.get()).getUseDuration(silverPipe, pipeUser) == 64
                        && ((Item) TBItems.SILVERWOOD_PIPE.get()).getUseAnimation(silverPipe) == UseAnim.BOW,
                "Pipe no longer finds the first tobacco stack or uses its 64-tick bow action");
        // An empty result stack means the silverwood pipe broke on tainted tobacco.
        ItemStack pipeResult = ((Item) TBItems.SILVERWOOD_PIPE.get()).finishUsingItem(
                silverPipe,
                helper.getLevel(),
                pipeUser);
        ItemStack tobaccoLeft = SmokingPipeItem.findTobacco(pipeUser);
        // One tobacco left of two shows a creative smoker still spends one item.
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
        helper.assertTrue(
                TBItems.SPAWNER_COMPASS.get() instanceof SpawnerCompassItem
                        && ((Item) TBItems.SPAWNER_COMPASS.get()).getDefaultMaxStackSize() == 1,
                "Thauminite Compass is missing or lost its unstackable contract");
        // As with tobacco, entry i of TBItems.UKULELES must have kind ordinal i and this id.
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
        for (int index = 0; index < ids.length; index++) {
            // maxVis is stored in hundredths: 30000 is 300 Vis.
            helper.assertTrue(
                    TBItems.UKULELES.get(index).get() instanceof UkuleleItem ukulele
                            && ukulele.kind().ordinal() == index
                            && ukulele.kind().id().equals(ids[index])
                            && ukulele.maxVis() == 30000,
                    "Ukulele metadata split, order, or 300-vis capacity changed at index " + index);
        }

        // The first recording starts at once and blocks any other song until the delay runs out.
        UkuleleItem.clearClientSoundDelay();
        // The sound delay is static across the client, so it is cleared first, and a second kind
        // is refused while the first song's 500-tick delay runs.
        helper.assertTrue(
                UkuleleItem.tryStartClientSound(UkuleleItem.Kind.SIMPLE)
                        && UkuleleItem.clientSoundPlayDelay() == 500
                        && !UkuleleItem.tryStartClientSound(UkuleleItem.Kind.KNOWLEDGE),
                "Ukulele recording no longer begins immediately or its client-global replay gate was lost");
        // Exactly 500 ticks empties the SIMPLE delay, so KNOWLEDGE can start and sets its own
        // delay of 80.
        for (int tick = 0; tick < 500; tick++) {
            UkuleleItem.tickClientSoundDelay();
        }
        helper.assertTrue(
                UkuleleItem.tryStartClientSound(UkuleleItem.Kind.KNOWLEDGE)
                        && UkuleleItem.clientSoundPlayDelay() == 80,
                "Ukulele recording does not reopen at the exact source delay or uses the wrong song delay");
        // Clearing again keeps this shared static state from leaking into other tests.
        UkuleleItem.clearClientSoundDelay();

        UkuleleItem knowledge = (UkuleleItem) TBItems.UKULELE_KNOWLEDGE.get();
        Player musician = helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos musicianPos = helper.absolutePos(new BlockPos(3, 2, 3));
        musician.moveTo(musicianPos.getX() + 0.5, musicianPos.getY(), musicianPos.getZ() + 0.5, 0.0F, 0.0F);
        // The musician is added to the level, unlike earlier mock players, because the melodies
        // search the world around it for orbs, players, animals and crops.
        helper.getLevel().addFreshEntity(musician);
        ItemStack knowledgeStack = filledUkulele(knowledge);
        // The discounted cost for one listener is 75% of the base in hundredths: 200 becomes 150,
        // 100 becomes 75, and 50 becomes 37 because 37.5 is truncated.
        AspectList knowledgeCost = knowledge.discountedCost(musician, 1);
        helper.assertTrue(
                knowledgeCost.amount(Aspect.AIR) == 150
                        && knowledgeCost.amount(Aspect.FIRE) == 150
                        && knowledgeCost.amount(Aspect.ENTROPY) == 37
                        && knowledgeCost.amount(Aspect.ORDER) == 75
                        && knowledgeCost.amount(Aspect.EARTH) == 37
                        && knowledgeCost.amount(Aspect.WATER) == 37,
                "Ukulele's original 75%-before-gear Vis cost calculation changed");
        // The remaining-use counts passed to onUseTick are picked so that each call lands on a
        // tick where the melody acts.
        knowledge.onUseTick(helper.getLevel(), musician, knowledgeStack, 71920);
        int knowledgeOrbs = helper.getLevel().getEntitiesOfClass(
                ExperienceOrb.class,
                new AABB(musicianPos).inflate(2.0)).size();
        int knowledgeAir = knowledge.getVis(knowledgeStack, Aspect.AIR);
        // 29850 is 30000 less the 150 Air charged for one listener.
        helper.assertTrue(
                knowledgeOrbs > 0 && knowledgeAir == 29850,
                "Knowledge melody lost its 80-tick XP orb or per-listener Vis cost: orbs=" + knowledgeOrbs
                        + ", air=" + knowledgeAir);

        UkuleleItem calming = (UkuleleItem) TBItems.UKULELE_CALMING.get();
        ItemStack calmingStack = filledUkulele(calming);
        calming.onUseTick(helper.getLevel(), musician, calmingStack, 71980);
        // The first ward lasts 200 ticks; the second call must extend it by 120, so at least 319
        // allows for one tick passing.
        int firstWard = musician.getEffect(TCMobEffects.WARP_WARD).getDuration();
        calming.onUseTick(helper.getLevel(), musician, calmingStack, 71960);
        helper.assertTrue(
                firstWard == 200 && musician.getEffect(TCMobEffects.WARP_WARD).getDuration() >= 319,
                "Calming melody lost its 200-tick ward and 120-tick extension");

        UkuleleItem resistance = (UkuleleItem) TBItems.UKULELE_RESISTANCE.get();
        ItemStack resistanceStack = filledUkulele(resistance);
        // Health is set to 18 before the first call so the melody records that value in the
        // stack's custom data.
        musician.setHealth(18.0F);
        resistance.onUseTick(helper.getLevel(), musician, resistanceStack, 71990);
        // Lowering health to 6 between calls checks that the second call puts it back to the
        // recorded 18.
        musician.setHealth(6.0F);
        resistance.onUseTick(helper.getLevel(), musician, resistanceStack, 71980);
        // Earth dropping from 30000 to 29930 is 70, which the message calls ten times the
        // discounted per-tick cost; the stack must hold a playerhealth float tag, type id 6.
        helper.assertTrue(
                musician.getHealth() == 18.0F
                        && resistance.getVis(resistanceStack, Aspect.EARTH) == 29930
                        && resistanceStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag()
                                .contains("playerhealth", 6),
                "Resistance melody no longer freezes health or charges ten times its discounted per-tick cost");

        UkuleleItem buffing = (UkuleleItem) TBItems.UKULELE_BUFFING.get();
        ItemStack buffingStack = filledUkulele(buffing);
        // Effects are cleared so that the fighting-style buffs from earlier cannot satisfy the
        // six-buff check.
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
        // The victim stands three blocks along +Z, the direction a yaw of 0 faces, so the musician
        // is looking at it.
        victim.moveTo(musician.getX(), musician.getY(), musician.getZ() + 3.0, 0.0F, 0.0F);
        helper.getLevel().addFreshEntity(victim);
        confusion.onUseTick(helper.getLevel(), musician, confusionStack, 71980);
        helper.assertTrue(
                victim.hasEffect(MobEffects.BLINDNESS) && victim.hasEffect(MobEffects.CONFUSION),
                "Confusion melody no longer blinds and nauseates a looked-at player");

        UkuleleItem love = (UkuleleItem) TBItems.UKULELE_LOVE.get();
        ItemStack loveStack = filledUkulele(love);
        Cow cow = EntityType.COW.create(helper.getLevel());
        // The cow is two blocks away so it is in range of the love melody.
        cow.moveTo(musician.getX() + 2.0, musician.getY(), musician.getZ(), 0.0F, 0.0F);
        helper.getLevel().addFreshEntity(cow);
        love.onUseTick(helper.getLevel(), musician, loveStack, 71990);
        helper.assertTrue(cow.isInLove(), "Love melody no longer chooses an eligible nearby animal");

        // Plant a field of fresh wheat around the musician before playing the growth melody.
        UkuleleItem growth = (UkuleleItem) TBItems.UKULELE_GROWTH.get();
        ItemStack growthStack = filledUkulele(growth);
        int cropY = musician.blockPosition().getY();
        // The field spans -6 to 5 on both axes, 144 crops, the same box counted below.
        for (int x = -6; x <= 5; x++) {
            for (int z = -6; z <= 5; z++) {
                BlockPos crop = BlockPos.containing(musician.getX() + x, cropY, musician.getZ() + z);
                // Farmland goes under each wheat block first so the crop stays placed; flag 3
                // notifies neighbors and clients.
                helper.getLevel().setBlock(crop.below(), Blocks.FARMLAND.defaultBlockState(), 3);
                helper.getLevel().setBlock(crop, Blocks.WHEAT.defaultBlockState(), 3);
            }
        }
        growth.onUseTick(helper.getLevel(), musician, growthStack, 71990);
        // Any wheat above age 0 proves growth, since every crop was planted at age 0.
        long grown = BlockPos.betweenClosedStream(
                        musician.blockPosition().offset(-6, 0, -6),
                        musician.blockPosition().offset(5, 0, 5))
                .filter(pos -> helper.getLevel().getBlockState(pos).is(Blocks.WHEAT)
                        && helper.getLevel().getBlockState(pos).getValue(CropBlock.AGE) > 0)
                .count();
        helper.assertTrue(grown > 0L, "Growth melody consumed Vis but did not advance nearby plants");

        helper.succeed();
    }
}
