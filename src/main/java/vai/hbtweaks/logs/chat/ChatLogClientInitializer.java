/*
 * Client entry point that ties chat logging to the connection lifecycle: joining a server starts a
 * new session file and disconnecting closes it. Received player chat and non-overlay game messages
 * are passed as plain strings to ChatFileLogger, which ignores them outside a session. It also
 * registers the client command "hbtlogs import legacy", which runs LegacyChatLogImporter on a
 * background thread.
 */
package vai.hbtweaks.logs.chat;

import java.io.IOException;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import vai.hbtweaks.logs.HBTweaksLogs;

public class ChatLogClientInitializer implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        ClientPlayConnectionEvents.JOIN.register((listener, sender, client) -> ChatFileLogger.startNewSession());
        ClientPlayConnectionEvents.DISCONNECT.register((listener, client) -> ChatFileLogger.closeSession());

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, context) -> dispatcher.register(
                ClientCommands.literal("hbtlogs")
                        .then(ClientCommands.literal("import")
                                .then(ClientCommands.literal("legacy")
                                        .executes(commandContext -> {
                                            commandContext.getSource().sendFeedback(
                                                    Component.literal("Importing legacy logs... Do not rerun command, this make take a while")
                                            );

                                            // Captured before the thread starts. The thread is a
                                            // daemon, so an unfinished import does not keep the
                                            // process alive when the game exits.
                                            Minecraft mc = commandContext.getSource().getClient();

                                            // Import runs off the client thread; feedback is posted back to it
                                            Thread.ofPlatform().name("hbtlogs-legacy-import").daemon().start(() -> {
                                                try {
                                                    LegacyChatLogImporter.Result result = LegacyChatLogImporter.importLegacyLogs();

                                                    // Feedback reports the counts from Result: for
                                                    // example, 3 sessions holding 120 chat lines give
                                                    // "Imported 120 lines from 3 sessions into old.log".
                                                    mc.execute(() -> commandContext.getSource().sendFeedback(
                                                            Component.literal("Imported %d lines from %d sessions into old.log".formatted(result.lines(), result.sessions()))
                                                    ));
                                                } catch (IOException e) {
                                                    // An I/O failure ends the import, and old.log may
                                                    // already be truncated or partly written.
                                                    HBTweaksLogs.LOGGER.error("Failed to import legacy logs", e);

                                                    mc.execute(() -> commandContext.getSource().sendError(
                                                            Component.literal("Legacy import failed: " + e.getMessage())
                                                    ));
                                                }
                                            });

                                            // Returns success as soon as the thread starts, before
                                            // the import finishes.
                                            return 1;
                                        })
                                )
                        )
        ));

        // Player chat is logged as its plain text via getString, which drops formatting.
        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, bound, receptionTimestamp) ->
                ChatFileLogger.log(message.getString())
        );

        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            // Overlay game messages are skipped; all other game messages are logged the same way
            // as chat.
            if (!overlay) {
                ChatFileLogger.log(message.getString());
            }
        });
    }

}
