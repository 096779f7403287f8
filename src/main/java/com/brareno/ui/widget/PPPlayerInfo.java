/*
 * Shows a player's image, nick and feeling text from an inflated layout, and turns taps into
 * dialog requests on the host Activity: the chat box asks for the feeling dialog, and the image or
 * its edit button asks for the profile dialog. The host builds those dialogs with
 * makeFeelingEditDialog and makeProfileEditDialog, and calls prepareEditFeelingDialog before each
 * showing to place the window and reset the text. Confirming the feeling dialog sends the typed
 * text through PPCore.updateFeeling. On success the shown feeling is replaced and the optional
 * listener is told; on error the listener gets the exception. Taps and profile actions need
 * mContext to be an Activity.
 */
package com.brareno.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

import java.io.IOException;
import java.util.ArrayList;

public class PPPlayerInfo extends RelativeLayout {
    /**
     * Upper bound on feeling length, enforced by the LengthFilter in the edit dialog, so typed or
     * pasted text past 28 characters is cut off.
     */
    private final int MAX_FEELING_LENGTH = 28;
    /**
     * Id given to the dialog's EditText so that prepareEditFeelingDialog can find it again with
     * findViewById when the dialog is reused.
     */
    private int FEELING_TEXT_ID = 888;
    private Context mContext;
    /**
     * When true, prepareEditFeelingDialog leaves the field empty instead of refilling it with the
     * current feeling; only setUsingDialog sets it, and nothing resets it.
     */
    private boolean usingDialog = false;
    /**
     * Optional; every callback site checks for null, so with no listener the update still runs
     * without notification.
     */
    PlayerFeelingUpdateListener listener = null;

    ImageView image;
    TextView nick;
    TextView feeling;
    LinearLayout chatbox;
    Button imageEditBtn;

    public PPPlayerInfo(Context context) {
        this(context, null);
    }

    public PPPlayerInfo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public interface PlayerFeelingUpdateListener {
        void prepareFeelingUpdate();

        void onFeelingUpdate(String feeling);

        void onFeelingUpdateFail(Throwable e);
    }

