// Stand-in for Minecraft's SoundType: the sounds a block makes, with volume and pitch.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    /**
     * Vanilla plays the single intentionally_empty event for all five sounds, not
     * block.intentionally_empty ids.
     */
    public static final SoundType EMPTY = vanilla("intentionally_empty", 1.0F, 1.0F);
    public static final SoundType WOOD = vanilla("wood", 1.0F, 1.0F);
    public static final SoundType GRAVEL = vanilla("gravel", 1.0F, 1.0F);
    public static final SoundType GRASS = vanilla("grass", 1.0F, 1.0F);
    public static final SoundType STONE = vanilla("stone", 1.0F, 1.0F);
    public static final SoundType METAL = vanilla("metal", 1.0F, 1.5F);
    public static final SoundType GLASS = vanilla("glass", 1.0F, 1.0F);
    public static final SoundType WOOL = vanilla("wool", 1.0F, 1.0F);
    public static final SoundType SAND = vanilla("sand", 1.0F, 1.0F);
    public static final SoundType SNOW = vanilla("snow", 1.0F, 1.0F);
    public static final SoundType SLIME_BLOCK = vanilla("slime_block", 1.0F, 1.0F);
    public static final SoundType MUD = vanilla("mud", 1.0F, 1.0F);
    public static final SoundType AMETHYST = vanilla("amethyst_block", 1.0F, 1.0F);
    /**
     * Vanilla crops reuse the grass step, hit and fall sounds and place with item.crop.plant, not
     * block.crop ids.
     */
    public static final SoundType CROP = vanilla("crop", 1.0F, 1.0F);

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;
    private final SoundEvent fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound, SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    /**
     * These are new events, not the registered vanilla SoundEvents instances.
     */
    private static SoundType vanilla(String name, float volume, float pitch) {
        return new SoundType(volume, pitch, event(name, "break"), event(name, "step"), event(name, "place"), event(name, "hit"), event(name, "fall"));
    }

    private static SoundEvent event(String name, String action) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + name + "." + action));
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public SoundEvent getBreakSound() {
        return breakSound;
    }

    public SoundEvent getStepSound() {
        return stepSound;
    }

    public SoundEvent getPlaceSound() {
        return placeSound;
    }

    public SoundEvent getHitSound() {
        return hitSound;
    }

    public SoundEvent getFallSound() {
        return fallSound;
    }
}
