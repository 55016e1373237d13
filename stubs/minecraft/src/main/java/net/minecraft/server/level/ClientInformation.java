// Stand-in for Minecraft's ClientInformation: the settings a client reports on joining (language, view distance); only the defaults are built.
package net.minecraft.server.level;

public record ClientInformation(String language, int viewDistance) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us", 2);
    }
}
