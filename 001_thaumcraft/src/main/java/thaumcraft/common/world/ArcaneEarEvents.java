/*
 * Listens for note block plays and passes each note's position, vanilla note id and instrument to
 * ArcaneEarBlockEntity.relay, but only when the event's level is a ServerLevel.
 */
package thaumcraft.common.world;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.NoteBlockEvent;

import thaumcraft.common.blockentities.ArcaneEarBlockEntity;

@EventBusSubscriber(modid = "thaumcraft")
public final class ArcaneEarEvents {
    private ArcaneEarEvents() {}
    @SubscribeEvent public static void notePlayed(NoteBlockEvent.Play event) { if (event.getLevel() instanceof ServerLevel level) ArcaneEarBlockEntity.relay(level, event.getPos(), event.getVanillaNoteId(), event.getInstrument()); }
}
