// Stand-in de NeoForge (net.neoforged.fml.loading): las carpetas del juego.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    /** Carpeta del juego; por omisión, la de trabajo. */
    public static Path gameDirectory = Path.of("");

    public Path get() { return gameDirectory.resolve("config"); }
}
