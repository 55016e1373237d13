/*
 * Adds a dimensional shard to a mob's drops when a player kills it. Endermen in the End can drop
 * ender shards, and zombified piglins, wither skeletons, blazes and ghasts in the Nether can drop
 * nether shards. The roll in shardFor uses a chance that grows with the Looting level of the
 * killer's main-hand item. On a success, an item entity is added to the drop list at the victim's
 * position.
 */
package thaumic.tinkerer.common.event;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

import thaumic.tinkerer.common.registry.TTItems;

@EventBusSubscriber(modid = "thaumic_tinkerer")
public final class DimensionalShardEvents {
    private DimensionalShardEvents() {
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        ItemStack shard = shardFor(event.getEntity(), event.getSource(), event.getEntity().getRandom());
        // shardFor returns an empty stack when no shard is due, and that ends the handler without
        // adding a drop.
        if (shard.isEmpty()) {
            return;
        }
        LivingEntity entity = event.getEntity();
        event.getDrops().add(new ItemEntity(entity.level(), entity.getX(), entity.getY(), entity.getZ(), shard));
    }

    /** Rolls for a shard only when a player kills a qualifying mob in its home dimension. */
    public static ItemStack shardFor(LivingEntity victim, DamageSource source, RandomSource random) {
        // getEntity is the responsible entity, so a kill by a player's arrow or other projectile
        // still counts as a player kill.
        if (!(source.getEntity() instanceof Player player)) {
            return ItemStack.EMPTY;
        }
        float chance = shardChance(lootingLevel(victim, player));

        // Because && short-circuits, a random number is drawn only after the type and dimension
        // checks pass.
        if (victim instanceof EnderMan && victim.level().dimension().equals(Level.END) && random.nextFloat() < chance) {
            return new ItemStack(TTItems.ENDER_SHARD.get());
        }
        if ((victim instanceof ZombifiedPiglin || victim instanceof WitherSkeleton
                || victim instanceof Blaze || victim instanceof Ghast)
                && victim.level().dimension().equals(Level.NETHER) && random.nextFloat() < chance) {
            return new ItemStack(TTItems.NETHER_SHARD.get());
        }
        return ItemStack.EMPTY;
    }

    public static float shardChance(int lootingLevel) {
        // The chance is a half-percent base plus one percent per Looting level, capped at 1.
        // Looting 0 gives 0.005, Looting 3 gives 0.035, and level 100 or higher gives 1. A
        // negative level counts as 0.
        return Math.min(1.0F, 0.005F + Math.max(0, lootingLevel) * 0.01F);
    }

    private static int lootingLevel(LivingEntity victim, Player player) {
        // Outside a ServerLevel no enchantment lookup is made, and Looting counts as 0.
        if (victim.level() instanceof ServerLevel server) {
            var enchantments = server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            return EnchantmentHelper.getItemEnchantmentLevel(enchantments.getOrThrow(Enchantments.LOOTING), player.getMainHandItem());
        }
        return 0;
    }
}
