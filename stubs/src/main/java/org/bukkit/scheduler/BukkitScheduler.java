// Stand-in for Bukkit's scheduler: runs a task on the server's main thread after a delay in ticks of 50 ms.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {

	void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay);
}
