/*
 * Draws the legacy Thaumcraft mobs through one MobRenderer. On each render call the entity's kind
 * and subtype pick a model, which is stored in the inherited model field. The living-entity
 * pipeline then draws that model, using the scale, texture, render type and shadow chosen by the
 * overrides below. The swarm draws nothing here, and the cultist portal and the wisp skip the
 * model path entirely and are drawn as camera-facing quads. After the body, render adds ritual
 * tethers, the watcher beam, and golem and guardian effects. Every layer added in the constructor
 * runs for every entity, checks the entity itself, and draws over whichever model render last
 * stored.
 */
package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.ChickenModel;
import net.minecraft.client.model.CowModel;
import net.minecraft.client.model.CreeperModel;
import net.minecraft.client.model.EndermanModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PigModel;
import net.minecraft.client.model.SlimeModel;
import net.minecraft.client.model.SpiderModel;
import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.WitchModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import thaumcraft.client.effects.LegacyEffects;
import thaumcraft.client.renderers.VisEnergyLineRenderer;
import thaumcraft.common.entities.BrainyZombieEntity;
import thaumcraft.common.entities.CultistClericEntity;
import thaumcraft.common.entities.CultistPortalEntity;
import thaumcraft.common.entities.EldritchCrabEntity;
import thaumcraft.common.entities.EldritchGolemEntity;
import thaumcraft.common.entities.EldritchGuardianEntity;
import thaumcraft.common.entities.EldritchWardenEntity;
import thaumcraft.common.entities.GiantBrainyZombieEntity;
import thaumcraft.common.entities.LegacyThaumcraftMobEntity;
import thaumcraft.common.entities.LegacyThaumcraftMobKind;
import thaumcraft.common.entities.PechEntity;
import thaumcraft.common.entities.TaintCreeperEntity;
import thaumcraft.common.entities.TaintSheepEntity;
import thaumcraft.common.entities.TaintSporeEntity;
import thaumcraft.common.entities.ThaumicSlimeEntity;
import thaumcraft.common.entities.TravelingTrunkEntity;
import thaumcraft.common.entities.WatcherEntity;

public class LegacyThaumcraftMobRenderer extends MobRenderer<LegacyThaumcraftMobEntity, EntityModel<LegacyThaumcraftMobEntity>> {
    private static final ResourceLocation BRAINY_ZOMBIE = thaumcraftModel("bzombie.png");
    private static final ResourceLocation BRAINY_VILLAGER = thaumcraftModel("bzombievil.png");
    private static final ResourceLocation INHABITED_ZOMBIE = thaumcraftModel("czombie.png");
    private static final ResourceLocation CULTIST = thaumcraftModel("cultist.png");
    /**
     * The knight, leader and cleric reuse the base cultist body texture. Only CultistArmorLayer
     * makes them look different.
     */
    private static final ResourceLocation CULTIST_KNIGHT = CULTIST;
    private static final ResourceLocation CULTIST_LEADER = CULTIST;
    private static final ResourceLocation CULTIST_CLERIC = CULTIST;
    private static final ResourceLocation CULTIST_ROBE_ARMOR = thaumcraftModel("cultist_robe_armor.png");
    private static final ResourceLocation CULTIST_PLATE_ARMOR = thaumcraftModel("cultist_plate_armor.png");
    private static final ResourceLocation CULTIST_LEADER_ARMOR = thaumcraftModel("cultist_leader_armor.png");
    private static final ResourceLocation CULTIST_PORTAL = thaumcraftMisc("cultist_portal.png");
    private static final ResourceLocation ELDRITCH_CRAB = thaumcraftModel("crab.png");
    private static final ResourceLocation ELDRITCH_CRAB_OVERLAY = thaumcraftModel("craboverlay.png");
    private static final ResourceLocation ELDRITCH_GUARDIAN = thaumcraftModel("eldritch_guardian.png");
    private static final ResourceLocation ELDRITCH_GOLEM = thaumcraftModel("eldritch_golem.png");
    private static final ResourceLocation ELDRITCH_WARDEN = thaumcraftModel("eldritch_warden.png");
    private static final ResourceLocation FIRE_BAT = thaumcraftModel("firebat.png");
    private static final ResourceLocation PECH_FORAGER = thaumcraftModel("pech_forage.png");
    private static final ResourceLocation PECH_MAGE = thaumcraftModel("pech_thaum.png");
    private static final ResourceLocation PECH_STALKER = thaumcraftModel("pech_stalker.png");
    private static final ResourceLocation TAINTACLE = thaumcraftModel("taintacle.png");
    private static final ResourceLocation TAINT_CHICKEN = thaumcraftModel("chicken.png");
    private static final ResourceLocation TAINT_COW = thaumcraftModel("cow.png");
    private static final ResourceLocation TAINT_CREEPER = thaumcraftModel("creeper.png");
    private static final ResourceLocation TAINT_PIG = thaumcraftModel("pig.png");
    private static final ResourceLocation TAINT_SHEEP = thaumcraftModel("sheep.png");
    private static final ResourceLocation TAINT_SHEEP_FUR = thaumcraftModel("sheep_fur.png");
    private static final ResourceLocation TAINT_SPIDER = thaumcraftModel("taint_spider.png");
    private static final ResourceLocation TAINT_SPIDER_EYES = thaumcraftModel("taint_spider_eyes.png");
    private static final ResourceLocation TAINT_SPORE = thaumcraftModel("taint_spore.png");
    private static final ResourceLocation TAINT_VILLAGER = thaumcraftModel("villager.png");
    private static final ResourceLocation THAUMIC_SLIME = thaumcraftModel("tslime.png");
    private static final ResourceLocation WATCHER = thaumcraftModel("watcher.png");
    private static final ResourceLocation WATCHER_BEAM = thaumcraftModel("watcher_beam.png");
    private static final ResourceLocation WISP = thaumcraftMisc("wisp.png");
    private static final ResourceLocation TRUNK = thaumcraftModel("trunk.png");
    private static final ResourceLocation TRUNK_ANGRY = thaumcraftModel("trunkangry.png");
    /**
     * This is the vanilla powered-creeper swirl texture, reused by TaintCreeperPowerLayer.
     */
    private static final ResourceLocation CREEPER_ARMOR = ResourceLocation.withDefaultNamespace("textures/entity/creeper/creeper_armor.png");
    /**
     * This is built once, because additive calls RenderType.create and returns a new instance each
     * time. It must stay below WATCHER_BEAM: static fields initialize in declaration order, so a
     * reference placed earlier would see null.
     */
    private static final RenderType WATCHER_BEAM_RENDER_TYPE = additive("thaumcraft_watcher_beam", WATCHER_BEAM);

