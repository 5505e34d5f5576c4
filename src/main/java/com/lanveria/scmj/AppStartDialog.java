/*
 * Splash dialog built from R.layout.app_start_dialog.
 */
package com.lanveria.scmj;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * 启动画面：全屏、无标题，盖住游戏界面，直到 lua 调 closeStartScreen。返回键不关闭它。
 */
public class AppStartDialog extends Dialog {

    public AppStartDialog(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Neither the back key nor a touch outside dismisses it; it goes away only through an
        // explicit dismiss.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_start_dialog);
        // Set after the content view so the window fills the screen instead of taking the dialog's
        // default size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
