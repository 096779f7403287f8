package com.wellbia.xigncode;

/**
 * Stand-in for the XIGNCODE anti-cheat client's callback holder (outside SDK, not served by a
 * registry).
 */
public class XigncodeClientSystem {
	public interface Callback {
		void OnHackDetected(int code, String msg);

		void OnLog(String message);

		int SendPacket(byte[] packet);
	}
}
