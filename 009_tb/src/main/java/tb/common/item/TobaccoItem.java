/*
 * Each tobacco item carries one Kind, and smoking it through the ITobacco hooks runs a per-kind
 * effect on the server. performTobaccoEffect forwards to performEffect with the smoker's own
 * random source. The silverwood flag strengthens the hunger and knowledge kinds, spares the
 * tainted kind its warp and keeps taint wisps away, while destroysPipe reports a break only for
 * tainted tobacco in a silverwood pipe.
 */
package tb.common.item;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import tb.api.ITobacco;
import thaumcraft.api.ThaumcraftApiHelper;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.entities.WispEntity;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCMobEffects;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.warp.TCWarpEvents;

/**
 * Pipe tobacco. Each kind gives its effect when smoked; a silverwood pipe strengthens some and
 * breaks on tainted tobacco.
 */
public class TobaccoItem extends Item implements ITobacco {
    private final Kind kind;

    public TobaccoItem(Kind kind, Item.Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public Kind kind() {
        return this.kind;
    }

    @Override
    public void performTobaccoEffect(Player smoker, ItemStack tobacco, boolean silverwood) {
        performEffect(smoker, silverwood, smoker.getRandom());
    }

    @Override
    public boolean destroysPipe(Player smoker, ItemStack tobacco, boolean silverwood) {
        return silverwood && this.kind == Kind.TAINTED;
    }

    /**
     * Public so a caller can supply its own random source; on the client nothing happens.
     */
    public void performEffect(Player smoker, boolean silverwood, RandomSource random) {
        Level level = smoker.level();
        if (level.isClientSide) {
            return;
        }
        switch (this.kind) {
            case PILE -> {
                // Plain tobacco has no effect.
            }
            case ELDRITCH -> {
                smoker.addEffect(new MobEffectInstance(TCMobEffects.DEATH_GAZE, 2000, 0));
                ThaumcraftApiHelper.addWarpToPlayer(smoker, 3, true);
            }
            // Amplifier 1 is Strength II, lasting 8000 ticks; mining uses the same numbers for
            // Haste.
            case FIGHTING -> smoker.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 8000, 1));
            // Restores 8 hunger points with a silverwood pipe, 4 otherwise, with a saturation
            // modifier of 0.6.
            case HUNGER -> smoker.getFoodData().eat(silverwood ? 8 : 4, 0.6F);
            case KNOWLEDGE -> {
                // Ten rolls of one aspect, twenty rolls of two with a silverwood pipe.
                int rolls = silverwood ? 20 : 10;
                int amount = silverwood ? 2 : 1;
                List<Aspect> aspects = Aspect.ordered();
                // Each roll picks an aspect uniformly and may repeat one, so a silverwood pipe
                // adds 40 points across the pool, a plain pipe 10.
                for (int roll = 0; roll < rolls; roll++) {
                    TCResearchManager.addAspectPool(smoker, aspects.get(random.nextInt(aspects.size())), amount);
                }
            }
            case MINING -> smoker.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 8000, 1));
            // Temporary warp is set to zero rather than reduced.
            case SANITY -> TCWarpEvents.setTemporaryWarp(smoker, 0);
            case TAINTED -> {
                smoker.addEffect(new MobEffectInstance(TCMobEffects.FLUX_TAINT, 200, 0));
                // The silverwood pipe skips the warp here, but destroysPipe makes it break on this
                // tobacco.
                if (!silverwood) {
                    ThaumcraftApiHelper.addWarpToPlayer(smoker, 1, true);
                }
            }
            case WISPY -> {
                WispEntity wisp = TCEntityTypes.WISP.get().create(level);
                // The entity type can fail to create one; then nothing spawns.
                if (wisp != null) {
                    // With silverwood, taint is filtered out, so the wisp gets any other aspect at
                    // random; it appears one block above the smoker's feet.
                    List<Aspect> aspects = Aspect.ordered().stream()
                            .filter(aspect -> !silverwood || aspect != Aspect.TAINT).toList();
                    wisp.setAspect(aspects.get(random.nextInt(aspects.size())));
                    wisp.moveTo(smoker.getX(), smoker.getY() + 1.0D, smoker.getZ(), 0.0F, 0.0F);
                    level.addFreshEntity(wisp);
                }
            }
        }
    }

    public enum Kind {
        PILE,
        ELDRITCH,
        FIGHTING,
        HUNGER,
        KNOWLEDGE,
        MINING,
        SANITY,
        TAINTED,
        WISPY;

        public String id() {
            // Locale.ROOT keeps the id the same in every system locale; MINING gives
            // tobacco_mining.
            return "tobacco_" + name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
