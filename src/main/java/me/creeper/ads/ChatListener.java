/*
 * Callback contract that receives a chat message with its sender and returns a string.
 */
package me.creeper.ads;

import org.bukkit.entity.Player;

public interface ChatListener {

	String onChatMessage(String message, Player player);

}
