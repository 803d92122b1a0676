// Stand-in de FTB Chunks (dev.ftb.mods.ftbchunks.api): los chunks reclamados de cada equipo; cada jugador es su propio equipo.
package dev.ftb.mods.ftbchunks.api;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;

public final class FTBChunksAPI {
    private static final FTBChunksAPI API = new FTBChunksAPI();
    /** El host lo activa cuando el servidor arranca. */
    public static boolean managerLoaded;
    private final Map<UUID, TeamData> teams = new ConcurrentHashMap<>();

    public static FTBChunksAPI api() { return API; }

    public boolean isManagerLoaded() { return managerLoaded; }

    /** La API hace también de gestor de claims. */
    public FTBChunksAPI getManager() { return this; }

    public TeamData getOrCreateData(ServerPlayer player) {
        return teams.computeIfAbsent(player.getUUID(), id -> new TeamData());
    }

    public static final class TeamData {
        private final Set<ClaimedChunk> claims = ConcurrentHashMap.newKeySet();

        public Set<ClaimedChunk> getClaimedChunks() { return claims; }

        /** Reclama el chunk en el que está el jugador. */
        public void claim(ServerPlayer player) {
            claims.add(new ClaimedChunk(new ChunkDimPos(player.level().dimension(),
                    player.chunkPosition().x, player.chunkPosition().z)));
        }
    }

    public record ClaimedChunk(ChunkDimPos pos) {
        public ChunkDimPos getPos() { return pos; }
    }

    public record ChunkDimPos(ResourceKey dimension, int x, int z) {}
}
