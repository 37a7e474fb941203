// Stand-in for the Bukkit API, which no registry here serves: only what BanBlocks calls.
package org.bukkit;

public enum Effect {
	HEART, VILLAGER_THUNDERCLOUD
}
