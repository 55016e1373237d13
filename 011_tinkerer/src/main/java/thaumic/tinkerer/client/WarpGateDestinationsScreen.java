/*
 * Draws a pannable top-down map in which each block's X/Z coordinate, minus mapX/mapZ, is its
 * screen pixel. The gate entrance and up to ten pearl targets from the menu are shown as half-size
 * item markers, joined by pulsing lines that are clipped to the screen and then rasterised.
 * Hovering finds the marker under the cursor for a tooltip. Left-drag pans, number keys centre on
 * a destination, and space recentres on the gate. Shift-left-click on a destination sends its
 * index to the server as a menu button click and closes the screen.
 */
package thaumic.tinkerer.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import thaumic.tinkerer.common.item.CelestialPearlItem;
import thaumic.tinkerer.common.menu.WarpGateDestinationsMenu;
import thaumic.tinkerer.common.registry.TTItems;

/** Pannable map screen showing Warp Gate destinations with number-key shortcuts. */
public final class WarpGateDestinationsScreen
    extends AbstractContainerScreen<WarpGateDestinationsMenu> {
  private static final ResourceLocation END_PORTAL =
      ResourceLocation.withDefaultNamespace("textures/entity/end_portal.png");
  private int mapX;
  private int mapZ;
  private int ticks;
  private boolean mapInitialised;
  /**
   * Uses the same encoding as destinationAt and tooltipFor: -2 means nothing is hovered, -1 means
   * the gate entrance, and 0 to 9 is a destination index.
   */
  private int hoveredDestination = -2;

  /** Creates a destination screen bound to a warp gate-backed menu. */
  public WarpGateDestinationsScreen(
      WarpGateDestinationsMenu menu, Inventory inventory, Component title) {
    super(menu, inventory, title);
    // With a zero image size the superclass draws no panel.
    imageWidth = 0;
    imageHeight = 0;
    // Moving both default labels to x 10,000 puts them off-screen, so the inherited label pass
    // shows nothing.
    titleLabelX = 10_000;
    inventoryLabelX = 10_000;
  }

  @Override
  protected void init() {
    super.init();
    // init runs again when the window is resized, so this flag makes only the first call centre
    // the map and keeps the player's pan afterwards.
    if (!mapInitialised) {
      resetMap();
      mapInitialised = true;
    }
  }

  /**
   * Puts the gate at the screen centre, since its screen x is gateX - mapX = width / 2; for gate X
   * 100 and width 400, mapX is -100 and the gate is drawn at pixel 200.
   */
  private void resetMap() {
    mapX = menu.gatePos().getX() - width / 2;
    mapZ = menu.gatePos().getZ() - height / 2;
  }

  @Override
  protected void containerTick() {
    super.containerTick();
    ticks++;
  }

  @Override
  protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    renderPortalBackground(graphics);
    int entranceX = menu.gatePos().getX() - mapX;
    int entranceY = menu.gatePos().getZ() - mapZ;
    // sin gives -1..1, so (sin + 1) * 0.25 + 0.25 ranges over 0.25..0.75, and times 255 that is
    // alpha 63..191 on white; the pulse repeats about every 63 ticks (2π·10).
    int lineColor = ((int) (((Math.sin(ticks / 10.0D) + 1.0D) * 0.25D + 0.25D) * 255.0D) << 24) | 0x00FFFFFF;
    // Lines are drawn before the markers and the text, so markers and labels sit on top of them.
    for (int i = 0; i < 10; i++) {
      CelestialPearlItem.Target target = menu.target(i);
      if (target == null) continue;
      int destinationX = target.position().getX() - mapX;
      int destinationY = target.position().getZ() - mapZ;
      drawClippedLine(graphics, entranceX, entranceY, destinationX, destinationY, lineColor);
    }
    graphics.drawString(
        font,
        Component.translatable("gui.thaumic_tinkerer.warp_gate.destinations")
            .withStyle(ChatFormatting.UNDERLINE),
        3,
        40,
        0x00FFFFFF,
        true);
    drawMarker(graphics, TTItems.CELESTIAL_PEARL.toStack(), entranceX, entranceY);
    for (int i = 0; i < 10; i++) {
      ItemStack stack = menu.destination(i);
      CelestialPearlItem.Target target = menu.target(i);
      if (target == null) continue;
      drawMarker(
          graphics,
          stack,
          target.position().getX() - mapX,
          target.position().getZ() - mapZ);
      // Row i is at y 54 + 11i, so index 9 lands at y 153; its label reads "10:" although key 0
      // selects it.
      graphics.drawString(font, Component.literal((i + 1) + ": ").append(stack.getHoverName()), 5, 54 + i * 11, 0x00FFFFFF, false);
    }
    graphics.drawCenteredString(
        font,
        Component.translatable("gui.thaumic_tinkerer.warp_gate.number_keys"),
        width / 2,
        5,
        0x00FFFFFF);
    graphics.drawCenteredString(
        font,
        Component.translatable("gui.thaumic_tinkerer.warp_gate.space_reset"),
        width / 2,
        16,
        0x00FFFFFF);
  }

  private void renderPortalBackground(GuiGraphics graphics) {
    // Hue follows a sine with a period of about 942 ticks (2π·150) at fixed saturation and
    // brightness, and the packed RGB channels are split out as a shader tint for the portal
    // texture.
    int color = Color.HSBtoRGB((float) ((Math.sin(ticks / 150.0D) + 1.0D) * 0.5D), 0.5F, 0.4F);
    RenderSystem.setShaderColor(
        ((color >> 16) & 0xFF) / 255.0F, ((color >> 8) & 0xFF) / 255.0F, (color & 0xFF) / 255.0F, 1.0F);
    // The texture is tiled in 256-pixel steps, and w/h trim the last column and row to the screen
    // edge.
    for (int x = 0; x < width; x += 256) {
      for (int y = 0; y < height; y += 256) {
        int w = Math.min(256, width - x);
        int h = Math.min(256, height - y);
        graphics.blit(END_PORTAL, x, y, 0.0F, 0.0F, w, h, 256, 256);
      }
    }
    // Restores the untinted colour so later draws in this frame are not tinted too.
    RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
  }

  private void drawMarker(GuiGraphics graphics, ItemStack stack, int x, int y) {
    // Markers more than 8 pixels beyond any edge are skipped.
    if (x < -8 || y < -8 || x > width + 8 || y > height + 8) return;
    graphics.pose().pushPose();
    // At half scale a 16-pixel item becomes 8 pixels, so shifting by 4 centres it on (x, y); z 20
    // lifts it above the background and the lines.
    graphics.pose().translate(x - 4.0F, y - 4.0F, 20.0F);
    graphics.pose().scale(0.5F, 0.5F, 1.0F);
    graphics.renderItem(stack, 0, 0);
    graphics.pose().popPose();
  }

  @Override
  public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    // The hover index is computed before super.render, so the tooltip drawn after it matches this
    // frame's mouse position.
    hoveredDestination = destinationAt(mouseX, mouseY);
    super.render(graphics, mouseX, mouseY, partialTick);
    List<Component> tooltip = tooltipFor(hoveredDestination);
    if (!tooltip.isEmpty()) graphics.renderComponentTooltip(font, tooltip, mouseX, mouseY);
  }

  private int destinationAt(double mouseX, double mouseY) {
    int entranceX = menu.gatePos().getX() - mapX;
    int entranceY = menu.gatePos().getZ() - mapZ;
    // The entrance is tested first and destinations in index order, so where markers overlap, the
    // gate and then the lowest index win.
    if (near(mouseX, mouseY, entranceX, entranceY)) return -1;
    for (int i = 0; i < 10; i++) {
      CelestialPearlItem.Target target = menu.target(i);
      if (target != null && near(mouseX, mouseY, target.position().getX() - mapX, target.position().getZ() - mapZ)) {
        return i;
      }
    }
    return -2;
  }

  private static boolean near(double mouseX, double mouseY, int x, int y) {
    // The hit box is 11 by 11 pixels, ±5 inclusive around the marker centre.
    return mouseX >= x - 5 && mouseX <= x + 5 && mouseY >= y - 5 && mouseY <= y + 5;
  }

  private List<Component> tooltipFor(int destination) {
    if (destination == -2) return List.of();
    List<Component> tooltip = new ArrayList<>();
    if (destination == -1) {
      tooltip.add(Component.translatable("gui.thaumic_tinkerer.warp_gate.entrance").withStyle(ChatFormatting.AQUA));
      tooltip.add(Component.literal("X: " + menu.gatePos().getX()));
      tooltip.add(Component.literal("Z: " + menu.gatePos().getZ()));
      return tooltip;
    }
    ItemStack stack = menu.destination(destination);
    CelestialPearlItem.Target target = menu.target(destination);
    if (target == null) return List.of();
    tooltip.add(
        Component.empty()
            .append(stack.getHoverName())
            .append(Component.literal(" "))
            .append(
                Component.translatable(
                        "gui.thaumic_tinkerer.warp_gate.destination_index", destination + 1)
                    .withStyle(ChatFormatting.ITALIC))
            .withStyle(ChatFormatting.AQUA));
    tooltip.add(Component.literal("X: " + target.position().getX()));
    tooltip.add(Component.literal("Y: " + target.position().getY()));
    tooltip.add(Component.literal("Z: " + target.position().getZ()));
    tooltip.add(Component.translatable("gui.thaumic_tinkerer.warp_gate.shift_click"));
    return tooltip;
  }

  @Override
  public boolean mouseDragged(
      double mouseX, double mouseY, int button, double dragX, double dragY) {
    if (button == 0) {
      // One pixel equals one block, so dragging right lowers mapX and the map follows the cursor;
      // rounding each event drops moves under half a pixel.
      mapX -= (int) Math.round(dragX);
      mapZ -= (int) Math.round(dragY);
      return true;
    }
    return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
  }

  @Override
  public boolean mouseClicked(double mouseX, double mouseY, int button) {
    int destination = destinationAt(mouseX, mouseY);
    // Only destinations (index ≥ 0) can be chosen, not the entrance (-1), and the index itself is
    // sent as the menu button id.
    if (button == 0 && hasShiftDown() && destination >= 0 && minecraft != null && minecraft.gameMode != null) {
      minecraft.gameMode.handleInventoryButtonClick(menu.containerId, destination);
      onClose();
      return true;
    }
    return super.mouseClicked(mouseX, mouseY, button);
  }

  @Override
  public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
    if (keyCode == InputConstants.KEY_SPACE) {
      resetMap();
      return true;
    }
    // Keys 1 to 9 map to indices 0 to 8, and key 0 maps to index 9.
    int slot =
        switch (keyCode) {
          case InputConstants.KEY_1 -> 0;
          case InputConstants.KEY_2 -> 1;
          case InputConstants.KEY_3 -> 2;
          case InputConstants.KEY_4 -> 3;
          case InputConstants.KEY_5 -> 4;
          case InputConstants.KEY_6 -> 5;
          case InputConstants.KEY_7 -> 6;
          case InputConstants.KEY_8 -> 7;
          case InputConstants.KEY_9 -> 8;
          case InputConstants.KEY_0 -> 9;
          default -> -1;
        };
    if (slot >= 0) {
      CelestialPearlItem.Target target = menu.target(slot);
      if (target != null) {
        mapX = target.position().getX() - width / 2;
        mapZ = target.position().getZ() - height / 2;
      }
      // A number key is consumed even when its slot is empty, so it never reaches the superclass
      // key handler.
      return true;
    }
    return super.keyPressed(keyCode, scanCode, modifiers);
  }

  private void drawClippedLine(
      GuiGraphics graphics, int x0, int y0, int x1, int y1, int color) {
    int[] line = clipLine(x0, y0, x1, y1);
    if (line == null) return;
    // Bresenham's line walk: err starts at dx + dy with dy negative, and each step advances x, y
    // or both until the exact clipped endpoint is reached; every point is filled as a 2 by 2 block
    // for thickness.
    int dx = Math.abs(line[2] - line[0]);
    int sx = line[0] < line[2] ? 1 : -1;
    int dy = -Math.abs(line[3] - line[1]);
    int sy = line[1] < line[3] ? 1 : -1;
    int err = dx + dy;
    int x = line[0];
    int y = line[1];
    while (true) {
      graphics.fill(x, y, x + 2, y + 2, color);
      if (x == line[2] && y == line[3]) break;
      int e2 = err * 2;
      if (e2 >= dy) {
        err += dy;
        x += sx;
      }
      if (e2 <= dx) {
        err += dx;
        y += sy;
      }
    }
  }

  /**
   * Cohen–Sutherland clipping against the screen: if neither endpoint has region bits it is
   * accepted, and a shared bit means both endpoints are past the same edge, so it returns null.
   * Otherwise the outside endpoint is moved onto the crossed edge. The divisor is never zero,
   * because the other endpoint lacks that bit. Long arithmetic keeps the product from overflowing.
   * Example: (-10, 50) to (90, 50) with width 200 gives code 1, so the point moves to (0, 50).
   */
  private int[] clipLine(int x0, int y0, int x1, int y1) {
    int code0 = region(x0, y0);
    int code1 = region(x1, y1);
    while ((code0 | code1) != 0) {
      if ((code0 & code1) != 0) return null;
      int outside = code0 != 0 ? code0 : code1;
      long x = 0;
      long y = 0;
      if ((outside & 8) != 0) {
        x = x0 + (long) (x1 - x0) * (height - 1 - y0) / (y1 - y0);
        y = height - 1L;
      } else if ((outside & 4) != 0) {
        x = x0 + (long) (x1 - x0) * (-y0) / (y1 - y0);
        y = 0;
      } else if ((outside & 2) != 0) {
        y = y0 + (long) (y1 - y0) * (width - 1 - x0) / (x1 - x0);
        x = width - 1L;
      } else if ((outside & 1) != 0) {
        y = y0 + (long) (y1 - y0) * (-x0) / (x1 - x0);
        x = 0;
      }
      if (outside == code0) {
        x0 = (int) x;
        y0 = (int) y;
        code0 = region(x0, y0);
      } else {
        x1 = (int) x;
        y1 = (int) y;
        code1 = region(x1, y1);
      }
    }
    return new int[] {x0, y0, x1, y1};
  }

  /**
   * Bit 1 is left of the screen, 2 is right, 4 is above and 8 is below.
   */
  private int region(int x, int y) {
    int code = 0;
    if (x < 0) code |= 1;
    else if (x >= width) code |= 2;
    if (y < 0) code |= 4;
    else if (y >= height) code |= 8;
    return code;
  }
}
