/*
 * Declares the armor toggle key, which defaults to U in the mod's own key category, and registers
 * it on the mod event bus. The client tick handler then reads clicks from the public TOGGLE_ARMOR
 * field.
 */
package thaumic.tinkerer.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(modid = "thaumic_tinkerer", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class KamiArmorKeyRegistration {
    public static final KeyMapping TOGGLE_ARMOR = new KeyMapping(
            "key.thaumic_tinkerer.toggle_kami_armor",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_U,
            "key.categories.thaumic_tinkerer");

    private KamiArmorKeyRegistration() {}

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_ARMOR);
    }
}
