/*
 * Presents a Warp Gate's ten destination items to the player and turns menu button presses 0–9
 * into teleports to the matching destination. The gate's items are exposed through slots placed
 * far off-screen that refuse pickup and placement, so the destinations are synchronized to the
 * client without being clickable. The client resolves the gate from a position in the opening
 * buffer and falls back to an empty ten-slot container when none is found. Teleporting runs only
 * on the server, through the gate block entity, once it confirms the clicking player is still
 * valid.
 */
package thaumic.tinkerer.common.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import thaumic.tinkerer.common.blockentity.WarpGateBlockEntity;
import thaumic.tinkerer.common.item.CelestialPearlItem;
import thaumic.tinkerer.common.registry.TTMenuTypes;

/**
 * Read-only menu exposing a Warp Gate's ten destination slots through hidden,
 * locked slots; button ids 0–9 teleport the player to the matching destination.
 */
public final class WarpGateDestinationsMenu extends AbstractContainerMenu {
    private final Container gate;
    private final BlockPos gatePos;
    private final Player player;

    public WarpGateDestinationsMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // The buffer is read once into a Resolved record because a constructor call must come
        // first and needs both the container and the position.
        this(id, inventory, resolve(inventory, buf));
    }

    private WarpGateDestinationsMenu(int id, Inventory inventory, Resolved resolved) {
        this(id, inventory, resolved.gate(), resolved.pos());
    }

    public WarpGateDestinationsMenu(int id, Inventory inventory, Container gate, BlockPos gatePos) {
        super(TTMenuTypes.WARP_GATE_DESTINATIONS.get(), id);
        checkContainerSize(gate, 10);
        this.gate = gate;
        // Stored as an immutable copy so a mutable position passed in cannot change the stored
        // value later.
        this.gatePos = gatePos.immutable();
        this.player = inventory.player;
        gate.startOpen(inventory.player);

        for (int slot = 0; slot < 10; slot++) {
            // The off-screen coordinates keep these slots out of view while still syncing their
            // contents to the client.
            addSlot(new Slot(gate, slot, -10_000, -10_000) {
                @Override
                public boolean mayPickup(Player ignored) {
                    return false;
                }

                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }
    }

    private static Resolved resolve(Inventory inventory, RegistryFriendlyByteBuf buf) {
        if (buf == null) {
            return new Resolved(new SimpleContainer(10), BlockPos.ZERO);
        }
        BlockPos pos = buf.readBlockPos();
        if (inventory.player.level().getBlockEntity(pos) instanceof WarpGateBlockEntity gate) {
            return new Resolved(gate, pos);
        }
        // Keeps the read position even when no gate is found, so gatePos still reports where the
        // menu was opened.
        return new Resolved(new SimpleContainer(10), pos);
    }

    private record Resolved(Container gate, BlockPos pos) {
    }

    public BlockPos gatePos() {
        return gatePos;
    }

    public ItemStack destination(int slot) {
        // Out-of-range indices return an empty stack instead of reaching the container.
        return slot >= 0 && slot < gate.getContainerSize() ? gate.getItem(slot) : ItemStack.EMPTY;
    }

    public CelestialPearlItem.Target target(int slot) {
        CelestialPearlItem.Target target = CelestialPearlItem.target(destination(slot));
        // Destinations with no target, or whose target lies in another dimension than the
        // player's, are reported as null.
        return target == null || !target.dimension().equals(player.level().dimension())
                ? null
                : target;
    }

    @Override
    public boolean clickMenuButton(Player clicker, int id) {
        // Each condition must hold in order: a valid id, a real gate, a still-valid player, and a
        // server-side player before teleporting is attempted.
        return id >= 0 && id < 10
                && gate instanceof WarpGateBlockEntity teleporter
                && teleporter.stillValid(clicker)
                && clicker instanceof ServerPlayer serverPlayer
                && teleporter.teleportPlayer(serverPlayer, id);
    }

    @Override
    public boolean stillValid(Player player) {
        return gate.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        // Nothing can be shift-moved, since every slot refuses both pickup and placement.
        return ItemStack.EMPTY;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        gate.stopOpen(player);
    }
}
