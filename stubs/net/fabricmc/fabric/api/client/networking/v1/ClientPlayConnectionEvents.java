// Stand-in for Fabric API's connection events; the handler and packet sender, never read by the mod, are plain objects.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientPlayConnectionEvents {

    public static final Event<Join> JOIN = new Event<>(listeners -> (handler, sender, client) ->
            listeners.forEach(listener -> listener.onPlayReady(handler, sender, client)));

    public static final Event<Disconnect> DISCONNECT = new Event<>(listeners -> (handler, client) ->
            listeners.forEach(listener -> listener.onPlayDisconnect(handler, client)));

    private ClientPlayConnectionEvents() {
    }

    @FunctionalInterface
    public interface Join {
        void onPlayReady(Object handler, Object sender, Minecraft client);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(Object handler, Minecraft client);
    }

}
