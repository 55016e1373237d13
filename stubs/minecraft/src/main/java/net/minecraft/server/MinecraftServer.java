// Stand-in for Minecraft's MinecraftServer: the stand-in server the launcher starts; it holds the commands and prints feedback to the console.
package net.minecraft.server;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class MinecraftServer implements CommandSource {
    private final Commands commands = new Commands();
    private final java.io.PrintStream console;
    private final net.minecraft.server.players.PlayerList playerList = new net.minecraft.server.players.PlayerList();
    private final java.util.Queue<Runnable> tasks = new java.util.concurrent.ConcurrentLinkedQueue<>();
    private net.minecraft.server.level.ServerLevel overworld;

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

    public net.minecraft.server.players.PlayerList getPlayerList() {
        return playerList;
    }

    /** The stand-in server's one level, created on first use. */
    public net.minecraft.server.level.ServerLevel overworld() {
        if (overworld == null) overworld = new net.minecraft.server.level.ServerLevel(this, net.minecraft.world.level.Level.OVERWORLD);
        return overworld;
    }

    /** Queues work for the server thread; the launcher runs the queue after each command and tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    @Override
    public void sendSystemMessage(Component message) {
        console.println(message.getString());
    }
}
