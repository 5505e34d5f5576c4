/*
 * Stores the tips text on the task, then builds and executes a SyncTaskSimpleWrap on the UI thread
 * with the abort option.
 */
package com.lanveria.util.php;

import android.app.Activity;

final public class ThreadTask {
    public static void start(final Activity context,String tips,final boolean enableAbort,final OnThreadTask ott){
        ott.tips=tips;
        
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new SyncTaskSimpleWrap(context,ott,enableAbort).execute();
            }
        });
    }
}
