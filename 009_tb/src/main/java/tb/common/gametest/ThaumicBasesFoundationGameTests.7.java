package tb.common.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import tb.common.block.AdvancedAlchemicalFurnaceBlock;
import tb.common.block.BrazierBlock;
import tb.common.block.CampfireBlock;
import tb.common.block.TBAnvilBlock;
import tb.common.blockentity.AdvancedAlchemicalFurnaceBlockEntity;
import tb.common.blockentity.BrazierBlockEntity;
import tb.common.blockentity.CampfireBlockEntity;
import tb.common.entity.ai.CampfireAvoidGoal;
import tb.common.inventory.TBAnvilMenu;
import tb.common.registry.TBBlocks;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.IInfusionStabiliser;
import thaumcraft.common.blockentities.ArcaneAlembicBlockEntity;
import thaumcraft.common.blockentities.JarBlockEntity;
import thaumcraft.common.blocks.AlchemicalFurnaceBlock;
import thaumcraft.common.essentia.EssentiaHandler;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCMobEffects;

@GameTestHolder("thaumicbases")
@PrefixGameTestTemplate(false)
public final class ThaumicBasesFoundationGameTests {

    @GameTest(template = "empty", batch = "thaumicbases_anvils", timeoutTicks = 80)
    public static void specialAnvilsPreserveCostsWearHealingAndStabilization(final GameTestHelper helper) {
        final ServerLevel level = helper.getLevel();
        final BlockPos thaumium = helper.absolutePos(new BlockPos(3, 4, 3));
        final BlockPos voidPos = thaumium.east(3);
        final TBAnvilBlock thaumiumBlock = (TBAnvilBlock) TBBlocks.THAUMIUM_ANVIL.get();
        final TBAnvilBlock voidBlock = (TBAnvilBlock) TBBlocks.VOID_ANVIL.get();
        level.setBlockAndUpdate(thaumium, thaumiumBlock.defaultBlockState());
        level.setBlockAndUpdate(voidPos, voidBlock.defaultBlockState());
        helper.assertTrue(thaumiumBlock instanceof IInfusionStabiliser
                        && voidBlock instanceof IInfusionStabiliser
                        && ((IInfusionStabiliser) thaumiumBlock)
                                .canStabaliseInfusion(level, thaumium.getX(), thaumium.getY(), thaumium.getZ())
                        && ((IInfusionStabiliser) voidBlock)
                                .canStabaliseInfusion(level, voidPos.getX(), voidPos.getY(), voidPos.getZ()),
                "Special anvils lost their infusion stabilization contract");
        // Thaumium anvil hardness must be 6 and void anvil hardness 12.
        helper.assertTrue(
                thaumiumBlock.defaultBlockState().getDestroySpeed(level, thaumium) == 6.0F
                        && voidBlock.defaultBlockState().getDestroySpeed(level, voidPos) == 12.0F,
                "Special anvil hardness no longer matches the source");

        final Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // One hundred levels are enough for any cost below the 60-level cap, so the menu never
        // turns the result down as too expensive.
        player.giveExperienceLevels(100);
        final TBAnvilMenu tMenu = new TBAnvilMenu(1, player.getInventory(),
                ContainerLevelAccess.create(level, thaumium), TBAnvilBlock.Kind.THAUMIUM);
        final ItemStack damagedPick = new ItemStack(Items.IRON_PICKAXE);
        damagedPick.setDamageValue(100);
        tMenu.getSlot(0).set(damagedPick);
        tMenu.getSlot(1).set(new ItemStack(Items.IRON_INGOT, 2));
        tMenu.createResult();
        final ItemStack tResult = tMenu.getSlot(2).getItem();
        helper.assertTrue(!tResult.isEmpty() && tResult.getDamageValue() < 100 && tMenu.getCost() > 0
                        && tMenu.tooExpensiveCap() == 60,
                "Thaumium anvil lost repair output or its legacy level-60 cap");
        // 0.36 divided by 3 is 0.12; the check allows a small tolerance because floats are
        // inexact.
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
        // The void anvil repair always costs 3 levels and leaves the prior-work penalty at 0, so
        // repeated repairs never get dearer.
        helper.assertTrue(!vResult.isEmpty() && vResult.getDamageValue() < 100 && vMenu.getCost() == 3
                        && vResult.getOrDefault(DataComponents.REPAIR_COST, 0) == 0,
                "Void anvil lost fixed three-level repair or gained prior-work cost");
        helper.assertTrue(vMenu.adjustedWearChance(0.36F) == 0.36F,
                "Void anvil unexpectedly inherited Thaumium wear reduction");

        // Start from DAMAGE 2, the most-damaged stage; each random tick has to repair exactly one
        // stage, whatever the seed.
        final BlockState damaged = voidBlock.defaultBlockState().setValue(TBAnvilBlock.DAMAGE, 2);
        level.setBlockAndUpdate(voidPos, damaged);
        voidBlock.randomTick(level.getBlockState(voidPos), level, voidPos, RandomSource.create(1L));
        helper.assertTrue(level.getBlockState(voidPos).getValue(TBAnvilBlock.DAMAGE) == 1,
                "Void anvil failed to regenerate one damage stage per random tick");
        voidBlock.randomTick(level.getBlockState(voidPos), level, voidPos, RandomSource.create(2L));
        helper.assertTrue(level.getBlockState(voidPos).getValue(TBAnvilBlock.DAMAGE) == 0,
                "Void anvil failed to return to its intact state");
        // Damaging an intact anvil gives stage 1; damaging stage 2 gives null, which means the
        // anvil breaks.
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
        level.setBlockAndUpdate(campfirePos, ((Block) TBBlocks.CAMPFIRE.get()).defaultBlockState());
        level.setBlockAndUpdate(brazierPos, ((Block) TBBlocks.BRAZIER.get()).defaultBlockState());
        level.setBlockAndUpdate(jarPos, ((Block) TCBlocks.JAR_OF_ESSENTIA.get()).defaultBlockState());
        final CampfireBlockEntity campfire = (CampfireBlockEntity) level.getBlockEntity(campfirePos);
        final BrazierBlockEntity brazier = (BrazierBlockEntity) level.getBlockEntity(brazierPos);
        // The cast through Object gets around the compiler's cast check between these block-entity
        // types.
        final JarBlockEntity jar = (JarBlockEntity) (Object) level.getBlockEntity(jarPos);
        helper.assertTrue(campfire != null && brazier != null && jar != null,
                "Campfire, brazier, or essentia source block entity failed to construct");

        // Greatwood gives 6400 ticks, four times the 1600 of plain coal, and adding it moves the
        // block to stage 1.
        helper.assertTrue(campfire.addLog(new ItemStack(TCBlocks.GREATWOOD_LOG.get()))
                        && campfire.logTime() == 6400
                        && level.getBlockState(campfirePos).getValue(CampfireBlock.STAGE) == 1,
                "Greatwood no longer supplies the exact fourfold campfire log duration");
        // While a log is in place a second log is turned down, but furnace fuel is still accepted
        // at its vanilla burn time and moves the stage to 2.
        helper.assertTrue(!campfire.addLog(new ItemStack(Blocks.OAK_LOG))
                        && campfire.addFuel(new ItemStack(Items.COAL))
                        && campfire.burnTime() == 1600
                        && level.getBlockState(campfirePos).getValue(CampfireBlock.STAGE) == 2,
                "Campfire accepted a second log or lost vanilla furnace fuel duration");

        // The zombie stands three blocks east of the campfire, inside its avoidance range, and is
        // reused later as the target for taint.
        final Zombie zombie = EntityType.ZOMBIE.create(level);
        helper.assertTrue(zombie != null, "Could not create hostile avoidance fixture");
        zombie.setPos(Vec3.atCenterOf(campfirePos.east(3)));
        level.addFreshEntity(zombie);
        CampfireBlockEntity.serverTick(level, campfirePos, level.getBlockState(campfirePos), campfire);
        final CampfireAvoidGoal avoid = zombie.goalSelector.getAvailableGoals().stream()
                .map(WrappedGoal::getGoal)
                .filter(CampfireAvoidGoal.class::isInstance)
                .map(CampfireAvoidGoal.class::cast)
                .findFirst()
                .orElse(null);
        // One server tick must lower both timers by exactly one: coal goes 1600 to 1599 and
        // Greatwood 6400 to 6399. Registering the avoid goal must also give a zombie three blocks
        // away a 100-tick scare pointed at this campfire.
        helper.assertTrue(campfire.burnTime() == 1599 && campfire.logTime() == 6399
                        && avoid != null && avoid.scareTicks() == 100
                        && avoid.source().equals(campfirePos),
                "Campfire timers or dynamic hostile avoidance goal diverged from TC4");

        // A fresh block entity loaded from the saved tag has to report the same timers, which
        // proves both timers are written and read back.
        final CompoundTag saved = campfire.saveCustomOnly(level.registryAccess());
        final CampfireBlockEntity reloaded = new CampfireBlockEntity(campfirePos, level.getBlockState(campfirePos));
        reloaded.loadCustomOnly(saved, level.registryAccess());
        helper.assertTrue(reloaded.burnTime() == 1599 && reloaded.logTime() == 6399,
                "Campfire dual timers did not survive a save/reload cycle");

        // Fuel set to 1 with logs left over: after one tick the fuel runs out and the stage has to
        // fall back to 1, the unlit log state.
        campfire.setTimesForTest(1, 100);
        CampfireBlockEntity.serverTick(level, campfirePos, level.getBlockState(campfirePos), campfire);
        helper.assertTrue(level.getBlockState(campfirePos).getValue(CampfireBlock.STAGE) == 1,
                "Exhausted campfire fuel did not leave the unlit log state");
        // Log time set to 1 with the stage forced to 2, so this tick uses up the log and the stage
        // has to fall to 0, with no log drawn.
        campfire.setTimesForTest(2, 1);
        level.setBlockAndUpdate(campfirePos, level.getBlockState(campfirePos).setValue(CampfireBlock.STAGE, 2));
        CampfireBlockEntity.serverTick(level, campfirePos, level.getBlockState(campfirePos), campfire);
        helper.assertTrue(level.getBlockState(campfirePos).getValue(CampfireBlock.STAGE) == 0,
                "Consumed campfire log did not clear its rendered log state");

        // Taint block gives 12800 ticks, eight times 1600, and sets the tainted flag on both the
        // block entity and the block state used for rendering.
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
        // A fixed seed makes the sequence of taint rolls the same on every run, so the result here
        // does not depend on chance.
        final RandomSource taintRandom = RandomSource.create(6071214373442308434L);
        boolean appliedTaint = false;
        // Retry up to 4096 times on a fixed seed because a single attempt lands with roughly 0.003
        // odds; the fixed seed keeps the run repeatable, and the cap stops it looping forever.
        for (int attempt = 0; attempt < 4096 && !appliedTaint; attempt++) {
            appliedTaint = CampfireBlockEntity.tryApplyTaint(zombie, taintRandom);
        }
        helper.assertTrue(appliedTaint && zombie.hasEffect(TCMobEffects.FLUX_TAINT),
                "Burning tainted fuel no longer applies the exact 0.003 Flux Taint pulse");

        // A return value of 0 means the single Fire point was taken in full, with nothing left
        // over, so the jar holds exactly one.
        helper.assertTrue(jar.addToContainer(Aspect.FIRE, 1) == 0,
                "Could not prepare the brazier's Fire essentia source");
        // Clear the essentia lookup caches before and after the brazier ticks, so a cached source
        // from another test cannot feed this one or hide the jar.
        EssentiaHandler.clearCaches();
        BrazierBlockEntity.serverTick(level, brazierPos, level.getBlockState(brazierPos), brazier);
        // One essentia point is worth 1600 ticks, and draining it has to leave the jar empty and
        // light the block.
        helper.assertTrue(brazier.burnTime() == 1600 && jar.getAmount() == 0
                        && level.getBlockState(brazierPos).getValue(BrazierBlock.LIT),
                "Brazier failed to drain exactly one Fire essentia for 1600 ticks");
        final CompoundTag brazierSaved = brazier.saveCustomOnly(level.registryAccess());
        final BrazierBlockEntity brazierReloaded = new BrazierBlockEntity(
                brazierPos, level.getBlockState(brazierPos));
        brazierReloaded.loadCustomOnly(brazierSaved, level.registryAccess());
        helper.assertTrue(brazierReloaded.burnTime() == 1600,
                "Brazier burn time did not survive a save/reload cycle");
        // Burn time set to 1 so the next tick burns out; the lit state has to follow the burn time
        // off.
        brazier.setBurnTimeForTest(1);
        BrazierBlockEntity.serverTick(level, brazierPos, level.getBlockState(brazierPos), brazier);
        helper.assertTrue(!level.getBlockState(brazierPos).getValue(BrazierBlock.LIT),
                "Brazier stayed visibly lit after its essentia-derived burn time ended");
        // Clear the caches again so the jar found here does not carry over into later tests.
        EssentiaHandler.clearCaches();
        helper.succeed();
    }

