/*
 * Turns chosen blocks into traps. When a player hits an enabled BanBlock, that player's violation
 * count goes up by one and performAction alerts staff. A hit is a click, or a break for a
 * break-only block. Once the count reaches the block's threshold, performAction also runs the
 * block's console commands. Players in edit mode instead create, toggle and select blocks with
 * clicks. The block list lives in memory: load fills it from config on enable, and save writes it
 * back on disable.
 */
package de.jalrebex.banblocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class BanBlocks extends JavaPlugin implements Listener {
	
	private BanBlocksCommand command;
	private boolean soundEnabled = true;
	/**
	 * Players in edit mode, whose clicks configure blocks instead of triggering them.
	 */
	private List<UUID> modifying = new ArrayList<>();
	/**
	 * Block each edit-mode player selected by right-clicking; a second right-click on it removes
	 * the entry.
	 */
	private Map<UUID, BanBlock> selected = new HashMap<>();
	private List<BanBlock> blocks = new ArrayList<>();
	/**
	 * Running total per player, summed over every BanBlock; nothing in this class clears it.
	 */
	private Map<UUID, Integer> violations = new HashMap<>();
	/**
	 * Time in milliseconds when each player last broke a block that is not an enabled BanBlock.
	 */
	private Map<UUID, Long> glitching = new HashMap<>();

	@Override
	public void onEnable(){
		command = new BanBlocksCommand(this);
		saveDefaultConfig();
		// Loads blocks before listeners are registered, so the first events already see them.
		load();
		getServer().getPluginManager().registerEvents(this, this);
		getServer().getPluginCommand("banblocks").setExecutor(command);
	}

	@Override
	public void onDisable(){
		save();
	}

	public void addModifying(UUID uuid){
		modifying.add(uuid);
	}
	
	public boolean isModifying(UUID uuid){
		return modifying.contains(uuid);
	}
	
	public void removeModifying(UUID uuid){
		modifying.remove(uuid);
	}
	
	public void setSelected(UUID uuid, BanBlock block){
		selected.put(uuid, block);
	}
	
	public boolean hasSelected(UUID uuid){
		return selected.containsKey(uuid);
	}
	
	public BanBlock getSelected(UUID uuid){
		return selected.get(uuid);
	}
	
	public void removeSelected(UUID uuid){
		selected.remove(uuid);
	}
	
	/**
	 * Matches world and integer block coordinates, so any location inside the same block finds it.
	 * Returns the first match, disabled blocks included, or null.
	 */
	public BanBlock getBlock(Location loc){
		int x = loc.getBlockX();
		int y = loc.getBlockY();
		int z = loc.getBlockZ();
		for(BanBlock block : blocks){
			Location bloc = block.getLocation();
			if(loc.getWorld().equals(bloc.getWorld()) && x == bloc.getBlockX() && y == bloc.getBlockY() && z == bloc.getBlockZ()){
				return block;
			}
		}
		return null;
	}
	
	public void addBlock(BanBlock block){
		blocks.add(block);
	}
	
	public boolean containsBlock(BanBlock block){
		return blocks.contains(block);
	}
	
	public void removeBlock(BanBlock block){
		blocks.remove(block);
	}
	
	public boolean hasViolation(UUID uuid){
		return violations.containsKey(uuid);
	}
	
	/**
	 * A new player starts at amount; an existing total grows, e.g. 2 plus 1 gives 3.
	 */
	public void addViolation(UUID uuid, int amount){
		if(hasViolation(uuid)){
			violations.put(uuid, violations.get(uuid)+amount);
		}else{
			violations.put(uuid, amount);
		}
	}
	
	public int getViolations(UUID uuid){
		return violations.get(uuid);
	}
	
	/**
	 * Each caller adds a violation first. With a threshold of 3, the first two hits only alert in
	 * white. From the third hit on, every command runs from the console and the alert turns dark
	 * red, unless the player has banblocks.exception, in which case only the alert is sent.
	 */
	public void performAction(BanBlock block, Player player){
		UUID uuid = player.getUniqueId();
		int vio = getViolations(uuid);
		int needed = block.getNeededViolations();
		if(vio >= needed){
			String interacted = " interacted with ";
			if(block.getHasToBreak()) interacted = " broke ";
			Location loc = block.getLocation();
			boolean exception = player.hasPermission("banblocks.exception");
			if(!exception){
				for(String cmd : block.getAllCommands()){
					// The leading slash is dropped before dispatch, then the placeholders are
					// replaced, so "/kick %PLAYER%" is sent as "kick " followed by the player's
					// name.
					if(cmd.startsWith("/")) cmd = cmd.substring(1);
					cmd = cmd.replace("%PLAYER%", player.getName());
					cmd = cmd.replace("%UUID%", uuid.toString());
					getServer().dispatchCommand(getServer().getConsoleSender(), cmd);
				}
			}
			alert(player.getName()+interacted+"BanBlock at "+loc.getWorld().getName()+": "+loc.getBlockX()+" "+loc.getBlockY()+" "+loc.getBlockZ()+",    "+ChatColor.DARK_RED+vio+" violations of "+needed+ChatColor.GRAY+" (Exception: "+exception+")", true);
		}else{
			String interacted = " interacted with ";
			if(block.getHasToBreak()) interacted = " broke ";
			Location loc = block.getLocation();
			alert(player.getName()+interacted+"BanBlock at "+loc.getWorld().getName()+": "+loc.getBlockX()+" "+loc.getBlockY()+" "+loc.getBlockZ()+",    "+ChatColor.WHITE+vio+" violations of "+needed, true);
		}
	}
	
	/**
	 * Messages only players with banblocks.alert; the two notes play only if the caller asks for
	 * sound and sounds are enabled.
	 */
	public void alert(String message, boolean sound){
		for(Player player : getServer().getOnlinePlayers()){
			if(player.hasPermission("banblocks.alert")){
				player.sendMessage(ChatColor.RED+"BB "+ChatColor.WHITE+"// "+ChatColor.RED+message);
				if(sound && soundEnabled){
					player.playSound(player.getLocation(), Sound.NOTE_PIANO, 0.8f, 1.5f);
					player.playSound(player.getLocation(), Sound.NOTE_PIANO, 0.6f, 2f);
				}
			}
		}
	}

	/**
	 * Adds missing keys, then saves and reloads. A missing blocks key becomes a plain string,
	 * which load skips because it is not a section.
	 */
	public void checkConfig(){
		if(!getConfig().contains("alerts.sounds")){
			getConfig().set("alerts.sounds", true);
		}
		if(!getConfig().contains("blocks")){
			getConfig().set("blocks", " ");
		}
		saveConfig();
		reloadConfig();
	}
	
	/**
	 * Writes each block, disabled ones included, under blocks.0, blocks.1 and so on. Its fields
	 * are joined by ";;": world, x, y, z, break flag, threshold, enabled flag, then each command
	 * followed by ";;". The in-memory list is then emptied, so blocks stop reacting until load
	 * runs.
	 */
	public void save(){
		getConfig().set("alerts.sounds", this.soundEnabled);
		int counter = 0;
		for(BanBlock block : blocks){
			Location loc = block.getLocation();
			StringBuilder commands = new StringBuilder();
			for(String cmd : block.getAllCommands()){
				// Semicolons become commas so no command can form a ";;" separator, e.g. "say a;b"
				// is stored as "say a,b".
				if(cmd.contains(";")){
					cmd = cmd.replace(";", ",");
				}
				commands.append(cmd+";;");
			}
			getConfig().set("blocks."+counter, loc.getWorld().getName()+";;"+loc.getBlockX()+";;"+loc.getBlockY()+";;"+loc.getBlockZ()+";;"+block.getHasToBreak()+";;"+block.getNeededViolations()+";;"+block.isEnabled()+";;"+commands.toString());
			counter++;
		}
		saveConfig();
		alert(ChatColor.GREEN+"Saved "+counter+" BanBlocks", false);
		blocks.clear();
	}
	
	/**
	 * A record that fails to parse is reported and skipped while the others still load.
	 */
	public void load(){
		blocks.clear();
		checkConfig();
		this.soundEnabled = getConfig().getBoolean("alerts.sounds");
		try{
			if(getConfig().isConfigurationSection("blocks")){
				Set<String> keys = getConfig().getConfigurationSection("blocks").getKeys(false);
				for(String key : keys){
					try{
						// split drops trailing empty strings, so a record ending in "true;;kick
						// %PLAYER%;;" gives eight parts with the command at index 7, and one with
						// no commands gives seven.
						String[] parts = getConfig().getString("blocks."+key).split(";;");
						int x = Integer.parseInt(parts[1]);
						int y = Integer.parseInt(parts[2]);
						int z = Integer.parseInt(parts[3]);
						World world = getServer().getWorld(parts[0]);
						Location loc = new Location(world, x, y, z);
						BanBlock block = new BanBlock(loc);
						boolean hasToBreak = Boolean.parseBoolean(parts[4]);
						int neededVio = Integer.parseInt(parts[5]);
						boolean enabled = Boolean.parseBoolean(parts[6]);
						block.setHasToBreak(hasToBreak);
						block.setNeededViolations(neededVio);
						block.setEnabled(enabled);
						if(parts.length > 7){
							for(int i=7; i<parts.length; i++){
								block.addCommand(parts[i]);
							}
						}
						addBlock(block);
					}catch(Exception e){
						e.printStackTrace();
						alert("Error while loading: "+e.getMessage(), false);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			alert("Severe error while loading: "+e.getMessage(), false);
		}
		alert(ChatColor.GREEN+"Loaded "+blocks.size()+" BanBlocks", false);
	}
	
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event){
		// In edit mode this toggles selection; otherwise it counts a hit on enabled blocks that
		// are not break-only.
		if(event.getAction() == Action.RIGHT_CLICK_BLOCK){
			Player player = event.getPlayer();
			UUID uuid = player.getUniqueId();
			if(isModifying(uuid)){
				event.setCancelled(true);
				Block clicked = event.getClickedBlock();
				BanBlock block = getBlock(clicked.getLocation());
				if(block != null && block.isEnabled()){
					// A second right-click on the selected block deselects it; any other enabled
					// block replaces the selection.
					if(!hasSelected(uuid) || !getSelected(uuid).equals(block)){
						setSelected(uuid, block);
						player.sendMessage(ChatColor.GREEN+"Selected this block. Use the command /banblocks to edit values!");
						block.getLocation().getWorld().playEffect(block.getLocation(), Effect.HEART, 0);
					}else{
						removeSelected(uuid);
						player.sendMessage(ChatColor.RED+"No longer selecting this block.");
						block.getLocation().getWorld().playEffect(block.getLocation(), Effect.VILLAGER_THUNDERCLOUD, 0);
					}
				}else{
					player.sendMessage(ChatColor.RED+"This block is not a BanBlock yet. Leftclick it in edit mode to transform it into a BanBlock!");
				}
			}else{
				BanBlock block = getBlock(event.getClickedBlock().getLocation());
				// Break-only blocks are left to onBlockBreak, so clicking them neither cancels nor
				// counts.
				if(block != null && block.isEnabled() && !block.getHasToBreak()){
					event.setCancelled(true);
					if(glitching.containsKey(uuid)){
						long diff = System.currentTimeMillis()-glitching.get(uuid);
						// A hit within 150 ms of breaking an ordinary block, e.g. 100 ms later, is
						// only reported in gray and adds no violation.
						if(diff < 150){
							Location loc = block.getLocation();
							alert(ChatColor.GRAY+player.getName()+" might have tried to interact with BanBlock by glitching at "+loc.getWorld().getName()+": "+loc.getBlockX()+" "+loc.getBlockY()+" "+loc.getBlockZ(), false);
							return;
						}
					}
					addViolation(uuid, 1);
					performAction(block, player);
				}
			}
		}else if(event.getAction() == Action.LEFT_CLICK_BLOCK){
			Player player = event.getPlayer();
			UUID uuid = player.getUniqueId();
			// Cycles the clicked location: none creates an enabled block with defaults, an enabled
			// block is disabled, a disabled one is re-enabled with its settings kept.
			if(isModifying(uuid)){
				event.setCancelled(true);
				BanBlock block = getBlock(event.getClickedBlock().getLocation());
				if(block != null && block.isEnabled()){
					block.setEnabled(false);
					player.sendMessage(ChatColor.RED+"This block is no longer an active BanBlock. Settings of this block will be deleted when the server shuts down.");
					block.getLocation().getWorld().playEffect(block.getLocation(), Effect.VILLAGER_THUNDERCLOUD, 0);
				}else if(block != null && !block.isEnabled()){
					block.setEnabled(true);
					block.getLocation().getWorld().playEffect(block.getLocation(), Effect.HEART, 0);
					player.sendMessage(ChatColor.GREEN+"Reenabled this BanBlock, old settings have been loaded. Rightclick it in edit mode to change its settings!");
				}else{
					block = new BanBlock(event.getClickedBlock().getLocation());
					addBlock(block);
					block.setEnabled(true);
					block.getLocation().getWorld().playEffect(block.getLocation(), Effect.HEART, 0);
					player.sendMessage(ChatColor.GREEN+"This block is now a BanBlock. Rightclick it in edit mode to change its settings!");
				}
			}else{
				BanBlock block = getBlock(event.getClickedBlock().getLocation());
				// A left-click counts like a right-click; on a break-only block it is not
				// cancelled, so the break can reach onBlockBreak.
				if(block != null && block.isEnabled() && !block.getHasToBreak()){
					event.setCancelled(true);
					if(glitching.containsKey(uuid)){
						long diff = System.currentTimeMillis()-glitching.get(uuid);
						if(diff < 150){
							Location loc = block.getLocation();
							alert(ChatColor.GRAY+player.getName()+" might have tried to interact with BanBlock by glitching at "+loc.getWorld().getName()+": "+loc.getBlockX()+" "+loc.getBlockY()+" "+loc.getBlockZ(), false);
							return;
						}
					}
					addViolation(uuid, 1);
					performAction(block, player);
				}
			}
		}
	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent event){
		Player player = event.getPlayer();
		UUID uuid = player.getUniqueId();
		if(!isModifying(uuid)){
			BanBlock block = getBlock(event.getBlock().getLocation());
			if(block != null && block.isEnabled()){
				// Only break-only blocks count here; breaking an enabled clickable BanBlock is not
				// handled in this method.
				if(block.getHasToBreak()){
					event.setCancelled(true);
					if(glitching.containsKey(uuid)){
						long diff = System.currentTimeMillis()-glitching.get(uuid);
						if(diff < 150){
							Location loc = block.getLocation();
							alert(ChatColor.GRAY+player.getName()+" might have tried to interact with BanBlock by glitching at "+loc.getWorld().getName()+": "+loc.getBlockX()+" "+loc.getBlockY()+" "+loc.getBlockZ(), false);
							return;
						}
					}
					addViolation(uuid, 1);
					performAction(block, player);
				}
			}else{
				// remember when a normal block was broken to detect interaction attempts right after
				glitching.put(uuid, System.currentTimeMillis());
			}
		}
	}
}
