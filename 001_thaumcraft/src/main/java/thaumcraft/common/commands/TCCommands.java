/*
 * Builds and runs the mod's operator chat commands for research, aspects, warp and a villager
 * research test. register assembles one Brigadier tree under "thaumcraft" and adds "thaum" and
 * "tc" as redirects to that root. Each executor reads its arguments from the context and changes
 * the target player's state through the research or warp managers. It then sends that player a
 * sync packet and messages both the player and the command source. findAspect and parseWarpKind
 * turn free-text word arguments into values, and the suggestion providers feed tab completion from
 * the same research index and aspect list.
 */
package thaumcraft.common.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.ResearchTableBlockEntity;
import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.research.TCResearchIndex;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.research.VillagerResearchAssistant;
import thaumcraft.common.warp.TCWarpEvents;

public final class TCCommands {
    /**
     * Operator level required to run any of these commands; it is checked on the root literal and
     * again on each alias literal.
     */
    private static final int PERMISSION_LEVEL = 2;

    private TCCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The returned root node is kept so the aliases can redirect to it. Bare "/thaumcraft"
        // with no subcommand reports invalid arguments. Warp "add" accepts -100 to 100, so it can
        // also lower warp, while "set" accepts 0 or more. Omitting the warp type runs the STICKY
        // variant.
        LiteralCommandNode<CommandSourceStack> root = dispatcher.register(Commands.literal("thaumcraft")
                .requires(source -> source.hasPermission(PERMISSION_LEVEL))
                .executes(TCCommands::invalidArguments)
                .then(Commands.literal("help").executes(TCCommands::help))
                .then(Commands.literal("research")
                        .then(Commands.literal("list").executes(TCCommands::listResearch))
                        .then(Commands.literal("villager_assist").executes(TCCommands::testVillagerResearch))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("research", StringArgumentType.word())
                                        .suggests(TCCommands::suggestResearch)
                                        .executes(TCCommands::changeResearch))))
                .then(Commands.literal("aspect")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("aspect", StringArgumentType.word())
                                        .suggests(TCCommands::suggestAspects)
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                                .executes(TCCommands::giveAspect)))))
                .then(Commands.literal("warp")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.literal("add")
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(-100, 100))
                                                .executes(context -> changeWarp(context, false, WarpKind.STICKY))
                                                .then(Commands.argument("type", StringArgumentType.word())
                                                        .suggests(TCCommands::suggestWarpTypes)
                                                        .executes(context -> changeWarp(context, false, parseWarpKind(StringArgumentType.getString(context, "type"))))))
                                ).then(Commands.literal("set")
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                                .executes(context -> changeWarp(context, true, WarpKind.STICKY))
                                                .then(Commands.argument("type", StringArgumentType.word())
                                                        .suggests(TCCommands::suggestWarpTypes)
                                                        .executes(context -> changeWarp(context, true, parseWarpKind(StringArgumentType.getString(context, "type"))))))))
                ));
        // Because of the redirect, "/thaum ..." and "/tc ..." parse the same children and reach
        // the same executors as "/thaumcraft ...".
        dispatcher.register(Commands.literal("thaum").requires(source -> source.hasPermission(PERMISSION_LEVEL)).redirect(root));
        dispatcher.register(Commands.literal("tc").requires(source -> source.hasPermission(PERMISSION_LEVEL)).redirect(root));
    }

    /**
     * Sends four translated help lines, the last one styled apart for the alias note, with the
     * broadcast flag false so only the source sees them.
     */
    private static int help(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        source.sendSuccess(() -> Component.translatable("command.thaumcraft.help.research"), false);
        source.sendSuccess(() -> Component.translatable("command.thaumcraft.help.aspect"), false);
        source.sendSuccess(() -> Component.translatable("command.thaumcraft.help.warp"), false);
        source.sendSuccess(() -> Component.translatable("command.thaumcraft.help.aliases").withStyle(ChatFormatting.DARK_AQUA), false);
        return 1;
    }

    /**
     * getPlayerOrException throws when the source is not a player. The scan covers a 17x9x17 box
     * around the player's block (±8 horizontally, ±4 vertically) and keeps the research table with
     * the smallest squared distance. Returns 0 with a failure message when no table is found or
     * tryStart refuses, and 1 otherwise.
     */
    private static int testVillagerResearch(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        ResearchTableBlockEntity nearest = null;
        double best = Double.MAX_VALUE;
        BlockPos origin = player.blockPosition();
        // Find the closest research table around the player
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-8, -4, -8), origin.offset(8, 4, 8))) {
            if (!(player.level().getBlockEntity(pos) instanceof ResearchTableBlockEntity table)) {
                continue;
            }
            // Squared distance keeps the ordering without a square root. For example, a table
            // offset (3,0,4) scores 25 and beats one at (0,4,4), which scores 32. Equal scores
            // keep the table found first, because the comparison is strict.
            double distance = pos.distSqr(origin);
            if (distance < best) {
                best = distance;
                nearest = table;
            }
        }
        if (nearest == null || !VillagerResearchAssistant.tryStart(nearest, true)) {
            context.getSource().sendFailure(Component.translatable("command.thaumcraft.villager_assist.failed"));
            return 0;
        }
        // Unlike the other success messages, this one passes true, so it is also broadcast to
        // other operators.
        context.getSource().sendSuccess(() -> Component.translatable("command.thaumcraft.villager_assist.started").withStyle(ChatFormatting.DARK_PURPLE), true);
        return 1;
    }

    private static int invalidArguments(CommandContext<CommandSourceStack> context) {
        context.getSource().sendFailure(Component.translatable("command.thaumcraft.invalid"));
        return 0;
    }

    /**
     * Sends one message per enabled research key. A second pass over the index counts the enabled
     * entries, and that count becomes the command result, so the result equals the number of keys
     * listed.
     */
    private static int listResearch(CommandContext<CommandSourceStack> context) {
        for (TCResearchIndex.Entry entry : TCResearchIndex.entries()) {
            if (TCResearchManager.isResearchEnabled(entry.key())) {
                context.getSource().sendSuccess(() -> Component.literal(entry.key()).withStyle(ChatFormatting.DARK_PURPLE), false);
            }
        }
        return (int) TCResearchIndex.entries().stream().filter(entry -> TCResearchManager.isResearchEnabled(entry.key())).count();
    }

    /**
     * The research word is checked in order: "all" completes everything, "reset" clears the
     * player's research, and any other word must be a key present in the index and enabled. The
     * two keywords are matched case-insensitively before any key lookup. A missing or disabled key
     * returns 0 without syncing or messaging the player.
     */
    private static int changeResearch(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(context, "player");
        String research = StringArgumentType.getString(context, "research");
        if (research.equalsIgnoreCase("all")) {
            TCResearchManager.completeAll(player);
        } else if (research.equalsIgnoreCase("reset")) {
            TCResearchManager.resetResearch(player);
        } else if (TCResearchIndex.entry(research).isPresent() && TCResearchManager.isResearchEnabled(research)) {
            completeWithRequisites(player, research, new HashSet<>());
        } else {
            context.getSource().sendFailure(Component.translatable("command.thaumcraft.research.missing", research));
            return 0;
        }
        // The sync and the notices run only after one of the three successful changes, so the
        // client's research view follows the server's.
        TCNetwork.sendResearchSync(player, false);
        player.sendSystemMessage(Component.translatable("command.thaumcraft.research.updated", context.getSource().getDisplayName()).withStyle(ChatFormatting.DARK_PURPLE));
        context.getSource().sendSuccess(() -> Component.translatable("command.thaumcraft.success").withStyle(ChatFormatting.DARK_PURPLE), false);
        return 1;
    }

    // Completes the research and, recursively, its parents, hidden parents and siblings
    private static void completeWithRequisites(ServerPlayer player, String key, Set<String> visited) {
        // The visited set stops cycles and repeats. A key reached through both a parent and a
        // sibling is completed once, and two siblings that name each other stop here instead of
        // recursing endlessly.
        if (!visited.add(key)) {
            return;
        }
        TCResearchIndex.Entry entry = TCResearchIndex.entry(key).orElse(null);
        // Parents or siblings that name unknown keys are skipped silently rather than failing the
        // command.
        if (entry == null) {
            return;
        }
        // The requested key is completed before its requisites, so completion spreads outward from
        // it: parents first, then hidden parents, then siblings.
        TCResearchManager.complete(player, key, false);
        for (String parent : entry.safeParents()) {
            completeWithRequisites(player, parent, visited);
        }
        for (String parent : entry.safeParentsHidden()) {
            completeWithRequisites(player, parent, visited);
        }
        for (String sibling : entry.safeSiblings()) {
            completeWithRequisites(player, sibling, visited);
        }
    }

    /**
     * The argument type already guarantees an amount of at least 1. With "all", the amount is
     * added to every aspect in Aspect.ordered(). Otherwise findAspect resolves the word, and an
     * unknown word returns 0 before anything changes. The player's message reports the word as
     * typed, not the resolved aspect.
     */
    private static int giveAspect(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(context, "player");
        String requested = StringArgumentType.getString(context, "aspect");
        int amount = IntegerArgumentType.getInteger(context, "amount");
        if (requested.equalsIgnoreCase("all")) {
            for (Aspect aspect : Aspect.ordered()) {
                TCResearchManager.addAspectPool(player, aspect, amount);
            }
        } else {
            Aspect aspect = findAspect(requested);
            if (aspect == null) {
                context.getSource().sendFailure(Component.translatable("command.thaumcraft.aspect.missing", requested));
                return 0;
            }
            TCResearchManager.addAspectPool(player, aspect, amount);
        }
        TCNetwork.sendResearchSync(player, false);
        player.sendSystemMessage(Component.translatable("command.thaumcraft.aspect.granted", context.getSource().getDisplayName(), amount, requested).withStyle(ChatFormatting.DARK_PURPLE));
        context.getSource().sendSuccess(() -> Component.translatable("command.thaumcraft.success").withStyle(ChatFormatting.DARK_PURPLE), false);
        return 1;
    }

    /**
     * When set is true, the set* methods replace the chosen pool's value; otherwise the add*
     * methods apply the amount, which may be negative. All three kinds are handled in both
     * switches, and the sync packet goes out after the change.
     */
    private static int changeWarp(CommandContext<CommandSourceStack> context, boolean set, WarpKind kind) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(context, "player");
        int amount = IntegerArgumentType.getInteger(context, "amount");
        if (set) {
            switch (kind) {
                case PERMANENT -> TCWarpEvents.setPermanentWarp(player, amount);
                case TEMPORARY -> TCWarpEvents.setTemporaryWarp(player, amount);
                case STICKY -> TCWarpEvents.setStickyWarp(player, amount);
            }
        } else {
            switch (kind) {
                case PERMANENT -> TCWarpEvents.addPermanentWarp(player, amount);
                case TEMPORARY -> TCWarpEvents.addTemporaryWarp(player, amount);
                case STICKY -> TCWarpEvents.addStickyWarp(player, amount);
            }
        }
        TCNetwork.sendWarpSync(player);
        // The translation key is built from the lowercased enum name; for example, STICKY gives
        // "command.thaumcraft.warp.kind.sticky".
        Component kindName = Component.translatable("command.thaumcraft.warp.kind." + kind.name().toLowerCase(Locale.ROOT));
        player.sendSystemMessage(Component.translatable(set ? "command.thaumcraft.warp.set" : "command.thaumcraft.warp.add", context.getSource().getDisplayName(), kindName, amount).withStyle(ChatFormatting.DARK_PURPLE));
        context.getSource().sendSuccess(() -> Component.translatable("command.thaumcraft.success").withStyle(ChatFormatting.DARK_PURPLE), false);
        return 1;
    }

    /**
     * The lookup runs in two stages. First, Aspect.get is tried with the lowercased input. If that
     * finds nothing, a case-insensitive scan compares each aspect's name and its display-name
     * string, and the first match in ordered() wins. Null input or no match returns null, which
     * giveAspect reports as a missing aspect.
     */
    public static Aspect findAspect(String value) {
        if (value == null) {
            return null;
        }
        Aspect exact = Aspect.get(value.toLowerCase(Locale.ROOT));
        if (exact != null) {
            return exact;
        }
        for (Aspect aspect : Aspect.ordered()) {
            if (value.equalsIgnoreCase(aspect.getName()) || value.equalsIgnoreCase(aspect.displayName().getString())) {
                return aspect;
            }
        }
        return null;
    }

    /**
     * Only PERM and TEMP, in any letter case, are recognized. Null or any other word, including a
     * typo, falls back to STICKY instead of failing. For example, "/tc warp Steve add 5 tmp"
     * changes sticky warp.
     */
    public static WarpKind parseWarpKind(String value) {
        if (value != null && value.equalsIgnoreCase("PERM")) {
            return WarpKind.PERMANENT;
        }
        if (value != null && value.equalsIgnoreCase("TEMP")) {
            return WarpKind.TEMPORARY;
        }
        return WarpKind.STICKY;
    }

    /**
     * Suggests the keywords "all" and "reset" ahead of the enabled research keys, which are the
     * inputs changeResearch accepts.
     */
    private static CompletableFuture<Suggestions> suggestResearch(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        return SharedSuggestionProvider.suggest(Stream.concat(Stream.of("all", "reset"), TCResearchIndex.entries().stream()
                .map(TCResearchIndex.Entry::key)
                .filter(TCResearchManager::isResearchEnabled)), builder);
    }

    private static CompletableFuture<Suggestions> suggestAspects(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        // Suggests "all" plus each aspect's tag. Typed input is still resolved through findAspect,
        // so names that match its fallbacks also work even though they are not suggested.
        return SharedSuggestionProvider.suggest(Stream.concat(Stream.of("all"), Aspect.ordered().stream().map(Aspect::tag)), builder);
    }

    private static CompletableFuture<Suggestions> suggestWarpTypes(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        // Only the two explicit kinds are offered; sticky warp is reached by leaving out the type.
        return SharedSuggestionProvider.suggest(new String[]{"PERM", "TEMP"}, builder);
    }

    /**
     * Names the warp pool a warp command targets and, through its lowercased name, the translation
     * key used in the player's message.
     */
    public enum WarpKind {
        PERMANENT,
        TEMPORARY,
        STICKY
    }
}
