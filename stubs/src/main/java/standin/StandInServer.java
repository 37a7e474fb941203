// Stand-in for the Minecraft server, which can't be had here: loads one plugin from its plugin.yml and drives it from typed lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {

	private final PrintStream out;
	private final JavaPlugin plugin;
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final Map<String, World> worlds = new HashMap<>();
	private final Map<String, OnlinePlayer> players = new LinkedHashMap<>();
	private final List<Listener> listeners = new ArrayList<>();
	private final ConsoleCommandSender console = new ConsoleCommandSender() {
		public void sendMessage(String message) {
			out.println("[console] " + message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	};

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File(args[0]), new File("plugins"), new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			try {
				server.handle(line);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		server.stop();
	}

	// loads the plugin jar (or classes folder) as a server does: plugin.yml names its main class and commands
	public StandInServer(File pluginFile, File pluginsFolder, PrintStream out) throws Exception {
		this.out = out;
		for (String name : new String[] {"world", "world_nether", "world_the_end"}) {
			worlds.put(name, new LoadedWorld(name));
		}
		URLClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		Map<?, ?> declared = (Map<?, ?>) description.get("commands");
		if (declared != null) {
			// Only command names are kept from plugin.yml; its aliases are ignored, unlike a real
			// server, which registers them.
			for (Object name : declared.keySet()) commands.put(name.toString().toLowerCase(), new PluginCommand());
		}
		plugin.init(this, new File(pluginsFolder, String.valueOf(description.get("name"))));
		plugin.onEnable();
	}

	public void stop() {
		plugin.onDisable();
	}

	public void handle(String line) {
		String[] words = line.trim().split(" +");
		OnlinePlayer player = players.get(words[0].toLowerCase());
		if (words[0].isEmpty()) {
			return;
		} else if (words[0].equals("join") && words.length > 1) {
			players.put(words[1].toLowerCase(), new OnlinePlayer(words[1], Arrays.asList(words).subList(2, words.length)));
		} else if (words[0].startsWith("/")) {
			type(console, words, 0);
		} else if (player == null) {
			out.println("Unknown player: " + words[0]);
		} else if (words.length > 1 && words[1].startsWith("/")) {
			type(player, words, 1);
		} else if (words.length == 6 && words[1].matches("left|right|break") && String.join(" ", words[3], words[4], words[5]).matches("-?\\d+ -?\\d+ -?\\d+")) {
			World world = worlds.get(words[2]);
			if (world == null) {
				out.println("Unknown world: " + words[2]);
				return;
			}
			Location location = new Location(world, Integer.parseInt(words[3]), Integer.parseInt(words[4]), Integer.parseInt(words[5]));
			Block block = () -> location;
			boolean cancelled;
			if (words[1].equals("break")) {
				BlockBreakEvent event = new BlockBreakEvent(block, player);
				fire(event);
				cancelled = event.isCancelled();
			} else {
				PlayerInteractEvent event = new PlayerInteractEvent(player, words[1].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK, block);
				fire(event);
				cancelled = event.isCancelled();
			}
			out.println(cancelled ? "cancelled" : "not cancelled");
		} else {
			out.println("Unknown line: " + line);
		}
	}

	private void type(CommandSender sender, String[] words, int first) {
		String commandLine = String.join(" ", Arrays.copyOfRange(words, first, words.length)).substring(1);
		if (getPluginCommand(words[first].substring(1)) != null) {
			dispatchCommand(sender, commandLine);
		} else {
			sender.sendMessage("Unknown command: " + words[first]);
		}
	}

	private void fire(Object event) {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				// Only public methods are scanned, in no priority order; Bukkit's loader also
				// registers the listener's non-public handler methods.
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (IllegalAccessException | InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		PluginCommand command = commands.get(words[0].toLowerCase());
		if (command == null) {
			// A command the plugin did not declare is only printed and reported as handled; a real
			// server runs its own commands and returns false for unknown ones.
			out.println("console runs: " + commandLine);
			return true;
		}
		return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public Collection<? extends Player> getOnlinePlayers() {
		return players.values();
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public Player getPlayer(String name) {
		// Matches the exact name, ignoring case; Bukkit's getPlayer also matches a name prefix.
		return players.get(name.toLowerCase());
	}

	private class LoadedWorld implements World {

		private final String name;

		LoadedWorld(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void playEffect(Location location, Effect effect, int data) {
			out.println("effect " + effect + " at " + name + " " + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ());
		}
	}

	private class OnlinePlayer implements Player {

		private final String name;
		private final List<String> permissions;
		/**
		 * Every player stands at world 0 64 0 and never moves.
		 */
		private final Location location = new Location(worlds.get("world"), 0, 64, 0);

		OnlinePlayer(String name, List<String> permissions) {
			this.name = name;
			this.permissions = permissions;
		}

		public UUID getUniqueId() {
			return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		}

		public String getName() {
			return name;
		}

		public boolean hasPermission(String permission) {
			// Only the exact names given on the join line count; no operator status or permission
			// defaults apply as they would on a real server.
			return permissions.contains(permission);
		}

		public void sendMessage(String message) {
			out.println("[" + name + "] " + message);
		}

		public void playSound(Location location, Sound sound, float volume, float pitch) {
			out.println("[" + name + "] sound " + sound + " " + volume + " " + pitch);
		}

		public Location getLocation() {
			return location;
		}
	}
}
