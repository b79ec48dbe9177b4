// Stand-in for Bukkit's scheduler: sync tasks run one at a time on the server's main thread, 20 ticks a second; async ones on other threads.
package org.bukkit.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor();
	private final ExecutorService async = Executors.newCachedThreadPool();

	public void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		timer(task, delay, period);
	}

	public void runTask(JavaPlugin plugin, Runnable task) {
		main.execute(logged(task));
	}

	public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
		async.execute(logged(task));
	}

	ScheduledFuture<?> timer(Runnable task, long delay, long period) {
		return main.scheduleAtFixedRate(logged(task), delay * 50, period * 50, TimeUnit.MILLISECONDS);
	}

	//Runs a task of the host on the main thread and waits for it; what it throws is logged, as a server does
	public void callSync(Callable<?> task) {
		try {
			main.submit(task).get();
		} catch (ExecutionException e) {
			Bukkit.getLogger().log(Level.WARNING, "Task failed", e.getCause());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static Runnable logged(Runnable task) {
		return () -> {
			try {
				task.run();
			} catch (RuntimeException e) {
				Bukkit.getLogger().log(Level.WARNING, "Task failed", e);
			}
		};
	}
}
