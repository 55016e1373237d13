/*
 * Loads a bone hierarchy of textured quads and keyframed animations from a JSON resource, then
 * draws it into the game's render buffers. load parses the textures, the optional emissive flags,
 * the bones and the named animations into immutable records. While doing so it derives each bone's
 * child list from the parent indices. render samples every channel of the chosen animation at a
 * time in seconds into per-bone position, rotation and scale arrays, then walks the tree from each
 * root bone. Each bone pushes a pose, applies its transform relative to its parent, emits its
 * quads, recurses into its children and pops, so children inherit the parent's transform.
 */
package thaumcraft.celestial.client.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

final class CelestialBossRig {
  private final ResourceLocation[] textures;
  /**
   * Holds one flag per texture index and has the same length as textures; a true flag draws quads
   * using that texture full-bright with the z-offset render type.
   */
  private final boolean[] emissive;
  /**
   * Bones are kept in JSON order; parent, child and channel bone indices point into this array,
   * and a negative parent marks a root.
   */
  private final Bone[] bones;
  private final Map<String, Animation> animations;

  /**
   * vertices holds 12 floats (x, y, z for each of four corners) and uv holds 8; the normal is
   * computed once at load from the first three corners.
   */
  private record Quad(int texture, float[] vertices, float[] uv, float nx, float ny, float nz) {}
  private record Bone(int parent, float[] origin, float[] rotation, boolean visible, List<Quad> quads, int[] children) {}
  private record Key(float time, float[] value, String interpolation) {}
  /**
   * A type of "position" or "scale" targets that array; any other string is treated as rotation.
   */
  private record Channel(int bone, String type, Key[] keys) {}
  record Animation(float length, boolean loop, Channel[] channels) {}

  private CelestialBossRig(ResourceLocation[] textures, boolean[] emissive, Bone[] bones, Map<String, Animation> animations) {
    this.textures = textures;
    this.emissive = emissive;
    this.bones = bones;
    this.animations = animations;
  }

  Animation animation(String name) {
    return animations.get(name);
  }

  /**
   * Any missing field, out-of-range index or parse error is rethrown as an IllegalStateException
   * naming the id, so a bad rig fails as a whole rather than loading partly.
   */
  static CelestialBossRig load(String id) {
    final String path = "/assets/thaumcraftcelestial/boss_rigs/" + id + ".json";
    try (var stream = CelestialBossRig.class.getResourceAsStream(path)) {
      // getResourceAsStream returns null rather than throwing for a missing resource, so the null
      // case is turned into an error here.
      if (stream == null) throw new IllegalStateException("Missing " + path);
      var root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
      var textureJson = root.getAsJsonArray("textures");
      var textures = new ResourceLocation[textureJson.size()];
      for (int i = 0; i < textures.length; i++)
        textures[i] = ResourceLocation.parse(textureJson.get(i).getAsString());
      // Flags default to false; a shorter emissive list leaves the remaining textures
      // non-emissive, and extra entries are ignored.
      var emissive = new boolean[textures.length];
      if (root.has("emissive")) {
        var values = root.getAsJsonArray("emissive");
        for (int i = 0; i < emissive.length && i < values.size(); i++)
          emissive[i] = values.get(i).getAsBoolean();
      }

      var boneJson = root.getAsJsonArray("bones");
      // A first pass gathers children before any Bone is built, so a child may appear before or
      // after its parent; a parent index past the end throws and aborts the load.
      List<Integer>[] childLists = new List[boneJson.size()];
      for (int i = 0; i < childLists.length; i++) childLists[i] = new ArrayList<Integer>();
      for (int i = 0; i < boneJson.size(); i++) {
        int parent = boneJson.get(i).getAsJsonObject().get("parent").getAsInt();
        if (parent >= 0) childLists[parent].add(i);
      }
      var bones = new Bone[boneJson.size()];
      for (int i = 0; i < bones.length; i++) {
        var bone = boneJson.get(i).getAsJsonObject();
        var quads = new ArrayList<Quad>();
        for (var quadElement : bone.getAsJsonArray("quads")) {
          var quad = quadElement.getAsJsonObject();
          float[] vertices = floats(quad.getAsJsonArray("vertices"));
          float[] normal = normal(vertices);
          quads.add(new Quad(quad.get("texture").getAsInt(), vertices,
              floats(quad.getAsJsonArray("uv")), normal[0], normal[1], normal[2]));
        }
        // A bone without a "visible" field counts as visible.
        bones[i] = new Bone(bone.get("parent").getAsInt(), floats(bone.getAsJsonArray("origin")),
            floats(bone.getAsJsonArray("rotation")), !bone.has("visible") || bone.get("visible").getAsBoolean(),
            List.copyOf(quads), childLists[i].stream().mapToInt(Integer::intValue).toArray());
      }

      var animations = new HashMap<String, Animation>();
      for (var entry : root.getAsJsonObject("animations").entrySet()) {
        var animation = entry.getValue().getAsJsonObject();
        var channels = new ArrayList<Channel>();
        for (var channelElement : animation.getAsJsonArray("channels")) {
          var channel = channelElement.getAsJsonObject();
          var keys = new ArrayList<Key>();
          for (var keyElement : channel.getAsJsonArray("keys")) {
            var key = keyElement.getAsJsonObject();
            keys.add(new Key(key.get("time").getAsFloat(), floats(key.getAsJsonArray("value")),
                key.get("interpolation").getAsString()));
          }
          channels.add(new Channel(channel.get("bone").getAsInt(), channel.get("channel").getAsString(),
              keys.toArray(Key[]::new)));
        }
        animations.put(entry.getKey(), new Animation(animation.get("length").getAsFloat(),
            animation.get("loop").getAsBoolean(), channels.toArray(Channel[]::new)));
      }
      return new CelestialBossRig(textures, emissive, bones, Map.copyOf(animations));
    } catch (Exception exception) {
      throw new IllegalStateException("Could not load authored boss rig " + id, exception);
    }
  }

