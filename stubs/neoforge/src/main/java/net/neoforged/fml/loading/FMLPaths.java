// Stand-in for FML's FMLPaths: the game's folders; the stand-in game runs in the working directory, configs under config/.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return Paths.get("").toAbsolutePath().resolve(relative);
    }
}
