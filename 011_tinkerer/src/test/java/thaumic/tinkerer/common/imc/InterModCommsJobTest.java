/*
 * Checks that another mod can add a row to the osmotic enchanter by message. The test registers an
 * enchantment under a foreign namespace and sends an AddOsmoticEnchantment message to the
 * thaumic_tinkerer mod. It then fires that mod's inter-mod processing event and looks for the new
 * entry among those built from the registry.
 */
package thaumic.tinkerer.common.imc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.fml.InterModComms;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.InterModProcessEvent;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.enchantment.OsmoticEnchantments;

class InterModCommsJobTest {

    @Test
    void anotherModsOsmoticEnchantmentRowBecomesAnEnchanterEntry() throws Exception {
        var registry = TTLaunch.level().registryAccess().registryOrThrow(Registries.ENCHANTMENT);
        // Another mod's enchantment, as its data would register it.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("othermod", "swiftness");
        registry.register(ResourceKey.create(Registries.ENCHANTMENT, id),
                new Enchantment(Component.literal("Swiftness"), 1, stack -> true, Set.of()));
        // The message gives the enchantment id, a bar, then comma-separated aspect=amount pairs.
        InterModComms.sendTo("thaumic_tinkerer", "AddOsmoticEnchantment", () -> "othermod:swiftness|ordo=5,aqua=3");
        var container = ModList.get().getModContainerById("thaumic_tinkerer").orElseThrow();

        // post returns the event, and runEnqueuedWork runs any work the handlers queued on it, so
        // the entry exists before it is looked up.
        container.getEventBus().post(new InterModProcessEvent(container)).runEnqueuedWork();

        var entry = OsmoticEnchantments.entries(registry).stream()
                .filter(row -> row.key().location().equals(id))
                .findFirst().orElseThrow();
        // The message's ordo becomes ORDER and aqua becomes WATER, and the amounts 5 and 3 become
        // the entry's base cost.
        assertEquals(5, entry.baseCost().amount(Aspect.ORDER));
        assertEquals(3, entry.baseCost().amount(Aspect.WATER));
    }
}
