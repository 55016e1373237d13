// Stand-in for FML's mod file scanning: one classpath root with a META-INF/neoforge.mods.toml, its mods and its annotated classes.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.neoforged.neoforgespi.language.IModInfo;

public final class ModFile {
    /** One [[mods]] entry of the toml, with the mod ids it lists under [[dependencies.id]]. */
    public record Info(String getModId, String getVersion, String getDisplayName, List<String> dependencies) implements IModInfo {}

    public final List<Info> mods = new ArrayList<>();
    /** The mixin configs its [[mixins]] entries name. */
    public final List<String> mixinConfigs = new ArrayList<>();
    /** Class names in this root whose bytes name the given annotation descriptor. */
    private final Map<String, byte[]> classes = new LinkedHashMap<>();

    private ModFile(String toml, Map<String, byte[]> classes) {
        this.classes.putAll(classes);
        parse(toml);
    }

    public static List<ModFile> scan(ClassLoader loader) {
        List<ModFile> files = new ArrayList<>();
        try {
            for (URL url : java.util.Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                String toml;
                try (InputStream in = url.openStream()) {
                    toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                files.add(new ModFile(toml, readClasses(url)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return files;
    }

    private static Map<String, byte[]> readClasses(URL toml) throws IOException {
        Map<String, byte[]> classes = new LinkedHashMap<>();
        try {
            if ("jar".equals(toml.getProtocol())) {
                String file = toml.getPath().substring(0, toml.getPath().indexOf("!/"));
                try (JarFile jar = new JarFile(Paths.get(new URL(file).toURI()).toFile())) {
                    for (var entry : java.util.Collections.list(jar.entries())) {
                        if (entry.getName().endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                classes.put(className(entry.getName()), in.readAllBytes());
                            }
                        }
                    }
                }
            } else {
                Path root = Paths.get(toml.toURI()).getParent().getParent();
                try (Stream<Path> walk = Files.walk(root)) {
                    for (Path path : walk.filter(p -> p.toString().endsWith(".class")).toList()) {
                        classes.put(className(root.relativize(path).toString().replace('\\', '/')), Files.readAllBytes(path));
                    }
                }
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        return classes;
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }

    /** Names of the classes whose constant pool names this annotation type. */
    public List<String> classesAnnotatedWith(Class<?> annotation) {
        // A plain byte search over the whole class file, so a class that only names the type
        // elsewhere in its constant pool, for example as a field or parameter type, is listed too;
        // FML reads the annotations themselves with its class scanner.
        byte[] descriptor = ("L" + annotation.getName().replace('.', '/') + ";").getBytes(StandardCharsets.UTF_8);
        List<String> found = new ArrayList<>();
        classes.forEach((name, bytes) -> {
            if (indexOf(bytes, descriptor) >= 0) {
                found.add(name);
            }
        });
        return found;
    }

    private static int indexOf(byte[] haystack, byte[] needle) {
        outer:
        for (int i = 0; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Reads the few toml keys the loader needs: modId, version, displayName per [[mods]], and dependency modIds. */
    private void parse(String toml) {
        String section = "";
        String modId = null;
        String version = "0";
        String displayName = null;
        List<String> dependencies = new ArrayList<>();
        Map<String, List<String>> dependenciesByMod = new LinkedHashMap<>();
        List<String[]> entries = new ArrayList<>();
        for (String raw : toml.split("\n")) {
            String line = raw.strip();
            if (line.startsWith("[")) {
                if ("[[mods]]".equals(section) && modId != null) {
                    entries.add(new String[] {modId, version, displayName});
                    modId = null;
                    version = "0";
                    displayName = null;
                }
                section = line;
                continue;
            }
            int eq = line.indexOf('=');
            if (line.startsWith("#") || eq < 0) {
                continue;
            }
            String key = line.substring(0, eq).strip();
            // Only one pair of surrounding quotes is removed, so arrays, inline tables, escapes
            // and a comment after the value stay in the text, where a TOML parser would read them
            // as TOML.
            String value = line.substring(eq + 1).strip().replaceAll("^\"|\"$", "");
            if ("[[mods]]".equals(section)) {
                switch (key) {
                    case "modId" -> modId = value;
                    case "version" -> version = value;
                    case "displayName" -> displayName = value;
                    default -> { }
                }
            } else if ("[[mixins]]".equals(section) && "config".equals(key)) {
                mixinConfigs.add(value);
            } else if (section.startsWith("[[dependencies.") && "modId".equals(key)) {
                String owner = section.substring("[[dependencies.".length(), section.length() - 2);
                dependenciesByMod.computeIfAbsent(owner, k -> new ArrayList<>()).add(value);
            }
        }
        if ("[[mods]]".equals(section) && modId != null) {
            entries.add(new String[] {modId, version, displayName});
        }
        for (String[] entry : entries) {
            mods.add(new Info(entry[0], entry[1], entry[2] == null ? entry[0] : entry[2],
                    dependenciesByMod.getOrDefault(entry[0], dependencies)));
        }
    }
}
