/*
 * Lets the user choose a profile image from a grid of bundled drawables, or from the gallery or
 * camera when PPImpl.enableCameraGalleryProfile is set. A grid tap decodes the drawable, writes it
 * to a temporary PNG and uploads it. Gallery and camera picks come back through onActivityResult
 * and take the same uploadImage path. Success reports the login member's profile image URL as
 * JSON, while failure, close and back report through invokeOnProfileFail, each also taking the
 * OPEN_PROFILE callback and finishing the dialog. consistGridView fills the grid, and its adapter
 * sets each image's height to the measured column width.
 */
package com.brareno.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageLibraryItem;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.io.IOException;
import java.util.ArrayList;

public class PPSetProfileImage extends PPWhiteBaseDialog {

    @Override
    protected int getContentId() {
        return ResourceUtil.get_layout("pp_white_diag_set_profile_image");
    }

    GridView gvImage;
    /**
     * Guards only the album and camera buttons, and is cleared 300 ms after each accepted tap.
     * Grid taps are not guarded.
     */
    boolean btnClickedFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutId = ResourceUtil.get_layout("pp_white_base_noscroll_screen");
        super.onCreate(savedInstanceState);

        if(!Utility.checkValidInstance(true)){
            finish();
            return;
        }

        setTitle(getString(ResourceUtil.get_string("pp_profile_image")));

