// Stand-in for Fabric Loader: holds the game directory and starts the mod's entrypoints.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("").toAbsolutePath();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    /** Reads fabric.mod.json from the class path, then creates and calls its main entrypoints, then its client ones. */
    public List<Object> launch(Path gameDir) throws IOException, ReflectiveOperationException {
        this.gameDir = gameDir.toAbsolutePath();

        JsonObject entrypoints;
        // Only the first fabric.mod.json on the class path is read, whereas Fabric Loader reads
        // every mod's.
        try (Reader reader = new InputStreamReader(FabricLoader.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
        }

        List<Object> created = new ArrayList<>();
        for (String side : List.of("main", "client")) {
            // Only plain class names work here, and an absent side fails. Fabric Loader also takes
            // adapter objects and treats a missing side as empty.
            for (JsonElement name : entrypoints.getAsJsonArray(side)) {
                Object entrypoint = Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
                created.add(entrypoint);

                if (side.equals("main")) {
                    ((ModInitializer) entrypoint).onInitialize();
                } else {
                    ((ClientModInitializer) entrypoint).onInitializeClient();
                }
            }
        }

        return created;
    }

}
