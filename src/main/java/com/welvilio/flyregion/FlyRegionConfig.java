/*
 * Reads three TOML files from a flyregion folder in the game config directory and turns them into
 * one immutable Snapshot that the rest of the mod reads through get(). reload() first copies a
 * bundled default for any missing file, then parse() loads all three files and reads each key with
 * a typed helper. Each helper falls back to a default and records an error when a value has the
 * wrong type, and parse() also checks ranges. Only an error-free parse replaces the active
 * snapshot, so a bad edit leaves the previous settings in force. Until the first successful
 * reload, get() returns built-in defaults with no ranks and no messages.
 */
package com.welvilio.flyregion;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.neoforged.fml.loading.FMLPaths;

/** Carga por completo y de forma atómica la configuración de Fly Region. */
final class FlyRegionConfig {
    /**
     * Rank ids may contain only lowercase ASCII letters, digits, underscores and hyphens, so
     * "vip_2" passes while "VIP" or "vip gold" is rejected.
     */
    private static final Pattern VALID_ID = Pattern.compile("[a-z0-9_-]+");

    private final Path directory = FMLPaths.CONFIGDIR.get().resolve("flyregion");
    private final Path generalFile = directory.resolve("fly-region.toml");
    private final Path ranksFile = directory.resolve("ranks.toml");
    private final Path messagesFile = directory.resolve("messages.toml");
    /**
     * Starts as the built-in defaults and is only ever replaced as a whole, so get() returns
     * either the old or the new configuration, never a mix of both.
     */
    private Snapshot active = Snapshot.defaults();

    Snapshot get() { return active; }

    Path directory() { return directory; }

    /**
     * Reports success with an empty error list only when all files parsed and validated cleanly.
     * On validation errors or on any exception while copying or loading, the current snapshot is
     * kept, and rankCount reports how many ranks that kept snapshot has.
     */
    ReloadResult reload() {
        try {
            this.ensureFiles();
            ParseResult parsed = this.parse();
            if (parsed.errors().isEmpty()) {
                this.active = parsed.snapshot();
                return new ReloadResult(true, List.of(), this.active.ranks().size());
            }
            return new ReloadResult(false, parsed.errors(), this.active.ranks().size());
        } catch (Exception e) {
            // The message is the exception's simple class name plus its message; a null message
            // shows up as the text null.
            return new ReloadResult(false, List.of(e.getClass().getSimpleName() + ": " + e.getMessage()), this.active.ranks().size());
        }
    }

    private void ensureFiles() throws IOException {
        // Creates the folder and any missing parents first, because Files.copy does not create
        // directories.
        Files.createDirectories(this.directory);
        copyDefault(this.generalFile, "/defaults/fly-region.toml");
        copyDefault(this.ranksFile, "/defaults/ranks.toml");
        copyDefault(this.messagesFile, "/defaults/messages.toml");
    }

    private static void copyDefault(Path destination, String resource) throws IOException {
        // An existing file is never overwritten, so user edits survive every reload; only absent
        // files receive the bundled copy.
        if (Files.exists(destination)) return;
        try (InputStream source = FlyRegionConfig.class.getResourceAsStream(resource)) {
            // getResourceAsStream returns null when the path is not on the classpath, and turning
            // that into an IOException makes reload() report it as a failure.
            if (source == null) throw new IOException("No se encontró " + resource + " dentro del JAR");
            Files.copy(source, destination);
        }
    }

