// Stand-in for Minecraft's ResourceManager: finds assets/<namespace>/<path> on the classpath.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** The game's assets as the mods' jars and folders on the classpath hold them. */
    ResourceManager CLASSPATH = location -> {
        URL url = ResourceManager.class.getClassLoader()
                .getResource("assets/" + location.getNamespace() + "/" + location.getPath());
        return Optional.ofNullable(url).map(Resource::new);
    };

    Optional<Resource> getResource(ResourceLocation location);

    default Resource getResourceOrThrow(ResourceLocation location) throws FileNotFoundException {
        return getResource(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
    }
}
