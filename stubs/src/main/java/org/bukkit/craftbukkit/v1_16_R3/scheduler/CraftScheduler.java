// Stand-in for the server's scheduler: synchronous tasks run on the server's ticks, asynchronous ones on a pool.
package org.bukkit.craftbukkit.v1_16_R3.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class CraftScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final AtomicInteger running = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Server async task");
        thread.setDaemon(true);
        return thread;
    });
    private final Logger logger;
    private long currentTick;

    public CraftScheduler(Logger logger) {
        this.logger = logger;
    }

    private final class Task implements BukkitTask {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable body;
        final boolean sync;
        final long period;
        long nextRun;
        volatile boolean cancelled;

        Task(Plugin owner, Runnable body, boolean sync, long delay, long period) {
            this.owner = owner;
            this.body = body;
            this.sync = sync;
            this.period = period;
            this.nextRun = currentTick + Math.max(delay, 0);
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public boolean isSync() {
            return sync;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }

        void runBody() {
            try {
                body.run();
            } catch (Throwable e) {
                logger.log(Level.WARNING, "Task #" + id + " for " + owner.getName() + " generated an exception", e);
            }
        }
    }

    private synchronized Task schedule(Plugin plugin, Runnable body, boolean sync, long delay, long period) {
        // A null or disabled plugin gets IllegalStateException here. CraftBukkit throws
        // IllegalArgumentException for a null plugin and IllegalPluginAccessException for a
        // disabled one.
        if (plugin == null || !plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(plugin, body, sync, delay, period <= 0 ? -1 : period);
        tasks.add(task);
        return task;
    }

    /** Runs one server tick: every task that is due. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.nextRun > currentTick) {
                    continue;
                }
                due.add(task);
                if (task.period > 0) {
                    task.nextRun = currentTick + task.period;
                } else {
                    tasks.remove(task);
                }
            }
        }
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            if (task.sync) {
                task.runBody();
            } else {
                running.incrementAndGet();
                pool.execute(() -> {
                    try {
                        task.runBody();
                    } finally {
                        running.decrementAndGet();
                    }
                });
            }
        }
    }

    public synchronized long getCurrentTick() {
        return currentTick;
    }

    /** Waits until no asynchronous task is running. */
    public void awaitAsync() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (running.get() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    public void shutdown() {
        pool.shutdown();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 1, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, Math.max(delay, 1), -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A period of zero or less becomes 1, so the task repeats every tick. In CraftBukkit a
        // period of zero also becomes 1, but a negative period makes the task run only once.
        return schedule(plugin, task, true, Math.max(delay, 1), Math.max(period, 1));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 1, -1);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, Math.max(delay, 1), -1);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        // As with the synchronous timer, a negative period repeats every tick here, where
        // CraftBukkit runs the task only once.
        return schedule(plugin, task, false, Math.max(delay, 1), Math.max(period, 1));
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
        return runTask(plugin, task).getTaskId();
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return runTaskLater(plugin, task, delay).getTaskId();
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return runTaskTimer(plugin, task, delay, period).getTaskId();
    }

    @Override
    public int scheduleAsyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return runTaskTimerAsynchronously(plugin, task, delay, period).getTaskId();
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        tasks.removeIf(task -> {
            if (task.id == taskId) {
                task.cancelled = true;
                return true;
            }
            return false;
        });
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> {
            if (task.owner == plugin) {
                task.cancelled = true;
                return true;
            }
            return false;
        });
    }
}
