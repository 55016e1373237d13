// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses a line against it and runs the command.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = parse(root, reader, source, arguments);
        if (node == null || node.getCommand() == null) {
            reader.setCursor(input.length());
            throw new CommandSyntaxException(node == null ? "Unknown or incomplete command" : "Incomplete command", reader);
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /** Finds the node the rest of the line ends on, trying literals before arguments and backing off on failure. */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        // Any whitespace run, including leading whitespace, is skipped; Brigadier requires exactly
        // one space between arguments.
        reader.skipWhitespace();
        if (!reader.canRead()) {
            return node == root ? null : node;
        }
        CommandNode<S> from = node.getRedirect() != null ? node.getRedirect() : node;
        int start = reader.getCursor();
        for (CommandNode<S> child : from.getChildren()) {
            if (!child.canUse(source) || child instanceof ArgumentCommandNode) {
                continue;
            }
            if (reader.readUnquotedString().equals(child.getName())) {
                CommandNode<S> end = parseRest(child, reader, source, arguments);
                if (end != null) {
                    return end;
                }
            }
            reader.setCursor(start);
        }
        // Arguments are tried even after a literal matched the word but led nowhere; Brigadier
        // then considers only that literal.
        for (CommandNode<S> child : from.getChildren()) {
            if (child.canUse(source) && child instanceof ArgumentCommandNode<S, ?> argument) {
                try {
                    Object value = argument.getType().parse(reader);
                    if (!reader.canRead() || Character.isWhitespace(reader.peek())) {
                        Map<String, Object> attempt = new HashMap<>(arguments);
                        attempt.put(argument.getName(), value);
                        CommandNode<S> end = parseRest(child, reader, source, attempt);
                        if (end != null) {
                            // Values read on both sides of a redirect end up in one map for the
                            // command; Brigadier gives the redirected part a separate context.
                            arguments.putAll(attempt);
                            return end;
                        }
                    }
                } catch (CommandSyntaxException ignored) {
                    // try the next sibling
                }
                reader.setCursor(start);
            }
        }
        return null;
    }

    private CommandNode<S> parseRest(CommandNode<S> child, StringReader reader, S source, Map<String, Object> arguments) {
        reader.skipWhitespace();
        if (!reader.canRead()) {
            return child.getRedirect() != null && child.getCommand() == null ? null : child;
        }
        return parse(child, reader, source, arguments);
    }
}
