package garlebex;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Launcher;

import appeng.core.definitions.AEBlocks;

/** Loads the mods once through the launcher, as a server start does (the client's with neoforge.dist=CLIENT), and joins one player; shared by the 008 tests. */
public final class GBLaunch {
    private static Launcher launcher;
    private static ServerPlayer player;

    private GBLaunch() {
    }

    public static synchronized ServerPlayer player() throws ReflectiveOperationException {
        if (launcher == null) {
            launcher = new Launcher("CLIENT".equals(System.getProperty("neoforge.dist")) ? Dist.CLIENT : Dist.DEDICATED_SERVER, System.out);
            launcher.load();
            launcher.startServer();
            player = launcher.joinPlayer("tester");
        }
        return player;
    }

    public static synchronized Launcher launcher() throws ReflectiveOperationException {
        player();
        return launcher;
    }

    /** Runs the server for that many ticks (block entities tick with their levels). */
    public static void tick(int ticks) throws ReflectiveOperationException {
        player();
        launcher.tick(ticks);
    }

    public static ServerLevel level() throws ReflectiveOperationException {
        player();
        return launcher.getServer().overworld();
    }

    /** The player uses the stack in the main hand on that face of the block at pos. */
    public static void use(ServerPlayer player, BlockPos pos, ItemStack stack, Direction face) throws ReflectiveOperationException {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(player, level(), stack, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    /** The same, sneaking (the clicked block is not used, so a part or a card reaches it). */
    public static void sneakUse(ServerPlayer player, BlockPos pos, ItemStack stack, Direction face) throws ReflectiveOperationException {
        player.setShiftKeyDown(true);
        try {
            use(player, pos, stack, face);
        } finally {
            player.setShiftKeyDown(false);
        }
    }

    /** The player places the item at pos, using it on the top of the block below (stone is laid there first when it is air). */
    public static void place(ServerPlayer player, BlockPos pos, ItemLike item) throws ReflectiveOperationException {
        if (level().getBlockState(pos.below()).isAir()) {
            level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        }
        use(player, pos.below(), new ItemStack(item), Direction.UP);
    }

    /** The player builds a powered AE2 network at pos: a creative energy cell, a drive on it, and the cells put into the drive. */
    public static void network(ServerPlayer player, BlockPos pos, ItemStack... cells) throws ReflectiveOperationException {
        place(player, pos, AEBlocks.CREATIVE_ENERGY_CELL);
        place(player, pos.above(), AEBlocks.DRIVE);
        for (ItemStack cell : cells) {
            use(player, pos.above(), cell, Direction.UP);
        }
    }
}
