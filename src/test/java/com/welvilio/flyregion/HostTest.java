package com.welvilio.flyregion;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Abilities;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Arranca el servidor stand-in sobre una carpeta de juego temporal y le pasa líneas. */
abstract class HostTest {
    /** Entra ana con el rango vip en un chunk reclamado y recibe el vuelo al primer chequeo. */
    static final String[] FLYING_ANA = {"join ana", "perm ana flyregion.rank.vip", "claim ana", "tick 10"};

    @TempDir
    Path gameDir;
    final List<String> out = new ArrayList<>();
    StandInServer host;

    void start(String loader, String... lines) {
        FMLPaths.gameDirectory = gameDir;
        host = new StandInServer(loader, out::add);
        run(lines);
    }

    void run(String... lines) {
        for (String line : lines) host.handle(line);
    }

    Abilities abilities(String name) { return host.player(name).getAbilities(); }

    /** Cuántas líneas de salida contienen el texto. */
    long said(String text) { return out.stream().filter(line -> line.contains(text)).count(); }

    void assertSaid(String... texts) {
        for (String text : texts) assertTrue(said(text) > 0, () -> "Falta «" + text + "» en " + out);
    }

    Path configFile(String name) { return gameDir.resolve("config/flyregion").resolve(name); }

    void write(String name, String toml) throws IOException {
        Files.createDirectories(configFile(name).getParent());
        Files.writeString(configFile(name), toml);
    }

    /** Lo que se registró por slf4j mientras corrían las líneas. */
    String logged(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
