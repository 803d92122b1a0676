// Stand-in de Fabric Loader (net.fabricmc.api): la entrada "main" de un mod.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
