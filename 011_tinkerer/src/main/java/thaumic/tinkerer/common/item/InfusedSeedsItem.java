/*
 * Stores a main aspect and a list of aspect tendencies in an item's custom data, and plants them
 * as an infused crop. withAspect builds a fresh stack with both values. The getters read through
 * data(), which passes the older mainAspect and aspectTendencies key names to LegacyNbtMigration
 * alongside the current keys. On a server, useOn swaps the clicked farmland for infused farmland
 * and places an infused grain block above it. It then hands the stack's aspect and tendencies to
 * the new block entity.
 */
package thaumic.tinkerer.common.item;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FarmBlock;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

import thaumic.tinkerer.common.blockentity.InfusedGrainBlockEntity;
import thaumic.tinkerer.common.migration.LegacyNbtMigration;
import thaumic.tinkerer.common.registry.TTBlocks;

public final class InfusedSeedsItem extends Item {

    /**
     * These are the current custom-data keys; data() hands the legacy names to LegacyNbtMigration
     * together with these.
     */
    private static final String MAIN = "ttCropAspect";
    private static final String TENDENCIES = "ttCropTendencies";

    public InfusedSeedsItem(Properties properties) {
        super(properties);
    }

    public static ItemStack withAspect(Item item, Aspect aspect) {
        ItemStack stack = new ItemStack(item);
        setAspect(stack, aspect);
        // An explicit empty tendency list is written so a fresh stack carries both keys.
        setTendencies(stack, new AspectList());
        return stack;
    }

    public static Aspect aspect(ItemStack stack) {
        // Falls back to AIR when the key is absent or names no known aspect, so callers never get
        // null.
        Aspect result = Aspect.get(data(stack).getString(MAIN));
        return result == null ? Aspect.AIR : result;
    }

    public static void setAspect(ItemStack stack, Aspect aspect) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString(MAIN, aspect.tag()));
    }

    public static AspectList tendencies(ItemStack stack) {
        return AspectList.load(data(stack), TENDENCIES);
    }

    public static void setTendencies(ItemStack stack, AspectList tendencies) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tendencies.save(tag, TENDENCIES));
    }

    private static CompoundTag data(ItemStack stack) {
        return LegacyNbtMigration.itemData(stack, tag -> {
            LegacyNbtMigration.copyMainAspect(tag, "mainAspect", MAIN);
            LegacyNbtMigration.copyAspectList(tag, "aspectTendencies", TENDENCIES);
        });
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Only farmland with air directly above can be planted; anything else returns PASS so
        // other handlers may act.
        if (!(level.getBlockState(pos).getBlock() instanceof FarmBlock) || !level.getBlockState(pos.above()).isAir()) {
            return InteractionResult.PASS;
        }
        // The client only reports success; all block changes and the stack shrink happen on the
        // server.
        if (!level.isClientSide) {
            level.setBlock(pos, TTBlocks.INFUSED_FARMLAND.get().defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(pos.above(), TTBlocks.INFUSED_GRAIN.get().defaultBlockState(), Block.UPDATE_ALL);
            // The block entity is looked up after the grain block is placed. The aspect and
            // tendencies are read before the shrink below, so they come from the stack while it
            // still holds the seed.
            if (level.getBlockEntity(pos.above()) instanceof InfusedGrainBlockEntity crop) {
                crop.setCropData(aspect(context.getItemInHand()), tendencies(context.getItemInHand()));
            }
            // A null player also consumes a seed; only creative instabuild skips the shrink.
            if (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild) {
                context.getItemInHand().shrink(1);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(aspect(stack).displayName());
        // Adds one line per tendency aspect with its amount; each amount lookup reloads the list
        // from the stack's data.
        for (Aspect aspect : tendencies(stack).aspects()) {
            tooltip.add(Component.translatable("tooltip.thaumic_tinkerer.tendency",
                    aspect.displayName(),
                    tendencies(stack).amount(aspect)
            ));
        }
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
