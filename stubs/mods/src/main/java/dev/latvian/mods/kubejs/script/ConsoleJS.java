// Stand-in for KubeJS's ConsoleJS: the script log of a side, printed to standard output.
package dev.latvian.mods.kubejs.script;

public final class ConsoleJS {
    public static final ConsoleJS SERVER = new ConsoleJS("server");

    private final String side;

    private ConsoleJS(String side) {
        this.side = side;
    }

    public void info(Object message) {
        System.out.println("[KubeJS " + side + "] " + message);
    }

    public void error(Object message) {
        System.out.println("[KubeJS " + side + "] ERROR " + message);
    }
}
