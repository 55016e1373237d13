package garlebex.common.items;

import appeng.blockentity.AEBaseBlockEntity;

import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.vis.TCVisHelper;

/**
 * Wand focus that acts as an Applied Energistics 2 wrench.
 *
 * When placed in a casting wand, shift-casting at a placed AE2 block will
 * disassemble (wrench-break) it.
 */
public class ItemFocusAEWrench extends TCFunctionalItems.FocusItem {

    /**
     * One shared list is returned by visCost for every stack, so callers must not change it.
     */
    private static final AspectList CAST_COST = new AspectList()
            .add( Aspect.FIRE, 10 )
            .add( Aspect.AIR, 10 );

    public ItemFocusAEWrench() {
        // Use FIRE as the TC focus-effect slot.
        // The actual color is overridden by focusColor() below.
        super( TCFunctionalItems.FocusEffect.FIRE, new Item.Properties().stacksTo( 1 ) );
    }

    // -------------------------------------------------------------------------
    // Colour & animation
    // -------------------------------------------------------------------------

    @Override
    public int focusColor( final ItemStack stack, final float animationTicks ) {
        // Thaumcraft's ENERGY aspect colour.
        return Aspect.ENERGY.getColor();
    }

    @Override
    public TCFunctionalItems.FocusCastingAnimation castingAnimation( final ItemStack stack ) {
        return TCFunctionalItems.FocusCastingAnimation.WAVE;
    }

    // -------------------------------------------------------------------------
    // Requirements
    // -------------------------------------------------------------------------

    @Override
    public boolean isVisCostPerTick( final ItemStack stack ) {
        return false;
    }

    @Override
    public AspectList visCost( final ItemStack stack ) {
        return CAST_COST;
    }

    // -------------------------------------------------------------------------
    // Casting
    // -------------------------------------------------------------------------

    @Override
    public boolean requiresContinuousUse( final ItemStack stack ) {
        return false;
    }

    @Override
    public void clearContinuousState( final ItemStack wandStack ) {
        // Nothing persistent to clear.
    }

    @Override
    public boolean castContinuousFromWand( final Level level, final Player player,
            final ItemStack wandStack, final TCFunctionalItems.WandCastingItem wand,
            final int remainingUseDuration ) {
        return false;
    }

    /**
     * Allows right-clicking the focus item directly to install it into the
     * wand held in the other hand.
     *
     * The server installs the focus; both sides return sidedSuccess() so the
     * client plays the arm-swing animation.
     */
    @Override
    public InteractionResultHolder<ItemStack> use( final Level level, final Player player,
            final InteractionHand hand ) {
        final ItemStack stack = player.getItemInHand( hand );
        final InteractionHand offHand = hand == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        final ItemStack other = player.getItemInHand( offHand );

        // Only the other hand is checked, so the focus goes into the wand only when the two are
        // held in opposite hands.
        if ( other.getItem() instanceof TCFunctionalItems.WandCastingItem wand ) {
            if ( !level.isClientSide ) {
                // Installation and the sound happen only on the server. The client still reports
                // success so its animation matches.
                if ( wand.installFocus( other, stack, player ) ) {
                    level.playSound( null, player.blockPosition(),
                            SoundEvents.ITEM_FRAME_ADD_ITEM,
                            SoundSource.PLAYERS, 0.45F, 1.2F );
                }
            }
            return InteractionResultHolder.sidedSuccess( stack, level.isClientSide );
        }
        return InteractionResultHolder.pass( stack );
    }

    // -------------------------------------------------------------------------
    // Tooltip
    // -------------------------------------------------------------------------

    @Override
    public void appendHoverText( final ItemStack stack, final TooltipContext context,
            final List<Component> tooltip, final TooltipFlag flag ) {
        final AspectList cost = visCost( stack );
        MutableComponent costLine = Component.translatable(
                isVisCostPerTick( stack ) ? "item.Focus.cost2" : "item.Focus.cost1" )
                .append( ":" )
                .withStyle( ChatFormatting.GRAY );
        for ( final Aspect a : cost.aspects() ) {
            costLine = costLine.append( Component.literal(
                    " " + TCVisHelper.formatCentivis( cost.amount( a ) ) )
                    .withStyle( (UnaryOperator<Style>) s -> s.withColor( a.color() ) ) );
        }
        tooltip.add( costLine );
        super.appendHoverText( stack, context, tooltip, flag );
    }

    // -------------------------------------------------------------------------
    // Cast from wand — wrench logic
    // -------------------------------------------------------------------------

