// Stand-in for Bukkit's Player: a player on the console server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

	private final UUID uniqueId;

	public Player(String name) {
		super(name, false);
		// Offline servers hash "OfflinePlayer:" plus the name instead.
		uniqueId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
	}

	public UUID getUniqueId() {
		return uniqueId;
	}

	public Spigot spigot() {
		return new Spigot();
	}

	public class Spigot {

		//Shows the components as the JSON that a server sends to the client
		public void sendMessage(BaseComponent... components) {
			Player.this.sendMessage(ComponentSerializer.toString(components));
		}
	}
}
