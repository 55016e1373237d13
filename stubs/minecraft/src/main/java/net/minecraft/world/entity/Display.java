// Stand-in for Minecraft's Display: entities that only show something (text, blocks, items).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    /** A floating text; the text is kept as its saved JSON. */
    public static class TextDisplay extends Display {
        private String text = "";

        public TextDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            if (tag.contains("text")) {
                text = tag.getString("text");
            }
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            tag.putString("text", text);
        }
    }
}
