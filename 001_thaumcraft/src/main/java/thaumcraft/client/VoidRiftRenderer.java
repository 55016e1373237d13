/*
 * Draws short-lived animated rifts in the client world. addRift records each rift with its start
 * tick and a random seed, and the list is drawn once per frame after particles as camera-relative
 * colored quads. Each rift follows a fixed timeline in game ticks: it cracks open, tears wide,
 * then repairs from one end. Its shape is rebuilt every frame from its age and seed, so the rift
 * list is the only state kept between frames. createBasis and createProfile turn a rift into an
 * in-plane frame and a jagged outline, which the render helpers then fill with glass, void,
 * lightning, star and shard geometry. The core pass runs first with ordinary alpha blending and
 * drops expired rifts; the energy pass then adds glows with additive blending.
 */
package thaumcraft.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

/**
 * Registers the static onRenderLevelStage handler on the client side only; the private constructor
 * keeps the class a static holder.
 */
@EventBusSubscriber(modid = "thaumcraft", value = { Dist.CLIENT })
public final class VoidRiftRenderer {
	private VoidRiftRenderer() {
	}

	// Selects the palette through primaryColor and secondaryColor; its ordinal is the integer id
	// used by networkId and fromNetworkId.
	public enum ColorMode {
		BLOODY;

		public int networkId() {
			return ordinal();
		}

		/**
		 * Out-of-range ids fall back to BLOODY instead of throwing, so 0, -1 and 7 all give
		 * BLOODY.
		 */
		public static ColorMode fromNetworkId(int id) {
			ColorMode[] values = values();
			return id >= 0 && id < values.length ? values[id] : BLOODY;
		}
	}

	// Timeline in ticks of age: cracking spreads from 1 to 47, tearing widens from 56 to 78, and
	// repair sweeps from 166 to 198. A rift is removed once its age passes 204.
	private static final int DURATION_TICKS = 204;
	private static final float CRACK_START_TICK = 1f;
	private static final float CRACK_DURATION_TICKS = 46f;
	private static final float TEAR_START_TICK = 56f;
	private static final float TEAR_DURATION_TICKS = 22f;
	private static final float REPAIR_START_TICK = 166f;
	private static final float REPAIR_DURATION_TICKS = 32f;
	// Number of slices along the rift; the profile arrays hold SEGMENTS + 1 points, and slice i
	// runs from point i to point i + 1.
	private static final int SEGMENTS = 18;
	private static final int MAX_RIFTS = 16;

	// Colors are packed 0xRRGGBB ints, split into channels by vertex.
	private static final int BLOOD_PRIMARY = 0xB51220;
	private static final int BLOOD_SECONDARY = 0xD49A16;
	private static final int BLOOD_GLOW = 0xFFE1A0;
	private static final int VOID_CORE = 0x030207;
	private static final int GLASS_FACE = 0x6F1218;
	private static final int GLASS_EDGE = 0xF2B321;

	// Filled by addRift and read by both passes; entries are removed only by addRift's cap and by
	// renderCorePass.
	private static final ArrayList<VoidRift> RIFTS = new ArrayList<>();

	// Holds only placement, start tick and seed; all geometry is derived from these each frame.
	private record VoidRift(Vec3 center, Vec3 normal, long startTick, long seed, ColorMode colorMode) {
	}

	private record PlaneBasis(Vec3 right, Vec3 up, Vec3 normal) {
	}

	// The shape for one frame. center, top and bottom are SEGMENTS + 1 world points along the
	// rift, and halfHeight is the opening at each point. reveal, repair and tear are the phase
	// values the profile was built with, which the helpers read back.
	private record RiftProfile(Vec3 centerPoint, Vec3[] center, Vec3[] top, Vec3[] bottom, float[] halfHeight,
			float halfLength, float reveal, float repair,
			float tear) {
	}

	// Returns without a loaded level, because the start tick and the seed both come from it.
	public static void addRift(Vec3 center, Vec3 normal, ColorMode colorMode) {
		Minecraft minecraft = Minecraft.getInstance();
		ClientLevel level = minecraft.level;
		if (level == null)
			return;

		// A near-zero normal has no usable direction for createBasis, so the rift is ignored.
		if (normal.lengthSqr() < 1.0E-5D)
			return;

		// Removing index 0 drops the earliest-added rift, so at most MAX_RIFTS remain.
		if (RIFTS.size() >= MAX_RIFTS)
			RIFTS.remove(0);

		// This seed feeds every per-element Random, so a rift keeps the same layout on every
		// frame.
		RIFTS.add(new VoidRift(center, normal.normalize(), level.getGameTime(), level.random.nextLong(), colorMode));
	}

	// Places a test rift 4 blocks along the player's view from the eye and 0.25 lower. The
	// reversed look vector is its normal, so it faces the player.
	public static void addPreviewRiftInFrontOfCamera() {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null || minecraft.player == null)
			return;

