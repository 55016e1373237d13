/*
 * Applies per-item, per-display-context pose adjustments (translate, rotate, scale) that are read
 * from a JSON file in the game's config directory. Every apply call first runs reloadIfChanged,
 * which polls the file at most every quarter second, creates it from the defaults if it is absent,
 * and reparses it when its modification time changes. The parsed contents are merged over the
 * defaults, and right-hand entries that have no left-hand entry are mirrored into one. The result
 * replaces the volatile active config as a whole. Lookups then go from profile to context key to
 * Transform, falling back to the "all" entry.
 */
package thaumcraft.client.renderers.item;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;

import thaumcraft.Thaumcraft;

public final class ItemRenderTuning {

    public static final String FILE_NAME = "thaumcraft-item-render-tuning.json";

    private static final String BUNDLED_DEFAULTS = "/assets/thaumcraft/defaults/item_render_tuning.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * 250,000,000 ns is 0.25 s between file checks.
     */
    private static final long CHECK_INTERVAL_NANOS = 250_000_000L;

    private static volatile Config active = defaults();
    private static volatile long lastCheckNanos;
    /**
     * MIN_VALUE makes the first successful check load the file, because the first modification
     * time read differs from it.
     */
    private static volatile long lastModified = Long.MIN_VALUE;
    /**
     * Not volatile, but it is read and written only inside the synchronized block.
     */
    private static boolean warned;

    private ItemRenderTuning() {
    }

    public static void apply(ItemStack stack, ItemDisplayContext context, PoseStack poseStack) {
        // The profile is the item's registry path without its namespace, such as "hungry_chest".
        apply(BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath(), context, poseStack);
    }

    public static void apply(String profile, ItemDisplayContext context, PoseStack poseStack) {
        reloadIfChanged();
        Transform transform = active.transform(profile, contextKey(context));
        // Null means the profile is unknown, or it has neither the exact context nor an "all"
        // entry.
        if (transform == null || transform.isIdentity()) {
            return;
        }

        double[] translate = vector(transform.translate, 0.0D);
        double[] rotate = vector(transform.rotate, 0.0D);
        double[] scale = vector(transform.scale, 1.0D);

        poseStack.translate(translate[0], translate[1], translate[2]);
        // Rotate and scale around the center of the unit cube.
        poseStack.translate(0.5D, 0.5D, 0.5D);
        // Rotations are pushed in X, Y, Z order, and reordering them changes the result whenever
        // two or more angles are nonzero.
        poseStack.mulPose(Axis.XP.rotationDegrees((float) rotate[0]));
        poseStack.mulPose(Axis.YP.rotationDegrees((float) rotate[1]));
        poseStack.mulPose(Axis.ZP.rotationDegrees((float) rotate[2]));
        poseStack.scale(safeScale(scale[0]), safeScale(scale[1]), safeScale(scale[2]));
        poseStack.translate(-0.5D, -0.5D, -0.5D);
    }

    private static String contextKey(ItemDisplayContext context) {
        // For example, FIRST_PERSON_RIGHT_HAND becomes "first_person_right_hand", which matches
        // the JSON keys.
        return context.name().toLowerCase(Locale.ROOT);
    }

    private static float safeScale(double scale) {
        // Any magnitude below 0.001 becomes +0.001, so both 0 and -0.0005 map to 0.001 and the
        // sign is lost.
        return (float) (Math.abs(scale) < 0.001D ? 0.001D : scale);
    }

    private static double[] vector(double[] value, double fallback) {
        // Arrays that are missing or shorter than three use the fallback. Longer arrays are
        // returned as they are, and only the first three entries get used.
        if (value == null || value.length < 3) {
            return new double[]{fallback, fallback, fallback};
        }
        return value;
    }

