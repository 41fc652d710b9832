// Stand-in for the Minecraft client with Fabric, the start: loads the mod, joins a session and plays standard input's lines (README).
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class Main {

    private Main() {
    }

    /**
     * Only --gameDir is read, the last one winning, and the session then comes from standard
     * input. Minecraft's own main parses many more options and opens the game window.
     */
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                gameDir = Path.of(args[i + 1]);
            }
        }

        FabricLoader.getInstance().launch(gameDir);

        Minecraft client = new Minecraft();
        // Feedback and errors print to standard output here, not to the in-game chat.
        FabricClientCommandSource source = new FabricClientCommandSource(client, System.out::println);
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, client);

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (line.startsWith("/")) {
                try {
                    dispatcher.execute(line.substring(1), source);
                } catch (CommandSyntaxException e) {
                    source.sendError(Component.literal(e.getMessage()));
                }
            } else if (line.startsWith("game: ") || line.startsWith("overlay: ")) {
                ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(Component.literal(line.substring(line.indexOf(' ') + 1)), line.startsWith("overlay"));
            } else {
                ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(Component.literal(line), null, null, null, Instant.now());
            }
        }

        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, client);
    }

}
