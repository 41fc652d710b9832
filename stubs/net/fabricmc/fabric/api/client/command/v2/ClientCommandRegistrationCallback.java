// Stand-in for Fabric API's client command registration event; the build context, never read by the mod, is a plain object.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;

@FunctionalInterface
public interface ClientCommandRegistrationCallback {

    Event<ClientCommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, context) ->
            listeners.forEach(listener -> listener.register(dispatcher, context)));

    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, Object context);

}
