/*
 * Plays ukulele audio on the client. Each post client tick with a level loaded advances the item's
 * client sound delay. playRecording starts a sound that follows the local player for as long as
 * they keep using a ukulele, and calls for any other player do nothing.
 */
package tb.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import tb.common.item.UkuleleItem;
import tb.common.registry.TBSounds;

@EventBusSubscriber(modid = "thaumicbases", value = Dist.CLIENT)
public final class UkuleleClientEvents {
    private UkuleleClientEvents() {
    }

    @SubscribeEvent
    public static void clientTick(ClientTickEvent.Post event) {
        if (Minecraft.getInstance().level != null) {
            UkuleleItem.tickClientSoundDelay();
        }
    }

    public static void playRecording(Player player, UkuleleItem.Kind kind) {
        if (player instanceof LocalPlayer localPlayer) {
            // The sound event is chosen per ukulele kind from TBSounds.
            Minecraft.getInstance().getSoundManager().play(new RecordingSound(localPlayer, TBSounds.ukulele(kind).get()));
        }
    }

    private static final class RecordingSound extends AbstractTickableSoundInstance {
        private final LocalPlayer player;
        /**
         * Counts consecutive ticks without ukulele use, and is reset to zero on any tick of use.
         */
        private int notUsingTicks;

        private RecordingSound(LocalPlayer player, SoundEvent sound) {
            super(sound, SoundSource.RECORDS, RandomSource.create());
            this.player = player;
            this.volume = 1.0F;
            this.pitch = 1.0F;
            // Because it does not loop, the sound also ends on its own when the recording
            // finishes.
            this.looping = false;
            // Placed at the player before the first tick, so playback starts at their position.
            moveToPlayer();
        }

        @Override
        public void tick() {
            if (player.isRemoved()
                    || player.isDeadOrDying()
                    || !player.isUsingItem()
                    || !(player.getUseItem().getItem() instanceof UkuleleItem)) {
                notUsingTicks++;
                // Stop once the player has not been playing for 8 ticks in a row.
                if (notUsingTicks >= 8) {
                    // Clears the item's client sound delay as well as stopping this sound.
                    UkuleleItem.clearClientSoundDelay();
                    stop();
                }
                // While the item is not in use the position is not updated, so the sound stays
                // where the player last was.
                return;
            }
            notUsingTicks = 0;
            // Follows the player's position on every tick of use.
            moveToPlayer();
        }

        private void moveToPlayer() {
            x = player.getX();
            y = player.getY();
            z = player.getZ();
        }
    }
}
