// Stand-in for Fabric API's received message events; parameters the mod never reads are plain objects.
package net.fabricmc.fabric.api.client.message.v1;

import java.time.Instant;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.Component;

public final class ClientReceiveMessageEvents {

    public static final Event<Chat> CHAT = new Event<>(listeners -> (message, signedMessage, sender, bound, receptionTimestamp) ->
            listeners.forEach(listener -> listener.onReceiveChatMessage(message, signedMessage, sender, bound, receptionTimestamp)));

    public static final Event<Game> GAME = new Event<>(listeners -> (message, overlay) ->
            listeners.forEach(listener -> listener.onReceiveGameMessage(message, overlay)));

    private ClientReceiveMessageEvents() {
    }

    @FunctionalInterface
    public interface Chat {
        void onReceiveChatMessage(Component message, Object signedMessage, Object sender, Object bound, Instant receptionTimestamp);
    }

    @FunctionalInterface
    public interface Game {
        void onReceiveGameMessage(Component message, boolean overlay);
    }

}
