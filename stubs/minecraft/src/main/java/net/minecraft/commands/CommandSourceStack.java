// Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permission, and where feedback goes.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final CommandSource source;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;

    public CommandSourceStack(CommandSource source, int permissionLevel, String textName, MinecraftServer server) {
        this.source = source;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
    }

    /** The player running the command, or null for the console. */
    public net.minecraft.server.level.ServerPlayer getPlayer() {
        return source instanceof net.minecraft.server.level.ServerPlayer player ? player : null;
    }

    public net.minecraft.server.level.ServerPlayer getPlayerOrException() throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        if (getPlayer() == null) throw new com.mojang.brigadier.exceptions.CommandSyntaxException("A player is required to run this command here", new com.mojang.brigadier.StringReader(textName));
        return getPlayer();
    }

    public net.minecraft.world.entity.Entity getEntity() {
        // Only a player counts here; Minecraft's stack returns its entity whatever kind it is, so
        // a non-player entity gives null in this stub.
        return getPlayer();
    }

    public Component getDisplayName() {
        return Component.literal(textName);
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public String getTextName() {
        return textName;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // broadcastToAdmins is ignored and only this source is told; Minecraft also checks whether
        // the source accepts success messages and, when the flag is true, tells other operators.
        source.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        source.sendSystemMessage(Component.literal(message.getString()).withStyle(net.minecraft.ChatFormatting.RED));
    }

    public void sendSystemMessage(Component message) {
        source.sendSystemMessage(message);
    }
}
