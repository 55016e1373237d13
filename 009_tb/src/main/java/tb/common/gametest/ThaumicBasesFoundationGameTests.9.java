package tb.common.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import tb.common.aura.PrimalAuraFieldData;
import tb.common.block.NodeManipulatorBlock;
import tb.common.blockentity.AuraLinkerBlockEntity;
import tb.common.blockentity.NodeLinkerBlockEntity;
import tb.common.blockentity.NodeManipulatorBlockEntity;
import tb.common.item.NodeManipulatorFocusItem;
import tb.common.item.ShardClusterItem;
import tb.common.registry.TBBlocks;
import tb.common.registry.TBItems;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.NodeModifier;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

@GameTestHolder("thaumicbases")
@PrefixGameTestTemplate(false)
public final class ThaumicBasesFoundationGameTests {

    @GameTest(template = "empty", batch = "thaumicbases_node_linker", timeoutTicks = 40)
    public static void nodeLinkerPreservesWandPairingCurrentPermanentTransferAndSaveKeys(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos receiverPos = helper.absolutePos(new BlockPos(3, 4, 3));
        BlockPos transmitterPos = helper.absolutePos(new BlockPos(9, 4, 3));
        level.setBlockAndUpdate(receiverPos, TBBlocks.NODE_LINKER.get().defaultBlockState());
        level.setBlockAndUpdate(transmitterPos, TBBlocks.NODE_LINKER.get().defaultBlockState());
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
        receiverLinker.onWandRightClick(level, wand, player, receiverPos, Direction.UP);
        // The first wand click only parks the clicked linker's position on the wand as float
        // coordinate keys; nothing is paired until a second linker is clicked with the same wand.
        CompoundTag pending = wand.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        helper.assertTrue(
                pending.contains("linkCoordX")
                        && pending.getFloat("linkCoordX") == receiverPos.getX(),
                "First Node Linker wand click did not store the original float coordinate keys"
        );
        // The second click pairs the first-clicked linker to this one and clears the wand data, so
        // the receiver ends up pointing at the transmitter, not the other way round.
        transmitterLinker.onWandRightClick(level, wand, player, transmitterPos, Direction.UP);
        helper.assertTrue(
                receiverLinker.linkCoord().equals(transmitterPos)
                        && !wand.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag()
                        .contains("linkCoordX"),
                "Second Node Linker wand click did not pair first-to-second or clear wand link data"
        );

        // With both flags true the transfer is permanent: base and current vis of the receiver
        // both rise by the moved amount, and each transfer adds one point of instability. Worked
        // numbers: receiver 1000 plus 100 gives 1100, transmitter 500 minus 100 gives 400.
        helper.assertTrue(
                receiverLinker.transferOne(receiver, transmitter, Aspect.FIRE, true, true)
                        && receiver.getBaseVis(Aspect.FIRE) == 1_100
                        && receiver.getVis(Aspect.FIRE) == 1_100
                        && transmitter.getBaseVis(Aspect.FIRE) == 400
                        && receiverLinker.instability() == 1,
                "Permanent Node Linker transfer did not move exactly one vis into both base and current pools"
        );
        // Current vis is reset to 500 on both nodes so the temporary transfer below can be checked
        // from a known start, independent of the base pools changed above.
        receiver.setNodeVisCurrent(Aspect.FIRE, 500);
        transmitter.setNodeVisCurrent(Aspect.FIRE, 500);
        // With the permanent flag false only current vis moves: 500 plus 100 on the receiver, 500
        // minus 100 on the transmitter.
        helper.assertTrue(
                receiverLinker.transferOne(receiver, transmitter, Aspect.FIRE, false, true)
                        && receiver.getVis(Aspect.FIRE) == 600
                        && transmitter.getVis(Aspect.FIRE) == 400,
                "Temporary Node Linker transfer did not move exactly one current vis"
        );

        // An instability value that no transfer here would reach, so a reload that merely
        // defaulted the field cannot pass.
        receiverLinker.setInstabilityForTest(17);
        CompoundTag saved = receiverLinker.saveCustomOnly(level.registryAccess());
        // A fresh block entity is loaded from the saved tag to prove the link and instability
        // round-trip through the coordsX/Y/Z and instability keys alone.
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
        // The focus item is an ordinary held stack; inserting it must shrink it to empty and
        // record the focus in the block state, not in the block entity.
        level.getBlockState(manipulatorPos).useItemOn(brightness, level, player, InteractionHand.MAIN_HAND, hit);
        helper.assertTrue(
                level.getBlockState(manipulatorPos).getValue(NodeManipulatorBlock.FOCUS)
                        == NodeManipulatorBlock.FocusState.BRIGHTNESS
                        && brightness.isEmpty(),
                "Focus insertion did not consume and store the split metadata item"
        );
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // An empty hand removes the focus, which is dropped as an item entity near the block; the
        // 2-block inflate gives room for where it lands.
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

        // One beam color per focus kind, indexed by the kind's ordinal, so both the registration
        // order and the colors are pinned.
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

        node.loadNodeSnapshot(
                new AspectList().add(Aspect.FIRE, 1_000),
                new AspectList().add(Aspect.FIRE, 1_000),
                NodeType.NORMAL,
                null,
                "tb-manipulator"
        );
        // Brightness must act strictly past twenty minutes of work: 24000 ticks is exactly twenty
        // minutes, so 24001 is the first tick that qualifies.
        runManipulator(level, manipulatorPos, manipulator, 24_001, NodeManipulatorBlock.FocusState.BRIGHTNESS);
        helper.assertTrue(
                node.getNodeModifier() == NodeModifier.BRIGHT,
                "Brightness focus no longer uses the source's strict twenty-minute threshold"
        );
        // The modifier is cleared between cases so each focus starts from a plain node.
        node.setNodeModifier(null);

        // Destruction, by contrast, acts at exactly two minutes (2400 ticks), so this threshold is
        // inclusive.
        runManipulator(level, manipulatorPos, manipulator, 2_400, NodeManipulatorBlock.FocusState.DESTRUCTION);
        helper.assertTrue(
                node.getNodeModifier() == NodeModifier.PALE,
                "Destruction focus no longer degrades a normal node at exactly two minutes"
        );
        node.setNodeModifier(null);

        // Each type focus is run one tick past its threshold; for hunger 6001 is one past five
        // minutes (6000 ticks).
        assertManipulatorType(helper, level, manipulatorPos, manipulator, node, NodeManipulatorBlock.FocusState.HUNGER, 6_001, NodeType.HUNGRY);
        assertManipulatorType(helper, level, manipulatorPos, manipulator, node, NodeManipulatorBlock.FocusState.INSTABILITY, 8_401, NodeType.UNSTABLE);
        assertManipulatorType(helper, level, manipulatorPos, manipulator, node, NodeManipulatorBlock.FocusState.PURITY, 3_601, NodeType.PURE);
        assertManipulatorType(helper, level, manipulatorPos, manipulator, node, NodeManipulatorBlock.FocusState.SINISTER, 7_201, NodeType.DARK);
        assertManipulatorType(helper, level, manipulatorPos, manipulator, node, NodeManipulatorBlock.FocusState.TAINT, 7_201, NodeType.TAINTED);

        // Stability only heals an existing Fading modifier, so the node is set to Fading first;
        // 6000 ticks is exactly five minutes and must already be enough.
        node.setNodeType(NodeType.NORMAL);
        node.setNodeModifier(NodeModifier.FADING);
        runManipulator(level, manipulatorPos, manipulator, 6_000, NodeManipulatorBlock.FocusState.STABILITY);
        helper.assertTrue(
                node.getNodeModifier() == NodeModifier.PALE,
                "Stability focus no longer restores Fading to Pale at exactly five minutes"
        );
        node.setNodeModifier(null);

        node.setNodeVisCurrent(Aspect.FIRE, 500);
        // The recorded previous vis of 600 against a current 500 makes the node look as if it
        // spent vis, which is what the efficiency roll can refund.
        manipulator.setPreviousVisForTest(Aspect.FIRE, 600);
        // A roll of 0.49 falls under the 50% success branch; any roll at or above 0.5 would leave
        // the vis at 500.
        manipulator.applyEfficiencyRollForTest(node, Aspect.FIRE, 0.49F);
        helper.assertTrue(
                node.getVis(Aspect.FIRE) == 600,
                "Efficiency focus no longer refunds exactly one vis on its 50% success branch"
        );
        node.setNodeVisCurrent(Aspect.FIRE, 500);
        // A roll of 0.009 falls under the 1% success branch of the speed focus.
        manipulator.applySpeedRollForTest(node, Aspect.FIRE, 0.009F);
        helper.assertTrue(
                node.getVis(Aspect.FIRE) == 600,
                "Speed focus no longer restores exactly one vis on its 1% success branch"
        );

        manipulator.setWorkTimeForTest(777);
        CompoundTag saved = manipulator.saveCustomOnly(level.registryAccess());
        var reload = new NodeManipulatorBlockEntity(manipulatorPos, level.getBlockState(manipulatorPos));
        reload.loadCustomOnly(saved, level.registryAccess());
        // After reload the first-tick guard must be set again, so the first server tick after
        // loading is treated as a fresh start even though workTime was restored.
        helper.assertTrue(
                saved.contains("workTime") && reload.workTime() == 777 && reload.firstTick(),
                "Node Manipulator lost its legacy workTime save or reload first-tick guard"
        );
        helper.succeed();
    }

