// Stand-in for Bukkit's PlayerLoginEvent: a login's addresses, and the result and kick message that listeners set.
package org.bukkit.event.player;

import java.net.InetAddress;

public class PlayerLoginEvent {

	public enum Result {
		/**
		 * Bukkit's Result also has KICK_FULL, KICK_BANNED and KICK_WHITELIST.
		 */
		ALLOWED, KICK_OTHER
	}

	private final InetAddress address;
	private final InetAddress realAddress;
	private Result result = Result.ALLOWED;
	private String kickMessage = "";

	public PlayerLoginEvent(InetAddress address, InetAddress realAddress) {
		this.address = address;
		this.realAddress = realAddress;
	}

	public InetAddress getAddress() {
		return address;
	}

	public InetAddress getRealAddress() {
		return realAddress;
	}

	public Result getResult() {
		return result;
	}

	public String getKickMessage() {
		return kickMessage;
	}

	public void disallow(Result result, String message) {
		this.result = result;
		this.kickMessage = message;
	}
}
