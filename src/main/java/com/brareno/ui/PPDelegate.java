package com.brareno.ui;

import com.brareno.core.model.SnsService;

/**
 * The game's listener for SDK events. Each message is the same string that the per-call
 * PPCallback of the call, if any, receives.
 */
public interface PPDelegate {

	/**
	 * The kind of a white-label screen, which tells whether closing it reports onViewClose.
	 */
	enum UIType {
		ACHIEVEMENT, LEADERBOARD
	}

	void onLogin(String message);

	void onLoginFail(String message);

	void onLogout(String message);

	void onLogoutFail(String message);

	void onSnsConnectStatusChanged(SnsService snsService, boolean connected);

	void onProfileChange(String message);

	void onViewClose(String message);

	void onPurchase(String message);

	void onPurchaseFail(String message);

	void onIncompletePurchase(String message);

	void onRetryPurchase(String message);

	void onRequest(String message);

	void onRequestFail(String message);

	void onRetryUnfinishedPurchaseStart();

	void onRetryUnfinishedPurchaseEnd();

	void onUnfinishedPurchaseItemCount(long unfinishedPurchaseItemCount);

	void onExportContacts(String message);

	void onExportContactsFail(String message);

	void onSendInvitation(String message);

	void onSendInvitationFail(String message);

	void onShareInvitation(String message);

	void onShareInvitationFail(String message);

	void onProfile(String message);

	void onProfileFail(String message);

	void onProfileAll(String message);

	void onProfileAllFail(String message);

	void onCheckDeviceContacts(String message);

	void onCheckDeviceContactsFail(String message);

	void onMemberApproved(String message);

	void onMemberApprovedFail(String message);
}
