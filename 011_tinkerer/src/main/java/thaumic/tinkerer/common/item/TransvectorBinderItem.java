/*
 * Links a device to a target in two server-side steps stored on the stack's custom data. The first
 * block click records a transvector or golem connector position. A transvector origin then takes
 * its target from the next block click. A golem connector origin takes its golem from a Shift-use
 * on that golem. Success, a vanished origin, or a block click on a connector origin all clear the
 * stored binding.
 */
package thaumic.tinkerer.common.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;

import thaumic.tinkerer.common.blockentity.GolemConnectorBlockEntity;
import thaumic.tinkerer.common.blockentity.TransvectorBlockEntity;

public final class TransvectorBinderItem extends Item{
    /**
     * BOUND marks that an origin is stored; ORIGIN holds that block position packed into a long.
     */
    private static final String BOUND = "ttBound";
    private static final String ORIGIN = "ttOrigin";
    /** Legacy key; cleared whenever a binding is written or reset. */
    private static final String DIMENSION = "ttDimension";
    /** Legacy key; cleared whenever a binding is written or reset. */
    private static final String KIND = "ttKind";

    public TransvectorBinderItem(Properties properties){
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context){
        // The client does nothing here; all reads and writes happen on the server.
        if(context.getLevel().isClientSide)
            return InteractionResult.SUCCESS;
        ItemStack stack = context.getItemInHand();
        // A copy is read so that checking the binding never changes the stack; writes go through
        // CustomData.update.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        BlockPos clicked = context.getClickedPos();
        Player player = context.getPlayer();
        if(!tag.getBoolean(BOUND)){
            BlockEntity blockEntity = context.getLevel().getBlockEntity(clicked);
            boolean transvector = blockEntity instanceof TransvectorBlockEntity;
            boolean golemConnector = blockEntity instanceof GolemConnectorBlockEntity;
            // Any other block is refused and the stack stays unbound.
            if(!transvector && !golemConnector){
                message(player, "message.thaumic_tinkerer.connector.select_device");
                return InteractionResult.FAIL;
            }
            CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> {
                data.putBoolean(BOUND, true);
                // The position is stored packed and read back with BlockPos.of. The old dimension
                // and kind keys are dropped so they don't outlive a new binding.
                data.putLong(ORIGIN, clicked.asLong());
                data.remove(DIMENSION);
                data.remove(KIND);
            });
            message(player, golemConnector
                    ? "message.thaumic_tinkerer.golem_connector.selected"
                    : "message.thaumic_tinkerer.connector.selected", clicked.toShortString());
            play(context.getLevel(), clicked);
            return InteractionResult.SUCCESS;
        }
        BlockPos origin = BlockPos.of(tag.getLong(ORIGIN));
        // The origin is looked up again because it may have been broken or replaced since it was
        // selected.
        if(context.getLevel().getBlockEntity(origin) instanceof TransvectorBlockEntity transvector){
            // A refused target leaves the binding in place, so the player can click another block.
            if(!transvector.setTarget(clicked)){
                message(player, "message.thaumic_tinkerer.connector.invalid_target");
                return InteractionResult.FAIL;
            }
            clear(stack);
            play(context.getLevel(), clicked);
            message(player, "message.thaumic_tinkerer.connector.complete", clicked.toShortString());
            return InteractionResult.SUCCESS;
        }
        // Reached when the origin is gone, or when it is a golem connector, since connectors only
        // finish through a golem. The binding is cleared in both cases.
        clear(stack);
        message(player, "message.thaumic_tinkerer.connector.missing");
        return InteractionResult.FAIL;
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand){
        // Only a Shift-use on a golem completes a link; anything else passes through.
        if(target instanceof ThaumcraftGolemEntity golem && player.isShiftKeyDown()){
            if(player.level().isClientSide)
                return InteractionResult.SUCCESS;
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            if(!tag.getBoolean(BOUND)){
                message(player, "message.thaumic_tinkerer.golem_connector.select_first");
                return InteractionResult.FAIL;
            }
            BlockPos origin = BlockPos.of(tag.getLong(ORIGIN));
            if(player.level().getBlockEntity(origin) instanceof GolemConnectorBlockEntity connector){
                // A failed connect keeps the binding, so the player can move closer and try the
                // golem again.
                if(!connector.connect(golem)){
                    message(player, "message.thaumic_tinkerer.golem_connector.too_far");
                    return InteractionResult.FAIL;
                }
                clear(stack);
                play(player.level(), golem.blockPosition());
                message(player, "message.thaumic_tinkerer.golem_connector.complete", golem.getName());
                return InteractionResult.SUCCESS;
            }
            clear(stack);
            message(player, "message.thaumic_tinkerer.golem_connector.missing");
            return InteractionResult.FAIL;
        }
        return InteractionResult.PASS;
    }

    /**
     * The player in a UseOnContext may be null, in which case no message is sent. Messages go to
     * the action bar.
     */
    private static void message(Player player, String key, Object... args){
        if(player != null)
            player.displayClientMessage(Component.translatable(key, args), true);
    }

    private static void play(Level level, BlockPos pos){
        // A null player here means the user hears the sound as well as those nearby.
        level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 0.8F, 1F);
    }

    /**
     * Removes all four keys, so the next block click starts a fresh selection.
     */
    private static void clear(ItemStack stack){
        CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> {
            data.remove(BOUND);
            data.remove(ORIGIN);
            data.remove(DIMENSION);
            data.remove(KIND);
        });
    }
}
