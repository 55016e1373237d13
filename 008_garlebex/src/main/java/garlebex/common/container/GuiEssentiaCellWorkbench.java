/*
 * Client screen of the cell workbench. On init it adds two buttons and asks the server for the
 * partition, and each button only sends a packet. updatePartitions replaces the shown list with
 * what the server sends, and renderBg draws those aspect ids as text over the background. The list
 * starts empty and changes nowhere else, so nothing is listed until an answer is stored.
 */
package garlebex.common.container;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import garlebex.common.network.CellWorkbenchC2SPacket;

/**
 * Screen of the essentia cell workbench: the cell's partition as sent by the server, with buttons
 * to clear it or set it from the cell's contents.
 */
public class GuiEssentiaCellWorkbench extends AbstractContainerScreen<ContainerEssentiaCellWorkbench> {

	private static final ResourceLocation TEX =
		ResourceLocation.fromNamespaceAndPath("garlebex", "textures/gui/essentia_cell_workbench.png");

	private final List<ResourceLocation> partitions = new ArrayList<>();

	public GuiEssentiaCellWorkbench(ContainerEssentiaCellWorkbench menu, Inventory inv, Component title) {
		super(menu, inv, title);
	}

	@Override
	protected void init() {
		super.init();
		// Left and top of the centred background; for example, a 176-wide image on a 400-wide
		// screen starts at x 112. Each button is 54 wide at imageWidth - 60, which leaves 6 pixels
		// to the right edge.
		int x = (this.width - this.imageWidth) / 2;
		int y = (this.height - this.imageHeight) / 2;
		this.addRenderableWidget(Button.builder(Component.translatable("garlebex.gui.cell_workbench.clear"),
			b -> CellWorkbenchC2SPacket.sendClear()).bounds(x + this.imageWidth - 60, y + 6, 54, 14).build());
		this.addRenderableWidget(Button.builder(Component.translatable("garlebex.gui.cell_workbench.partition"),
			b -> CellWorkbenchC2SPacket.sendPartitionToContents()).bounds(x + this.imageWidth - 60, y + 22, 54, 14).build());
		// Requested on every init, including the rebuild after a resize, so the list is fetched
		// again each time the screen is laid out.
		CellWorkbenchC2SPacket.sendRequestPartitions();
	}

	/** The partition the server sent. */
	public void updatePartitions(List<ResourceLocation> aspects) {
		// Cleared first so a new answer replaces the list instead of being added to it.
		this.partitions.clear();
		this.partitions.addAll(aspects);
	}

	@Override
	protected void renderBg(GuiGraphics g, float partialTicks, int mouseX, int mouseY) {
		int x = (this.width - this.imageWidth) / 2;
		int y = (this.height - this.imageHeight) / 2;
		g.blit(TEX, x, y, 0, 0, this.imageWidth, this.imageHeight);
		for (int i = 0; i < this.partitions.size(); i++) {
			// Three names per row, 36 pixels apart, with rows 10 pixels apart. For example, i 4 is
			// column 1, row 1, drawn at x + 44, y + 30. Only the path is drawn, so the namespace
			// never shows.
			g.drawString(this.font, this.partitions.get(i).getPath(), x + 8 + (i % 3) * 36, y + 20 + (i / 3) * 10,
				0x404040, false);
		}
	}
}
