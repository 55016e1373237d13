// Stand-in for AE2's AEKeyRenderHandler: how keys of one type are drawn and named (drawing does nothing here).
package appeng.api.client;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import appeng.api.stacks.AEKey;

public interface AEKeyRenderHandler<T extends AEKey> {
    void drawInGui(Minecraft minecraft, GuiGraphics guiGraphics, int x, int y, T stack);

    void drawOnBlockFace(PoseStack poseStack, MultiBufferSource buffers, T what, float scale, int combinedLight,
            Level level);

    Component getDisplayName(T stack);

    default List<Component> getTooltip(T stack) {
        return List.of(getDisplayName(stack));
    }
}
