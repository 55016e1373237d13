/*
 * Makes the item that stands for the Essentia Export Bus. AE2 reaches the part through the
 * IPartItem methods, which give the part's class and a new instance tied to this item. The tooltip
 * adds two translated lines after the item's usual ones.
 */
package garlebex.common.items;

import appeng.api.parts.IPartItem;
import appeng.api.parts.PartHelper;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;

import org.jetbrains.annotations.Nullable;

import garlebex.common.parts.EssentiaExportBusPart;

/**
 * The part item for the Essentia Export Bus.
 *
 * Right-clicking a block face places the part.
 */
public class PartItemEssentiaExportBus extends Item implements IPartItem<EssentiaExportBusPart> {

    public static PartItemEssentiaExportBus create() {
        // Stacks of this item hold at most 64.
        return new PartItemEssentiaExportBus( new Item.Properties().stacksTo( 64 ) );
    }

    public PartItemEssentiaExportBus( final Item.Properties properties ) {
        super( properties );
    }

    @Override
    public InteractionResult useOn( final UseOnContext context ) {
        // The whole use is handed to AE2's part helper, and its result is returned unchanged.
        return PartHelper.usePartItem( context );
    }

    @Override
    public Class<EssentiaExportBusPart> getPartClass() {
        return EssentiaExportBusPart.class;
    }

    @Override
    public EssentiaExportBusPart createPart() {
        // Each call builds a new part and passes it this item.
        return new EssentiaExportBusPart( this );
    }

    @Override
    public void appendHoverText(
        final ItemStack stack,
        @Nullable final Item.TooltipContext context,
        final List<Component> tooltip,
        final TooltipFlag flag
    ) {
        super.appendHoverText( stack, context, tooltip, flag );
        // The description line comes before the hint, and both follow whatever the superclass
        // added.
        tooltip.add( Component.translatable(
            "tooltip.garlebex.essentia_export_bus.desc" ) );
        tooltip.add( Component.translatable(
            "tooltip.garlebex.essentia_export_bus.hint" ) );
    }
}
