/*
 * Draws the four jar items (essentia jar, void essentia jar, node jar and brain jar) as 3D models
 * in item contexts. renderByItem asks Variant which of these the stack is, pushes a pose, applies
 * per-item tuning and a fixed flip, draws that variant's contents, and then draws the lid and body
 * with the variant's glass texture in the same pose. Essentia contents are a coloured box sized
 * from the stack's custom data. The node is built from animated sprite quads on three crossed
 * planes using two custom render types, and the brain uses the model part made by the brain jar
 * block renderer's factory. Each pose change is pushed and popped, so the caller's stack ends as
 * it began.
 */
package thaumcraft.client.renderers.item;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.NodeModifier;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.client.renderers.blockentity.BrainJarBlockEntityRenderer;
import thaumcraft.common.blockentities.NodeJarBlockEntity;
import thaumcraft.common.registry.TCItems;

public final class JarItemRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation JAR = texture("model_jar");
    private static final ResourceLocation JAR_VOID = texture("model_jar_void");
    private static final ResourceLocation ANIMATED_GLOW = ResourceLocation.fromNamespaceAndPath("thaumcraft", "block/animatedglow");
    private static final ResourceLocation NODES = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/misc/nodes.png");
    private static final ResourceLocation BRAIN = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/brain2.png");
    /**
     * Width and height of one cell of the node sprite sheet as a fraction of the texture, 1/32, so
     * a row holds 32 animation frames; the frame index in renderNodePlane wraps at 32 to match.
     */
    private static final float FRAME = 0.03125F;
    /**
     * Divisor that turns a stored aspect amount into whole vis; a stored 500 becomes 5.0.
     */
    private static final float CENTIVIS = 100.0F;
    // Fixed light level for node sprites, independent of the surrounding light.
    private static final int LEGACY_NODE_LIGHT = LightTexture.pack(14, 0);
    /**
     * Two node render types that differ only in blending; renderNodePlane picks one for each
     * aspect layer and one for the core.
     */
    private static final RenderType NODE_ADDITIVE = nodeRenderType(
        "thaumcraft_jar_node_additive", RenderStateShard.LIGHTNING_TRANSPARENCY);
    private static final RenderType NODE_TRANSLUCENT = nodeRenderType(
        "thaumcraft_jar_node_translucent", RenderStateShard.TRANSLUCENT_TRANSPARENCY);

    /**
     * The body box spans Y -12 to 0. The lid box spans Y 0 to 2 but is offset by -14, so it sits
     * at -14 to -12, directly on top of the body.
     */
    private final ModelPart core = createPart("core", 0, 0, -5.0F, -12.0F, -5.0F, 10.0F, 12.0F, 10.0F, 0.0F, 0.0F, 0.0F);
    private final ModelPart lid = createPart("lid", 0, 24, -3.0F, 0.0F, -3.0F, 6.0F, 2.0F, 6.0F, 0.0F, -14.0F, 0.0F);
    /**
     * The brain geometry comes from the brain jar block renderer's factory method and is not
     * defined in this class.
     */
    private final ModelPart brain = BrainJarBlockEntityRenderer.createBrain();

    /**
     * Takes the client's block entity dispatcher and entity model set, so it can only be built on
     * the client once Minecraft is initialised.
     */
    public JarItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                             MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // For any item other than the four jars this is null, and the method returns before any
        // pose is pushed.
        Variant variant = Variant.from(stack);
        if (variant == null) {
            return;
        }

        poseStack.pushPose();
        // Per-item tuning runs first, then the fixed jar transform; both stay inside the pushed
        // pose.
        ItemRenderTuning.apply(stack, displayContext, poseStack);
        applyTransform(displayContext, poseStack);

        if (variant.essentiaJar()) {
            renderEssentiaContents(stack, poseStack, buffer, packedLight);
        }
        if (variant.node()) {
            renderNode(stack, poseStack, buffer, packedOverlay);
        }
        if (variant.brain()) {
            poseStack.pushPose();
            // The brain is lowered, given a quarter turn about Y and shrunk to 40% inside its own
            // push/pop, so these changes do not carry over to the jar drawn next.
            poseStack.translate(0.0F, -0.82F, 0.0F);
            poseStack.mulPose(Axis.YP.rotationDegrees(-90.0F));
            poseStack.scale(0.4F, 0.4F, 0.4F);
            brain.render(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(BRAIN)),
                packedLight, packedOverlay);
            poseStack.popPose();
        }
        // The lid and body share one translucent buffer; getFoilBufferDirect adds the enchantment
        // glint layer when the stack has foil.
        VertexConsumer jarBuffer = ItemRenderer.getFoilBufferDirect(
            buffer, RenderType.entityTranslucent(variant.jarTexture()), false, stack.hasFoil());
        lid.render(poseStack, jarBuffer, packedLight, packedOverlay);
        core.render(poseStack, jarBuffer, packedLight, packedOverlay);
        poseStack.popPose();
    }

    private static void renderEssentiaContents(ItemStack stack, PoseStack poseStack,
                                               MultiBufferSource buffer, int packedLight) {
        // Reads a copy of the custom data. A stack without it gives an empty tag, so Aspect is
        // absent, Amount reads as 0, and nothing is drawn.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        Aspect aspect = tag.contains("Aspect") ? Aspect.get(tag.getString("Aspect")) : null;
        // Amount is clamped to 0..64, so a larger stored value draws a full jar and the box never
        // grows past the glass.
        int amount = Mth.clamp(tag.getInt("Amount"), 0, 64);
        if (aspect == null || amount <= 0) {
            return;
        }
        // At 32 the fill is 0.5, so minY = -(1 + 5) / 16 = -0.375, and the contents run 5 pixels
        // up from a base 1 pixel in. At 64 they reach -11/16. X and Z at ±0.25 keep the box inside
        // the body's ±5/16 walls.
        float fill = amount / 64.0F;
        float minX = -0.25F, maxX = 0.25F;
        float minZ = -0.25F, maxZ = 0.25F;
        float minY = -(1.0F + (10.0F * fill)) / 16.0F;
        float maxY = -1.0F / 16.0F;
        // The glow sprite lives on the block atlas; wrapping the consumer remaps the 0..1 UVs
        // written by cubeFace into that sprite's region.
        TextureAtlasSprite sprite = Minecraft.getInstance()
            .getModelManager()
            .getAtlas(TextureAtlas.LOCATION_BLOCKS)
            .getSprite(ANIMATED_GLOW);
        VertexConsumer consumer = sprite.wrap(
            buffer.getBuffer(RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS)));

        int color = aspect.color();
        // Block light is raised to at least 13 and sky light is kept, so the contents glow in the
        // dark: a block light of 4 becomes 13, and 15 stays 15.
        int light = LightTexture.pack(Math.max(LightTexture.block(packedLight), 13), LightTexture.sky(packedLight));
        // The aspect colour is split from 0xRRGGBB into its channels and drawn fully opaque.
        renderCube(consumer, poseStack.last(), minX, minY, minZ, maxX, maxY, maxZ,
            color >> 16 & 255, color >> 8 & 255, color & 255, 255, light);
    }

    /**
     * Emits six quads, at maxY, minY, minZ, maxZ, minX and maxX, each with its outward normal; the
     * corner order of each face sets its winding.
     */
    private static void renderCube(VertexConsumer consumer, PoseStack.Pose pose,
                                   float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
                                   int red, int green, int blue, int alpha, int packedLight) {
        cubeFace(consumer, pose, minX, maxY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, minX, maxY, maxZ,
            red, green, blue, alpha, packedLight, 0.0F, 1.0F, 0.0F);
        cubeFace(consumer, pose, minX, minY, maxZ, maxX, minY, maxZ, maxX, minY, minZ, minX, minY, minZ,
            red, green, blue, alpha, packedLight, 0.0F, -1.0F, 0.0F);
        cubeFace(consumer, pose, minX, minY, minZ, maxX, minY, minZ, maxX, maxY, minZ, minX, maxY, minZ,
            red, green, blue, alpha, packedLight, 0.0F, 0.0F, -1.0F);
        cubeFace(consumer, pose, maxX, minY, maxZ, minX, minY, maxZ, minX, maxY, maxZ, maxX, maxY, maxZ,
            red, green, blue, alpha, packedLight, 0.0F, 0.0F, 1.0F);
        cubeFace(consumer, pose, minX, minY, maxZ, minX, minY, minZ, minX, maxY, minZ, minX, maxY, maxZ,
            red, green, blue, alpha, packedLight, -1.0F, 0.0F, 0.0F);
        cubeFace(consumer, pose, maxX, minY, minZ, maxX, minY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ,
            red, green, blue, alpha, packedLight, 1.0F, 0.0F, 0.0F);
    }

    /**
     * Writes one quad's four corners in order, paired with UV corners (0,0), (1,0), (1,1), (0,1),
     * so the whole wrapped sprite covers the face.
     */
    private static void cubeFace(VertexConsumer consumer, PoseStack.Pose pose,
                                 float x1, float y1, float z1, float x2, float y2, float z2,
                                 float x3, float y3, float z3, float x4, float y4, float z4,
                                 int red, int green, int blue, int alpha, int packedLight,
                                 float normalX, float normalY, float normalZ) {
        cubeVertex(consumer, pose, x1, y1, z1, 0.0F, 0.0F, red, green, blue, alpha, packedLight,
            normalX, normalY, normalZ);
        cubeVertex(consumer, pose, x2, y2, z2, 1.0F, 0.0F, red, green, blue, alpha, packedLight,
            normalX, normalY, normalZ);
        cubeVertex(consumer, pose, x3, y3, z3, 1.0F, 1.0F, red, green, blue, alpha, packedLight,
            normalX, normalY, normalZ);
        cubeVertex(consumer, pose, x4, y4, z4, 0.0F, 1.0F, red, green, blue, alpha, packedLight,
            normalX, normalY, normalZ);
    }

    /**
     * Writes one complete entity-format vertex: position, colour, UV, overlay, light and normal,
     * with no overlay tint.
     */
    private static void cubeVertex(VertexConsumer consumer, PoseStack.Pose pose,
                                   float x, float y, float z, float u, float v,
                                   int red, int green, int blue, int alpha, int packedLight,
                                   float normalX, float normalY, float normalZ) {
        consumer.addVertex(pose, x, y, z)
            .setColor(red, green, blue, alpha)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(packedLight)
            .setNormal(pose, normalX, normalY, normalZ);
    }

    /**
     * Centres the model horizontally and flips it 180 degrees about X, which turns the parts'
     * negative-Y geometry upright; the transform is the same in every display context.
     */
    private static void applyTransform(ItemDisplayContext displayContext, PoseStack poseStack) {
        poseStack.translate(0.5F, 0.0F, 0.5F);
        poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
    }

    private static void renderNode(ItemStack stack, PoseStack poseStack, MultiBufferSource buffer, int packedOverlay) {
        // Animation time in ticks, with partial-tick interpolation. With no player it stays 0 and
        // the node's tick-based motion stops.
        float ticks = Minecraft.getInstance().player == null
            ? 0.0F
            : Minecraft.getInstance().player.tickCount + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
        AspectList aspects = NodeJarBlockEntity.aspectsFromItem(stack);
        NodeType nodeType = NodeJarBlockEntity.nodeTypeFromItem(stack);
        NodeModifier nodeModifier = NodeJarBlockEntity.nodeModifierFromItem(stack);

        poseStack.pushPose();
        // Moves the node toward the middle of the jar and shrinks it to about half size.
        poseStack.translate(0.0F, -0.45F, 0.0F);
        poseStack.scale(0.52F, 0.52F, 0.52F);
        // Rotations build up with no pop between planes: plane 1 is plane 0 turned 90 degrees
        // about Y, and plane 2 is plane 1 turned 90 degrees about X.
        for (int i = 0; i < 3; i++) {
            // Draw three mutually orthogonal planes.
            renderNodePlane(ticks, i, aspects, nodeType, nodeModifier, poseStack, buffer);
            if (i == 0) {
                poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
            } else if (i == 1) {
                poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            }
        }
        poseStack.popPose();
    }

    private static void renderNodePlane(float ticks, int plane, AspectList aspects,
                                        NodeType nodeType, NodeModifier nodeModifier,
                                        PoseStack poseStack, MultiBufferSource buffer) {
        // Fall back to the default aspects when the node has none.
        if (aspects.isEmpty()) {
            aspects = NodeJarBlockEntity.defaultAspects();
        }
        float modifierAlpha = modifierAlpha(nodeModifier, ticks);
        long nanoTime = System.nanoTime();
        // The frame advances every 40 ms of wall-clock time and is offset by 7 frames per plane,
        // so the three planes animate out of step; floorMod keeps the result in 0..31.
        int frame = Math.floorMod((int) ((nanoTime / 40_000_000L) + (plane * 7L)), 32);
        int count = 0;
        float average = 0.0F;
        for (Aspect aspect : aspects.aspects()) {
            // Each aspect draws its own layer. A stored 500 gives amountVis 5, and with the sine
            // at its middle value 0.5 the scale is 0.2 + 0.5 * 5 / 50 = 0.25. Because count shifts
            // the divisor, each aspect pulses with a different period.
            float amountVis = aspects.amount(aspect) / CENTIVIS;
            average += amountVis;
            float scale = Mth.sin(ticks / (14.0F - count)) * 0.25F + 0.5F;
            scale = 0.2F + scale * (amountVis / 50.0F);
            // Aspects whose blend value is 771 use the translucent type; any other value uses the
            // additive one.
            VertexConsumer consumer = buffer.getBuffer(aspect.blend() == 771 ? NODE_TRANSLUCENT : NODE_ADDITIVE);
            renderSpriteLayer(consumer, poseStack, frame, 0, scale,
                0.42F * modifierAlpha / Math.max(1, aspects.size()), 0.0F, aspect.color());
            count++;
        }

        // The average vis sets the core size: an average of 15 gives 0.1 + 15 / 150 = 0.2.
        average /= (float) Math.max(1, aspects.size());
        float coreScale = 0.1F + average / 150.0F;
        // The core turns once every 25 seconds of wall-clock time: nanoTime / 5 ms cycles through
        // 5000 steps, mapped to 0..2π.
        float angle = nanoTime / 5_000_000L % 5000L / 5000.0F * ((float) Math.PI * 2.0F);
        int coreRow = 1;
        RenderType coreRenderType = NODE_ADDITIVE;
        // The node type picks the core's sprite row and blending. Unstable cores do not spin,
        // hungry ones are 25% smaller and tinted, and unlisted types keep row 1 with additive
        // blending.
        switch (nodeType) {
            case UNSTABLE -> { coreRow = 6; angle = 0.0F; }
            case DARK -> { coreRow = 2; coreRenderType = NODE_TRANSLUCENT; }
            case TAINTED -> { coreRow = 5; coreRenderType = NODE_TRANSLUCENT; }
            case PURE -> coreRow = 4;
            case HUNGRY -> { coreRow = 3; coreScale *= 0.75F; }
            default -> {}
        }
        renderSpriteLayer(buffer.getBuffer(coreRenderType), poseStack, frame, coreRow,
            coreScale, 0.46F * modifierAlpha, angle, nodeType == NodeType.HUNGRY ? 0xFF80FF : 0xFFFFFF);
    }

    /**
     * Bright gives 1.5 (the final alpha is clamped to 255 later), pale gives 0.66, fading swings
     * between 0.08 and 0.58, and anything else, null included, gives 1.0.
     */
    private static float modifierAlpha(NodeModifier modifier, float ticks) {
        if (modifier == NodeModifier.BRIGHT) {
            return 1.5F;
        }
        if (modifier == NodeModifier.PALE) {
            return 0.66F;
        }
        if (modifier == NodeModifier.FADING) {
            return Mth.sin(ticks / 3.0F) * 0.25F + 0.33F;
        }
        return 1.0F;
    }

    private static void renderSpriteLayer(VertexConsumer consumer, PoseStack poseStack,
                                          int frame, int row, float halfSize, float alpha,
                                          float angleRadians, int color) {
        poseStack.pushPose();
        // The angle arrives in radians and is turned into degrees for rotationDegrees; the pushed
        // pose keeps the spin local to this one quad.
        poseStack.mulPose(Axis.ZP.rotationDegrees(angleRadians * Mth.RAD_TO_DEG));
        // The UVs pick cell (frame, row) of the 32 x 32 grid; frame 3 of row 1 samples u
        // 0.09375..0.125 and v 0.03125..0.0625.
        float u0 = frame * FRAME;
        float u1 = u0 + FRAME;
        float v0 = row * FRAME;
        float v1 = v0 + FRAME;
        PoseStack.Pose pose = poseStack.last();
        // Alpha is clamped to 0..255; a bright core at 0.46 * 1.5 = 0.69 gives 175.
        int alphaInt = Mth.clamp((int) (alpha * 255.0F), 0, 255);
        // The quad lies in the local XY plane, centred on the origin, with halfSize from the
        // centre to each edge; v1 goes on the lower corners and v0 on the upper ones.
        addVertex(consumer, pose, -halfSize, -halfSize, 0.0F, u0, v1, color, alphaInt);
        addVertex(consumer, pose, halfSize, -halfSize, 0.0F, u1, v1, color, alphaInt);
        addVertex(consumer, pose, halfSize, halfSize, 0.0F, u1, v0, color, alphaInt);
        addVertex(consumer, pose, -halfSize, halfSize, 0.0F, u0, v0, color, alphaInt);
        poseStack.popPose();
    }

    private static void addVertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z,
                                  float u, float v, int color, int alpha) {
        // Uses the fixed node light, not the caller's packed light, and the normal faces +Z in the
        // quad's local space.
        consumer.addVertex(pose, x, y, z)
            .setColor(color >> 16 & 255, color >> 8 & 255, color & 255, alpha)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(LEGACY_NODE_LIGHT)
            .setNormal(pose, 0.0F, 0.0F, 1.0F);
    }

    /**
     * Builds a quad-mode type on the node sprite sheet with blur and no mipmaps. Culling is off so
     * each plane shows from both sides, and only colour is written, not depth, so overlapping
     * layers do not hide each other.
     */
    private static RenderType nodeRenderType(String name, RenderStateShard.TransparencyStateShard transparency) {
        return RenderType.create(name,
            DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS,
            1536,
            false,
            true,
            RenderType.CompositeState.builder()
                .setShaderState(RenderStateShard.RENDERTYPE_ENTITY_SOLID_SHADER)
                .setTextureState(new RenderStateShard.TextureStateShard(NODES, true, false))
                .setTransparencyState(transparency)
                .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                .setCullState(RenderStateShard.NO_CULL)
                .setLightmapState(RenderStateShard.LIGHTMAP)
                .setOverlayState(RenderStateShard.OVERLAY)
                .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                .createCompositeState(false));
    }

    /**
     * Bakes a one-box mesh on a 64 x 32 texture and returns only the named child; the box is
     * UV-mirrored and placed by the offset.
     */
    private static ModelPart createPart(String name, int texU, int texV,
                                        float x, float y, float z, float dx, float dy, float dz,
                                        float offX, float offY, float offZ) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild(name,
            CubeListBuilder.create().texOffs(texU, texV).mirror().addBox(x, y, z, dx, dy, dz),
            PartPose.offset(offX, offY, offZ));
        return LayerDefinition.create(mesh, 64, 32).bakeRoot().getChild(name);
    }

    /**
     * Builds a path under the thaumcraft namespace; names not in the switch are used unchanged.
     */
    private static ResourceLocation texture(String name) {
        // Map model IDs to the legacy texture filenames.
        String legacyName = switch (name) {
            case "model_jar" -> "jar";
            case "model_jar_void" -> "jar_void";
            default -> name;
        };
        return ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/" + legacyName + ".png");
    }

    /**
     * Each non-null result from from sets exactly one content flag, and the jar texture is the
     * only other difference.
     */
    private record Variant(ResourceLocation jarTexture, boolean essentiaJar, boolean node, boolean brain) {
        private static Variant from(ItemStack stack) {
            if (stack.is(TCItems.JAR_OF_ESSENTIA.get())) {
                return new Variant(JAR, true, false, false);
            }
            // The void jar differs from the plain essentia jar only in its glass texture.
            if (stack.is(TCItems.VOID_JAR_OF_ESSENTIA.get())) {
                return new Variant(JAR_VOID, true, false, false);
            }
            if (stack.is(TCItems.NODE_IN_A_JAR.get())) {
                return new Variant(JAR, false, true, false);
            }
            if (stack.is(TCItems.BRAIN_JAR.get())) {
                return new Variant(JAR, false, false, true);
            }
            return null;
        }
    }
}
