/*
 * Fabric mod entry point that hands one shared FlightService its command dispatcher at command
 * registration and, after every server tick, each online player in turn.
 */
package com.welvilio.flyregion;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FlyRegionFabric implements ModInitializer {
    public static final String MOD_ID = "flyregion";

    private static final Logger LOGGER = LoggerFactory.getLogger(FlyRegionFabric.class);

    /**
     * One instance per initializer, so both callbacks reach the same service and any state it
     * keeps.
     */
    private final FlightService service = new FlightService();

    @Override
    public void onInitialize() {
        LOGGER.info("Inicializando FlyRegion para Fabric 1.21.1 (Arclight/Cobble)...");

        // Registrar comandos (API Fabric)
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            service.registerCommands(dispatcher);
        });

        // Tick de servidor
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs after each tick's world update; with nobody online, tick is never called.
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                service.tick(p);
            }
        });
    }
}
