/*
 * Hosts a game info screen and hands nearly all of its work to a PPGameInfoController built with
 * the configured app id. initController creates the controller only once. init and
 * onActivityResult both call it before they touch the controller, and reloadData and
 * onCreateDialog assume it already exists. Dialog id 2 is served by the controller's find-friend
 * dialog.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public class PPMainGame extends PPMainActivity
{
	PPGameInfoController controller;
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Only id 2 is answered; every other id gets null.
		return (id==2 ? 
				controller.getFindFriendDiag() : null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (!Utility.checkValidInstance(true))
			finish();
	}
	
	public void initController()
	{
		if (controller  == null) {
			controller = new PPGameInfoController(this, PPCore.getInstance().getConfig().appId) {
				// Forwards the controller's completion to this activity's initFinished.
				@Override void initFinished() {PPMainGame.this.initFinished();}
				@Override boolean useNotice() {return true;}
			};
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results equal to FINISH or UPDATE are not passed on; every other result reaches the
		// controller.
		if(resultCode != UIHelper.RESULT_CODE_FINISH && resultCode != UIHelper.RESULT_CODE_UPDATE){
			initController();
			controller.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	void init()
	{
		initController();
		controller.setWidget();
		controller.reloadData();
	}

	@Override
	int getContentId()
	{
		return ResourceUtil.get_layout("pp_incl_game_info");
	}

	@Override
	protected void reloadData()
	{
		controller.reloadData();
	}	
}
