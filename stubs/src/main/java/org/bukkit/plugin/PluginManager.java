// Stand-in for the Bukkit API, which no registry here serves: only what BanBlocks calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

	void registerEvents(Listener listener, Plugin plugin);
}
