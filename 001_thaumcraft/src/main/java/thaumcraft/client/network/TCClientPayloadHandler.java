/*
 * Turns payloads received on the client into particles, beams, sounds, HUD updates and research or
 * scan state. handle tests the payload's runtime type against a chain of instanceof checks; the
 * first match either calls an effect class directly or goes to a private render helper, and
 * unmatched payloads are ignored. Helpers turn entity ids into entities through clientEntity,
 * which checks the local player first, and most of them stop early when there is no client level.
 * Colors, offsets and bolt seeds are drawn from the client level's random, so repeated packets do
 * not render identically.
 */
package thaumcraft.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import thaumcraft.client.RunicShieldHud;
import thaumcraft.client.SanityCheckerHud;
import thaumcraft.client.VoidRiftRenderer;
import thaumcraft.client.VoidSummonedSwordRenderer;
import thaumcraft.client.WarpVisualEffects;
import thaumcraft.client.effects.LegacyEffects;
import thaumcraft.client.effects.LegacyParticleEngine;
import thaumcraft.client.effects.LegacyTaintParticleEffects;
import thaumcraft.client.gui.ThaumonomiconScreen;
import thaumcraft.client.renderers.entity.CrimsonAwakeningRenderer;
import thaumcraft.common.entities.CultistPortalEntity;
import thaumcraft.common.network.LegacyFxPayloads;
import thaumcraft.common.network.SanityWarpSyncPayload;
import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.research.ThaumometerScanManager;

/**
 * Static-only dispatcher; the private constructor keeps it from being instantiated.
 */
public final class TCClientPayloadHandler {
	private TCClientPayloadHandler() {
	}

