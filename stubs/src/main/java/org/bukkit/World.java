// Stand-in for the Bukkit API, which no registry here serves: only what BanBlocks calls.
package org.bukkit;

public interface World {

	String getName();

	void playEffect(Location location, Effect effect, int data);
}
