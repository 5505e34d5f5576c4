/*
 * Abstract callback holding background work, a UI follow-up step, a back-press handler, and shared
 * size, tips and abort-flag fields.
 */
package com.lanveria.util.php;

import java.io.IOException;

abstract public class OnThreadTask {
    public int size;
    public String tips;
    public volatile boolean backPressed=false;
    abstract public void onThreadRun() throws IOException;
    abstract public void onAfterUIRun();
    abstract public void onUIBackPressed();
}