    /**
     * There is one model instance per family, built once in the constructor and swapped into the
     * inherited model field by modelFor. Every entity of that family shares the instance, so its
     * pose is rewritten on each render call and must not be relied on between calls.
     */
    private final EntityModel<LegacyThaumcraftMobEntity> humanoidModel;
    private final EntityModel<LegacyThaumcraftMobEntity> brainyVillagerModel;
    private final EntityModel<LegacyThaumcraftMobEntity> cultistModel;
    private final EntityModel<LegacyThaumcraftMobEntity> giantModel;
    private final EntityModel<LegacyThaumcraftMobEntity> endermanModel;
    private final EntityModel<LegacyThaumcraftMobEntity> eldritchCrabModel;
    private final EntityModel<LegacyThaumcraftMobEntity> eldritchGuardianModel;
    private final EntityModel<LegacyThaumcraftMobEntity> eldritchGolemModel;
    private final EntityModel<LegacyThaumcraftMobEntity> fireBatModel;
    private final EntityModel<LegacyThaumcraftMobEntity> pechModel;
    private final EntityModel<LegacyThaumcraftMobEntity> taintacleModel;
    private final EntityModel<LegacyThaumcraftMobEntity> taintacleSmallModel;
    private final EntityModel<LegacyThaumcraftMobEntity> taintacleGiantModel;
    private final EntityModel<LegacyThaumcraftMobEntity> taintSheepModel;
    private final EntityModel<LegacyThaumcraftMobEntity> taintSporeModel;
    private final EntityModel<LegacyThaumcraftMobEntity> taintSporeSwarmerModel;
    private final EntityModel<LegacyThaumcraftMobEntity> taintSwarmModel;
    private final EntityModel<LegacyThaumcraftMobEntity> watcherModel;
    private final EntityModel<LegacyThaumcraftMobEntity> wispModel;
    private final EntityModel<LegacyThaumcraftMobEntity> trunkModel;
    private final EntityModel<LegacyThaumcraftMobEntity> witchModel;
    private final EntityModel<LegacyThaumcraftMobEntity> villagerModel;
    private final EntityModel<LegacyThaumcraftMobEntity> spiderModel;
    private final EntityModel<LegacyThaumcraftMobEntity> slimeModel;
    private final EntityModel<LegacyThaumcraftMobEntity> creeperModel;
    private final EntityModel<LegacyThaumcraftMobEntity> chickenModel;
    private final EntityModel<LegacyThaumcraftMobEntity> cowModel;
    private final EntityModel<LegacyThaumcraftMobEntity> pigModel;

