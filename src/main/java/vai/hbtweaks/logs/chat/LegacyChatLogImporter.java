/*
 * Rebuilds chat history from gzipped vanilla game-log archives into logs_chat/old.log, which each
 * run overwrites. Archives are selected up to the date of the oldest per-session chat file and
 * read in date-then-index order. Each archive is reduced to the text after its "[CHAT] " markers,
 * with head markers stripped. Every archive holding at least one chat line becomes one section,
 * headed by the same start-marker prefix ChatFileLogger uses followed by the archive's date and
 * index. The counts are returned in a Result.
 */
package vai.hbtweaks.logs.chat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import net.fabricmc.loader.api.FabricLoader;

public final class LegacyChatLogImporter {

    /**
     * Archive names are a yyyy-MM-dd date, a dash and a numeric index, then .log.gz; group 1 is
     * the date and group 2 the index.
     */
    private static final Pattern FILE_NAME_PATTERN = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})-(\\d+)\\.log\\.gz");
    /**
     * Matches names built from ChatFileLogger's file-name format, so all.log and old.log are
     * ignored; group 1 keeps only the date.
     */
    private static final Pattern CHAT_LOG_FILE_NAME_PATTERN = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})_\\d{2}-\\d{2}-\\d{2}\\.log");
    private static final String CHAT_MARKER = "[CHAT] ";
    private static final String OUTPUT_FILE = "old.log";

    private LegacyChatLogImporter() {
    }

    public static Result importLegacyLogs() throws IOException {
        Path vanillaLogsDir = FabricLoader.getInstance().getGameDir().resolve("logs");
        Path outputFile = ChatFileLogger.logsDir().resolve(OUTPUT_FILE);

        int sessions = 0;
        int lines = 0;

        // TRUNCATE_EXISTING discards the previous import, so rerunning rebuilds old.log rather
        // than appending duplicates.
        try (BufferedWriter writer = Files.newBufferedWriter(outputFile, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)) {
            for (Path file : listSessionFiles(vanillaLogsDir)) {
                int written = writeSession(file, writer);

                // Archives without chat lines add no header and do not count as sessions.
                if (written == 0) {
                    continue;
                }

                sessions++;
                lines += written;
            }
        }

        return new Result(sessions, lines);
    }

    private static List<Path> listSessionFiles(Path vanillaLogsDir) throws IOException {
        if (!Files.isDirectory(vanillaLogsDir)) {
            return List.of();
        }

        String cutoffDate = oldestChatLogDate();

        // Vanilla archives up to the date of the oldest chat log, ordered by date then index
        try (Stream<Path> files = Files.list(vanillaLogsDir)) {
            // Dates compare as strings, which for yyyy-MM-dd matches calendar order. The index is
            // compared as a number, so index 10 follows index 2, where a string comparison would
            // put it first.
            return files
                    .filter(file -> FILE_NAME_PATTERN.matcher(file.getFileName().toString()).matches())
                    .filter(file -> matchName(file).group(1).compareTo(cutoffDate) <= 0)
                    .sorted(Comparator
                            .comparing((Path file) -> matchName(file).group(1))
                            .thenComparingInt(file -> Integer.parseInt(matchName(file).group(2)))
                    )
                    .toList();
        }
    }

    private static String oldestChatLogDate() throws IOException {
        try (Stream<Path> files = Files.list(ChatFileLogger.logsDir())) {
            return files
                    .map(file -> CHAT_LOG_FILE_NAME_PATTERN.matcher(file.getFileName().toString()))
                    .filter(Matcher::matches)
                    .map(matcher -> matcher.group(1))
                    .min(Comparator.naturalOrder())
                    .orElse(null);
        }
    }

    private static Matcher matchName(Path file) {
        Matcher matcher = FILE_NAME_PATTERN.matcher(file.getFileName().toString());

        if (!matcher.matches()) {
            throw new IllegalArgumentException("Not a session file: " + file);
        }

        return matcher;
    }

    private static int writeSession(Path file, BufferedWriter writer) throws IOException {
        List<String> chatLines = readChatLines(file);

        if (chatLines.isEmpty()) {
            return 0;
        }

        String sessionName = matchName(file).group(1) + "-" + matchName(file).group(2);

        writer.write("=== Début de partie : " + sessionName + " ===");
        writer.newLine();

        for (String chatLine : chatLines) {
            writer.write(chatLine);
            writer.newLine();
        }

        return chatLines.size();
    }

    private static List<String> readChatLines(Path file) throws IOException {
        List<String> chatLines = new ArrayList<>();

        // Each archive is decompressed and decoded as UTF-8 line by line.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(Files.newInputStream(file)), StandardCharsets.UTF_8))) {
            String raw;

            while ((raw = reader.readLine()) != null) {
                // Only the first marker counts: a line such as "[10:15:02] [Render thread/INFO]:
                // [CHAT] <Alex> hi" yields "<Alex> hi". Lines without the marker are dropped.
                int index = raw.indexOf(CHAT_MARKER);

                if (index < 0) {
                    continue;
                }

                chatLines.add(ChatFileLogger.stripHeadMarkers(raw.substring(index + CHAT_MARKER.length())));
            }
        }

        return chatLines;
    }

    public record Result(int sessions, int lines) {
    }

}
