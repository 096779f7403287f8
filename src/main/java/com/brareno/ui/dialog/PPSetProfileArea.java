/*
 * Lets the user pick a profile area in two levels from one grid: first-level items, then the
 * children of the chosen item. The chosen pair is saved as the profile area. selected0DepthItem
 * holds the state that the click listener, back handling and title all branch on: null means the
 * first level is on screen. onCreate loads the first level. A first-level tap stores the item and
 * loads its children, and a second-level tap saves the pair. init asks for the user's current area
 * so the adapter can highlight matching rows. Every exit finishes the dialog and reports through
 * JSONManager with the OPEN_PROFILE callback taken from CallbackManager.
 */
package com.brareno.ui.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.AreaItem;
import com.brareno.core.internal.model.MyArea;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.internal.CallbackManager;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;

import java.util.List;

public class PPSetProfileArea extends PPWhiteBaseDialog {

    @Override
    protected int getContentId() {
        return ResourceUtil.get_layout("pp_white_diag_set_profile_area");
    }

    GridView gvArea;
    boolean btnClickedFlag = false;
    /**
     * Null while the first level is shown. Otherwise it holds the chosen first-level item whose
     * children fill the grid, and its srl becomes the first value saved.
     */
    private AreaItem selected0DepthItem = null;
    private AreaAdapter areaAdapter = null;

    /**
     * These are the srls getView compares rows against for highlighting. They keep this starting
     * value unless getProfileArea in init succeeds.
     */
    private long userDistrictSrl = 1000000;
    private long userCountySrl = 1000000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutId = ResourceUtil.get_layout("pp_white_base_noscroll_screen");
        super.onCreate(savedInstanceState);

        // Stops before any listener or request is set up when the instance check fails.
        if(!Utility.checkValidInstance(true)) {
            finish();
            return;
        }

        setTitle(getString(ResourceUtil.get_string("pp_profile_area")));

