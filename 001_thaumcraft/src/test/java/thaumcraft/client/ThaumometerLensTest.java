package thaumcraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import thaumcraft.client.renderers.item.ThaumometerItemRenderer;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCItems;

/** Started as the client (in the client tests' fork, see the pom), whose start registers the scan overlay's listeners. */
class ThaumometerLensTest {
    /** A frame drawn while the player holds a thaumometer at a block puts that block's name on the lens. */
    @Test
    void aHeldThaumometersLensNamesTheBlockInView() throws Exception {
        TCLaunch.player();
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        minecraft.setLevel(level);
        level.setBlock(new BlockPos(0, 64, 3), Blocks.STONE.defaultBlockState(), 3);
        LocalPlayer viewer = new LocalPlayer(level, new GameProfile(UUID.randomUUID(), "Viewer"));
        viewer.setPos(0.5D, 64.0D, 0.5D);
        viewer.setXRot(30.0F);
        viewer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TCItems.THAUMOMETER.get()));
        LocalPlayer before = minecraft.player;
        minecraft.player = viewer;
        try {
            minecraft.gameRenderer.render(minecraft.getTimer(), true);
        } finally {
            minecraft.player = before;
        }
        assertEquals(new ItemStack(Items.STONE).getHoverName().getString(), ThaumometerItemRenderer.currentLensOverlaySnapshot().targetName());
    }
}
