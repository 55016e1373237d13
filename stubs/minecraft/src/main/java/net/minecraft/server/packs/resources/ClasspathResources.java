// Stand-in helper for Minecraft's resource packs: lists the files under a folder across every classpath root (folders and jars).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Collects the files of every classpath root the class loader reports for the folder: jar roots by
 * scanning the jar's entries, directory roots by walking the tree. listAll keeps each root's URL
 * for a path, in the order the roots come; list keeps only the first of them. Both return maps
 * sorted by path.
 */
public final class ClasspathResources {
    private ClasspathResources() {}

    /** Every file whose path starts with {@code folder + "/"}, by its path, in path order. */
    public static Map<String, URL> list(String folder) {
        Map<String, URL> found = new TreeMap<>();
        listAll(folder).forEach((path, urls) -> found.put(path, urls.getFirst()));
        return found;
    }

    /** Every file under {@code folder} by its path, with one URL per classpath root that has it (tags merge these). */
    public static Map<String, java.util.List<URL>> listAll(String folder) {
        Map<String, java.util.List<URL>> found = new TreeMap<>();
        try {
            Enumeration<URL> roots = ClasspathResources.class.getClassLoader().getResources(folder);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                Map<String, URL> single = new TreeMap<>();
                if ("jar".equals(root.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    try (JarFile jar = new JarFile(Paths.get(connection.getJarFileURL().toURI()).toFile())) {
                        jar.stream().filter(e -> !e.isDirectory() && e.getName().startsWith(folder + "/"))
                                .forEach(e -> single.put(e.getName(), url(root, folder, e.getName())));
                    }
                } else {
                    Path base = Paths.get(root.toURI());
                    try (Stream<Path> files = Files.walk(base)) {
                        files.filter(Files::isRegularFile).forEach(p ->
                                single.put(folder + "/" + base.relativize(p).toString().replace('\\', '/'), url(p)));
                    }
                }
                single.forEach((path, url) -> found.computeIfAbsent(path, k -> new java.util.ArrayList<>()).add(url));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static URL url(URL root, String folder, String path) {
        try {
            return new URL(root, path.substring(folder.lastIndexOf('/') + 1));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static URL url(Path path) {
        try {
            return path.toUri().toURL();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
