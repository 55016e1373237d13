// Stand-in for NeoForge's IModInfo: a mod's metadata from its neoforge.mods.toml.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    String getDisplayName();

    String getVersion();
}
