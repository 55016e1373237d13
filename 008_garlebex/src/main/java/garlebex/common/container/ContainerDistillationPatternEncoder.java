package garlebex.common.container;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import thaumcraft.api.ThaumcraftApiHelper;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.research.ThaumometerScanManager;

import garlebex.common.container.slot.ReadOnlySlot;
import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.integration.tc.TCReflection;
import garlebex.common.network.DistillationEncoderSetSourceC2SPacket;
import garlebex.common.tiles.TileDistillationPatternEncoder;
import garlebex.init.ModMenuTypes;

/**
 * Container for the Distillation Pattern Encoder.
 * <p>
 * Layout:
 * <ul>
 *   <li>Slots 0-35:  Player inventory</li>
 *   <li>Slots 36-41: Aspect buttons (virtual, read-only)</li>
 *   <li>Slot 42:     Selected aspect display (virtual, read-only)</li>
 *   <li>Slot 43:     Source item</li>
 *   <li>Slot 44:     Blank pattern</li>
 *   <li>Slot 45:     Encoded pattern output (read-only)</li>
 * </ul>
 * <p>
 * Supports two modes:
 * <ul>
 *   <li>Without a BlockEntity: encoder = null, slots 43-45 use a dummy ItemStackHandler</li>
 *   <li>BlockEntity mode: encoder != null, uses encoder's inventory for slots 43-45</li>
 * </ul>
 */
public class ContainerDistillationPatternEncoder extends AbstractContainerMenu {

    private static final String RESEARCH_DISTILESSENTIA = "DISTILESSENTIA";
    private static final String NBTKEY_RESEARCH = "research";

    // Slot positions
    private static final int PLAYER_INV_Y = 150;
    private static final int HOTBAR_Y = 208;
    private static final int PLAYER_INV_X = 8;

    private static final int SLOT_SOURCE_X = 15;
    private static final int SLOT_SOURCE_Y = 69;
    private static final int SLOT_ASPECTS_X = 65;
    private static final int SLOT_ASPECTS_Y = 24;
    private static final int SLOT_ASPECTS_COUNT = 6; // Aspect buttons (virtual, clearable)
    private static final int SLOT_SELECTED_X = 116; // Readonly display (virtual, clearable)
    private static final int SLOT_SELECTED_Y = 69;
    private static final int SLOT_BLANK_X = 146;
    private static final int SLOT_BLANK_Y = 75;
    private static final int SLOT_ENCODED_X = 146;
    private static final int SLOT_ENCODED_Y = 113;

    private static final int PLAYER_SLOTS = 36;
    private static final int ASPECT_SLOT_START = 36;
    private static final int SELECTED_SLOT = 42;
    public static final int SOURCE_SLOT = 43;
    private static final int BLANK_SLOT = 44;
    private static final int ENCODED_SLOT = 45;

    /** The encoder BlockEntity, or null if opened without one. */
    private final TileDistillationPatternEncoder encoder;

    /** The player's inventory (used for research and scan checks). */
    private final Inventory playerInv;

    /**
     * Internal inventory for the virtual aspect slots.
     * Index 0-5: aspect buttons, 6: selected aspect display.
     */
    private final ItemStackHandler aspectInventory = new ItemStackHandler(SLOT_ASPECTS_COUNT + 1); // 6 aspects + 1 selected

    /** Cached known aspects for the current source item. */
    private Aspect[] cachedAspects = new Aspect[0];

    /** Index of the currently selected aspect in the cached list, or -1. */
    private int selectedAspectIndex = -1;

    /** Last source item that was scanned, for cache invalidation. */
    private ItemStack lastSourceItem = ItemStack.EMPTY;

    // ========== Constructors ==========

    /** Constructor without a BlockEntity */
    public ContainerDistillationPatternEncoder(int id, Inventory inv) {
        // The cast picks the BlockEntity constructor; a bare null would be ambiguous with the
        // buffer overload.
        this(id, inv, (TileDistillationPatternEncoder) null);
    }

    /** Constructor from network (no BlockEntity) */
    public ContainerDistillationPatternEncoder(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // The buffer is not read, so a menu opened over the network always starts without a
        // BlockEntity.
        this(id, inv, (TileDistillationPatternEncoder) null);
    }

