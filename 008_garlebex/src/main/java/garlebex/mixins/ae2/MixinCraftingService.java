package garlebex.mixins.ae2;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.CraftingSubmitErrorCode;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionSource;
import appeng.crafting.execution.CraftingSubmitResult;

import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import thaumcraft.common.research.TCResearchManager;

import garlebex.common.integration.tc.PatternResearchHelper;
import garlebex.common.network.ResearchGateErrorPacket;

/**
 * Mixin that checks Thaumcraft research before allowing a crafting job
 * to be submitted. If the player lacks the research for a pattern in the plan,
 * the job is rejected immediately.
 */
@Mixin(targets = "appeng.me.service.CraftingService", remap = false)
public abstract class MixinCraftingService {

    @Inject(method = "submitJob", at = @At("HEAD"), cancellable = true, remap = false)
    private void garlebex$checkResearchBeforeSubmit(
            ICraftingPlan job,
            ICraftingRequester requestingMachine,
            ICraftingCPU target,
            boolean prioritizePower,
            IActionSource src,
            CallbackInfoReturnable<ICraftingSubmitResult> cir) {

        // Jobs with no player behind them, such as automated requests, are never research-gated.
        if (src == null || src.player().isEmpty())
            return;
        Player player = src.player().get();
        if (player == null)
            return;

        // Check each pattern in the crafting plan for TC research requirements
        for (Map.Entry<IPatternDetails, Long> entry : job.patternTimes().entrySet()) {
            IPatternDetails pattern = entry.getKey();
            // A null or empty research string means the pattern needs no research.
            String research = PatternResearchHelper.getResearch(pattern);

            if (research != null && !research.isEmpty() && !TCResearchManager.has(player, research)) {
                // Player doesn't have the required research, abort the job
                if (player instanceof ServerPlayer serverPlayer) {
                    // Only a server-side player can receive the packet; the job is rejected either
                    // way.
                    PacketDistributor.sendToPlayer(serverPlayer, new ResearchGateErrorPacket(research));
                }
                // CPU_BUSY is reused as the error code, which the client overlay then masks
                // through MixinCraftConfirmScreen.
                cir.setReturnValue(CraftingSubmitResult.simpleError(CraftingSubmitErrorCode.CPU_BUSY));
                return;
            }
        }
    }
}
