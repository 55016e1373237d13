package garlebex;

import java.util.List;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.ClickType;
import appeng.core.definitions.AEItems;
import appeng.menu.me.crafting.CraftConfirmMenu;
import mezz.jei.library.PluginRegistrations;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.integration.jei.JeiArcaneRecipe;
import garlebex.common.container.ContainerArcaneCraftingTerminal;
import garlebex.common.integration.tc.ArcaneCraftingPattern;
import garlebex.common.inventory.HandlerKnowledgeCore;
import garlebex.init.ModItems;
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
            // The spawn he joins at has ground under it, as a world's has, so he does not fall out of the world.
            stand(player);
        } else if (!player.isAlive()) {
            // A tester an earlier test let die respawns, as a player does from the death screen.
            player = launcher.respawnPlayer(player);
        }
        return player;
    }

    /** Lays a stone block under the player's feet where there is none, so that he stands there instead of falling out of the world. */
    public static void stand(ServerPlayer player) {
        if (player.serverLevel().getBlockState(player.blockPosition().below()).isAir()) {
            player.serverLevel().setBlock(player.blockPosition().below(), Blocks.STONE.defaultBlockState(), 3);
        }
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

    /**
     * Puts a knowledge core with one arcane pattern (a certus crystal into a 1k storage component, for ESSENTIASTORAGE, at
     * the given vis cost) into the assembler at pos by menu clicks, places the arcane terminal on the network east of it
     * and asks for that component through JEI's transfer with Ctrl held; returns the confirm menu the player is left in.
     */
    public static CraftConfirmMenu askForTheCoresComponent(ServerPlayer player, BlockPos pos, AspectList cost) throws ReflectiveOperationException {
        ItemStack component = new ItemStack(ModItems.STORAGE_COMPONENT_1K.get());
        ItemStack core = new ItemStack(ModItems.KNOWLEDGE_CORE.get());
        new HandlerKnowledgeCore(core).addPattern(new ArcaneCraftingPattern(cost,
                component, new ItemStack[] {AEItems.CERTUS_QUARTZ_CRYSTAL.stack()}, "ESSENTIASTORAGE"));
        GBLaunch.use(player, pos, ItemStack.EMPTY, Direction.UP);
        player.containerMenu.setCarried(core);
        player.containerMenu.clicked(36, 0, ClickType.PICKUP, player);
        player.closeContainer();
        GBLaunch.tick(2);
        GBLaunch.sneakUse(player, pos.east().above(), new ItemStack(ModItems.ARCANE_CRAFTING_TERMINAL_ITEM.get()), Direction.UP);
        GBLaunch.use(player, pos.east().above(2), ItemStack.EMPTY, Direction.DOWN);
        JeiArcaneRecipe wanting = new JeiArcaneRecipe(ResourceLocation.fromNamespaceAndPath("garlebex", "test"), List.of(List.of(component)),
                new ItemStack(ModItems.STORAGE_COMPONENT_4K.get()), new AspectList(), "", true);
        InputConstants.setKeyDown(InputConstants.KEY_LCONTROL, true);
        try {
            new garlebex.integration.jei.ThEUseArcaneRecipeTransfer(new PluginRegistrations())
                    .transferRecipe((ContainerArcaneCraftingTerminal) player.containerMenu, wanting, null, player, false, true);
        } finally {
            InputConstants.setKeyDown(InputConstants.KEY_LCONTROL, false);
        }
        return (CraftConfirmMenu) player.containerMenu;
    }
}
