// Stand-in for the Bukkit API, which no registry here serves: only what BanBlocks calls.
package org.bukkit.block;

import org.bukkit.Location;

public interface Block {

	Location getLocation();
}