    /**
     * Bakes the zombie layer once. The private constructor can then hand that same instance to
     * super as the starting model and also keep it as the fallback in modelFor.
     */
    public LegacyThaumcraftMobRenderer(EntityRendererProvider.Context context) {
        this(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.ZOMBIE)));
    }

    /**
     * Takes the humanoid model as a parameter so that one baked instance goes both to super, which
     * must run before any field is assigned, and into humanoidModel.
     */
    private LegacyThaumcraftMobRenderer(EntityRendererProvider.Context context, EntityModel<LegacyThaumcraftMobEntity> humanoidModel) {
        // 0.45 is the base shadow radius. getShadowRadius replaces it only for the eldritch crab.
        super(context, humanoidModel, 0.45F);
        this.humanoidModel = humanoidModel;
        this.brainyVillagerModel = new HumanoidModel<>(context.bakeLayer(ModelLayers.ZOMBIE_VILLAGER));
        this.cultistModel = new LegacyCultistModel();
        this.giantModel = new HumanoidModel<>(context.bakeLayer(ModelLayers.GIANT));
        this.endermanModel = new EndermanModel<>(context.bakeLayer(ModelLayers.ENDERMAN));
        this.eldritchCrabModel = new LegacyEldritchCrabModel();
        this.eldritchGuardianModel = new LegacyEldritchGuardianModel();
        this.eldritchGolemModel = new LegacyEldritchGolemModel();
        this.fireBatModel = new LegacyFireBatModel<>();
        this.pechModel = new LegacyPechModel();
        // The three taintacle sizes are separate instances of one model class, built with
        // different constructor arguments. modelFor picks between them by kind.
        this.taintacleModel = new LegacyTaintacleModel(10);
        this.taintacleSmallModel = new LegacyTaintacleModel(6);
        this.taintacleGiantModel = new LegacyTaintacleModel(14);
        this.taintSheepModel = new LegacyTaintSheepModel();
        this.taintSporeModel = new LegacyTaintSporeModel();
        this.taintSporeSwarmerModel = new LegacyTaintSporeSwarmerModel();
        this.taintSwarmModel = new LegacyTaintSwarmModel();
        this.watcherModel = new LegacyWatcherModel();
        this.wispModel = new LegacyWispModel();
        this.trunkModel = new LegacyTravelingTrunkModel();
        this.witchModel = new WitchModel<>(context.bakeLayer(ModelLayers.WITCH));
        this.villagerModel = new VillagerModel<>(context.bakeLayer(ModelLayers.VILLAGER));
        this.spiderModel = new SpiderModel<>(context.bakeLayer(ModelLayers.SPIDER));
        this.slimeModel = new SlimeModel<>(context.bakeLayer(ModelLayers.SLIME));
        this.creeperModel = new CreeperModel<>(context.bakeLayer(ModelLayers.CREEPER));
        this.chickenModel = new ChickenModel<>(context.bakeLayer(ModelLayers.CHICKEN));
        this.cowModel = new CowModel<>(context.bakeLayer(ModelLayers.COW));
        this.pigModel = new PigModel<>(context.bakeLayer(ModelLayers.PIG));
        // The inherited pipeline draws layers after the body, in the order they are added here,
        // for every entity this renderer draws. Each layer filters by class or kind itself, so a
        // new layer affects nothing until its own check matches.
        this.addLayer(new CultistArmorLayer(this));
        this.addLayer(new CrabOverlayLayer(this));
        this.addLayer(new WardenEyeLayer(this));
        this.addLayer(new TaintSheepFurLayer(this));
        this.addLayer(new TaintSpiderEyeLayer(this));
        // These two layers take the context so they can bake the vanilla slime-outer and
        // creeper-armor geometry.
        this.addLayer(new ThaumicSlimeOuterLayer(this, context));
        this.addLayer(new TaintCreeperPowerLayer(this, context));
        this.addLayer(new LegacyHeldItemLayer(this, context.getItemInHandRenderer()));
    }

    @Override
    public void render(LegacyThaumcraftMobEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Returning before super.render means the swarm gets no body, no layers and nothing else
        // from the inherited pipeline.
        if (entity.getLegacyKind() == LegacyThaumcraftMobKind.TAINT_SWARM) {
            return;
        }
        // 0xF000F0 packs full block and sky light. The spore's body and layers therefore ignore
        // world lighting, because this value is what reaches super.render.
        if (entity.getLegacyKind() == LegacyThaumcraftMobKind.TAINT_SPORE) {
            packedLight = 0xF000F0;
        }
        // The portal is matched by class rather than kind. It returns before the model swap, so
        // the model field keeps whatever an earlier entity left there.
        if (entity instanceof CultistPortalEntity portalEntity) {
            renderCultistPortal(portalEntity, partialTick, poseStack, buffer);
            return;
        }
        // The wisp is a billboard. renderWisp raises the light it is given to at least full
        // brightness anyway.
        if (entity.getLegacyKind() == LegacyThaumcraftMobKind.WISP) {
            renderWisp(entity, partialTick, poseStack, buffer, packedLight);
            return;
        }
        // This must run before super.render, because the inherited pipeline and every layer's
        // getParentModel read this field. Swapping it per call is what lets one renderer serve
        // every kind.
        this.model = this.modelFor(entity);
        float ritualOffset = 0.0F;
        // Seeding Random with the entity id gives each ritualist a stable phase offset below 1000,
        // so nearby clerics don't bob in step. The sine is scaled by 0.1 and raised by 0.21, so
        // the lift moves between 0.11 and 0.31 blocks. Dividing by 9 gives a period of about 56.5
        // ticks.
        if (entity instanceof CultistClericEntity cleric && cleric.isRitualist()) {
            int offset = new Random(entity.getId()).nextInt(1000);
            ritualOffset = Mth.sin((entity.tickCount + partialTick + offset) / 9.0F) * 0.1F + 0.21F;
        }
        // The push keeps the ritual lift and the warden sink on the body and layers only. The pose
        // is popped before the tether, which adds ritualOffset to its own start point instead.
        poseStack.pushPose();
        poseStack.translate(0.0, ritualOffset, 0.0);
        // A spawning warden is sunk below its origin by its height times timer/150. For example, a
        // timer of 75 hides half the body, and a timer of 150 hides all of it.
        if (entity instanceof EldritchWardenEntity warden && warden.getSpawnTimer() > 0) {
            poseStack.translate(0.0, -entity.getBbHeight() * warden.getSpawnTimer() / 150.0, 0.0);
        }
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        poseStack.popPose();
        // The tether is drawn in entity-origin space, so the anchor is the centre of the ritual
        // home block, raised one block, minus the interpolated position. It is drawn only within
        // 16 blocks (squared length 256 or less). Its last argument ramps from 0 to 1 over the
        // first ten ticks of the entity's life.
        if (entity instanceof CultistClericEntity cleric && cleric.isRitualist()) {
            Vec3 center = entity.getPosition(partialTick);
            Vec3 anchor = Vec3.atCenterOf(cleric.getRitualHome()).add(0.0, 1.0, 0.0).subtract(center);
            if (anchor.lengthSqr() <= 256.0) {
                VisEnergyLineRenderer.renderWispyLine(poseStack, buffer, new Vec3(0.0, entity.getEyeHeight() * 1.2 + ritualOffset, 0.0), anchor, entity.tickCount + partialTick, 0x110011, Math.min(entity.tickCount, 10) / 10.0F);
            }
        }
        // These branches exclude each other by class, so an entity gets at most one of the beam,
        // the golem effects or the sonic ripple.
        if (entity instanceof WatcherEntity watcher) {
            renderWatcherBeam(watcher, partialTick, poseStack, buffer);
        } else if (entity instanceof EldritchGolemEntity golem) {
            LivingEntity target = golem.getBossBeamTarget();
            if (target != null) {
                // The effect is started from the render path, so it happens only on frames where
                // the golem is actually being rendered. It starts only when the returned pulse is
                // positive.
                int pulse = golem.consumeBossBeamPulse();
                if (pulse > 0) {
                    LegacyEffects.golemBossBeam(golem, target, pulse);
                }
            }
            // The arc runs from the golem's mid-height to the centre of the arc target block,
            // expressed relative to the golem's interpolated position, at full alpha.
            if (golem.getArcTicks() > 0) {
                Vec3 center = golem.getPosition(partialTick);
                VisEnergyLineRenderer.renderWispyLine(poseStack, buffer, new Vec3(0.0, golem.getBbHeight() * 0.5, 0.0), Vec3.atCenterOf(golem.getArcTarget()).subtract(center), golem.tickCount + partialTick, 0xA6EFFF, 1.0F);
            }
        } else if (entity instanceof EldritchGuardianEntity guardian && guardian.getSonicTicks() > 0) {
            LegacySonicRippleRenderer.render(guardian, partialTick, poseStack, buffer);
        }
    }

    @Override
    protected void scale(LegacyThaumcraftMobEntity entity, PoseStack poseStack, float partialTickTime) {
        LegacyThaumcraftMobKind kind = entity.getLegacyKind();
        // The base factor comes from the kind's renderScale. The crab is then forced to 1.0
        // whatever its kind reports.
        float scale = kind.renderScale();
        if (kind == LegacyThaumcraftMobKind.ELDRITCH_CRAB) {
            scale = 1.0F;
        }
        // The swell is clamped to [0,1] and raised to the fourth power. For example, 0.5 becomes
        // 0.0625, giving x/z ×1.025 and y ×1.00625. The pulse is taken from the unclamped swell
        // and moves the scale by at most 1% at swell 1. It multiplies x/z and divides y, so the
        // creeper bulges sideways as it squashes.
        if (entity instanceof TaintCreeperEntity creeper) {
            float swell = creeper.flashIntensity(partialTickTime);
            float pulse = 1.0F + Mth.sin(swell * 100.0F) * swell * 0.01F;
            swell = Mth.clamp(swell, 0.0F, 1.0F);
            swell *= swell;
            swell *= swell;
            poseStack.scale(scale * (1.0F + swell * 0.4F) * pulse, scale * (1.0F + swell * 0.1F) / pulse, scale * (1.0F + swell * 0.4F) * pulse);
            return;
        }
        // The size is 0.12 times the spore's display size. The wobble of ±0.025 is added to x/z
        // and subtracted from y, so the spore breathes. For example, display size 1 swings the
        // axes between 0.095 and 0.145. Each axis is floored at 0.05, so a display size near zero
        // never collapses or flips.
        if (entity instanceof TaintSporeEntity spore && kind == LegacyThaumcraftMobKind.TAINT_SPORE) {
            float size = 0.12F * spore.getDisplaySize(partialTickTime);
            float wobble = 0.025F * Mth.sin((entity.tickCount + partialTickTime) * 0.075F);
            poseStack.scale(Math.max(0.05F, size + wobble), Math.max(0.05F, size - wobble), Math.max(0.05F, size + wobble));
            return;
        }
        // Rage multiplies the kind scale, so it stacks with the baby halving below if both checks
        // match.
        if (entity instanceof GiantBrainyZombieEntity giant) {
            scale *= giant.rage();
        }
        if (entity instanceof BrainyZombieEntity brainy && brainy.isBaby()) {
            scale *= 0.5F;
        }
        // The trunk discards the kind scale. Upgrade 1 uses 2/1.33 ≈ 1.50, and anything else uses
        // 2/1.5 ≈ 1.33. At squish 0, base is 1/1.4 ≈ 0.714, so x/z get 0.714×scale and y gets
        // 0.7×scale. At an interpolated squish of 0.5 (halved to 0.25), base is ≈0.571, so the
        // trunk narrows and y rises to 0.875×scale.
        if (entity instanceof TravelingTrunkEntity trunk) {
            float squish = Mth.lerp(partialTickTime, trunk.oldSquish, trunk.squish) / 2.0F;
            float base = 1.0F / (squish + 1.0F) / 1.4F;
            scale = 2.0F / (trunk.upgrade() == 1 ? 1.33F : 1.5F);
            poseStack.scale(base * scale, 0.5F / base * scale, base * scale);
            return;
        }
        // The scale follows the square root of the slime size, and the squish is damped by that
        // size. For example, size 4 gives 2. With no squish base is 1, so every axis is 2.1. As
        // squish grows, x/z shrink and y grows, and each axis gets a flat +0.1. The kind scale is
        // not used here.
        if (entity instanceof ThaumicSlimeEntity slime) {
            float size = (float) Math.sqrt(slime.getSlimeSize());
            float squish = Mth.lerp(partialTickTime, slime.previousSquishFactor, slime.squishFactor) / (size * 0.25F + 1.0F);
            float base = 1.0F / (squish + 1.0F);
            poseStack.scale(base * size + 0.1F, size / base + 0.1F, base * size + 0.1F);
            return;
        }
        // The taint spider is stretched 25% vertically. The mind spider shares the spider model
        // but falls through to uniform scaling.
        if (kind == LegacyThaumcraftMobKind.TAINT_SPIDER) {
            poseStack.scale(scale, scale * 1.25F, scale);
            return;
        }
        // Every other kind is scaled uniformly by the kind factor, after any rage or baby
        // adjustment above.
        poseStack.scale(scale, scale, scale);
    }

    @Override
    protected float getWhiteOverlayProgress(LegacyThaumcraftMobEntity entity, float partialTick) {
        // The flash toggles with each tenth of swell. For example, 0.15 truncates to 1 (odd) and
        // returns 0.5, while 0.25 truncates to 2 (even) and returns 0, so the creeper blinks more
        // and more often as it swells.
        if (entity instanceof TaintCreeperEntity creeper) {
            float swell = creeper.flashIntensity(partialTick);
            return (int) (swell * 10.0F) % 2 == 0 ? 0.0F : Mth.clamp(swell, 0.5F, 1.0F);
        }
        return super.getWhiteOverlayProgress(entity, partialTick);
    }

    @Override
    public ResourceLocation getTextureLocation(LegacyThaumcraftMobEntity entity) {
        // The order sets precedence: an angry trunk, then a villager brainy zombie, then the pech
        // type, then the per-kind table.
        if (entity instanceof TravelingTrunkEntity trunk && trunk.anger() > 0) {
            return TRUNK_ANGRY;
        }
        if (entity instanceof BrainyZombieEntity brainy && brainy.isVillager()) {
            return BRAINY_VILLAGER;
        }
        if (entity instanceof PechEntity pech) {
            // Pech types other than 1 and 2 fall back to the forager texture.
            return switch (pech.getPechType()) {
                case 1 -> PECH_MAGE;
                case 2 -> PECH_STALKER;
                default -> PECH_FORAGER;
            };
        }
        return textureFor(entity.getLegacyKind());
    }

    @Nullable
    @Override
    protected RenderType getRenderType(LegacyThaumcraftMobEntity entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        // These kinds draw through a translucent render type, but only when the body is visible.
        // Invisible or glowing cases are left to the vanilla choice. It goes through
        // getTextureLocation, so subtype textures such as the angry trunk still apply.
        if (bodyVisible && (entity.getLegacyKind() == LegacyThaumcraftMobKind.TAINT_SPORE || entity.getLegacyKind() == LegacyThaumcraftMobKind.TAINT_SPORE_SWARMER
                || entity.getLegacyKind() == LegacyThaumcraftMobKind.TAINTACLE || entity.getLegacyKind() == LegacyThaumcraftMobKind.TAINTACLE_SMALL
                || entity.getLegacyKind() == LegacyThaumcraftMobKind.TAINTACLE_GIANT || entity.getLegacyKind() == LegacyThaumcraftMobKind.WISP
                || entity.getLegacyKind() == LegacyThaumcraftMobKind.THAUMIC_SLIME
                || entity.getLegacyKind() == LegacyThaumcraftMobKind.ELDRITCH_GUARDIAN
                || entity.getLegacyKind() == LegacyThaumcraftMobKind.ELDRITCH_WARDEN
                || entity.getLegacyKind() == LegacyThaumcraftMobKind.ELDRITCH_GOLEM)) {
            return RenderType.entityTranslucent(getTextureLocation(entity));
        }
        return super.getRenderType(entity, bodyVisible, translucent, glowing);
    }

    @Override
    protected float getShadowRadius(LegacyThaumcraftMobEntity entity) {
        // Only the crab's shadow changes, matching its scale being forced to 1.0.
        return entity.getLegacyKind() == LegacyThaumcraftMobKind.ELDRITCH_CRAB ? 1.0F : super.getShadowRadius(entity);
    }

    private EntityModel<LegacyThaumcraftMobEntity> modelFor(LegacyThaumcraftMobEntity entity) {
        LegacyThaumcraftMobKind kind = entity.getLegacyKind();
        // A villager brainy zombie gets the zombie-villager model before the kind switch is
        // checked. Kinds not listed, such as BRAINY_ZOMBIE and INHABITED_ZOMBIE, fall to the
        // humanoid default.
        if (entity instanceof BrainyZombieEntity brainy && brainy.isVillager()) {
            return brainyVillagerModel;
        }
        return switch (kind) {
            case GIANT_BRAINY_ZOMBIE -> giantModel;
            case CULTIST, CULTIST_KNIGHT, CULTIST_LEADER, CULTIST_CLERIC -> cultistModel;
            case PECH -> pechModel;
            case TAINT_VILLAGER -> villagerModel;
            case ELDRITCH_CRAB -> eldritchCrabModel;
            // The guardian and warden share one model instance. WardenEyeLayer relies on this,
            // drawing the warden's eye through that same parent model.
            case ELDRITCH_GUARDIAN, ELDRITCH_WARDEN -> eldritchGuardianModel;
            case ELDRITCH_GOLEM -> eldritchGolemModel;
            case WATCHER -> watcherModel;
            case WISP -> wispModel;
            case TRAVELING_TRUNK -> trunkModel;
            case TAINT_SPIDER, MIND_SPIDER -> spiderModel;
            case TAINT_SWARM -> taintSwarmModel;
            case TAINT_SPORE -> taintSporeModel;
            case TAINT_SPORE_SWARMER -> taintSporeSwarmerModel;
            case TAINTACLE -> taintacleModel;
            case TAINTACLE_SMALL -> taintacleSmallModel;
            case TAINTACLE_GIANT -> taintacleGiantModel;
            case CULTIST_PORTAL -> wispModel;
            case THAUMIC_SLIME -> slimeModel;
            case TAINT_CREEPER -> creeperModel;
            case FIRE_BAT -> fireBatModel;
            case TAINT_CHICKEN -> chickenModel;
            case TAINT_COW -> cowModel;
            case TAINT_PIG -> pigModel;
            case TAINT_SHEEP -> taintSheepModel;
            default -> humanoidModel;
        };
    }

    private static ResourceLocation textureFor(LegacyThaumcraftMobKind kind) {
        // This switch expression over the enum has no default, so Java requires it to cover every
        // constant. Adding a kind without a case here will not compile.
        return switch (kind) {
            case FIRE_BAT -> FIRE_BAT;
            case TAINT_CHICKEN -> TAINT_CHICKEN;
            case TAINT_COW -> TAINT_COW;
            case TAINT_CREEPER -> TAINT_CREEPER;
            case TAINT_PIG -> TAINT_PIG;
            case TAINT_SHEEP -> TAINT_SHEEP;
            // The mind spider and the swarm reuse the taint spider texture.
            case TAINT_SPIDER, MIND_SPIDER, TAINT_SWARM -> TAINT_SPIDER;
            case TAINT_SPORE, TAINT_SPORE_SWARMER -> TAINT_SPORE;
            case TAINT_VILLAGER -> TAINT_VILLAGER;
            case TAINTACLE, TAINTACLE_SMALL, TAINTACLE_GIANT -> TAINTACLE;
            case THAUMIC_SLIME -> THAUMIC_SLIME;
            case CULTIST -> CULTIST;
            case CULTIST_KNIGHT -> CULTIST_KNIGHT;
            case CULTIST_LEADER -> CULTIST_LEADER;
            case CULTIST_CLERIC -> CULTIST_CLERIC;
            case CULTIST_PORTAL -> CULTIST_PORTAL;
            case ELDRITCH_CRAB -> ELDRITCH_CRAB;
            case ELDRITCH_GUARDIAN -> ELDRITCH_GUARDIAN;
            case ELDRITCH_WARDEN -> ELDRITCH_WARDEN;
            case ELDRITCH_GOLEM -> ELDRITCH_GOLEM;
            case PECH -> PECH_FORAGER;
            case BRAINY_ZOMBIE, GIANT_BRAINY_ZOMBIE -> BRAINY_ZOMBIE;
            case WATCHER -> WATCHER;
            case INHABITED_ZOMBIE -> INHABITED_ZOMBIE;
            case TRAVELING_TRUNK -> TRUNK;
            case WISP -> WISP;
        };
    }

    /**
     * For example, "bzombie.png" becomes thaumcraft:textures/models/bzombie.png.
     */
    private static ResourceLocation thaumcraftModel(String path) {
        return ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/" + path);
    }

    private static ResourceLocation thaumcraftMisc(String path) {
        return ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/" + path);
    }

    private static ResourceLocation compatModel(String path) {
        return ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/compat/" + path);
    }

    /**
     * Returns null for kinds outside the cultist family, and CultistArmorLayer skips drawing on
     * null. The cleric shares the robe with the plain cultist.
     */
    @Nullable
    private static ResourceLocation cultistArmorTexture(LegacyThaumcraftMobKind kind) {
        return switch (kind) {
            case CULTIST, CULTIST_CLERIC -> CULTIST_ROBE_ARMOR;
            case CULTIST_KNIGHT -> CULTIST_PLATE_ARMOR;
            case CULTIST_LEADER -> CULTIST_LEADER_ARMOR;
            default -> null;
        };
    }

    /**
     * These are the same four kinds that get a non-null armor texture and the shared cultist
     * model.
     */
    private static boolean isCultistFamily(LegacyThaumcraftMobKind kind) {
        return kind == LegacyThaumcraftMobKind.CULTIST
                || kind == LegacyThaumcraftMobKind.CULTIST_CLERIC
                || kind == LegacyThaumcraftMobKind.CULTIST_KNIGHT
                || kind == LegacyThaumcraftMobKind.CULTIST_LEADER;
    }

    private static void renderWatcherBeam(WatcherEntity entity, float partialTick, PoseStack poseStack, MultiBufferSource buffer) {
        LivingEntity target = entity.getBeamTarget();
        if (target == null) {
            return;
        }
        // The beam is built relative to the watcher's interpolated origin. It starts at eye height
        // and aims at the target's mid-height, matching the pose stack this is drawn in.
        Vec3 from = entity.getPosition(partialTick);
        Vec3 start = new Vec3(0.0, entity.getEyeHeight(), 0.0);
        Vec3 end = target.getPosition(partialTick).add(0.0, target.getBbHeight() * 0.5, 0.0).subtract(from);
        Vec3 delta = end.subtract(start);
        double distance = delta.length();
        // A near-zero distance would make the normalization below divide by zero.
        if (distance < 0.0001) {
            return;
        }
        Vec3 direction = delta.scale(1.0 / distance);
        // The end is pushed one block past the target so the beam visibly passes through it.
        end = start.add(direction.scale(distance + 1.0));
        // The first side vector is perpendicular to the beam and the world up axis. A nearly
        // vertical beam makes that cross product vanish, so the X axis is used instead.
        Vec3 normalOne = direction.cross(new Vec3(0.0, 1.0, 0.0));
        if (normalOne.lengthSqr() < 0.000001) {
            normalOne = direction.cross(new Vec3(1.0, 0.0, 0.0));
        }
        // Two perpendicular planes, each 0.4 wide (±0.2), form an X-shaped cross-section. The
        // render type disables culling, so both faces of each plane are drawn.
        normalOne = normalOne.normalize().scale(0.2);
        Vec3 normalTwo = direction.cross(normalOne).normalize().scale(0.2);
        float progress = entity.getBeamProgress(partialTick);
        // The colour ramps with progress squared. At 0 it is (64,32,128). At 0.5 it is
        // (124,80,112). At 1, red clamps from 304 to 255, giving (255,224,64).
        int red = Mth.clamp(64 + (int) (progress * progress * 240.0F), 0, 255);
        int green = Mth.clamp(32 + (int) (progress * progress * 192.0F), 0, 255);
        int blue = Mth.clamp(128 - (int) (progress * progress * 64.0F), 0, 255);
        float scroll = entity.level().getGameTime() + partialTick;
        // The * and % operators bind left to right, so this is (scroll×0.5) mod 1, which keeps v1
        // in [-1,0) and scrolls the texture. v2 repeats it 2.5 times per block. For example, a
        // distance of 3 gives v2 = 10 + v1.
        float v1 = -1.0F + scroll * 0.5F % 1.0F;
        float v2 = (float) (distance + 1.0) * 2.5F + v1;
        VertexConsumer consumer = buffer.getBuffer(WATCHER_BEAM_RENDER_TYPE);
        PoseStack.Pose pose = poseStack.last();
        beamPlane(consumer, pose, start, end, normalOne, 0.0F, 0.4999F, v1, v2, red, green, blue);
        beamPlane(consumer, pose, start, end, normalTwo, 0.0F, 0.4999F, v1, v2, red, green, blue);
        // The cap corners lie on the diagonals between the two normals. 0.282 is about 0.2×√2, so
        // the cap is a 0.4-wide square whose edges meet the plane edges at the beam's tip.
        Vec3 capX = normalOne.add(normalTwo).normalize().scale(0.282);
        Vec3 capZ = normalOne.subtract(normalTwo).normalize().scale(0.282);
        // The cap switches between two vertical halves of the right half of the texture on
        // alternate ticks. The planes use only the left half.
        float capV = (entity.tickCount & 1) == 0 ? 0.0F : 0.5F;
        beamVertex(consumer, pose, end.add(capX), 0.5F, capV + 0.5F, red, green, blue, 255);
        beamVertex(consumer, pose, end.add(capZ), 1.0F, capV + 0.5F, red, green, blue, 255);
        beamVertex(consumer, pose, end.subtract(capX), 1.0F, capV, red, green, blue, 255);
        beamVertex(consumer, pose, end.subtract(capZ), 0.5F, capV, red, green, blue, 255);
    }

    /**
     * Builds one quad from start to end, shifted by ±offset. The u range passed in runs from 0 to
     * just under 0.5, staying inside the half the caps don't use.
     */
    private static void beamPlane(VertexConsumer consumer, PoseStack.Pose pose, Vec3 start, Vec3 end, Vec3 offset, float u0, float u1, float v0, float v1, int red, int green, int blue) {
        beamVertex(consumer, pose, end.subtract(offset), u1, v1, red, green, blue, 255);
        beamVertex(consumer, pose, start.subtract(offset), u1, v0, red, green, blue, 255);
        beamVertex(consumer, pose, start.add(offset), u0, v0, red, green, blue, 255);
        beamVertex(consumer, pose, end.add(offset), u0, v1, red, green, blue, 255);
    }

    /**
     * The vertex is drawn at full brightness with no overlay. The up normal is transformed by the
     * pose, as the NEW_ENTITY format expects.
     */
    private static void beamVertex(VertexConsumer consumer, PoseStack.Pose pose, Vec3 position, float u, float v, int red, int green, int blue, int alpha) {
        consumer.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
                .setColor(red, green, blue, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    /**
     * This uses the translucent emissive shader with additive blending, so the beam brightens what
     * is behind it. Depth is tested but not written (colour write only), so the beam never hides
     * later geometry. Culling is off, so both faces show.
     */
    private static RenderType additive(String name, ResourceLocation texture) {
        return RenderType.create(name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 512, false, true,
                RenderType.CompositeState.builder()
                        .setShaderState(RenderStateShard.RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER)
                        .setTextureState(new RenderStateShard.TextureStateShard(texture, false, false))
                        .setTransparencyState(RenderStateShard.ADDITIVE_TRANSPARENCY)
                        .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                        .setCullState(RenderStateShard.NO_CULL)
                        .setLightmapState(RenderStateShard.LIGHTMAP)
                        .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                        .createCompositeState(false));
    }

    private static void renderWisp(LegacyThaumcraftMobEntity entity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float tick = entity.tickCount + partialTick;
        // The wisp texture is a 4×4 atlas played one frame per tick. For example, frame 6 takes
        // column 6&3 = 2 (u 0.5–0.75) and row 6>>2 = 1 (v 0.25–0.5).
        int frame = (int) tick & 15;
        float uLeft = (frame & 3) * 0.25F;
        float uRight = uLeft + 0.25F;
        float vTop = (frame >> 2) * 0.25F;
        float vBottom = vTop + 0.25F;
        // The size pulses between 0.66 and 0.84 half-width.
        float size = 0.75F + Mth.sin(tick * 0.22F) * 0.09F;
        // The wisp goes fully opaque while hurt.
        int alpha = entity.hurtTime > 0 ? 255 : 210;
        poseStack.pushPose();
        // The quad is centred at 58% of the bounding height. It is rotated by the camera rotation,
        // then turned 180° about Y, so it always faces the viewer.
        poseStack.translate(0.0F, entity.getBbHeight() * 0.58F, 0.0F);
        poseStack.mulPose(Minecraft.getInstance().gameRenderer.getMainCamera().rotation());
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(WISP));
        Matrix4f matrix = poseStack.last().pose();
        // Taking the larger packed value keeps the wisp at full brightness in any light.
        int light = Math.max(packedLight, 0xF000F0);
        addBillboardVertex(consumer, matrix, -size, -size, 0.0F, uRight, vBottom, 170, 230, 255, alpha, light);
        addBillboardVertex(consumer, matrix, size, -size, 0.0F, uLeft, vBottom, 170, 230, 255, alpha, light);
        addBillboardVertex(consumer, matrix, size, size, 0.0F, uLeft, vTop, 170, 230, 255, alpha, light);
        addBillboardVertex(consumer, matrix, -size, size, 0.0F, uRight, vTop, 170, 230, 255, alpha, light);
        // The core is a smaller white quad offset 0.01 in z so it does not z-fight with the outer
        // quad. It always samples the bottom-left cell (u 0–0.25, v 0.75–1), whatever the
        // animation frame.
        float core = size * 0.52F;
        addBillboardVertex(consumer, matrix, -core, -core, -0.01F, 0.0F, 1.0F, 255, 255, 255, 180, light);
        addBillboardVertex(consumer, matrix, core, -core, -0.01F, 0.25F, 1.0F, 255, 255, 255, 180, light);
        addBillboardVertex(consumer, matrix, core, core, -0.01F, 0.25F, 0.75F, 255, 255, 255, 180, light);
        addBillboardVertex(consumer, matrix, -core, core, -0.01F, 0.0F, 0.75F, 255, 255, 255, 180, light);
        poseStack.popPose();
    }

    private static void renderCultistPortal(CultistPortalEntity entity, float partialTick, PoseStack poseStack, MultiBufferSource buffer) {
        float height = 1.5F;
        // The opening grows one unit per tick up to 50. Since the width is opening/50 × 1.3, the
        // portal reaches its full half-width of 1.3 after 50 ticks.
        int opening = (int) Math.min(50.0F, entity.tickCount + partialTick);
        if (entity.hurtTime > 0) {
            // A hit is mapped to degrees as hurtTime×72 and then put through a sine. This shrinks
            // the height by up to 0.25 and shifts the opening by up to ±6.
            double hurt = Math.sin(Math.toRadians(entity.hurtTime * 72.0));
            height -= (float) (hurt / 4.0);
            opening = (int) (opening + hurt * 6.0);
        }
        if (entity.pulse > 0) {
            // The pulse is handled the same way at 36° per unit, raising the height by up to 0.25
            // and shifting the opening by up to ±12.
            double pulse = Math.sin(Math.toRadians(entity.pulse * 36.0));
            height += (float) (pulse / 4.0);
            opening = (int) (opening + pulse * 12.0);
        }
        float width = opening / 50.0F * 1.3F;
        // Despite its name, health holds the fraction of health lost, and damage is a third of it,
        // so damage is at most 1/3. That bound keeps both sine divisors at least 1 (5−4 and 6−5).
        // At half health, damage ≈0.167, so effect1 swings between 0 and 0.333 and alpha dips to
        // about 0.67. At full health both effects are zero.
        float health = 1.0F - entity.getHealth() / entity.getMaxHealth();
        float damage = health / 3.0F;
        float effect1 = Mth.sin(entity.tickCount / (5.0F - 12.0F * damage)) * damage + damage;
        float effect2 = Mth.sin(entity.tickCount / (6.0F - 15.0F * damage)) * damage + damage;
        float alpha = 1.0F - effect1;
        height -= effect1 / 4.0F;
        width -= effect2 / 3.0F;
        // The frame comes from wall-clock time, not ticks: a new frame every 50 ms (50,000,000
        // ns), counting down from 15 to 0. Each frame is a strip 1/16 wide.
        int frame = 15 - (int) (System.nanoTime() / 50000000L % 16L);
        float uLeft = frame / 16.0F;
        float uRight = uLeft + 0.0625F;
        // Damage can take alpha below full, so it is clamped to the 0–255 range the vertex colour
        // takes.
        int alphaInt = Mth.clamp((int) (alpha * 255.0F), 0, 255);
        poseStack.pushPose();
        poseStack.translate(0.0F, entity.getBbHeight() * 0.5F, 0.0F);
        poseStack.mulPose(Minecraft.getInstance().gameRenderer.getMainCamera().rotation());
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(CULTIST_PORTAL));
        Matrix4f matrix = poseStack.last().pose();
        // The portal is always drawn at full brightness, whatever the light passed into render.
        addPortalVertex(consumer, matrix, -width, -height, 0.0F, uRight, 1.0F, alphaInt, 0xF000F0);
        addPortalVertex(consumer, matrix, width, -height, 0.0F, uLeft, 1.0F, alphaInt, 0xF000F0);
        addPortalVertex(consumer, matrix, width, height, 0.0F, uLeft, 0.0F, alphaInt, 0xF000F0);
        addPortalVertex(consumer, matrix, -width, height, 0.0F, uRight, 0.0F, alphaInt, 0xF000F0);
        poseStack.popPose();
    }

    private static void addPortalVertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, float u, float v, int alpha, int packedLight) {
        // Portal vertices are untinted white, so only alpha varies.
        addBillboardVertex(consumer, matrix, x, y, z, u, v, 255, 255, 255, alpha, packedLight);
    }

    private static void addBillboardVertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, float u, float v, int red, int green, int blue, int alpha, int packedLight) {
        // The normal is set without the pose transform, as a fixed up vector.
        consumer.addVertex(matrix, x, y, z)
                .setColor(red, green, blue, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight)
                .setNormal(0.0F, 1.0F, 0.0F);
    }

    private static final class LegacyHeldItemLayer extends RenderLayer<LegacyThaumcraftMobEntity, EntityModel<LegacyThaumcraftMobEntity>> {
        private final ItemInHandRenderer itemRenderer;

        private LegacyHeldItemLayer(RenderLayerParent<LegacyThaumcraftMobEntity, EntityModel<LegacyThaumcraftMobEntity>> parent, ItemInHandRenderer itemRenderer) {
            super(parent);
            this.itemRenderer = itemRenderer;
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, LegacyThaumcraftMobEntity entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // The held-item layer depends on the model render last stored. Models that are not
            // ArmedModel, such as the vanilla spider or slime models, draw no items.
            if (!(getParentModel() instanceof ArmedModel armedModel)) {
                return;
            }
            // Maps items to physical arms. A right-handed mob holds its main-hand item in the
            // right arm and its offhand item in the left, and a left-handed mob the reverse.
            boolean mainRight = entity.getMainArm() == HumanoidArm.RIGHT;
            ItemStack first = mainRight ? entity.getOffhandItem() : entity.getMainHandItem();
            ItemStack second = mainRight ? entity.getMainHandItem() : entity.getOffhandItem();
            // If both hands are empty the layer returns before touching the pose stack.
            if (first.isEmpty() && second.isEmpty()) {
                return;
            }
            poseStack.pushPose();
            renderArm(entity, armedModel, second, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, HumanoidArm.RIGHT, poseStack, buffer, packedLight);
            renderArm(entity, armedModel, first, ItemDisplayContext.THIRD_PERSON_LEFT_HAND, HumanoidArm.LEFT, poseStack, buffer, packedLight);
            poseStack.popPose();
        }

        private void renderArm(LegacyThaumcraftMobEntity entity, ArmedModel model, ItemStack stack, ItemDisplayContext context, HumanoidArm arm, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
            if (stack.isEmpty()) {
                return;
            }
            poseStack.pushPose();
            // After moving to the model's hand, it applies the same rotations and offset as
            // vanilla's held-item layer. The x offset is mirrored by ±1/16 for the left arm.
            model.translateToHand(arm, poseStack);
            poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
            boolean left = arm == HumanoidArm.LEFT;
            poseStack.translate((left ? -1.0F : 1.0F) / 16.0F, 0.125F, -0.625F);
            itemRenderer.renderItem(entity, stack, context, left, poseStack, buffer, packedLight);
            poseStack.popPose();
        }
    }

    private static final class TaintSheepFurLayer extends RenderLayer<LegacyThaumcraftMobEntity, EntityModel<LegacyThaumcraftMobEntity>> {
        /**
         * The fur uses its own model instance, built with the flag set, so it can be posed
         * independently of the shared body model.
         */
        private final LegacyTaintSheepModel furModel = new LegacyTaintSheepModel(true);

        private TaintSheepFurLayer(RenderLayerParent<LegacyThaumcraftMobEntity, EntityModel<LegacyThaumcraftMobEntity>> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, LegacyThaumcraftMobEntity entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // Sheared or invisible sheep draw no fur.
            if (!(entity instanceof TaintSheepEntity sheep) || sheep.isSheared() || entity.isInvisible()) {
                return;
            }
            // Copying properties from the parent, then preparing and animating with the same
            // arguments, makes the fur follow the body's exact pose.
            getParentModel().copyPropertiesTo(furModel);
            furModel.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
            furModel.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(TAINT_SHEEP_FUR));
            furModel.renderToBuffer(poseStack, consumer, packedLight, LivingEntityRenderer.getOverlayCoords(entity, 0.0F), -1);
        }
    }

    private static final class TaintSpiderEyeLayer extends RenderLayer<LegacyThaumcraftMobEntity, EntityModel<LegacyThaumcraftMobEntity>> {
        private TaintSpiderEyeLayer(RenderLayerParent<LegacyThaumcraftMobEntity, EntityModel<LegacyThaumcraftMobEntity>> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, LegacyThaumcraftMobEntity entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // Only the taint spider gets glowing eyes. The mind spider, though it shares the
            // model, does not.
            if (entity.getLegacyKind() != LegacyThaumcraftMobKind.TAINT_SPIDER || entity.isInvisible()) {
                return;
            }
            VertexConsumer consumer = buffer.getBuffer(RenderType.eyes(TAINT_SPIDER_EYES));
            // This redraws the current parent model, the spider model for this kind, through the
            // eyes render type at full brightness.
            getParentModel().renderToBuffer(poseStack, consumer, 0xF000F0, OverlayTexture.NO_OVERLAY, -1);
        }
    }

    private static final class ThaumicSlimeOuterLayer extends RenderLayer<LegacyThaumcraftMobEntity, EntityModel<LegacyThaumcraftMobEntity>> {
        private final EntityModel<LegacyThaumcraftMobEntity> outerModel;

        private ThaumicSlimeOuterLayer(RenderLayerParent<LegacyThaumcraftMobEntity, EntityModel<LegacyThaumcraftMobEntity>> parent, EntityRendererProvider.Context context) {
            super(parent);
            // The inner body is the SLIME layer drawn by slimeModel. This adds the SLIME_OUTER
            // shell over it with the same texture, translucent.
            this.outerModel = new SlimeModel<>(context.bakeLayer(ModelLayers.SLIME_OUTER));
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, LegacyThaumcraftMobEntity entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // Invisible slimes draw no shell.
            if (!(entity instanceof ThaumicSlimeEntity) || entity.isInvisible()) {
                return;
            }
            // Like the sheep fur, the shell copies the parent's properties and animation state so
            // it moves with the inner body.
            getParentModel().copyPropertiesTo(outerModel);
            outerModel.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
            outerModel.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(THAUMIC_SLIME));
            outerModel.renderToBuffer(poseStack, consumer, packedLight, LivingEntityRenderer.getOverlayCoords(entity, 0.0F), -1);
        }
    }

    private static final class TaintCreeperPowerLayer extends RenderLayer<LegacyThaumcraftMobEntity, EntityModel<LegacyThaumcraftMobEntity>> {
        private final EntityModel<LegacyThaumcraftMobEntity> armorModel;

        private TaintCreeperPowerLayer(RenderLayerParent<LegacyThaumcraftMobEntity, EntityModel<LegacyThaumcraftMobEntity>> parent, EntityRendererProvider.Context context) {
            super(parent);
            this.armorModel = new CreeperModel<>(context.bakeLayer(ModelLayers.CREEPER_ARMOR));
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, LegacyThaumcraftMobEntity entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // The swirl is drawn only when the creeper is powered. This layer does not check
            // invisibility.
            if (!(entity instanceof TaintCreeperEntity creeper) || !creeper.powered()) {
                return;
            }
            // time×0.01 mod 1 scrolls the swirl texture once every 100 ticks.
            float time = entity.tickCount + partialTick;
            armorModel.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
            getParentModel().copyPropertiesTo(armorModel);
            armorModel.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            VertexConsumer consumer = buffer.getBuffer(RenderType.energySwirl(CREEPER_ARMOR, time * 0.01F % 1.0F, time * 0.01F % 1.0F));
            // The 0xFF808080 tint draws the swirl at half brightness and full alpha.
            armorModel.renderToBuffer(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY, 0xFF808080);
        }
    }

    private static final class CultistArmorLayer extends RenderLayer<LegacyThaumcraftMobEntity, EntityModel<LegacyThaumcraftMobEntity>> {
        private final LegacyCultistRobeArmorModel robeModel = new LegacyCultistRobeArmorModel();
        private final LegacyCultistKnightArmorModel knightModel = new LegacyCultistKnightArmorModel();
        private final LegacyCultistLeaderArmorModel leaderModel = new LegacyCultistLeaderArmorModel();

        private CultistArmorLayer(RenderLayerParent<LegacyThaumcraftMobEntity, EntityModel<LegacyThaumcraftMobEntity>> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, LegacyThaumcraftMobEntity entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // Non-cultists and invisible cultists draw no armor.
            if (!isCultistFamily(entity.getLegacyKind()) || entity.isInvisible()) {
                return;
            }
            ResourceLocation texture = cultistArmorTexture(entity.getLegacyKind());
            if (texture == null) {
                return;
            }
            // The armor model is picked by kind. The cleric and the plain cultist fall to the
            // robe.
            EntityModel<LegacyThaumcraftMobEntity> model = switch (entity.getLegacyKind()) {
                case CULTIST_KNIGHT -> knightModel;
                case CULTIST_LEADER -> leaderModel;
                default -> robeModel;
            };
            // Only setupAnim is called, so the armor poses from the animation arguments alone,
            // without copying properties from the body model.
            model.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(texture));
            model.renderToBuffer(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY, -1);
        }
    }

    private static final class CrabOverlayLayer extends RenderLayer<LegacyThaumcraftMobEntity, EntityModel<LegacyThaumcraftMobEntity>> {
        /**
         * The overlay uses its own crab model instance, so animating it does not disturb the
         * shared body model.
         */
        private final LegacyEldritchCrabModel overlayModel = new LegacyEldritchCrabModel();

        private CrabOverlayLayer(RenderLayerParent<LegacyThaumcraftMobEntity, EntityModel<LegacyThaumcraftMobEntity>> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, LegacyThaumcraftMobEntity entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            if (!(entity instanceof EldritchCrabEntity) || entity.isInvisible()) {
                return;
            }
            overlayModel.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(ELDRITCH_CRAB_OVERLAY));
            // The overlay is drawn at full brightness with no hurt overlay, so it glows the same
            // in any light.
            overlayModel.renderToBuffer(poseStack, consumer, 0xF000F0, OverlayTexture.NO_OVERLAY, -1);
        }
    }

    private static final class WardenEyeLayer extends RenderLayer<LegacyThaumcraftMobEntity, EntityModel<LegacyThaumcraftMobEntity>> {
        private WardenEyeLayer(RenderLayerParent<LegacyThaumcraftMobEntity, EntityModel<LegacyThaumcraftMobEntity>> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, LegacyThaumcraftMobEntity entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            if (entity.getLegacyKind() != LegacyThaumcraftMobKind.ELDRITCH_WARDEN || entity.isInvisible()) {
                return;
            }
            EntityModel<LegacyThaumcraftMobEntity> parent = getParentModel();
            // The parent is the guardian model shared by guardian and warden, and only that model
            // type can draw the eye. It is drawn from the warden body texture in the eyes render
            // type at full brightness.
            if (parent instanceof LegacyEldritchGuardianModel model) {
                VertexConsumer consumer = buffer.getBuffer(RenderType.eyes(ELDRITCH_WARDEN));
                model.renderWardenEye(poseStack, consumer, 0xF000F0, OverlayTexture.NO_OVERLAY);
            }
        }
    }
}
