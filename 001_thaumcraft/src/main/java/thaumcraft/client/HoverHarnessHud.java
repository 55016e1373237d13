/*
 * Draws the hover harness HUD at the left edge, centred vertically, whenever the chest slot holds
 * a harness and no screen is open or GUI hidden: a tinted fuel bar, its frame, an animated glow
 * while hovering and the harness icon on top.
 */
package thaumcraft.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import thaumcraft.common.items.TCFunctionalItems.HoverHarnessItem;
import thaumcraft.common.network.ClientHudInputContract;

@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class HoverHarnessHud {
    private static final ResourceLocation PARTICLES = ResourceLocation.fromNamespaceAndPath(
            "thaumcraft",
            "textures/particle/particles.png"
    );

    private HoverHarnessHud() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.screen != null || minecraft.options.hideGui) {
            return;
        }

        ItemStack harness = minecraft.player.getItemBySlot(EquipmentSlot.CHEST);
        if (!(harness.getItem() instanceof HoverHarnessItem)) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        int y = graphics.guiHeight() / 2;
        int energyHeight = ClientHudInputContract.hoverFuelPixels(
                HoverHarnessItem.energyAmount(HoverHarnessItem.storedJar(harness)));

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        if (energyHeight > 0) {
            RenderSystem.setShaderColor(0.0F, 1.0F, 0.75F, 1.0F);
            // The bar's bottom stays at y+24 and grows upward, and its source rows always end at
            // texture row 47. Example: a 10-pixel bar samples rows 38 to 47.
            graphics.blit(PARTICLES, 6, y + 24 - energyHeight, 224.0F, 48.0F - energyHeight, 8, energyHeight, 256, 256);
        }
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        // The 10 by 56 frame spans y-28 to y+28 and is drawn after the fill, so it lies over the
        // bar.
        graphics.blit(PARTICLES, 5, y - 28, 240.0F, 0.0F, 10, 56, 256, 256);

        if (HoverHarnessItem.isHovering(harness)) {
            // Fourteen 16-pixel frames, one every 50 ms, repeating every 700 ms.
            int frame = (int) (System.currentTimeMillis() % 700L / 50L);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 0.66F);
            graphics.blit(PARTICLES, 2, y - 43, frame * 16.0F, 32.0F, 16, 16, 256, 256);
        }
        // Reset so the item icon is not drawn with the glow's transparency.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        graphics.renderItem(harness, 2, y - 43);
        RenderSystem.disableBlend();
    }
}
