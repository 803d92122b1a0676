/*
 * Drives the mod end to end through StandInServer, started under either loader name, by feeding it
 * scripted lines (joins, permission nodes, claims, ticks, moves, chat and console commands). Each
 * test then checks the players' abilities or the text collected in out. Most tests begin from
 * FLYING_ANA, so ana already flies before the steps being checked. Many assertions count exact
 * occurrences of a message, so a message that is repeated or missing fails them as surely as a
 * wrong ability.
 */
package com.welvilio.flyregion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;

/** Un test por cada cosa que hace el mod, por el servidor stand-in como lo une el cargador. */
final class JobsTest extends HostTest {
    @Test
    void neoForgeStartLoadsConfigAndRegistersHandlers() {
        // logged captures System.err only while start runs, so the load message must come from
        // startup itself. With no user files, the created defaults hold two ranks, vip and mvp, as
        // later tests show.
        String log = logged(() -> start("neoforge", FLYING_ANA));
        assertTrue(log.contains("cargado: 2 rangos"), log);
        assertTrue(Files.exists(configFile("fly-region.toml")));
        assertTrue(abilities("ana").mayfly);
        run("/fr list");
        assertSaid("Rangos cargados: 2");
    }

    @Test
    void fabricStartRegistersCommandsAndTicks() {
        start("fabric", FLYING_ANA);
        assertTrue(abilities("ana").mayfly);
        run("/fr list");
        assertSaid("Rangos cargados: 2");
    }

    @Test
    void configKeepsUserFilesAndRecreatesMissingDefaults() throws IOException {
        // The ranks file exists before start, so defaults must not overwrite it. A rank given only
        // a priority gets its id as display name, the node flyregion.rank.<id> and speed 0.05, as
        // the next assertion spells out for solo.
        write("ranks.toml", "[ranks.solo]\npriority = 1\n");
        start("neoforge", "/fr list");
        assertSaid("Rangos cargados: 1", "- solo (solo) prioridad=1 permiso=flyregion.rank.solo velocidad=0.05");
        // Only messages.toml is removed, so the reload must recreate that default while still
        // loading the user's single rank.
        Files.delete(configFile("messages.toml"));
        run("/fr reload");
        assertTrue(Files.exists(configFile("messages.toml")));
        assertSaid("Fly Region recargado: 1 rangos.");
    }

    @Test
    void grantsHighestRankSpeedAndNotifiesOnRankChange() {
        start("neoforge", FLYING_ANA);
        // VIP flies at 0.06. Once ana also holds the mvp node, the higher-priority rank wins and
        // speed becomes 0.08. Each rank change notifies exactly once, hence the counts of 1.
        assertEquals(0.06F, abilities("ana").getFlyingSpeed());
        run("perm ana flyregion.rank.mvp", "tick 20");
        assertTrue(abilities("ana").mayfly);
        assertEquals(0.08F, abilities("ana").getFlyingSpeed());
        assertEquals(1, said("[ana] §b§lFLY REGION §8» §r§aVuelo habilitado como §fVIP§a."));
        assertEquals(1, said("Vuelo habilitado como §fMVP"));
    }

    @Test
    void leavingKeepsFlightThroughGraceThenRestores() {
        start("neoforge", FLYING_ANA);
        // Moving one chunk over leaves the claim. Flight survives 40 ticks of grace but is gone by
        // 50, with speed back to the default 0.05 and flying cleared.
        run("fly ana", "move ana 1 0", "tick 40");
        assertTrue(abilities("ana").mayfly);
        run("tick 10");
        assertFalse(abilities("ana").mayfly);
        assertFalse(abilities("ana").flying);
        assertEquals(0.05F, abilities("ana").getFlyingSpeed());
        assertSaid("[ana] §b§lFLY REGION §8» §r§cVuelo deshabilitado.");
    }

    @Test
    void firstFallAfterMidAirReleaseIsCancelled() {
        start("neoforge", FLYING_ANA);
        // Ana was released while flying, so only the first fall afterwards is cancelled; the
        // second must not be.
        run("fly ana", "move ana 1 0", "tick 50", "fall ana", "fall ana");
        assertEquals(1, said("ana cae; cancelado=true"));
        assertEquals(1, said("ana cae; cancelado=false"));
    }

    @Test
    void creativeReleasesSilently() {
        start("neoforge", FLYING_ANA);
        // In creative the mod gives up control without a message: mayfly and flying stay on, but
        // the speed it set returns to 0.05.
        run("fly ana", "gamemode ana creative", "tick 10");
        assertTrue(abilities("ana").mayfly);
        assertTrue(abilities("ana").flying);
        assertEquals(0.05F, abilities("ana").getFlyingSpeed());
        assertEquals(0, said("Vuelo deshabilitado"));
    }

    @Test
    void logoutRestoresAbilities() {
        start("neoforge", FLYING_ANA);
        // The player object is kept from before quit so its abilities can still be read after
        // logout.
        ServerPlayer ana = host.player("ana");
        run("quit ana");
        assertFalse(ana.getAbilities().mayfly);
    }

    @Test
    void statusAnswersEveryFormOnlyToPlayersWithTheNode() {
        start("neoforge", FLYING_ANA);
        // Bare /flyregion and the three status forms from ana give four identical answers. The
        // console gets the player-only error, and bob, who lacks the node, is refused.
        run("perm ana flyregion.command.status", "ana: /flyregion", "ana: /flyregion status", "ana: /flyregion fly",
                "ana: /flyregion fly status", "/flyregion", "join bob", "bob: /flyregion status");
        assertEquals(4, said("sistema=true, claim propio=true, rango=VIP, activo=true, automático=true, forzado=null"));
        assertSaid("[console] Este comando debe ejecutarlo un jugador.", "[bob] §b§lFLY REGION §8» §r§cNo tienes permiso.");
    }

