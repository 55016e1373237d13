/*
 * Defines three chat commands on the Brigadier dispatcher, each usable only by a ServerPlayer: two
 * debugging commands gated by the server config flag, and one that reports research progress.
 * setCropTendency resolves a primal aspect name, ray-picks the infused crop block entity the
 * player is looking at, parses the count and merges it into that crop's tendency. maxresearch sets
 * every ordered aspect's research pool to a fixed value. iskamiunlocked lists the enabled
 * requirements the player still lacks. The small public predicates and parsers keep each decision
 * apart from the command context.
 */
package thaumic.tinkerer.common.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.research.TCResearchManager;

import thaumic.tinkerer.common.blockentity.InfusedGrainBlockEntity;
import thaumic.tinkerer.common.config.TTServerConfig;
import thaumic.tinkerer.common.research.TTResearch;

public final class TTCommands {
    private TTCommands() {
    }

    /**
     * Each requires predicate reads the config flag when Brigadier tests a source, and it rejects
     * any source whose entity is not a ServerPlayer.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("setCropTendency")
                .requires(source -> debugCommandAvailable(
                        TTServerConfig.debugCommandsEnabled(),
                        source.getEntity() instanceof ServerPlayer))
                .then(Commands.argument("aspect", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                Aspect.primals().stream().map(Aspect::getName), builder))
                        .then(Commands.argument("count", StringArgumentType.word())
                                .executes(TTCommands::setCropTendency))));

        dispatcher.register(Commands.literal("maxresearch")
                .requires(source -> debugCommandAvailable(
                        TTServerConfig.debugCommandsEnabled(),
                        source.getEntity() instanceof ServerPlayer))
                .executes(TTCommands::maxResearch));

        dispatcher.register(Commands.literal("iskamiunlocked")
                .requires(source -> kamiCommandAvailable(source.getEntity() instanceof ServerPlayer))
                .executes(TTCommands::isKamiUnlocked));
    }

    /**
     * Returns 1 only when the aspect, the target crop and the count all check out. An unknown
     * aspect or a missed block returns 0 silently; only a bad count tells the player.
     */
    private static int setCropTendency(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        String requestedAspect = StringArgumentType.getString(context, "aspect");
        Aspect aspect = resolvePrimalAspect(requestedAspect);
        if (aspect == null) {
            return 0;
        }

        // Casts the ray up to 10 blocks at partial tick 1.0. The true argument lets fluids stop
        // the ray, so a crop behind water is not reached.
        HitResult hit = player.pick(10.0D, 1.0F, true);
        if (!(hit instanceof BlockHitResult blockHit)
                || !(player.level().getBlockEntity(blockHit.getBlockPos()) instanceof InfusedGrainBlockEntity crop)) {
            return 0;
        }

        // The count is parsed only after a crop is found, so a bad number with nothing targeted
        // gives no message.
        OptionalInt amount = parseLegacyInteger(StringArgumentType.getString(context, "count"));
        if (amount.isEmpty()) {
            player.sendSystemMessage(Component.literal("Invalid number"));
            return 0;
        }

        crop.mergeTendency(aspect, amount.getAsInt());
        return 1;
    }

    private static int maxResearch(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        for (Aspect aspect : Aspect.ordered()) {
            // Each pool is replaced by maxResearchPoolAfterCommand's result rather than added to.
            int updated = maxResearchPoolAfterCommand(TCResearchManager.getAspectPool(player, aspect));
            TCResearchManager.setAspectPool(player, aspect, updated);
        }
        player.sendSystemMessage(Component.literal("Added 99 research to all aspects"));
        // The result is the number of ordered aspects, since each one is written.
        return Aspect.ordered().size();
    }

    private static int isKamiUnlocked(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        List<String> remaining = new ArrayList<>();
        // kamiRequirementMissing skips requirements whose research is disabled, so a server with
        // all of them disabled always answers Yes.
        for (String requirement : TTResearch.kamiUnlockRequirements()) {
            if (kamiRequirementMissing(
                    TCResearchManager.isResearchEnabled(requirement),
                    TCResearchManager.has(player, requirement))) {
                remaining.add(requirement);
            }
        }

        player.sendSystemMessage(Component.literal(remaining.isEmpty() ? "Yes" : "No"));
        if (!remaining.isEmpty()) {
            player.sendSystemMessage(Component.literal("Remaining: " + String.join(",", remaining)));
        }
        // Gives 1 when nothing remains and 0 otherwise.
        return remaining.isEmpty() ? 1 : 0;
    }

    public static boolean debugCommandAvailable(boolean enabled, boolean senderIsPlayer) {
        return enabled && senderIsPlayer;
    }

    public static boolean kamiCommandAvailable(boolean senderIsPlayer) {
        return senderIsPlayer;
    }

    /**
     * For example, enabled and incomplete gives true. Disabled gives false whether or not the
     * player has it.
     */
    public static boolean kamiRequirementMissing(boolean enabled, boolean complete) {
        return enabled && !complete;
    }

    /**
     * The match ignores case, so any capitalisation of a primal's getName matches. A null or
     * non-primal name yields null.
     */
    public static Aspect resolvePrimalAspect(String aspectName) {
        if (aspectName == null) {
            return null;
        }
        return Aspect.primals().stream()
                .filter(aspect -> aspectName.equalsIgnoreCase(aspect.getName()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Integer.parseInt accepts a leading sign such as "-3" or "+3". Decimals, blanks, null and
     * values outside the int range throw and map to empty.
     */
    public static OptionalInt parseLegacyInteger(String input) {
        try {
            return OptionalInt.of(Integer.parseInt(input));
        } catch (NumberFormatException ignored) {
            return OptionalInt.empty();
        }
    }

    /**
     * currentPoints is not consulted: 0 becomes 99 and 150 also becomes 99, so a pool above 99 is
     * lowered.
     */
    public static int maxResearchPoolAfterCommand(int currentPoints) {
        return 99;
    }
}
