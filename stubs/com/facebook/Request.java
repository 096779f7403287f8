package com.facebook;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK 3.x Graph API Request (a sign-in service, not rebuilt). Only the
 * /me request is asked for: it is answered from the session, with the signed-in user's id and name
 * (and email when that permission was granted), or an error when the session is not open. No
 * network.
 */
public class Request {
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public static RequestAsyncTask executeBatchAsync(Request... requests) {
		RequestAsyncTask task = new RequestAsyncTask(requests);
		task.execute();
		return task;
	}

	Response execute() {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookRequestError("Session is not open"));
		}
		final Map<String, Object> fields = new HashMap<String, Object>();
		String id = session.getUserId();
		fields.put("id", id);
		fields.put("name", "Facebook User " + id);
		if (session.getPermissions().contains("email")) {
			fields.put("email", id + "@facebook.example");
		}
		return new Response(new GraphUser() {
			@Override
			public String getName() {
				return (String) fields.get("name");
			}

			@Override
			public Map<String, Object> asMap() {
				return fields;
			}
		}, null);
	}

	void complete(Response response) {
		callback.onCompleted(response.user, response);
	}
}