	/**
	 * Each branch matches a distinct payload type, so the order of the chain only affects speed,
	 * not which branch runs; a new payload type needs its own branch here or it is silently
	 * dropped.
	 */
	public static void handle(CustomPacketPayload rawPayload, IPayloadContext context) {
		if (rawPayload instanceof TCNetwork.NodeZapPayload payload) {
			LegacyEffects.nodeZap(new Vec3(payload.fromX(), payload.fromY(), payload.fromZ()),
				new Vec3(payload.toX(), payload.toY(), payload.toZ()));
		} else if (rawPayload instanceof TCNetwork.FocusShockArcPayload shockArc) {
			// The shock arc uses the seed carried in the payload, and a separate endpoint particle
			// is then spawned where the arc ends.
			LegacyEffects.shockArc(new Vec3(shockArc.fromX(), shockArc.fromY(), shockArc.fromZ()),
				new Vec3(shockArc.toX(), shockArc.toY(), shockArc.toZ()), shockArc.seed());
			renderShockEndpoint(shockArc);
		} else if (rawPayload instanceof TCNetwork.FocusExcavationBeamPayload excavationBeam) {
			renderExcavationBeam(excavationBeam);
		} else if (rawPayload instanceof TCNetwork.FocusColoredBeamPayload coloredBeam) {
			renderColoredFocusBeam(coloredBeam);
		} else if (rawPayload instanceof TCNetwork.FocusShockBurstPayload shockBurst) {
			LegacyEffects.nodeBurst(new Vec3(shockBurst.x(), shockBurst.y(), shockBurst.z()), shockBurst.size());
		} else if (rawPayload instanceof TCNetwork.PrimalBurstPayload primalBurst) {
			// Primal bursts are always drawn at scale 1.0; only the position and seed come from
			// the server.
			thaumcraft.client.effects.LegacyParticleEngine.primalBurst(
				new Vec3(primalBurst.x(), primalBurst.y(), primalBurst.z()), 1.0F, primalBurst.seed());
		} else if (rawPayload instanceof TCNetwork.NodeBurstPayload nodeBurst) {
			LegacyEffects.nodeBurst(new Vec3(nodeBurst.x(), nodeBurst.y(), nodeBurst.z()));
		} else if (rawPayload instanceof TCNetwork.VoidRiftPayload voidRift) {
			VoidRiftRenderer.addRift(new Vec3(voidRift.x(), voidRift.y(), voidRift.z()),
				new Vec3(voidRift.normalX(), voidRift.normalY(), voidRift.normalZ()),
				VoidRiftRenderer.ColorMode.fromNetworkId(voidRift.colorMode()));
		} else if (rawPayload instanceof TCNetwork.VoidSwordSummonPayload voidSwordSummon) {
			VoidSummonedSwordRenderer.addSword(new Vec3(voidSwordSummon.startX(), voidSwordSummon.startY(),
				voidSwordSummon.startZ()), voidSwordSummon.targetEntityId());
		} else if (rawPayload instanceof TCNetwork.VoidSwordAttackPayload voidSwordAttack) {
			VoidSummonedSwordRenderer.addAttackSword(new Vec3(voidSwordAttack.startX(), voidSwordAttack.startY(),
				voidSwordAttack.startZ()), voidSwordAttack.targetEntityId());
		} else if (rawPayload instanceof TCNetwork.CrimsonAwakeningPayload crimsonAwakening) {
			CrimsonAwakeningRenderer.start(crimsonAwakening.entityId());
		} else if (rawPayload instanceof TCNetwork.CrimsonTransformationPayload crimsonTransformation) {
			CrimsonAwakeningRenderer.setTransformed(crimsonTransformation.entityId(),
				crimsonTransformation.transformed());
		} else if (rawPayload instanceof TCNetwork.VoidRiftBlockSuckPayload voidRiftBlockSuck) {
			// The rift variant uses the target coordinates as sent and spawns 14 block particles,
			// each with a speed of 0.23 plus up to 0.11.
			renderBlockSuck(voidRiftBlockSuck.sourceX(), voidRiftBlockSuck.sourceY(), voidRiftBlockSuck.sourceZ(),
				voidRiftBlockSuck.targetX(), voidRiftBlockSuck.targetY(), voidRiftBlockSuck.targetZ(),
				voidRiftBlockSuck.blockStateId(), 14, 0.23D, 0.11D);
		} else if (rawPayload instanceof TCNetwork.HungryNodeFxPayload hungryNodeFx) {
			// The hungry node variant adds 0.5 to each target coordinate so particles converge on
			// the block center. It spawns fewer and slower particles: 8 of them, at 0.16 plus up
			// to 0.06.
			renderBlockSuck(hungryNodeFx.sourceX(), hungryNodeFx.sourceY(), hungryNodeFx.sourceZ(),
				hungryNodeFx.targetX() + 0.5D, hungryNodeFx.targetY() + 0.5D, hungryNodeFx.targetZ() + 0.5D,
				hungryNodeFx.blockStateId(), 8, 0.16D, 0.06D);
		} else if (rawPayload instanceof TCNetwork.ScanCompletePayload scanComplete) {
			Minecraft minecraft = Minecraft.getInstance();
			// Scan results are stored against the local player, so a packet that arrives before
			// the player exists is dropped.
			if (minecraft.player != null) {
				ThaumometerScanManager.markScanned(minecraft.player, scanComplete.key());
			}
		} else if (rawPayload instanceof TCNetwork.ScanSyncPayload scanSync) {
			Minecraft minecraft = Minecraft.getInstance();
			if (minecraft.player != null) {
				// Unlike ScanComplete, which adds a single key, this replaces the player's whole
				// scanned set with the synced keys.
				ThaumometerScanManager.replaceScanned(minecraft.player, scanSync.keys());
			}
		} else if (rawPayload instanceof TCNetwork.ResearchSyncPayload researchSync) {
			handleResearchSync(researchSync);
		} else if (rawPayload instanceof TCNetwork.NavigationPayload navigation) {
			ThaumonomiconScreen.syncNavigation(navigation.state());
		} else if (rawPayload instanceof TCNetwork.RunicShieldPayload runicShield) {
			RunicShieldHud.update(runicShield.charge(), runicShield.maximum());
		} else if (rawPayload instanceof SanityWarpSyncPayload sanityWarpSync) {
			SanityCheckerHud.update(sanityWarpSync.permanent(), sanityWarpSync.temporary(), sanityWarpSync.sticky());
		} else if (rawPayload instanceof LegacyFxPayloads.BlockBubblePayload blockBubble) {
			LegacyNetworkEffectRuntime.blockBubble(blockBubble.x(), blockBubble.y(), blockBubble.z(),
				blockBubble.color());
		} else if (rawPayload instanceof LegacyFxPayloads.BlockDigPayload blockDig) {
			LegacyNetworkEffectRuntime.blockDig(blockDig.sourceX(), blockDig.sourceY(), blockDig.sourceZ(),
				blockDig.blockStateId(), blockDig.targetX(), blockDig.targetY(), blockDig.targetZ());
		} else if (rawPayload instanceof LegacyFxPayloads.BlockSparklePayload blockSparkle) {
			LegacyNetworkEffectRuntime.blockSparkle(blockSparkle.x(), blockSparkle.y(), blockSparkle.z(),
				blockSparkle.color(), blockSparkle.count());
		} else if (rawPayload instanceof LegacyFxPayloads.TravelPavingStepPayload travelPavingStep) {
			// Paving steps reuse the block sparkle effect with a fixed color of 0x8000 and a count
			// of 5 instead of values from the payload.
			LegacyNetworkEffectRuntime.blockSparkle(travelPavingStep.x(), travelPavingStep.y(), travelPavingStep.z(),
				0x8000, 5);
		} else if (rawPayload instanceof LegacyFxPayloads.BlockArcPayload blockArc) {
			renderBlockArc(blockArc);
		} else if (rawPayload instanceof LegacyFxPayloads.BlockZapPayload blockZap) {
			renderBlockZap(blockZap);
		} else if (rawPayload instanceof LegacyFxPayloads.EssentiaSourcePayload essentiaSource) {
			LegacyNetworkEffectRuntime.refreshEssentia(
				new net.minecraft.core.BlockPos(essentiaSource.x(), essentiaSource.y(), essentiaSource.z()),
				essentiaSource.offsetX(), essentiaSource.offsetY(), essentiaSource.offsetZ(), essentiaSource.color());
		} else if (rawPayload instanceof LegacyFxPayloads.InfusionSourcePayload infusionSource) {
			LegacyNetworkEffectRuntime.refreshInfusion(
				new net.minecraft.core.BlockPos(infusionSource.x(), infusionSource.y(), infusionSource.z()),
				infusionSource.offsetX(), infusionSource.offsetY(), infusionSource.offsetZ(), infusionSource.color());
		} else if (rawPayload instanceof LegacyFxPayloads.ShieldPayload shield) {
			renderShield(shield);
		} else if (rawPayload instanceof LegacyFxPayloads.SonicPayload sonic) {
			// The sonic effect needs a live entity to attach to, so nothing is drawn if the id
			// does not resolve on this client.
			net.minecraft.world.entity.Entity source = clientEntity(sonic.sourceEntityId());
			if (source != null) {
				LegacyParticleEngine.sonic(source, 10);
			}
		} else if (rawPayload instanceof LegacyFxPayloads.WispZapPayload wispZap) {
			renderEntityZap(wispZap.sourceEntityId(), wispZap.targetEntityId(), false);
		} else if (rawPayload instanceof LegacyFxPayloads.ZapPayload zap) {
			renderEntityZap(zap.sourceEntityId(), zap.targetEntityId(), true);
		} else if (rawPayload instanceof LegacyFxPayloads.VisDrainPayload visDrain) {
			renderVisDrain(visDrain);
		} else if (rawPayload instanceof LegacyFxPayloads.NodeDrainPayload nodeDrain) {
			renderNodeDrain(nodeDrain);
		} else if (rawPayload instanceof LegacyFxPayloads.BeamPulsePayload beamPulse) {
			renderBeamPulse(beamPulse);
		} else if (rawPayload instanceof LegacyFxPayloads.BeamPulseGolemBossPayload beamPulseGolemBoss) {
			net.minecraft.world.entity.Entity source = clientEntity(beamPulseGolemBoss.sourceEntityId());
			net.minecraft.world.entity.Entity target = clientEntity(beamPulseGolemBoss.targetEntityId());
			// The boss beam needs both ends to be living entities; if either is missing or not
			// living, the packet has no effect.
			if (source instanceof net.minecraft.world.entity.LivingEntity boss
				&& target instanceof net.minecraft.world.entity.LivingEntity livingTarget) {
				LegacyEffects.golemBossBeam(boss, livingTarget, 20);
			}
		} else if (rawPayload instanceof LegacyFxPayloads.CrucibleBoilPayload crucibleBoil) {
			LegacyNetworkEffectRuntime.crucibleBoil(crucibleBoil);
		} else if (rawPayload instanceof LegacyFxPayloads.TaintBurstPayload taintBurst) {
			LegacyTaintParticleEffects.render(taintBurst);
		} else if (rawPayload instanceof LegacyFxPayloads.WarpVisualPayload warpVisual) {
			renderWarpVisual(warpVisual.eventType());
		} else if (rawPayload instanceof LegacyFxPayloads.WarpDeltaPayload warpDelta) {
			renderWarpDelta(warpDelta);
		}
	}

