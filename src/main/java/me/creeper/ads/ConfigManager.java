package me.creeper.ads;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

	public static int port;
	public static boolean isAdEnabled;

	//adf.ly API credentials
	public static String userId;
	public static String publicKey;
	public static String secretKey;

	public ConfigManager(FileConfiguration config) {
		port = config.getInt("port");
		userId = config.getString("user-id");
		publicKey = config.getString("public-key");
		secretKey = config.getString("secret-key");
		//Links can only be made once all three credentials are set
		isAdEnabled = isSet(userId) && isSet(publicKey) && isSet(secretKey);
	}

	private static boolean isSet(String value) {
		return value != null && !value.isEmpty();
	}
}
