/*
 * Backs the screen of a celestial instrument block with a 47-int synced data table and routes its
 * button clicks to the instrument. On the server the table is a PlayerCelestialData that reads
 * live from the instrument and from the viewing player's celestial profile. On the client it is a
 * plain SimpleContainerData that addDataSlots fills by syncing. The typed getters read fixed
 * indices of that table, so the layout in PlayerCelestialData.get and the getters must change
 * together.
 */
package thaumcraft.celestial.common.menu;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import thaumcraft.celestial.common.blockentity.CelestialInstrumentBlockEntity;
import thaumcraft.celestial.common.registry.CelestialMenus;
import thaumcraft.celestial.common.world.CelestialAffinityManager;

public final class CelestialInstrumentMenu extends AbstractContainerMenu {

    /**
     * Ids 1 and 2 are single actions. Ids 100 to 107 and 200 to 207 carry a node index 0 to 7
     * added to their base, so the two bases must stay at least 8 apart and clear of 1 and 2.
     */
    public static final int BUTTON_RECORD = 1;
    public static final int BUTTON_PROCESS = 2;
    public static final int BUTTON_OBSERVE_BASE = 100;
    public static final int BUTTON_OFFER_BASE = 200;

    /**
     * Slots 0 to 11 come from the instrument, 12 to 22 from the player profile, and 23 to 46 hold
     * 8 nodes of 3 values each (23 + 8 × 3 = 47). Adding nodes means raising this count.
     */
    public static final int DATA_COUNT = 47;

    private final ContainerData data;

    /**
     * Null only on the client, when no buffer is given or the position it carries holds no
     * instrument block entity; stillValid and clickMenuButton both check for this first.
     */
    @Nullable
    private final CelestialInstrumentBlockEntity instrument;

