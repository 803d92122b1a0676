/*
 * Answers permission checks for players and command sources, preferring a Bukkit-style
 * hasPermission reached by reflection and falling back to vanilla operator levels.
 */
package com.welvilio.flyregion;

import java.lang.reflect.Method;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** Puente de permisos: usa la API Bukkit si el jugador la expone; si no, el nivel de permisos 2. */
final class PermissionBridge {
    boolean has(ServerPlayer player, String permission) {
        // A null or blank permission node grants access without any lookup.
        if (permission == null || permission.isBlank()) return true;
        try {
            Object bukkitPlayer = player.getClass().getMethod("getBukkitEntity").invoke(player);
            Method hasPermission = bukkitPlayer.getClass().getMethod("hasPermission", String.class);
            return Boolean.TRUE.equals(hasPermission.invoke(bukkitPlayer, permission));
        } catch (ReflectiveOperationException ignored) {
            // When the player object has no getBukkitEntity or hasPermission method, operator
            // level 2 decides instead.
            return player.hasPermissions(2);
        }
    }

    boolean admin(CommandSourceStack source, String permission) {
        // A source without an entity, such as the server console, always passes, and operator
        // level 4 passes regardless of the node. Any other non-player entity is refused.
        if (source.getEntity() == null) return true;
        if (source.hasPermission(4)) return true;
        return source.getEntity() instanceof ServerPlayer player && this.has(player, permission);
    }
}
