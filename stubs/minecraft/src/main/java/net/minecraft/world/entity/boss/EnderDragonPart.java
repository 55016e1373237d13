// Stand-in for Minecraft's EnderDragonPart: one hit box of the dragon, pointing at the dragon.
package net.minecraft.world.entity.boss;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonPart extends Entity {
    public final EnderDragon parentMob;
    public final String name;

    /**
     * Takes no width or height, unlike Minecraft's constructor, which sets the part's size.
     */
    public EnderDragonPart(EnderDragon parentMob, String name) {
        super(parentMob.getType(), parentMob.level());
        this.parentMob = parentMob;
        this.name = name;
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
}
