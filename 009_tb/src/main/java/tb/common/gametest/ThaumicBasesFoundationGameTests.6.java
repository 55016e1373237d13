package tb.common.gametest;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import tb.common.TBCommonEvents;
import tb.common.block.PyrofluidBlock;
import tb.common.block.RainbowCactusBlock;
import tb.common.block.RedlonStemBlock;
import tb.common.block.SpikeBlock;
import tb.common.config.TBServerConfig;
import tb.common.registry.TBBlocks;
import tb.common.registry.TBItems;
import thaumcraft.common.registry.TCItems;

/**
 * Each test builds its scene inside the "empty" template at coordinates relative to the test
 * origin and calls block methods directly, so random outcomes come from sampling many calls rather
 * than from waiting on world ticks.
 */
@GameTestHolder("thaumicbases")
@PrefixGameTestTemplate(false)
public final class ThaumicBasesFoundationGameTests {
    /**
     * Checks that a lone base segment drops only itself, that a stacked segment rolls 3..10 dyes
     * from a fixed set with green weighted heavier, and that the block no longer deals contact
     * damage.
     */
    @GameTest(template = "empty", batch = "thaumicbases_rainbow_cactus", timeoutTicks = 60)
    public static void rainbowCactusIsHarmlessAndUsesWeightedLegacyDyes(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(3, 3, 3));
        Block cactus = TBBlocks.RAINBOW_CACTUS.get();
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Sand below makes the position a base segment standing on soil, which is the case that
        // must drop the cactus item itself.
        level.setBlockAndUpdate(pos.below(), Blocks.SAND.defaultBlockState());

        List<ItemStack> baseDrops =
                Block.getDrops(cactus.defaultBlockState(), level, pos, null, player, ItemStack.EMPTY);
        helper.assertTrue(baseDrops.size() == 1 && baseDrops.getFirst()
                        .is(TBBlocks.RAINBOW_CACTUS_ITEM.get()),
                "Rainbow Cactus base no longer drops itself");

        // Putting cactus below turns the same position into an upper segment, the case that rolls
        // dyes instead of dropping itself.
        level.setBlockAndUpdate(pos.below(), cactus.defaultBlockState());
        Set<Item> allowed = Set.of(Items.RED_DYE, Items.GREEN_DYE, Items.PURPLE_DYE,
                Items.CYAN_DYE, Items.LIGHT_GRAY_DYE, Items.GRAY_DYE, Items.PINK_DYE,
                Items.LIME_DYE, Items.YELLOW_DYE, Items.LIGHT_BLUE_DYE,
                Items.MAGENTA_DYE, Items.ORANGE_DYE);
        int total = 0;
        int green = 0;
        // Over 5,000 samples a uniform 3..10 roll averages 6.5, so the expected total is about
        // 32,500. The window of 31,500..33,500 allows random spread without letting a shifted
        // range pass.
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
        // Green at 5/16 gives an expected share of 0.3125. The bounds of 0.28..0.345 sit roughly
        // 0.03 either side of it.
        double greenShare = (double) green / total;
        helper.assertTrue(greenShare >= 0.28 && greenShare <= 0.345,
                "Rainbow Cactus lost the source's 5/16 green weighting: " + greenShare);

        // Sand goes back below so the collision check runs against a plain base segment.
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

    /**
     * Covers fruit chance, refusal to fruit beside an existing fruit, the attached-stem state,
     * seed drop rates, and bone meal growth.
     */
    @GameTest(template = "empty", batch = "thaumicbases_redlon", timeoutTicks = 100)
    public static void redlonPreservesStemGrowthFruitAndSeedRolls(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(4, 4, 4));
        RedlonStemBlock stem = (RedlonStemBlock) TBBlocks.REDLON_STEM.get();
        BlockState mature = stem.defaultBlockState().setValue(RedlonStemBlock.AGE, 7)
                .setValue(RedlonStemBlock.ATTACHMENT, RedlonStemBlock.Attachment.NONE);