    private ParseResult parse() {
        List<String> errors = new ArrayList<>();
        // All three files are closed by try-with-resources even when loading or reading throws.
        try (CommentedFileConfig general = CommentedFileConfig.builder(this.generalFile).sync().build();
             CommentedFileConfig ranks = CommentedFileConfig.builder(this.ranksFile).sync().build();
             CommentedFileConfig messages = CommentedFileConfig.builder(this.messagesFile).sync().build()) {
            general.load();
            ranks.load();
            messages.load();

            // A missing key is allowed and takes the fallback, but a key holding the wrong type
            // adds an error and so blocks the reload.
            boolean enabled = bool(general, "general.enabled", true, errors);
            int interval = integer(general, "general.check_interval_ticks", 10, errors);
            boolean creative = bool(general, "general.allow_creative_override", true, errors);
            boolean noFall = bool(general, "general.disable_fall_damage", true, errors);
            int grace = integer(general, "general.grace_period_ticks", 40, errors);
            int exitFall = integer(general, "general.exit_fall_protection_ticks", 600, errors);
            double speed = decimal(general, "general.default_flight_speed", 0.05D, errors);
            boolean notify = bool(general, "general.notify_changes", true, errors);
            // Range checks only record errors; any recorded error keeps the new snapshot from
            // being committed.
            if (interval < 1) errors.add("general.check_interval_ticks debe ser al menos 1");
            if (grace < 0) errors.add("general.grace_period_ticks no puede ser negativo");
            if (exitFall < 0) errors.add("general.exit_fall_protection_ticks no puede ser negativo");
            if (speed < 0.0D || speed > 1.0D) errors.add("general.default_flight_speed debe estar entre 0.0 y 1.0");

            Permissions permissions = new Permissions(
                    string(general, "permissions.admin", "flyregion.admin", errors),
                    string(general, "permissions.status", "flyregion.command.status", errors),
                    string(general, "permissions.toggle", "flyregion.command.toggle", errors));
            Map<String, String> text = readMessages(messages, errors);
            List<RankDefinition> loadedRanks = readRanks(ranks, speed, errors);
            // Sorts ranks from highest to lowest priority, so priorities 0, 10 and 5 end up in the
            // order 10, 5, 0.
            loadedRanks.sort(Comparator.comparingInt(RankDefinition::priority).reversed());

            // Math.max keeps the interval at 1 or more and the tick counts at 0 or more, and the
            // speed is narrowed to float. Map.copyOf and List.copyOf make the snapshot's
            // collections unmodifiable.
            Snapshot snapshot = new Snapshot(enabled, Math.max(1, interval), creative, noFall, Math.max(0, grace),
                    Math.max(0, exitFall), (float) speed, notify, permissions, Map.copyOf(text), List.copyOf(loadedRanks));
            return new ParseResult(snapshot, List.copyOf(errors));
        }
    }

    /**
     * Each of the six keys always gets a value, either the file's text or the built-in default.
     */
    private static Map<String, String> readMessages(UnmodifiableConfig cfg, List<String> errors) {
        Map<String, String> messages = new LinkedHashMap<>();
        messages.put("prefix", string(cfg, "messages.prefix", "§b§lFLY REGION §8» §r", errors));
        messages.put("enabled", string(cfg, "messages.enabled", "§aVuelo habilitado como §f{rank}§a.", errors));
        messages.put("disabled", string(cfg, "messages.disabled", "§cVuelo deshabilitado.", errors));
        messages.put("toggled_on", string(cfg, "messages.toggled_on", "§aVuelo automático activado.", errors));
        messages.put("toggled_off", string(cfg, "messages.toggled_off", "§eVuelo automático desactivado.", errors));
        messages.put("no_permission", string(cfg, "messages.no_permission", "§cNo tienes permiso.", errors));
        return messages;
    }

    private List<RankDefinition> readRanks(UnmodifiableConfig cfg, double defaultSpeed, List<String> errors) {
        // The single-element path reads the top-level ranks table as one key, without splitting on
        // dots.
        Object raw = cfg.get(List.of("ranks"));
        // A missing ranks table, or one that is not a table, records one error, and no ranks are
        // read.
        if (!(raw instanceof UnmodifiableConfig table)) {
            errors.add("ranks.toml debe contener [ranks.<id>]");
            // Mutable: the caller sorts the returned list
            return new ArrayList<>();
        }
        List<RankDefinition> result = new ArrayList<>();
        // Each rank must have its own priority, so two ranks both left at the default 0 already
        // collide.
        Set<Integer> priorities = new HashSet<>();
        for (Map.Entry<String, Object> entry : table.valueMap().entrySet()) {
            String id = entry.getKey();
            if (!VALID_ID.matcher(id).matches()) {
                errors.add("ID de rango inválido: " + id);
                continue;
            }
            // A rank entry must itself be a table such as [ranks.vip]; a plain value such as
            // ranks.vip = 1 is reported and skipped.
            if (!(entry.getValue() instanceof UnmodifiableConfig rank)) {
                errors.add("ranks." + id + " no es una sección válida");
                continue;
            }
            try {
                // The local readers throw instead of recording, so the first mistyped key drops
                // only this rank. The catch below turns the thrown text into an error such as
                // "ranks.vip.priority debe ser entero".
                boolean enabled = localBool(rank, "enabled", true);
                String name = localString(rank, "display_name", id);
                String permission = localString(rank, "permission", "flyregion.rank." + id);
                int priority = localInt(rank, "priority", 0);
                // A rank without flight_speed inherits general.default_flight_speed as read above.
                double speed = localDouble(rank, "flight_speed", defaultSpeed);
                // A blank permission, a duplicate priority or an out-of-range speed is reported,
                // but the rank is still added; the recorded error alone keeps the snapshot from
                // being committed.
                if (permission.isBlank()) errors.add("ranks." + id + ".permission no puede estar vacío");
                if (!priorities.add(priority)) errors.add("Prioridad duplicada: " + priority);
                if (speed < 0.0D || speed > 1.0D) errors.add("ranks." + id + ".flight_speed debe estar entre 0.0 y 1.0");
                result.add(new RankDefinition(id, name, permission, priority, enabled, (float) speed));
            } catch (IllegalArgumentException e) {
                errors.add("ranks." + id + "." + e.getMessage());
            }
        }
        // At least one well-formed rank is required, even if it has enabled set to false.
        if (result.isEmpty()) errors.add("No hay rangos válidos configurados");
        return result;
    }

