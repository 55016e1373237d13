// Stand-in for Minecraft's client: the window, the open screen, keyboard input, options, sounds and the joined level and player as plain fields; nothing is drawn.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public Screen screen;
    private final Window window = new Window(0L);
    public final Font font = new Font();
    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    private final SoundManager soundManager = new SoundManager();
    /** The level and player shown; null until a level is joined, as on a client at the title screen. */
    public ClientLevel level;
    public LocalPlayer player;
    private ClientPacketListener connection;
    private boolean paused;
    public final ParticleEngine particleEngine = new ParticleEngine(null);
    public final GameRenderer gameRenderer = new GameRenderer();
    public final MouseHandler mouseHandler = new MouseHandler();
    /** What the crosshair points at; null when nothing is targeted. */
    public HitResult hitResult;
    /** The entity the view follows; the player when null. */
    public Entity cameraEntity;
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager(textureManager);
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ItemRenderer itemRenderer = new ItemRenderer(modelManager);
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(modelManager);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final net.minecraft.client.color.block.BlockColors blockColors = new net.minecraft.client.color.block.BlockColors();
    private final net.minecraft.client.color.item.ItemColors itemColors = new net.minecraft.client.color.item.ItemColors();
    private final RenderTarget mainRenderTarget = new RenderTarget(window.getWidth(), window.getHeight());

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    /** Closes the open screen (removed) and opens the new one at the window's GUI size. */
    public void setScreen(Screen newScreen) {
        Screen old = this.screen;
        // A null screen stays null and the mouse is never grabbed or released, unlike the game,
        // which opens the title screen when no level is joined and grabs the mouse when closing a
        // screen in a level.
        this.screen = newScreen;
        if (old != null && old != newScreen) {
            old.removed();
        }
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public ClientPacketListener getConnection() {
        // No setter exists for connection, so this is always null, as in the game only while not
        // connected.
        return connection;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public DeltaTracker getTimer() {
        // The partial tick is always 1, unlike the game's timer, whose partial tick changes from
        // frame to frame.
        return DeltaTracker.ONE;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** Joins the level: particles are then made in it. */
    public void setLevel(ClientLevel level) {
        this.level = level;
        particleEngine.setLevel(level);
    }

    public Entity getCameraEntity() {
        // Falls back to the player while cameraEntity is null, unlike the game, which returns the
        // field itself.
        return cameraEntity != null ? cameraEntity : player;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return ResourceManager.CLASSPATH;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public net.minecraft.client.color.block.BlockColors getBlockColors() {
        return blockColors;
    }

    public net.minecraft.client.color.item.ItemColors getItemColors() {
        return itemColors;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return ((TextureAtlas) textureManager.getTexture(atlas))::getSprite;
    }
}