    /**
     * Puts the focus into the block state, clears the first-tick guard and presets the work time
     * so a single server tick evaluates the focus at exactly that time, without waiting real
     * ticks.
     */
    private static void runManipulator(
            ServerLevel level,
            BlockPos pos,
            NodeManipulatorBlockEntity manipulator,
            int workTime,
            NodeManipulatorBlock.FocusState focus
    ) {
        BlockState state = level.getBlockState(pos).setValue(NodeManipulatorBlock.FOCUS, focus);
        level.setBlockAndUpdate(pos, state);
        manipulator.setFirstTickForTest(false);
        manipulator.setWorkTimeForTest(workTime);
        NodeManipulatorBlockEntity.serverTick(level, pos, state, manipulator);
    }

    /**
     * Resets the node to NORMAL before each run so a type change can only come from the focus
     * under test.
     */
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
        // 32 blocks along X puts the target two chunks away, so the two ends read different chunk
        // aura entries.
        BlockPos targetPos = sourcePos.offset(32, 0, 0);
        level.setBlockAndUpdate(sourcePos, TBBlocks.AURA_LINKER.get().defaultBlockState());
        level.setBlockAndUpdate(targetPos, TBBlocks.AURA_LINKER.get().defaultBlockState());
        AuraLinkerBlockEntity source = (AuraLinkerBlockEntity) level.getBlockEntity(sourcePos);
        AuraLinkerBlockEntity target = (AuraLinkerBlockEntity) level.getBlockEntity(targetPos);
        helper.assertTrue(source != null && target != null, "Aura Linker block entities failed to construct");