    /**
     * Splits a dotted name into path segments, so general.check_interval_ticks reads
     * check_interval_ticks inside the general table.
     */
    private static Object path(UnmodifiableConfig cfg, String name) { return cfg.get(List.of(name.split("\\."))); }

    /**
     * The top-level readers share one pattern: an absent key gives the fallback, the right type
     * gives the value, and a wrong type gives the fallback plus an error that names the key.
     */
    private static String string(UnmodifiableConfig cfg, String name, String fallback, List<String> errors) {
        Object v = path(cfg, name);
        if (v == null) return fallback;
        if (v instanceof String s) return s;
        errors.add(name + " debe ser texto");
        return fallback;
    }

    private static boolean bool(UnmodifiableConfig cfg, String name, boolean fallback, List<String> errors) {
        Object v = path(cfg, name);
        if (v == null) return fallback;
        if (v instanceof Boolean b) return b;
        errors.add(name + " debe ser true o false");
        return fallback;
    }

    private static int integer(UnmodifiableConfig cfg, String name, int fallback, List<String> errors) {
        Object v = path(cfg, name);
        if (v == null) return fallback;
        // Any Number is accepted and narrowed with intValue(), so a decimal such as 10.9 is
        // truncated to 10.
        if (v instanceof Number n) return n.intValue();
        errors.add(name + " debe ser entero");
        return fallback;
    }

    private static double decimal(UnmodifiableConfig cfg, String name, double fallback, List<String> errors) {
        Object v = path(cfg, name);
        if (v == null) return fallback;
        if (v instanceof Number n) return n.doubleValue();
        errors.add(name + " debe ser numérico");
        return fallback;
    }

    /**
     * Reads a key directly from one rank table. Unlike the top-level readers, a wrong type throws
     * an IllegalArgumentException carrying the key name, which readRanks catches.
     */
    private static String localString(UnmodifiableConfig cfg, String key, String fallback) {
        Object v = cfg.get(key);
        if (v == null) return fallback;
        if (v instanceof String s) return s;
        throw new IllegalArgumentException(key + " debe ser texto");
    }

    private static boolean localBool(UnmodifiableConfig cfg, String key, boolean fallback) {
        Object v = cfg.get(key);
        if (v == null) return fallback;
        if (v instanceof Boolean b) return b;
        throw new IllegalArgumentException(key + " debe ser true o false");
    }

    private static int localInt(UnmodifiableConfig cfg, String key, int fallback) {
        Object v = cfg.get(key);
        if (v == null) return fallback;
        if (v instanceof Number n) return n.intValue();
        throw new IllegalArgumentException(key + " debe ser entero");
    }

    private static double localDouble(UnmodifiableConfig cfg, String key, double fallback) {
        Object v = cfg.get(key);
        if (v == null) return fallback;
        if (v instanceof Number n) return n.doubleValue();
        throw new IllegalArgumentException(key + " debe ser numérico");
    }

    /**
     * rankCount is the size of the snapshot in force after the reload, whether that snapshot was
     * replaced or kept.
     */
    record ReloadResult(boolean success, List<String> errors, int rankCount) {}

    private record ParseResult(Snapshot snapshot, List<String> errors) {}

    record Permissions(String admin, String status, String toggle) {}

    record Snapshot(boolean enabled, int intervalTicks, boolean allowCreativeOverride,
                    boolean disableFallDamage, int graceTicks, int exitFallProtectionTicks,
                    float defaultFlightSpeed, boolean notifyChanges, Permissions permissions,
                    Map<String, String> messages, List<RankDefinition> ranks) {
        /**
         * Uses the same general and permission values as the fallbacks in parse(), but holds no
         * messages and no ranks.
         */
        static Snapshot defaults() {
            return new Snapshot(true, 10, true, true, 40, 600, 0.05F, true,
                    new Permissions("flyregion.admin", "flyregion.command.status",
                            "flyregion.command.toggle"), Map.of(), List.of());
        }

        /**
         * Prepends the prefix message and falls back to the key itself when the text is missing.
         * With the default snapshot, message("enabled") yields just "enabled".
         */
        String message(String key) { return this.messages.getOrDefault("prefix", "") + this.messages.getOrDefault(key, key); }
    }
}
