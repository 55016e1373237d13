// Stand-in for Minecraft's EntityRenderDispatcher: the renderer made for each entity type and player skin, and the camera's facing.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private Map<PlayerSkin.Model, EntityRenderer<?>> playerRenderers = new HashMap<>();
    /**
     * Nothing here writes to this, so it stays the identity rotation; Minecraft sets it from the
     * camera each frame.
     */
    private final Quaternionf cameraOrientation = new Quaternionf();

    /** Makes every renderer from its provider, as a resource reload does. */
    public void createRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers, EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?>> made = new HashMap<>();
        providers.forEach((type, provider) -> made.put(type, provider.create(context)));
        this.renderers = made;
        Map<PlayerSkin.Model, EntityRenderer<?>> skins = new HashMap<>();
        skins.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        skins.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
        this.playerRenderers = skins;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    public Map<EntityType<?>, EntityRenderer<?>> getRenderers() {
        return renderers;
    }

    public Map<PlayerSkin.Model, EntityRenderer<?>> getSkinMap() {
        return playerRenderers;
    }

    public Quaternionf cameraOrientation() {
        return cameraOrientation;
    }
}