    /** Constructor for BlockEntity mode */
    public ContainerDistillationPatternEncoder(int id, Inventory inv, TileDistillationPatternEncoder encoder) {
        super(ModMenuTypes.DISTILLATION_ENCODER.get(), id);
        this.encoder = encoder;
        this.playerInv = inv;

        // ===== Player inventory =====
        for (int r = 0; r < 3; ++r) {
            for (int c = 0; c < 9; ++c) {
                this.addSlot(new Slot(inv, c + r * 9 + 9, PLAYER_INV_X + c * 18, PLAYER_INV_Y + r * 18));
            }
        }
        for (int c = 0; c < 9; ++c) {
            this.addSlot(new Slot(inv, c, PLAYER_INV_X + c * 18, HOTBAR_Y));
        }

        // ===== Virtual aspect button slots (6 slots on left column, clearable) =====
        for (int i = 0; i < SLOT_ASPECTS_COUNT; i++) {
            int y = SLOT_ASPECTS_Y + i * 18;
            this.addSlot(new ReadOnlySlot(this.aspectInventory, i, SLOT_ASPECTS_X, y));
        }

        // ===== Virtual selected aspect display slot (readonly, clearable) =====
        this.addSlot(new ReadOnlySlot(this.aspectInventory, SLOT_ASPECTS_COUNT, SLOT_SELECTED_X, SLOT_SELECTED_Y));

        // ===== Encoder block entity slots (their own ItemStackHandler) =====
        if (encoder != null) {
            // Slot 0: source item
            this.addSlot(new SlotItemHandler(encoder.inventory, 0, SLOT_SOURCE_X, SLOT_SOURCE_Y) {
                @Override
                public int getMaxStackSize() { return 1; }
                @Override
                public boolean mayPlace(ItemStack stack) { return true; }
                @Override
                public boolean mayPickup(Player player) { return false; }
            });

            // Slot 1: blank pattern
            this.addSlot(new SlotItemHandler(encoder.inventory, 1, SLOT_BLANK_X, SLOT_BLANK_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return AEItems.BLANK_PATTERN.is(stack);
                }
                @Override
                public int getMaxStackSize() { return 64; }
            });

            // Slot 2: encoded output (read-only)
            this.addSlot(new SlotItemHandler(encoder.inventory, 2, SLOT_ENCODED_X, SLOT_ENCODED_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) { return false; }
            });
        } else {
            // No BlockEntity: create empty slots with a dummy handler
            var dummyInv = new ItemStackHandler(3);

            // Source item slot
            this.addSlot(new SlotItemHandler(dummyInv, 0, SLOT_SOURCE_X, SLOT_SOURCE_Y) {
                @Override
                public int getMaxStackSize() { return 1; }
                @Override
                public boolean mayPlace(ItemStack stack) { return true; }
                @Override
                public boolean mayPickup(Player player) { return false; }
            });

            // Blank pattern slot
            this.addSlot(new SlotItemHandler(dummyInv, 1, SLOT_BLANK_X, SLOT_BLANK_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return AEItems.BLANK_PATTERN.is(stack);
                }
                @Override
                public int getMaxStackSize() { return 64; }
            });

            // Encoded output slot (read-only)
            this.addSlot(new SlotItemHandler(dummyInv, 2, SLOT_ENCODED_X, SLOT_ENCODED_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) { return false; }
            });
        }
    }

    // ========== Accessors ==========

    /** Get the source item from the encoder's slot (0), or from the source slot (43) without a BlockEntity. */
    public ItemStack getSourceItem() {
        if (this.encoder != null) {
            return this.encoder.inventory.getStackInSlot(0);
        }
        // No BlockEntity: read from slot 43 (source slot)
        if (SOURCE_SLOT < this.slots.size()) {
            return this.slots.get(SOURCE_SLOT).getItem();
        }
        return ItemStack.EMPTY;
    }

    /** Set the source item in the encoder's slot (0). Does nothing without a BlockEntity. */
    public void setSourceItemOnServer(ItemStack stack) {
        if (this.encoder == null) {
            return;
        }
        this.encoder.inventory.setStackInSlot(0, stack.copy());
        this.encoder.setChanged();
        this.updateAspects();
    }

    /** Get known aspects for the current source item, sorted alphabetically by aspect tag. */
    public Aspect[] getSourceAspects() {
        ItemStack currentSource = this.getSourceItem();

        // Invalidate cache if source changed
        if (!ItemStack.isSameItemSameComponents(currentSource, this.lastSourceItem)) {
            this.lastSourceItem = currentSource.copy();
            this.selectedAspectIndex = -1;

            if (currentSource.isEmpty()) {
                this.cachedAspects = new Aspect[0];
                if (this.selectedAspectIndex != -1) {
                    this.selectedAspectIndex = -1;
                }
            } else {
                // An unscanned item gives an empty list, so nothing can be selected and canEncode
                // stays false until the player scans it.
                if (!ThaumometerScanManager.hasBeenScanned(this.playerInv.player, currentSource)) {
                    // Item has not been scanned yet — don't show any aspects yet
                    this.cachedAspects = new Aspect[0];
                } else {
                    AspectList aspectList = ThaumcraftApiHelper.getObjectAspects(currentSource);
                    if (aspectList == null || aspectList.size() == 0) {
                        this.cachedAspects = new Aspect[0];
                    } else {
                        // Sorting keeps button order stable across calls. For example, tags
                        // "ignis", "aqua", "terra" are shown as aqua, ignis, terra; a null tag
                        // sorts as "" and comes first.
                        var aspectArray = aspectList.getAspects();
                        // Sort alphabetically by aspect tag
                        Arrays.sort(aspectArray, Comparator.comparing(
                                a -> a.getTag() == null ? "" : a.getTag()));
                        this.cachedAspects = aspectArray;
                    }
                }

                // Bounds check on selected index
                if (this.selectedAspectIndex >= this.cachedAspects.length) {
                    this.selectedAspectIndex = -1;
                }
            }
        }

        return this.cachedAspects;
    }

    /** Refresh the aspect cache and clear the aspect button slots. */
    private void updateAspects() {
        // This is called for its side effect of refreshing the cache; the returned array is not
        // used.
        this.getSourceAspects();
        // Clear aspect display slots
        for (int i = 0; i < SLOT_ASPECTS_COUNT; i++) {
            this.aspectInventory.setStackInSlot(i, ItemStack.EMPTY);
        }
    }

    /** Clear all virtual aspect slots, including the selected display, and reset the selection. */
    private void clearAspectSlots() {
        // Uses <= so the selected display slot at index SLOT_ASPECTS_COUNT is cleared along with
        // the six buttons.
        for (int i = 0; i <= SLOT_ASPECTS_COUNT; i++) {
            this.aspectInventory.setStackInSlot(i, ItemStack.EMPTY);
        }
        this.selectedAspectIndex = -1;
    }

    /** Get the cached aspects array. */
    public Aspect[] getCachedAspects() {
        return this.cachedAspects;
    }

    /** Get the selected aspect index. */
    public int getSelectedAspectIndex() {
        return this.selectedAspectIndex;
    }

    /** Get the currently selected aspect, or null. */
    public Aspect getSelectedAspect() {
        if (this.selectedAspectIndex >= 0 && this.selectedAspectIndex < this.cachedAspects.length) {
            return this.cachedAspects[this.selectedAspectIndex];
        }
        return null;
    }

    /** Check if encoding is possible: an aspect is selected, source present, blank pattern present, no existing encoded pattern. */
    public boolean canEncode() {
        // Refreshes the cache first so a changed source cannot leave a selection that points at an
        // aspect of the old item.
        this.getSourceAspects(); // ensure cache is fresh

        Aspect selectedAspect = this.getSelectedAspect();
        if (selectedAspect == null) {
            return false;
        }

        ItemStack source = this.getSourceItem();
        if (source.isEmpty()) {
            return false;
        }

        // Check blank pattern
        if (this.encoder != null) {
            if (this.encoder.inventory.getStackInSlot(1).isEmpty()) {
                return false;
            }
            // Check encoded output is empty
            if (!this.encoder.inventory.getStackInSlot(2).isEmpty()) {
                return false;
            }
        } else {
            if (BLANK_SLOT >= this.slots.size() || this.slots.get(BLANK_SLOT).getItem().isEmpty()) {
                return false;
            }
            if (ENCODED_SLOT >= this.slots.size() || !this.slots.get(ENCODED_SLOT).getItem().isEmpty()) {
                return false;
            }
        }

        return true;
    }

    // ========== Logic ==========

    /** Encodes a distillation pattern into the output slot; triggered by menu button 0. */
    public void onEncodePattern() {
        // Encoding needs a BlockEntity and the research, and it is reached through button id 0.
        if (this.encoder == null) {
            return;
        }
        if (!TCResearchManager.has(this.playerInv.player, RESEARCH_DISTILESSENTIA)) {
            return;
        }

        this.getSourceAspects();
        Aspect selectedAspect = this.getSelectedAspect();
        ItemStack source = this.getSourceItem();
        ItemStack blankPattern = this.encoder.inventory.getStackInSlot(1);
        ItemStack encodedOutput = this.encoder.inventory.getStackInSlot(2);

        // The blank pattern is checked again here, since the slot's mayPlace check does not cover
        // stacks written straight into the handler.
        if (selectedAspect == null || source.isEmpty() || blankPattern.isEmpty()
                || !AEItems.BLANK_PATTERN.is(blankPattern) || !encodedOutput.isEmpty()) {
            return;
        }

        // Build inputs
        AEItemKey sourceKey = AEItemKey.of(source);
        GenericStack input = new GenericStack(sourceKey, 1);

        // Build outputs: the selected aspect at its natural quantity
        ResourceLocation aspectId = TCReflection.getAspectId(selectedAspect);
        if (aspectId == null) {
            return;
        }

        // Consume blank pattern
        blankPattern.shrink(1);
        if (blankPattern.isEmpty()) {
            this.encoder.inventory.setStackInSlot(1, ItemStack.EMPTY);
        }

        AspectList objectAspects = ThaumcraftApiHelper.getObjectAspects(source);
        // The output is the item's full amount of that aspect, with at least 1. For example, an
        // item holding 5 ignis gives a pattern of 1 item to 5 ignis essentia.
        long aspectQuantity = objectAspects != null ? objectAspects.getAmount(selectedAspect) : 1;
        if (aspectQuantity < 1) {
            aspectQuantity = 1;
        }

        GenericStack output = new GenericStack(
                AEssentiaKey.of(aspectId),
                aspectQuantity);

        // Encode pattern
        var encodedPattern = PatternDetailsHelper.encodeProcessingPattern(
                List.of(input), List.of(output));

        // Set research NBT tag
        CompoundTag nbt = new CompoundTag();
        // The research tag goes into CUSTOM_DATA on the encoded pattern, next to the data written
        // by encodeProcessingPattern.
        nbt.putString(NBTKEY_RESEARCH, RESEARCH_DISTILESSENTIA);
        encodedPattern.set(DataComponents.CUSTOM_DATA, CustomData.of(nbt));

        // Output
        this.encoder.inventory.setStackInSlot(2, encodedPattern);
    }

    // ========== Vanilla overrides ==========

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId >= 0 && slotId < this.slots.size()) {
            Slot slot = this.slots.get(slotId);

            // Source item slot: takes a single-item copy of the carried stack without consuming it
            if (slotId == SOURCE_SLOT) {
                // Only the first item of the carried stack is copied, and the carried stack itself
                // is never shrunk, so the source slot holds a one-item template rather than a real
                // item.
                var carried = this.getCarried();
                var newSource = carried.isEmpty() ? ItemStack.EMPTY : carried.copyWithCount(1);

                // The client sets the slot directly and sends a packet, because the server does
                // not reach this branch from the click alone; the server path writes to the
                // encoder inventory, which does nothing without a BlockEntity.
                if (player.level().isClientSide) {
                    // Instant visual feedback on the client Slot
                    if (slotId < this.slots.size()) {
                        this.slots.get(slotId).set(newSource);
                    }
                    // Tell the server about the new source item
                    PacketDistributor.sendToServer(
                            new DistillationEncoderSetSourceC2SPacket(this.containerId, newSource));
                } else {
                    this.setSourceItemOnServer(newSource);
                }
                // This runs on both sides so the aspect cache and button slots match the new
                // source before the next render or encode.
                this.updateAspects();
                return;
            }

            // Aspect button clicks (slots 36-41)
            if (slotId >= ASPECT_SLOT_START && slotId < SELECTED_SLOT) {
                int aspectIdx = slotId - ASPECT_SLOT_START;
                this.getSourceAspects();
                this.selectedAspectIndex = aspectIdx;
                // Clear the selected aspect display slot
                this.aspectInventory.setStackInSlot(SLOT_ASPECTS_COUNT, ItemStack.EMPTY);
                return;
            }

        }

        // Clicks on the virtual aspect slots and the source slot return early, so vanilla pickup
        // and place logic never runs for them.
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == 0) {
            this.onEncodePattern();
            return true;
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int idx) {
        Slot slot = this.slots.get(idx);
        if (!slot.hasItem()) return ItemStack.EMPTY;

        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        if (idx < PLAYER_SLOTS) {
            // Player inventory → blank pattern slot
            if (!this.moveItemStackTo(stack, BLANK_SLOT, ENCODED_SLOT, false)) {
                return ItemStack.EMPTY;
            }
        } else if (idx == BLANK_SLOT || idx == ENCODED_SLOT) {
            // Pattern slot → move to player inventory
            if (!this.moveItemStackTo(stack, 0, PLAYER_SLOTS, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Shift-clicking the virtual aspect, selected or source slots does nothing.
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return this.encoder == null || Container.stillValidBlockEntity(this.encoder, player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Marks the encoder dirty on the server when the menu closes, so its inventory is saved.
        if (this.encoder != null && !this.encoder.getLevel().isClientSide) {
            this.encoder.setChanged();
        }
    }
}
