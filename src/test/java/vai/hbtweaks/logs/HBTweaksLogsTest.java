/*
 * Drives the mod through the stubbed game: one launch runs the entrypoints from fabric.mod.json
 * and registers the client commands, then each test fires the static events as the game would.
 * playSession joins, sends chat and game messages, leaves, and returns the session file the mod
 * wrote. importLegacy runs the legacy import command and reads its two replies from a shared
 * queue. archive builds gzip files that are named and lined like the game's logs, for that import
 * to parse.
 */
package vai.hbtweaks.logs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import vai.hbtweaks.logs.chat.ChatLogClientInitializer;

// The listeners are static and all.log stays open: one launch and one game directory for all tests.
class HBTweaksLogsTest {

    private static final String IMPORTING = "Importing legacy logs... Do not rerun command, this make take a while";
    private static final Minecraft CLIENT = new Minecraft();
    /**
     * Each importLegacy call takes exactly two replies from here, so a stray extra reply would
     * shift every later call.
     */
    private static final LinkedBlockingQueue<String> REPLIES = new LinkedBlockingQueue<>();
    private static final CommandDispatcher<FabricClientCommandSource> DISPATCHER = new CommandDispatcher<>();

    @TempDir
    static Path gameDir;
    static List<Object> entrypoints;

    @BeforeAll
    static void launch() throws Exception {
        // Creates and starts the main entrypoints, then the client ones, which register their
        // event listeners.
        entrypoints = FabricLoader.getInstance().launch(gameDir);
        // Puts the mod's commands into DISPATCHER before any test runs them.
        ClientCommandRegistrationCallback.EVENT.invoker().register(DISPATCHER, null);
        Files.createDirectories(gameDir.resolve("logs_chat"));
    }

    @Test
    void loadsTheEntrypointsOfFabricModJson() {
        assertEquals(List.of(HBTweaksLogs.class, ChatLogClientInitializer.class), entrypoints.stream().map(Object::getClass).toList());
        assertEquals("hbtweaks-logs:chat", HBTweaksLogs.id("chat").toString());
    }

    @Test
    void logsChatPerPlaySession() throws Exception {
        Path all = Files.writeString(gameDir.resolve("logs_chat/all.log"), "earlier run\n");
        Path first = playSession("<Steve> first");
        Thread.sleep(1100); // session files are named to the second
        Path second = playSession("<Alex> second");

        // Dates and times are masked. The head prefix is gone, and neither the overlay line nor
        // the chat after leaving is logged.
        assertEquals("""
                === Début de partie : D T ===
                [T] <Steve> first
                [T] Server restarts
                """, Files.readString(first).replaceAll("\\d{4}-\\d\\d-\\d\\d", "D").replaceAll("\\d\\d:\\d\\d:\\d\\d", "T"));
        // all.log keeps its earlier text and has each session appended in order.
        assertEquals("earlier run\n" + Files.readString(first) + Files.readString(second), Files.readString(all));
    }

    @Test
    void importsLegacyChat() throws Exception {
        Path logs = Files.createDirectories(gameDir.resolve("logs"));
        // Its date is the cut-off: the 2024-05-01 archive is imported, the 2024-05-02 one is not.
        Files.writeString(gameDir.resolve("logs_chat/2024-05-01_10-00-00.log"), ""); // the oldest session log
        Path old = Files.writeString(gameDir.resolve("logs_chat/old.log"), "earlier import\n");
        archive(logs, "2024-04-30-10", "Loading", "[CHAT] <Bob> ten");
        archive(logs, "2024-04-30-2", "[CHAT] [Bob head]<Bob> two", "[CHAT] Bob joined");
        archive(logs, "2024-05-01-1", "[CHAT] same day");
        archive(logs, "2024-05-02-1", "[CHAT] later");
        archive(logs, "2024-04-29-1", "no chat");
        // This file is not gzip, so the import succeeds only if names not of the DATE-N form are
        // skipped.
        Files.writeString(logs.resolve("debug-1.log.gz"), "not a DATE-N name");

        // The 4 lines come from 2024-04-30-2, -10 and 2024-05-01-1. 2024-04-29-1 has no [CHAT]
        // line and adds no session.
        assertEquals(List.of(IMPORTING, "Imported 4 lines from 3 sessions into old.log"), importLegacy());
        // Same-day archives go by number, 2 before 10, and lines lose their time, thread, [CHAT]
        // and head prefixes. old.log's earlier text is replaced.
        assertEquals("""
                === Début de partie : 2024-04-30-2 ===
                <Bob> two
                Bob joined
                === Début de partie : 2024-04-30-10 ===
                <Bob> ten
                === Début de partie : 2024-05-01-1 ===
                same day
                """, Files.readString(old));

        // The name is dated but the content is not gzip, so reading fails and the error comes back
        // through sendError with its [error] mark.
        Files.writeString(logs.resolve("2024-04-30-3.log.gz"), "broken");
        assertEquals(List.of(IMPORTING, "[error] Legacy import failed: Not in GZIP format"), importLegacy());
    }

    // Joins, receives messages, leaves, then receives one more; returns the session file.
    private static Path playSession(String chat) throws IOException {
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, CLIENT);
        chat("[Steve head]" + chat);
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(Component.literal("Server restarts"), false);
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(Component.literal("Health 20"), true);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, CLIENT);
        chat("after leaving");

        try (Stream<Path> files = Files.list(gameDir.resolve("logs_chat"))) {
            // all.log and old.log have no underscore. Dated names sort in time order, so the
            // greatest is the newest.
            return files.filter(file -> file.getFileName().toString().contains("_")).max(Path::compareTo).orElseThrow();
        }
    }

    private static void chat(String text) {
        ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(Component.literal(text), null, null, null, Instant.now());
    }

    private static List<String> importLegacy() throws Exception {
        DISPATCHER.execute("hbtlogs import legacy", new FabricClientCommandSource(CLIENT, REPLIES::add));
        // The second reply is awaited up to 10 seconds. If none comes, poll gives null and List.of
        // throws.
        return List.of(REPLIES.take(), REPLIES.poll(10, TimeUnit.SECONDS));
    }

    private static void archive(Path logs, String name, String... lines) throws IOException {
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(logs.resolve(name + ".log.gz")))) {
            for (String line : lines) {
                out.write("[12:00:00] [Render thread/INFO]: %s%n".formatted(line).getBytes());
            }
        }
    }

}
