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
        source.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        source.sendSystemMessage(Component.literal(message.getString()).withStyle(net.minecraft.ChatFormatting.RED));
    }

    public void sendSystemMessage(Component message) {
        source.sendSystemMessage(message);
    }
}
