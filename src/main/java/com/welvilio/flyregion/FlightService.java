/*
 * Grants flight to players while they stand in a chunk claimed by their own team and either hold
 * an enabled rank permission or are forced on by an admin, and restores their previous flight
 * abilities when those conditions stop holding. Every few ticks, tick decides whether to call
 * grant or release, with waitOrRelease adding a grace period before release. The controlled map is
 * the shared record of who is under control and what their abilities were before, and release is
 * the only place that hands them back. Command handlers change the opt-out set, the force map and
 * the global switch, which tick reads on its next pass.
 */
package com.welvilio.flyregion;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servicio servidor de Fly Region.
 *
 * La activación sigue dos condiciones simultáneas:
 * 1) el jugador está dentro de un claim propio de FTB Chunks de su equipo;
 * 2) posee uno de los permisos de rango configurados.
 *
 * El módulo conserva el estado original (mayfly, flying y velocidad)
 * para restaurarlo al salir o apagarlo.
 */
final class FlightService {
    private static final Logger LOGGER = LoggerFactory.getLogger(FlightService.class);

    private final FlyRegionConfig config = new FlyRegionConfig();
    private final PermissionBridge permissions = new PermissionBridge();
    private final FtbChunksClaims claims = new FtbChunksClaims();
    /**
     * Holds only players this service currently controls, with their pre-control abilities;
     * presence here is what makes release restore anything.
     */
    private final Map<UUID, FlightState> controlled = new HashMap<>();
    /**
     * Game time at which a controlled player who no longer qualifies will lose flight; set lazily
     * by waitOrRelease and cleared on requalify or release.
     */
    private final Map<UUID, Long> graceUntil = new HashMap<>();
    /**
     * Game time up to which the next fall event for a player is cancelled; an entry is consumed by
     * the first fall event, whether or not it is still in time.
     */
    private final Map<UUID, Long> fallProtectionUntil = new HashMap<>();
    private final Set<UUID> optedOut = ConcurrentHashMap.newKeySet();
    private final Map<UUID, Boolean> forced = new ConcurrentHashMap<>();
    /**
     * In-memory master switch; admin enable/disable change it, and a successful reload resets it
     * from the config.
     */
    private boolean runtimeEnabled;

    FlightService() {
        // The enabled flag is read from whatever snapshot config.get() holds after this call,
        // whether or not the reload succeeded.
        FlyRegionConfig.ReloadResult result = config.reload();
        runtimeEnabled = config.get().enabled();
        if (result.success()) {
            LOGGER.info("Fly Region 1.0.0 cargado: {} rangos LuckPerms, configuración {}",
                    result.rankCount(), config.directory());
        } else {
            LOGGER.error("Fly Region conserva la última configuración válida. Errores: {}", result.errors());
        }
    }

    void tick(Player entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        FlyRegionConfig.Snapshot cfg = config.get();
        // Work runs only every intervalTicks ticks, based on each player's own tickCount, so
        // players are evaluated on different ticks.
        if (player.tickCount % cfg.intervalTicks() != 0) {
            return;
        }
        UUID id = player.getUUID();
        // A global disable, a player opt-out or a forced "off" all release with a notification;
        // these checks come before the claim check so they win even inside a claim.
        if (!runtimeEnabled || optedOut.contains(id) || Boolean.FALSE.equals(forced.get(id))) {
            release(player, cfg, true);
            return;
        }
        if (cfg.allowCreativeOverride() && (player.isCreative() || player.isSpectator())) {
            // En creativo/espectador se suelta sin avisar; el vuelo queda el que da el modo de juego.
            release(player, cfg, false);
            return;
        }
        // The claim check runs before the rank lookup, so even a forced "on" gives no flight
        // outside the player's own team claim.
        if (!claims.isPlayerTeamClaim(player)) {
            waitOrRelease(player, cfg);
            return;
        }

        // Forcing on builds a synthetic rank at the default speed, bypassing every rank permission
        // check.
        Optional<RankDefinition> rank = Boolean.TRUE.equals(forced.get(id))
                ? Optional.of(new RankDefinition("forced", "Forzado por administrador", "",
                    Integer.MAX_VALUE, true, cfg.defaultFlightSpeed()))
                : resolveRank(player, cfg);
        if (rank.isEmpty()) {
            waitOrRelease(player, cfg);
            return;
        }

        // Requalifying cancels any pending grace expiry, so a later exit starts a fresh grace
        // period.
        graceUntil.remove(id);
        grant(player, cfg, rank.get());
    }

