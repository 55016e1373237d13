// Stand-in for Minecraft's ResourceLocation: a namespace:path identifier.
package net.minecraft.resources;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    /**
     * An invalid string throws IllegalArgumentException out of decoding here, whereas Minecraft's
     * codec turns it into an error result.
     */
    public static final com.mojang.serialization.Codec<ResourceLocation> CODEC =
            com.mojang.serialization.Codec.STRING.xmap(ResourceLocation::parse, ResourceLocation::toString);
    public static final net.minecraft.network.codec.StreamCodec<io.netty.buffer.ByteBuf, ResourceLocation> STREAM_CODEC =
            net.minecraft.network.codec.ByteBufCodecs.STRING_UTF8.map(ResourceLocation::parse, ResourceLocation::toString);
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        if (!validNamespace(namespace) || !validPath(path)) {
            // Minecraft throws its own ResourceLocationException here, so code that catches that
            // type will not catch this stub's IllegalArgumentException; tryParse catches the
            // latter to return null.
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in resource location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation(DEFAULT_NAMESPACE, path);
    }

    public static ResourceLocation parse(String location) {
        int colon = location.indexOf(':');
        return colon < 0 ? withDefaultNamespace(location)
                : new ResourceLocation(colon == 0 ? DEFAULT_NAMESPACE : location.substring(0, colon), location.substring(colon + 1));
    }

    /** The same as {@link #parse} but null for text that is not a valid location. */
    public static ResourceLocation tryParse(String location) {
        try {
            return location == null ? null : parse(location);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A location parsed from its own text without a namespace default other than minecraft. */
    public static ResourceLocation standalone(String location) {
        return parse(location);
    }

    private static boolean validNamespace(String namespace) {
        return !namespace.isEmpty() && namespace.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9');
    }

    private static boolean validPath(String path) {
        return path.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c == '/' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9');
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    public ResourceLocation withPath(java.util.function.UnaryOperator<String> pathMapper) {
        return withPath(pathMapper.apply(getPath()));
    }

    public ResourceLocation withPath(String newPath) {
        return new ResourceLocation(namespace, newPath);
    }

    public ResourceLocation withPrefix(String prefix) {
        return new ResourceLocation(namespace, prefix + path);
    }

    public ResourceLocation withSuffix(String suffix) {
        return new ResourceLocation(namespace, path + suffix);
    }

    public String toLanguageKey() {
        return namespace + "." + path;
    }

    public String toLanguageKey(String type) {
        return type + "." + toLanguageKey();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation location && namespace.equals(location.namespace) && path.equals(location.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation other) {
        int byPath = path.compareTo(other.path);
        return byPath != 0 ? byPath : namespace.compareTo(other.namespace);
    }
}
