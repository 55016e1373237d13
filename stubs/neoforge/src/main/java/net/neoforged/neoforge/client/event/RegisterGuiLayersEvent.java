// Stand-in for NeoForge's RegisterGuiLayersEvent: mods insert HUD layers among the game's own or wrap them.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Only the two "above" ways of adding a layer are offered; NeoForge also has registerBelow and
 * registerBelowAll.
 */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    /** The HUD layers by id, in drawing order. */
    private final LinkedHashMap<ResourceLocation, LayeredDraw.Layer> layers;

    public RegisterGuiLayersEvent(LinkedHashMap<ResourceLocation, LayeredDraw.Layer> layers) {
        this.layers = layers;
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        add(id, layer);
        layers.put(id, layer);
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        insert(other, id, layer, true);
    }

    public void wrapLayer(ResourceLocation id, UnaryOperator<LayeredDraw.Layer> wrapper) {
        if (!layers.containsKey(id)) {
            throw new IllegalArgumentException("Attempted to wrap an unregistered GUI layer " + id);
        }
        layers.put(id, wrapper.apply(layers.get(id)));
    }

    private void add(ResourceLocation id, LayeredDraw.Layer layer) {
        if (layer == null) {
            throw new IllegalArgumentException("GUI layer " + id + " is null");
        }
        if (layers.containsKey(id)) {
            throw new IllegalArgumentException("GUI layer " + id + " is already registered");
        }
    }

    private void insert(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer, boolean above) {
        add(id, layer);
        if (!layers.containsKey(other)) {
            throw new IllegalArgumentException("GUI layer " + other + " is not registered");
        }
        LinkedHashMap<ResourceLocation, LayeredDraw.Layer> copy = new LinkedHashMap<>(layers);
        layers.clear();
        for (Map.Entry<ResourceLocation, LayeredDraw.Layer> entry : copy.entrySet()) {
            if (!above && entry.getKey().equals(other)) {
                layers.put(id, layer);
            }
            layers.put(entry.getKey(), entry.getValue());
            if (above && entry.getKey().equals(other)) {
                layers.put(id, layer);
            }
        }
    }
}