    private static void reloadIfChanged() {
        long now = System.nanoTime();
        // This is an unlocked fast path, and the check is repeated under the lock because another
        // thread may have just finished one.
        if (now - lastCheckNanos < CHECK_INTERVAL_NANOS) {
            return;
        }

        synchronized (ItemRenderTuning.class) {
            if (now - lastCheckNanos < CHECK_INTERVAL_NANOS) {
                return;
            }
            // The time is stored before any I/O, so a failing read also waits a full interval
            // before it is retried.
            lastCheckNanos = now;

            Path path = configPath();
            try {
                // Writing the defaults gives users a template to edit, and the modification-time
                // check below then loads that file.
                if (Files.notExists(path)) {
                    Files.createDirectories(path.getParent());
                    Files.writeString(path, GSON.toJson(defaults()) + System.lineSeparator(), StandardCharsets.UTF_8);
                }

                long modified = Files.getLastModifiedTime(path).toMillis();
                if (modified != lastModified) {
                    // Gson yields null for an empty file, and mergeDefaults then falls back to the
                    // plain defaults.
                    Config loaded = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), Config.class);
                    active = mergeDefaults(loaded);
                    // This is set only after a successful parse, so a malformed file keeps the
                    // previous config and is retried on every interval.
                    lastModified = modified;
                    warned = false;
                }
            } catch (Exception e) {
                // Only the first failure since the last successful load is logged.
                if (!warned) {
                    Thaumcraft.LOGGER.warn("Unable to load item render tuning from {}", path, e);
                    warned = true;
                }
            }
        }
    }

    private static Path configPath() {
        return FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
    }

    private static Config defaults() {
        // The bundled resource is re-read on each call, so each merge starts from fresh maps
        // instead of mutating the active ones.
        try (InputStream input = ItemRenderTuning.class.getResourceAsStream(BUNDLED_DEFAULTS)) {
            if (input != null) {
                Config bundled = GSON.fromJson(new InputStreamReader(input, StandardCharsets.UTF_8), Config.class);
                if (bundled != null && bundled.profiles != null) {
                    return bundled;
                }
            }
        } catch (IOException | RuntimeException ignored) {
        }

        // If the resource is missing or unreadable, two identity profiles are used instead.
        Config fallback = new Config();
        fallback.profiles.put("hungry_chest", defaultProfile());
        fallback.profiles.put("traveling_trunk", defaultProfile());
        return fallback;
    }

    private static Map<String, Transform> defaultProfile() {
        Map<String, Transform> profile = new LinkedHashMap<>();
        profile.put("all", Transform.identity());
        profile.put("gui", Transform.identity());
        return profile;
    }

    private static Config mergeDefaults(Config loaded) {
        // Loaded entries override defaults one context key at a time, so contexts defined only in
        // the defaults survive.
        Config merged = defaults();
        if (loaded == null || loaded.profiles == null) {
            return merged;
        }

        for (Map.Entry<String, Map<String, Transform>> profile : loaded.profiles.entrySet()) {
            if (profile.getValue() == null) {
                continue;
            }
            Map<String, Transform> destination = merged.profiles.computeIfAbsent(profile.getKey(), key -> new LinkedHashMap<>());
            destination.putAll(profile.getValue());
            // These checks look at the loaded map, not the destination, so a left-hand entry that
            // exists only in the defaults is replaced by the mirror.
            mirrorMissingLeftHand(profile.getValue(), destination, "first_person_right_hand", "first_person_left_hand");
            mirrorMissingLeftHand(profile.getValue(), destination, "third_person_right_hand", "third_person_left_hand");
        }
        return merged;
    }

    // Derives a left-hand transform from the right-hand one when the config only defines the right hand.
    private static void mirrorMissingLeftHand(Map<String, Transform> loaded, Map<String, Transform> destination, String rightKey, String leftKey) {
        if (loaded.containsKey(leftKey)) {
            return;
        }
        Transform right = loaded.get(rightKey);
        if (right != null) {
            // For example, translate (0.1, 0.2, 0) with rotate (10, 30, 5) becomes translate
            // (-0.1, 0.2, 0) with rotate (10, -30, -5).
            destination.put(leftKey, right.mirroredHand());
        }
    }

    private static final class Config {
        private Map<String, Map<String, Transform>> profiles = new LinkedHashMap<>();

        private Transform transform(String profile, String context) {
            Map<String, Transform> transforms = profiles.get(profile);
            if (transforms == null) {
                return null;
            }
            Transform exact = transforms.get(context);
            // An exact context entry, such as "gui", wins over "all".
            return exact != null ? exact : transforms.get("all");
        }
    }

    private static final class Transform {
        /**
         * These defaults remain when a JSON key is omitted, but an explicit null replaces them,
         * which is why callers pass every array through vector().
         */
        private double[] translate = {0.0D, 0.0D, 0.0D};
        private double[] rotate = {0.0D, 0.0D, 0.0D};
        private double[] scale = {1.0D, 1.0D, 1.0D};

        private static Transform identity() {
            return new Transform();
        }

        private Transform mirroredHand() {
            Transform mirrored = new Transform();
            double[] source = vector(translate, 0.0D);
            double[] rot = vector(rotate, 0.0D);
            double[] scl = vector(scale, 1.0D);
            mirrored.translate = new double[]{-source[0], source[1], source[2]};
            mirrored.rotate = new double[]{rot[0], -rot[1], -rot[2]};
            mirrored.scale = scl.clone();
            return mirrored;
        }

        private boolean isIdentity() {
            double[] t = vector(translate, 0.0D);
            double[] r = vector(rotate, 0.0D);
            double[] s = vector(scale, 1.0D);
            // The comparison is exact, so any small nonzero deviation counts as a real transform
            // and lets apply change the pose.
            return t[0] == 0.0D && t[1] == 0.0D && t[2] == 0.0D
                && r[0] == 0.0D && r[1] == 0.0D && r[2] == 0.0D
                && s[0] == 1.0D && s[1] == 1.0D && s[2] == 1.0D;
        }
    }
}
