/*
 * Gives whoever carries this item a small chance, on the server each inventory tick, of a primal
 * aspect orb, and a rarer chance of a research clue. inventoryTick only draws the random numbers
 * and hands them to the public applyRoll, which holds all the outcome logic and can be called with
 * chosen values. The tooltip sometimes adds a flavour line that stays steady for a few seconds at
 * a time.
 */
package thaumcraft.common.items;

import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.entities.AspectOrbEntity;
import thaumcraft.common.research.TCResearchManager;

public final class PrimalCharmItem extends Item {
    public PrimalCharmItem(Properties properties) {
        super(properties);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean selected) {
        if (!level.isClientSide) {
            applyRoll(level, entity, level.random.nextInt(20_000), level.random.nextInt(Aspect.primals().size()));
        }
        super.inventoryTick(stack, level, entity, slotId, selected);
    }

    public static void applyRoll(Level level, Entity entity, int roll, int primalIndex) {
        // With roll drawn from 0 to 19,999, values 0 through 19 give a 20 in 20,000 chance, one in
        // a thousand per tick, of spawning a one-point orb at the entity's position.
        if (roll < 20) {
            List<Aspect> primals = Aspect.primals();
            // floorMod keeps the index in range even for a negative or oversized value; for a list
            // of size n, -1 selects the last aspect.
            Aspect aspect = primals.get(Math.floorMod(primalIndex, primals.size()));
            level.addFreshEntity(new AspectOrbEntity(level, entity.getX(), entity.getY(), entity.getZ(), aspect, 1));
        } else if (roll == 42 && entity instanceof Player player
                && (!TCResearchManager.has(player, "FOCUSPRIMAL") && !TCResearchManager.hasClue(player, "FOCUSPRIMAL"))) {
            TCResearchManager.discoverClue(player, "FOCUSPRIMAL");
            player.displayClientMessage(Component.translatable("message.thaumcraft.primal_charm_trigger")
                    .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC), false);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Seeding with the hash code plus milliseconds divided by 6,000 keeps the seed fixed for
        // six-second spans, so the same flavour line, or its absence, shows on every frame in that
        // span instead of flickering.
        Random random = new Random(stack.hashCode() + Util.getMillis() / 6_000L);
        // 25 in 200 gives a 12.5% chance of adding one of five lines, keys 0 to 4.
        if (random.nextInt(200) < 25) {
            tooltip.add(Component.translatable("tooltip.thaumcraft.primal_charm." + random.nextInt(5)).withStyle(ChatFormatting.GOLD));
        }
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