    @Test
    void playerOptsOutAndBackIn() {
        start("neoforge", FLYING_ANA);
        // Disabling removes flight at once, and later checks must not grant it again until enable;
        // bob has no toggle node.
        run("perm ana flyregion.command.toggle", "ana: /fr disable");
        assertFalse(abilities("ana").mayfly);
        run("tick 10");
        assertFalse(abilities("ana").mayfly);
        run("ana: /fr fly enable", "tick 10");
        assertTrue(abilities("ana").mayfly);
        run("join bob", "bob: /fr fly disable");
        assertSaid("Vuelo automático desactivado.", "Vuelo automático activado.", "[bob] §b§lFLY REGION §8» §r§cNo tienes permiso.");
    }

    @Test
    void reloadFromRootAndAdmin() {
        // "join op 4" gives op permission level 4, so the console root reload and op's admin
        // reload both succeed, counting 2.
        start("neoforge", "join op 4", "/fr reload", "op: /fr admin reload");
        assertEquals(2, said("Fly Region recargado: 2 rangos."));
    }

    @Test
    void adminDisableReleasesEveryoneUntilEnableOrReload() {
        // Admin disable releases every player and blocks grants on later ticks. Enable resumes
        // them, and a reload also clears the disabled state, as bob's flight shows.
        start("neoforge", "join ana", "perm ana flyregion.rank.vip", "claim ana",
                "join bob", "perm bob flyregion.rank.vip", "claim bob", "tick 10", "/fr admin disable");
        assertFalse(abilities("ana").mayfly);
        assertFalse(abilities("bob").mayfly);
        run("tick 10");
        assertFalse(abilities("ana").mayfly);
        run("/fr admin enable", "tick 10");
        assertTrue(abilities("ana").mayfly);
        run("/fr admin disable", "/fr reload", "tick 10");
        assertTrue(abilities("bob").mayfly);
    }

    @Test
    void fourRootsListTheRanks() {
        // Each of the four roots answers list once, so the count must be exactly 4.
        start("neoforge", "join op 4", "/flyregion list", "/region admin list", "/regionfly list", "op: /fr admin list");
        assertEquals(4, said("Rangos cargados: 2"));
        assertSaid("- mvp (MVP) prioridad=20 permiso=flyregion.rank.mvp velocidad=0.08 enabled=true");
    }

    @Test
    void checkDiagnosesAPlayer() {
        start("neoforge", FLYING_ANA);
        // Both forms print the same summary. Ana stands in overworld chunk [0, 0] and holds the
        // vip node but not mvp.
        run("/fr check ana", "/fr admin check ana");
        assertEquals(2, said("Claim propio FTB=true, rango=vip, controlado=true"));
        assertSaid("Jugador=ana", "dimensión=minecraft:overworld chunk=[0, 0]", "- vip: permiso=true", "- mvp: permiso=false");
    }

    @Test
    void forceOverridesRankButNotClaim() {
        // Forcing on without a claim grants nothing, because the claim is still required. Forcing
        // off removes flight despite rank and claim, and clear returns to rank-based checks. The
        // last two lines exercise the error for an unknown state and tab completion of the state
        // argument.
        start("neoforge", "join bob", "perm bob flyregion.rank.vip", "join op 4", "op: /fr force bob on", "tick 10");
        assertFalse(abilities("bob").mayfly);
        run("claim bob", "tick 10");
        assertTrue(abilities("bob").mayfly);
        assertSaid("Vuelo habilitado como §fForzado por administrador");
        run("/fr admin force bob off");
        assertFalse(abilities("bob").mayfly);
        run("tick 10");
        assertFalse(abilities("bob").mayfly);
        run("/fr force bob clear", "tick 10");
        assertTrue(abilities("bob").mayfly);
        run("/fr force bob x", "tab op: /fr force bob ");
        assertSaid("[console] Estado inválido. Usa on, off o clear.", "[op] tab: [on, off, clear]");
    }

    @Test
    void permissionsComeFromBukkitNodesElseOpLevel() {
        // plano1 and plano2 are added straight to the player list with op levels 1 and 2 and no
        // nodes. The assertions expect rank flight at level 2 but not 1, admin listing for the
        // flyregion.admin node or level 4, and both commands refused at level 3.
        start("neoforge", "join nodo", "perm nodo flyregion.admin", "join op4 4", "join op3 3");
        for (int level = 1; level <= 2; level++) {
            host.server.getPlayerList().getPlayers().add(new ServerPlayer(host.server, UUID.randomUUID(), "plano" + level, level));
            run("claim plano" + level);
        }
        run("tick 10", "nodo: /fr list", "op4: /fr admin list", "op3: /fr list", "op3: /fr admin list");
        assertFalse(abilities("plano1").mayfly);
        assertTrue(abilities("plano2").mayfly);
        assertEquals(2, said("Rangos cargados: 2"));
        assertEquals(2, said("[op3] Comando desconocido o incompleto"));
    }

    @Test
    void missingFtbChunksDeniesFlightAndLogsOnce() {
        start("neoforge", "join ana", "perm ana flyregion.rank.vip", "claim ana");
        // FTB Chunks is removed only after startup. Two checks in 20 ticks must deny flight but
        // log the warning once; split with limit -1 counts every occurrence.
        ModList.get().loaded.remove("ftbchunks");
        String log = logged(() -> run("tick 20"));
        assertFalse(abilities("ana").mayfly);
        assertEquals(1, log.split("FTB Chunks no está instalado", -1).length - 1, log);
    }
}
