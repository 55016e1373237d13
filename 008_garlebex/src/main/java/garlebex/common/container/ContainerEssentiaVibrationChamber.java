package garlebex.common.container;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import garlebex.init.ModMenuTypes;

/**
 * Server container exposing the essentia vibration chamber fuel slot.
 */
public class ContainerEssentiaVibrationChamber extends ThEContainerBase {

  /**
   * Single-slot inventory backing the fuel slot shown in the vibration chamber UI.
   */
  final ItemStackHandler fuelSlot;

  /**
   * Network-decode constructor required by the extended menu type.
   *
   * @param id  menu id assigned by Minecraft
   * @param inv player inventory
   * @param buf network buffer (unused)
   */
  public ContainerEssentiaVibrationChamber(final int id, final Inventory inv, final RegistryFriendlyByteBuf buf) {
    // The buffer carries nothing needed here, so the client builds the same menu as the server.
    this(id, inv);
  }

  /**
   * Server constructor that wires the fuel slot.
   *
   * @param id  menu id assigned by Minecraft
   * @param inv player inventory
   */
  public ContainerEssentiaVibrationChamber(final int id, final Inventory inv) {
    super(ModMenuTypes.EVC.get(), id, inv, 1);
    // This handler is created per menu and not tied to a block, so the item is held only by this
    // menu instance.
    this.fuelSlot = new ItemStackHandler(1);

    // Coordinates 80, 42 place the slot in the screen layout and must stay in step with the GUI
    // texture.
    this.addSlot(new SlotItemHandler(this.fuelSlot, 0, 80, 42));
  }

  /**
   * The fuel slot belongs to this menu alone, so its item goes back to the player on close.
   */
  @Override
  public void removed(final Player player) {
    super.removed(player);
    if (!player.level().isClientSide()) {
      player.getInventory().placeItemBackInInventory(this.fuelSlot.extractItem(0, 64, false));
    }
  }
}
