/*
 * Shows a full-screen web panel over the game activity, animates it in and out, and passes links
 * from the page to the game's Lua side. The constructor builds and configures the WebView once.
 * show() animates the layout in and only then calls loading(), which requests
 * StaticParameter.huodongUrl plus the given query string. The isAniming flag keeps close() from
 * starting while an animation runs, and release() does the teardown once the closing animation
 * ends.
 */
package com.lanveria.scmj.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lanveria.entity.common.AnimationExecuter;
import com.lanveria.entity.common.LanveriaProgressDialog;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.plugin.PluginManager;
import com.lanveria.scmj.GameActivity;
import com.lanveria.scmj.R;
import com.lanveria.scmj.constant.ConstantValue;
import com.lanveria.util.JsonUtil;
import com.solmelor.data.LanveriaAPI;
import com.solmelor.data.StaticParameter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.TreeMap;

/**
 * 活动界面
 */
@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
public class HuodongPopuWindow extends PopupWindowBase
{
    private FrameLayout huodongLayout = null;
    private WebView helpWebView = null;
    /**
     * 活动界面的参数
     */
    private String huodongInfo;
    private String mid;
    /**
     * 活动界面进度条
     */
    private LanveriaProgressDialog proDialog = null;
    // Set by loading() and consumed by the next onPageFinished, so history is cleared after the
    // new page has loaded; clearing before the load would leave the previous page as a back entry.
    private boolean needToClearHistory = false;
    private Activity context;
    /**
     * 是否在动画中，true则不能重复调用open跟close
     */
    private boolean isAniming = false;
    
    // initView() runs before proDialog is assigned, so the listeners it installs can only use the
    // dialog later, when events arrive; that is why they check it for null.
    public HuodongPopuWindow(Activity activity, String info, String mid) {
        context = activity;
        huodongInfo = info;
        this.mid = mid;
        initView();
        proDialog = new LanveriaProgressDialog(activity);
    }
    
