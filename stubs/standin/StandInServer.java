// Stand-in del servidor de Minecraft 1.21.1 con NeoForge o Fabric (servidor híbrido con permisos Bukkit):
// carga Fly Region como lo hace cada cargador y lee líneas de la entrada estándar hasta que termina.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.welvilio.flyregion.FlyRegion;
import com.welvilio.flyregion.FlyRegionFabric;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class StandInServer {
    private static final Pattern COMMAND = Pattern.compile("(tab )?(\\S+): /(.*)");
    private static final Set<String> GAME_MODES = Set.of("survival", "creative", "spectator");

    public final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /** Quien vuelve a entrar conserva su UUID, como en un servidor real. */
    private final Map<String, UUID> uuids = new HashMap<>();
    private final boolean neoForge;

    /** Arranca con "neoforge" o "fabric"; la configuración cae en FMLPaths.gameDirectory/config. */
    public StandInServer(String loader, Consumer<String> output) {
        server = new MinecraftServer(output);
        neoForge = loader.equals("neoforge");
        ModList.get().loaded.clear();
        ModList.get().loaded.addAll(List.of(FlyRegion.MOD_ID, "ftbchunks"));
        if (neoForge) {
            NeoForge.EVENT_BUS = BusBuilder.builder().build();
            new FlyRegion();
            NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        } else if (loader.equals("fabric")) {
            new FlyRegionFabric().onInitialize();
            // Passes null for the registry access and the environment, which Fabric always
            // supplies when it runs this callback.
            CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
        } else {
            throw new IllegalArgumentException("Uso: StandInServer neoforge|fabric");
        }
        FTBChunksAPI.managerLoaded = true;
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        StandInServer host = new StandInServer(args.length > 0 ? args[0] : "", System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) host.handle(line);
        }
    }

    /** Una línea de las que lista el README; la que no se puede ejecutar imprime por qué. */
    public void handle(String line) {
        try {
            Matcher command = COMMAND.matcher(line);
            if (line.startsWith("/")) {
                execute(new CommandSourceStack(server, null), line.substring(1));
            } else if (command.matches()) {
                CommandSourceStack source = new CommandSourceStack(server, player(command.group(2)));
                if (command.group(1) == null) execute(source, command.group(3));
                else server.print(command.group(2), "tab: " + dispatcher.complete(command.group(3), source));
            } else {
                act(line.trim().split(" +"));
            }
        } catch (RuntimeException e) {
            server.print("server", "No se pudo ejecutar «" + line + "»: " + e.getMessage());
        }
    }

    private void execute(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    private void act(String[] w) {
        switch (w[0]) {
            case "join" -> {
                if (find(w[1]) != null) throw new IllegalArgumentException(w[1] + " ya está conectado");
                int opLevel = w.length > 2 ? Integer.parseInt(w[2]) : 0;
                if (opLevel < 0 || opLevel > 4) throw new IllegalArgumentException("el nivel de op va de 0 a 4");
                server.getPlayerList().getPlayers().add(new HybridPlayer(server,
                        uuids.computeIfAbsent(w[1], name -> UUID.randomUUID()), w[1], opLevel));
            }
            case "perm" -> ((HybridPlayer) player(w[1])).nodes.add(w[2]);
            case "claim" -> FTBChunksAPI.api().getManager().getOrCreateData(player(w[1])).claim(player(w[1]));
            case "move" -> {
                ServerPlayer p = player(w[1]);
                p.chunk = new ChunkPos(Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                p.level = new ServerLevel(server, new ResourceKey(ResourceLocation.parse(w.length > 4 ? w[4] : "overworld")));
            }
            case "gamemode" -> {
                if (!GAME_MODES.contains(w[2])) throw new IllegalArgumentException("modo desconocido: " + w[2]);
                ServerPlayer p = player(w[1]);
                p.gameMode = w[2];
                // Como el juego: creativo y espectador pueden volar, y el espectador vuela siempre.
                p.getAbilities().mayfly = !w[2].equals("survival");
                p.getAbilities().flying = w[2].equals("spectator") || (p.getAbilities().flying && p.isCreative());
            }
            case "fly" -> {
                ServerPlayer p = player(w[1]);
                if (!p.getAbilities().mayfly) throw new IllegalArgumentException(w[1] + " no puede volar");
                p.getAbilities().flying = true;
            }
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            // Only a NeoForge host posts the fall, so with Fabric no handler sees it and it stays
            // uncancelled.
            case "fall" -> {
                LivingFallEvent fall = new LivingFallEvent(player(w[1]));
                if (neoForge) NeoForge.EVENT_BUS.post(fall);
                server.print("server", w[1] + " cae; cancelado=" + fall.isCanceled());
            }
            case "info" -> {
                ServerPlayer p = player(w[1]);
                server.print("server", w[1] + ": mayfly=" + p.getAbilities().mayfly + " flying=" + p.getAbilities().flying
                        + " velocidad=" + p.getAbilities().getFlyingSpeed());
            }
            case "quit" -> {
                ServerPlayer p = player(w[1]);
                server.getPlayerList().getPlayers().remove(p);
                if (neoForge) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
            }
            default -> throw new IllegalArgumentException("línea desconocida");
        }
    }

    /** Cada tick avanza el reloj y el tickCount de cada jugador, y corre sus eventos de tick. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.gameTime++;
            for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) {
                p.tickCount++;
                // Only Post is fired, unlike NeoForge, which also fires PlayerTickEvent.Pre before
                // each player tick.
                if (neoForge) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
            }
            if (!neoForge) ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }
    }

    public ServerPlayer player(String name) {
        ServerPlayer p = find(name);
        if (p == null) throw new IllegalArgumentException(name + " no está conectado");
        return p;
    }

    private ServerPlayer find(String name) {
        return server.getPlayerList().getPlayers().stream()
                .filter(p -> p.getGameProfile().getName().equals(name)).findFirst().orElse(null);
    }

    /** Jugador de un servidor híbrido: su lado Bukkit responde con los nodos que concede "perm". */
    public static final class HybridPlayer extends ServerPlayer {
        private final Set<String> nodes = new HashSet<>();

        HybridPlayer(MinecraftServer server, UUID uuid, String name, int opLevel) { super(server, uuid, name, opLevel); }

        public HybridPlayer getBukkitEntity() { return this; }

        public boolean hasPermission(String node) { return nodes.contains(node); }
    }
}
