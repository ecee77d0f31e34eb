/*
 * Stand-in for the core SDK's FYBigPopDialog (the maker's core SDK can't be had): a title, a
 * content text and a cancel and a confirm button, built in code. Confirm answers
 * onContinueClicked, cancel onCancelClicked, and both close it.
 */
package com.brivania.core.widget;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FYBigPopDialog extends DialogFragment {

    private String titleStr = "";
    private int titleSize = 16;
    private String titleColor = "#333333";
    private String contentStr = "";
    private int contentSize = 14;
    private String contentColor = "#333333";
    private boolean contentLeft;
    private boolean ismCancelHide;
    private String mSureStr = "确定";
    private String mSureColor = "#333333";
    private Drawable mSuredrawabe;
    private String type = "FY_ADAPTIVE_DIALOG";
    private OnContinueCancelClick onContinueCancelClick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = dp(16);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(getActivity());
        title.setText(titleStr);
        title.setTextSize(titleSize);
        title.setTextColor(Color.parseColor(titleColor));
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView content = new TextView(getActivity());
        content.setText(contentStr);
        content.setTextSize(contentSize);
        content.setTextColor(Color.parseColor(contentColor));
        content.setGravity(contentLeft ? Gravity.START : Gravity.CENTER);
        content.setPadding(0, padding, 0, padding);
        root.addView(content);

        LinearLayout buttons = new LinearLayout(getActivity());
        Button cancel = new Button(getActivity());
        cancel.setText("取消");
        cancel.setVisibility(ismCancelHide ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onContinueCancelClick != null) {
                    onContinueCancelClick.onCancelClicked(cancel.getText().toString());
                }
                dismissAllowingStateLoss();
            }
        });
        Button sure = new Button(getActivity());
        sure.setText(mSureStr);
        sure.setTextColor(Color.parseColor(mSureColor));
        if (mSuredrawabe != null) {
            sure.setBackground(mSuredrawabe);
        }
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onContinueCancelClick != null) {
                    onContinueCancelClick.onContinueClicked(mSureStr);
                }
                dismissAllowingStateLoss();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(sure, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        return root;
    }

    /** FY_SMALL_DIALOG is 280dp wide; FY_ADAPTIVE_DIALOG takes 85% of the screen's width. */
    @Override
    public void onStart() {
        super.onStart();
        int width = "FY_SMALL_DIALOG".equals(type) ? dp(280)
                : (int) (getResources().getDisplayMetrics().widthPixels * 0.85f);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
    }

    public void setContentSize(int contentSize) {
        this.contentSize = contentSize;
    }

    public void setContentColor(String contentColor) {
        this.contentColor = contentColor;
    }

    public void setContentLeft(boolean contentLeft) {
        this.contentLeft = contentLeft;
    }

    public void setIsmCancelHide(boolean ismCancelHide) {
        this.ismCancelHide = ismCancelHide;
    }

    public void setmSureStr(String mSureStr) {
        this.mSureStr = mSureStr;
    }

    public void setmSureColor(String mSureColor) {
        this.mSureColor = mSureColor;
    }

    public void setmSuredrawabe(Drawable mSuredrawabe) {
        this.mSuredrawabe = mSuredrawabe;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOnContinueCancelClick(OnContinueCancelClick onContinueCancelClick) {
        this.onContinueCancelClick = onContinueCancelClick;
    }

    public interface OnContinueCancelClick {
        void onContinueClicked(String str);

        void onCancelClicked(String str);
    }
}