        level.setBlockAndUpdate(pos.below(), Blocks.FARMLAND.defaultBlockState());
        // Both the four side positions and the blocks under them are cleared, so any fruit that
        // appears proves that no soil is needed beneath it.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            level.setBlockAndUpdate(pos.relative(direction), Blocks.AIR.defaultBlockState());
            level.setBlockAndUpdate(pos.relative(direction).below(), Blocks.AIR.defaultBlockState());
        }
        level.setBlockAndUpdate(pos, mature);

        int fruits = 0;
        // A fixed seed makes the fruit count reproducible between runs while still sampling many
        // random ticks.
        RandomSource fruitRandom = RandomSource.create(90_457_452_072_782L);
        for (int attempt = 0; attempt < 5_000; attempt++) {
            stem.randomTick(level.getBlockState(pos), level, pos, fruitRandom);
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos fruitPos = pos.relative(direction);
                // Each fruit is removed as soon as it is counted, so the next attempt never sees a
                // neighbour that would block growth.
                if (level.getBlockState(fruitPos).is(Blocks.REDSTONE_BLOCK)) {
                    helper.assertTrue(level.getBlockState(fruitPos.below()).isAir(),
                            "Redlon unexpectedly required soil beneath its redstone fruit");
                    fruits++;
                    level.setBlockAndUpdate(fruitPos, Blocks.AIR.defaultBlockState());
                }
            }
            // 每轮都重置为同一个 age 7 的未连接状态。
            level.setBlock(pos, mature, 2);
        }
        // Over 5,000 ticks the window of 45..155 is centred near 100 fruits, about 2% per tick.
        helper.assertTrue(fruits >= 45 && fruits <= 155,
                "Redlon's independent growth and fruit rolls drifted: " + fruits);

        // A redstone block that is already in place must count as this stem's fruit, both blocking
        // further growth and attaching the stem toward it.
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
        // Young and mature stems are sampled at the same position and with the same player, so
        // only the state differs between the two counts.
        for (int sample = 0; sample < 5_000; sample++) {
            youngSeeds += countDrops(Block.getDrops(young, level, pos, null, player,
                    ItemStack.EMPTY), TBItems.REDLON_SEEDS.get());
            matureSeeds += countDrops(Block.getDrops(mature, level, pos, null, player,
                    ItemStack.EMPTY), TBItems.REDLON_SEEDS.get());
        }
        // Three rolls at 1/15 over 5,000 samples gives an expected 1,000 seeds, checked within
        // 850..1,150.
        helper.assertTrue(youngSeeds >= 850 && youngSeeds <= 1_150,
                "Young Redlon lost its three independent 1/15 seed rolls: " + youngSeeds);
        // Three rolls at 8/15 over 5,000 samples gives an expected 8,000 seeds, checked within
        // 7,600..8,400.
        helper.assertTrue(matureSeeds >= 7_600 && matureSeeds <= 8_400,
                "Mature Redlon lost its three independent 8/15 seed rolls: " + matureSeeds);

        // The stem goes back to age 0 before bone meal, so the resulting age equals the number of
        // stages advanced.
        level.setBlock(pos, stem.defaultBlockState(), 2);
        // 单次催熟应推进 2..5 个阶段。
        stem.performBonemeal(level, RandomSource.create(91L), pos,
                level.getBlockState(pos));
        int bonemealAge = level.getBlockState(pos).getValue(RedlonStemBlock.AGE);
        helper.assertTrue(bonemealAge >= 2 && bonemealAge <= 5,
                "Redlon bone meal no longer advances the source's 2..5 stages: " + bonemealAge);
        helper.succeed();
    }

    /**
     * Covers the evaporation steps, source and residue shapes, hardness, residue drops, contact
     * damage and fire, and both bucket paths.
     */
    @GameTest(template = "empty", batch = "thaumicbases_pyrofluid", timeoutTicks = 80)
    public static void pyrofluidEvaporatesBurnsDropsAndKeepsBucketContracts(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(4, 4, 4));
        PyrofluidBlock pyrofluid = (PyrofluidBlock) TBBlocks.PYROFLUID.get();
        BlockState state = pyrofluid.defaultBlockState();
        level.setBlockAndUpdate(pos, state);

        // A new RandomSource for each tick shows that every tick advances exactly one level from 0
        // to 7, whatever the random values.
        for (int expected = 1; expected <= 7; expected++) {
            pyrofluid.randomTick(level.getBlockState(pos), level, pos,
                    RandomSource.create(expected));
            helper.assertTrue(level.getBlockState(pos).getValue(PyrofluidBlock.LEVEL) == expected,
                    "Pyrofluid skipped evaporation level " + expected);
        }
        // After level 7 the next tick jumps straight to 15, the residue state. Ticks on 15 must
        // leave it there.
        pyrofluid.randomTick(level.getBlockState(pos), level, pos, RandomSource.create(8L));
        BlockState residue = level.getBlockState(pos);
        helper.assertTrue(residue.getValue(PyrofluidBlock.LEVEL) == 15,
                "Pyrofluid did not jump from level 7 to its residue state");
        pyrofluid.randomTick(residue, level, pos, RandomSource.create(9L));
        helper.assertTrue(level.getBlockState(pos).getValue(PyrofluidBlock.LEVEL) == 15,
                "Pyrofluid residue continued evaporating");

        // The source is full height at 1.0 and the residue is a 0.01 film. Both are compared with
        // a tolerance because the shape heights are doubles.
        helper.assertTrue(Math.abs(state.getShape(level, pos).max(Direction.Axis.Y) - 1.0D)
                        < 0.0001D &&
                        Math.abs(residue.getShape(level, pos).max(Direction.Axis.Y) - 0.01D)
                                < 0.0001D,
                "Pyrofluid source/residue height no longer matches the later source branch");
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        helper.assertTrue(state.getDestroyProgress(player, level, pos) == 0.0F &&
                        residue.getDestroyProgress(player, level, pos) > 0.0F,
                "Fresh Pyrofluid must be unbreakable while residue remains mineable");

        // Each residue drop must be a single blaze powder stack of 5..36. With the configured
        // maximum of 37 checked below, this assertion only passes if the upper bound is exclusive.
        for (int sample = 0; sample < 1_000; sample++) {
            List<ItemStack> drops =
                    Block.getDrops(residue, level, pos, null, player, ItemStack.EMPTY);
            int count = countDrops(drops, Items.BLAZE_POWDER);
            helper.assertTrue(drops.size() == 1 && count >= 5 && count <= 36,
                    "Pyrofluid residue left the configured source range: " + count);
        }

        Zombie zombie = EntityType.ZOMBIE.create(level);
        helper.assertTrue(zombie != null, "Could not create Pyrofluid collision zombie");
        // The zombie is placed in the level at the fluid so that damage and fire are applied to a
        // live entity.
        zombie.setPos(Vec3.atCenterOf(pos));
        level.addFreshEntity(zombie);
        float health = zombie.getHealth();
        pyrofluid.entityInside(state, level, pos, zombie);
        float damage = health - zombie.getHealth();
        // Five damage is accepted down to 4.8 to leave room for small reductions. At least 200
        // fire ticks means ten seconds at 20 ticks per second.
        helper.assertTrue(damage >= 4.8F && damage <= 5.0F &&
                        zombie.getRemainingFireTicks() >= 200,
                "Pyrofluid lost its five damage and ten-second ignition behavior: health=" +
                        zombie.getHealth() + ", fire=" + zombie.getRemainingFireTicks());

        // Stone three blocks east gives the bucket a face to place on, away from the block used by
        // the earlier checks.
        BlockPos support = pos.offset(3, 0, 0);
        level.setBlockAndUpdate(support, Blocks.STONE.defaultBlockState());
        player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack((ItemLike) TBItems.PYROFLUID_BUCKET.get()));
        BlockHitResult placeHit =
                new BlockHitResult(Vec3.atCenterOf(support), Direction.UP, support, false);
        TBItems.PYROFLUID_BUCKET.get().useOn(new UseOnContext(player,
                InteractionHand.MAIN_HAND, placeHit));
        helper.assertTrue(level.getBlockState(support.above())
                        .is(TBBlocks.PYROFLUID.get()) &&
                        player.getMainHandItem().is(Items.BUCKET),
                "Pyrofluid bucket did not directly place a fresh source and return an empty bucket");

        // The empty bucket is set again explicitly, so the pickup check does not depend on what
        // the placement step left in the hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
        PlayerInteractEvent.RightClickBlock pickupEvent =
                new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND,
                        support.above(), new BlockHitResult(Vec3.atCenterOf(support.above()),
                        Direction.UP, support.above(), false));
        // The handler is called directly, without the event bus. A cancelled event together with a
        // lava bucket and the fluid block still present is the expected result.
        new TBCommonEvents().onRightClickBlock(pickupEvent);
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

    /**
     * Uses three spikes three blocks apart so the blocks and victims of one check do not touch the
     * others.
     */
    @GameTest(template = "empty", batch = "thaumicbases_spikes", timeoutTicks = 100)
    public static void spikesPreserveDamagePowerImmunityBloodAndCleaning(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos ironPos = helper.absolutePos(new BlockPos(3, 4, 3));
        BlockPos thaumiumPos = ironPos.east(3);
        BlockPos voidPos = ironPos.south(3);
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
        // At 4 health, eight damage from the iron spike is enough to kill, so the death check
        // confirms the damage amount.
        ironVictim.setHealth(4.0F);
        ironVictim.setPos(Vec3.atCenterOf(ironPos));
        level.addFreshEntity(ironVictim);
        iron.entityInside(level.getBlockState(ironPos), level, ironPos, ironVictim);
        helper.assertTrue(ironVictim.getHealth() <= 0.0F &&
                        level.getBlockState(ironPos).getValue(SpikeBlock.BLOODY),
                "Iron spike lost its eight cactus damage or bloody state transition");

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Two fabrics are given so a successful clean leaves exactly one behind, with bloody
        // fabric added to the inventory.
        ItemStack cleaningFabric = new ItemStack((ItemLike) TCItems.ENCHANTED_FABRIC.get(), 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, cleaningFabric);
        BlockHitResult ironHit =
                new BlockHitResult(Vec3.atCenterOf(ironPos), Direction.UP, ironPos, false);
        level.getBlockState(ironPos).useItemOn(cleaningFabric, level, player,
                InteractionHand.MAIN_HAND, ironHit);
        helper.assertTrue(!level.getBlockState(ironPos).getValue(SpikeBlock.BLOODY) &&
                        cleaningFabric.getCount() == 1 &&
                        player.getInventory().contains(new ItemStack((ItemLike) TBItems.BLOODY_FABRIC.get())),
                "Cleaning a bloody spike did not exchange enchanted fabric for bloody fabric");

        ItemEntity itemEntity = new ItemEntity(level, thaumiumPos.getX() + 0.5D,
                thaumiumPos.getY(), thaumiumPos.getZ() + 0.5D,
                new ItemStack(Items.DIAMOND));
        level.addFreshEntity(itemEntity);
        // An item entity resting in the thaumium spike must stay alive, because spikes only hurt
        // living targets.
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
        // Fourteen damage is accepted from 13.7 upward to allow for small reductions.
        helper.assertTrue(beforeThaumium - thaumiumVictim.getHealth() >= 13.7F,
                "Thaumium spike lost its fourteen cactus damage");

        // An adjacent redstone block powers the thaumium spike, which must then deal no damage.
        level.setBlockAndUpdate(thaumiumPos.east(),
                Blocks.REDSTONE_BLOCK.defaultBlockState());
        float poweredHealth = thaumiumVictim.getHealth();
        thaumium.entityInside(level.getBlockState(thaumiumPos), level, thaumiumPos,
                thaumiumVictim);
        helper.assertTrue(thaumiumVictim.getHealth() == poweredHealth,
                "Powered Thaumium spike did not disable itself");

        ExperienceOrb orb = new ExperienceOrb(level, voidPos.getX() + 0.5D,
                voidPos.getY(), voidPos.getZ() + 0.5D, 3);
        level.addFreshEntity(orb);
        voidSpike.entityInside(level.getBlockState(voidPos), level, voidPos, orb);
        helper.assertTrue(orb.isAlive(), "Void spike damaged an experience orb");

        player.setItemSlot(EquipmentSlot.FEET, new ItemStack((ItemLike) TCItems.VOID_BOOTS.get()));
        float playerHealth = player.getHealth();
        voidSpike.entityInside(level.getBlockState(voidPos), level, voidPos, player);
        helper.assertTrue(player.getHealth() == playerHealth,
                "Thaumcraft Void Boots lost spike immunity");
        // The boots are removed so later drops sampled with this player do not depend on them.
        player.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);

        Zombie voidVictim = EntityType.ZOMBIE.create(level);
        helper.assertTrue(voidVictim != null, "Could not create Void-spike victim");
        // At 8 health the victim must die from one void spike hit, which shows the damage is
        // applied and credited.
        voidVictim.setHealth(8.0F);
        voidVictim.setPos(Vec3.atCenterOf(voidPos));
        level.addFreshEntity(voidVictim);
        voidSpike.entityInside(level.getBlockState(voidPos), level, voidPos, voidVictim);
        helper.assertTrue(voidVictim.getHealth() <= 0.0F &&
                        level.getBlockState(voidPos).getValue(SpikeBlock.BLOODY),
                "Void spike lost fake-player damage attribution or its bloody transition");
        // A bloody void spike must still drop the ordinary void spike item.
        List<ItemStack> bloodyDrops = Block.getDrops(level.getBlockState(voidPos),
                level, voidPos, null, player, ItemStack.EMPTY);
        helper.assertTrue(bloodyDrops.size() == 1 &&
                        bloodyDrops.getFirst().is(TBBlocks.VOID_SPIKE_ITEM.get()),
                "Bloody Void spike no longer drops its clean placeable variant");

        // Removing the stone under the iron spike must break the spike, since it cannot stay
        // without support.
        level.setBlockAndUpdate(ironPos.below(), Blocks.AIR.defaultBlockState());
        helper.assertTrue(level.getBlockState(ironPos).isAir(),
                "Spike remained floating after its support was removed");
        helper.succeed();
    }

}