    @GameTest(template = "empty", batch = "thaumicbases_advanced_furnace", timeoutTicks = 80)
    public static void advancedFurnacePreservesAlumentumCounterAndBaseMachineIntegration(final GameTestHelper helper) {
        final ServerLevel level = helper.getLevel();
        final BlockPos furnacePos = helper.absolutePos(new BlockPos(4, 4, 4));
        final BlockPos alembicPos = furnacePos.above();
        level.setBlockAndUpdate(furnacePos, ((Block) TBBlocks.ADVANCED_ALCHEMICAL_FURNACE.get())
                .defaultBlockState().setValue(AlchemicalFurnaceBlock.LIT, true));
        level.setBlockAndUpdate(alembicPos, ((Block) TCBlocks.ARCANE_ALEMBIC.get()).defaultBlockState());
        final AdvancedAlchemicalFurnaceBlockEntity furnace = (AdvancedAlchemicalFurnaceBlockEntity)
                level.getBlockEntity(furnacePos);
        // Same cast through Object as with the jar.
        final ArcaneAlembicBlockEntity alembic = (ArcaneAlembicBlockEntity) (Object) level.getBlockEntity(alembicPos);
        helper.assertTrue(furnace != null && alembic != null,
                "Advanced furnace or real Thaumcraft alembic failed to construct");

        // Loading a hand-built tag puts the furnace straight into a mid-burn Alumentum state with
        // one Fire aspect pending, so there is no need to smelt anything first.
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

        // Nine ticks at an increment of 2 reach 18 on the private counter, one step short of the
        // interval; the tenth tick below crosses it, so essentia must not move yet.
        for (int tick = 0; tick < 9; tick++) {
            AdvancedAlchemicalFurnaceBlockEntity.serverTick(
                    level, furnacePos, level.getBlockState(furnacePos), furnace);
        }
        helper.assertTrue(alembic.getAmount() == 0 && furnace.pendingVis() == 1
                        && level.getBlockState(furnacePos).getValue(AdvancedAlchemicalFurnaceBlock.FILLED),
                "Advanced furnace transferred essentia before its exact accelerated interval or lost filled-top state");
        // The tenth tick brings the counter to 20 at a step of 2, which is the point where the
        // pending Fire essentia has to reach the alembic and the filled-top state has to clear.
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
        // Whether the fuel is Alumentum and the inherited burn time must both survive a save and
        // reload.
        helper.assertTrue(reloaded.fuelIsAlumentum() && reloaded.burnTime() == furnace.burnTime(),
                "Advanced furnace fuel classification or inherited machine state did not survive restart");
        // A new furnace that is given coal must count at the normal step of 1, which shows the
        // doubling depends on Alumentum fuel only.
        final AdvancedAlchemicalFurnaceBlockEntity ordinaryFuel = new AdvancedAlchemicalFurnaceBlockEntity(
                furnacePos, level.getBlockState(furnacePos));
        ordinaryFuel.setItem(1, new ItemStack(Items.COAL));
        AdvancedAlchemicalFurnaceBlockEntity.serverTick(
                level, furnacePos, level.getBlockState(furnacePos), ordinaryFuel);
        helper.assertTrue(!ordinaryFuel.fuelIsAlumentum() && ordinaryFuel.effectiveCounterIncrement() == 1,
                "Default configuration accelerated non-Alumentum fuel contrary to the source");
        // The advanced furnace has to remain a Container and subclass the base furnace block, so
        // it keeps the inventory, menu and automation from that base.
        helper.assertTrue(furnace instanceof Container
                        && TBBlocks.ADVANCED_ALCHEMICAL_FURNACE.get() instanceof AlchemicalFurnaceBlock,
                "Advanced furnace stopped reusing the real Thaumcraft inventory/menu/automation contract");
        helper.succeed();
    }

}
