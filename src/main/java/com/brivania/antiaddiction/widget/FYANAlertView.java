/*
 * Shows a modal anti-addiction notice whose title, message and confirm-button visibility come from
 * the fragment's argument Bundle. onCreateDialog builds a title-less dialog that ignores outside
 * touches and the back key. onCreateView inflates the layout, binds the views in initView, then
 * fills them in initData. A click on the confirm button dismisses the fragment, and that button is
 * the only way for the user to close the dialog.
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

import com.brivania.core.utils.FYResUtils;
import com.brivania.core.utils.FYStringUtils;

/**
 * @Description: 提示防沉迷信息
 */


public class FYANAlertView extends DialogFragment implements View.OnClickListener {
    private TextView mTvTitle;
    private TextView mTvContent;
    private Button mSure;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Resource ids are looked up by name at runtime through FYResUtils, so this matches the
        // same "msure" id that initView binds.
        if (id == FYResUtils.getId("msure")) {
            // dismissAllowingStateLoss does not throw if the host activity has already saved its
            // state; the dismissal is then not kept in that saved state.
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
        // Requested here because DialogFragment sets the inflated view as content only after
        // onCreateDialog returns, and window features cannot be requested after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 屏蔽返回键
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Consuming the back key-down keeps the dialog from being cancelled by back;
                    // other keys and the key-up fall through.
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
        View view = inflater.inflate(FYResUtils.getLayoutId("fy_adniaddiction_alterview"), container, false);
        // initView must run first because initData writes into the views it binds.
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        // getArguments() is used without a null check, so the caller must set a Bundle before
        // showing; a missing title or content key leaves the layout's own text.
        String title = getArguments().getString("title");
        if (title != null) {
            mTvTitle.setText(title);
        }
        String content = getArguments().getString("content");
        if (content != null) {
            mTvContent.setText(content);
        }
        String isVisable = getArguments().getString("isVisable");
        if(!FYStringUtils.isEmpty(isVisable)){
            // Only the exact string "1" shows the button; "0", "true", an empty string or a
            // missing key all hide it, and then the user has no way to close the dialog.
            if(isVisable.equals("1")){
                mSure.setVisibility(View.VISIBLE);
            }else{
                mSure.setVisibility(View.GONE);
            }
        }else{
            mSure.setVisibility(View.GONE);
        }


    }

    private void initView(View view) {
        mTvTitle = view.findViewById(FYResUtils.getId("tv_title"));
        mTvContent = view.findViewById(FYResUtils.getId("tv_content"));
        mSure = view.findViewById(FYResUtils.getId("msure"));
        mSure.setOnClickListener(this);
    }
}
