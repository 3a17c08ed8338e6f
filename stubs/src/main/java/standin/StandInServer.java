// Stand-in for a Minecraft server: loads a plug-in from its jar (or classes folder), enables it,
// and runs console lines from standard input until "stop".
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.concurrent.*;

import org.bukkit.Server;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server, BukkitScheduler {
	public final List<String> players = new CopyOnWriteArrayList<>();
	public CommandSender console = System.out::println;
	public final ExecutorService mainThread = Executors.newSingleThreadExecutor(task -> new Thread(task, "Server thread"));

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer();
		server.players.addAll(List.of(args).subList(1, args.length));
		JavaPlugin plugin = server.load(new File(args[0]), new File("."));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
			String command = line;
			server.mainThread.submit(() -> {
				try {
					server.dispatchCommand(server.console, command);
				} catch (CommandException e) {
					server.console.sendMessage(e.getMessage() + ": " + e.getCause());
				}
			});
		}
		server.mainThread.submit(() -> {
			plugin.onDisable();
			System.exit(0);
		});
	}

	public JavaPlugin load(File jar, File serverFolder) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
		PluginDescriptionFile description = new PluginDescriptionFile(loader.findResource("plugin.yml").openStream());
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(serverFolder, "plugins/" + description.getName()));
		plugin.onEnable();
		return plugin;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	/**
	 * Only say and kick are known here, and any other command returns false after an
	 * unknown-command message; a real server has many more commands.
	 */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] args = commandLine.trim().split(" ", 2);
		try {
			if (args[0].equals("say")) {
				console.sendMessage("[Server] " + args[1]);
				return true;
			}
			if (args[0].equals("kick")) {
				// Kick only drops the name from the list and reports success even when no such
				// player is online, unlike a real server, which reports no player found.
				players.remove(args[1]);
				sender.sendMessage("Kicked " + args[1]);
				return true;
			}
		} catch (RuntimeException e) {
			throw new CommandException("Unhandled exception executing '" + commandLine + "'", e);
		}
		sender.sendMessage("Unknown command: " + args[0]);
		return false;
	}

	public BukkitScheduler getScheduler() {
		return this;
	}

	public <T> Future<T> callSyncMethod(JavaPlugin plugin, Callable<T> task) {
		return mainThread.submit(task);
	}

	public Player[] getOnlinePlayers() {
		return players.stream().map(name -> (Player) () -> name).toArray(Player[]::new);
	}
}
