/*
 * Drives the mod's tools through a launched server player, advancing the whole server tick by
 * tick: void shears mending while carried, harvest results on crying obsidian for three tools, the
 * casting bracelet's focus cooldown, the resistance ukulele holding health across a replay, and a
 * registry scan of the mod's blocks against the tool mineable tags. The tests empty the slots and
 * hands they filled once they have read their results.
 */
package tb.common.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import tb.TBLaunch;
import tb.common.registry.TBBlocks;
import tb.common.registry.TBItems;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.registry.TCItems;

/** 009's tools in a joined player's hands: carried, used and mining, as the server runs them. */
class PlayerToolJobsTest {
    /**
     * The supplier always answers that time is left, so tickServer does not cut any tick's work
     * short.
     */
    private static void tick(ServerPlayer player, int ticks) {
        for (int i = 0; i < ticks; i++) {
            player.server.tickServer(() -> true);
        }
    }

    @Test
    void carriedVoidShearsMendThemselves() throws ReflectiveOperationException {
        ServerPlayer player = TBLaunch.player();
        ItemStack shears = new ItemStack(TBItems.VOID_SHEARS.get());
        // Starts at damage 10; twenty ticks of being carried must mend exactly one point, leaving
        // 9.
        shears.setDamageValue(10);
        // Slot 20 is in the main inventory, outside the hotbar, so the shears are carried but not
        // held.
        player.getInventory().setItem(20, shears);
        tick(player, 20);
        // The assertion still reads the same stack object, so emptying the slot first does not
        // affect it.
        player.getInventory().setItem(20, ItemStack.EMPTY);
        assertEquals(9, shears.getDamageValue());
    }

    @Test
    void theThauminitePickaxeHarvestsCryingObsidianThatABareHandAndAnIronPickaxeLose() throws ReflectiveOperationException {
        ServerPlayer player = TBLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos pos = new BlockPos(6400, 64, 0);
        // With slot 0 selected, setting the main hand writes each tool into that hotbar slot.
        player.getInventory().selected = 0;
        // The iron tier is below the diamond one crying obsidian needs; thauminite is of the diamond tier.
        ItemStack[] tools = {ItemStack.EMPTY, new ItemStack(Items.IRON_PICKAXE), new ItemStack(TBItems.THAUMINITE_PICKAXE.get())};
        int[] drops = new int[tools.length];
        for (int round = 0; round < tools.length; round++) {
            player.setItemInHand(InteractionHand.MAIN_HAND, tools[round]);
            // The block is placed again each round so every tool breaks a fresh block.
            level.setBlock(pos, TBBlocks.CRYING_OBSIDIAN.get().defaultBlockState(), Block.UPDATE_ALL);
            // destroyBlock must succeed for all three tools; only the drop differs.
            assertTrue(player.gameMode.destroyBlock(pos));
            // Only item entities inside the block's box are counted, and each is discarded so it
            // is not counted again in the next round.
            for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos))) {
                drops[round] += drop.getItem().is(TBBlocks.CRYING_OBSIDIAN_ITEM.get()) ? 1 : 0;
                drop.discard();
            }
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Bare hand gives 0, iron gives 0 and thauminite gives 1, matching the tiers noted above.
        assertEquals(0, drops[0]);
        assertEquals(0, drops[1]);
        assertEquals(1, drops[2]);
    }

    @Test
    void theBraceletsFocusCoolsDownInHalfTheTimeAndIsNotUsedMeanwhile() throws ReflectiveOperationException {
        ServerPlayer player = TBLaunch.player();
        ServerLevel level = player.serverLevel();
        ItemStack bracelet = new ItemStack(TBItems.IRON_CASTING_BRACELET.get());
        CastingBraceletItem item = (CastingBraceletItem) bracelet.getItem();
        // Every primal is filled to its maximum so lack of vis can never block a cast; the
        // cooldown is then the only reason a use fails.
        for (Aspect primal : Aspect.primals()) {
            item.storeVis(bracelet, primal, item.getMaxVis(bracelet));
        }
        item.setFocus(bracelet, new ItemStack(TCItems.FOCUS_PRIMAL.get()));
        player.getInventory().selected = 0;
        player.setItemInHand(InteractionHand.MAIN_HAND, bracelet);
        // The primal focus cools down for 20 ticks; on the bracelet for 10.
        assertTrue(player.gameMode.useItem(player, level, bracelet, InteractionHand.MAIN_HAND).consumesAction());
        tick(player, 5);
        // Five ticks after the first cast, still inside the 10-tick bracelet cooldown, the use
        // must not consume the action.
        assertFalse(player.gameMode.useItem(player, level, bracelet, InteractionHand.MAIN_HAND).consumesAction());
        tick(player, 6);
        // Eleven ticks after the first cast, one past the halved cooldown, casting works again.
        assertTrue(player.gameMode.useItem(player, level, bracelet, InteractionHand.MAIN_HAND).consumesAction());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void theResistanceMelodyPlayedAgainHoldsTheHealthOfItsOwnFirstBeat() throws ReflectiveOperationException {
        ServerPlayer player = TBLaunch.player();
        ServerLevel level = player.serverLevel();
        ItemStack ukulele = new ItemStack(TBItems.UKULELE_RESISTANCE.get());
        ((UkuleleItem) ukulele.getItem()).storeVis(ukulele, Aspect.EARTH, 30000);
        player.setHealth(player.getMaxHealth());
        player.getInventory().selected = 0;
        player.setItemInHand(InteractionHand.MAIN_HAND, ukulele);
        // First play starts at full health.
        player.gameMode.useItem(player, level, ukulele, InteractionHand.MAIN_HAND);
        tick(player, 12);
        // He stops playing by switching to the next slot, not by letting go, and is hurt meanwhile.
        player.getInventory().selected = 1;
        tick(player, 1);
        // Health is lowered between the two plays; if the second play kept the first play's full
        // health, it would end above 10.
        player.setHealth(10.0F);
        player.getInventory().selected = 0;
        player.gameMode.useItem(player, level, ukulele, InteractionHand.MAIN_HAND);
        // Twenty-one ticks of the second play before letting go; the expected 10 shows the held
        // value comes from this play's own first beat.
        tick(player, 21);
        player.releaseUsingItem();
        float health = player.getHealth();
        // Health is read first, then reset to full, and the hand emptied, so the player is left
        // unhurt.
        player.setHealth(player.getMaxHealth());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(10.0F, health, 0.001F);
    }

    @Test
    void everyBlockOfTheModThatNeedsAToolIsInAToolsMineableTag() throws ReflectiveOperationException {
        TBLaunch.player();
        // The four tool mineable tags; a block in any one of them counts as covered.
        var mineable = java.util.List.of(BlockTags.MINEABLE_WITH_PICKAXE, BlockTags.MINEABLE_WITH_AXE, BlockTags.MINEABLE_WITH_SHOVEL, BlockTags.MINEABLE_WITH_HOE);
        // The expected value is an empty list, so a failure prints the ids of the mod's blocks
        // that need a tool but sit in none of these tags.
        assertEquals(java.util.List.of(), BuiltInRegistries.BLOCK.keySet().stream().filter(id -> id.getNamespace().equals(tb.ThaumicBases.MODID))
                .filter(id -> BuiltInRegistries.BLOCK.get(id).defaultBlockState().requiresCorrectToolForDrops()
                        && mineable.stream().noneMatch(BuiltInRegistries.BLOCK.get(id).defaultBlockState()::is)).toList());
    }
}
