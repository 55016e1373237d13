// Stand-in for FML's ModConfig: one registered config file of a mod.
package net.neoforged.fml.config;

public record ModConfig(Type type, IConfigSpec spec, String modId, String fileName) {
    public IConfigSpec getSpec() {
        return spec;
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }
}
