/*
 * Shard cluster item that releases aura at the player's position when used on the server, and is
 * then consumed. release fills a six-slot amount array indexed like Aspect.getPrimalAspects() and
 * passes each non-zero slot to the level's PrimalAuraFieldData. The tainted kind also scatters
 * flux gas nearby. Kind supplies the aspect and colours, and color() animates the mixed kind.
 */
package tb.common.item;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import tb.common.aura.PrimalAuraFieldData;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blocks.FluxBlock;
import thaumcraft.common.registry.TCBlocks;

public final class ShardClusterItem extends Item {
    private final Kind kind;

    public ShardClusterItem(Kind kind, Item.Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public Kind kind() {
        return this.kind;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Aura and stack changes happen only on the server; the client just reports success.
        if (level instanceof ServerLevel serverLevel) {
            release(serverLevel, player.blockPosition());
            stack.shrink(1);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    public int[] release(ServerLevel level, BlockPos pos) {
        int[] amounts = new int[6];
        if (this.kind.aspect() != null) {
            // A single-aspect cluster puts 8 into its own aspect's slot and leaves the other five
            // at zero.
            amounts[Aspect.getPrimalAspects().indexOf(this.kind.aspect())] = 8;
        } else if (this.kind == Kind.MIXED) {
            Arrays.fill(amounts, 2);
        } else {
            // Each slot draws 0 to 9, and a zero draw adds no aura and no pollution for that slot.
            for (int i = 0; i < amounts.length; i++) {
                amounts[i] = level.random.nextInt(10);
            }
        }

        PrimalAuraFieldData aura = PrimalAuraFieldData.get(level);
        for (int i = 0; i < amounts.length; i++) {
            if (amounts[i] > 0) {
                aura.addAura(level, pos, Aspect.getPrimalAspects().get(i), amounts[i]);
                // Pollution runs once per non-zero slot, so six non-zero draws mean six to
                // eighteen flux attempts.
                if (this.kind == Kind.TAINTED) {
                    pollute(level, pos, 1 + level.random.nextInt(3));
                }
            }
        }
        return amounts;
    }

    private static void pollute(ServerLevel level, BlockPos pos, int amount) {
        for (int i = 0; i < amount; i++) {
            Direction direction = Direction.Plane.HORIZONTAL.getRandomDirection(level.random);
            // Each attempt picks a random horizontal side, one or two blocks out, and zero or one
            // block up.
            BlockPos target = pos.relative(direction, 1 + level.random.nextInt(2)).above(level.random.nextInt(2));
            // Spots that cannot be replaced are skipped; flag 3 updates neighbours and sends the
            // change to clients.
            if (level.getBlockState(target).canBeReplaced()) {
            level.setBlock(target, FluxBlock.stateForDensity(TCBlocks.FLUX_GAS.get(), 3), 3);
            }
        }
    }

    public int color(long millis) {
        if (this.kind != Kind.MIXED) return this.kind.color();
        int[] colors = Kind.sourceColors();
        // cycles through the six primal colours and taint, skipping the white slot of MIXED
        int from = (int) ((millis / 1000L) % 7L);
        // The source is the slot before the target: at second 3 the colour runs from EARTH (2) to
        // AIR (3), and at second 0 the source wraps to 6, which becomes taint slot 7 below.
        from = from == 0 ? 6 : from - 1;
        int to = (int) ((millis / 1000L) % 7L);
        if (to == 6) to = 7;
        if (from == 6) from = 7;
        // Rises from 0 to 0.99 across each second in 10 ms steps, so 3500 ms gives 0.5.
        double fraction = ((millis / 10L) % 100L) / 100.0;
        return blend(colors[from], colors[to], fraction);
    }

    /**
     * Mixes each channel linearly and truncates, with no alpha, so f 0.5 between 0xFF0000 and
     * 0x0000FF gives 0x7F007F.
     */
    private static int blend(int from, int to, double f) {
        int red = (int) (((from >> 16) & 255) * (1.0 - f) + ((to >> 16) & 255) * f);
        int green = (int) (((from >> 8) & 255) * (1.0 - f) + ((to >> 8) & 255) * f);
        int blue = (int) ((from & 255) * (1.0 - f) + (to & 255) * f);
        return (red << 16) | (green << 8) | blue;
    }

    public enum Kind {
        FIRE(Aspect.FIRE),
        WATER(Aspect.WATER),
        EARTH(Aspect.EARTH),
        AIR(Aspect.AIR),
        ORDER(Aspect.ORDER),
        ENTROPY(Aspect.ENTROPY),
        MIXED(null),
        TAINTED(null);

        /**
         * Array order matches the constants so that ordinal() can index it, which maps MIXED to
         * white and TAINTED to the taint colour.
         */
        private static int[] sourceColors() {
            return new int[] {
                    Aspect.FIRE.color(), Aspect.WATER.color(), Aspect.EARTH.color(),
                    Aspect.AIR.color(), Aspect.ORDER.color(), Aspect.ENTROPY.color(), 0xFFFFFF,
                    Aspect.TAINT.color()
            };
        }

        private final Aspect aspect;

        Kind(Aspect aspect) {
            this.aspect = aspect;
        }

        public Aspect aspect() {
            return this.aspect;
        }

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        public int color() {
            return sourceColors()[ordinal()];
        }
    }
}
