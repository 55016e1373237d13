// Stand-in for Minecraft's MinecraftServer: the stand-in server the launcher starts; it holds the commands and prints feedback to the console.
package net.minecraft.server;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class MinecraftServer implements CommandSource {
    private final Commands commands = new Commands();
    private final java.io.PrintStream console;

    public MinecraftServer(java.io.PrintStream console) {
        this.console = console;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console's source: operator level 4, named Server. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, 4, "Server", this);
    }

    @Override
    public void sendSystemMessage(Component message) {
        console.println(message.getString());
    }
}
