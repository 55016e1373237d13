// Stand-in for Minecraft's HurtByTargetGoal: targets whoever last hurt the mob, optionally alerting its kin.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.AABB;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    private boolean alertSameType;
    private int timestamp;
    private Class<?>[] toIgnoreAlert;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    /**
     * Any live attacker not of an ignored class counts here; Minecraft also runs canAttack on it,
     * which this stub skips.
     */
    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        if (mob.getLastHurtByMobTimestamp() == timestamp || attacker == null || !attacker.isAlive()) {
            return false;
        }
        for (Class<?> ignored : toIgnoreDamage) {
            if (ignored.isAssignableFrom(attacker.getClass())) {
                return false;
            }
        }
        return true;
    }

    public HurtByTargetGoal setAlertOthers(Class<?>... toIgnoreAlert) {
        this.alertSameType = true;
        this.toIgnoreAlert = toIgnoreAlert;
        return this;
    }

    @Override
    public void start() {
        mob.setTarget(mob.getLastHurtByMob());
        targetMob = mob.getTarget();
        timestamp = mob.getLastHurtByMobTimestamp();
        if (alertSameType) {
            alertOthers();
        }
        super.start();
    }

    protected void alertOthers() {
        double range = getFollowDistance();
        AABB box = AABB.unitCubeFromLowerCorner(mob.position()).inflate(range, 10.0, range);
        // Tame mobs are alerted whatever their owner; Minecraft alerts a tame one only if it
        // shares the owner.
        for (Mob other : mob.level().getEntitiesOfClass(mob.getClass(), box, e -> e != mob && e.getTarget() == null)) {
            boolean ignored = false;
            for (Class<?> type : toIgnoreAlert) {
                if (type == other.getClass()) {
                    ignored = true;
                }
            }
            if (!ignored && !other.isAlliedTo(mob.getLastHurtByMob())) {
                alertOther(other, mob.getLastHurtByMob());
            }
        }
    }

    protected void alertOther(Mob other, LivingEntity target) {
        other.setTarget(target);
    }
}
