/*
 * Tests the plug-in end to end inside StandInServer. Each test writes a config.yml into a
 * temporary server folder, has the server load the compiled classes, then sends one
 * semicolon-separated request over TCP and compares the whole reply text. Console messages are
 * collected in a list that tests inspect, and the players alice and bob back the online queries.
 */
package com.quasalio.socketcraft;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class SocketCraftTest {
	@TempDir
	File folder;
	StandInServer server = new StandInServer();
	List<String> console = new CopyOnWriteArrayList<String>();
	int port;
	static final String LOGIN = "LOGIN=admin;PASSWORD=secret;", END = "endSocketCraftSession\n";

	/**
	 * JUnit builds a fresh instance for each test, so every test gets its own server, console list
	 * and port. The port comes from binding port 0 and closing it at once, so it is free at that
	 * moment but is not reserved.
	 */
	SocketCraftTest() throws Exception {
		server.players.addAll(List.of("alice", "bob"));
		server.console = console::add;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
	}

	SocketCraft start(String login, String password) throws Exception {
		File config = new File(folder, "plugins/SocketCraft/config.yml");
		config.getParentFile().mkdirs();
		// Values are single-quoted so YAML reads them as strings; an empty login stays an empty
		// string rather than null.
		Files.writeString(config.toPath(), "options:\n  Login: '" + login + "'\n  Password: '" + password + "'\n  Port: " + port + "\n");
		return load();
	}

	SocketCraft load() throws Exception {
		// Loads from target/classes, so the plug-in and its plugin.yml must be compiled first.
		return (SocketCraft) server.load(new File("target/classes"), folder);
	}

	String send(String message) throws Exception {
		// The listener may not accept yet, so a refused connection is retried every 100 ms; after
		// 51 attempts, about five seconds, the error is rethrown.
		for (int tries = 0; ; tries++) {
			try (Socket socket = new Socket("localhost", port)) {
				socket.setSoTimeout(5000);
				socket.getOutputStream().write(message.getBytes());
				// Closing the output side ends the request, and readAllBytes then waits until the
				// plug-in closes the connection.
				socket.shutdownOutput();
				return new String(socket.getInputStream().readAllBytes());
			} catch (ConnectException e) {
				if (tries == 50) throw e;
				Thread.sleep(100);
			}
		}
	}

	@Test
	void startsAndRunsConsoleCommands() throws Exception {
		SocketCraft plugin = start("admin", "secret");
		// Set after start so each console line also records its thread; the say check passes only
		// if the command ran on the scheduler's "Server thread".
		server.console = line -> console.add(line + " on " + Thread.currentThread().getName());
		// One reply line per command, in order, then the session end line; a bare kick has no
		// argument, so it fails with CommandException.
		assertEquals("OK\nERROR Target not found\nERROR CommandException\n" + END,
				send(LOGIN + "CMDCONSOLE=say hi;CMDCONSOLE=nosuch;CMDCONSOLE=kick"));
		assertTrue(console.contains("[Server] hi on Server thread"));
		// Binding the port again succeeds only if onDisable closed the listener; otherwise the
		// bind throws and fails the test.
		plugin.onDisable();
		Thread.sleep(500);
		new ServerSocket(port).close();
	}

	@Test
	void answersWhoIsOnline() throws Exception {
		start("admin", "secret");
		// The count is 2 for alice and bob; any extra argument gives an error line instead.
		assertEquals("2\nERROR @ONLINECOUNT - wrong number of arguments\nalice,bob\nERROR @ONLINELIST - wrong number of arguments\n" + END,
				send(LOGIN + "SPECIALCMD=@ONLINECOUNT;SPECIALCMD=@ONLINECOUNT x;SPECIALCMD=@ONLINELIST;SPECIALCMD=@ONLINELIST x"));
	}

	@Test
	void refusesWrongLoginAndUnknownCommands() throws Exception {
		start("admin", "secret");
		assertEquals("LOGINERROR\n" + END, send("LOGIN=admin;PASSWORD=wrong;SPECIALCMD=@ONLINECOUNT"));
		assertEquals("UNKOWN @NOPE\nUNKOWN FOO\n" + END, send(LOGIN + "SPECIALCMD=@NOPE;FOO"));
		// An empty request gets an empty reply, without the end line.
		assertEquals("", send(""));
	}

	@Test
	void refusesToRunWithoutLoginAndPassword() throws Exception {
		assertNull(start("", "secret").listener);
		assertNull(start("admin", "{}").listener);
		// Each refused start logs one "will not run until" line, so two starts give two.
		assertEquals(2, console.stream().filter(line -> line.contains("will not run until")).count());
	}

	@Test
	void reportsTakenPort() throws Exception {
		try (ServerSocket taken = new ServerSocket(port)) {
			start("admin", "secret");
			// The bind failure is reported from another thread, so this polls up to five seconds
			// for the first console line.
			for (int tries = 0; tries < 50 && console.isEmpty(); tries++) Thread.sleep(100);
			assertTrue(console.get(0).contains("If you just reloaded your server"));
		}
	}

	@Test
	void writesDefaultConfigOnStop() throws Exception {
		// No config file exists, so only the jar's defaults apply and no listener starts; stopping
		// must then leave the default config.yml in the plug-in folder.
		SocketCraft plugin = load();
		assertNull(plugin.listener);
		plugin.onDisable();
		assertTrue(Files.readString(new File(folder, "plugins/SocketCraft/config.yml").toPath()).contains("Login: x"));
	}
}
