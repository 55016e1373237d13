/*
 * Builds the mod's sound events from a fixed list of ids. The static block registers each id with
 * a deferred register and keeps the returned supplier in a map under that same id. Boss sounds get
 * ids of the form boss.<boss>.<name>, and the music id is used as given. register attaches the
 * deferred register to the mod bus, and get resolves an id to its sound.
 */
package thaumcraft.celestial.common.registry;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Sound definitions for Celestial's music and bosses.
 */
public final class CelestialSounds {
    private static final DeferredRegister<SoundEvent> EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "thaumcraftcelestial");
    /**
     * Keys are exactly the registry paths passed to add, and the map is filled only by the static
     * block.
     */
    private static final Map<String, Supplier<SoundEvent>> BY_ID = new HashMap<>();

    static {
        add("music.distant_sky");
        // The first argument is the boss name, and each later one becomes boss.akaza.<name>, for
        // example boss.akaza.jump. Names such as death and spawn repeat across bosses but yield
        // distinct ids.
        addAll("akaza", "bullet_punch", "combo_1_2", "combo_3", "death", "jump",
                "jump_down", "pose_end", "pose_start", "rapid_punch", "run",
                "skill_compass_needle", "smash_annihilation", "smash_annihilation_2",
                "smash_down", "spawn", "straight_punch", "teleport", "walk");
        addAll("dragon", "breath", "death", "hail", "prosperity", "ray_start",
                "ray_vfx", "spawn", "strike_hit", "strike_idle", "tornado");
        addAll("piglin", "piglin_glutton_body_slam", "piglin_glutton_charging",
                "piglin_glutton_damaged_to_stunned", "piglin_glutton_death",
                "piglin_glutton_foot_stomp", "piglin_glutton_healing",
                "piglin_glutton_horizontal_attack", "piglin_glutton_idle",
                "piglin_glutton_minion_atk1", "piglin_glutton_minion_atk2",
                "piglin_glutton_spawn", "piglin_glutton_spin_slam",
                "piglin_glutton_stunned_standing", "piglin_glutton_stunned_to_idle",
                "piglin_glutton_summoning_chant", "piglin_glutton_upchuck",
                "piglin_glutton_vertical_attack", "piglin_glutton_walk");
    }

    private CelestialSounds() {}

    private static void addAll(String boss, String... names) {
        for (String name : names) {
            add("boss." + boss + "." + name);
        }
    }

    private static void add(String id) {
        // A variable-range event has no fixed hearing distance; its range scales with the volume
        // it is played at.
        BY_ID.put(id, EVENTS.register(id, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("thaumcraftcelestial", id))));
    }

    public static SoundEvent get(String id) {
        // An id that was never added returns null from the map, and calling get on it throws a
        // NullPointerException.
        return BY_ID.get(id).get();
    }

    public static void register(IEventBus bus) {
        EVENTS.register(bus);
    }
}
