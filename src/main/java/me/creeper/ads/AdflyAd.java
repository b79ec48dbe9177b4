/*
 * Records one pending ad: the link key, the receiving player's UUID and the chosen setting,
 * stamped at construction with the current time in milliseconds, which AdProcessor's five-minute
 * sweep compares against.
 */
package me.creeper.ads;

import java.util.UUID;

public class AdflyAd {

	private final String key;
	private final UUID reciever;

	private final long createTimeStamp;

	private final AdSetting setting;

	public AdflyAd(String key, UUID reciever, AdSetting setting) {
		this.key = key;
		this.reciever = reciever;
		this.setting = setting;
		createTimeStamp = System.currentTimeMillis();
	}

	public String getKey() {
		return key;
	}

	public UUID getReciever() {
		return reciever;
	}

	public long getCreateTimeStamp() {
		return createTimeStamp;
	}

	public AdSetting getSetting() {
		return setting;
	}
}
