/*
 * Tells AE2 how to show essentia keys on the client. It draws the aspect icon in GUIs, uses the
 * key's own display name, and builds a two-line tooltip from that name and the owning mod's name.
 */
package garlebex.client;

import appeng.api.client.AEKeyRenderHandler;
import appeng.util.Platform;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.client.gui.AspectGuiRenderer;

import garlebex.common.integration.appeng.AEssentiaKey;

@SuppressWarnings("this-escape")
public class EssentiaKeyRenderHandler implements AEKeyRenderHandler<AEssentiaKey> {
    @Override
    public void drawInGui(Minecraft minecraft, GuiGraphics guiGraphics, int x, int y, AEssentiaKey stack) {
        ResourceLocation aspectLoc = stack.getId();
        String tag = aspectLoc.getPath();
        // Only the path of the key's id is used for the lookup, so the namespace is ignored. An
        // unknown path yields null, and nothing is drawn.
        Aspect aspect = Aspect.getAspect(tag);
        if (aspect != null) {
            // Drawn at size 16, the size of a slot icon, at full scale.
            AspectGuiRenderer.draw(guiGraphics, aspect, x, y, 16, 1.0f);
        }
    }

    @Override
    public void drawOnBlockFace(PoseStack poseStack, MultiBufferSource buffers, AEssentiaKey what, float scale, int combinedLight, Level level) {
    }

    @Override
    public Component getDisplayName(AEssentiaKey stack) {
        return stack.getDisplayName();
    }

    @Override
    public List<Component> getTooltip(AEssentiaKey stack) {
        List<Component> tooltip = new ArrayList<>();
        tooltip.add(stack.getDisplayName());
        // The second tooltip line is the mod name formatted from the key's mod id.
        tooltip.add(Component.literal(Platform.formatModName(stack.getModId())));
        return tooltip;
    }
}
