/*
 * Registers the mod's sound events: one fire loop, nine guitar sounds and three revolver sounds,
 * each a variable range event whose registry id doubles as its sound location. Two helpers add the
 * guitar. or revolver. prefix to the id. ukulele maps each UkuleleItem.Kind constant to its guitar
 * holder. Holders become usable once register has been called on the mod event bus and the
 * registry event has fired.
 */
package tb.common.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import tb.common.item.UkuleleItem;

public final class TBSounds {
    public static final DeferredRegister<SoundEvent> EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "thaumicbases");

    /**
     * A variable range event has no fixed hearing distance; how far it carries follows from the
     * volume it is played at.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> FIRE_LOOP = EVENTS.register("fire_loop",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumicbases", "fire_loop")));

    /**
     * These fields register in declaration order during class initialisation. GUITAR_SIMPLE, for
     * example, becomes thaumicbases:guitar.simple.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> GUITAR_SIMPLE = guitar("simple");
    public static final DeferredHolder<SoundEvent, SoundEvent> GUITAR_KNOWLEDGE = guitar("knowledge");
    public static final DeferredHolder<SoundEvent, SoundEvent> GUITAR_CALMING = guitar("calming");
    public static final DeferredHolder<SoundEvent, SoundEvent> GUITAR_ELECTRIC = guitar("electric");
    public static final DeferredHolder<SoundEvent, SoundEvent> GUITAR_RESISTANCE = guitar("resistance");
    public static final DeferredHolder<SoundEvent, SoundEvent> GUITAR_BUFFING = guitar("buffing");
    public static final DeferredHolder<SoundEvent, SoundEvent> GUITAR_CONFUSION = guitar("confusion");
    public static final DeferredHolder<SoundEvent, SoundEvent> GUITAR_GROWTH = guitar("growth");
    public static final DeferredHolder<SoundEvent, SoundEvent> GUITAR_LOVE = guitar("love");

    public static final DeferredHolder<SoundEvent, SoundEvent> REVOLVER_SHOT = revolver("shot");
    public static final DeferredHolder<SoundEvent, SoundEvent> REVOLVER_RELOAD = revolver("reload");
    public static final DeferredHolder<SoundEvent, SoundEvent> REVOLVER_NO_AMMO = revolver("no_ammo");

    private TBSounds() {
    }

    private static DeferredHolder<SoundEvent, SoundEvent> guitar(String type) {
        // id is effectively final and captured by the supplier, so the same string names both the
        // registry entry and the sound location, e.g. guitar.love.
        String id = "guitar." + type;
        return EVENTS.register(id,
                () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumicbases", id)));
    }

    private static DeferredHolder<SoundEvent, SoundEvent> revolver(String type) {
        String id = "revolver." + type;
        // Same pattern as guitar: REVOLVER_NO_AMMO ends up as thaumicbases:revolver.no_ammo.
        return EVENTS.register(id,
                () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumicbases", id)));
    }

    public static DeferredHolder<SoundEvent, SoundEvent> ukulele(UkuleleItem.Kind kind) {
        // The switch expression covers each Kind constant with no default, so adding a constant
        // without a matching case here stops compilation. KNOWLEDGE, for example, returns
        // GUITAR_KNOWLEDGE.
        return switch (kind) {
            case SIMPLE -> GUITAR_SIMPLE;
            case KNOWLEDGE -> GUITAR_KNOWLEDGE;
            case CALMING -> GUITAR_CALMING;
            case ELECTRIC -> GUITAR_ELECTRIC;
            case RESISTANCE -> GUITAR_RESISTANCE;
            case BUFFING -> GUITAR_BUFFING;
            case CONFUSION -> GUITAR_CONFUSION;
            case GROWTH -> GUITAR_GROWTH;
            case LOVE -> GUITAR_LOVE;
        };
    }

    public static void register(IEventBus modBus) {
        EVENTS.register(modBus);
    }
}
