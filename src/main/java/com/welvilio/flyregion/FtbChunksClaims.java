/*
 * Decides whether the chunk a player stands in is claimed by that player's FTB Chunks team,
 * reaching that mod's API only through reflection. It walks from the API object to the claim
 * manager, then to the player's team data, then to the team's claimed chunks, and compares each
 * claim's chunk x, z and dimension with the player's. Every failure path answers false. Two flags
 * make each kind of problem log only once per instance rather than on every check.
 */
package com.welvilio.flyregion;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Consulta FTB Chunks por reflexión. */
final class FtbChunksClaims {
    private static final Logger LOGGER = LoggerFactory.getLogger(FtbChunksClaims.class);
    private boolean unavailableLogged;
    private boolean failureLogged;

    boolean isPlayerTeamClaim(ServerPlayer player) {
        if (!ModList.get().isLoaded("ftbchunks")) {
            if (!this.unavailableLogged) {
                LOGGER.error("FTB Chunks no está instalado: Fly Region no concederá vuelo.");
                this.unavailableLogged = true;
            }
            return false;
        }
        try {
            Class<?> apiClass = Class.forName("dev.ftb.mods.ftbchunks.api.FTBChunksAPI");
            Object api = apiClass.getMethod("api").invoke(null);
            // While the claim manager is not loaded, no claim can be checked, so the answer is
            // false.
            if (!Boolean.TRUE.equals(invoke(api, "isManagerLoaded"))) return false;
            Object manager = invoke(api, "getManager");
            // getOrCreateData is looked up with a ServerPlayer parameter, so the claims come from
            // the team of the player being checked.
            Object teamData = manager.getClass().getMethod("getOrCreateData", ServerPlayer.class).invoke(manager, player);
            Object claims = invoke(teamData, "getClaimedChunks");
            if (!(claims instanceof Iterable<?> iterable)) return false;

            int chunkX = player.chunkPosition().x;
            int chunkZ = player.chunkPosition().z;
            String dimension = player.level().dimension().location().toString();
            for (Object claim : iterable) {
                Object pos = invoke(claim, "getPos");
                int x = ((Number) invoke(pos, "x")).intValue();
                int z = ((Number) invoke(pos, "z")).intValue();
                Object key = invoke(pos, "dimension");
                Object location = invoke(key, "location");
                // A claim matches only when both chunk coordinates and the dimension id string,
                // such as minecraft:overworld, equal the player's current ones.
                if (x == chunkX && z == chunkZ && dimension.equals(location.toString())) return true;
            }
            return false;
        } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
            if (!this.failureLogged) {
                LOGGER.error("No se pudo consultar FTB Chunks; se deniega el vuelo por seguridad.", e);
                this.failureLogged = true;
            }
            return false;
        }
    }

    /**
     * getMethod finds only public methods, inherited ones included, on the runtime class of the
     * target.
     */
    private static Object invoke(Object target, String method) throws ReflectiveOperationException {
        return target.getClass().getMethod(method).invoke(target);
    }
}
