/*
 * Adds research aspects to the using player's pool according to the item's Kind, on the server
 * only, and then consumes one item. A single-primal kind gives 8 points of its own aspect, MIXED
 * gives 2 points of each of the six primals, and TAINTED walks the compound aspects at random,
 * granting Taint and warp along the way. researchNoteAspects builds a comparable AspectList from a
 * Kind and a random source without touching any player.
 */
package tb.common.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import thaumcraft.api.ThaumcraftApiHelper;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.research.TCResearchManager;

public final class KnoseFragmentItem extends Item {
    /**
     * Each primal kind carries the aspect it grants, while MIXED and TAINTED carry null and are
     * handled by their own branches instead.
     */
    public enum Kind {
        AIR(Aspect.AIR),
        FIRE(Aspect.FIRE),
        WATER(Aspect.WATER),
        EARTH(Aspect.EARTH),
        ORDER(Aspect.ORDER),
        ENTROPY(Aspect.ENTROPY),
        MIXED(null),
        TAINTED(null);

        private final Aspect aspect;

        Kind(Aspect aspect) {
            this.aspect = aspect;
        }
    }
    /**
     * The six primals in a fixed order, which the MIXED branch of both methods iterates over.
     */
    private static final List<Aspect> PRIMALS = List.of(
            Aspect.AIR, Aspect.FIRE, Aspect.WATER,
            Aspect.EARTH, Aspect.ORDER, Aspect.ENTROPY);

    private final Kind kind;

    public KnoseFragmentItem(Kind kind, Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    /**
     * For example, MIXED yields six aspects at 2 each, 12 points in all. TAINTED flips a coin per
     * compound aspect for 1 point and may stop early with a 1 in 24 roll after each one. A null
     * kind yields an empty list.
     */
    public static AspectList researchNoteAspects(Kind kind, RandomSource random) {
        AspectList result = new AspectList();
        if (kind == Kind.MIXED)
            PRIMALS.forEach(aspect -> result.add(aspect, 2));
        else if (kind == Kind.TAINTED) {
            for (Aspect aspect : Aspect.compounds()) {
                if (random.nextBoolean())
                    result.add(aspect, 1);
                if (random.nextInt(24) == 0) // 1 in 24 chance to stop after each aspect
                    break;
            }
        } else if (kind != null && kind.aspect != null)
            result.add(kind.aspect, 8);
        return result;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The pool change and the item consumption happen only on the logical server, so they are
        // applied once, while the client still reports success for the hand animation.
        if (!level.isClientSide) {
            switch (kind) {
                case MIXED -> PRIMALS.forEach(aspect -> TCResearchManager.addAspectPool(player, aspect, 2));
                case TAINTED -> grantTaintedKnowledge(level, player);
                default -> TCResearchManager.addAspectPool(player, kind.aspect, 8);
            }
            // This runs after whichever branch was chosen, so every kind uses up exactly one item
            // per use.
            stack.shrink(1);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /**
     * Walks the compound aspects, adding random ones to the player's pool (Taint always, with warp)
     * until a 1 in 24 roll stops it; each granted aspect may then add one more point of warp.
     * @see KnoseFragmentItem#researchNoteAspects
     */
    private static void grantTaintedKnowledge(Level level, Player player) {
        // This counts Taint as well as each coin-flip aspect, and the second loop uses the count.
        int grantedAspects = 0;
        for (Aspect aspect : Aspect.compounds()) {
            if (aspect == Aspect.TAINT) {
                TCResearchManager.addAspectPool(player, aspect, 8);
                ThaumcraftApiHelper.addWarpToPlayer(player, 2, true);
                grantedAspects++;
            } else if (level.random.nextBoolean()) {
                TCResearchManager.addAspectPool(player, aspect, 1);
                grantedAspects++;
            }
            if (level.random.nextInt(24) == 0) // 1 in 24 chance to stop after each aspect
                break;
        }
        // Each granted aspect has a 10% chance of adding warp. Within that, 15% of cases add
        // regular warp and the rest add sticky warp, so each aspect gives about 1.5% regular and
        // 8.5% sticky.
        for (int i = 0; i < grantedAspects; i++) {
            if (level.random.nextFloat() <= 0.1F) {
                if (level.random.nextFloat() <= 0.15F)
                    ThaumcraftApiHelper.addWarpToPlayer(player, 1, true);
                else
                    ThaumcraftApiHelper.addStickyWarpToPlayer(player, 1);
            }
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext tooltipContext,
                                List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The translated line is added before any text the superclass appends.
        tooltipComponents.add((Component.translatable("tooltip.thaumicbases.knose_fragment"))
                .withStyle(ChatFormatting.AQUA));
        super.appendHoverText(stack, tooltipContext, tooltipComponents, tooltipFlag);
    }
}
