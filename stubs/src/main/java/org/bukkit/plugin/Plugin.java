// Stand-in for the Bukkit API, which no registry here serves: only what BanBlocks calls.
package org.bukkit.plugin;

public interface Plugin {
}
