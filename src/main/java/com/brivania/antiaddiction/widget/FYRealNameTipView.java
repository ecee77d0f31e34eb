/*
 * Shows a two-button prompt that leads the user to real-name verification and, on agreement, opens
 * FYANRealNameView with the same account ids. initView binds the views first, then initData takes
 * the title, content, uuid, openId and unionId from the argument Bundle. The dialog ignores
 * outside touches and the back key, so its buttons are the only way to close it. A listener set
 * through setOnContinueCancelClick is told which button was pressed before the prompt dismisses
 * itself.
 */
package com.brivania.antiaddiction.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brivania.core.base.FYAPP;
import com.brivania.core.utils.FYResUtils;
import com.brivania.core.utils.FYStringUtils;

/**
 * @description: model 防沉迷实名认证引导弹窗
 */


public class FYRealNameTipView extends DialogFragment implements View.OnClickListener {
    private TextView mTvTitle;
    private TextView mTvContent;
    private Button mSure;
    private Button mNextTime;
    private String uuid = "";
    private String openId = "";
    private String unionId = "";
    /**
     * Optional; both click paths check it for null, so a listener set after a click simply misses
     * that click.
     */
    private OnContinueCancelClick continueCancelClick;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == FYResUtils.getId("msure")) {
            // The "msure" button reports onCancelClicked, and the "nextime" button reports
            // onContinueClicked.
            if (continueCancelClick != null){
                continueCancelClick.onCancelClicked();
            }
            // The prompt is dismissed before the verification dialog is shown, so the two are
            // never on screen together.
            dismissAllowingStateLoss();
            // Passes the ids collected in initData; any id that was missing or empty goes on as an
            // empty string.
            showRealNameDialog(uuid, openId, unionId);
        } else if(id == FYResUtils.getId("nextime")){
            if (continueCancelClick != null){
                continueCancelClick.onContinueClicked();
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // Returning true for the back key-down consumes it, so back cannot cancel the prompt;
        // other keys fall through.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }else {
                    return false;
                }
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(FYResUtils.getLayoutId("fy_adniaddiction_tipview"), container, false);
        // initView runs before initData because initData sets text on the views that initView
        // binds.
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        // getArguments() is not null-checked, so the caller must set a Bundle; a null title or
        // content leaves the layout's text in place.
        String title = getArguments().getString("title");
        if (title != null) {
            mTvTitle.setText(title);
        }
        String content = getArguments().getString("content");
        if (content != null) {
            mTvContent.setText(content);
        }
        if (!FYStringUtils.isEmpty(getArguments().getString("uuid"))) {
            uuid = getArguments().getString("uuid");
        }
        // Read under camelCase keys "openId" and "unionId", while showRealNameDialog forwards them
        // under "open_id" and "union_id", the keys FYANRealNameView reads.
        if (!FYStringUtils.isEmpty(getArguments().getString("openId"))) {
            openId = getArguments().getString("openId");
        }
        if (!FYStringUtils.isEmpty(getArguments().getString("unionId"))) {
            unionId = getArguments().getString("unionId");
        }
    }

    private void initView(View view) {
        mTvTitle = view.findViewById(FYResUtils.getId("tv_title"));
        mTvContent = view.findViewById(FYResUtils.getId("tv_content"));
        mSure = view.findViewById(FYResUtils.getId("msure"));
        mNextTime = view.findViewById(FYResUtils.getId("nextime"));
        mSure.setOnClickListener(this);
        mNextTime.setOnClickListener(this);
    }

    //显示实名认证弹窗
    private void showRealNameDialog(String uuid, String openId, String unionId) {
        // A new instance on each call, with the ids in its arguments so that
        // FYANRealNameView.initData can read them when its view is created.
        FYANRealNameView showDialogFragment = new FYANRealNameView();
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        bundle.putString("open_id", openId);
        bundle.putString("union_id", unionId);
        showDialogFragment.setArguments(bundle);
        if(!showDialogFragment.isAdded()){
            // Hosted by the top activity that FYAPP reports, not by this fragment's own manager,
            // and shown with an empty tag.
            showDialogFragment.show(FYAPP.getInstance().getTopActivity().getFragmentManager(), "");
        }
    }

    /**
     * Must be called before a button is pressed for the listener to be notified; passing null
     * turns notification off.
     */
    public void setOnContinueCancelClick(OnContinueCancelClick continueCancelClick){
        this.continueCancelClick = continueCancelClick;
    }

    /**
     * Receives one call per button click, always made before the prompt dismisses itself.
     */
    public interface OnContinueCancelClick{
        void onContinueClicked();
        void onCancelClicked();
    }
}
