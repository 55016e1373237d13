package tb.common.gametest;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import tb.common.block.RelocatorBlock;
import tb.common.blockentity.EntityDeconstructorBlockEntity;
import tb.common.blockentity.OverchanterBlockEntity;
import tb.common.blockentity.RelocatorBlockEntity;
import tb.common.inventory.OverchanterMenu;
import tb.common.item.RelocatorBlockItem;
import tb.common.registry.TBBlocks;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.JarBlockEntity;
import thaumcraft.common.essentia.EssentiaHandler;
import thaumcraft.common.registry.TCBlocks;

/** Empty-template integration tests for foundation behavior. */
@GameTestHolder("thaumicbases")
@PrefixGameTestTemplate(false)
public final class ThaumicBasesFoundationGameTests {

    @GameTest(template = "empty", batch = "thaumicbases_entity_deconstructor", timeoutTicks = 100)
    public static void entityDeconstructorPreservesCrystalsTimingDeconstructionAndSaveContracts(final GameTestHelper helper) {
        final var level = helper.getLevel();
        final var pos = helper.absolutePos(new BlockPos(4, 4, 4));
        level.setBlockAndUpdate(pos, TBBlocks.ENTITY_DECONSTRUCTOR.get().defaultBlockState());
        final var deconstructor = (EntityDeconstructorBlockEntity) level.getBlockEntity(pos);
        helper.assertTrue(deconstructor != null, "Entity deconstructor block entity failed to construct");

        final var owner = helper.makeMockPlayer(GameType.SURVIVAL);
        deconstructor.setOwner(owner);
        for (final var primal : List.of(Aspect.AIR, Aspect.FIRE, Aspect.WATER, Aspect.EARTH, Aspect.ORDER, Aspect.ENTROPY)) {
            helper.assertTrue(deconstructor.installCrystal(primal) && deconstructor.hasCrystal(primal),
                    "Entity deconstructor failed to install primal crystal " + primal.tag());
            // A second install of the same primal must return false, otherwise duplicate crystals
            // would be consumed from the player.
            helper.assertTrue(!deconstructor.installCrystal(primal), "Entity deconstructor consumed a duplicate primal crystal " + primal.tag());
        }

        // Six installed primals give stability 6; the increment is floor(stability/2) plus one, so
        // 6 gives 4 and 5 gives 3.
        helper.assertTrue(deconstructor.stability() == 6
                        && EntityDeconstructorBlockEntity.progressIncrement(6) == 4
                        && EntityDeconstructorBlockEntity.progressIncrement(5) == 3,
                "Entity deconstructor stability or floor(stability/2) timing diverged from TC4");
        // The knowledge roll passes when the first argument is below the second, so 7 of 8
        // succeeds and 8 of 8 fails; the unstable-warp bound must never fall below 1 even from
        // zero.
        helper.assertTrue(EntityDeconstructorBlockEntity.itemKnowledgeRollSucceeds(7, 8)
                        && !EntityDeconstructorBlockEntity.itemKnowledgeRollSucceeds(8, 8)
                        && EntityDeconstructorBlockEntity.unstableWarpBound(0, 200.0D) == 1,
                "Entity deconstructor chance or unstable-warp bound diverged from TC4");

        final var item = new ItemEntity(level, pos.getX() + 0.5D, pos.getY() + 0.02D, pos.getZ() + 0.5D, new ItemStack(Items.DIAMOND, 2));
        level.addFreshEntity(item);
        // Tick 39 plus one serverTick reaches the 40-tick boundary; asserting tickTime 0
        // afterwards shows the counter wrapped exactly on that tick and not one early or late.
        deconstructor.setTickTimeForTest(39);
        EntityDeconstructorBlockEntity.serverTick(level, pos, level.getBlockState(pos), deconstructor);
        // Only one of the two diamonds may be consumed, so the stack of 2 must survive as a live
        // entity with count 1.
        helper.assertTrue(item.isAlive() && item.getItem().getCount() == 1 && deconstructor.tickTime() == 0,
                "Six-crystal item deconstruction did not consume exactly one item on tick 40");
        item.discard();

        final var zombie = EntityType.ZOMBIE.create(level);
        helper.assertTrue(zombie != null, "Could not create entity-deconstruction victim");
        zombie.setPos(pos.getX() + 0.5D, pos.getY() + 0.02D, pos.getZ() + 0.5D);
        level.addFreshEntity(zombie);
        final var health = zombie.getHealth();
        // Starting at 36 relies on progressIncrement(6) == 4 asserted above: one tick adds 4 and
        // lands exactly on 40, firing the entity hit in a single serverTick.
        deconstructor.setTickTimeForTest(36);
        EntityDeconstructorBlockEntity.serverTick(level, pos, level.getBlockState(pos), deconstructor);
        // The victim must lose exactly one health point per trigger, so health is captured before
        // the tick and compared with an exact float difference.
        helper.assertTrue(deconstructor.tickTime() == 0 && zombie.getHealth() == health - 1.0F,
                "Six-crystal entity deconstruction did not hit the exact four-progress trigger at 40");

        // Saving and loading into a fresh block entity checks that crystals, owner UUID and owner
        // name all round-trip, not just the live instance.
        final var saved = deconstructor.saveCustomOnly(level.registryAccess());
        final var reloaded = new EntityDeconstructorBlockEntity(pos, level.getBlockState(pos));
        reloaded.loadCustomOnly(saved, level.registryAccess());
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
        // The jar type is reached through an Object cast because its declared block entity type is
        // not statically a JarBlockEntity.
        final var jar = (JarBlockEntity) (Object) level.getBlockEntity(jarPos);
        helper.assertTrue(table != null && jar != null, "Overchanting Table or source jar failed to construct");

        final var enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        final var sharpness = enchantments.getOrThrow(Enchantments.SHARPNESS);
        final var sword = new ItemStack(Items.DIAMOND_SWORD);
        sword.enchant(sharpness, 5);
        table.setItem(0, sword);
        helper.assertTrue(table.canPlaceItem(0, sword)
                        && table.getMaxStackSize() == 1
                        && Math.abs(level.getBlockState(tablePos).getShape(level, tablePos).max(Direction.Axis.Y) - 0.75D) < 0.0001D,
                "Overchanter slot validation, one-item limit, or three-quarter-block shape differs from TC4");

        final var player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setPos(tablePos.getCenter());
        // Thirty levels and 20 health are the inputs for the step-16 check: all 30 levels are
        // taken and 8 magic damage leaves 12 health.
        player.experienceLevel = 30;
        player.getFoodData().setFoodLevel(17);
        helper.assertTrue(level.addFreshEntity(player), "Overchanter XP fixture player was not added to the level");
        final var menu = new OverchanterMenu(71, player.getInventory(), table);
        // 37 slots are the single table slot plus the 36 player inventory slots; shift-clicking
        // the table slot must move nothing.
        helper.assertTrue(menu.slots.size() == 37
                        && menu.getSlot(0).x == 80
                        && menu.getSlot(0).y == 20
                        && menu.quickMoveStack(player, 0).isEmpty(),
                "Overchanter menu lost the original one-slot coordinates or no-shift-click contract");
        menu.removed(player);

        final var migrated = new ItemStack(Items.DIAMOND_SWORD);
        migrated.enchant(sharpness, 5);
        // The legacy marker stores numeric enchantment ids in an int array; overchantMarkers must
        // map it to the enchantment key.
        CustomData.update(DataComponents.CUSTOM_DATA, migrated, tag -> tag.putIntArray("overchants", new int[] {16}));
        helper.assertTrue(OverchanterBlockEntity.overchantMarkers(migrated).contains(Enchantments.SHARPNESS.location()),
                "Legacy numeric overchants marker did not migrate to the modern enchantment key");

        helper.assertTrue(jar.addToContainer(Aspect.MAGIC, 32) == 0,
                "Could not prepare exactly 32 Praecantatio for the Overchanter");
        // Essentia source lookups are cached, so the cache is cleared after filling the jar or the
        // table could miss the new 32 Praecantatio.
        EssentiaHandler.clearCaches();
        helper.assertTrue(table.onWandRightClick(level, ItemStack.EMPTY, player, tablePos, Direction.UP) == InteractionResult.SUCCESS
                        && table.enchantingStarted(),
                "Wand use did not start a valid Overchanter job");
        // At 350 ticks the job is mid-run; the message dumps time, flags, levels, health and jar
        // amount so a timing drift shows where it stopped.
        helper.runAfterDelay(350L, () -> helper.assertTrue(table.xpAbsorbed()
                        && player.experienceLevel == 0
                        && Math.abs(player.getHealth() - 12.0F) < 0.001F,
                "Overchanter did not take exactly 30 levels and 8 magic damage at step 16: time=" + table.enchantingTime()
                        + ", xpAbsorbed=" + table.xpAbsorbed() + ", levels=" + player.experienceLevel
                        + ", health=" + player.getHealth() + ", jar=" + jar.getAmount()));
        // By 660 ticks, under the 700-tick timeout, the job must be finished: Sharpness V raised
        // to VI, the jar emptied and all job state reset.
        helper.runAfterDelay(660L, () -> {
            final int levelNow = EnchantmentHelper.getEnchantmentsForCrafting(table.getItem(0)).getLevel(sharpness);
            helper.assertTrue(levelNow == 6
                            && jar.getAmount() == 0
                            && !table.enchantingStarted()
                            && !table.xpAbsorbed()
                            && table.enchantingTime() == 0,
                    "Overchanter did not consume exactly 32 Magic essentia and raise Sharpness V to VI");
            // The marker forbids a second overchant of the same enchantment, so canStartEnchanting
            // must be false afterwards.
            helper.assertTrue(OverchanterBlockEntity.overchantMarkers(table.getItem(0)).contains(Enchantments.SHARPNESS.location())
                            && !table.canStartEnchanting(),
                    "Overchanter did not persist the one-overchant-per-enchantment marker");

            final var saved = table.saveCustomOnly(level.registryAccess());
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
        final var east = TBBlocks.RELOCATOR.get().defaultBlockState()
                .setValue(RelocatorBlock.FACING, Direction.EAST)
                .setValue(RelocatorBlock.ATTRACTING, false)
                .setValue(RelocatorBlock.POWERED, false);
        level.setBlockAndUpdate(origin, east);
        level.setBlockAndUpdate(origin.west(), TBBlocks.RELOCATOR.get().defaultBlockState()
                .setValue(RelocatorBlock.FACING, Direction.UP)
                .setValue(RelocatorBlock.ATTRACTING, true));
        level.setBlockAndUpdate(origin.west(2), TBBlocks.RELOCATOR.get().defaultBlockState()
                .setValue(RelocatorBlock.FACING, Direction.SOUTH));
        level.setBlockAndUpdate(origin.east(7), Blocks.GLASS.defaultBlockState());
        level.setBlockAndUpdate(origin.east(13), Blocks.STONE.defaultBlockState());

        final var relocator = (RelocatorBlockEntity) level.getBlockEntity(origin);
        helper.assertTrue(relocator != null, "Thaumic Relocator block entity failed to construct");
        // One tick scans the field: three stacked relocators give range 12, glass is passed as
        // non-solid and stone at 13 blocks stops the scan.
        RelocatorBlockEntity.serverTick(level, origin, east, relocator);
        helper.assertTrue(relocator.power() == 12 && relocator.checkCount() == 1,
                "Three-block Relocator stack did not scan through non-solid glass and stop before stone at range 12");
        // Bounds span from the block face to range plus one along the facing, a single block wide
        // and tall: range 12 gives maxX = origin + 13.
        final var expected = RelocatorBlockEntity.fieldBounds(origin, Direction.EAST, 12);
        helper.assertTrue(expected.minX == origin.getX()
                        && expected.maxX == origin.getX() + 13.0D
                        && expected.minY == origin.getY()
                        && expected.maxY == origin.getY() + 1.0D,
                "Relocator field bounds no longer match its one-block-wide directional TC4 volume");

        final var item = new ItemEntity(level, origin.getX() + 4.5D, origin.getY() + 0.5D, origin.getZ() + 0.5D,
                new ItemStack(Items.STICK));
        level.addFreshEntity(item);
        // Motion is zeroed first so the assertion sees only the relocator's added +0.1, not
        // leftover spawn velocity.
        item.setDeltaMovement(Vec3.ZERO);
        RelocatorBlockEntity.serverTick(level, origin, east, relocator);
        helper.assertTrue(Math.abs(item.getDeltaMovement().x - 0.1D) < 0.000001D,
                "Repelling Relocator did not add exactly +0.1 motion along its facing");
        item.setDeltaMovement(Vec3.ZERO);
        RelocatorBlockEntity.applyMotion(item, Direction.EAST, true);
        helper.assertTrue(Math.abs(item.getDeltaMovement().x + 0.1D) < 0.000001D,
                "Attracting Relocator did not reverse motion toward itself");

        final var player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Sneaking inverts a repelling field, so a DOWN-facing push yields +0.1 upward instead of
        // downward.
        player.setShiftKeyDown(true);
        player.setDeltaMovement(Vec3.ZERO);
        RelocatorBlockEntity.applyMotion(player, Direction.DOWN, false);
        helper.assertTrue(Math.abs(player.getDeltaMovement().y - 0.1D) < 0.000001D,
                "Sneaking did not reverse a repelling Relocator field");
        player.setShiftKeyDown(false);

        helper.assertTrue(relocator.onWandRightClick(level, ItemStack.EMPTY, player, origin, Direction.NORTH) != InteractionResult.PASS
                        && level.getBlockState(origin).getValue(RelocatorBlock.FACING) == Direction.NORTH,
                "Normal wand click did not orient the Relocator toward the clicked face");
        // With sneaking on, the wand faces the block away from the clicked face, so clicking UP
        // sets DOWN.
        player.setShiftKeyDown(true);
        relocator.onWandRightClick(level, ItemStack.EMPTY, player, origin, Direction.UP);
        helper.assertTrue(level.getBlockState(origin).getValue(RelocatorBlock.FACING) == Direction.DOWN,
                "Sneaking wand click did not orient the Relocator opposite the clicked face");

        // A redstone signal must suspend the field entirely, leaving the item's zeroed motion
        // unchanged.
        level.setBlockAndUpdate(origin, east.setValue(RelocatorBlock.POWERED, true));
        item.setDeltaMovement(Vec3.ZERO);
        RelocatorBlockEntity.serverTick(level, origin, level.getBlockState(origin), relocator);
        helper.assertTrue(item.getDeltaMovement().equals(Vec3.ZERO),
                "Redstone-powered Relocator continued moving entities");

        final var support = east.setValue(RelocatorBlock.POWERED, false);
        level.setBlockAndUpdate(origin, support);
        // Only the face along FACING is non-sturdy, letting entities pass into the field while
        // other faces still support blocks.
        helper.assertTrue(!support.isFaceSturdy(level, origin, Direction.EAST)
                        && support.isFaceSturdy(level, origin, Direction.WEST)
                        && support.isFaceSturdy(level, origin, Direction.UP)
                        && support.isFaceSturdy(level, origin, Direction.NORTH),
                "Relocator no longer exposes only its field-facing side as non-solid");
        final var attracting = support.setValue(RelocatorBlock.ATTRACTING, true);
        // Drops depend on ATTRACTING, so each variant must drop its own item and not collapse to
        // one.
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

}