  /**
   * A null or unknown animation name draws the rest pose, with zero position and rotation offsets
   * and a scale of 1.
   */
  void render(String animationName, float seconds, PoseStack pose, MultiBufferSource buffers, int packedLight) {
    var position = new float[bones.length][3];
    var rotation = new float[bones.length][3];
    var scale = new float[bones.length][3];
    for (var value : scale) {
      value[0] = value[1] = value[2] = 1F;
    }
    var animation = animationName == null ? null : animations.get(animationName);
    if (animation != null) {
      // A looping animation with positive length wraps; for example, 5.5 seconds with length 2
      // gives 1.5. Otherwise time is clamped to the length, so a finished one-shot holds its final
      // pose.
      float time = animation.loop && animation.length > 0F
          ? seconds % animation.length : Math.min(seconds, animation.length);
      for (var channel : animation.channels) {
        float[] value = sample(channel.keys, time);
        float[] target = switch (channel.type) {
          case "position" -> position[channel.bone];
          case "scale" -> scale[channel.bone];
          default -> rotation[channel.bone];
        };
        // Only the first three sampled values are used, so every key value needs at least three
        // entries; a later channel for the same bone and type overwrites an earlier one.
        System.arraycopy(value, 0, target, 0, 3);
      }
    }
    // Only roots start the recursion; every other bone is reached through its parent's child list.
    for (int i = 0; i < bones.length; i++) {
      if (bones[i].parent < 0) {
        renderBone(i, null, position, rotation, scale, pose, buffers, packedLight);
      }
    }
  }

  private void renderBone(
      int index,
      float[] parentOrigin,
      float[][] position,
      float[][] rotation,
      float[][] scale,
      PoseStack pose,
      MultiBufferSource buffers,
      int packedLight) {
    var bone = bones[index];
    if (!bone.visible) return;
    // Roots measure their origin from 0,0,0, while children measure from the parent origin because
    // the parent's transform is already on the stack.
    float[] parent = parentOrigin == null ? new float[] {0F, 0F, 0F} : parentOrigin;
    pose.pushPose();
    // Offsets are divided by 16 to turn pixel units into block units, and the z offset is negated;
    // below, the rest x and y rotations are also negated while animated rotations are added
    // unchanged.
    pose.translate(
        (bone.origin[0] - parent[0] + position[index][0]) / 16F,
        (bone.origin[1] - parent[1] + position[index][1]) / 16F,
        -(bone.origin[2] - parent[2] + position[index][2]) / 16F);
    rotate(
        pose,
        -bone.rotation[0] + rotation[index][0],
        -bone.rotation[1] + rotation[index][1],
        bone.rotation[2] + rotation[index][2]);
    pose.scale(scale[index][0], scale[index][1], scale[index][2]);
    // The matrix is captured after this bone's transforms and before any child pushes, so all of
    // this bone's quads share it.
    var current = pose.last();
    for (var quad : bone.quads) {
      // The render type and buffer are chosen per quad because quads on one bone may use different
      // textures.
      var renderType = emissive[quad.texture]
          ? RenderType.entityCutoutNoCullZOffset(textures[quad.texture])
          : RenderType.entityCutoutNoCull(textures[quad.texture]);
      var consumer = buffers.getBuffer(renderType);
      int quadLight = emissive[quad.texture] ? LightTexture.FULL_BRIGHT : packedLight;
      for (int vertex = 0; vertex < 4; vertex++) {
        int xyz = vertex * 3;
        int uv = vertex * 2;
        consumer.addVertex(
            current, quad.vertices[xyz], quad.vertices[xyz + 1], quad.vertices[xyz + 2])
            .setColor(0xFF, 0xFF, 0xFF, 0xFF)
            .setUv(quad.uv[uv], quad.uv[uv + 1])
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(quadLight)
            .setNormal(current, quad.nx, quad.ny, quad.nz);
      }
    }
    // Children are drawn while this bone's pose is still pushed; the pop that follows restores the
    // matrix for the next sibling.
    for (int child : bone.children) {
      renderBone(child, bone.origin, position, rotation, scale, pose, buffers, packedLight);
    }
    pose.popPose();
  }