        gvImage = (GridView) findViewById(ResourceUtil.get_id("profile_image"));
        gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid items are drawable names, resolved to resource ids through getIdentifier in
                // the app's package.
                String resName = (String)gvImage.getAdapter().getItem(position);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(resName, "drawable", PPSetProfileImage.this.getApplicationContext().getPackageName()));
                ImageLibraryItem item = new ImageLibraryItem(bitmap, ImageGetter.createTempPngFile(bitmap).getAbsolutePath(), 0);
                uploadImage(item);
            }
        });

        RelativeLayout laAlbum = (RelativeLayout) findViewById(ResourceUtil.get_id("la_profile_album"));
        RelativeLayout laCamera = (RelativeLayout) findViewById(ResourceUtil.get_id("la_profile_camera"));

        PPImpl instanceIfValid = (PPImpl) PPImpl.getInstanceIfValid();

        // With the feature off, both the album and camera entries are hidden and get no listeners.
        if (!PPImpl.enableCameraGalleryProfile) {
            laAlbum.setVisibility(View.GONE);
            laCamera.setVisibility(View.GONE);
        } else {
            laAlbum.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!btnClickedFlag) {
                        btnClickedFlag = true;
                        btnRelease();
                        UIHelper.openImageLibrary(PPSetProfileImage.this);
                    }
                }
            });

            laCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!btnClickedFlag) {
                        btnClickedFlag = true;
                        btnRelease();
                        try {
                            UIHelper.openCamera(PPSetProfileImage.this);
                        } catch (IOException e) {
                            // If the camera cannot be opened, an error dialog is shown and this
                            // dialog stays open.
                            UIHelper.showConfirmDiag(PPSetProfileImage.this, getText(ResourceUtil.get_string("pp_err_camera")).toString(), false, null);
                        }
                    }
                }
            });
        }

        titleView.setCloseImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                JSONManager.invokeOnProfileFail("image", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                JSONManager.invokeOnViewClose(5);
            }
        });

        consistGridView();
    }

    @Override
    protected void init() { }

    private void consistGridView() {
        int emoticonCount;
        String profileImage;
        {
            // Forty grid entries in total: the default user icon plus thirty-nine emoticons.
            emoticonCount = 40;
            profileImage = "pp_user_icon_large";
        }
        final ArrayList<String> tempList = new ArrayList<String>();
        // Index 0 is the default user icon.
        tempList.add(String.format(profileImage));
        for (int i = 1; i < emoticonCount; i++) {
            // The index is zero-padded to two digits, so i = 7 gives "pp_emoticon07" and i = 39
            // gives "pp_emoticon39".
            String resName = String.format("pp_emoticon%02d", i);
            tempList.add(resName);
        }
        gvImage.setAdapter(new ArrayAdapter<String>(this, ResourceUtil.get_layout("pp_white_diag_set_profile_image_item"), tempList) {

            // Column width cached for every row. 0 means it has not been measured yet.
            private int columnWidth = 0;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                if (convertView == null) {
                    LayoutInflater ll = LayoutInflater.from(PPSetProfileImage.this.getApplicationContext());
                    convertView = ll.inflate(ResourceUtil.get_layout("pp_white_diag_set_profile_image_item"), parent, false);
                }
                ImageView img = (ImageView) convertView.findViewById(ResourceUtil.get_id("row_item"));
                String resName = getItem(position);
                img.setImageResource(getResources().getIdentifier(resName, "drawable", PPSetProfileImage.this.getApplicationContext().getPackageName()));

                // Measured lazily, since the grid may have no width yet. A result of -1 leaves the
                // image height unchanged, and because -1 is not above 0 the next row measures
                // again.
                if (columnWidth <= 0)
                    columnWidth = calculateColumnWidth();
                if (columnWidth != -1) {
                    // Sets the image height to the column width. The cast requires the image to
                    // sit in a LinearLayout.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img.getLayoutParams();
                    lp.height = columnWidth;
                    img.setLayoutParams(lp);
                }
                return convertView;
            }

        });
    }

    /**
     * On API 16 and above the GridView reports the width itself. Below that, the width is split
     * evenly after subtracting the gaps. For example, a 500 px grid with a 10 px gap and 4 columns
     * gives (500 - 30) / 4 = 117, and a grid not yet laid out gives -1.
     */
    @SuppressLint("NewApi")
    private int calculateColumnWidth() {

        int columnWidth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            columnWidth = gvImage.getColumnWidth();
        } else {
            // Calculate view width if it is fixed.
            if (gvImage.getWidth() == 0)
                columnWidth = -1;
            else {
                int hspace = getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_white_base_grid_hspace"));
                int nColumn = getNumGridColumns();
                columnWidth = (gvImage.getWidth() - (nColumn - 1) * hspace) / nColumn;
            }
        }
        return columnWidth;
    }

    /**
     * On API 11 and above the GridView reports its column count. Below that, it counts how many 80
     * dp columns fit. For example, a 500 px grid with 160 px columns and a 10 px gap gives (500 -
     * 160) / 170 + 1 = 3.
     */
    private int getNumGridColumns() {
        int numColumns;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            numColumns = gvImage.getNumColumns();
        } else {
            // Calculate view width if it is fixed.
            if (gvImage.getWidth() == 0)
                numColumns = -1;
            else {
                int hspace = getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_white_base_grid_hspace"));
                int columnWidth = Utility.convertDpToPx(80, getResources());
                numColumns = (gvImage.getWidth() - columnWidth) / (columnWidth + hspace) + 1;
            }
        }

        return numColumns;
    }

    @Override
    public void onBackPressed() {
        finish();
        JSONManager.invokeOnProfileFail("image", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
        JSONManager.invokeOnViewClose(5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results for the camera or library request codes are handled. A cancelled pick
        // leaves the dialog open.
        if (resultCode == RESULT_OK && (requestCode == UIHelper.REQ_CODE_GET_IMG_CAM || requestCode == UIHelper.REQ_CODE_GET_IMG_LIBRARY)) {
            ImageLibraryItem item = UIHelper.onReturnImageGet(this, data, requestCode);
            uploadImage(item);
        }
    }

    private void uploadImage(ImageLibraryItem imageItem) {
        // A null item shows an error dialog and keeps this dialog open without uploading.
        if(imageItem == null) {
            UIHelper.showConfirmDiag(this, getString(ResourceUtil.get_string("pp_err_update_memberprofile")));
            return;
        }

        UIHelper.uploadImage(imageItem, this, new ApiCallbackAdapter<Boolean>() {

            @Override
            public void onError(Throwable e) {
                finish();
                JSONManager.invokeOnProfileFail("image", false, e, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                JSONManager.invokeOnViewClose(5);
            }

            @Override
            public void onSuccess(Boolean result) {
                finish();
                // Falls back to an empty URL when there is no login member. The payload has the
                // form {"profile_img_url":"..."}.
                String profileImgUrl = "";
                if (PPCore.getInstance().getLoginMember() != null) {
                    profileImgUrl = PPCore.getInstance().getLoginMember().getProfileImgUrl();
                }
                JSONManager.invokeOnProfile("image", "{\"profile_img_url\":\"" + profileImgUrl + "\"}", CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                JSONManager.invokeOnViewClose(5);
            }
        });
    }

    private void btnRelease()
    {
        // Clears btnClickedFlag 300 ms later by posting to titleView, which runs it on the UI
        // thread.
        titleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnClickedFlag = false;
            }
        }, 300);
    }
}
