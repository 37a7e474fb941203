// Stand-in for the Bukkit API, which no registry here serves: only what BanBlocks calls.
package org.bukkit;

public enum Sound {
	NOTE_PIANO
}
