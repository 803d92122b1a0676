// Stand-in de NeoForge (net.neoforged.neoforge.event.entity.living): una entidad cae al suelo; cancelarlo evita el daño.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public final class LivingFallEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;

    public LivingFallEvent(LivingEntity entity) { this.entity = entity; }

    public LivingEntity getEntity() { return entity; }
}