    /**
     * Client-side constructor. It reads a block position from the buffer, so the server must write
     * that position when opening the menu. Every slot starts at zero until server sync fills it
     * in.
     */
    public CelestialInstrumentMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, resolve(inventory, buffer), new SimpleContainerData(DATA_COUNT));
    }

    /**
     * Server-side constructor. Values are computed on each read from the instrument and from this
     * inventory's player, so each viewer sees their own profile.
     */
    public CelestialInstrumentMenu(int id, Inventory inventory,
                                   CelestialInstrumentBlockEntity instrument) {
        this(id, inventory, instrument,
                new PlayerCelestialData(instrument, inventory.player));
    }

    private CelestialInstrumentMenu(int id, Inventory inventory,
                                    @Nullable CelestialInstrumentBlockEntity instrument,
                                    ContainerData data) {
        super(CelestialMenus.CELESTIAL_INSTRUMENT.get(), id);
        this.instrument = instrument;
        this.data = data;
        addDataSlots(data);
    }

    @Nullable
    private static CelestialInstrumentBlockEntity resolve(Inventory inventory,
                                                          RegistryFriendlyByteBuf buffer) {
        // The position is read only when a buffer is present; any other block entity, or none,
        // resolves to null.
        if (buffer != null
                && inventory.player.level().getBlockEntity(buffer.readBlockPos())
                instanceof CelestialInstrumentBlockEntity be) {
            return be;
        }
        return null;
    }

    @Override
    public boolean stillValid(Player player) {
        // Without an instrument the menu never closes on its own; otherwise the instrument's check
        // decides.
        return instrument == null || instrument.stillValid(player);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (instrument == null) {
            return false;
        }
        // Example: id 103 observes node 3 and id 205 offers to node 5, while 108 or 199 fall
        // outside both ranges.
        if (id >= BUTTON_OBSERVE_BASE && id < BUTTON_OBSERVE_BASE + 8) {
            return instrument.observeStarSpirit(player, id - BUTTON_OBSERVE_BASE);
        }
        if (id >= BUTTON_OFFER_BASE && id < BUTTON_OFFER_BASE + 8) {
            return instrument.offerStarSpirit(player, id - BUTTON_OFFER_BASE);
        }
        // The && short-circuits, so processHeldCatalyst runs only for id 2, and any other
        // unmatched id returns false.
        return id == BUTTON_RECORD ? instrument.createObservation(player)
                : id == BUTTON_PROCESS && instrument.processHeldCatalyst(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu adds no slots, so shift-click never moves anything.
        return ItemStack.EMPTY;
    }

    public int solar() { return data.get(0); }
    public int lunar() { return data.get(1); }
    public int stellar() { return data.get(2); }
    public int quality() { return data.get(3); }
    public int moonPhase() { return data.get(4); }
    public int weather() { return data.get(5); }
    public int dimension() { return data.get(6); }
    public int activeEvent() { return data.get(7); }
    public boolean meteorShower() { return activeEvent() == 3; }
    public int ticksUntilNextEvent() { return data.get(8); }
    public int ticksUntilMeteor() { return ticksUntilNextEvent(); }
    public int observations() { return data.get(9); }
    public int instrumentKind() { return data.get(10); }
    public int nextEvent() { return data.get(11); }

    public boolean profileRevealed() { return data.get(12) != 0; }
    public int sunTrait() { return data.get(13); }
    public int moonTrait() { return data.get(14); }
    public int starTrait() { return data.get(15); }
    public int disasterTrait() { return data.get(16); }
    public int sunAffinity() { return data.get(17); }
    public int moonAffinity() { return data.get(18); }
    public int starAffinity() { return data.get(19); }
    public int calamity() { return data.get(20); }
    public int observedMask() { return data.get(21); }
    public int connectedMask() { return data.get(22); }

    /**
     * Node slots start at 23 with a stride of 3 (body, trait, progress). floorMod wraps the node
     * into 0 to 7, so node 9 reads its body at 23 + 1 × 3 = 26 and node -1 reads it at 23 + 7 × 3
     * = 44.
     */
    public int nodeBody(int node) { return data.get(23 + Math.floorMod(node, 8) * 3); }
    public int nodeTrait(int node) { return data.get(24 + Math.floorMod(node, 8) * 3); }
    public int nodeProgress(int node) { return data.get(25 + Math.floorMod(node, 8) * 3); }

    /**
     * Serves the instrument's own data for the first 12 slots and the player's
     * celestial profile and star-spirit nodes for the rest.
     */
    private static final class PlayerCelestialData implements ContainerData {
        private final CelestialInstrumentBlockEntity instrument;
        private final Player player;

        private PlayerCelestialData(CelestialInstrumentBlockEntity instrument, Player player) {
            this.instrument = instrument;
            this.player = player;
        }

        @Override
        public int get(int index) {
            if (index < 12) {
                return instrument.dataAccess().get(index);
            }
            CelestialAffinityManager.Profile profile = CelestialAffinityManager.profile(player);
            return switch (index) {
                case 12 -> profile.revealed() ? 1 : 0;
                case 13 -> profile.sunTrait();
                case 14 -> profile.moonTrait();
                case 15 -> profile.starTrait();
                case 16 -> profile.disasterTrait();
                case 17 -> profile.sunAffinity();
                case 18 -> profile.moonAffinity();
                case 19 -> profile.starAffinity();
                case 20 -> profile.calamity();
                case 21 -> profile.observedMask();
                case 22 -> profile.connectedMask();
                default -> {
                    // Example: index 31 gives relative 8, node 2 and field 2, so it returns node
                    // 2's offering progress. Index 47 or higher gives node 8 or above and yields
                    // 0.
                    int relative = index - 23;
                    int node = relative / 3;
                    int field = relative % 3;
                    if (node < 0 || node >= 8) {
                        yield 0;
                    }
                    yield switch (field) {
                        case 0 -> CelestialAffinityManager.nodeBody(player, node).ordinal();
                        case 1 -> CelestialAffinityManager.nodeTraitIndex(player, node);
                        default -> CelestialAffinityManager.offeringProgress(player, node);
                    };
                }
            };
        }

        @Override
        public void set(int index, int value) {
            // Only instrument slots can be written. Writes to profile or node indices are dropped,
            // because those values are derived from the player on every read.
            if (index < 12) {
                instrument.dataAccess().set(index, value);
            }
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    }
}
