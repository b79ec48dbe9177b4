/*
 * Contract for attaching and detaching per-player chat packet handling.
 */
package me.creeper.ads.NMSHandlers;

import org.bukkit.entity.Player;

public interface ChatPacketListener {
    void injectPlayer(Player player);
    void removePlayer(Player player);
}
