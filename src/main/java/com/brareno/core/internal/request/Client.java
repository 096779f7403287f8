package com.brareno.core.internal.request;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * HTTP client of the SDK. Each client keeps a pool of connections, so the requests of several
 * tasks can run on it at the same time.
 */
@SuppressWarnings("deprecation")
public class Client extends DefaultHttpClient {

	private Client() {
		super(new PoolingClientConnectionManager());
	}

	/**
	 * A new client; its settings (setParams) are its own.
	 */
	public static Client getClient() {
		return new Client();
	}
}
