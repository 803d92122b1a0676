// Stand-in de NeoForge (net.neoforged.neoforge.common): el bus de eventos del juego, un bus real.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** El host pone un bus nuevo en cada arranque. */
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();
}
