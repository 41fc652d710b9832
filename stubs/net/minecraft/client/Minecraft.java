// Stand-in for the Minecraft client: execute runs the task it is handed at once.
package net.minecraft.client;

public class Minecraft {

    public void execute(Runnable task) {
        task.run();
    }

}
