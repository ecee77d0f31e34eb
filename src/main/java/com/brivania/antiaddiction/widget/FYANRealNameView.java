/*
 * Collects a real name and an identity number in a modal dialog, keeping the uuid, open id and
 * union id it was opened with. onCreateDialog makes a title-less window that ignores outside
 * touches and, while isCancelOutSide is false, the back key. onCreateView inflates the layout,
 * binds the two input fields and the check button, then copies the ids out of the argument Bundle.
 * A click on the check button reads both fields as text.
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
import android.widget.EditText;

import com.brivania.core.utils.FYResUtils;
import com.brivania.core.utils.FYStringUtils;

/**
 * @description: model 防沉迷实名认证弹窗
 */


public class FYANRealNameView extends DialogFragment implements View.OnClickListener{
    private EditText mIdentityNameText;
    private EditText mIdentityNoText;
    /**
     * Starts false and is read only in onCreateDialog; while it is false, the back key is blocked.
     */
    private boolean isCancelOutSide = false;
    private Button namecheck;
    /**
     * Defaults to an empty string so that an absent or empty argument still leaves a non-null
     * value; openId and unionId follow the same rule.
     */
    private String uuid ="";
    private String openId = "";
    private String unionId = "";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(FYResUtils.getLayoutId("fy_adniaddiction_view"), container, false);
        initView(view);
        initData();
        return view;
    }


    private   void   initData(){
        // Each id is copied only when FYStringUtils reports it non-empty. The keys use underscores
        // ("open_id", "union_id"), which FYRealNameTipView writes. getArguments() is not
        // null-checked, so a Bundle must be set before showing.
        if(!FYStringUtils.isEmpty(getArguments().getString("uuid"))) {
            uuid = getArguments().getString("uuid");
        }
        if(!FYStringUtils.isEmpty(getArguments().getString("open_id"))) {
            openId = getArguments().getString("open_id");
        }
        if(!FYStringUtils.isEmpty(getArguments().getString("union_id"))) {
            unionId = getArguments().getString("union_id");
        }
    }

    /**
     * Must receive the inflated view before any click, because onClick dereferences the two
     * EditText fields set here.
     */
    public void initView(View view) {
        mIdentityNameText = view.findViewById(FYResUtils.getId("hint_real_name"));
        mIdentityNoText = view.findViewById(FYResUtils.getId("hint_input_id_number"));
        namecheck = view.findViewById(FYResUtils.getId("namecheck"));
        namecheck.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == FYResUtils.getId("namecheck")){

            // The text is read when the button is pressed, so it reflects what the user has typed
            // at that moment.
            String  userName =  mIdentityNameText.getText().toString();
            String identityNo = mIdentityNoText.getText().toString();
        }
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        // The key listener is installed only in this branch; without it, the back key cancels the
        // dialog as DialogFragment does by default.
        if(!isCancelOutSide) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the back key-down is consumed, which is enough to stop the cancel; all
                    // other key events return false.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        return dialog;
    }

}
