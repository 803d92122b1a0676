/*
 * Mod entry point that builds one FlightService at construction, which loads the configuration at
 * that point, and registers itself on the NeoForge event bus. Command registration, post-tick,
 * logout and fall events are each forwarded to that single service, so all per-player state lives
 * in one instance.
 */
package com.welvilio.flyregion;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Entrada del mod: delega los eventos de NeoForge en {@link FlightService}.
 */
@Mod(FlyRegion.MOD_ID)
public final class FlyRegion {
    public static final String MOD_ID = "flyregion";

    private final FlightService service = new FlightService();

    public FlyRegion() {
        NeoForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        service.registerCommands(event.getDispatcher());
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        // Fires for all players; the service itself ignores anything that is not a server player.
        service.tick(event.getEntity());
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        service.logout(event.getEntity());
    }

    @SubscribeEvent
    public void onLivingFall(LivingFallEvent event) {
        service.cancelProtectedFallDamage(event);
    }
}