  /**
   * The rotations are multiplied in Z, Y, X order, and zero angles are skipped.
   */
  private static void rotate(PoseStack pose, float x, float y, float z) {
    if (z != 0F) pose.mulPose(Axis.ZP.rotationDegrees(z));
    if (y != 0F) pose.mulPose(Axis.YP.rotationDegrees(y));
    if (x != 0F) pose.mulPose(Axis.XP.rotationDegrees(x));
  }

  /**
   * Example: keys at time 0 with value 0 and time 1 with value 10, linear; time 0.25 gives next =
   * 1, t = 0.25 and a result of 2.5. No keys give zeros, a time before the first key gives the
   * first value, and a time past the last key gives the last value.
   */
  private static float[] sample(Key[] keys, float time) {
    if (keys.length == 0) return new float[3];
    if (keys.length == 1 || time <= keys[0].time) return keys[0].value.clone();
    int next = 1;
    while (next < keys.length && time > keys[next].time) next++;
    if (next >= keys.length) return keys[keys.length - 1].value.clone();
    var a = keys[next - 1];
    var b = keys[next];
    // A "step" key holds the previous value until it is reached, and equal or decreasing key times
    // also hold, which avoids dividing by zero.
    if ("step".equals(b.interpolation) || b.time <= a.time) return a.value.clone();
    float t = (time - a.time) / (b.time - a.time);
    float[] result = new float[3];
    if ("catmullrom".equals(b.interpolation)) {
      // Neighbours are clamped at the ends: the first segment reuses a as its own predecessor and
      // the last reuses b as its successor.
      float[] previous = keys[Math.max(0, next - 2)].value;
      float[] following = keys[Math.min(keys.length - 1, next + 1)].value;
      for (int axis = 0; axis < 3; axis++)
        result[axis] = catmull(previous[axis], a.value[axis], b.value[axis], following[axis], t);
    } else {
      for (int axis = 0; axis < 3; axis++)
        result[axis] = a.value[axis] + (b.value[axis] - a.value[axis]) * t;
    }
    return result;
  }

  /**
   * Uniform Catmull-Rom: at t = 0 the result is p1 and at t = 1 it reduces to p2, so the curve
   * passes through both keys.
   */
  private static float catmull(float p0, float p1, float p2, float p3, float t) {
    float t2 = t * t;
    float t3 = t2 * t;
    return 0.5F * ((2F * p1) + (-p0 + p2) * t
        + (2F * p0 - 5F * p1 + 4F * p2 - p3) * t2
        + (-p0 + 3F * p1 - 3F * p2 + p3) * t3);
  }

  private static float[] floats(JsonArray array) {
    var result = new float[array.size()];
    for (int i = 0; i < result.length; i++) result[i] = array.get(i).getAsFloat();
    return result;
  }

  /**
   * The normal is the cross product of the edges from corner 0 to corners 1 and 2; for example,
   * (0,0,0), (1,0,0), (0,1,0) gives (0,0,1). A near-zero result, such as three collinear corners,
   * falls back to +Y.
   */
  private static float[] normal(float[] v) {
    var a = new Vector3f(v[3] - v[0], v[4] - v[1], v[5] - v[2]);
    var b = new Vector3f(v[6] - v[0], v[7] - v[1], v[8] - v[2]);
    var n = a.cross(b);
    if (n.lengthSquared() < 1.0E-6F) return new float[] {0F, 1F, 0F};
    n.normalize();
    return new float[] {n.x, n.y, n.z};
  }
}
