/*
 * Shows the user's friends in a grid and lets each one be blocked or unblocked. Friends load in
 * pages from PPCore.listFriendAll. consistGridView fetches the first page and creates the adapter,
 * and the scroll listener then appends later pages. isItemRequesting allows only one page request
 * at a time, and isAllItemRequested stops paging once the server reports no more. Block state is
 * kept in each friend's status code and read and written through FriendItem. BtnClickListener asks
 * for confirmation before blocking, and setFriendBlock sends the new state and redraws the grid on
 * success. The close button, the back key and the error dialogs all leave through
 * FinishAndEventCall.
 */
package com.brareno.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ContactFriend;
import com.brareno.core.internal.model.ContactPagingList;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.image.PPImageCallbackTimeOut;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.ArrayList;
import java.util.List;

public class PPFriendBlock extends PPWhiteBaseDialog {

  /**
   * Page size for the pages loaded while scrolling; the first page in consistGridView passes 20
   * directly.
   */
  private static final int QUERY_SIZE = 20;
  
  /**
   * Backing list shared with BlockAdapter; both loaders append to it in place, so the adapter
   * shows new items after notifyDataSetChanged.
   */
  List<FriendItem> friendList = new ArrayList<FriendItem>();
  BlockAdapter friendAdapter;
  GridView gvFriend;
  /**
   * True while a page request is outstanding; both callbacks reset it, so a failed page is
   * requested again on the next scroll to the end.
   */
  boolean isItemRequesting = false;
  /**
   * Latched to true once a page reports no more results and never reset, so paging stops for the
   * life of the screen.
   */
  boolean isAllItemRequested = false;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    layoutId = ResourceUtil.get_layout("pp_white_base_noscroll_screen");
    super.onCreate(savedInstanceState);
    // On an invalid instance the screen finishes before any view lookup or request is made.
    if (!Utility.checkValidInstance(true)) {
      finish();
      return;
    }

    setTitle(getString(ResourceUtil.get_string("pp_friend_block")));
    