    @Override
    public boolean castFromWand( final Level level, final Player player, final ItemStack wandStack,
            final TCFunctionalItems.WandCastingItem wand ) {
        final ItemStack focusStack = wand.getFocus( wandStack );
        // Stops the cast when the wand's installed focus is not this item, for example if it was
        // swapped.
        if ( focusStack.getItem() != this ) {
            return false;
        }

        // The ray is cast 24 blocks against block outlines and ignores fluids, so casting through
        // water can still reach a block.
        final BlockHitResult hit = rayTrace( player, level, 24.0 );
        if ( hit.getType() != HitResult.Type.BLOCK ) {
            return false;
        }

        // Require shift-click to wrench.
        if ( !player.isShiftKeyDown() ) {
            return false;
        }

        // Nothing to wrench unless the target has an AE2 block entity.
        if ( !( level.getBlockEntity( hit.getBlockPos() ) instanceof AEBaseBlockEntity ) ) {
            return false;
        }

        final AspectList cost = visCost( focusStack );

        // Simulate first so the player is told when there is not enough vis.
        if ( !wand.consumeVisCost( wandStack, player, cost, false ) ) {
            player.displayClientMessage(
                    Component.translatable( "message.thaumcraft.wand.not_enough_vis" ), true );
            return false;
        }

        // Only now charge the player for the wrench action.
        if ( !wand.consumeVisCost( wandStack, player, cost, true ) ) {
            return false;
        }

        // Remember the block position before the wrench action possibly removes it.
        final BlockPos pos = hit.getBlockPos();

        final boolean handled = handleWrenchAction( level, player, hit, wandStack );

        if ( handled ) {
            spawnBeamParticles( level, player, pos );
            return true;
        }

        return false;
    }

    // -------------------------------------------------------------------------
    // Wrench action
    // -------------------------------------------------------------------------

    /**
     * Performs the wrench disassembly on the targeted block.
     *
     * @return true if the AE2 block entity acted on the wrench. False if the
     *         block has no AE2 block entity or the call was otherwise unhandled.
     */
    private boolean handleWrenchAction( final Level level, final Player player,
            final BlockHitResult hit, final ItemStack wandStack ) {
        final BlockPos pos = hit.getBlockPos();
        final BlockEntity blockEntity =
                level.getBlockEntity( pos );

        if ( blockEntity instanceof AEBaseBlockEntity aeBlockEntity ) {
            final InteractionResult result =
                    aeBlockEntity.disassembleWithWrench( player, level, hit, wandStack );
            // Only consuming results count as handled; PASS or FAIL from the block entity gives
            // false.
            return result.consumesAction();
        }

        // Block is not an AE2 block — no-op.
        return false;
    }

    // -------------------------------------------------------------------------
    // Particle beam
    // -------------------------------------------------------------------------

    /**
     * Spawns a line of END_ROD particles from the player's eye to the centre of
     * {@code targetPos}.
     *
     * Uses {@link ServerLevel#sendParticles}, so nothing is spawned unless
     * called on the server with a server player.
     */
    public static void spawnBeamParticles( final Level level, final Player player,
            final BlockPos targetPos ) {
        if ( !( level instanceof ServerLevel serverLevel ) ) {
            return;
        }
        if ( !( player instanceof ServerPlayer serverPlayer ) ) {
            return;
        }

        // The beam runs from the eye at partial tick 1.0, so it lines up with rayTrace.
        final Vec3 start = player.getEyePosition( 1.0F );
        final Vec3 end = Vec3.atCenterOf( targetPos );
        final Vec3 direction = end.subtract( start );
        final double distance = direction.length();

        // Very short distances (player standing on block) — skip.
        if ( distance < 0.5 ) {
            return;
        }

        final Vec3 step = direction.normalize().scale( 0.5 );
        Vec3 current = start.add( step ); // skip first 0.5 block near player

        // One particle every 0.5 blocks. At distance 3.2 that gives 6 steps, starting 0.5 blocks
        // out, so the last one sits at 3.0, short of the block centre.
        final int steps = (int) ( distance / 0.5 );
        for ( int i = 0; i < steps; i++ ) {
            // These particles are sent only to this player, with forced long-distance rendering
            // on.
            serverLevel.sendParticles( serverPlayer, ParticleTypes.END_ROD, true,
                    current.x, current.y, current.z,
                    1, 0.0, 0.0, 0.0, 0.0 );
            current = current.add( step );
        }
    }

    // -------------------------------------------------------------------------
    // Utility
    // -------------------------------------------------------------------------

    private static BlockHitResult rayTrace( final Player player, final Level level,
            final double range ) {
        final Vec3 eye = player.getEyePosition( 1.0F );
        final Vec3 end = eye.add( player.getLookAngle().scale( range ) );
        return level.clip( new ClipContext(
                eye, end,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                player
        ) );
    }
}