		Vec3 look = minecraft.player.getLookAngle().normalize();
		Vec3 center = minecraft.player.getEyePosition().add(look.scale(4.0D)).add(0.0D, -0.25D, 0.0D);
		addRift(center, look.reverse(), ColorMode.BLOODY);
	}

	@SubscribeEvent
	public static void onRenderLevelStage(RenderLevelStageEvent event) {
		// The event fires for several stages; drawing happens only at AFTER_PARTICLES.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES)
			return;

		Minecraft minecraft = Minecraft.getInstance();
		ClientLevel level = minecraft.level;
		if (level == null || RIFTS.isEmpty())
			return;

		Vec3 camera = event.getCamera().getPosition();
		// The partial tick makes the age fractional, so the animation advances every frame instead
		// of every tick.
		float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
		long gameTime = level.getGameTime();

		// Depth testing stays on so the world can hide rifts. Depth writes are off so translucent
		// layers of a rift don't hide one another, and culling is off so quads show whichever way
		// they face.
		RenderSystem.enableBlend();
		RenderSystem.enableDepthTest();
		RenderSystem.disableCull();
		RenderSystem.depthMask(false);
		RenderSystem.setShader(GameRenderer::getPositionColorShader);
		RenderSystem.setShaderColor(1F, 1F, 1F, 1F);

		// The core pass must run first: it removes expired rifts, and the energy pass adds glow
		// over the dark core.
		renderCorePass(camera, gameTime, partialTick);
		renderEnergyPass(camera, gameTime, partialTick);

		// Restores the state changed above for later rendering.
		RenderSystem.depthMask(true);
		RenderSystem.enableCull();
		RenderSystem.enableDepthTest();
		RenderSystem.defaultBlendFunc();
		RenderSystem.disableBlend();
	}

	// Dark geometry with normal alpha blending. Glass plates are drawn for every visible rift; the
	// void, nebula and dark shards are added once tearing has begun. Everything goes into one
	// batch that is drawn once.
	private static void renderCorePass(Vec3 camera, long gameTime, float partialTick) {
		RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
		BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
				DefaultVertexFormat.POSITION_COLOR);
		boolean rendered = false;

		// An explicit iterator allows removing expired rifts during the walk.
		Iterator<VoidRift> iterator = RIFTS.iterator();
		while (iterator.hasNext()) {
			VoidRift rift = iterator.next();
			// The subtraction is done in long before the float partial tick is added; for example,
			// start 100, game time 130 and partial 0.5 give age 30.5.
			float age = gameTime - rift.startTick + partialTick;
			if (age < 0f)
				continue;
			if (age > DURATION_TICKS) {
				iterator.remove();
				continue;
			}

			float reveal = revealAmount(age);
			float repair = repairAmount(age);
			float tear = tearAmount(age);
			// Skips a rift before any crack shows or once repair nearly closes it. Age 1.3 gives
			// reveal about 0.0065, and from about age 191 snap pushes repair above 0.99.
			if (reveal <= 0.01f || repair >= 0.99f)
				continue;

			PlaneBasis basis = createBasis(rift.normal);
			RiftProfile profile = createProfile(rift, basis, age, reveal, repair, tear);
			rendered |= renderGlassPlates(buffer, profile, basis, camera, rift, age);
			// Because snap jumps from 0 to about 0.115, tear passes 0.06 as soon as age reaches
			// about 56.9.
			if (tear > 0.06f) {
				rendered |= renderVoidCore(buffer, profile, camera);
				rendered |= renderInnerNebula(buffer, profile, basis, camera, rift, age);
				rendered |= renderDarkShards(buffer, profile, basis, camera, rift, age);
			}
		}

		// build finishes the builder begun above even when nothing was added; a draw happens only
		// if a helper reported geometry.
		MeshData meshData = buffer.build();
		if (rendered && meshData != null)
			BufferUploader.drawWithShader(meshData);
	}

	// Bright additive geometry: fractures, plate edges, flares, stitches, lightning, branches,
	// stars and shards. This pass only reads RIFTS and relies on the core pass having removed
	// expired entries.
	private static void renderEnergyPass(Vec3 camera, long gameTime, float partialTick) {
		// SRC_ALPHA with ONE adds color onto what is already drawn, so overlapping glows brighten.
		RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
		BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
				DefaultVertexFormat.POSITION_COLOR);
		boolean rendered = false;

		for (VoidRift rift : RIFTS) {
			float age = gameTime - rift.startTick + partialTick;
			if (age < 0f || age > DURATION_TICKS)
				continue;

			float reveal = revealAmount(age);
			float repair = repairAmount(age);
			float tear = tearAmount(age);
			if (reveal <= 0.01f || repair >= 0.99f)
				continue;

			PlaneBasis basis = createBasis(rift.normal);
			// Passing max(tear, reveal × 0.035) keeps tear-scaled widths just above zero during
			// cracking; with reveal 1 and tear 0 the profile is built with tear 0.035.
			RiftProfile profile = createProfile(rift, basis, age, reveal, repair, Math.max(tear, reveal * 0.035f));
			int primary = primaryColor(rift.colorMode);
			int secondary = secondaryColor(rift.colorMode);

			rendered |= renderGlassFractures(buffer, profile, basis, camera, rift, age, primary, secondary);
			rendered |= renderGlassPlateEdges(buffer, profile, basis, camera, rift, age);
			rendered |= renderOpeningFlare(buffer, profile, basis, camera, age, primary, secondary);
			rendered |= renderRepairStitches(buffer, profile, basis, camera, age, primary, secondary);
			rendered |= renderEdgeLightning(buffer, profile, camera, age, primary, secondary);
			rendered |= renderBranches(buffer, profile, basis, camera, rift, age, primary, secondary);
			rendered |= renderStars(buffer, profile, basis, camera, rift, age, primary);
			rendered |= renderEnergyShards(buffer, profile, basis, camera, rift, age, primary, secondary);
		}

		MeshData meshData = buffer.build();
		if (rendered && meshData != null)
			BufferUploader.drawWithShader(meshData);
	}

	// Fills each slice between the bottom and top edges with the near-black core color.
	private static boolean renderVoidCore(BufferBuilder buffer, RiftProfile profile, Vec3 camera) {
		boolean rendered = false;
		for (int i = 0; i < SEGMENTS; i++) {
			float visibility = segmentVisibility(profile, i);
			if (visibility <= 0.01f)
				continue;
			// At tear 0.16 or below the alpha is 0, and addQuad emits nothing.
			float alpha = profile.tear > 0.16f ? 0.9f * visibility : 0f;
			rendered |= addQuad(buffer, profile.bottom[i], profile.top[i], profile.top[i + 1], profile.bottom[i + 1],
					camera, VOID_CORE, alpha);
		}
		return rendered;
	}

	// Adds an inner band whose height breathes by a sine at each point. wave0 and wave1 stay
	// between 0.28 and 0.56 of the local half height, so the band stays inside the core.
	private static boolean renderInnerNebula(BufferBuilder buffer, RiftProfile profile, PlaneBasis basis, Vec3 camera,
			VoidRift rift, float age) {
		boolean rendered = false;
		int tint = 0x230608;
		for (int i = 0; i < SEGMENTS; i++) {
			float visibility = segmentVisibility(profile, i);
			if (visibility <= 0.01f)
				continue;
			float t0 = (float) i / SEGMENTS;
			float t1 = (float) (i + 1) / SEGMENTS;
			float wave0 = 0.42f + 0.14f * Mth.sin(age * 0.12f + i * 0.9f);
			float wave1 = 0.42f + 0.14f * Mth.sin(age * 0.12f + (i + 1) * 0.9f);
			Vec3 c0 = profile.center[i];
			Vec3 c1 = profile.center[i + 1];
			Vec3 a = c0.add(basis.up.scale(profile.halfHeight[i] * wave0));
			Vec3 b = c0.add(basis.up.scale(-profile.halfHeight[i] * wave0));
			Vec3 c = c1.add(basis.up.scale(-profile.halfHeight[i + 1] * wave1));
			Vec3 d = c1.add(basis.up.scale(profile.halfHeight[i + 1] * wave1));
			// Alpha runs from 0.12 to 0.28 times visibility once tear exceeds 0.24.
			float alpha = profile.tear > 0.24f
					? (0.20f + 0.08f * Mth.sin((t0 + t1) * 7f + age * 0.2f)) * visibility
					: 0f;
			rendered |= addQuad(buffer, a, b, c, d, camera, tint, alpha);
		}
		return rendered;
	}

	// Draws 30 glass shards that pop outward from random edge points as tearing starts. They are
	// hidden once repair starts.
	private static boolean renderGlassPlates(BufferBuilder buffer, RiftProfile profile, PlaneBasis basis, Vec3 camera,
			VoidRift rift, float age) {
		boolean rendered = false;
		float crack = crackAmount(age);
		// Rises over the 14 ticks after TEAR_START_TICK and scales how far the shards fly.
		float tearBurst = snap(Mth.clamp((age - TEAR_START_TICK) / 14f, 0f, 1f));
		int faceColor = GLASS_FACE;

		for (int i = 0; i < 30; i++) {
			// A fresh Random with this seed repeats its sequence every frame, so the shard stays
			// put. The order of each next call, including the four inside addJaggedShard, fixes
			// the shard's shape, so reordering the calls moves every shard.
			Random random = new Random(rift.seed + 0x71C3A5L * (i + 1));
			float t = random.nextFloat();
			// Clamping to 1..SEGMENTS - 1 keeps shards off the two end points; t 0.5 gives index
			// 9.
			int index = Mth.clamp((int) (t * SEGMENTS), 1, SEGMENTS - 1);
			float visibility = segmentVisibility(profile.reveal, profile.repair, t);
			if (visibility <= 0f)
				continue;

			boolean top = random.nextBoolean();
			Vec3 edge = top ? profile.top[index] : profile.bottom[index];
			// Points away from the rift on the chosen side, tilted by up to ±0.775 of right before
			// normalizing.
			Vec3 outward = basis.up.scale(top ? 1.0D : -1.0D)
					.add(basis.right.scale((random.nextDouble() - 0.5D) * 1.55D))
					.normalize();
			Vec3 lateral = basis.right.scale(random.nextDouble() < 0.5D ? -1.0D : 1.0D);
			// Each shard waits until an age between 56 and 70, later toward the far end, then pops
			// in over 7 ticks.
			float popDelay = TEAR_START_TICK + random.nextFloat() * 5f + t * 9f;
			float pop = snap(Mth.clamp((age - popDelay) / 7f, 0f, 1f));
			if (pop <= 0f)
				continue;

			float fly = (0.12f + random.nextFloat() * 0.88f) * pop * (0.35f + 0.65f * tearBurst);
			float twist = Mth.sin(age * (0.28f + random.nextFloat() * 0.18f) + random.nextFloat() * Mth.TWO_PI);
			Vec3 pos = edge.add(outward.scale(fly))
					.add(lateral.scale((random.nextDouble() - 0.5D) * 0.22D * pop))
					.add(basis.normal.scale((random.nextDouble() - 0.5D) * 0.36D * pop));
			Vec3 shardRight = basis.right.add(outward.scale(0.38D * twist)).normalize();
			Vec3 shardUp = outward.add(basis.normal.scale(0.45D * twist)).normalize();
			// Shards widen with crack progress, reaching 1.3 times the base size at full crack.
			float width = (0.035f + random.nextFloat() * 0.11f) * (0.75f + 0.55f * crack);
			float height = width * (1.8f + random.nextFloat() * 2.3f);
			float alpha = age > REPAIR_START_TICK ? 0f : 0.26f;
			rendered |= addJaggedShard(buffer, pos, shardRight, shardUp, width, height, camera, faceColor, alpha,
					random);
		}
		return rendered;
	}

	// Draws up to 42 fracture lines from the center line. A line exists only while its t is behind
	// the crack front plus 0.08 and ahead of the repair front minus 0.05.
	private static boolean renderGlassFractures(BufferBuilder buffer, RiftProfile profile, PlaneBasis basis, Vec3 camera,
			VoidRift rift, float age, int primary, int secondary) {
		boolean rendered = false;
		float crack = crackAmount(age);
		if (crack <= 0f)
			return false;

		for (int i = 0; i < 42; i++) {
			Random random = new Random(rift.seed + 0xB5297A4DL * (i + 1));
			float t = random.nextFloat();
			if (t > crack + 0.08f || t < profile.repair - 0.05f)
				continue;

			int index = Mth.clamp((int) (t * SEGMENTS), 1, SEGMENTS - 1);
			boolean top = random.nextBoolean();
			Vec3 start = profile.center[index].add(basis.up.scale((top ? 1.0D : -1.0D)
					* (0.018D + random.nextDouble() * 0.08D)));
			Vec3 direction = basis.up.scale(top ? 1.0D : -1.0D)
					.add(basis.right.scale((random.nextDouble() - 0.5D) * 1.8D))
					.add(basis.normal.scale((random.nextDouble() - 0.5D) * 0.24D))
					.normalize();
			float length = 0.18f + random.nextFloat() * 0.76f;
			// Lines within 0.085 of the crack front flash wider and brighter.
			float snapFlash = frontGlow(profile.reveal, t);
			// About 32% use BLOOD_GLOW and the rest split between primary and secondary; this
			// color goes only to the first half of the line.
			int color = random.nextFloat() < 0.32f ? BLOOD_GLOW : (random.nextBoolean() ? primary : secondary);
			Vec3 mid = start.add(direction.scale(length * (0.42D + random.nextDouble() * 0.22D)))
					.add(basis.right.scale((random.nextDouble() - 0.5D) * 0.10D));
			Vec3 end = start.add(direction.scale(length))
					.add(basis.right.scale((random.nextDouble() - 0.5D) * 0.18D));
			float width = 0.006f + random.nextFloat() * 0.014f + snapFlash * 0.018f;
			float alpha = 0.55f + snapFlash * 0.42f;
			// Each fracture is two joined strokes: a wider, fainter half from start to mid, then a
			// thinner edge-colored half from mid to end.
			rendered |= addCameraSegment(buffer, start, mid, camera, width * 1.8f, alpha * 0.38f, color);
			rendered |= addCameraSegment(buffer, mid, end, camera, width, alpha, GLASS_EDGE);

			// About 55% of fractures fork from mid, bent sideways by 0.8 to 1.4 of right before
			// normalizing.
			if (random.nextFloat() < 0.55f) {
				Vec3 fork = mid;
				Vec3 forkDir = direction.add(basis.right.scale((random.nextDouble() < 0.5D ? -1.0D : 1.0D)
						* (0.8D + random.nextDouble() * 0.6D))).normalize();
				Vec3 forkEnd = fork.add(forkDir.scale(length * (0.24D + random.nextDouble() * 0.28D)));
				rendered |= addCameraSegment(buffer, fork, forkEnd, camera, width * 0.72f, alpha * 0.72f, GLASS_EDGE);
			}
		}
		return rendered;
	}

	// Adds 24 crossed line pairs that pop outward from the edges on the same timing as the glass
	// plates, each pair placed by its own seed.
	private static boolean renderGlassPlateEdges(BufferBuilder buffer, RiftProfile profile, PlaneBasis basis, Vec3 camera,
			VoidRift rift, float age) {
		boolean rendered = false;
		float tearBurst = snap(Mth.clamp((age - TEAR_START_TICK) / 14f, 0f, 1f));
		for (int i = 0; i < 24; i++) {
			// Each effect builds its seeds with a different formula, so their random streams
			// differ.
			Random random = new Random(rift.seed + 0xD6E8FEB86659FD93L + i * 0x9E3779B97F4A7C15L);
			float t = random.nextFloat();
			int index = Mth.clamp((int) (t * SEGMENTS), 1, SEGMENTS - 1);
			float visibility = segmentVisibility(profile.reveal, profile.repair, t);
			if (visibility <= 0f)
				continue;

			boolean top = random.nextBoolean();
			Vec3 edge = top ? profile.top[index] : profile.bottom[index];
			Vec3 outward = basis.up.scale(top ? 1.0D : -1.0D)
					.add(basis.right.scale((random.nextDouble() - 0.5D) * 1.3D)).normalize();
			float popDelay = TEAR_START_TICK + random.nextFloat() * 5f + t * 9f;
			float pop = snap(Mth.clamp((age - popDelay) / 7f, 0f, 1f));
			if (pop <= 0f)
				continue;

			Vec3 pos = edge.add(outward.scale((0.18f + random.nextFloat() * 0.78f) * pop
					* (0.4f + 0.6f * tearBurst)));
			Vec3 longAxis = basis.right.add(outward.scale((random.nextDouble() - 0.5D) * 0.8D)).normalize();
			Vec3 shortAxis = outward;
			float length = 0.12f + random.nextFloat() * 0.34f;
			float height = 0.035f + random.nextFloat() * 0.11f;
			// The long stroke runs from length behind pos to 0.75 × length ahead; the short stroke
			// crosses it along outward.
			rendered |= addCameraSegment(buffer, pos.subtract(longAxis.scale(length)),
					pos.add(longAxis.scale(length * 0.75f)), camera, 0.012f, 0.86f, GLASS_EDGE);
			rendered |= addCameraSegment(buffer, pos.subtract(shortAxis.scale(height)),
					pos.add(shortAxis.scale(height)), camera, 0.008f, 0.58f, GLASS_EDGE);
		}
		return rendered;
	}

	// Glows along the center line, strongest before the tear completes and near the crack front.
	private static boolean renderOpeningFlare(BufferBuilder buffer, RiftProfile profile, PlaneBasis basis, Vec3 camera,
			float age, int primary, int secondary) {
		boolean rendered = false;
		// Goes from 1 before tearing to 0 once fully torn, so the flare thins as the opening
		// widens.
		float leakPhase = 1f - profile.tear;
		float pulse = 0.72f + 0.28f * Mth.sin(age * 0.62f);
		for (int i = 0; i < SEGMENTS; i++) {
			float t = (i + 0.5f) / SEGMENTS;
			float visibility = segmentVisibility(profile, i);
			if (visibility <= 0.01f)
				continue;
			float front = frontGlow(profile.reveal, t);
			float leak = visibility * (0.42f + leakPhase * 0.50f + front * 0.45f) * pulse;
			float outerWidth = (0.026f + 0.034f * leakPhase + 0.035f * front) * visibility;
			float innerWidth = Math.max(0.008f, outerWidth * 0.34f);
			rendered |= addCameraSegment(buffer, profile.center[i], profile.center[i + 1], camera, outerWidth,
					leak * 0.82f, primary);
			rendered |= addCameraSegment(buffer, profile.center[i], profile.center[i + 1], camera, innerWidth,
					leak * 0.95f, BLOOD_GLOW);
		}
		return rendered;
	}

	// Draws crossing seams only near the repair front, which moves from the t = 0 end toward t = 1
	// as repair rises.
	private static boolean renderRepairStitches(BufferBuilder buffer, RiftProfile profile, PlaneBasis basis, Vec3 camera,
			float age, int primary, int secondary) {
		if (profile.repair <= 0.01f)
			return false;

		boolean rendered = false;
		for (int i = 0; i < SEGMENTS; i++) {
			float t = (i + 0.5f) / SEGMENTS;
			// For repair 0.5, slices whose midpoints fall between 0.42 and 0.58 get stitches.
			float front = repairFrontGlow(profile.repair, t);
			if (front <= 0f)
				continue;

			// Stitches sit at the slice midpoint, and their half length pulses between 0.04 and
			// 0.20.
			Vec3 point = profile.center[i].add(profile.center[i + 1]).scale(0.5D);
			float seam = 0.12f + 0.08f * Mth.sin(age * 0.75f + i);
			Vec3 a = point.add(basis.right.scale(-seam)).add(basis.up.scale(-seam * 0.28f));
			Vec3 b = point.add(basis.right.scale(seam * 0.82f)).add(basis.up.scale(seam * 0.28f));
			Vec3 c = point.add(basis.right.scale(-seam * 0.72f)).add(basis.up.scale(seam * 0.18f));
			Vec3 d = point.add(basis.right.scale(seam)).add(basis.up.scale(-seam * 0.18f));
			rendered |= addCameraSegment(buffer, a, b, camera, 0.014f, 0.82f * front, BLOOD_GLOW);
			rendered |= addCameraSegment(buffer, c, d, camera, 0.010f, 0.52f * front, primary);
			rendered |= addCameraSegment(buffer, point.subtract(basis.right.scale(seam * 0.5D)),
					point.add(basis.right.scale(seam * 0.5D)), camera, 0.018f, 0.34f * front, secondary);
		}
		return rendered;
	}

	// Traces the top and bottom edges with a wide primary glow and a thin bright core, both scaled
	// by tear.
	private static boolean renderEdgeLightning(BufferBuilder buffer, RiftProfile profile, Vec3 camera, float age,
			int primary, int secondary) {
		boolean rendered = false;
		float pulse = 0.82f + 0.18f * Mth.sin(age * 0.55f);
		for (int i = 0; i < SEGMENTS; i++) {
			float visibility = segmentVisibility(profile, i);
			if (visibility <= 0.01f)
				continue;
			// edgeEnvelope peaks mid-rift, so the glow is thickest at the middle.
			float envelope = edgeEnvelope(i / (float) SEGMENTS);
			float outer = (0.085f + 0.035f * envelope) * pulse * profile.tear * visibility;
			float inner = (0.026f + 0.012f * envelope) * profile.tear * visibility;
			rendered |= addCameraSegment(buffer, profile.top[i], profile.top[i + 1], camera, outer,
					0.36f * profile.tear * visibility, primary);
			rendered |= addCameraSegment(buffer, profile.bottom[i], profile.bottom[i + 1], camera, outer,
					0.36f * profile.tear * visibility, primary);
			rendered |= addCameraSegment(buffer, profile.top[i], profile.top[i + 1], camera, inner,
					0.95f * profile.tear * visibility, BLOOD_GLOW);
			rendered |= addCameraSegment(buffer, profile.bottom[i], profile.bottom[i + 1], camera, inner,
					0.95f * profile.tear * visibility, BLOOD_GLOW);
			// Selects slices 1, 5, 9, 13 and 17; each gets a diagonal streak from its top point to
			// the next bottom point.
			if ((i & 3) == 1) {
				rendered |= addCameraSegment(buffer, profile.top[i], profile.bottom[i + 1], camera,
						0.018f * profile.tear * visibility, 0.48f * profile.tear * visibility, secondary);
			}
		}
		return rendered;
	}

	// Adds 28 flickering lightning forks leaving the edges. Each fork is two strokes, drawn as a
	// colored glow with a thin bright core.
	private static boolean renderBranches(BufferBuilder buffer, RiftProfile profile, PlaneBasis basis, Vec3 camera,
			VoidRift rift, float age, int primary, int secondary) {
		boolean rendered = false;
		for (int i = 0; i < 28; i++) {
			Random random = new Random(rift.seed + 0x66A1D35L * (i + 1));
			float phase = random.nextFloat() * Mth.TWO_PI;
			// flicker runs from 0 to 1; a branch below 0.16 is skipped on that frame, which makes
			// it blink.
			float flicker = 0.5f + 0.5f * Mth.sin(age * (0.55f + random.nextFloat() * 0.25f) + phase);
			if (flicker < 0.16f)
				continue;

			// t always lies in 0.04 to 0.96, so this clamp never changes it.
			float t = Mth.clamp(random.nextFloat() * 0.92f + 0.04f, 0f, 1f);
			int index = Mth.clamp((int) (t * SEGMENTS), 1, SEGMENTS - 1);
			float visibility = segmentVisibility(profile, index);
			if (visibility <= 0.01f)
				continue;

			boolean top = random.nextBoolean();
			Vec3 start = top ? profile.top[index] : profile.bottom[index];
			Vec3 outward = basis.up.scale(top ? 1.0D : -1.0D)
					.add(basis.right.scale((random.nextDouble() - 0.5D) * 0.95D))
					.normalize();
			float envelope = edgeEnvelope(t);
			float energy = profile.tear * visibility;
			// Length falls toward the ends through edgeEnvelope and falls with low tear or
			// visibility.
			float length = (0.22f + random.nextFloat() * 0.72f) * envelope * energy * (0.72f + flicker * 0.48f);
			Vec3 mid = start.add(outward.scale(length * 0.48D))
					.add(basis.right.scale((random.nextDouble() - 0.5D) * 0.22D));
			Vec3 end = start.add(outward.scale(length))
					.add(basis.right.scale((random.nextDouble() - 0.5D) * 0.42D));
			float outerWidth = (0.035f + 0.020f * random.nextFloat()) * energy;
			float innerWidth = outerWidth * 0.35f;
			float alpha = (0.26f + 0.52f * flicker) * energy;
			rendered |= addCameraSegment(buffer, start, mid, camera, outerWidth, alpha * 0.55f, primary);
			rendered |= addCameraSegment(buffer, mid, end, camera, outerWidth * 0.72f, alpha * 0.36f, secondary);
			rendered |= addCameraSegment(buffer, start, mid, camera, innerWidth, alpha, BLOOD_GLOW);
			rendered |= addCameraSegment(buffer, mid, end, camera, innerWidth * 0.75f, alpha * 0.75f, BLOOD_GLOW);

		}
		return rendered;
	}

	// Scatters 36 blinking diamonds inside the opening. Their visibility is multiplied by tear, so
	// they appear as the opening widens.
	private static boolean renderStars(BufferBuilder buffer, RiftProfile profile, PlaneBasis basis, Vec3 camera,
			VoidRift rift, float age, int primary) {
		boolean rendered = false;
		for (int i = 0; i < 36; i++) {
			Random random = new Random(rift.seed + 0x9E3779B97F4A7C15L + i * 0xC2B2AE3D27D4EB4FL);
			float t = random.nextFloat();
			// The upper bound SEGMENTS is a valid index because halfHeight has SEGMENTS + 1
			// entries.
			int index = Mth.clamp((int) (t * SEGMENTS), 0, SEGMENTS);
			float visibility = segmentVisibility(profile.reveal, profile.repair, t) * profile.tear;
			if (visibility <= 0.01f)
				continue;

			// Stars stay within 72% of a half height of at least 0.02.
			float h = Math.max(0.02f, profile.halfHeight[index]);
			float y = (random.nextFloat() * 2f - 1f) * h * 0.72f;
			// Positions follow the straight right axis from the rift center, not the warped center
			// line.
			float x = Mth.lerp(t, -profile.halfLength, profile.halfLength);
			Vec3 pos = profile.centerPoint.add(basis.right.scale(x)).add(basis.up.scale(y));
			float blink = 0.45f + 0.55f * Mth.sin(age * (0.18f + random.nextFloat() * 0.42f)
					+ random.nextFloat() * Mth.TWO_PI);
			float size = (0.012f + random.nextFloat() * 0.035f) * (0.65f + blink);
			int color = random.nextFloat() < 0.28f ? BLOOD_GLOW : primary;
			rendered |= addPlaneDiamond(buffer, pos, basis.right, basis.up, size * 0.65f, size, camera, color,
					blink * 0.74f * visibility);
		}
		return rendered;
	}

	// Places 18 (SEGMENTS) dark diamonds near the edges, drifting outward over the first 10 ticks
	// of tearing.
	private static boolean renderDarkShards(BufferBuilder buffer, RiftProfile profile, PlaneBasis basis, Vec3 camera,
			VoidRift rift, float age) {
		boolean rendered = false;
		float burst = snap(Mth.clamp((age - TEAR_START_TICK) / 10f, 0f, 1f));
		for (int i = 0; i < SEGMENTS; i++) {
			Random random = new Random(rift.seed + 0x4519847L * (i + 1));
			float t = random.nextFloat();
			int index = Mth.clamp((int) (t * SEGMENTS), 1, SEGMENTS - 1);
			float visibility = segmentVisibility(profile, index) * profile.tear;
			if (visibility <= 0.01f)
				continue;

			boolean top = random.nextBoolean();
			Vec3 edge = top ? profile.top[index] : profile.bottom[index];
			Vec3 outward = basis.up.scale(top ? 1.0D : -1.0D)
					.add(basis.right.scale((random.nextDouble() - 0.5D) * 1.2D)).normalize();
			float drift = (0.05f + random.nextFloat() * 0.42f) * burst * visibility;
			Vec3 pos = edge.add(outward.scale(drift));
			float size = (0.035f + random.nextFloat() * 0.09f) * visibility;
			float stretch = size * (1.5f + random.nextFloat() * 1.8f);
			rendered |= addPlaneDiamond(buffer, pos, basis.right, basis.up, size, stretch, camera, 0x090613,
					0.72f * visibility);
		}
		return rendered;
	}

	// Adds 34 colored diamonds near the edges that drift outward with a slow sine sway.
	private static boolean renderEnergyShards(BufferBuilder buffer, RiftProfile profile, PlaneBasis basis, Vec3 camera,
			VoidRift rift, float age, int primary, int secondary) {
		boolean rendered = false;
		float burst = snap(Mth.clamp((age - TEAR_START_TICK) / 9f, 0f, 1f));
		for (int i = 0; i < 34; i++) {
			Random random = new Random(rift.seed + 0xD1B54A32D192ED03L + i * 0xABC98388FB8FAC03L);
			float t = random.nextFloat();
			int index = Mth.clamp((int) (t * SEGMENTS), 1, SEGMENTS - 1);
			float visibility = segmentVisibility(profile, index);
			if (visibility <= 0.01f)
				continue;

			boolean top = random.nextBoolean();
			Vec3 edge = top ? profile.top[index] : profile.bottom[index];
			Vec3 outward = basis.up.scale(top ? 1.0D : -1.0D)
					.add(basis.right.scale((random.nextDouble() - 0.5D) * 1.7D)).normalize();
			float driftWave = 0.72f + 0.28f * Mth.sin(age * (0.11f + random.nextFloat() * 0.10f)
					+ random.nextFloat() * Mth.TWO_PI);
			// Keeps 35% strength at tear 0, so these shards also show faintly while the rift is
			// still cracking.
			float energy = visibility * (0.35f + 0.65f * profile.tear);
			float drift = (0.16f + random.nextFloat() * 0.82f) * burst * driftWave * energy;
			Vec3 pos = edge.add(outward.scale(drift));
			float size = (0.018f + random.nextFloat() * 0.052f) * energy;
			float stretch = size * (2.2f + random.nextFloat() * 2.2f);
			int color = random.nextBoolean() ? primary : secondary;
			float alpha = (0.32f + 0.36f * random.nextFloat()) * energy;
			rendered |= addPlaneDiamond(buffer, pos, basis.right, basis.up, size, stretch, camera, color, alpha);
		}
		return rendered;
	}

	// Samples SEGMENTS + 1 points from one end of the rift to the other. Each point gets a
	// jittered center plus top and bottom offsets along up. Point i always uses the same Random,
	// so the jaggedness is fixed per rift; only the sine terms and the phase values change it over
	// time.
	private static RiftProfile createProfile(VoidRift rift, PlaneBasis basis, float age, float reveal, float repair,
			float tear) {
		Vec3[] center = new Vec3[SEGMENTS + 1];
		Vec3[] top = new Vec3[SEGMENTS + 1];
		Vec3[] bottom = new Vec3[SEGMENTS + 1];
		float[] halfHeight = new float[SEGMENTS + 1];
		// Maps the low 10 bits of the seed to a phase from 0 to about 6.28, so different rifts
		// pulse out of step.
		float seedPhase = (rift.seed & 1023L) * 0.006135923f;
		// Wobbles between about 1.98 and 2.06 blocks.
		float halfLength = 2.06f * (0.98f + 0.02f * Mth.sin(age * 0.18f + seedPhase));

		for (int i = 0; i <= SEGMENTS; i++) {
			float t = i / (float) SEGMENTS;
			float signed = t * 2f - 1f;
			float envelope = edgeEnvelope(t);
			float pointVisibility = segmentVisibility(reveal, repair, t);
			// The three nextFloat calls below must keep their order, or the shape changes.
			Random random = new Random(rift.seed + i * 0x5DEECE66DL);
			float edgeWarp = (random.nextFloat() - 0.5f) * 0.18f * envelope * pointVisibility;
			float x = signed * halfLength + edgeWarp;
			float centerWave = (random.nextFloat() - 0.5f) * 0.22f * envelope * pointVisibility
					+ Mth.sin(age * 0.16f + i * 0.84f + seedPhase) * 0.06f * envelope * pointVisibility;
			// About 0.06 at the ends and 0.40 to 0.56 at the middle, where the envelope is 1.
			float jag = 0.06f + 0.34f * envelope + random.nextFloat() * 0.16f * envelope;
			float animatedBite = 0.84f + 0.16f * Mth.sin(age * 0.23f + i * 1.17f + seedPhase);
			// Hidden points get height 0, and visible points get at least 0.006. At mid-rift with
			// jag 0.5, bite 1 and tear 1, h is 0.5.
			float h = Math.max(0.006f * pointVisibility, jag * animatedBite * tear * pointVisibility);
			center[i] = rift.center.add(basis.right.scale(x)).add(basis.up.scale(centerWave));
			top[i] = center[i].add(basis.up.scale(h));
			bottom[i] = center[i].add(basis.up.scale(-h));
			halfHeight[i] = h;
		}

		return new RiftProfile(rift.center, center, top, bottom, halfHeight, halfLength, reveal, repair, tear);
	}

	// Builds an orthonormal right/up/normal frame for the rift plane. Normal (0,0,1) with hint
	// (0,1,0) gives right (1,0,0) and up (0,1,0).
	private static PlaneBasis createBasis(Vec3 normal) {
		Vec3 n = normal.normalize();
		// Near-vertical normals use the x axis as the hint, since a nearly parallel hint gives a
		// near-zero cross product. Normal (0,1,0) gives right (0,0,1) and up (1,0,0).
		Vec3 upHint = Math.abs(n.y) > 0.92D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
		Vec3 right = upHint.cross(n);
		if (right.lengthSqr() < 1.0E-5D) {
			right = new Vec3(1.0D, 0.0D, 0.0D);
		} else {
			right = right.normalize();
		}
		Vec3 up = n.cross(right).normalize();
		return new PlaneBasis(right, up, n);
	}

	// The reveal front is the crack progress: linear, from 0 at age 1 to 1 at age 47.
	private static float revealAmount(float age) {
		return crackAmount(age);
	}

	// Age 182 gives 0.5 before snap and 0.875 after it.
	private static float repairAmount(float age) {
		return snap(Mth.clamp((age - REPAIR_START_TICK) / REPAIR_DURATION_TICKS, 0f, 1f));
	}

	private static float tearAmount(float age) {
		return snap(Mth.clamp((age - TEAR_START_TICK) / TEAR_DURATION_TICKS, 0f, 1f));
	}

	// Linear and unsnapped: age 24 gives (24 - 1) / 46 = 0.5.
	private static float crackAmount(float age) {
		return Mth.clamp((age - CRACK_START_TICK) / CRACK_DURATION_TICKS, 0f, 1f);
	}

	// Tests the slice midpoint; slice 0 is tested at t ≈ 0.028.
	private static float segmentVisibility(RiftProfile profile, int segment) {
		return segmentVisibility(profile.reveal, profile.repair, (segment + 0.5f) / SEGMENTS);
	}

	// A hard 0/1 mask that is visible between the repair and reveal fronts, each widened by 0.035.
	// For example, reveal 0.5 and repair 0 show t from 0 to 0.535.
	private static float segmentVisibility(float reveal, float repair, float t) {
		return t <= reveal + 0.035f && t >= repair - 0.035f ? 1f : 0f;
	}

	private static float frontGlow(float reveal, float t) {
		return Math.abs(t - reveal) <= 0.085f ? 1f : 0f;
	}

	private static float repairFrontGlow(float repair, float t) {
		return Math.abs(t - repair) <= 0.080f ? 1f : 0f;
	}

	// Smoothstep on the clamped input: 0.25 gives 0.15625 and 0.5 gives 0.5.
	private static float smooth(float value) {
		float t = Mth.clamp(value, 0f, 1f);
		return t * t * (3f - 2f * t);
	}

	// Ease-out cubic with a dead zone. Inputs below 0.04 give 0, so the output jumps to about
	// 0.115 at 0.04; 0.5 gives 0.875.
	private static float snap(float value) {
		float t = Mth.clamp(value, 0f, 1f);
		return t < 0.04f ? 0f : 1f - (float) Math.pow(1f - t, 3.0D);
	}

	// A half sine: 0 at both ends and 1 at t = 0.5.
	private static float edgeEnvelope(float t) {
		return Mth.sin(Mth.clamp(t, 0f, 1f) * Mth.PI);
	}

	private static boolean addPlaneRect(BufferBuilder buffer, Vec3 center, Vec3 right, Vec3 up, float halfWidth,
			float halfHeight, Vec3 camera, int color, float alpha) {
		if (alpha <= 0.01f || halfWidth <= 0f || halfHeight <= 0f)
			return false;
		Vec3 r = right.scale(halfWidth);
		Vec3 u = up.scale(halfHeight);
		return addQuad(buffer, center.subtract(r).subtract(u), center.subtract(r).add(u), center.add(r).add(u),
				center.add(r).subtract(u), camera, color, alpha);
	}

	private static boolean addPlaneDiamond(BufferBuilder buffer, Vec3 center, Vec3 right, Vec3 up, float halfWidth,
			float halfHeight, Vec3 camera, int color, float alpha) {
		if (alpha <= 0.01f || halfWidth <= 0f || halfHeight <= 0f)
			return false;
		Vec3 a = center.add(up.scale(halfHeight));
		Vec3 b = center.add(right.scale(halfWidth));
		Vec3 c = center.add(up.scale(-halfHeight));
		Vec3 d = center.add(right.scale(-halfWidth));
		return addQuad(buffer, a, b, c, d, camera, color, alpha);
	}

	// Builds an irregular four-point shard by drawing four values from the caller's Random, so the
	// caller must reach this call at the same point in its sequence each frame.
	private static boolean addJaggedShard(BufferBuilder buffer, Vec3 center, Vec3 right, Vec3 up, float halfWidth,
			float halfHeight, Vec3 camera, int color, float alpha, Random random) {
		if (alpha <= 0.01f || halfWidth <= 0f || halfHeight <= 0f)
			return false;
		Vec3 tip = center.add(up.scale(halfHeight * (0.75D + random.nextDouble() * 0.45D)));
		Vec3 rightCorner = center.add(right.scale(halfWidth * (0.7D + random.nextDouble() * 0.8D)))
				.add(up.scale((random.nextDouble() - 0.5D) * halfHeight * 0.38D));
		Vec3 tail = center.add(up.scale(-halfHeight * (0.55D + random.nextDouble() * 0.42D)))
				.add(right.scale((random.nextDouble() - 0.5D) * halfWidth * 0.35D));
		Vec3 leftCorner = center.add(right.scale(-halfWidth * (0.7D + random.nextDouble() * 0.8D)))
				.add(up.scale((random.nextDouble() - 0.5D) * halfHeight * 0.38D));
		return addQuad(buffer, tip, rightCorner, tail, leftCorner, camera, color, alpha);
	}

	// Returns true only after emitting four vertices, each shifted by the camera position; callers
	// OR the result into their rendered flag.
	private static boolean addQuad(BufferBuilder buffer, Vec3 a, Vec3 b, Vec3 c, Vec3 d, Vec3 camera, int color,
			float alpha) {
		if (alpha <= 0.01f)
			return false;
		vertex(buffer, a.subtract(camera), color, alpha);
		vertex(buffer, b.subtract(camera), color, alpha);
		vertex(buffer, c.subtract(camera), color, alpha);
		vertex(buffer, d.subtract(camera), color, alpha);
		return true;
	}

	// Draws a line as a camera-facing ribbon 2 × width wide. The offset is perpendicular to both
	// the segment and the ray from the camera to the segment's midpoint.
	private static boolean addCameraSegment(BufferBuilder buffer, Vec3 fromWorld, Vec3 toWorld, Vec3 camera, float width,
			float alpha, int color) {
		if (alpha <= 0.01f || width <= 0.001f)
			return false;

		Vec3 from = fromWorld.subtract(camera);
		Vec3 to = toWorld.subtract(camera);
		Vector3f start = new Vector3f((float) from.x, (float) from.y, (float) from.z);
		Vector3f end = new Vector3f((float) to.x, (float) to.y, (float) to.z);
		Vector3f direction = new Vector3f(end).sub(start);
		if (direction.lengthSquared() < 1.0E-5F)
			return false;
		direction.normalize();

		// After subtraction the camera is the origin, so the negated midpoint points at the
		// camera.
		Vector3f mid = new Vector3f(start).add(end).mul(0.5F);
		Vector3f toCamera = new Vector3f(mid).negate();
		if (toCamera.lengthSquared() < 1.0E-5F)
			toCamera.set(0F, 1F, 0F);
		else
			toCamera.normalize();

		// When the segment points almost along the view ray, world up replaces it in the cross
		// product; when the segment also lies along world up, the x axis is used.
		Vector3f normal = new Vector3f(direction).cross(toCamera);
		if (normal.lengthSquared() < 1.0E-5F)
			normal = new Vector3f(direction).cross(new Vector3f(0F, 1F, 0F));
		if (normal.lengthSquared() < 1.0E-5F)
			normal.set(1F, 0F, 0F);
		else
			normal.normalize();
		normal.mul(width);

		Vector3f a = new Vector3f(start).sub(normal);
		Vector3f b = new Vector3f(start).add(normal);
		Vector3f c = new Vector3f(end).add(normal);
		Vector3f d = new Vector3f(end).sub(normal);
		vertex(buffer, a, color, alpha);
		vertex(buffer, b, color, alpha);
		vertex(buffer, c, color, alpha);
		vertex(buffer, d, color, alpha);
		return true;
	}

	// Unpacks 0xRRGGBB into channels and truncates alpha to 0..255; alpha 0.26 becomes 66.
	private static void vertex(BufferBuilder buffer, Vec3 pos, int color, float alpha) {
		buffer.addVertex((float) pos.x, (float) pos.y, (float) pos.z)
				.setColor((color >> 16) & 255, (color >> 8) & 255, color & 255,
						Mth.clamp((int) (alpha * 255f), 0, 255));
	}

	private static void vertex(BufferBuilder buffer, Vector3f pos, int color, float alpha) {
		buffer.addVertex(pos.x(), pos.y(), pos.z()).setColor((color >> 16) & 255, (color >> 8) & 255, color & 255,
				Mth.clamp((int) (alpha * 255f), 0, 255));
	}

	// The switch covers every ColorMode constant; a new constant needs a case here and in
	// secondaryColor.
	private static int primaryColor(ColorMode colorMode) {
		return switch (colorMode) {
		case BLOODY -> BLOOD_PRIMARY;
		};
	}

	private static int secondaryColor(ColorMode colorMode) {
		return switch (colorMode) {
		case BLOODY -> BLOOD_SECONDARY;
		};
	}
}