    /**
     * Delays release only for players already under control when graceTicks is positive. Example:
     * first failing tick at game time 1000 with graceTicks 60 stores expiry 1060; later failing
     * ticks reuse it, and release happens on the first evaluated tick at or after 1060.
     */
    private void waitOrRelease(ServerPlayer player, FlyRegionConfig.Snapshot cfg) {
        UUID id = player.getUUID();
        FlightState state = controlled.get(id);
        if (state != null && cfg.graceTicks() > 0) {
            long expires = graceUntil.computeIfAbsent(id,
                    ignored -> player.serverLevel().getGameTime() + cfg.graceTicks());
            if (player.serverLevel().getGameTime() < expires) {
                if (cfg.disableFallDamage()) {
                    // Fall distance is cleared during grace so dropping out of the air while still
                    // allowed to fly does no damage.
                    player.resetFallDistance();
                }
                return;
            }
        }
        release(player, cfg, true);
    }

    /**
     * Releases silently and drops all per-player state, so opt-outs and forced states do not carry
     * over to the next login.
     */
    void logout(Player entity) {
        if (entity instanceof ServerPlayer player) {
            release(player, config.get(), false);
            UUID id = player.getUUID();
            graceUntil.remove(id);
            optedOut.remove(id);
            forced.remove(id);
            fallProtectionUntil.remove(id);
        }
    }

    /**
     * Cancels one fall event if it happens no later than the stored expiry (inclusive), then
     * removes the entry either way; an expired entry is simply discarded.
     */
    void cancelProtectedFallDamage(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Long expires = fallProtectionUntil.get(player.getUUID());
        if (expires == null) {
            return;
        }
        long now = player.serverLevel().getGameTime();
        if (now <= expires) {
            event.setCanceled(true);
            player.resetFallDistance();
            fallProtectionUntil.remove(player.getUUID());
        } else {
            fallProtectionUntil.remove(player.getUUID());
        }
    }

