/*
 * Draws the five listed instrument blocks, six bosses, three minions and every Effect constant
 * through real client renderers, so a missing renderer, rig or animation fails the test by
 * exception or by assertion. It first registers the mod's renderer providers into fresh maps and
 * builds the entity and block-entity dispatchers from them with contexts from the running client.
 * All drawing goes to one immediate buffer source whose output nothing reads. Bosses are drawn at
 * spawn, at idle, in each forced skill and at death, and each skill's animation segments are
 * looked up in the boss's rig. Effects are drawn every five ticks across their lifetime.
 */
package thaumcraft.celestial.client.render;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.junit.jupiter.api.Test;

import thaumcraft.celestial.CelestialLaunch;
import thaumcraft.celestial.client.CelestialClientSetup;
import thaumcraft.celestial.common.block.CelestialInstrumentBlock;
import thaumcraft.celestial.common.entity.CelestialBossActions;
import thaumcraft.celestial.common.entity.CelestialBossEntity;
import thaumcraft.celestial.common.entity.CelestialBossVfxEntity;
import thaumcraft.celestial.common.registry.CelestialBlocks;
import thaumcraft.celestial.common.registry.CelestialEntities;

class CelestialRigRenderingTest {

    /**
     * The test passes as long as every draw completes and every timeline animation name resolves
     * in its rig.
     */
    @Test
    void bossesMinionsAndSkillEffectsAreDrawnFromTheirRigsWhichHoldEveryAnimationTheTimelinesNameAndPlacedBlocksFromTheirFacing() throws Exception {
        ServerLevel level = CelestialLaunch.level();
        Minecraft minecraft = Minecraft.getInstance();
        // Both maps start empty and are filled only by registerRenderers through the event.
        Map<EntityType<?>, EntityRendererProvider<?>> providers = new HashMap<>();
        Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockProviders = new HashMap<>();
        CelestialClientSetup.registerRenderers(new EntityRenderersEvent.RegisterRenderers(providers, blockProviders));
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        dispatcher.createRenderers(providers, new EntityRendererProvider.Context(dispatcher, minecraft.getItemRenderer(),
                minecraft.getBlockRenderer(), minecraft.gameRenderer.itemInHandRenderer, minecraft.getResourceManager(),
                minecraft.getEntityModels(), minecraft.getModelManager(), minecraft.font));
        // A 256-byte builder is enough because nothing inspects the buffers; they only have to
        // accept the draws.
        MultiBufferSource buffers = MultiBufferSource.immediate(new ByteBufferBuilder(256));
        BlockEntityRenderDispatcher blockDispatcher = minecraft.getBlockEntityRenderDispatcher();
        blockDispatcher.createRenderers(blockProviders, new BlockEntityRendererProvider.Context(blockDispatcher, minecraft.getBlockRenderer(),
                minecraft.getItemRenderer(), dispatcher, minecraft.getEntityModels(), minecraft.font));
        // No other test here uses this x coordinate, so placed blocks do not overlap their areas.
        BlockPos pos = new BlockPos(-10400, 64, 0);
        for (Block block : List.of(CelestialBlocks.STARGAZING_INSTRUMENT.get(), CelestialBlocks.CELESTIAL_LENS.get(), CelestialBlocks.ASTROLABE.get(),
                CelestialBlocks.LUNAR_PHASE_INSTRUMENT.get(), CelestialBlocks.ARCANE_CONTEMPLATOR.get())) {
            // Each block is placed facing east, and its block entity is drawn at partial tick 0.5.
            level.setBlock(pos, block.defaultBlockState().setValue(CelestialInstrumentBlock.FACING, Direction.EAST), 3);
            blockDispatcher.render(level.getBlockEntity(pos), 0.5F, new PoseStack(), buffers);
        }
        // Each setBlock replaced the previous block at pos, so a single removal clears the spot.
        level.removeBlock(pos, false);

        for (EntityType<?> type : List.of(CelestialEntities.DECEPTOR.get(), CelestialEntities.AKAZA.get(), CelestialEntities.PIGLIN_GLUTTON.get(),
                CelestialEntities.ENCHANTER.get(), CelestialEntities.CELESTIAL_DRAGON.get(), CelestialEntities.DIMMER_SISTER.get())) {
            // The boss is created but never added to the level, so the renderer works from its
            // state alone and no AI runs between draws.
            CelestialBossEntity boss = (CelestialBossEntity) type.create(level);
            CelestialBossRig rig = CelestialBossRig.load(boss.kind().id);
            List<CelestialBossActions.Action> actions = CelestialBossActions.actions(boss.kind());
            // The spawn clip, then idle, then every skill, then death.
            draw(dispatcher, boss, buffers);
            // Setting tickCount directly ages the boss without ticking it; the draw that follows
            // shows its idle state.
            boss.tickCount = 400;
            draw(dispatcher, boss, buffers);
            // Skills are numbered from 1, so skill n uses action n - 1. A failed lookup names the
            // missing animation in the assertion message.
            for (int skill = 1; skill <= actions.size(); skill++) {
                boss.forceSkill(skill);
                draw(dispatcher, boss, buffers);
                actions.get(skill - 1).segments().forEach(segment -> assertNotNull(rig.animation(segment.animation()), segment.animation()));
            }
            // Zero health puts the renderer on the death animation.
            boss.setHealth(0.0F);
            draw(dispatcher, boss, buffers);
        }
        // Minions are drawn once, freshly created.
        for (EntityType<?> type : List.of(CelestialEntities.DECEPTOR_MINION.get(), CelestialEntities.PIGLIN_GLUTTON_MINION.get(),
                CelestialEntities.DIMMER_SKELETON.get())) {
            draw(dispatcher, type.create(level), buffers);
        }
        for (CelestialBossVfxEntity.Effect effect : CelestialBossVfxEntity.Effect.values()) {
            // Each effect is placed at the origin with yaw 0 and is never added to the level.
            CelestialBossVfxEntity vfx = new CelestialBossVfxEntity(level, effect, Vec3.ZERO, 0.0F);
            // The enchanter's magic circle swaps frame rigs as it ages.
            for (int tick = 0; tick <= effect.lifetime; tick += 5) {
                vfx.tickCount = tick;
                draw(dispatcher, vfx, buffers);
            }
        }
    }

    private static void draw(EntityRenderDispatcher dispatcher, Entity entity, MultiBufferSource buffers) {
        // 0xF000F0 is full block and sky light in packed form; the yaw is 0 and the partial tick
        // 0.5.
        dispatcher.getRenderer(entity).render(entity, 0.0F, 0.5F, new PoseStack(), buffers, 0xF000F0);
    }
}
