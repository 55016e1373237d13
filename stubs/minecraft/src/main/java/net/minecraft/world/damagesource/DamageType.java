// Stand-in for Minecraft's DamageType: the data of one kind of damage (message id, exhaustion).
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
    public DamageType(String msgId) {
        this(msgId, 0.1F);
    }
}