        ItemStack wand = new ItemStack(TCItems.WOOD_IRON_WAND.get());
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        source.onWandRightClick(level, wand, player, sourcePos, Direction.UP);
        target.onWandRightClick(level, wand, player, targetPos, Direction.UP);
        // Pairing is one way: only the first-clicked linker points at the second, and the second
        // keeps a null link.
        helper.assertTrue(
                targetPos.equals(source.linkCoord()) && target.linkCoord() == null,
                "Aura Linker no longer preserves the official first-to-second one-way pairing"
        );

        PrimalAuraFieldData aura = PrimalAuraFieldData.get(level);
        aura.setAura(level, sourcePos, Aspect.AIR, 10, 10);
        aura.setAura(level, targetPos, Aspect.AIR, 0, 10);
        helper.assertTrue(
                source.transferOne(level, Aspect.AIR, true)
                        && aura.getAura(level, sourcePos, Aspect.AIR) == 9
                        && aura.getAura(level, targetPos, Aspect.AIR) == 1,
                "Aura Linker did not move exactly one primal-aura unit from first to second chunk"
        );
        // With the success flag false the source still loses one unit but the target gets nothing,
        // so 9 becomes 8 and the target stays at 1.
        helper.assertTrue(
                source.transferOne(level, Aspect.AIR, false)
                        && aura.getAura(level, sourcePos, Aspect.AIR) == 8
                        && aura.getAura(level, targetPos, Aspect.AIR) == 1,
                "Failed instability branch did not consume source aura without delivering it"
        );

        // Every primal is refilled so that any transfer the tick might make would show in the
        // totals below: six primals at 10 each give a source total of 60.
        for (Aspect primal : Aspect.getPrimalAspects()) {
            aura.setAura(level, sourcePos, primal, 10, 10);
            aura.setAura(level, targetPos, primal, 0, 10);
        }
        // A redstone block beside the source powers it; a powered linker must move nothing,
        // leaving the source at 60 and the target at 0.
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
        // The aura data is saved separately; a non-empty Chunks list shows the chunk values set
        // above are persisted.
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
        // The item order follows the old metadata values, so index, kind ordinal and id must all
        // agree.
        String[] expectedIds = {"fire", "water", "earth", "air", "order", "entropy", "mixed", "tainted"};
        for (int i = 0; i < expectedIds.length; i++) {
            helper.assertTrue(
                    TBItems.SHARD_CLUSTERS.get(i).get() instanceof ShardClusterItem cluster
                            && cluster.kind().ordinal() == i
                            && cluster.kind().id().equals(expectedIds[i]),
                    "Shard cluster metadata split changed source index " + i
            );
        }

        // Each primal is zeroed with a cap of 20, so releases cannot be clipped by the cap and
        // earlier steps cannot leak into the counts.
        for (Aspect primal : Aspect.getPrimalAspects()) {
            aura.setAura(level, pos, primal, 0, 20);
        }
        ShardClusterItem fire = (ShardClusterItem) TBItems.FIRE_SHARD_CLUSTER.get();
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
        // Each primal in the tainted release is rolled on its own from 0 to 9, and the returned
        // array is in the same order as getPrimalAspects.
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
        // The mixed cluster color cycles with the given time: at 0 it shows taint and at 1000 it
        // has moved on to fire.
        helper.assertTrue(
                mixed.color(0L) == Aspect.TAINT.color() && mixed.color(1_000L) == Aspect.FIRE.color(),
                "Mixed shard cluster no longer follows the exact source color-cycle boundaries"
        );
        Player creative = helper.makeMockPlayer(GameType.CREATIVE);
        ItemStack released = new ItemStack(TBItems.WATER_SHARD_CLUSTER.get());
        creative.setItemInHand(InteractionHand.MAIN_HAND, released);
        // Even in creative mode using a cluster consumes the stack, unlike most items that
        // creative use leaves untouched.
        released.getItem().use(level, creative, InteractionHand.MAIN_HAND);
        helper.assertTrue(
                released.isEmpty(),
                "Source cluster's unconditional creative consumption changed"
        );
        helper.succeed();
    }
}
