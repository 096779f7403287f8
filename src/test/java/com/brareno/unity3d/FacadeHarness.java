package com.brareno.unity3d;

import com.unity3d.player.UnityPlayer;

import gameplatform.stub.ApiServer;
import host.Host;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the SDK as the game does: the host launches RootActivity, one PPFacade is initialized with
 * it as Unity's handle, and setProperties points the SDK at the platform API stand-in.
 */
public class FacadeHarness {
	public final ApiServer api = ApiServer.start();
	public final Host host = new Host();
	public final PPFacade facade = new PPFacade();
	private final int firstMessage = UnityPlayer.messages.size();

	public FacadeHarness() {
		this("");
	}

	/** @param extraProperties more setProperties entries, each followed by a comma */
	public FacadeHarness(String extraProperties) {
		facade.initialize(host.root);
		facade.setProperties("{" + extraProperties + "\"app_id\":1,\"app_key\":\"granatha\",\"app_secret\":\"granatha-secret\",\"target_server\":0,"
				+ "\"develop_env_server_host\":\"127.0.0.1\",\"develop_env_server_port\":" + api.getPort() + ",\"develop_env_server_urlprefix\":\"" + ApiServer.URL_PREFIX + "\"}");
		host.idle(0);
	}

	/** The "key|command|message" events that reached Unity's PPListener since this harness started. */
	public List<String> events() {
		List<String> out = new ArrayList<String>();
		synchronized (UnityPlayer.messages) {
			for (String[] m : UnityPlayer.messages.subList(firstMessage, UnityPlayer.messages.size())) {
				if (m[0].equals("PPListener") && m[1].equals("onEvent")) {
					out.add(m[2]);
				}
			}
		}
		return out;
	}

	/** Runs the host until an event that starts with prefix arrives, or timeoutMs passes; returns it, or null. */
	public String await(String prefix, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		do {
			host.idle(20);
			for (String event : events()) {
				if (event.startsWith(prefix)) {
					return event;
				}
			}
		} while (System.currentTimeMillis() < end);
		return null;
	}

	public void close() {
		api.stop();
	}
}
