// Stand-in for Minecraft's Language: en_us translations read from every assets/*/lang/en_us.json on the classpath.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

import com.google.gson.JsonParser;

import net.minecraft.server.packs.resources.ClasspathResources;

public final class Language {
    private static Language instance;
    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language(load());
        }
        return instance;
    }

    private static Map<String, String> load() {
        Map<String, String> entries = new HashMap<>();
        ClasspathResources.list("assets").forEach((path, url) -> {
            if (path.endsWith("/lang/en_us.json")) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                            .forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        });
        return entries;
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }

    /** The translation with its %s / %1$s / %d arguments filled in; the key itself when unknown. */
    public String format(String key, Object... args) {
        String pattern = getOrDefault(key);
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            plain[i] = args[i] instanceof net.minecraft.network.chat.Component c ? c.getString() : args[i];
        }
        try {
            return pattern.indexOf('%') < 0 ? pattern : String.format(pattern.replace("%d", "%s"), plain);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }
}
