/*
 * Serves one client connection: it reads a single line, splits it on semicolons into LOGIN=,
 * PASSWORD= and command entries, checks both credentials against the plugin's configured values,
 * then runs each command in order and writes one response line per command, followed by a
 * terminator line. Console commands are handed to the server's main thread through the scheduler,
 * and this handler thread waits for each result before moving on. Any I/O failure is logged, and
 * the socket is closed in every case.
 */
package com.quasalio.socket;

import com.quasalio.socketcraft.SocketCraft;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class SocketHandler implements Runnable {
	Socket socket;
	SocketCraft plugin;


	SocketHandler(SocketCraft p, Socket s) {
		socket = s;
		plugin = p;

	}

	public void run() {

		List<String> cmds = new ArrayList<String>();
		List<String> response = new ArrayList<String>();
		String password = "";
		String login = "";


		try {
			//read the message and parse it for individual commands
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// Only the first line is read, so the whole request must arrive on it; null means the
			// client closed the stream before sending a line.
			String message = in.readLine();
			if (message == null) return;
			// For example "LOGIN=a;PASSWORD=b;SPECIALCMD=@ONLINECOUNT" gives three entries: two
			// credentials and one command.
			String lines[] = message.split(";");

			for (int t=0; t < lines.length; t++) {
				// Prefixes are matched case-insensitively, and a repeated LOGIN= or PASSWORD=
				// entry overwrites the earlier value.
				if (lines[t].toUpperCase().startsWith("LOGIN=")) {
					login = lines[t].substring(lines[t].indexOf("=")+1);
				} else if (lines[t].toUpperCase().startsWith("PASSWORD=")) {
					password = lines[t].substring(lines[t].indexOf("=")+1);
				} else {
					cmds.add(lines[t]);
				}
			}

			//check login and pass
			if (matches(login, plugin.login) & matches(password, plugin.password)) {

				//process commands
				for (int t=0; t < cmds.size(); t++) {

					//console command interface
					if (cmds.get(t).toUpperCase().startsWith("CMDCONSOLE=")) {

						// Takes everything after the first '=', so a command that itself contains
						// '=' keeps it intact.
						String cmd = cmds.get(t).substring(cmds.get(t).indexOf("=")+1).trim();

						try {
							// callSyncMethod runs the dispatch on the main server thread, and
							// get() blocks here until it finishes; a false result becomes an error
							// line, and any thrown exception, including interruption, becomes
							// "ERROR CommandException".
							if (plugin.getServer().getScheduler().callSyncMethod(plugin, () -> plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), cmd)).get()) {
								response.add("OK");
							} else {
								response.add("ERROR Target not found");
							}
						} catch (Exception e) {
							response.add("ERROR CommandException");
						}

						//process additional commands	
					} else if (cmds.get(t).toUpperCase().startsWith("SPECIALCMD=")) {
						String cmd = cmds.get(t).substring(cmds.get(t).indexOf("=")+1).trim();

						// startsWith lets "@ONLINECOUNT x" reach this branch, where the argument
						// count rejects it.
						if (cmd.startsWith("@ONLINECOUNT")) {
							String[] args = cmd.split(" ");

							if ( args.length == 1) {
								Player[] players =  plugin.getServer().getOnlinePlayers();
								response.add(Integer.toString(players.length));
							} else {
								response.add("ERROR @ONLINECOUNT - wrong number of arguments");
							}
						} else if (cmd.startsWith("@ONLINELIST")) {
							String[] args = cmd.split(" ");

							if ( args.length == 1) {
								Player[] players =  plugin.getServer().getOnlinePlayers();
								String result = "";
								int c = 0;
								for (c=0; c < players.length-1; c++) {
									result = result.concat(players[c].getName()) + ",";
								}
								if ( players.length > 0) {
									result = result.concat(players[c].getName());
								}
								response.add(result);
							} else {
								response.add("ERROR @ONLINELIST - wrong number of arguments");
							}

						} else {
							response.add("UNKOWN " + cmd); //return the bad command without the =
						}
						//unknown command
					} else {
						response.add("UNKOWN " + cmds.get(t)); //return the bad command
					}
				}

			} else {
				//bad login or password
				response.add("LOGINERROR");
			}

			// send a response to the client
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
			// Responses go out in command order, one per line, so the client can pair them with
			// its commands; the terminator line marks the end of the session.
			for (int t=0; t < response.size(); t++) {
				out.write(response.get(t) + "\n");
			}
			out.write("endSocketCraftSession\n");

			//clean up
			out.flush();
			in.close();
			out.close();
			socket.close();
		} catch (IOException e) {
			//connection error
			plugin.logger.warning("[" + plugin.getDescription().getName() + "] " + e.getMessage());
		} finally {
			// Runs on the error path as well; on the normal path the socket is already closed, and
			// closing it again has no effect.
			try {
				socket.close();
			} catch (IOException e) {
				plugin.logger.warning("[" + plugin.getDescription().getName() + "] " + e.getMessage());
			}
		}
	}

	/**
	 * MessageDigest.isEqual compares the UTF-8 bytes in a time that does not depend on where the
	 * first difference lies.
	 */
	private static boolean matches(String given, String expected) {
		return MessageDigest.isEqual(given.getBytes(StandardCharsets.UTF_8), expected.getBytes(StandardCharsets.UTF_8));
	}
}