    /**
     * All child views are looked up by resource name through ResourceUtil, so the layout must
     * contain each of these ids or the casts and setListener fail.
     */
    public PPPlayerInfo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater.from(context).inflate(
                ResourceUtil.get_layout("pp_widget_player_info"), this);
        image = (ImageView) findViewById(ResourceUtil.get_id("pp_player_image"));
        nick = (TextView) findViewById(ResourceUtil.get_id("pp_player_nick"));
        feeling = (TextView) findViewById(ResourceUtil.get_id("pp_player_feeling"));
        imageEditBtn = (Button)findViewById(ResourceUtil.get_id("pp_player_image_btn"));
        chatbox = (LinearLayout) findViewById(ResourceUtil.get_id("pp_player_chatbox"));
        setListener();
        // The feeling text is display-only here; editing happens in the dialog from
        // makeFeelingEditDialog.
        feeling.setEnabled(false);
        feeling.setFocusable(false);
    }

    private void setListener() {
        chatbox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDialog exists only on Activity. With any other context the tap does nothing,
                // and the host's onCreateDialog must supply UIHelper.DIAG_FEELING.
                if (mContext instanceof Activity) {
                    ((Activity) mContext).showDialog(UIHelper.DIAG_FEELING);
                }
            }
        });

        // The image and its edit button share one listener, so both open the profile dialog.
        OnClickListener profileClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same Activity check as the chat box; the host's onCreateDialog must handle
                // DIAG_PROFILE, for example with makeProfileEditDialog.
                if (mContext instanceof Activity) {
                    ((Activity) mContext).showDialog(UIHelper.DIAG_PROFILE);
                }
            }
        };

        image.setOnClickListener(profileClickListener);
        imageEditBtn.setOnClickListener(profileClickListener);
    }

    public ImageView getImage() {
        return image;
    }

    /**
     * Only the field is replaced; the new view is not added to the layout and gets none of the
     * click listeners installed by setListener.
     */
    public void setImage(ImageView image) {
        this.image = image;
    }

    public TextView getNick() {
        return nick;
    }

    public void setNick(TextView nick) {
        this.nick = nick;
    }

    public TextView getFeeling() {
        return feeling;
    }

    public void setFeeling(EditText state) {
        this.feeling = state;
    }

    /**
     * The edit button keeps its listener but is GONE, so after this call nothing in the widget
     * opens either dialog.
     */
    public void setNonEditable() {
        imageEditBtn.setVisibility(View.GONE);
        image.setFocusable(false);
        setFocusable(false);
        image.setOnClickListener(null);
        chatbox.setOnClickListener(null);
    }

    public void setUsingDialog() {
        usingDialog = true;
    }

    public PlayerFeelingUpdateListener getFeelingUpdateListener() {
        return listener;
    }

    public void setFeelingUpdateListener(PlayerFeelingUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the context used for showDialog and the profile dialog, while getContext(), used
     * for hiding the keyboard, stays the view's own context.
     */
    public void setContext(Activity ctx) {
        mContext = ctx;
    }

    /**
     * Offers camera, gallery and avatar when the camera is usable, gallery and avatar when it is
     * not, and avatar alone when camera/gallery profiles are turned off.
     */
    public Dialog makeProfileEditDialog() {
        final String profileChangeMethod_camera = mContext.getResources().getString(
                ResourceUtil.get_string("profile_change_camera"));
        final String profileChangeMethod_gallery = mContext.getResources().getString(
                ResourceUtil.get_string("profile_change_gallery"));
        String profileChangeMethod_avatar = mContext.getResources().getString(
                ResourceUtil.get_string("profile_change_avatar"));
        ArrayList<String> arrEnableProfileMethod = new ArrayList<String>();
        PPImpl ppImpl = (PPImpl) PPImpl.getInstanceIfValid();

        if (!PPImpl.enableCameraGalleryProfile) {
            arrEnableProfileMethod.add(profileChangeMethod_avatar);
        } else {
            boolean enableCamera = false;
            // The camera is offered only if the app declares the CAMERA permission and the device
            // has a camera, both checked against PPCore's context rather than mContext.
            enableCamera = (UIHelper.checkManifestPermission(PPCore
                    .getInstance().getCtx(), android.Manifest.permission.CAMERA)
                    && UIHelper.checkSystemFeature(PPCore.getInstance()
                            .getCtx(),
                            android.content.pm.PackageManager.FEATURE_CAMERA));
            if (enableCamera) {
                arrEnableProfileMethod.add(profileChangeMethod_camera);
                arrEnableProfileMethod.add(profileChangeMethod_gallery);
                arrEnableProfileMethod.add(profileChangeMethod_avatar);
            } else {
                arrEnableProfileMethod.add(profileChangeMethod_gallery);
                arrEnableProfileMethod.add(profileChangeMethod_avatar);
            }
        }

        // The list is copied into a final array so the click listener can index it by the tapped
        // position.
        final String[] profileChangeMethod = new String[arrEnableProfileMethod
                .size()];
        arrEnableProfileMethod.toArray(profileChangeMethod);

        return UIHelper.makeActionSheet(mContext,
                ResourceUtil.get_string("pp_profile_image_title"),
                profileChangeMethod, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positions past the end of the offered list are ignored.
                        if (which < profileChangeMethod.length) {
                            // The choice is matched by its label text, and any label that is
                            // neither camera nor gallery falls through to the avatar picker.
                            if (profileChangeMethod[which]
                                    .equals(profileChangeMethod_camera)) {
                                // camera
                                try {
                                    UIHelper.openCamera((Activity) mContext);
                                } catch (IOException e) {
                                    // If opening the camera throws IOException, a confirm dialog
                                    // with the camera error text is shown instead.
                                    UIHelper.showConfirmDiag(
                                            mContext,
                                            mContext.getText(
                                                    ResourceUtil
                                                            .get_string("pp_err_camera"))
                                                    .toString(), false, null);
                                }

                            } else if (profileChangeMethod[which]
                                    .equals(profileChangeMethod_gallery)) {
                                // gallery
                                UIHelper.openImageLibrary((Activity) mContext);
                            } else {
                                // avatar
                                UIHelper.openEmoticon((Activity) mContext);
                            }
                        }
                    }
                });
    }

    /**
     * Builds the feeling editor; append pre-fills the current feeling and leaves the cursor at its
     * end.
     */
    public Dialog makeFeelingEditDialog(final Activity act) {
        final AlertDialog alertDiag = new AlertDialog.Builder(act).create();
        alertDiag.setTitle(act.getString(ResourceUtil
                .get_string("pp_request_feeling")));

        EditText ed = new EditText(act);
        ed.setId(FEELING_TEXT_ID);
        ed.append(getFeeling().getText().toString());
        ed.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_FEELING_LENGTH) });
        // Multi-line text lets long feelings wrap, while the IME shows a Done action instead of a
        // newline key.
        ed.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        ed.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // Done works like the confirm button, so the FeelingUpdateListener runs the same
                // way as when tapping confirm.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    alertDiag.getButton(AlertDialog.BUTTON_POSITIVE)
                            .performClick();
                }
                // Enter key events are consumed so no newline is inserted despite the multi-line
                // input type; all other events return false.
                if (event != null) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        return true;
                }
                return false;
            }
        });

        alertDiag.setView(ed);
        // setButton is the positive button that starts the update, and setButton2 is the negative
        // one that only hides the keyboard.
        alertDiag.setButton(act.getString(ResourceUtil.get_string("pp_confirm")),
                new FeelingUpdateListener(ed, act));
        alertDiag.setButton2(act.getString(ResourceUtil.get_string("pp_cancel")),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The keyboard is hidden using this widget's window token and context, not
                        // the dialog's.
                        UIHelper.hideKeyboard(getContext(), getWindowToken());
                    }
                });

        return alertDiag;
    }

    /**
     * The dialog must come from makeFeelingEditDialog, since the EditText is looked up by
     * FEELING_TEXT_ID and used without a null check. The keyboard opens with the dialog, the
     * window resizes for it, and the dialog is pinned to the top, offset down by the
     * pp_diag_margin_top dimension.
     */
    public void prepareEditFeelingDialog(Dialog d) {
        WindowManager.LayoutParams params = d.getWindow().getAttributes();
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        params.gravity = Gravity.TOP;
        params.y = getResources().getDimensionPixelOffset(
                ResourceUtil.get_dimen("pp_diag_margin_top"));

        EditText et = ((EditText) d.findViewById(FEELING_TEXT_ID));
        // The text is cleared first so that a reused dialog does not keep earlier input, then it
        // is refilled with the current feeling unless usingDialog is set.
        et.setText("");
        if (usingDialog == false) {
            et.append(getFeeling().getText().toString());
        }

        // The changed attributes only take effect once written back to the window.
        d.getWindow().setAttributes(params);
    }

    /**
     * Reads the outer listener and feeling fields when the callbacks fire, so a listener set after
     * the dialog was built is still used.
     */
    class FeelingUpdateListener implements DialogInterface.OnClickListener {
        EditText ed;
        Activity act;

        public FeelingUpdateListener(EditText ed, Activity act) {
            this.ed = ed;
            this.act = act;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // onPrepare shows a progress dialog before the request; onSuccess and onError both
            // dismiss it and hide the keyboard.
            PPCore.getInstance().updateFeeling(
                    new ApiCallbackAdapter<Boolean>() {
                        ProgressDialog diag;

                        @Override
                        public void onPrepare() {
                            diag = UIHelper
                                    .getLoadingDiag(
                                            act,
                                            ResourceUtil
                                                    .get_string("pp_progress"));
                            diag.show();
                            if (listener != null)
                                listener.prepareFeelingUpdate();
                        }

                        @Override
                        public void onError(Throwable e) {
                            UIHelper.dismissDialogSafely(diag);
                            if (listener != null)
                                listener.onFeelingUpdateFail(e);
                            UIHelper.hideKeyboard(getContext(), getWindowToken());
                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            UIHelper.dismissDialogSafely(diag);
                            // The new feeling is read from the field again when success arrives,
                            // and that text goes to the listener, the visible TextView and
                            // JSONManager.
                            String changedFeeling = ed.getText().toString();
                            if (listener != null)
                                listener.onFeelingUpdate(changedFeeling);
                            feeling.setText(changedFeeling);
                            UIHelper.hideKeyboard(getContext(), getWindowToken());
                            // The profile change is reported with the new feeling text, null as
                            // the first argument and false as the last.
                            JSONManager.invokeOnProfileChange(null,
                                    changedFeeling, false);
                        }
                    }, ed.getText().toString());

        }

    }
}