    //View.
    gvFriend = (GridView)findViewById(ResourceUtil.get_id("friend_break"));
    //Set Event.
    titleView.setCloseImageClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FinishAndEventCall();
      }
    });
    
    // Until this first request succeeds the grid has no adapter, so totalItemCount stays 0 and the
    // scroll listener requests nothing.
    consistGridView();
    
    gvFriend.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {  
      }
      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load the next page once the last item becomes visible
        if(totalItemCount>0){
          // A page is requested only when the adapter reflects every loaded item and the last row
          // is visible. For example, with 20 items, first visible 12 and 8 visible, 12 + 8 = 20,
          // so the next request asks for offset 20 and size 20.
          if(totalItemCount == friendList.size()){
            if(firstVisibleItem+visibleItemCount == totalItemCount){
              if(isItemRequesting == false && isAllItemRequested == false){
                isItemRequesting = true;
                PPCore.getInstance().listFriendAll(new ApiCallbackAdapter<ContactPagingList<ContactFriend>>() {
      
                  @Override
                  public void onError(Throwable e) {
                    PPLog.e("listFriendAll onError:" + e);
                    isItemRequesting = false;
                  }
      
                  @Override
                  public void onSuccess(ContactPagingList<ContactFriend> result) {
                    for(int i=0; i<result.getMorelist().getList().size(); i++){
                      ContactFriend contact = result.getMorelist().getList().get(i);
                      friendList.add(new FriendItem(contact, null));
                    }
                    friendAdapter.notifyDataSetChanged();
                    isItemRequesting = false;
                    // Latching here stops further requests even if this page was full.
                    if(result.getMorelist().isHasMore()==false){
                      isAllItemRequested = true;
                    }
                  }
                }, new PagingParam(friendList.size(), QUERY_SIZE));
              }
            }
          }
        }
      }
    });
  }

  @Override
  protected void init() {
  }

  @Override
  protected int getContentId() {
    return ResourceUtil.get_layout("pp_white_diag_friend_break");
  }

  @Override
  public void onBackPressed() {
    FinishAndEventCall();
  }

  private void consistGridView(){
    // Loads the first page from offset 0. If it is empty, a notice is shown whose confirm button
    // closes the screen. Otherwise the items are added and the adapter is created and attached.
    PPCore.getInstance().listFriendAll(new ApiCallbackAdapter<ContactPagingList<ContactFriend>>() {

      @Override
      public void onError(Throwable e) {
        PPLog.e("pplus",
          "listFriendAll onError:" + e);
        String errorMsg = getString(ResourceUtil.get_string("pp_err_message_fail2"));
        // For an API failure the server's result message is appended on a new line below the
        // generic text.
        if(e instanceof ApiFailException){
          ApiFailException ae = (ApiFailException)e;
          errorMsg += "\n" + ae.resultMsg;
        }
        AlertDialog dialog = UIHelper.makeConfirmDiag(PPFriendBlock.this, errorMsg, false, new DialogInterface.OnClickListener() {
          
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which){
            case DialogInterface.BUTTON_POSITIVE:
              FinishAndEventCall();
              break;
            default:
              break;
            }
          }
        }, ResourceUtil.get_string("pp_confirm"));
        // Any exception thrown while showing the dialog is swallowed, so the screen stays open
        // without a message.
        try{dialog.show();} catch(Exception ex){}
      }

      @Override
      public void onSuccess(ContactPagingList<ContactFriend> result) {
        if(result.getMorelist().getList().size()==0){
          AlertDialog dialog = UIHelper.makeConfirmDiag(PPFriendBlock.this, getString(ResourceUtil.get_string("pp_friend_block_noti2")), false, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
              switch (which){
              case DialogInterface.BUTTON_POSITIVE:
                FinishAndEventCall();
                break;
              default:
                break;
              }
            }
          }, ResourceUtil.get_string("pp_confirm"));
          try{dialog.show();} catch(Exception e){}
        }else{
          for(int i=0; i<result.getMorelist().getList().size(); i++){
            ContactFriend temp = result.getMorelist().getList().get(i);
            friendList.add(new FriendItem(temp, null));
          }
          // The adapter is created only here, so it exists only after a non-empty first page.
          friendAdapter = new BlockAdapter(friendList);
          gvFriend.setAdapter(friendAdapter);
        }
      }
    }, new PagingParam(0, 20));
  }
  
  /**
   * Sends the opposite of the item's current state for its member id. On true, the local status is
   * flipped and the grid redrawn. On false, an error notice with a no-op confirm appears only when
   * the item was blocked, that is, when an unblock was refused. A refused block shows nothing, and
   * request errors are only logged.
   */
  private void setFriendBlock(final FriendItem item){
    PPCore.getInstance().setFriendBlock(new ApiCallbackAdapter<Boolean>() {

      @Override
      public void onError(Throwable e) {
        PPLog.e("setFriendBlock onError" + e);
      }

      @Override
      public void onSuccess(Boolean result) {
        if(result){
          item.setBlock(!item.isBlock());
          friendAdapter.notifyDataSetChanged();
        }else{
          if(item.isBlock()){
            AlertDialog dialog = UIHelper.makeConfirmDiag(PPFriendBlock.this, getString(ResourceUtil.get_string("pp_friend_block_error1")), false, new DialogInterface.OnClickListener() {
              
              @Override
              public void onClick(DialogInterface dialog, int which) {
              }
            }, ResourceUtil.get_string("pp_confirm"));
            try{dialog.show();} catch(Exception e){}
          }
        }
      }
    }, item.friend.getMemberId(), !item.isBlock());
  }
  
  /**
   * Finishes the screen, then passes 4 to JSONManager.invokeOnViewClose.
   */
  private void FinishAndEventCall(){
    finish();
    JSONManager.invokeOnViewClose(4);
  }
  
  /**
   * Pairs a contact with its profile image loader; the loader starts as null and is created lazily
   * by getView.
   */
  private class FriendItem {
    ContactFriend friend;
    PPUrlImage profileImage;

    public FriendItem(ContactFriend friend, PPUrlImage profileImage) {
      this.friend = friend;
      this.profileImage = profileImage;
    }

    boolean isBlock() {
      // A friend counts as blocked only when the status code is exactly "BLIND"; any other code
      // counts as not blocked.
      return friend.getStatusCd().equals("BLIND");
    }
    void setBlock(boolean isBlock){
      if(isBlock){
        friend.setStatusCd("BLIND");
      }else{
        // Unblocking writes "OK", which replaces whatever status code the friend had before.
        friend.setStatusCd("OK");
      }
    }
  }
  
  /**
   * Blocking first shows a confirm dialog, and only its positive button sends the request.
   * Unblocking sends the request at once.
   */
  private class BtnClickListener implements View.OnClickListener{
    FriendItem mItem;
    public BtnClickListener(FriendItem item){
      this.mItem = item;
    }
    @Override
    public void onClick(android.view.View v) {
      if(!mItem.isBlock()){
        AlertDialog dialog = UIHelper.makeConfirmDiag(PPFriendBlock.this, getString(ResourceUtil.get_string("pp_friend_block_noti1")), true, new DialogInterface.OnClickListener() {
          
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which){
            case DialogInterface.BUTTON_POSITIVE:
              setFriendBlock(mItem);
              break;
            default:
              break;
            }
          }
        }, ResourceUtil.get_string("pp_confirm"));
        try{dialog.show();} catch(Exception e){}
      }else{
        setFriendBlock(mItem);
      }
    }
  }
  
  /**
   * Adapter over the shared friendList, inflated with the application context.
   */
  class BlockAdapter extends ArrayAdapter<FriendItem> {
    public BlockAdapter(List<FriendItem> object) {
      super(getApplicationContext(), ResourceUtil.get_layout("pp_white_diag_friend_break_item"), object);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

      final FriendItem item = getItem(position);

      // A recycled row may still show another friend, so every child view is reset below.
      if (convertView == null) {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        convertView = inflater.inflate(ResourceUtil.get_layout("pp_white_diag_friend_break_item"), parent, false);
      }
            
      final ImageView ivProfile = (ImageView) convertView.findViewById(ResourceUtil.get_id("profile_image"));
      final ImageView ivProfileBlock = (ImageView) convertView.findViewById(ResourceUtil.get_id("profile_block_image"));
      // The tag lets the image callback find the row still showing this item.
      ivProfile.setTag(item);
      
      // On the first bind a loader is created with default and loading drawables. Later binds show
      // the loaded image if loading has finished, or the default icon while it is still pending.
      if (item.profileImage == null) {
        item.profileImage = new PPUrlImage(Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_user_icon_default"), getResources()), Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_bg_loading"), getResources()),
            item.friend.getProfileImgUrl());

        ivProfile.setImageDrawable(item.profileImage.getPromotionBannerImg(new PPImageCallbackTimeOut() {
          @Override
          public void onImageLoaded(BitmapDrawable content) {
            // Only apply to the row currently showing this item, if it is on screen
            ImageView target = (ImageView) gvFriend.findViewWithTag(item);
            // If the row has scrolled away or been reused for another item, no view carries this
            // tag and the image is dropped; the next bind reads it through getImage once loading
            // completes.
            if (target != null)
              target.setImageDrawable(content);
          }

          @Override
          protected void onTimeOut(String url) {
          }
        }));
      } else if (item.profileImage.isLoadingComplete()) {
        ivProfile.setImageDrawable(item.profileImage.getImage());
      } else {
        ivProfile.setImageDrawable(Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_user_icon_default"), getResources()));
      }
      
      TextView tvNickname = (TextView)convertView.findViewById(ResourceUtil.get_id("txt_nickname"));
      tvNickname.setText(item.friend.getNickname());
      
      Button btnBlock = (Button)convertView.findViewById(ResourceUtil.get_id("btn_block"));
      Button btnUnblock = (Button)convertView.findViewById(ResourceUtil.get_id("btn_unblock"));
      
      if(item.isBlock()){
        ivProfileBlock.setVisibility(ImageView.VISIBLE);
        btnBlock.setVisibility(Button.GONE);
        btnUnblock.setVisibility(Button.VISIBLE);
      }else{
        ivProfileBlock.setVisibility(ImageView.GONE);
        btnBlock.setVisibility(Button.VISIBLE);
        btnUnblock.setVisibility(Button.GONE);
      }
      // New listeners are bound on every bind so that reused buttons act on the current item.
      btnBlock.setOnClickListener(new BtnClickListener(item));
      btnUnblock.setOnClickListener(new BtnClickListener(item));
      return convertView;
    }
  }
}