	/**
	 * Draws an arc from an entity's mid-height to the top center of a block, plus a sparkle
	 * particle at the block end.
	 */
	private static void renderBlockArc(LegacyFxPayloads.BlockArcPayload payload) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null) {
			return;
		}
		net.minecraft.world.entity.Entity source = clientEntity(payload.sourceEntityId());
		if (source == null) {
			return;
		}
		float red;
		float green = 0.0F;
		float blue;
		// Cultist portals get a red arc with red from 0.5 to 0.7 and blue 0. Every other source
		// gets red from 0.2 to 0.3 and blue from 0.5 to 0.7. For example, red 0.6 with green 0 and
		// blue 0 packs to 0x990000.
		if (source instanceof CultistPortalEntity) {
			red = 0.5F + minecraft.level.random.nextFloat() * 0.2F;
			blue = 0.0F;
		} else {
			red = 0.3F - minecraft.level.random.nextFloat() * 0.1F;
			blue = 0.5F + minecraft.level.random.nextFloat() * 0.2F;
		}
		int color = color(red, green, blue);
		// Takes the vertical midpoint of the source's bounding box, so the arc leaves from the
		// body rather than the feet.
		Vec3 from = new Vec3(source.getX(), source.getBoundingBox().minY + source.getBbHeight() / 2.0D, source.getZ());
		Vec3 to = new Vec3(payload.x() + 0.5D, payload.y() + 1.0D, payload.z() + 0.5D);
		LegacyEffects.arc(from, to, color, 0.5D, minecraft.level.random.nextLong());
		net.minecraft.client.particle.Particle endpoint = thaumcraft.client.particles.LegacySparkleParticle
			.createColored(minecraft.level, to, 3.0F, red, green, blue, 0.0F);
		// createColored can return null, and a null particle must not be passed to the particle
		// engine.
		if (endpoint != null) {
			minecraft.particleEngine.add(endpoint);
		}
	}

	private static void renderBlockZap(LegacyFxPayloads.BlockZapPayload payload) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null) {
			return;
		}
		Vec3 from = new Vec3(payload.x(), payload.y(), payload.z());
		Vec3 to = new Vec3(payload.targetX(), payload.targetY(), payload.targetZ());
		LegacyEffects.lightning(from, to, minecraft.level.random.nextLong(), 0, 10, 4.0F, 5, 0.03F);
		// The zap sound is quiet, at volume 0.1, and its pitch varies randomly between 1.0 and
		// 1.2.
		minecraft.level.playLocalSound(payload.x(), payload.y(), payload.z(), tcSound("zap"), SoundSource.BLOCKS,
			0.1F, 1.0F + minecraft.level.random.nextFloat() * 0.2F, false);
	}

	/**
	 * targetEntityId doubles as a mode. A value of zero or more is an entity to face, -1 draws
	 * runes at pitch 90 and 270, -2 draws only 270, -3 draws only 90, and any other negative value
	 * draws nothing.
	 */
	private static void renderShield(LegacyFxPayloads.ShieldPayload payload) {
		net.minecraft.world.entity.Entity source = clientEntity(payload.sourceEntityId());
		if (source == null) {
			return;
		}
		int targetId = payload.targetEntityId();
		if (targetId >= 0) {
			// These defaults, pitch 90 and yaw 0, are used when the target id does not resolve to
			// an entity.
			float pitch = 90.0F;
			float yaw = 0.0F;
			net.minecraft.world.entity.Entity target = clientEntity(targetId);
			if (target != null) {
				double dx = source.getX() - target.getX();
				double dy = source.getBoundingBox().getCenter().y - target.getBoundingBox().getCenter().y;
				double dz = source.getZ() - target.getZ();
				double horizontal = Math.sqrt(dx * dx + dz * dz);
				// Yaw and pitch are taken from the vector pointing from the target to the source.
				// For example, dx 0, dz 1 and dy 0 give atan2 of 90 degrees, so yaw is 0 and pitch
				// is 0.
				yaw = (float) (Mth.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
				pitch = (float) -(Mth.atan2(dy, horizontal) * 180.0D / Math.PI);
			}
			LegacyParticleEngine.shieldRunes(source, 8, yaw, pitch);
		} else if (targetId == -1) {
			LegacyParticleEngine.shieldRunes(source, 8, 0.0F, 90.0F);
			LegacyParticleEngine.shieldRunes(source, 8, 0.0F, 270.0F);
		} else if (targetId == -2) {
			LegacyParticleEngine.shieldRunes(source, 8, 0.0F, 270.0F);
		} else if (targetId == -3) {
			LegacyParticleEngine.shieldRunes(source, 8, 0.0F, 90.0F);
		}
	}

	/**
	 * Focus zaps run between the centers of the two bounding boxes. Wisp zaps run from the
	 * source's position to a point 0.7 below the target's eye height, and use the default
	 * lightning settings.
	 */
	private static void renderEntityZap(int sourceId, int targetId, boolean focusZap) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null) {
			return;
		}
		net.minecraft.world.entity.Entity source = clientEntity(sourceId);
		net.minecraft.world.entity.Entity target = clientEntity(targetId);
		if (source == null || target == null) {
			return;
		}
		if (focusZap) {
			Vec3 from = source.getBoundingBox().getCenter();
			Vec3 to = target.getBoundingBox().getCenter();
			LegacyEffects.lightning(from, to, minecraft.level.random.nextLong(), 2, 6, 0.5F, 8, 0.125F);
		} else {
			Vec3 from = new Vec3(source.getX(), source.getY(), source.getZ());
			Vec3 to = new Vec3(target.getX(), target.getY() + target.getEyeHeight() - 0.7D, target.getZ());
			LegacyEffects.defaultEntityLightning(from, to, minecraft.level.random.nextLong(), 0, 0.03F);
		}
	}

	private static void renderVisDrain(LegacyFxPayloads.VisDrainPayload payload) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null) {
			return;
		}
		java.util.List<thaumcraft.api.aspects.Aspect> primals = thaumcraft.api.aspects.Aspect.primals();
		// The index is clamped, so a value that is too large picks the last primal and a negative
		// one picks the first, instead of throwing.
		int index = Mth.clamp(payload.primalIndex(), 0, primals.size() - 1);
		int color = primals.get(index).color();
		// The particle starts near the middle of the payload's target block, offset 0.4 to 0.6 on
		// each axis. It flows to a random point inside the block at x, y, z, so the visual
		// direction runs from the drained target toward the drainer's position.
		Vec3 start = new Vec3(
			payload.targetX() + 0.4D + minecraft.level.random.nextFloat() * 0.2F,
			payload.targetY() + 0.4D + minecraft.level.random.nextFloat() * 0.2F,
			payload.targetZ() + 0.4D + minecraft.level.random.nextFloat() * 0.2F);
		Vec3 target = new Vec3(
			payload.x() + minecraft.level.random.nextFloat(),
			payload.y() + minecraft.level.random.nextFloat(),
			payload.z() + minecraft.level.random.nextFloat());
		net.minecraft.client.particle.Particle particle = thaumcraft.client.particles.VisSparkleParticle
			.create(minecraft.level, start, target, color);
		if (particle != null) {
			minecraft.particleEngine.add(particle);
		}
	}

	private static void renderNodeDrain(LegacyFxPayloads.NodeDrainPayload payload) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null) {
			return;
		}
		net.minecraft.world.entity.Entity drainer = clientEntity(payload.drainerEntityId());
		// The drain beam is drawn only while the drainer is a living entity actively using an
		// item, so packets that arrive after the player stops channeling show nothing.
		if (!(drainer instanceof net.minecraft.world.entity.LivingEntity living) || !living.isUsingItem()) {
			return;
		}
		// Adding 0.5 on each axis aims the beam at the center of the node block.
		Vec3 node = new Vec3(payload.x() + 0.5D, payload.y() + 0.5D, payload.z() + 0.5D);
		LegacyEffects.alphaNodeDrainBeam(living, node, payload.color(), 8,
			thaumcraft.client.effects.LegacyBeamEffectRenderer.Style.WISPY, 1.0F, 1.0F, false, false);
	}

	private static void renderBeamPulse(LegacyFxPayloads.BeamPulsePayload payload) {
		net.minecraft.world.entity.Entity source = clientEntity(payload.sourceEntityId());
		net.minecraft.world.entity.Entity target = clientEntity(payload.targetEntityId());
		if (source == null || target == null) {
			return;
		}
		// The beam starts at the source's eye height and is handed the target entity itself, not a
		// fixed point.
		LegacyEffects.alphaBeamToEntity(new Vec3(source.getX(), source.getEyeY(), source.getZ()), target,
			payload.color(), 20, thaumcraft.client.effects.LegacyBeamEffectRenderer.Style.VIS, 2.5F, 1.0F, true,
			true);
	}

	/**
	 * Event 0 triggers a pulse and a heartbeat sound at the local player; the sound is skipped if
	 * there is no level or player. Events 1 and 2 trigger long and short mist, and any other value
	 * does nothing.
	 */
	private static void renderWarpVisual(short eventType) {
		Minecraft minecraft = Minecraft.getInstance();
		if (eventType == 0) {
			WarpVisualEffects.triggerWarpPulse();
			if (minecraft.level != null && minecraft.player != null) {
				minecraft.level.playLocalSound(minecraft.player.getX(), minecraft.player.getY(),
					minecraft.player.getZ(), tcSound("heartbeat"), SoundSource.PLAYERS, 1.0F, 1.0F, false);
			}
		} else if (eventType == 1) {
			WarpVisualEffects.triggerLongMist();
		} else if (eventType == 2) {
			WarpVisualEffects.triggerShortMist();
		}
	}

	/**
	 * Shows an overlay message for a warp change, and plays a whisper sound for some gains.
	 */
	private static void renderWarpDelta(LegacyFxPayloads.WarpDeltaPayload payload) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player == null || payload.delta() == 0) {
			return;
		}
		String key = null;
		// Message keys are picked by type and sign. Type 0 shows a message only for gains. Type 1
		// shows an add or remove message. Any other type shows the temporary-warp message only for
		// gains. For example, type 0 with delta -2 sets no key and returns, and type 1 with delta
		// -2 shows the sticky-removal message.
		if (payload.warpType() == 0 && payload.delta() > 0) {
			key = "tc.addwarp";
		} else if (payload.warpType() == 1) {
			key = payload.delta() > 0 ? "tc.addwarpsticky" : "tc.removewarpsticky";
		} else if (payload.delta() > 0) {
			key = "tc.addwarptemp";
		}
		if (key == null) {
			return;
		}
		minecraft.gui.setOverlayMessage(net.minecraft.network.chat.Component.translatable(key), false);
		// The whisper sound needs a positive delta and any type except 2. So a sticky gain
		// whispers, while a type 2 gain shows its message silently.
		if (payload.delta() > 0 && payload.warpType() != 2 && minecraft.level != null) {
			minecraft.level.playLocalSound(minecraft.player.getX(), minecraft.player.getY(),
				minecraft.player.getZ(), tcSound("whispers"), SoundSource.PLAYERS, 0.5F, 1.0F, false);
		}
	}

	/**
	 * Returns the local player directly when the id matches it, then falls back to a lookup in the
	 * client level. Returns null when there is no level or the id is unknown.
	 */
	private static net.minecraft.world.entity.Entity clientEntity(int entityId) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player != null && minecraft.player.getId() == entityId) {
			return minecraft.player;
		}
		return minecraft.level == null ? null : minecraft.level.getEntity(entityId);
	}

	/**
	 * Packs 0 to 1 channel floats into 0xRRGGBB. Each channel is truncated toward zero and
	 * clamped, so 0.6 becomes 153 (0x99), 1.5 becomes 255 and -0.2 becomes 0.
	 */
	private static int color(float red, float green, float blue) {
		return Mth.clamp((int) (red * 255.0F), 0, 255) << 16
			| Mth.clamp((int) (green * 255.0F), 0, 255) << 8
			| Mth.clamp((int) (blue * 255.0F), 0, 255);
	}

	private static void renderShockEndpoint(TCNetwork.FocusShockArcPayload payload) {
		// Puts the endpoint particle at the arc's destination, the same point passed as the arc's
		// end in handle.
		LegacyParticleEngine.shockEndpoint(new Vec3(payload.toX(), payload.toY(), payload.toZ()));
	}

	private static void renderExcavationBeam(TCNetwork.FocusExcavationBeamPayload payload) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null) {
			return;
		}
		// Unlike the other helpers, this looks up the caster only in the level, without the
		// local-player shortcut of clientEntity. A non-living or unknown caster draws nothing.
		net.minecraft.world.entity.Entity caster = minecraft.level.getEntity(payload.casterEntityId());
		if (caster instanceof net.minecraft.world.entity.LivingEntity living) {
			// The excavation beam uses a fixed color and a fixed integer argument of 8, while the
			// colored variant below takes both from the payload.
			LegacyEffects.excavationWandBeam(living, new Vec3(payload.targetX(), payload.targetY(), payload.targetZ()),
				65382, 8,
				thaumcraft.client.effects.LegacyBeamEffectRenderer.Style.FLUX, 1.0F, 2.0F, false, false);
		}
	}

	private static void renderColoredFocusBeam(TCNetwork.FocusColoredBeamPayload payload) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null) {
			return;
		}
		net.minecraft.world.entity.Entity caster = minecraft.level.getEntity(payload.casterEntityId());
		if (caster instanceof net.minecraft.world.entity.LivingEntity living) {
			// Same FLUX beam call as the excavation helper, but the color and the integer argument
			// come from the payload's color and beamType.
			LegacyEffects.excavationWandBeam(living, new Vec3(payload.targetX(), payload.targetY(), payload.targetZ()),
				payload.color(), payload.beamType(), thaumcraft.client.effects.LegacyBeamEffectRenderer.Style.FLUX,
				1.0F, 2.0F, false, false);
		}
	}

	/**
	 * Spawns count block-break particles at random points inside the source block's unit cube.
	 * Each one moves toward the target at a speed of baseSpeed plus a random fraction of
	 * randomSpeed, and a single portal particle then marks the target.
	 */
	private static void renderBlockSuck(int sourceX, int sourceY, int sourceZ, double targetX, double targetY,
		double targetZ, int blockStateId, int count, double baseSpeed, double randomSpeed) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null) {
			return;
		}
		// The block state is decoded once, outside the loop, so every particle in the burst shows
		// the same block texture.
		BlockState state = Block.stateById(blockStateId);
		Vec3 target = new Vec3(targetX, targetY, targetZ);
		for (int i = 0; i < count; i++) {
			double sx = sourceX + minecraft.level.random.nextDouble();
			double sy = sourceY + minecraft.level.random.nextDouble();
			double sz = sourceZ + minecraft.level.random.nextDouble();
			// The direction is normalized before scaling, so speed does not depend on distance.
			// For the rift case each particle moves at 0.23 to 0.34 blocks per tick whether the
			// source is near or far.
			Vec3 velocity = target.subtract(sx, sy, sz).normalize()
				.scale(baseSpeed + minecraft.level.random.nextDouble() * randomSpeed);
			minecraft.level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, state), sx, sy, sz, velocity.x,
				velocity.y, velocity.z);
		}
		minecraft.level.addParticle(ParticleTypes.PORTAL, target.x, target.y, target.z, 0.0D, 0.0D, 0.0D);
	}

	/**
	 * The book screen and the effect runtime are updated before the player's stored knowledge. The
	 * knowledge step is skipped without a player, but the screen can still open.
	 */
	private static void handleResearchSync(TCNetwork.ResearchSyncPayload payload) {
		ThaumonomiconScreen.syncResearch(payload.keys(), payload.aspectPool(), payload.discoveredAspects());
		LegacyResearchEffectRuntime.handleResearchSync(payload);
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player != null) {
			TCResearchManager.replaceClientKnowledge(minecraft.player, payload.keys(), payload.aspectPool(),
				payload.discoveredAspects());
		}
		if (payload.openScreen()) {
			// The page-turn sound plays through the UI sound manager, so it is not placed in the
			// world, and it plays just before the screen opens.
			minecraft.getSoundManager().play(SimpleSoundInstance.forUI(tcSound("page"), 1.0F));
			ThaumonomiconScreen.open();
		}
	}

	/**
	 * Builds a variable-range sound event in the thaumcraft namespace on every call, instead of
	 * fetching a stored registry entry.
	 */
	private static SoundEvent tcSound(String name) {
		return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", name));
	}
}
