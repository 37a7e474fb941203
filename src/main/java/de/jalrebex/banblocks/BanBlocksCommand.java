/*
 * Handles the /banblocks command, letting an in-game player edit the plugin's ban blocks and view
 * player violation counts. Each call checks that the sender is a player, picks a subcommand from
 * the first argument, checks that subcommand's permission, and then reads or changes state held by
 * the owning BanBlocks instance. That state includes the set of players in edit mode, each
 * player's selected BanBlock (keyed by UUID), and per-player violation counts. Block subcommands
 * need a block selected first, through edit mode; without one they print a hint instead of acting.
 * Unknown or missing subcommands fall through to a help listing.
 */
package de.jalrebex.banblocks;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BanBlocksCommand implements CommandExecutor {

	/**
	 * Plugin instance that holds edit-mode membership, block selections and violation data; every
	 * subcommand reads or writes through it.
	 */
	private BanBlocks owner;

	public BanBlocksCommand(BanBlocks owner) {
		this.owner = owner;
	}

	public BanBlocks getOwner() {
		return owner;
	}

	/**
	 * Dispatches on args[0] compared case-insensitively, with several aliases for the command-list
	 * subcommands. Each matched branch returns, so the help text below is reached only with no
	 * arguments or an unrecognised first argument.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {
		// Every subcommand works from the sender's UUID or selected block, so any non-player
		// sender only gets the in-game-only reply.
		if (sender instanceof Player) {
			int argsLength = args.length;
			if (argsLength >= 1) {
				String firstArg = args[0];

				// Toggles edit mode. The same call adds the player when absent and removes them
				// when present, so running it twice restores the original state.
				if (firstArg.equalsIgnoreCase("edit")) {
					if (sender.hasPermission("banblocks.command.edit")) {
						UUID playersUUID = ((Player) sender).getUniqueId();
						if (this.getOwner().isModifying(playersUUID)) {
							this.getOwner().removeModifying(playersUUID);
							sender.sendMessage(ChatColor.RED + "No longer in BanBlock Editing mode.");
						} else {
							this.getOwner().addModifying(playersUUID);
							sender.sendMessage(ChatColor.GREEN + "You are now in BanBlock Editing mode.\n"+ChatColor.DARK_GREEN+"Leftclick a block to toggle if it should ban.\nRightclick a block to select it. You can then modify its values with /banblocks.\n"+ChatColor.YELLOW+"Exit BanBlocks Editing mode with /banblocks edit");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "You don't have permission.");
					}
					
					return true;
				} else if (firstArg.equalsIgnoreCase("vio")) {
					// Looks up the target by name through the server. A name that resolves to no
					// player gives null and the "Can't find" reply.
					if (sender.hasPermission("banblocks.command.vio")) {
						if(argsLength >= 2) {
							Player player = this.getOwner().getServer().getPlayer(args[1]);
							if(player != null) {
								UUID uuid = player.getUniqueId();
								// hasViolation is checked first so a player with no record gets a
								// readable message instead of whatever getViolations returns for
								// an unknown UUID.
								if(this.getOwner().hasViolation(uuid)) {
									sender.sendMessage(ChatColor.YELLOW + "BanBlocks Violations: " + ChatColor.GOLD + this.getOwner().getViolations(uuid));
								} else {
									sender.sendMessage(ChatColor.RED + player.getName()+" does not have any violations.");
								}
							} else {
								sender.sendMessage(ChatColor.RED + "Can't find player "+args[1]+".");
							}
						} else {
							sender.sendMessage(ChatColor.RED + "Usage: /banblocks vio <playername> -- Displays violation data about a player");
						}
					} else {
						sender.sendMessage(ChatColor.RED + "You don't have permission.");
					}
					return true;
				} else if (firstArg.equalsIgnoreCase("break")) {
					if (sender.hasPermission("banblocks.command.break")) {
						UUID uuid = ((Player)sender).getUniqueId();
						if(this.getOwner().hasSelected(uuid)) {
							BanBlock block = this.getOwner().getSelected(uuid);
							// Flips the selected block's break requirement. Afterwards a violation
							// needs either a full break or only a click, depending on the new
							// value.
							if(block.getHasToBreak()) {
								block.setHasToBreak(false);
								sender.sendMessage(ChatColor.GREEN + "A player will now have to leftclick/rightclick this block in order to add a violation.");
							} else {
								block.setHasToBreak(true);
								sender.sendMessage(ChatColor.GREEN + "A player will now have to break this block in order to add a violation.");
							}
							// A heart effect at the block's location confirms each successful
							// change to the selected block. The same call follows every other
							// modifying or inspecting branch.
							block.getLocation().getWorld().playEffect(block.getLocation(), Effect.HEART, 0);
						} else {
							sender.sendMessage(ChatColor.RED + "Please select a block by rightclicking a BanBlock in edit mode first. Enter the edit mode with /banblocks edit");
						}
					}
					return true;
				} else if (firstArg.equalsIgnoreCase("addcommand") || firstArg.equalsIgnoreCase("newcommand")) {
					if (sender.hasPermission("banblocks.command.add")) {
						if(argsLength >= 3) {
							UUID uuid = ((Player)sender).getUniqueId();
							if(this.getOwner().hasSelected(uuid)) {
								try {
									// A non-numeric position makes parseInt throw, and the broad
									// catch below turns that into the usage message. It also
									// catches any other exception raised inside the try.
									int position = Integer.parseInt(args[1]);
									BanBlock block = this.getOwner().getSelected(uuid);

									// Rejoins the command text from args[2] onward with single
									// spaces and trims the trailing one. For example, args
									// "addcommand 1 say hi" yields "say hi".
									StringBuilder sb = new StringBuilder();
									for(int i = 2; i < args.length; i++) {
										sb.append(args[i]+" ");
									}
									String finalCommand = sb.toString().trim();
									// Every semicolon in the stored command becomes a comma, and
									// the player is told. For example, "say a;b" is stored as "say
									// a,b".
									if(finalCommand.contains(";")) {
										finalCommand = finalCommand.replace(";", ",");
										sender.sendMessage(ChatColor.RED + "Unfortunately, you can't use semicolons (;) in a command. It has been replaced with a comma (,)");
									}
									// A position inside the current list inserts there and shifts
									// later entries up by one. For example, with 2 commands,
									// position 0 puts the new one first and the old ones become #1
									// and #2.
									if(block.getAllCommands().size() > position) {
										block.getAllCommands().add(position, finalCommand);
										sender.sendMessage(ChatColor.GREEN + "Added command at position #" + position + ": " + ChatColor.GRAY + finalCommand);
									} else {
										// A position at or past the end appends instead. The
										// reported number is the real index, so asking for #5 on a
										// 2-entry list reports #2.
										block.getAllCommands().add(finalCommand);
										sender.sendMessage(ChatColor.GREEN + "Added command at position #" + (block.getAllCommands().size() - 1) + ": " + ChatColor.GRAY + finalCommand);
									}
									block.getLocation().getWorld().playEffect(block.getLocation(), Effect.HEART, 0);
									return true;
								} catch (Exception e) {
									sender.sendMessage(ChatColor.RED + "Usage: /banblocks addcommand <number> <command ...> -- Add this command");
								}
							} else {
								sender.sendMessage(ChatColor.RED + "Please select a block by rightclicking a BanBlock in edit mode first. Enter the edit mode with /banblocks edit");
							}
						} else {
							sender.sendMessage(ChatColor.RED + "Usage: /banblocks addcommand <number> <command ...> -- Add this command");
						}
					}
					return true;
				} else if (firstArg.equalsIgnoreCase("listcommand") || firstArg.equalsIgnoreCase("listcommands") || firstArg.equalsIgnoreCase("lscommand") || firstArg.equalsIgnoreCase("lscommands")) {
					if (sender.hasPermission("banblocks.command.list")) {
						UUID uuid = ((Player)sender).getUniqueId();
						if(this.getOwner().hasSelected(uuid)) {
							BanBlock block = this.getOwner().getSelected(uuid);
							sender.sendMessage(ChatColor.YELLOW + "Commands:");
							// These zero-based numbers are the positions that addcommand,
							// editcommand and removecommand expect.
							int count = 0;
							for(String cmd : block.getAllCommands()) {
								sender.sendMessage(ChatColor.GOLD.toString()+count+": "+ChatColor.WHITE+cmd);
								count++;
							}
							block.getLocation().getWorld().playEffect(block.getLocation(), Effect.HEART, 0);
							return true;
						} else {
							sender.sendMessage(ChatColor.RED + "Please select a block by rightclicking a BanBlock in edit mode first. Enter the edit mode with /banblocks edit");
						}						
					}
					return true;
				} else if (firstArg.equalsIgnoreCase("editcommand") || firstArg.equalsIgnoreCase("changecommand")) {
					// Uses the same permission node as the edit-mode toggle, so one grant allows
					// both.
					if (sender.hasPermission("banblocks.command.edit")) {
						if(argsLength >= 3) {
							UUID uuid = ((Player)sender).getUniqueId();
							if(this.getOwner().hasSelected(uuid)) {
								try {
									int position = Integer.parseInt(args[1]);
									BanBlock block = this.getOwner().getSelected(uuid);
									// Only an existing index can be replaced. A position equal to
									// or past the size gives the not-found message and leaves the
									// list unchanged.
									if(block.getAllCommands().size() > position) {
										StringBuilder sb = new StringBuilder();
										for(int i = 2; i < args.length; i++) {
											sb.append(args[i]+" ");
										}
										// Builds the text the same way as addcommand: joined from
										// args[2] onward, trimmed, with semicolons turned into
										// commas.
										String finalCommand = sb.toString().trim();
										if(finalCommand.contains(";")) {
											finalCommand = finalCommand.replace(";", ",");
											sender.sendMessage(ChatColor.RED + "Unfortunately, you can't use semicolons (;) in a command. It has been replaced with a comma (,)");
										}
										// Overwrites the entry in place, so the list size and the
										// numbering of every other command stay the same.
										block.getAllCommands().set(position, finalCommand);
										sender.sendMessage(ChatColor.GREEN + "Changed command #"+position+" to "+ChatColor.GRAY+finalCommand);
										block.getLocation().getWorld().playEffect(block.getLocation(), Effect.HEART, 0);
										return true;
									} else {
										sender.sendMessage(ChatColor.RED + "Could not find command with number "+position+", list all commands with /banblocks listcommands");
									}
								} catch (Exception e) {
									sender.sendMessage(ChatColor.RED + "Usage: /banblocks editcommand <number> <command ...> -- Edit this command");
								}
							} else {
								sender.sendMessage(ChatColor.RED + "Please select a block by rightclicking a BanBlock in edit mode first. Enter the edit mode with /banblocks edit");
							}
						} else {
							sender.sendMessage(ChatColor.RED + "Usage: /banblocks editcommand <number> <command ...> -- Edit this command");
						}
					}
					return true;
				} else if (firstArg.equalsIgnoreCase("removecommand") || firstArg.equalsIgnoreCase("delcommand") || firstArg.equalsIgnoreCase("remcommand") ) {
					if (sender.hasPermission("banblocks.command.remove")) {
						if(argsLength >= 2) {
							UUID uuid = ((Player)sender).getUniqueId();
							if(this.getOwner().hasSelected(uuid)) {
								try {
									int position = Integer.parseInt(args[1]);
									BanBlock block = this.getOwner().getSelected(uuid);
									// Bounds check against the current size. For example, with 3
									// commands, positions 0 to 2 are removed and 3 or more get the
									// not-found reply.
									if(block.getAllCommands().size() > position) {
										// Removal goes through the block's own removeCommand
										// rather than the list from getAllCommands. Entries after
										// the removed one shift down by one number.
										block.removeCommand(position);
										sender.sendMessage(ChatColor.GREEN + "Removed command #" + position + "!");
										block.getLocation().getWorld().playEffect(block.getLocation(), Effect.HEART, 0);
									} else {
										sender.sendMessage(ChatColor.RED + "Could not find command with number "+position+", list all commands with /banblocks listcommands");
									}
								} catch (Exception e) {
									sender.sendMessage(ChatColor.RED + "Usage: /banblocks removecommand <number> -- Remove this command");
								}
							} else {
								sender.sendMessage(ChatColor.RED + "Please select a block by rightclicking a BanBlock in edit mode first. Enter the edit mode with /banblocks edit");
							}
						} else {
							sender.sendMessage(ChatColor.RED + "Usage: /banblocks removecommand <number> -- Remove this command");
						}
					}
					return true;
				} else if (firstArg.equalsIgnoreCase("setvio")) {
					if (sender.hasPermission("banblocks.command.setvio")) {
						if(argsLength >= 2) {
							UUID uuid = ((Player)sender).getUniqueId();
							if(this.getOwner().hasSelected(uuid)) {
								try {
									// The parsed integer is passed to setNeededViolations
									// unchanged. Only a non-numeric argument, caught below, leads
									// to the usage reply.
									int needed = Integer.parseInt(args[1]);
									BanBlock block = this.getOwner().getSelected(uuid);
									block.setNeededViolations(needed);
									sender.sendMessage(ChatColor.GREEN + "Set the needed violations to "+needed+"!");
									block.getLocation().getWorld().playEffect(block.getLocation(), Effect.HEART, 0);
								} catch (Exception e) {
									sender.sendMessage(ChatColor.RED + "Usage: /banblocks setvio <number> -- Sets the required violation level to run the commands");
								}
							} else {
								sender.sendMessage(ChatColor.RED + "Please select a block by rightclicking a BanBlock in edit mode first. Enter the edit mode with /banblocks edit");
							}
						} else {
							sender.sendMessage(ChatColor.RED + "Usage: /banblocks setvio <number> -- Sets the required violation level to run the commands");
						}
					}
					return true;
				} else if (firstArg.equalsIgnoreCase("info")) {
					if (sender.hasPermission("banblocks.command.info")) {
						UUID uuid = ((Player)sender).getUniqueId();
						if(this.getOwner().hasSelected(uuid)) {
							BanBlock block = this.getOwner().getSelected(uuid);
							// Prints the command count, the violation threshold and the break flag
							// for the selected block. The commands themselves are listed by
							// listcommands.
							sender.sendMessage(ChatColor.GREEN + "Commands: " + ChatColor.YELLOW + block.getAllCommands().size());
							sender.sendMessage(ChatColor.GREEN + "Needed Violations: " + ChatColor.YELLOW + block.getNeededViolations());
							sender.sendMessage(ChatColor.GREEN + "Player has to break: " + ChatColor.YELLOW + block.getHasToBreak());
							block.getLocation().getWorld().playEffect(block.getLocation(), Effect.HEART, 0);
						} else {
							sender.sendMessage(ChatColor.RED + "Please select a block by rightclicking a BanBlock in edit mode first. Enter the edit mode with /banblocks edit");
						}
					}
					return true;
				}	
			}
			// Help listing for no arguments or an unmatched subcommand. It is sent without any
			// permission check.
			sender.sendMessage(ChatColor.GREEN + "   BanBlocks created by exampledev - Command Overview");
			sender.sendMessage(ChatColor.GOLD+"  -"+ChatColor.YELLOW+" /banblocks vio <player> "+ChatColor.DARK_GREEN+"Display violation data about this player");
			sender.sendMessage(ChatColor.GOLD+"  -"+ChatColor.YELLOW+" /banblocks edit "+ChatColor.DARK_GREEN+"Enter editing mode");
			sender.sendMessage(ChatColor.GOLD+"  -"+ChatColor.YELLOW+" /banblocks info "+ChatColor.DARK_GREEN+"View info about your selected block");
			sender.sendMessage(ChatColor.GOLD+"  -"+ChatColor.YELLOW+" /banblocks setvio <number> "+ChatColor.DARK_GREEN+"Select the required violation a player needs to execute commands on the selected block");
			sender.sendMessage(ChatColor.GOLD+"  -"+ChatColor.YELLOW+" /banblocks break "+ChatColor.DARK_GREEN+"Toggle if the player has to break or only rightclick/leftclick the selected block");
			sender.sendMessage(ChatColor.GOLD+"  -"+ChatColor.YELLOW+" /banblocks listcommands "+ChatColor.DARK_GREEN+"List commands of the selected block");
			sender.sendMessage(ChatColor.GOLD+"  -"+ChatColor.YELLOW+" /banblocks addcommand <number> <command ...> "+ChatColor.DARK_GREEN+"Add a command to the selected block");
			sender.sendMessage(ChatColor.GOLD+"  -"+ChatColor.YELLOW+" /banblocks removecommand <number> "+ChatColor.DARK_GREEN+"Remove a command from the selected block");
			sender.sendMessage(ChatColor.GOLD+"  -"+ChatColor.YELLOW+" /banblocks editcommand <number> <command ...> "+ChatColor.DARK_GREEN+"Edit a command of the selected block");
		} else {
			sender.sendMessage("Only usable ingame.");
		}
		// Every path returns true, so Bukkit never adds its own usage message from the command
		// registration.
		return true;
	}

}
