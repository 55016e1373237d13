/*
 * Draws the wand's vis dial at the top-left corner, or bottom-left if configured, after the GUI
 * renders while a casting wand is in the main hand. Each primal aspect gets a rotated gauge filled
 * in proportion to stored vis, and gauges for aspects the focus costs carry an extra marker. An
 * arrow appears when current vis differs from a snapshot that is refreshed about once a second.
 * Snapshots are kept per selected hotbar slot in static state, with one timer shared by all slots,
 * and are discarded when the player's UUID changes. Sneaking shows numeric amounts and costs. The
 * centre shows the focus or trade target, an inventory count and cooldown.
 */
package thaumcraft.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import org.joml.Matrix4f;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.config.TCClientConfig;
import thaumcraft.common.items.TCFunctionalItems;

@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class WandDialHud {
    private static final ResourceLocation HUD = ResourceLocation.fromNamespaceAndPath("thaumcraft",
            "textures/gui/hud.png");
    /**
     * Vis per primal, in Aspect.primals() order, keyed by the selected hotbar slot.
     */
    private static final Map<Integer, int[]> PREVIOUS_VIS_BY_SLOT = new HashMap<>();
    private static UUID trackedPlayer;
    /**
     * Millisecond time when the next refresh is due; it is shared by all slots, so a slot seen
     * just before it can be refreshed almost immediately.
     */
    private static long nextVisSnapshot;

    private WandDialHud() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.screen != null || minecraft.options.hideGui) {
            return;
        }
        ItemStack stack = minecraft.player.getMainHandItem();
        if (!(stack.getItem() instanceof TCFunctionalItems.WandCastingItem wand)) {
            return;
        }
        int[] previousVis = previousVis(minecraft, stack, wand);
        renderDial(event.getGuiGraphics(), stack, wand, minecraft, previousVis);
    }

    private static void renderDial(
            GuiGraphics graphics,
            ItemStack stack,
            TCFunctionalItems.WandCastingItem wand,
            Minecraft minecraft,
            int[] previousVis
    ) {
        // In bottom mode the dial's top edge sits 32 pixels above the screen bottom, the 64-pixel
        // sprite drawn at half scale.
        int dialY = TCClientConfig.wandDialBottom() ? graphics.guiHeight() - 32 : 0;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, dialY, 0.0F);
        graphics.pose().scale(0.5F, 0.5F, 1.0F);
        blitTinted(graphics, 0, 0, 64, 64, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F);
        graphics.pose().popPose();

        // A floor of 1 keeps the fill division below from dividing by zero for a wand reporting no
        // capacity.
        int maximum = Math.max(1, wand.getMaxVis(stack));
        ItemStack focus = wand.getFocus(stack);
        TCFunctionalItems.FocusItem focusItem = focus.getItem() instanceof TCFunctionalItems.FocusItem item
                ? item
                : null;
        AspectList focusCost = focusItem == null ? new AspectList() : focusItem.visCost(focus);
        int index = 0;
        for (Aspect aspect : Aspect.primals()) {
            int amount = wand.getVis(stack, aspect);
            // Fill is 0..30 units, multiplied before dividing to keep integer precision: 2500 of
            // 5000 gives 15.
            int fill = Math.max(0, Math.min(30, 30 * amount / maximum));
            graphics.pose().pushPose();
            graphics.pose().translate(16.0F, dialY + 16.0F, 0.0F);
            // Top mode turns the whole fan 90 degrees; each gauge then sits at -15 + 24·index
            // degrees, so index 2 is at 33.
            if (!TCClientConfig.wandDialBottom()) {
                graphics.pose().mulPose(Axis.ZP.rotationDegrees(90.0F));
            }
            graphics.pose().mulPose(Axis.ZP.rotationDegrees(-15.0F + index * 24.0F));
            graphics.pose().translate(0.0F, -32.0F, 0.0F);
            graphics.pose().scale(0.5F, 0.5F, 1.0F);
            int color = aspect.color();
            if (fill > 0) {
                // Anchoring at 35 - fill makes the bar grow upward from the gauge's base as vis
                // increases.
                blitTinted(graphics, -4, 35 - fill, 8, fill, 104.0F, 0.0F,
                        ((color >> 16) & 255) / 255.0F, ((color >> 8) & 255) / 255.0F,
                        (color & 255) / 255.0F, 0.8F);
            }
            blitTinted(graphics, -8, -3, 16, 42, 72.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            boolean focusUsesAspect = focusCost.amount(aspect) > 0;
            if (focusUsesAspect) {
                blitTinted(graphics, -4, -8, 8, 8, 136.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F);
            }
            // The arrow moves up to -16 when the cost marker already occupies -8.
            int arrowY = focusUsesAspect ? -16 : -8;
            float aspectRed = ((color >> 16) & 255) / 255.0F;
            float aspectGreen = ((color >> 8) & 255) / 255.0F;
            float aspectBlue = (color & 255) / 255.0F;
            // Alpha pulses between 0.1 and 1.0 on the wall clock, independent of game ticks.
            float arrowAlpha = 0.55F + 0.45F * Mth.sin(Util.getMillis() / 80.0F);
            // A drop below the snapshot uses the sprite at u 128 and a rise uses u 120; equal
            // values draw no arrow.
            if (previousVis[index] > amount) {
                blitTinted(graphics, -4, arrowY, 8, 8, 128.0F, 0.0F,
                        aspectRed, aspectGreen, aspectBlue, arrowAlpha);
            } else if (previousVis[index] < amount) {
                blitTinted(graphics, -4, arrowY, 8, 8, 120.0F, 0.0F,
                        aspectRed, aspectGreen, aspectBlue, arrowAlpha);
            }
            if (minecraft.player.isShiftKeyDown()) {
                graphics.pose().pushPose();
                // Text is drawn in a frame turned -90 degrees from the gauge. Amounts are
                // hundredths, truncated: 2550 shows as "25".
                graphics.pose().mulPose(Axis.ZP.rotationDegrees(-90.0F));
                String amountText = Integer.toString(amount / 100);
                graphics.drawString(minecraft.font, amountText, -32, -4, 0xFFFFFFFF, true);
                if (focusCost.amount(aspect) > 0) {
                    // The displayed cost is the wand's modified cost for this player, so it can
                    // differ from the focus's base cost.
                    int modified = wand.modifiedVisCost(stack, minecraft.player, focus, aspect);
                    graphics.drawString(minecraft.font, formatCentivis(modified), 8, -4,
                            aspect.color() | 0xFF000000, true);
                }
                graphics.pose().popPose();
            }
            graphics.pose().popPose();
            index++;
        }
        if (!focus.isEmpty()) {
            // Trade foci show their target block's item and the player's inventory count of it;
            // other foci show the focus itself.
            ItemStack display = tradeTarget(focus, focusItem);
            graphics.renderItem(display.isEmpty() ? focus : display, 8, dialY + 8);
            if (!display.isEmpty()) {
                int count = minecraft.player.getInventory().countItem(display.getItem());
                graphics.drawString(minecraft.font, Integer.toString(count),
                        25 - minecraft.font.width(Integer.toString(count)), dialY + 22,
                        0xFFFFFFFF, true);
            }
            float cooldown = minecraft.player.getCooldowns().getCooldownPercent(wand, 0.0F);
            if (cooldown > 0.0F) {
                // Rounded up and at least 1, so a cooldown of 0.003 shows "1%" instead of
                // disappearing early.
                String cooldownText = Math.max(1, Mth.ceil(cooldown * 100.0F)) + "%";
                graphics.drawCenteredString(minecraft.font, cooldownText, 16, dialY + 26, 0xFFFFFFFF);
            }
        }
        RenderSystem.disableBlend();
    }

    /**
     * Returns the last snapshot rather than live vis, so arrows compare against values up to about
     * a second old. A slot seen for the first time snapshots current vis and shows no arrow until
     * vis changes.
     */
    private static int[] previousVis(
            Minecraft minecraft,
            ItemStack stack,
            TCFunctionalItems.WandCastingItem wand
    ) {
        UUID playerId = minecraft.player.getUUID();
        long now = Util.getMillis();
        // A different player UUID means stale slot data, so the map is cleared and the timer
        // restarted.
        if (!playerId.equals(trackedPlayer)) {
            trackedPlayer = playerId;
            PREVIOUS_VIS_BY_SLOT.clear();
            nextVisSnapshot = now + 1000L;
        }
        int slot = minecraft.player.getInventory().selected;
        int[] previous = PREVIOUS_VIS_BY_SLOT.computeIfAbsent(slot,
                ignored -> snapshotVis(stack, wand));
        if (now >= nextVisSnapshot) {
            previous = snapshotVis(stack, wand);
            PREVIOUS_VIS_BY_SLOT.put(slot, previous);
            nextVisSnapshot = now + 1000L;
        }
        return previous;
    }

    private static int[] snapshotVis(ItemStack stack, TCFunctionalItems.WandCastingItem wand) {
        List<Aspect> primals = Aspect.primals();
        int[] snapshot = new int[primals.size()];
        for (int i = 0; i < primals.size(); i++) {
            snapshot[i] = wand.getVis(stack, primals.get(i));
        }
        return snapshot;
    }

    /**
     * Draws one quad from the hud texture. Pixel coordinates are divided by 256, which takes the
     * sheet to be 256×256: u 104 with width 8 maps to 0.40625..0.4375. Colour comes from the red,
     * green, blue and alpha arguments.
     */
    private static void blitTinted(
            GuiGraphics graphics,
            int x,
            int y,
            int width,
            int height,
            float u,
            float v,
            float red,
            float green,
            float blue,
            float alpha
    ) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Resetting the shader colour to white makes the vertex colours the only tint.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, HUD);
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        Matrix4f matrix = graphics.pose().last().pose();
        float minU = u / 256.0F;
        float maxU = (u + width) / 256.0F;
        float minV = v / 256.0F;
        float maxV = (v + height) / 256.0F;
        BufferBuilder builder = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        builder.addVertex(matrix, x, y, 0.0F).setUv(minU, minV).setColor(red, green, blue, alpha);
        builder.addVertex(matrix, x, y + height, 0.0F).setUv(minU, maxV).setColor(red, green, blue, alpha);
        builder.addVertex(matrix, x + width, y + height, 0.0F).setUv(maxU, maxV).setColor(red, green, blue, alpha);
        builder.addVertex(matrix, x + width, y, 0.0F).setUv(maxU, minV).setColor(red, green, blue, alpha);
        MeshData mesh = builder.build();
        // The null check means an empty build is skipped instead of drawn.
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }
    }

    /**
     * Reads a block id from the focus's "tc_trade_block" tag; an unparsable or unregistered id
     * yields EMPTY, so the dial falls back to the focus icon.
     */
    private static ItemStack tradeTarget(ItemStack focus, TCFunctionalItems.FocusItem item) {
        if (item == null || item.effect() != TCFunctionalItems.FocusEffect.TRADE) {
            return ItemStack.EMPTY;
        }
        String idText = focus.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                net.minecraft.world.item.component.CustomData.EMPTY)
                .copyTag()
                .getString("tc_trade_block");
        ResourceLocation id = ResourceLocation.tryParse(idText);
        return id != null && BuiltInRegistries.BLOCK.containsKey(id)
                ? new ItemStack(BuiltInRegistries.BLOCK.get(id).asItem())
                : ItemStack.EMPTY;
    }

    /**
     * Whole amounts print without decimals: 300 gives "3" and 250 gives "2.50"; Locale.ROOT keeps
     * a dot as separator.
     */
    private static String formatCentivis(int amount) {
        return amount % 100 == 0 ? Integer.toString(amount / 100)
                : String.format(Locale.ROOT, "%.2f", amount / 100.0F);
    }
}
