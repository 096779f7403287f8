/*
 * Shows messages in two modes within one activity, chosen by openFriend. With no friend open, the
 * paged list of friends the member has exchanged messages with is shown. With a friend open, that
 * friend's messages and the send box are shown. showMessages sets the mode, swaps the views and
 * title, and calls reloadData, which loads whichever list the mode needs. Sending reloads the open
 * conversation, and Back from a conversation returns to the friend list.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.Messages;
import com.brareno.core.model.Friend;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPCommonBaseItem;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImage;

import java.util.List;

/**
 * Messages. First the friends the member has exchanged messages with; tapping one shows the
 * messages with that friend and a box to send one. Back returns to the friends.
 */
public class PPMessageMain extends PPTitleActivity {
	/**
	 * Reuses PPFriendsFriends' row type; the click handler reads its friend field.
	 */
	PPCommonAdapter<PPFriendsFriends.FriendItem> friendAdapter;
	PPCommonAdapter<MessageItem> messageAdapter;
	RoundedRectListView friendList;
	RoundedRectListView messageList;
	View sendBox;
	EditText messageEdit;
	/**
	 * Shared by both modes and set by whichever list loaded last.
	 */
	View emptyView;
	/**
	 * The friend whose messages are shown, or null while the friends are listed.
	 */
	Friend openFriend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Utility.checkValidInstance(true)) {
			finish();
		}
	}

	@Override
	void init() {
		setTitle(getString(ResourceUtil.get_string("pp_message")));

		friendList = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_message_friends"));
		messageList = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_messagelist"));
		sendBox = findViewById(ResourceUtil.get_id("pp_msg_send_box"));
		messageEdit = (EditText) findViewById(ResourceUtil.get_id("pp_msgs_edit"));
		emptyView = findViewById(ResourceUtil.get_id("pp_empty_msg"));

		friendAdapter = new PPCommonAdapter<PPFriendsFriends.FriendItem>(getApplicationContext()) {
			@Override
			protected boolean showBottom() {
				// Friend rows show only the nickname.
				return false;
			}
		};
		friendList.setAdapter(friendAdapter);
		friendAdapter.setListViewHeightAutoChange(friendList);
		friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showMessages(friendAdapter.getItem(position).friend);
			}
		});

		messageAdapter = new PPCommonAdapter<MessageItem>(getApplicationContext()) {
			@Override
			protected boolean showArrow() {
				// Message rows open nothing.
				return false;
			}
		};
		messageList.setAdapter(messageAdapter);
		messageAdapter.setListViewHeightAutoChange(messageList);

		((Button) findViewById(ResourceUtil.get_id("pp_msgs_btn_send"))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});

		reloadData();
	}

	@Override
	protected void reloadData() {
		// The mode is the only thing that decides which list a reload, including one from the
		// error screen, fetches.
		if (openFriend == null) {
			loadFriends();
		} else {
			loadMessages();
		}
	}

	private void loadFriends() {
		PPCore.getInstance().listMessageFriends(new ApiCallbackAdapter<PagingList<Friend>>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@Override
			public void onSuccess(PagingList<Friend> result) {
				friendAdapter.clear();
				for (Friend friend : result.getList()) {
					friendAdapter.add(new PPFriendsFriends.FriendItem(friend));
				}

				// The next paging param and a fresh more-listener are stored on each load. Later
				// pages are appended and do not touch emptyView.
				friendAdapter.setPagingParam(result.nextPageParam());
				friendAdapter.setOnMoreListener(new OnMoreListener() {
					@Override
					public void onMore(PagingParam nextPagingParam) {
						PPCore.getInstance().listMessageFriends(friendAdapter.new MoreApiCallback<Friend>() {
							@Override
							public void addItem(List<Friend> list) {
								for (Friend friend : list) {
									friendAdapter.add(new PPFriendsFriends.FriendItem(friend));
								}
							}
						}, nextPagingParam);
					}
				});
				friendAdapter.notifyDataSetChanged();
				emptyView.setVisibility(result.getList().isEmpty() ? View.VISIBLE : View.GONE);
				stopLoadingSplash();
			}
		}, new PagingParam(0));
	}

	private void loadMessages() {
		// Captured so the callback can tell whether the member switched conversations while the
		// request was in flight.
		final Friend friend = openFriend;
		PPCore.getInstance().listMessages(new ApiCallbackAdapter<Messages>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@Override
			public void onSuccess(Messages result) {
				// For example, if friend A is opened, Back is pressed and friend B is opened
				// before A's reply arrives, openFriend is B. A's messages are then dropped instead
				// of filling B's list.
				if (friend != openFriend) {
					return;
				}
				messageAdapter.clear();
				for (Messages.Message message : result.getList()) {
					messageAdapter.add(new MessageItem(message, friend));
				}
				messageAdapter.notifyDataSetChanged();
				// Shows the empty view when the open conversation has no messages.
				emptyView.setVisibility(result.getList().isEmpty() ? View.VISIBLE : View.GONE);
				stopLoadingSplash();
			}
		}, friend.getMemberId());
	}

	/**
	 * Switches to the messages with the friend, or back to the friends when friend is null.
	 */
	private void showMessages(Friend friend) {
		// Set before reloadData so that its check picks the new mode.
		openFriend = friend;
		friendList.setVisibility(friend == null ? View.VISIBLE : View.GONE);
		messageList.setVisibility(friend == null ? View.GONE : View.VISIBLE);
		sendBox.setVisibility(friend == null ? View.GONE : View.VISIBLE);
		setTitle(friend == null ? getString(ResourceUtil.get_string("pp_message")) : friend.getNickname());
		// The old list's content is covered until the new one loads.
		showLoadingSplash();
		reloadData();
	}

	private void sendMessage() {
		// Whitespace-only text is trimmed to nothing and is not sent.
		String text = messageEdit.getText().toString().trim();
		if (text.length() == 0) {
			return;
		}
		// openFriend is read when sending. The send box is shown only while a friend is open.
		PPCore.getInstance().sendMessage(new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onError(Throwable e) {
				// On failure a dialog is shown, the typed text is kept and the conversation stays
				// open.
				UIHelper.showConfirmDiag(PPMessageMain.this, getString(ResourceUtil.get_string("pp_message_error_send")));
			}

			@Override
			public void onSuccess(Boolean result) {
				// On success the box is cleared and the conversation is fetched again, so the sent
				// message appears.
				messageEdit.setText("");
				reloadData();
			}
		}, openFriend.getMemberId(), text);
	}

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_message_main");
	}

	@Override
	public void onBackPressed() {
		// In a conversation, Back returns to the friend list instead of closing the screen.
		if (openFriend != null) {
			showMessages(null);
		} else {
			super.onBackPressed();
		}
	}

	static class MessageItem implements PPCommonBaseItem {
		final Messages.Message message;
		final Friend friend;

		MessageItem(Messages.Message message, Friend friend) {
			this.message = message;
			this.friend = friend;
		}

		@Override
		public CharSequence getTopString() {
			return message.getContent();
		}

		/**
		 * "sender · date", the sender being the friend's nickname or pp_me.
		 */
		@Override
		public CharSequence getBottomString(Context ctx) {
			// A message is credited to the friend only when its sender id equals the friend's
			// member id; any other message is labelled pp_me.
			String sender = message.getFromMemberId() == friend.getMemberId() ? friend.getNickname()
					: ctx.getString(ResourceUtil.get_string("pp_me"));
			return sender + " · " + Utility.getLastPlayedTxt(message.getRegDt());
		}

		@Override
		public PPImage getIcon() {
			return null;
		}
	}
}
