/*
 * Pairs one OnThreadTask with a worker thread and an optional modal progress dialog. The task
 * object carries the tips text and the backPressed flag that the UI side and the worker side
 * share.
 */
package com.lanveria.util.php;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Runs ott.onThreadRun on a worker thread behind a progress dialog showing ott.tips (none when
 * tips is empty), then ott.onAfterUIRun on the UI thread. With enableAbort, the back key sets
 * ott.backPressed, calls ott.onUIBackPressed and closes the dialog; onAfterUIRun is then skipped.
 */
public class SyncTaskSimpleWrap {
    private final Activity context;
    private final OnThreadTask ott;
    private final boolean enableAbort;

    public SyncTaskSimpleWrap(Activity context, OnThreadTask ott, boolean enableAbort) {
        this.context = context;
        this.ott = ott;
        this.enableAbort = enableAbort;
    }

    public void execute() {
        final ProgressDialog dialog;
        // A finishing activity gets no dialog either. Without a dialog there is no cancel path, so
        // onAfterUIRun always runs.
        if (!TextUtils.isEmpty(ott.tips) && !context.isFinishing()) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(ott.tips);
            dialog.setCancelable(enableAbort);
            // Touches outside never cancel, so only the back key can, and only when enableAbort is
            // true.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    ott.backPressed = true;
                    ott.onUIBackPressed();
                }
            });
            dialog.show();
        } else {
            dialog = null;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ott.onThreadRun();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After a cancel the dialog is already gone, hence the isShowing check.
                        // The worker thread is never interrupted and runs to its end.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (!ott.backPressed) {
                            ott.onAfterUIRun();
                        }
                    }
                });
            }
        }).start();
    }
}
