package thaumic.tinkerer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Launcher;

/** Loads the mods once through the launcher, as a server start does, and joins one player; shared by the 011 tests. */
public final class TTLaunch {
    private static Launcher launcher;
    private static ServerPlayer player;

    private TTLaunch() {
    }

    public static synchronized ServerPlayer player() throws ReflectiveOperationException {
        if (launcher == null) {
            launcher = new Launcher(Dist.DEDICATED_SERVER, System.out);
            launcher.load();
            launcher.startServer();
            player = launcher.joinPlayer("tester");
            // The spawn he joins at has ground under it, as a world's has, so he does not fall out of the world.
            player.serverLevel().setBlock(player.blockPosition().below(), Blocks.STONE.defaultBlockState(), 3);
        } else if (!player.isAlive()) {
            // A tester an earlier test let die respawns, as a player does from the death screen.
            player = launcher.respawnPlayer(player);
        }
        return player;
    }

    public static synchronized Launcher launcher() throws ReflectiveOperationException {
        player();
        return launcher;
    }

    public static ServerLevel level() throws ReflectiveOperationException {
        return launcher().getServer().overworld();
    }

    /** The player uses the stack in the main hand on that face of the block at pos, as the server takes a click on a block. */
    public static void use(ServerPlayer player, BlockPos pos, ItemStack stack, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(player, player.serverLevel(), stack, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    /** The same, on the top of the block. */
    public static void use(ServerPlayer player, BlockPos pos, ItemStack stack) {
        use(player, pos, stack, Direction.UP);
    }

    /** Lays stone in the air cells of the square of the radius below the feet position, for what must stand there now that entities fall. */
    public static void floor(ServerLevel level, BlockPos feet, int radius) {
        for (BlockPos pos : BlockPos.betweenClosed(feet.offset(-radius, -1, -radius), feet.offset(radius, -1, radius))) {
            if (level.getBlockState(pos).isAir()) {
                level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
            }
        }
    }
}
