/*
 * Checks the config and flight rules the job tests rely on. Covers validation that reports every
 * error while keeping the last good config, restoring pre-grant abilities, the end of fall
 * protection, what logout forgets, and matching a claim's dimension.
 */
package com.welvilio.flyregion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/** Las reglas de configuración y de vuelo en las que se apoyan los trabajos. */
final class RulesTest extends HostTest {
    @Test
    void rejectedFilesKeepPreviousConfigAndReportEveryError() throws IOException {
        start("neoforge");
        // Every value is wrong in its own way, and the reload must list all eight errors rather
        // than stop at the first; ranks a and b share priority 1.
        write("fly-region.toml", "[general]\ncheck_interval_ticks = \"diez\"\ngrace_period_ticks = -1\n");
        write("ranks.toml", "[ranks.VIP]\n[ranks.a]\npriority = 1\npermission = \"\"\n"
                + "[ranks.b]\npriority = 1\nflight_speed = 2.0\n[ranks.c]\npriority = \"x\"\n");
        run("/fr reload");
        assertSaid("Configuración rechazada", "general.check_interval_ticks debe ser entero",
                "general.grace_period_ticks no puede ser negativo", "ID de rango inválido: VIP",
                "ranks.a.permission no puede estar vacío", "Prioridad duplicada: 1",
                "ranks.b.flight_speed debe estar entre 0.0 y 1.0", "ranks.c.priority debe ser entero");
        // An empty general file passes, but an empty ranks table is rejected on its own.
        write("fly-region.toml", "");
        write("ranks.toml", "[ranks]\n");
        run("/fr reload");
        assertSaid("No hay rangos válidos configurados");
        // An unclosed table header fails to parse. None of the three reloads succeeds, so the
        // startup config with its two ranks stays active.
        write("ranks.toml", "[ranks.vip\n");
        run("/fr reload", "/fr list");
        assertSaid("ParsingException");
        assertEquals(0, said("recargado"));
        assertSaid("Rangos cargados: 2");
    }

    @Test
    void releaseRestoresAbilitiesFromBeforeFirstGrant() {
        start("neoforge", "join ana", "join bob");
        // Abilities are saved at the first grant, not the later upgrade to mvp. Release gives ana
        // back mayfly, flying and speed 0.02, and gives bob back no mayfly even though he was
        // flying.
        abilities("ana").mayfly = true;
        abilities("ana").flying = true;
        abilities("ana").setFlyingSpeed(0.02F);
        abilities("bob").flying = true;
        run("perm ana flyregion.rank.vip", "claim ana", "perm bob flyregion.rank.vip", "claim bob", "tick 10",
                "perm ana flyregion.rank.mvp", "tick 10", "move ana 1 0", "move bob 1 0", "tick 50");
        assertTrue(abilities("ana").mayfly);
        assertTrue(abilities("ana").flying);
        assertEquals(0.02F, abilities("ana").getFlyingSpeed());
        assertFalse(abilities("bob").mayfly);
        assertFalse(abilities("bob").flying);
    }

    @Test
    void fallProtectionEndsAtItsTick() {
        // Both players are released together. Ana's fall after 600 more ticks is still cancelled,
        // while bob's one tick later is not, so protection ends exactly at that tick.
        start("neoforge", "join ana", "join bob", "perm ana flyregion.rank.vip", "perm bob flyregion.rank.vip",
                "claim ana", "claim bob", "tick 10", "fly ana", "fly bob", "move ana 1 0", "move bob 1 0", "tick 50",
                "tick 600", "fall ana", "tick 1", "fall bob");
        assertSaid("ana cae; cancelado=true", "bob cae; cancelado=false");
    }

    @Test
    void logoutForgetsOptOutForcedStateAndFallProtection() {
        start("neoforge", FLYING_ANA);
        // Each quit and rejoin drops the opt-out, then the forced-off state, then the fall
        // protection left by the mid-air release.
        run("perm ana flyregion.command.toggle", "ana: /fr disable", "quit ana", FLYING_ANA[0], FLYING_ANA[1], "tick 10");
        assertTrue(abilities("ana").mayfly);
        run("/fr force ana off", "quit ana", FLYING_ANA[0], FLYING_ANA[1], "tick 10");
        assertTrue(abilities("ana").mayfly);
        run("fly ana", "move ana 1 0", "tick 50", "quit ana", "join ana", "fall ana");
        assertSaid("ana cae; cancelado=false");
    }

    @Test
    void claimInAnotherDimensionDoesNotCount() {
        // The claim is in the nether at chunk 0 0, so the same chunk in the overworld grants
        // nothing until ana returns to the nether.
        start("neoforge", "join ana", "perm ana flyregion.rank.vip", "move ana 0 0 minecraft:the_nether", "claim ana",
                "move ana 0 0", "tick 10");
        assertFalse(abilities("ana").mayfly);
        run("move ana 0 0 minecraft:the_nether", "tick 10");
        assertTrue(abilities("ana").mayfly);
    }
}
