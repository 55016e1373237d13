/*
 * Item that, when used on the server, either starts the player's research or completes all of it,
 * then syncs the result to that player's client.
 */
package thaumcraft.common.items;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.research.TCResearchManager;

public class ThaumonomiconItem extends Item {
    /**
     * True for the cheat-sheet variant, which completes all research and fills aspect pools
     * instead of bootstrapping.
     */
    private final boolean cheatSheet;

    public ThaumonomiconItem(Properties properties) {
        this(properties, false);
    }

    public ThaumonomiconItem(Properties properties, boolean cheatSheet) {
        super(properties);
        this.cheatSheet = cheatSheet;
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.getItemInHand(usedHand);
        // Research state changes only on the server; on the client the method just reports
        // success.
        if (!level.isClientSide()) {
            if (cheatSheet) {
                TCResearchManager.completeAll(player);
                for (Aspect aspect : Aspect.ordered()) {
                    // Every aspect in Aspect.ordered() has its pool set to 50.
                    TCResearchManager.setAspectPool(player, aspect, 50);
                }
            } else {
                TCResearchManager.bootstrap(player);
            }
            // Both syncs are sent after the research change, so the client receives the updated
            // state.
            if (player instanceof ServerPlayer serverPlayer) {
                TCNetwork.sendNavigationSync(serverPlayer);
                TCNetwork.sendResearchSync(serverPlayer, true);
            }
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server; the stack comes back
        // unchanged, so the book is never used up.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