    /**
     * The same command tree is registered under four root names, so every subcommand works under
     * each alias.
     */
    void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(commandTree("flyregion"));
        dispatcher.register(commandTree("region"));
        dispatcher.register(commandTree("regionfly"));
        dispatcher.register(commandTree("fr"));
    }

    /**
     * Running the root with no arguments shows status; "enable"/"disable" here are the player's
     * own opt-in/opt-out, while reload, list, check and force need admin.
     */
    private LiteralArgumentBuilder<CommandSourceStack> commandTree(String name) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal(name)
                .executes(ctx -> status(ctx.getSource()));

        root.then(Commands.literal("status").executes(ctx -> status(ctx.getSource())));
        root.then(Commands.literal("enable").executes(ctx -> playerEnable(ctx.getSource())));
        root.then(Commands.literal("disable").executes(ctx -> playerDisable(ctx.getSource())));

        LiteralArgumentBuilder<CommandSourceStack> fly = Commands.literal("fly")
                .executes(ctx -> status(ctx.getSource()));
        fly.then(Commands.literal("enable").executes(ctx -> playerEnable(ctx.getSource())));
        fly.then(Commands.literal("disable").executes(ctx -> playerDisable(ctx.getSource())));
        fly.then(Commands.literal("status").executes(ctx -> status(ctx.getSource())));
        root.then(fly);

        root.then(Commands.literal("reload").requires(this::isAdmin)
                .executes(ctx -> reload(ctx.getSource())));
        root.then(Commands.literal("list").requires(this::isAdmin)
                .executes(ctx -> list(ctx.getSource())));
        root.then(checkBranch("check", true));
        root.then(forceBranch("force", true));
        root.then(adminBranch());
        return root;
    }

    private LiteralArgumentBuilder<CommandSourceStack> adminBranch() {
        // The admin node carries the admin requirement, so the check and force branches beneath it
        // are built without repeating it.
        LiteralArgumentBuilder<CommandSourceStack> admin = Commands.literal("admin").requires(this::isAdmin);
        admin.then(Commands.literal("reload").executes(ctx -> reload(ctx.getSource())));
        admin.then(Commands.literal("enable").executes(ctx -> enable(ctx.getSource())));
        admin.then(Commands.literal("disable").executes(ctx -> disable(ctx.getSource())));
        admin.then(Commands.literal("list").executes(ctx -> list(ctx.getSource())));
        admin.then(checkBranch("check", false));
        admin.then(forceBranch("force", false));
        return admin;
    }

    private LiteralArgumentBuilder<CommandSourceStack> checkBranch(String name, boolean requireAdmin) {
        LiteralArgumentBuilder<CommandSourceStack> branch = Commands.literal(name);
        if (requireAdmin) {
            branch.requires(this::isAdmin);
        }
        branch.then(Commands.argument("jugador", EntityArgument.player())
                .executes(ctx -> check(ctx.getSource(), EntityArgument.getPlayer(ctx, "jugador"))));
        return branch;
    }

    private LiteralArgumentBuilder<CommandSourceStack> forceBranch(String name, boolean requireAdmin) {
        LiteralArgumentBuilder<CommandSourceStack> branch = Commands.literal(name);
        if (requireAdmin) {
            branch.requires(this::isAdmin);
        }
        // The state is a free word; suggestions are only hints and force itself rejects anything
        // other than on, off or clear.
        branch.then(Commands.argument("jugador", EntityArgument.player())
                .then(Commands.argument("estado", StringArgumentType.word())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(List.of("on", "off", "clear"), builder))
                        .executes(ctx -> force(ctx.getSource(), EntityArgument.getPlayer(ctx, "jugador"),
                                StringArgumentType.getString(ctx, "estado")))));
        return branch;
    }

    private boolean isAdmin(CommandSourceStack source) {
        return permissions.admin(source, config.get().permissions().admin());
    }

    /**
     * Open to holders of the status permission or admins; "forzado" prints null when no override
     * is set.
     */
    private int status(CommandSourceStack source) {
        ServerPlayer player = playerOnly(source);
        if (player == null) {
            return 0;
        }
        FlyRegionConfig.Snapshot cfg = config.get();
        if (!permissions.has(player, cfg.permissions().status()) && !isAdmin(source)) {
            source.sendFailure(Component.literal(cfg.message("no_permission")));
            return 0;
        }
        Optional<RankDefinition> rank = resolveRank(player, cfg);
        boolean insideOwnClaim = claims.isPlayerTeamClaim(player);
        source.sendSuccess(() -> Component.literal("§bFly Region §7| sistema=" + runtimeEnabled
                + ", claim propio=" + insideOwnClaim
                + ", rango=" + rank.map(RankDefinition::displayName).orElse("ninguno")
                + ", activo=" + controlled.containsKey(player.getUUID())
                + ", automático=" + !optedOut.contains(player.getUUID())
                + ", forzado=" + forced.get(player.getUUID())), false);
        return 1;
    }

    private int toggle(CommandSourceStack source) {
        ServerPlayer player = playerOnly(source);
        if (player == null) {
            return 0;
        }
        FlyRegionConfig.Snapshot cfg = config.get();
        if (!permissions.has(player, cfg.permissions().toggle()) && !isAdmin(source)) {
            source.sendFailure(Component.literal(cfg.message("no_permission")));
            return 0;
        }
        // Set.remove reports whether the player was opted out, so one call both tests and clears
        // the opt-out; otherwise the player is opted out and released at once.
        if (optedOut.remove(player.getUUID())) {
            source.sendSuccess(() -> Component.literal(cfg.message("toggled_on")), false);
        } else {
            optedOut.add(player.getUUID());
            release(player, cfg, false);
            source.sendSuccess(() -> Component.literal(cfg.message("toggled_off")), false);
        }
        return 1;
    }

    private int playerEnable(CommandSourceStack source) {
        ServerPlayer player = playerOnly(source); if (player == null) return 0;
        FlyRegionConfig.Snapshot cfg = config.get();
        if (!permissions.has(player, cfg.permissions().toggle()) && !isAdmin(source)) {
            source.sendFailure(Component.literal(cfg.message("no_permission"))); return 0;
        }
        // Only clears the opt-out; flight comes back on the next evaluated tick that finds the
        // player qualifying.
        optedOut.remove(player.getUUID());
        source.sendSuccess(() -> Component.literal(cfg.message("toggled_on")), false);
        return 1;
    }

    private int playerDisable(CommandSourceStack source) {
        ServerPlayer player = playerOnly(source); if (player == null) return 0;
        FlyRegionConfig.Snapshot cfg = config.get();
        if (!permissions.has(player, cfg.permissions().toggle()) && !isAdmin(source)) {
            source.sendFailure(Component.literal(cfg.message("no_permission"))); return 0;
        }
        // Opting out releases immediately without the "disabled" notice, since the toggled_off
        // message is sent instead.
        optedOut.add(player.getUUID());
        release(player, cfg, false);
        source.sendSuccess(() -> Component.literal(cfg.message("toggled_off")), false);
        return 1;
    }

    /**
     * Returns null after sending the failure when the source is not a player (for example the
     * console), and callers stop with result 0.
     */
    private ServerPlayer playerOnly(CommandSourceStack source) {
        try {
            return source.getPlayerOrException();
        } catch (Exception e) {
            source.sendFailure(Component.literal("Este comando debe ejecutarlo un jugador."));
            return null;
        }
    }

    /**
     * A rejected reload leaves the previous snapshot and the current runtime switch untouched;
     * only a successful one resets runtimeEnabled, overriding any earlier admin enable/disable.
     */
    private int reload(CommandSourceStack source) {
        FlyRegionConfig.ReloadResult result = config.reload();
        if (!result.success()) {
            source.sendFailure(Component.literal("Configuración rechazada; continúa activa la anterior: "
                    + String.join(" | ", result.errors())));
            LOGGER.error("Reload rechazado: {}", result.errors());
            return 0;
        }
        runtimeEnabled = config.get().enabled();
        source.sendSuccess(() -> Component.literal("Fly Region recargado: " + result.rankCount() + " rangos."), true);
        return 1;
    }

    /**
     * Grants nothing directly; players gain flight on their next evaluated tick.
     */
    private int enable(CommandSourceStack source) {
        runtimeEnabled = true;
        source.sendSuccess(() -> Component.literal("Fly Region activado hasta el próximo reload/reinicio."), true);
        return 1;
    }

    /**
     * Releases every online player at once, silently, instead of waiting for their ticks.
     */
    private int disable(CommandSourceStack source) {
        runtimeEnabled = false;
        for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
            release(player, config.get(), false);
        }
        source.sendSuccess(() -> Component.literal("Fly Region desactivado; no se borró ninguna configuración."), true);
        return 1;
    }

    private int list(CommandSourceStack source) {
        List<RankDefinition> ranks = config.get().ranks();
        source.sendSuccess(() -> Component.literal("Rangos cargados: " + ranks.size()), false);
        for (RankDefinition rank : ranks) {
            source.sendSuccess(() -> Component.literal("- " + rank.id() + " (" + rank.displayName()
                    + ") prioridad=" + rank.priority()
                    + " permiso=" + rank.permission()
                    + " velocidad=" + rank.flightSpeed()
                    + " enabled=" + rank.enabled()), false);
        }
        // The command result is the number of ranks loaded.
        return ranks.size();
    }

    private int check(CommandSourceStack source, ServerPlayer player) {
        FlyRegionConfig.Snapshot cfg = config.get();
        source.sendSuccess(() -> Component.literal("Jugador=" + player.getGameProfile().getName()
                + " UUID=" + player.getUUID()
                + " dimensión=" + player.level().dimension().location()
                + " chunk=" + player.chunkPosition()), false);
        source.sendSuccess(() -> Component.literal("Claim propio FTB=" + claims.isPlayerTeamClaim(player)
                + ", rango=" + resolveRank(player, cfg).map(RankDefinition::id).orElse("ninguno")
                + ", controlado=" + controlled.containsKey(player.getUUID())), false);
        // Lists each configured rank's permission for the target, including disabled ranks.
        for (RankDefinition rank : cfg.ranks()) {
            source.sendSuccess(() -> Component.literal("- " + rank.id() + ": permiso=" + permissions.has(player, rank.permission())), false);
        }
        return 1;
    }

    /**
     * "on" and "clear" take effect on the next evaluated tick, while "off" releases immediately
     * and tick keeps releasing while it stays set.
     */
    private int force(CommandSourceStack source, ServerPlayer player, String state) {
        switch (state.toLowerCase()) {
            case "on" -> forced.put(player.getUUID(), true);
            case "off" -> {
                forced.put(player.getUUID(), false);
                release(player, config.get(), false);
            }
            case "clear" -> forced.remove(player.getUUID());
            default -> {
                source.sendFailure(Component.literal("Estado inválido. Usa on, off o clear."));
                return 0;
            }
        }
        source.sendSuccess(() -> Component.literal("Estado forzado de " + player.getGameProfile().getName()
                + ": " + state.toLowerCase() + ". Incluso con on se requiere estar en un claim propio de FTB Chunks."), true);
        return 1;
    }

    /**
     * Picks the first enabled rank, in the snapshot's list order, whose permission the player
     * holds; empty when none match.
     */
    private Optional<RankDefinition> resolveRank(ServerPlayer player, FlyRegionConfig.Snapshot cfg) {
        return cfg.ranks().stream()
                .filter(RankDefinition::enabled)
                .filter(rank -> permissions.has(player, rank.permission()))
                .findFirst();
    }

    /**
     * The first grant snapshots the player's current abilities; a rank change keeps those
     * originals and only updates the rank id, so release always restores the state from before
     * control began.
     */
    private void grant(ServerPlayer player, FlyRegionConfig.Snapshot cfg, RankDefinition rank) {
        UUID id = player.getUUID();
        Abilities abilities = player.getAbilities();
        FlightState state = controlled.get(id);
        boolean entering = state == null;
        boolean changedRank = state != null && !state.rankId().equals(rank.id());

        if (state == null) {
            controlled.put(id, new FlightState(abilities.mayfly, abilities.flying,
                    abilities.getFlyingSpeed(), rank.id()));
        } else if (changedRank) {
            controlled.put(id, state.withRank(rank.id()));
        }

        boolean changed = false;
        // Only mayfly is enabled, never flying; the player starts flying on their own.
        if (!abilities.mayfly) {
            abilities.mayfly = true;
            changed = true;
        }
        if (Float.compare(abilities.getFlyingSpeed(), rank.flightSpeed()) != 0) {
            abilities.setFlyingSpeed(rank.flightSpeed());
            changed = true;
        }
        if (cfg.disableFallDamage()) {
            player.resetFallDistance();
        }
        // Abilities are synced to the client only when something actually changed, avoiding a
        // packet on every evaluated tick.
        if (changed) {
            player.onUpdateAbilities();
        }
        // The notice appears on entering control or on a rank change, not on every evaluated tick.
        if (cfg.notifyChanges() && (entering || changedRank)) {
            player.displayClientMessage(Component.literal(cfg.message("enabled")
                    .replace("{rank}", rank.displayName())), true);
        }
    }

    /**
     * Clears the grace entry even for players who are not controlled; for uncontrolled players
     * nothing else changes.
     */
    private void release(ServerPlayer player, FlyRegionConfig.Snapshot cfg, boolean notify) {
        FlightState state = controlled.remove(player.getUUID());
        graceUntil.remove(player.getUUID());
        if (state == null) {
            return;
        }
        Abilities abilities = player.getAbilities();
        // Only players flying at the moment of release get the exit protection window, ending at
        // current game time plus exitFallProtectionTicks.
        if (cfg.disableFallDamage() && abilities.flying) {
            // Protege del daño por caída durante unos ticks tras retirar el vuelo en pleno aire.
            fallProtectionUntil.put(player.getUUID(),
                    player.serverLevel().getGameTime() + cfg.exitFallProtectionTicks());
        }
        // Creative and spectator keep the flight their game mode gives; only the speed is restored.
        if (!player.isCreative() && !player.isSpectator()) {
            abilities.mayfly = state.originalMayfly();
            // Flying is restored only if the player both flew and was allowed to fly originally,
            // so no one is left flying without mayfly.
            abilities.flying = state.originalFlying() && state.originalMayfly();
        }
        abilities.setFlyingSpeed(state.originalSpeed());
        if (cfg.disableFallDamage()) {
            player.resetFallDistance();
        }
        // Always synced here because the speed and flight flags were rewritten unconditionally.
        player.onUpdateAbilities();
        if (notify && cfg.notifyChanges()) {
            player.displayClientMessage(Component.literal(cfg.message("disabled")), true);
        }
    }

    /**
     * The original flags and speed captured when control began, plus the rank currently applied;
     * withRank swaps only the rank.
     */
    private record FlightState(boolean originalMayfly, boolean originalFlying,
                               float originalSpeed, String rankId) {
        FlightState withRank(String newRank) {
            return new FlightState(originalMayfly, originalFlying, originalSpeed, newRank);
        }
    }
}