    @SuppressWarnings({ "deprecation" })
    @Override
    protected void initView() {
        // The layout is added on top of the activity's content at full size; after this it is only
        // shown or hidden through its visibility.
        huodongLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.huodong_layout, null);
        context.addContentView(huodongLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        helpWebView = (WebView) huodongLayout.findViewById(R.id.huodong_webview);
        // 通过反射将webview设置为软件渲染层
        try {
            // Looked up by reflection; if setLayerType is missing, the exception is printed and
            // the WebView keeps its default layer type.
            Method method = helpWebView.getClass().getMethod("setLayerType", int.class, Paint.class);
            if (method != null) {
                method.invoke(helpWebView, View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Caching starts off and the stored cache, disk files included, is cleared, so the first
        // load is fetched fresh; loading() turns on LOAD_DEFAULT only when mid changes.
        helpWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        helpWebView.clearCache(true);
        helpWebView.clearView();
        helpWebView.clearHistory();
        WebSettings webSettings = helpWebView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);

        helpWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        helpWebView.setBackgroundColor(0x00000000);
        ConstantValue.isInActivity = true;
        webSettings.setDefaultTextEncodingName("utf-8");
        Button back = (Button) huodongLayout.findViewById(R.id.back);
        
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                // Back steps through the page history first. The panel only closes when there is
                // nothing left to go back to.
                // 设置了一键关闭时不再逐页后退
                if (helpWebView.canGoBack() && !StaticParameter.is_close_huodong)
                {
                    helpWebView.goBack();
                }
                else
                {
                    if (proDialog != null)
                    {
                        proDialog.dismiss();
                    }
                    // Only this back-button path raises updateactivityNum; each close that
                    // completes, this one included, also raises activityClose from release().
                    GameActivity.mActivity.runOnLuaThread(new Runnable() {
                        
                        @Override
                        public void run()
                        {
                            HandMachine.getHandMachine().luaCallEvent("updateactivityNum", "");
                            
                        }
                    });
                    PluginManager.getInstance().showSprite();
                    ConstantValue.isInActivity = false;
                    close();
                }
                
            }
        });
        helpWebView.requestFocus();
        helpWebView.setDownloadListener(new WebViewDownLoadListener());
        helpWebView.setWebViewClient(new WebViewClient() {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("huodong", url);
                if (url.startsWith("lanveria-client-api:"))
                {
                    // close() may return false when an animation is running or the panel is
                    // already hidden, but startGame still runs, so Lua gets the jump event either
                    // way.
                    close();
                    startGame(url);
                }
                else
                {
                    if (proDialog != null)
                    {
                        proDialog.show();
                    }
                    view.loadUrl(url);
                }
                return true;
            }
            
            @Override
            public void onPageFinished(WebView view, String url)
            {
                if (proDialog != null)
                {
                    proDialog.dismiss();
                }
                // Clears history once, on the first page finished after loading(), leaving the new
                // page as the only entry so the back button closes the panel instead of returning
                // to an earlier page.
                if (needToClearHistory)
                {
                    needToClearHistory = false;
                    helpWebView.clearHistory();
                }
                super.onPageFinished(view, url);
            }
        });
        huodongLayout.setFocusableInTouchMode(true);
    }
    
    // Static helper: starts cookie syncing and removes session cookies from the process-wide
    // CookieManager; it needs only a Context, not a panel instance.
    public static void synCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
    }
    
    private void startGame(String url)
    {
        // Example: "lanveria-client-api:x?jump=shop&jump_param=a=1&b=2" gives jump "shop" and
        // jump_param "a=1&b=2". jump stops at the next '&', while jump_param runs to the end of
        // the URL. A missing key leaves an empty string, and values are not URL-decoded.
        // "jump_param=" does not contain "jump=", so one search never matches the other key.
        int jumpKeyIndex = url.indexOf("jump=");
        int jumpParamIndex = url.indexOf("jump_param=");
        String jump = "";
        String jump_param = "";
        // The URL begins with the scheme prefix, so a real key is never at index 0 and the check
        // against 0 only separates found from not found.
        if (jumpKeyIndex > 0)
        {
            int amp = url.indexOf("&", jumpKeyIndex);
            int end = amp > 0 ? amp : url.length();
            jump = url.substring(jumpKeyIndex + 5, end);
        }
        if (jumpParamIndex > 0)
        {
            jump_param = url.substring(jumpParamIndex + 11, url.length());
        }
        
        // Both keys are always put in the JSON, possibly as empty strings.
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        map.put("jump", jump);
        map.put("jump_param", jump_param);
        
        JsonUtil statusJson = new JsonUtil(map);
        final String functionParams = statusJson.toString();
        
        GameActivity.mActivity.runOnLuaThread(new Runnable() {
            
            @Override
            public void run()
            {
                HandMachine.getHandMachine().luaCallEvent("ActivityGoFunction", functionParams);
                
            }
        });
    }
    
    @Override
    public void show(final String api, final String mid)
    {
        // The layout is made visible before the in-animation so the animation has something to
        // draw; the page is not requested until the animation ends, in loading().
        huodongLayout.setVisibility(View.VISIBLE);
        helpWebView.clearView();
        isAniming = true;
        AnimationExecuter.execute(context, StaticParameter.huodong_anim_in, huodongLayout, new AnimationExecuter.AnimSimpleListener() {

            @Override
            public void onAnimationEnd(Animation animation)
            {
                isAniming = false;
                loading(api, mid);
            }
            
        });
    }
    
    private void loading(String api, String mid){
        if (context.getWindow().getDecorView() == null)
        {
            return;
        }
        if (proDialog != null)
        {
            proDialog.show();
        }
        huodongInfo = api;
        // A mid that differs from the stored one turns caching on and drops history; with the same
        // mid the cache mode stays as before. The stored mid must be non-null, because equals is
        // called on it.
        if (!this.mid.equals(mid))
        {
            helpWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            helpWebView.clearHistory();
            this.mid = mid;
        }
        huodongLayout.setVisibility(View.VISIBLE);
        helpWebView.clearView();
        needToClearHistory = true;
        System.out.println(new StringBuilder(String.valueOf(StaticParameter.huodongUrl))
                .append("&").append(huodongInfo).toString());
        // Example: base "BASE?x=1" and api "uid=7" give "BASE?x=1&uid=7"; api is always joined
        // with '&', never '?'.
        helpWebView.loadUrl(new StringBuilder(String.valueOf(StaticParameter.huodongUrl))
                .append("&").append(huodongInfo).toString());
        GameActivity.mActivity.stopRender = true;
    }
    
    private class WebViewDownLoadListener implements DownloadListener
    {
        
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                String mimetype, long contentLength)
        {
            // The WebView does not download anything itself: the URL goes to an ACTION_VIEW intent
            // so another app on the device can open it.
            Log.d("mahjong", "活动是否需要下载，下载的地址 ： " + url);
            Log.d("mahjong", "活动是否需要下载，下载的大小 ： " + contentLength);
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(i);
            
        }
    }
    
    public boolean close() {
        return close(StaticParameter.huodong_anim_out);
    }

    /**
     * @param anim 关闭动画(见 AnimationExecuter), -1 为不执行动画
     */
    public boolean close(int anim) {
        // Returns false when the panel is hidden or an animation is running, so repeated taps
        // start at most one closing animation; otherwise release() runs only after the animation
        // ends.
        if (huodongLayout.getVisibility() == View.GONE || isAniming)
            return false;
        if (proDialog != null)
        {
            proDialog.dismiss();
        }
        isAniming = true;
        AnimationExecuter.execute(context, anim, huodongLayout, new AnimationExecuter.AnimSimpleListener() {

            @Override
            public void onAnimationEnd(Animation animation)
            {
                isAniming = false;
                release();
            }
            
        });
        return true;
    }
    
    // Final teardown after the closing animation: notifies Lua with activityClose, hides the
    // layout and the plugin sprite, clears isInActivity and reports the close through LanveriaAPI.
    private void release() {
        GameActivity.mActivity.runOnLuaThread(new Runnable() {
            
            @Override
            public void run()
            {
                HandMachine.getHandMachine().luaCallEvent("activityClose", "");
            }
        });
        huodongLayout.setVisibility(View.GONE);
        PluginManager.getInstance().hideSprite();
        ConstantValue.isInActivity = false;
        if (proDialog != null) {
            proDialog.dismiss();
        }
        LanveriaAPI.closed();
    }

}
