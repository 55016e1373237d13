package thaumcraft.common.registry;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Sound events under the thaumcraft namespace. Code that builds the same ids itself with
 * SoundEvent.createVariableRangeEvent gets an equal event, so both forms play the same sound.
 */
public final class TCSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(Registries.SOUND_EVENT, "thaumcraft");

    private static final List<String> NAMES = List.of(
            "alembicknock", "brain", "bubble", "cameraclack", "cameraticks", "chant", "crabdeath", "crabtalk", "craftfail",
            "craftstart", "creak", "crystal", "egattack", "egdeath", "egidle", "egscreech", "fire_loop", "fly", "golemironshoot",
            "gore", "heartbeat", "hhoff", "ice", "infuser", "infuserstart", "jacobs", "jar", "key", "learn", "monolith",
            "page", "pech_charge", "pech_death", "pech_hit", "pech_idle", "pech_trade", "roots", "rumble", "runicshieldcharge",
            "runicshieldeffect", "shock", "spill", "squeek", "swarm", "swarmattack", "swing", "tentacle", "tool", "upgrade",
            "urnbreak", "wand", "wandfail", "whispers", "wind", "wispdead", "wisplive", "write", "zap");

    private static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> EVENTS = new LinkedHashMap<>();

    static {
        for (String name : NAMES) {
            EVENTS.put(name, SOUND_EVENTS.register(name,
                    () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", name))));
        }
    }

    private TCSounds() {
    }

    public static void register(IEventBus modEventBus) {
        SOUND_EVENTS.register(modEventBus);
    }

    /**
     * The registered event for this path, or a plain event with the same id for a path not listed
     * here (infusion sounds pass their paths in as variables).
     */
    public static SoundEvent event(String path) {
        DeferredHolder<SoundEvent, SoundEvent> holder = EVENTS.get(path);
        if (holder != null && holder.isBound()) {
            return holder.get();
        }
        return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", path));
    }
}
