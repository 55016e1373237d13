// Stand-in for NeoForge's SoundAction: a named kind of sound a fluid type can play.
package net.neoforged.neoforge.common;

public record SoundAction(String name) {
    public static SoundAction get(String name) {
        return new SoundAction(name);
    }
}
