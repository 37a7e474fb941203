/*
 * Holds the settings of one protected block: its location, whether it must be broken rather than
 * clicked, the violation count at which its commands run, its console commands and an enabled
 * flag.
 */
package de.jalrebex.banblocks;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

public class BanBlock {
	
	private Location location;
	private boolean hasToBreak = false;
	/**
	 * Command templates in stored order; addCommand and removeCommand change this list in place.
	 */
	private List<String> commands = new ArrayList<>();
	private int neededViolations = 0;
	private boolean enabled = true;

	public BanBlock(Location loc){
		this.location = loc;
	}
	
	public void setLocation(Location loc){
		this.location = loc;
	}
	
	public Location getLocation(){
		return this.location;
	}
	
	public void setHasToBreak(boolean hasToBreak){
		this.hasToBreak = hasToBreak;
	}
	
	public boolean getHasToBreak(){
		return this.hasToBreak;
	}
	
	/**
	 * Returns the list itself, so a caller's changes alter this block.
	 */
	public List<String> getAllCommands(){
		return this.commands;
	}
	
	public void setAllCommands(List<String> commands){
		this.commands = commands;
	}
	
	public void addCommand(String command){
		this.commands.add(command);
	}
	
	public String removeCommand(int index){
		return this.commands.remove(index);
	}
	
	public void setNeededViolations(int number){
		this.neededViolations = number;
	}
	
	public int getNeededViolations(){
		return this.neededViolations;
	}
	
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}
	
	public boolean isEnabled(){
		return this.enabled;
	}
}
