/*
 * Tints grass and foliage in the magical forest biome a fixed blue on the client when the config
 * option is on. Both injections run at the head of the vanilla averaging methods and cancel them
 * with a constant colour, so no biome blending happens inside that biome. The shared helper finds
 * a client level and checks the biome at the position.
 */
package thaumcraft.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import thaumcraft.common.config.TCClientConfig;
import thaumcraft.common.worldgen.TCBiomes;

@Mixin(BiomeColors.class)
public abstract class BiomeColorsMagicalForestMixin {
    private static final int TC4_BLUE_GRASS = 0x66aacc;
    private static final int TC4_BLUE_FOLIAGE = 0x77ccee;

    /**
     * Returns false when no client level exists, for example before a world is loaded, so the
     * vanilla colour stays.
     */
    private static boolean thaumcraft$inMagicalForest(BlockAndTintGetter level, BlockPos pos) {
        ClientLevel clientLevel = level instanceof ClientLevel direct ? direct : Minecraft.getInstance().level;
        return clientLevel != null && clientLevel.getBiome(pos).is(TCBiomes.MAGICAL_FOREST);
    }

    /**
     * The config check comes first, so the biome lookup is skipped entirely when the option is
     * off.
     */
    @Inject(method = "getAverageGrassColor", at = @At("HEAD"), cancellable = true)
    private static void thaumcraft$blueMagicalForestGrass(BlockAndTintGetter level, BlockPos pos, CallbackInfoReturnable<Integer> callback) {
        // The biome is read from the ClientLevel itself, or from the current client level when the
        // tint getter is another view such as a chunk render region.
        if (TCClientConfig.blueMagicalForest() && thaumcraft$inMagicalForest(level, pos)) {
            // Setting the return value cancels the vanilla method, so this colour is used as is,
            // with no blending with nearby biomes.
            callback.setReturnValue(TC4_BLUE_GRASS);
        }
    }

    @Inject(method = "getAverageFoliageColor", at = @At("HEAD"), cancellable = true)
    private static void thaumcraft$blueMagicalForestFoliage(BlockAndTintGetter level, BlockPos pos, CallbackInfoReturnable<Integer> callback) {
        if (TCClientConfig.blueMagicalForest() && thaumcraft$inMagicalForest(level, pos)) {
            callback.setReturnValue(TC4_BLUE_FOLIAGE);
        }
    }
}
