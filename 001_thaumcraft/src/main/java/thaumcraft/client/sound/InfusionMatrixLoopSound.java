/*
 * Plays the infuser sound as a looping block sound on an infusion matrix and stops it when that
 * matrix's crafting run ends. The constructor records the matrix's client crafting session, and
 * tick stops the loop if that number changes. Each run therefore needs its own play call.
 */
package thaumcraft.client.sound;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

import thaumcraft.common.blockentities.InfusionMatrixBlockEntity;
import thaumcraft.common.registry.TCSounds;

public final class InfusionMatrixLoopSound extends AbstractTickableSoundInstance {
    private final InfusionMatrixBlockEntity matrix;
    private final int craftingSession;

    private InfusionMatrixLoopSound(InfusionMatrixBlockEntity matrix) {
        super(TCSounds.event("infuser"), SoundSource.BLOCKS, RandomSource.create());
        this.matrix = matrix;
        this.craftingSession = matrix.clientCraftingSession();
        this.looping = true;
        this.delay = 0;
        this.volume = 0.5F;
        this.pitch = 1.0F;
        // Offsetting by 0.5 centres the sound source in the block.
        this.x = matrix.getBlockPos().getX() + 0.5D;
        this.y = matrix.getBlockPos().getY() + 0.5D;
        this.z = matrix.getBlockPos().getZ() + 0.5D;
    }

    public static void play(InfusionMatrixBlockEntity matrix) {
        Minecraft.getInstance().getSoundManager().play(new InfusionMatrixLoopSound(matrix));
    }

    @Override
    public void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        // The level check also ends the sound once the client switches to another level.
        if (matrix.isRemoved()
                || !matrix.crafting()
                || matrix.clientCraftingSession() != craftingSession
                || matrix.getLevel() != minecraft.level) {
            stop();
        }
    }
}
