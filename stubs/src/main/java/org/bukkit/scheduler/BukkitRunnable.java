// Stand-in for Bukkit's BukkitRunnable: a task that the scheduler repeats on the main thread until it is cancelled.
package org.bukkit.scheduler;

import java.util.concurrent.ScheduledFuture;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

	private ScheduledFuture<?> task;

	public synchronized void runTaskTimer(JavaPlugin plugin, long delay, long period) {
		task = Bukkit.getScheduler().timer(this, delay, period);
	}

	//May be called from any thread
	public synchronized void cancel() {
		task.cancel(false);
	}
}