        titleView.setBackImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only acts on the second level. On the first level setContent
                // hides it.
                if(selected0DepthItem != null) goto1Depth();
            }
        });

        titleView.setCloseImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Closing counts as a cancelled failure: flag true and no exception. The
                // OPEN_PROFILE callback is taken out of CallbackManager and handed to the report.
                JSONManager.invokeOnProfileFail("area", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                JSONManager.invokeOnViewClose(5);
            }
        });

        gvArea = (GridView) findViewById(ResourceUtil.get_id("profile_area"));
        gvArea.requestFocusFromTouch();

        gvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flag drops further clicks. At depth 1 btnRelease clears it 300 ms later, so a
                // quick double tap cannot load a level twice. At depth 2 it stays set, since every
                // save outcome closes the dialog, so the pair cannot be saved twice.
                if(!btnClickedFlag)
                {
                    btnClickedFlag = true;
                    PPLog.d("PPSetProfileArea click: " + position);
                    // First level: the flag is released after 300 ms, the tapped item is
                    // remembered, and its children are requested at depth 2 with its srl as the
                    // parent code.
                    if (selected0DepthItem == null) {
                        btnRelease();
                        selected0DepthItem = (AreaItem) areaAdapter.getItem(position);
                        requestData(2, selected0DepthItem.getSrl());
                    } else {
                        AreaItem item = (AreaItem) areaAdapter.getItem(position);
                        // Second level: saves the remembered first-level srl together with the
                        // tapped child's srl.
                        saveProfileArea(selected0DepthItem.getSrl(), item.getSrl());
                    }
                }
            }
        });

        // Initial load of the first level, with 0 as the parent code.
        requestData(1, 0);
    }

    @Override
    protected void init() {
        // Errors are ignored, so without an answer the starting srls stay and no row is
        // highlighted.
        PPCore.getInstance().getProfileArea(new ApiCallbackAdapter<MyArea>() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onSuccess(MyArea result) {
                userDistrictSrl = result.getDistrictSrl();
                userCountySrl = result.getCountySrl();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back on the second level returns to the first level instead of closing.
        if (selected0DepthItem != null) {
            goto1Depth();
            return;
        }
        finish();
        JSONManager.invokeOnProfileFail("area", true, null, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
        JSONManager.invokeOnViewClose(5);
    }

    private void goto1Depth() {
        // Cleared before the request so that setContent restores the root title and hides the back
        // arrow.
        selected0DepthItem = null;
        requestData(1, 0);
    }

    private void requestData(final int depth, long code) {
        // Empties the old grid at once, so rows from the previous level are not shown while the
        // next list loads.
        if (areaAdapter != null) {
            areaAdapter.clear();
            areaAdapter.notifyDataSetChanged();
        }

        showDialog(DIAG_LOADING);
        PPCore.getInstance().listProfileArea(new ApiCallbackAdapter<List<AreaItem>>() {
            @Override
            public void onError(Throwable e) {
                // On failure only the loading dialog is dismissed. The grid stays empty and
                // selected0DepthItem is not reset, so back still leads to the first level.
                dismissDialogSafe(DIAG_LOADING);
                PPLog.d("0depth onError:" + e);
            }

            @Override
            public void onSuccess(List<AreaItem> result) {
                dismissDialogSafe(DIAG_LOADING);
                // A first-level item without children is saved directly with 0 as the second srl.
                // For example, tapping srl 11 with an empty child list calls saveProfileArea(11,
                // 0).
                if (2 == depth && result.size() == 0) {
                    saveProfileArea(selected0DepthItem.getSrl(), 0);
                } else {
                    setContent(result);
                }
            }
        }, depth, code);
    }

    private void setContent(List<AreaItem> items) {
        // Each list gets a fresh adapter bound to the grid.
        areaAdapter = new AreaAdapter(items);
        gvArea.setAdapter(areaAdapter);

        if (selected0DepthItem == null) {
            setTitle(getString(ResourceUtil.get_string("pp_profile_area")));
            titleView.setBackVisible(View.INVISIBLE);
        } else {
            setTitle(selected0DepthItem.getName());
            titleView.setBackVisible(View.VISIBLE);
        }
    }

    /**
     * Clears btnClickedFlag 300 ms later by posting to titleView, which runs it on the UI thread.
     */
    private void btnRelease()
    {
        titleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnClickedFlag = false;
            }
        }, 300);
    }

    /**
     * Saves the pair, then reads the area back. On success the re-read MyArea, serialised with
     * Gson, is the reported payload. Either request failing reports a non-cancelled failure
     * carrying the exception.
     */
    private void saveProfileArea(long districtSrl, long countySrl) {
        PPCore.getInstance().setProfileArea(new ApiCallbackAdapter<Boolean>() {

            @Override
            public void onError(Throwable e) {
                finish();
                JSONManager.invokeOnProfileFail("area", false, e, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                JSONManager.invokeOnViewClose(5);
            }

            @Override
            public void onSuccess(Boolean result) {
                PPCore.getInstance().getProfileArea(new ApiCallbackAdapter<MyArea>() {
                    @Override
                    public void onError(Throwable e) {
                        finish();
                        JSONManager.invokeOnProfileFail("area", false, e, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                        JSONManager.invokeOnViewClose(5);
                    }

                    @Override
                    public void onSuccess(MyArea result) {
                        finish();

                        String temp = Util.getGson().toJson(result);
                        JSONManager.invokeOnProfile("area", temp, CallbackManager.getAndRemove(CallbackManager.OPEN_PROFILE));
                        JSONManager.invokeOnViewClose(5);
                    }
                });
            }
        }, districtSrl, countySrl);
    }

    /**
     * Builds one row per AreaItem, showing its name and highlighting the user's current district
     * or county.
     */
    class AreaAdapter extends ArrayAdapter<AreaItem> {
        public AreaAdapter(List<AreaItem> object) {
            super(PPSetProfileArea.this.getApplicationContext(), ResourceUtil.get_layout("pp_white_diag_set_profile_area_item"), object);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows tagged TRUE carry the highlight styling. They are inflated anew instead of
            // reused, so the highlight does not carry over to another item's row.
            if (convertView == null || Boolean.TRUE.equals(convertView.getTag())) {
                LayoutInflater ll = LayoutInflater.from(PPSetProfileArea.this.getApplicationContext());
                convertView = ll.inflate(ResourceUtil.get_layout("pp_white_diag_set_profile_area_item"), parent, false);
            }
            TextView text = (TextView) convertView.findViewById(ResourceUtil.get_id("row_item"));
            text.setText(getItem(position).getName());

            // A row is highlighted when its srl equals either stored srl. For example, with
            // district 11 and county 1105, row 11 lights up on the first level and row 1105 on the
            // second.
            if(userDistrictSrl == getItem(position).getSrl() || userCountySrl == getItem(position).getSrl())
            {
                TextView tv = (TextView) convertView.findViewById(ResourceUtil.get_id("row_item"));
                tv.setTextColor(Color.parseColor("#3b3b3b"));
                tv.setBackgroundResource(ResourceUtil.get_drawable("pp_profile_item_area_selected_bg"));
                // The tag marks this view as styled, so getView will not recycle it.
                convertView.setTag(Boolean.TRUE);
            }

            return convertView;
        }
    }
}
