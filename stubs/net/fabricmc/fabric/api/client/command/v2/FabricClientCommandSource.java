// Stand-in for Fabric API's client command source: hands feedback and errors, the latter marked, to the chat it is given.
package net.fabricmc.fabric.api.client.command.v2;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class FabricClientCommandSource {

    private final Minecraft client;
    private final Consumer<String> chat;

    public FabricClientCommandSource(Minecraft client, Consumer<String> chat) {
        this.client = client;
        this.chat = chat;
    }

    public void sendFeedback(Component message) {
        chat.accept(message.getString());
    }

    public void sendError(Component message) {
        chat.accept("[error] " + message.getString());
    }

    public Minecraft getClient() {
        return client;
    }

}
