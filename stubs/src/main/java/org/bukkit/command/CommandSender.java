// Stand-in for Bukkit's CommandSender: the console or a player; what it is shown is a line in the server's log.
package org.bukkit.command;

import org.bukkit.Bukkit;

public class CommandSender {

	private final String name;
	private volatile boolean op;

	public CommandSender(String name, boolean op) {
		this.name = name;
		this.op = op;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		Bukkit.getLogger().info("to " + name + ": " + message);
	}

	//The console and operators have every permission, other players none
	public boolean hasPermission(String permission) {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}
}
