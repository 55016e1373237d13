// Stand-in for the AE2 mod: it creates AE2's key-type registry (add-ons register their key types while it is open) and
// registers AE2's items with the registries, including the ones other mods' recipes name only by id (plain items here).
package appeng.core;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import appeng.api.stacks.AEKeyType;
import appeng.core.definitions.AEBlocks;
import appeng.core.network.serverbound.FillCraftingGridFromRecipePacket;
import appeng.core.definitions.AEItems;
import appeng.me.Grid;

/**
 * Unlike AE2, this registers straight into the built-in registries from its constructor; reading a
 * field of AEItems and AEBlocks makes those classes load and so run their registrations.
 */
@Mod("ae2")
public final class AppEng {
    private static final List<String> OTHER_ITEMS = List.of("annihilation_core", "calculation_processor", "certus_quartz_wrench",
            "charger", "dark_monitor", "engineering_processor", "fluix_crystal", "formation_core", "interface", "logic_processor",
            "me_p2p_tunnel", "molecular_assembler", "monitor", "quartz_glass", "semi_dark_monitor", "terminal", "vibration_chamber",
            "wireless_receiver");

    public AppEng(net.neoforged.bus.api.IEventBus modBus) {
        Registry.register(BuiltInRegistries.MENU, ResourceLocation.fromNamespaceAndPath("ae2", "craftconfirm"),
                appeng.menu.me.crafting.CraftConfirmMenu.TYPE);
        modBus.addListener((net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent event) -> event.registrar("ae2")
                .playToServer(FillCraftingGridFromRecipePacket.TYPE, FillCraftingGridFromRecipePacket.STREAM_CODEC,
                        FillCraftingGridFromRecipePacket::handleOnServer)
                .playToServer(appeng.core.network.serverbound.MEInteractionPacket.TYPE,
                        appeng.core.network.serverbound.MEInteractionPacket.STREAM_CODEC,
                        appeng.core.network.serverbound.MEInteractionPacket::handleOnServer)
                .playToServer(appeng.core.network.serverbound.InventoryActionPacket.TYPE,
                        appeng.core.network.serverbound.InventoryActionPacket.STREAM_CODEC,
                        appeng.core.network.serverbound.InventoryActionPacket::handleOnServer));
        BuiltInRegistries.registry(AEKeyType.REGISTRY_KEY);
        AEItems.CERTUS_QUARTZ_CRYSTAL.asItem();
        AEBlocks.DRIVE.asItem();
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> Grid.tickGrids());
        // Each name becomes a plain item with no behaviour, though AE2 makes several of them, such
        // as the charger and the interface, blocks.
        for (String name : OTHER_ITEMS) {
            Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("ae2", name), new Item(new Item.Properties()));
        }
    }
}
