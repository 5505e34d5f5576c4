/*
 * Shows a web popup without animation over the game activity and forwards links from its page to
 * the game's Lua side. The constructor builds and configures the WebView. show() loads
 * StaticParameter.huodongUrl plus the given query string at once and normally shows the layout
 * with a progress dialog. Client-api scheme links close the popup and become a JSON jump event for
 * Lua, unless a SIM check refuses one jump value. close() hides the layout in one step and
 * notifies Lua and LanveriaAPI.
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
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lanveria.entity.common.LanveriaProgressDialog;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.scmj.GameActivity;
import com.lanveria.scmj.R;
import com.lanveria.scmj.constant.ConstantValue;
import com.lanveria.util.CommonUtils;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.ToastUtils;
import com.solmelor.data.LanveriaAPI;
import com.solmelor.data.StaticParameter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.TreeMap;

public class SubHuodongPopuWindow extends PopupWindowBase
{
    
    private Activity context;
    private RelativeLayout huodongLayout = null;
    private WebView helpWebView = null;
    /**
     * 活动界面的参数
     */
    private String huodongInfo;
    private String mid;
    private boolean needToClearHistory = false;
    /**
     * 活动界面进度条
     */
    private LanveriaProgressDialog proDialog = null;
    
    public SubHuodongPopuWindow(Activity activity, String info, String mid) {
        context = activity;
        huodongInfo = info;
        this.mid = mid;
        initView();
        proDialog = new LanveriaProgressDialog(activity);
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    @Override
    protected void initView()
    {
        // Attached over the activity's existing content at full size, and afterwards only shown or
        // hidden.
        huodongLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.huodong_popu_layout, null);
        context.addContentView(huodongLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        helpWebView = (WebView) huodongLayout.findViewById(R.id.fanxing_webview);
        // 通过反射将webview设置为软件渲染层
        try
        {
            // If setLayerType cannot be found or called, the exception is printed and the WebView
            // keeps its default layer type.
            Method method = helpWebView.getClass().getMethod("setLayerType", int.class, Paint.class);
            if (method != null)
            {
                method.invoke(helpWebView, View.LAYER_TYPE_SOFTWARE, null);
            }
            
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        
        // Caching starts off and the stored cache is cleared, so the first load is fetched fresh;
        // show() turns caching on only when mid changes.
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
        webSettings.setDefaultTextEncodingName("utf-8");
        // The close button closes the popup directly; it never steps back through the page history
        // first.
        Button back = (Button) huodongLayout.findViewById(R.id.close_js);
        
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                close();
            }
        });
        // When refreshLoginActivityFlag is 1 the WebView does not take focus; show() handles the
        // same flag by keeping the popup hidden.
        if (ConstantValue.refreshLoginActivityFlag != 1)
        {
            helpWebView.requestFocus();
        }
        helpWebView.setDownloadListener(new WebViewDownLoadListener());
        helpWebView.setWebViewClient(new WebViewClient()
        {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Log.i("huodong", url);
                if (url.startsWith("lanveria-client-api:"))
                {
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
    
    public static void synCookies(Context context)
    {
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
    }
    
    private void startGame(String url)
    {
        
        int jumpKeyIndex = url.indexOf("jump=");
        int jumpParamIndex = url.indexOf("jump_param=");
        String jump = "";
        String jump_param = "";
        // The URL starts with the scheme prefix, so a found key is never at index 0. Example:
        // "...?jump=a&jump_param=b=1&c=2" gives jump "a" and jump_param "b=1&c=2", since only jump
        // stops at the next '&'.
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
        // Only this jump value is gated: when getSimType does not return 1, a toast is shown and
        // no Lua event is sent. The caller has already closed the popup before this check runs.
        if (jump.equals("buyCoinsForActivityMM"))
        {
            if (CommonUtils.getSimType(context) != 1)
            {
                ToastUtils.showToast(context, "该活动仅支持移动用户");
                return;
            }
        }
        // Both fields are always present in the JSON, possibly as empty strings.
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
    public void show(String api, String newMid)
    {
        // huodongInfo is replaced on every call. A changed mid turns caching on and drops history;
        // otherwise the earlier cache mode stays. The stored mid must be non-null, because equals
        // is called on it.
        huodongInfo = api;
        if (!mid.equals(newMid))
        {
            helpWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            helpWebView.clearHistory();
            mid = newMid;
        }
        // A flag value of 1 is consumed here: the page still loads, but the popup stays hidden
        // with no progress dialog, and the flag goes back to 0 so only one show() is affected.
        if (ConstantValue.refreshLoginActivityFlag == 1)
        {
            huodongLayout.setVisibility(View.GONE);
            ConstantValue.refreshLoginActivityFlag = 0;
        }
        else
        {
            huodongLayout.setVisibility(View.VISIBLE);
            proDialog.show();
        }
        helpWebView.clearView();
        // Loads right away, with no animation; for example, base "BASE?x=1" and api "uid=7" give
        // "BASE?x=1&uid=7".
        helpWebView.loadUrl(new StringBuilder(String.valueOf(StaticParameter.huodongUrl))
                .append("&").append(huodongInfo).toString());
    }
    
    private class WebViewDownLoadListener implements DownloadListener
    {
        
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                String mimetype, long contentLength)
        {
            // Downloads are not done in the WebView; the URL goes to an ACTION_VIEW intent so
            // another app can open it.
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(i);
            
        }
    }
    
    /** 弹框没有动画, anim 不起作用 */
    public boolean close(int anim) {
        return close();
    }

    /**
     * Returns false when the popup is already hidden. Otherwise, with no animation to wait for,
     * Lua gets activityClose, the dialog is dismissed and the layout hidden in one step;
     * isInActivity and the plugin sprite are left untouched.
     */
    public boolean close() {
        
        if (huodongLayout.getVisibility() == View.GONE)
            return false;
        
        GameActivity.mActivity.runOnLuaThread(new Runnable() {
            
            @Override
            public void run()
            {
                HandMachine.getHandMachine().luaCallEvent("activityClose", "");
            }
        });
        if (proDialog != null)
        {
            proDialog.dismiss();
        }
        huodongLayout.setVisibility(View.GONE);
        LanveriaAPI.closed();
        return true;
    }
    
}
