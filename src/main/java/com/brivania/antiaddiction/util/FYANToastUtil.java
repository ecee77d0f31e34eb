/*
 * Shows short centred custom toasts, using a shared timestamp to drop any toast requested within
 * two seconds of the last one shown. The second show overload builds the same kind of toast from
 * another layout and hands no Toast back.
 */
package com.brivania.antiaddiction.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivania.core.utils.FYResUtils;

/**
 * Toast提示工具类
 */

public class FYANToastUtil {
    /**
     * Time of the last call that isFastClick let through; it starts at 0, so the first call always
     * passes.
     */
    private static long lastClickTime;

    public static void show(Activity activity, String userMsg) {
        // The throttle check runs before the null check, so a call with a null activity that
        // passes it still starts a new two-second window.
        if (!isFastClick()) {//防止连续点击toast重复出现
            if (activity == null) {
                return;
            }
            View toastRoot = activity.getLayoutInflater().inflate(FYResUtils.getLayoutId("fyan_toast_view"), null);
            TextView msgView = toastRoot.findViewById(FYResUtils.getId("fyShowErrorMsg"));
            msgView.setText(userMsg);
            Toast toastStart = new Toast(activity);
            // 4 dp converted to pixels and used as the vertical offset from centre.
            int padding = XDisplayUtil.dpToPxInt(activity, 4);//Toast显示间隔高度
            toastStart.setGravity(Gravity.CENTER, 0, padding);
            toastStart.setDuration(Toast.LENGTH_SHORT);
            toastStart.setView(toastRoot);
            toastStart.show();
        }
    }

    // 只构建Toast，不调用show()
    public static void show(Activity activity, Context context, String userMsg) {
        if (activity == null) {
            return;
        }
        View toastRoot = activity.getLayoutInflater().inflate(FYResUtils.getLayoutId("fy_toast_view"), null);
        TextView msgView = toastRoot.findViewById(FYResUtils.getId("fyShowErrorMsg"));
        msgView.setText(userMsg);

        Toast toastStart = new Toast(context);
        int padding = XDisplayUtil.dpToPxInt(activity, 4);//Toast显示间隔高度
        toastStart.setGravity(Gravity.CENTER, 0, padding);
        toastStart.setDuration(Toast.LENGTH_SHORT);
        toastStart.setView(toastRoot);
    }

    /**
     * Returns true when the gap since lastClickTime is above 0 and under 2000 ms. Otherwise it
     * records the current time and returns false, so the window counts from the last allowed call.
     * For example, calls at 0, 1500 and 2500 ms return false, true and false.
     */
    public static boolean isFastClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) > 0 && (currentClickTime - lastClickTime) < 2000) {
            flag = true;
        } else {
            flag = false;
            lastClickTime = currentClickTime;
        }
        return flag;
    }
}
