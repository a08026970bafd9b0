// Stand-in for Minecraft 1.20.1: only what this mod and the harness call.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.world.entity.Entity;

/** The client: its texture manager, the entity under the crosshair, and the client thread's task queue. */
public class Minecraft implements Executor {

    private static Minecraft instance;

    public Entity f_91076_;

    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Harness-facing: the client thread is the one that runs {@link #runTasks}. */
    public Minecraft() {
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    /** Queues the task for the client thread. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Harness-facing: runs queued tasks, including those queued meanwhile, until none is left; true if any ran. */
    public boolean runTasks() {
        boolean ran = false;
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
            ran = true;
        }
        return ran;
    }
}
