/*
 * Writes received chat lines to disk under logs_chat in the game directory, each line prefixed
 * with a clock time. Lines go to two files: one per session, named by its start timestamp, and
 * all.log, which is opened lazily in append mode and stays open across sessions. startNewSession
 * must run before log has any effect, because log drops every line while no session file is open.
 * closeSession ends only the per-session file. Every write is flushed at once.
 */
package vai.hbtweaks.logs.chat;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;

import vai.hbtweaks.logs.HBTweaksLogs;

public final class ChatFileLogger {

    /**
     * LegacyChatLogImporter later matches session file names built from this pattern to find the
     * oldest chat log date.
     */
    private static final DateTimeFormatter FILE_NAME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");
    /**
     * Matches a single bracketed word followed by " head", so "<Alex> [player head]hi" becomes
     * "<Alex> hi"; any spaces around the marker are kept.
     */
    private static final Pattern HEAD_MARKER_PATTERN = Pattern.compile("\\[\\w+ head\\]");

    private static final DateTimeFormatter LINE_TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter MARKER_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final String LOGS_DIR = "logs_chat";

    private static BufferedWriter writer;
    private static BufferedWriter masterWriter;

    private ChatFileLogger() {
    }

    public static void startNewSession() {
        // Closes any file still open from an earlier session, so its reference is not overwritten
        // while the file is open.
        closeSession();

        try {
            String baseName = LocalDateTime.now().format(FILE_NAME_FORMAT);
            Path logFile = logsDir().resolve(baseName + ".log");

            writer = Files.newBufferedWriter(logFile, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            writeSessionStartMarker();
        } catch (IOException e) {
            HBTweaksLogs.LOGGER.error("Failed to create chat log file", e);
            // With no session file, log drops every line, so all.log receives nothing either until
            // a later session opens its file.
            writer = null;
        }
    }

    public static void log(String line) {
        if (writer == null) {
            return;
        }

        writeToBoth("[" + LocalDateTime.now().format(LINE_TIME_FORMAT) + "] " + stripHeadMarkers(line));
    }

    static String stripHeadMarkers(String line) {
        return HEAD_MARKER_PATTERN.matcher(line).replaceAll("");
    }

    public static void closeSession() {
        if (writer == null) {
            return;
        }

        try {
            writer.close();
        } catch (IOException e) {
            HBTweaksLogs.LOGGER.error("Failed to close chat log file", e);
        }
        writer = null;
    }

    private static void writeSessionStartMarker() {
        writeToBoth("=== Début de partie : " + LocalDateTime.now().format(MARKER_TIME_FORMAT) + " ===");
    }

    private static void writeToBoth(String text) {
        writeLine(writer, text);

        ensureMasterWriter();
        writeLine(masterWriter, text);
    }

    private static void writeLine(BufferedWriter target, String text) {
        if (target == null) {
            return;
        }

        try {
            target.write(text);
            target.newLine();
            target.flush();
        } catch (IOException e) {
            HBTweaksLogs.LOGGER.error("Failed to write chat log: %s".formatted(text), e);
        }
    }

    private static void ensureMasterWriter() {
        if (masterWriter != null) {
            return;
        }

        try {
            masterWriter = Files.newBufferedWriter(
                    logsDir().resolve("all.log"), StandardOpenOption.CREATE, StandardOpenOption.APPEND
            );
        } catch (IOException e) {
            HBTweaksLogs.LOGGER.error("Failed to open master chat log file", e);
            masterWriter = null;
        }
    }

    /**
     * Called before every file open. A failure to create the directory is only logged and the path
     * is still returned, so the open that follows reports its own error.
     */
    static Path logsDir() {
        Path dir = FabricLoader.getInstance().getGameDir().resolve(LOGS_DIR);

        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            HBTweaksLogs.LOGGER.error("Failed to create chat log directory", e);
        }

        return dir;
    }

}
