// Stand-in for Minecraft's EntityArgument: a player argument, by name or @s / @p.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private EntityArgument() {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, Selector.class).findSinglePlayer(context.getSource());
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        String text = reader.getString().substring(start, reader.getCursor());
        if (text.isEmpty()) throw new CommandSyntaxException("Expected a player", reader);
        return new Selector(text);
    }

    /** A parsed player reference, resolved against the server's players when the command runs. */
    public record Selector(String text) {
        public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
            ServerPlayer player = switch (text) {
                case "@s" -> source.getPlayer();
                // @p takes the first listed player here, not the one nearest the source as in
                // Minecraft.
                case "@p" -> source.getServer().getPlayerList().getPlayers().stream().findFirst().orElse(null);
                // Any other text, @a and @r included, is looked up as a player name; Minecraft
                // parses full selectors with their options.
                default -> source.getServer().getPlayerList().getPlayerByName(text);
            };
            if (player == null) throw new CommandSyntaxException("No player was found", new StringReader(text));
            return player;
        }
    }
}
