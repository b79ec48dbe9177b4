package me.creeper.ads.Utils;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Common {

    /**
     * Sends a color coded message to a player
     */
    public static void tell(CommandSender player, String... messages) {

        // A null sender is ignored. Each message is colorized and sent as its own line.
        if (player != null) {
            for (final String msg : messages){
                tell(player, msg);
            }
        }
    }

    public static void tell(CommandSender player, String message) {

        if(player != null)
            player.sendMessage(colorize(message));
    }

    /**
     * Fixes color codes
     */
    public static String colorize(String message) {
        // '&' is the alternate code character, so "&aHi" becomes green "Hi".
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    /**
     * A method for administrators which notifies the player that a new update was found.
     * @param p The player to tell
     */
    public static void sendUpdateMessage(Player p) {
        final int resourceId = 75207;
        TextComponent text = new TextComponent(colorize("&7[&aAdFlyLinker&7] A new update is avaliable, click &e"));
        BaseComponent clickable = new TextComponent("here");
        clickable.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://www.spigotmc.org/resources/" + resourceId + "/updates"));
        clickable.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(colorize("AdFlyLinker updates")).create()));
        clickable.setUnderlined(true);
        text.addExtra(clickable);
        text.addExtra(colorize("&7 to download!"));
        // Sent through spigot() so the click and hover events are kept. Plain sendMessage only
        // takes a string.
        p.spigot().sendMessage(text);
    }

    /**
     * Cuts off decimals of a number
     * @param d The number to evaluate
     * @param decimals The number of decimals to keep*/
    public static double shortenNumber(Double d, int decimals) {
        // Truncates toward zero rather than rounding. For example, (3.14159, 2) gives 314 / 100 =
        // 3.14 and (-1.239, 2) gives -1.23.
        double factor = Math.pow(10,decimals);
        // The int cast clamps once d * factor passes the int range. A null d throws on unboxing.
        int i = (int) (d*factor);
        return (i/factor);
    }
}
