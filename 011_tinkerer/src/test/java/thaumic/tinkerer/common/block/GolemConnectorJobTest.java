/*
 * Checks that the transvector binder links a golem to a golem connector. A sneaking use of the
 * binder on the connector comes first, then the binder is used on the golem. After that the
 * connector's block entity holds the golem's UUID and reports the link to a plain click.
 * Afterwards the golem is removed and the hand emptied, so later tests find neither.
 */
package thaumic.tinkerer.common.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;
import thaumcraft.common.registry.TCEntityTypes;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.blockentity.GolemConnectorBlockEntity;
import thaumic.tinkerer.common.registry.TTBlocks;
import thaumic.tinkerer.common.registry.TTItems;

class GolemConnectorJobTest {

    @Test
    void theBinderLinksAGolemToTheConnectorWhichThenReportsIt() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        // x = 9960 keeps this connector apart from the other tests' builds.
        BlockPos pos = new BlockPos(9960, 64, 0);
        level.setBlock(pos, TTBlocks.GOLEM_CONNECTOR.get().defaultBlockState(), 3);
        ThaumcraftGolemEntity golem = TCEntityTypes.GOLEM.get().create(level);
        // The golem stands two blocks east of the connector, centred in its cell.
        golem.setPos(9962.5, 64, 0.5);
        level.addFreshEntity(golem);
        ItemStack binder = new ItemStack(TTItems.TRANSVECTOR_BINDER.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, binder);

        // Sneaking lets the binder's own use run instead of the connector's block use.
        player.setShiftKeyDown(true);
        // The connector is clicked first and the golem second; the link is asserted only for that
        // order.
        player.gameMode.useItemOn(player, level, binder, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);

        assertEquals(golem.getUUID(), ((GolemConnectorBlockEntity) level.getBlockEntity(pos)).connectedId().orElseThrow());
        // Clearing makes the last message the connector's reply to the empty-handed click.
        player.receivedMessages.clear();
        TTLaunch.use(player, pos, ItemStack.EMPTY);
        assertTrue(player.receivedMessages.getLast().getString().startsWith("Connected to "));
        golem.discard();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }
}
