// Stand-in for the Bukkit API, which no registry here serves: only what BanBlocks calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

	UUID getUniqueId();

	String getName();

	void playSound(Location location, Sound sound, float volume, float pitch);

	Location getLocation();
}
