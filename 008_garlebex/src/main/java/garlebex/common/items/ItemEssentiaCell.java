/*
 * Defines an AE2 storage cell item that accepts only essentia keys, with byte capacity, type limit
 * and idle drain fixed per instance by the tier factories at the end of the class. AE2 reads these
 * values through the cell getters. The static partition helpers fetch a fresh config inventory
 * from the stack on each call and edit it by aspect id. Shift-using an empty cell of a
 * non-creative tier makes it vanish, and on the server the player gets back that tier's storage
 * component and a casing.
 */
package garlebex.common.items;

import appeng.api.config.Actionable;
import appeng.api.config.FuzzyMode;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.cells.IBasicCellItem;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.UpgradeInventories;
import appeng.items.contents.CellConfig;
import appeng.me.cells.BasicCellInventory;
import appeng.util.ConfigInventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.integration.appeng.AEssentiaKeyType;
import garlebex.init.ModItems;

/**
 * Essentia storage cell item.
 *
 * The partition is a ConfigInventory created with
 * CellConfig.create(Set.of(AEssentiaKeyType.INSTANCE), is).
 */
public class ItemEssentiaCell extends Item implements IBasicCellItem {

    /**
     * Tier label that use() matches against "1k", "4k", "16k" and "64k" to pick the returned
     * component; any other label, such as "creative", yields no component.
     */
    private final String tier;
    /**
     * Held in bytes, not kilobytes, so it can go straight to AE2 through getBytes.
     */
    private final int totalBytes;
    private final int bytesPerType;
    private final int totalTypes;
    private final double idleDrain;

    public ItemEssentiaCell( final Item.Properties props, final String tier,
            final int totalBytesInKb, final int bytesPerType,
            final int totalTypes, final double idleDrain ) {
        // A cell never stacks, so each stack is one cell.
        super( props.stacksTo( 1 ) );
        this.tier = tier;
        // Kilobytes times 1024: 4 gives 4096. The creative value 2_097_151 gives 2,147,482,624,
        // just under Integer.MAX_VALUE, so this int product does not overflow.
        this.totalBytes = totalBytesInKb * 1024;
        this.bytesPerType = bytesPerType;
        this.totalTypes = totalTypes;
        this.idleDrain = idleDrain;
    }

    // ── AE2 key type ──────────────────────────────────────────────────────────

    @Override
    public AEKeyType getKeyType() {
        return AEssentiaKeyType.INSTANCE;
    }

    @Override
    public int getBytes( final ItemStack cellItem ) {
        return this.totalBytes;
    }

    @Override
    public int getBytesPerType( final ItemStack cellItem ) {
        return this.bytesPerType;
    }

    @Override
    public int getTotalTypes( final ItemStack cellItem ) {
        return this.totalTypes;
    }

    @Override
    public double getIdleDrain() {
        return this.idleDrain;
    }

    @Override
    public boolean isStorageCell( final ItemStack i ) {
        return true;
    }

    @Override
    public boolean isBlackListed( final ItemStack cellItem, final AEKey requestedAddition ) {
        // Any key that is not an AEssentiaKey is refused. Together with getKeyType, this keeps the
        // cell essentia-only.
        return !( requestedAddition instanceof AEssentiaKey );
    }

    @Override
    public IUpgradeInventory getUpgrades( final ItemStack is ) {
        // Three upgrade slots, backed by the given stack and built anew on each call.
        return UpgradeInventories.forItem( is, 3 );
    }

    /**
     * Returns a partition ConfigInventory that accepts only essentia keys.
     */
    @Override
    public ConfigInventory getConfigInventory( final ItemStack is ) {
        // Builds a new view over the stack each time. Every static partition helper below reaches
        // the partition only through this call. Keys of any other type are not accepted.
        return CellConfig.create( Set.of( AEssentiaKeyType.INSTANCE ), is );
    }

    @Override
    public FuzzyMode getFuzzyMode( final ItemStack is ) {
        // Always IGNORE_ALL. setFuzzyMode ignores its argument, so this value never changes.
        return FuzzyMode.IGNORE_ALL;
    }

    @Override
    public void setFuzzyMode( final ItemStack is, final FuzzyMode fzMode ) {
        // Essentia cells do not support fuzzy mode.
    }

    // ── Tooltip ───────────────────────────────────────────────────────────────

    @Override
    public void appendHoverText( final ItemStack stack, final Item.TooltipContext context,
            final List<Component> tooltip, final TooltipFlag flag ) {
        // Fills the tooltip with the standard cell details supplied by IBasicCellItem.
        addCellInformationToTooltip( stack, tooltip );
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage( final ItemStack stack ) {
        return getCellTooltipImage( stack );
    }

    // ── tier accessor + static partition helpers ───────────────────────────────

    public String getTier() {
        return this.tier;
    }

    /** Helper to cast a stack to ItemEssentiaCell, null-safe. */
    @Nullable
    private static ItemEssentiaCell getCellItem( final ItemStack stack ) {
        // Yields null when the stack holds some other item. Every helper below treats that as "not
        // an essentia cell" and does nothing.
        return stack.getItem() instanceof ItemEssentiaCell cell ? cell : null;
    }

    @Nullable
    public static ConfigInventory getPartitionInventory( final ItemStack stack ) {
        ItemEssentiaCell cell = getCellItem( stack );
        return cell == null ? null : cell.getConfigInventory( stack );
    }

    public static List<ResourceLocation> getPartitionAspects( final ItemStack stack ) {
        final ConfigInventory inv = getPartitionInventory( stack );
        // A non-cell stack gives an immutable empty list. Otherwise the ids come back in slot
        // order, and empty slots and non-essentia keys are skipped.
        if ( inv == null ) return List.of();
        final List<ResourceLocation> result = new ArrayList<>();
        for ( int i = 0; i < inv.size(); i++ ) {
            if ( inv.getKey( i ) instanceof AEssentiaKey ek )
                result.add( ek.getId() );
        }
        return result;
    }

    public static boolean addAspectToPartition( final ItemStack stack,
            final ResourceLocation aspectId ) {
        final ConfigInventory inv = getPartitionInventory( stack );
        if ( inv == null ) return false;
        final AEssentiaKey key = AEssentiaKey.of( aspectId );
        // Checks for duplicates first, so one aspect never takes two slots. Adding an aspect that
        // is already present returns false and changes nothing.
        for ( int i = 0; i < inv.size(); i++ )
            if ( key.equals( inv.getKey( i ) ) ) return false;
        for ( int i = 0; i < inv.size(); i++ ) {
            // The key goes into the first empty slot. The amount of 1 only marks the slot as used.
            // When every slot is taken, the loop ends and false is returned.
            if ( inv.getKey( i ) == null ) {
                inv.insert( i, key, 1L, Actionable.MODULATE );
                return true;
            }
        }
        return false;
    }

    public static boolean removeAspectFromPartition( final ItemStack stack,
            final ResourceLocation aspectId ) {
        final ConfigInventory inv = getPartitionInventory( stack );
        if ( inv == null ) return false;
        for ( int i = 0; i < inv.size(); i++ ) {
            if ( inv.getKey( i ) instanceof AEssentiaKey ek &&
                 ek.getId().equals( aspectId ) ) {
                // Only the first matching slot is emptied. Later slots do not shift down, so a gap
                // is left, and the next addAspectToPartition call fills that gap first.
                inv.setStack( i, null );
                return true;
            }
        }
        return false;
    }

    public static boolean replaceAspectInPartition( final ItemStack stack,
            final ResourceLocation from, final ResourceLocation to ) {
        final ConfigInventory inv = getPartitionInventory( stack );
        if ( inv == null ) return false;
        final AEssentiaKey newKey = AEssentiaKey.of( to );
        for ( int i = 0; i < inv.size(); i++ ) {
            if ( inv.getKey( i ) instanceof AEssentiaKey ek &&
                 ek.getId().equals( from ) ) {
                // The first slot whose id equals from gets the new key in the same position.
                // Returns false when from is not in the partition.
                inv.setStack( i, new GenericStack( newKey, 1L ) );
                return true;
            }
        }
        return false;
    }

    public static void clearPartitioning( final ItemStack stack ) {
        final ConfigInventory inv = getPartitionInventory( stack );
        if ( inv != null ) inv.clear();
    }

    public static void partitionToContents( final ItemStack stack ) {
        final ConfigInventory inv = getPartitionInventory( stack );
        if ( inv == null ) return;
        // The old partition is cleared before the contents are read, so it is gone even if no cell
        // inventory can be built below.
        inv.clear();
        final BasicCellInventory cellInv =
                BasicCellInventory.createInventory( stack, null );
        if ( cellInv == null ) return;
        final KeyCounter counter = new KeyCounter();
        cellInv.getAvailableStacks( counter );
        int slot = 0;
        // Each stored essentia key fills the next slot in counter iteration order. Once slot
        // reaches inv.size(), any remaining kinds are left out of the partition.
        for ( final var entry : counter ) {
            if ( entry.getKey() instanceof AEssentiaKey ek &&
                 slot < inv.size() )
                inv.insert( slot++, ek, 1L, Actionable.MODULATE );
        }
    }

    // ── Right-click disassembly ───────────────────────────────────────────────

    @Override
    public InteractionResultHolder<ItemStack> use( final Level level, final Player player,
            final InteractionHand hand ) {
        final ItemStack held = player.getItemInHand( hand );
        // Only an empty cell comes apart, on both sides; components are given only on the server.
        // The cell stack itself is not shrunk here; it goes away because the success result hands
        // back ItemStack.EMPTY.
        if ( player.isShiftKeyDown() && held.getItem() instanceof ItemEssentiaCell cellItem &&
             BasicCellInventory.createInventory( held, null ).getAvailableStacks().isEmpty() ) {
            // Maps the tier label to the component that goes back to the player.
            final Item componentItem = switch ( cellItem.getTier() ) {
                case "1k" -> ModItems.STORAGE_COMPONENT_1K.get();
                case "4k" -> ModItems.STORAGE_COMPONENT_4K.get();
                case "16k" -> ModItems.STORAGE_COMPONENT_16K.get();
                case "64k" -> ModItems.STORAGE_COMPONENT_64K.get();
                // The creative tier has no component, so it does not come apart and stays in hand.
                default -> null; // creative: no storage component returned
            };
            // A null component (the creative tier) skips disassembly, so the use passes and the
            // cell stays in hand.
            if ( componentItem != null ) {
                // The client also returns success so that both sides agree. Only the server adds
                // the items, so they are not added twice.
                if ( !level.isClientSide ) {
                    player.getInventory().placeItemBackInInventory( new ItemStack( componentItem, 1 ) );
                    player.getInventory().placeItemBackInInventory( new ItemStack( ModItems.STORAGE_CASING.get(), 1 ) );
                }
                return InteractionResultHolder.success( ItemStack.EMPTY );
            }
        }
        // Reached without shift, when the cell is not empty, or for the creative tier.
        return InteractionResultHolder.pass( held );
    }

    // ── Factory helpers ───────────────────────────────────────────────────────

    public static ItemEssentiaCell create1k( final Item.Properties p ) {
        // 1 KB gives 1024 bytes, with 8 bytes per type, 12 types and 0.5 idle drain. The higher
        // tiers change only bytes and drain.
        return new ItemEssentiaCell( p, "1k",     1, 8, 12,  0.5 );
    }

    public static ItemEssentiaCell create4k( final Item.Properties p ) {
        return new ItemEssentiaCell( p, "4k",     4, 8, 12,  1.0 );
    }

    public static ItemEssentiaCell create16k( final Item.Properties p ) {
        return new ItemEssentiaCell( p, "16k",   16, 8, 12,  1.5 );
    }

    public static ItemEssentiaCell create64k( final Item.Properties p ) {
        return new ItemEssentiaCell( p, "64k",   64, 8, 12,  2.0 );
    }

    public static ItemEssentiaCell createCreative( final Item.Properties p ) {
        // Creative tier: the largest kilobyte count that still fits in an int once multiplied by
        // 1024, 63 types, and no idle drain.
        return new ItemEssentiaCell( p, "creative", 2_097_151, 8, 63, 0.0 );
    }
}
