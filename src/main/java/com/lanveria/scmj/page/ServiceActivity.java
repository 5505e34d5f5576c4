/*
 * Shows a full-screen WebView panel over the game activity, sliding it in and out with animations
 * and reporting load and close events to Lua through GlobalUtils.commonToCallLua. The constructor
 * reads the panel type from JSON, registers an activity-result listener and calls initView, which
 * picks a layout and margins by type and wires the WebView clients. show plays the enter animation
 * and only when it ends calls loading to fetch the page; close hides the panel through release.
 * The isAniming flag makes show and close ignore each other while an animation runs, and gallery
 * picks requested by the page return through the static listener to the static filePathCallback.
 */
package com.lanveria.scmj.page;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanveria.constant.GlobalData;
import com.lanveria.engine.made.AppActivity;
import com.lanveria.entity.common.AnimationExecuter;
import com.lanveria.entity.common.LanveriaProgressDialog;
import com.lanveria.plugin.PluginManager;
import com.lanveria.scmj.Game;
import com.lanveria.scmj.GameActivity;
import com.lanveria.scmj.R;
import com.lanveria.util.GlobalUtils;
import com.solmelor.client.Client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专门用来处理服务窗口，打开关闭动画，资源加载
 *
 */
public class ServiceActivity extends PopupWindowBase{

    private Activity context;
    private Button btnBack;
    /**
     * Static so the WebChromeClient can store the page's pending chooser callback and the
     * activity-result listener can answer it later; it is set to null after each answer so a
     * callback is only answered once.
     */
    public static ValueCallback<Uri[]> filePathCallback;
    private WebView serviceWebView = null;
    private FrameLayout serviceLayout = null;
    private LanveriaProgressDialog proDialog = null;
    /**
     * True while an open or close animation is running; close returns false while it is set, so a
     * second close during the slide is ignored.
     */
    private boolean isAniming = false;
    /**
     * Panel type from the constructor JSON; initView, close and show compare it against "login",
     * "webview" and "webviewNoBackKey", and any other value gets the default layout with no extra
     * setup.
     */
    String serviceType = "";
    /**
     * Host of the last URL passed to loading; shouldOverrideUrlLoading keeps navigation inside the
     * WebView only when the target host matches it.
     */
    private String pageHost = null;
    private static PreferenceManager.OnActivityResultListener onActivityResultListener;
    /**
     * Request code shared by the gallery intent in onShowFileChooser and the check at the top of
     * the result listener, so results for other requests are passed over.
     */
    private static final int filePickCode = 2007;

    /**
     * 初始化服务窗口,为打开网页做准备
     *
     * @param activity Activity
     */
    public ServiceActivity(Activity activity, JSONObject jsonObject) {
        // The listener is stored in a static field and registered with Game before anything else,
        // so results arriving while the panel is open are routed here; each construction replaces
        // the static reference.
        onActivityResultListener = new PreferenceManager.OnActivityResultListener() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                // 处理从相册选择图片的结果
                if (requestCode != filePickCode)
                    return false;
                // A cancelled pick or missing data falls through to the code below, which answers
                // the callback with null so the page's file input is released.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String path = data.getDataString();
                    // 多选时图片通过ClipData返回
                    ClipData clipData = null;
                    Uri[] uris = null;
                    // getClipData is only called from Jelly Bean on; on older systems clipData
                    // stays null and only the single data string is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        clipData = data.getClipData();
                    // With multiple selection the URIs arrive in ClipData, one array slot per
                    // item; the URIs passed on are the picked ones, unchanged.
                    if (clipData != null) {
                        uris = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            Bitmap bitmap = ImageSizeCompress(item.getUri());
                            if (bitmap != null) {
                                Bitmap bitmapMass = ImageMassCompress(bitmap);
                                bitmap.recycle();
                                bitmapMass.recycle();
                            }
                            uris[i] = item.getUri();
                        }
                    }
                    // Prefers the ClipData array; otherwise wraps the single data string in a
                    // one-element array, for example one picked image gives uris of length 1.
                    // Returning true marks the result as handled.
                    if ((uris != null || path != null) && filePathCallback != null) {
                        if (uris == null)
                            uris = new Uri[]{Uri.parse(path)};
                        try {
                            filePathCallback.onReceiveValue(uris);
                        } catch (RuntimeException r) {
                        }
                        filePathCallback = null;
                        return true;
                    }
                }
                // Any RuntimeException thrown by the callback, including when no callback is
                // pending, is swallowed so the activity-result dispatch keeps going.
                try {
                    filePathCallback.onReceiveValue(null);
                } catch (RuntimeException r) {
                }
                filePathCallback = null;
                return false;
            }
        };
        // Registration happens before serviceType is read and the view is built, so the listener
        // exists even if initView fails later.
        Game.addOnActivityResultListener(onActivityResultListener);
        // 初始化成员
        context = activity;
        // getString throws when "type" is missing, which is caught and leaves serviceType as the
        // empty string.
        if (jsonObject != null) {
            try {
                serviceType = jsonObject.getString("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (serviceType == null) {
            serviceType = "";
        }
        // initView must run after serviceType is set because it chooses the layout by that value;
        // proDialog is created afterwards, before any page can finish loading.
        initView();
        proDialog = new LanveriaProgressDialog(activity);
    }

    /**
     * Re-encodes the bitmap as JPEG starting at quality 100 and, while the encoded size in whole
     * kilobytes is above 100, resets the buffer and encodes again with quality lowered by 10 each
     * pass, then decodes the buffered bytes into a new Bitmap.
     */
    private Bitmap ImageMassCompress(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        int options = 100;
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        if (options < 0) {
            options = 50;
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm);
    }

    /**
     * Decodes the image in two passes: the first only reads its dimensions, the second decodes
     * pixels with a sample size chosen so the image is no larger than the screen. A fresh stream
     * is opened for the second pass because the first decode has consumed the first one. Any
     * exception returns null.
     */
    private Bitmap ImageSizeCompress(Uri uri) {
        InputStream in = null;
        InputStream in2 = null;
        Bitmap bmp = null;
        try {
            in = Game.mActivity.getContentResolver().openInputStream(uri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, opts);
            // 获取屏幕的宽和高
            DisplayMetrics dm = Game.mActivity.getResources().getDisplayMetrics();
            int windowHeight = dm.heightPixels;
            int windowWidth = dm.widthPixels;
            // 计算缩放比例
            int scaleH = (int) Math.ceil(opts.outHeight / (float) windowHeight);
            int scaleW = (int) Math.ceil(opts.outWidth / (float) windowWidth);
            int scale = Math.max(scaleH, scaleW);

            // A scale of 1 or less leaves inSampleSize at its default, so images that already fit
            // are decoded at full size.
            if (scale > 1) {
                opts.inSampleSize = scale;
            }
            opts.inJustDecodeBounds = false;
            in2 = Game.mActivity.getContentResolver().openInputStream(uri);
            bmp = BitmapFactory.decodeStream(in2, null, opts);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed in finally, so they are released whether the decode
            // succeeded or returned null early.
            try {
                if (in != null) {
                    in.close();
                }
                if (in2 != null) {
                    in2.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bmp;
    }

    /**
     * 加载网页资源
     *
     * @param url String
     */
    private void loading(String url) {
        // Called only from the end of the show animation; the progress dialog is shown here and
        // dismissed by onPageFinished or onReceivedError.
        if (context.getWindow().getDecorView() != null) {
            if (proDialog != null) {
                proDialog.show();
            }
            serviceLayout.setVisibility(View.VISIBLE);
            serviceWebView.clearView();
            // The host is captured before loading so the WebViewClient can compare later
            // navigations with it; for the "permission" key there is no host, so pageHost is null
            // and every link except about:blank goes to the system browser.
            pageHost = Uri.parse(url).getHost();
            // The literal "permission" is a key, not a URL: it loads a built-in HTML text
            // explaining the camera, phone and storage permissions instead of fetching a page.
            if (url.equals("permission")) {
                serviceWebView.loadData("相机权限<br/><br/>1. 我们访问您的摄像头是为了向您提供拍摄图片功能。<br/><br/>" +
                        "2. 我们会采用符合业界标准的安全防护措施来保护您的个人信息安全，避免遭到未经授权的访问、公开披露、使用、" +
                        "修改、损坏或丢失。我们努力使用各种合理的制度、技术、程序以及物理层面的措施来保护您的个人信息，包括但" +
                        "不限于防火墙、加密（例如SSL）、去标识化或匿名化处理、访问控制措施等。 <br/><br/>" +
                        "3. 您可以通过\"设置—权限设置\"逐项查看您上述个人信息的访问权限开启状态，并可以决定开启或关闭这些权限（我们会指引您在您的设备系" +
                        "统中完成设置）。开启这些权限即代表您授权我们可以收集和使用这些个人信息来实现上述的功能，关闭这些权限即代表您取消了这些授权，则我们" +
                        "将不再继续收集和使用您的这些个人信息，也无法为您提供上述与这些授权所对应的功能。您关闭权限的决定不会影响此前基于您的授权所进行的个人" +
                        "信息的处理。<br/><br/>" +
                        "4. 您可以查看《星河隐私政策》以获得更详细的隐私政策信息。<br/><br/><br/>" +
                        "电话权限<br/><br/>" +
                        "1. 我们访问您的手机状态是为了方便了解您设备的本机识别码权限。<br/><br/>" +
                        "2. 我们会采用符合业界标准的安全防护措施来保护您的个人信息安全，避免遭到未经授权的访问、公开披露、使用、" +
                        "修改、损坏或丢失。我们努力使用各种合理的制度、技术、程序以及物理层面的措施来保护您的个人信息，包括但" +
                        "不限于防火墙、加密（例如SSL）、去标识化或匿名化处理、访问控制措施等。 <br/><br/>" +
                        "3. 您可以通过\"设置—权限设置\"逐项查看您上述个人信息的访问权限开启状态，并可以决定开启或关闭这些权限（我们会指引您在您的设备系" +
                        "统中完成设置）。开启这些权限即代表您授权我们可以收集和使用这些个人信息来实现上述的功能，关闭这些权限即代表您取消了这些授权，则我们" +
                        "将不再继续收集和使用您的这些个人信息，也无法为您提供上述与这些授权所对应的功能。您关闭权限的决定不会影响此前基于您的授权所进行的个人" +
                        "信息的处理。<br/><br/>" +
                        "4. 您可以查看《星河隐私政策》以获得更详细的隐私政策信息。<br/><br/><br/>" +
                        "存储空间权限<br/><br/>" +
                        "1. 我们访问您的存储空间是为了向您提供保存图片、分享图片功能。获取日志路径需要使用该功能。<br/><br/>" +
                        "2. 我们会采用符合业界标准的安全防护措施来保护您的个人信息安全，避免遭到未经授权的访问、公开披露、使用、" +
                        "修改、损坏或丢失。我们努力使用各种合理的制度、技术、程序以及物理层面的措施来保护您的个人信息，包括但" +
                        "不限于防火墙、加密(例如SSL)、 去标识化或匿名化处理、访问控制措施等。<br/><br/>" +
                        "3. 您可以通过\"设置-权限设置\"逐项查看您上述个人信息的访问权限开启状态，并可以决定开启或关闭这些权限(我们会指引您在您的设备系" +
                        "统中完成设置)。开启这些权限即代表您授权我们可以收集和使用这些个人信息来实现上述的功能，关闭这些权限即代表您取消了这些授权，则我们" +
                        "将不再继续收集和使用您的这些个人信息，也无法为您提供上述与这些授权所对应的功能。您关闭权限的决定不会影响此前基于您的授权所进行的个人" +
                        "信息的处理。 <br/><br/>" +
                        "4. 您可以查看《星河隐私政策》以获得更详细的隐私政策信息。", "text/html", "utf-8");
            } else {
                serviceWebView.loadUrl(url);
            }
            // Set after the load is started.
            GameActivity.mActivity.stopRender = true;
        }
    }

    /**
     * 关闭服务窗口释放成员和一些资源
     */
    private void release() {
        // 返回按钮与返回键关闭时没有Lua的key, 不回调
        if (closeKey != null) {
            GlobalUtils.commonToCallLua(closeKey, "");
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "webviewClosed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GlobalUtils.commonToCallLua("onWebViewCall", jsonObject.toString());
        // Hiding the layout here, before any close animation starts, also makes a later close see
        // GONE and return false.
        serviceLayout.setVisibility(View.GONE);
        PluginManager.getInstance().onHandMessage("MutiShowSprite", null, null);
        // Clears the flag that initView and show set to true, and dismisses any progress dialog
        // still showing from an unfinished load.
        GlobalData.isInActivity = false;
        if (proDialog != null) {
            proDialog.dismiss();
        }
    }

    @Override
    public boolean close(String key) {
        // The key is saved even when the close is ignored, so release later uses whatever key was
        // passed to the latest close call.
        closeKey = key;
        // Closing proceeds only when the panel is visible and no animation is running; otherwise
        // false tells the caller nothing was done.
        if ((serviceLayout.getVisibility() != View.GONE) && (!isAniming)) {
            if (proDialog != null) {
                proDialog.dismiss();
            }
            isAniming = true;
            release();
            // The login panel closes without an animation, so isAniming is cleared at once.
            if (serviceType.equals("login")) {// 登录类型，不展示动画
                isAniming = false;
                serviceLayout.clearAnimation();
            } else {
                // 执行关闭动画，动画结束清除动画效果,并做标记
                AnimationExecuter.execute(context, R.anim.acitivity_move_out, serviceLayout, new AnimationExecuter.AnimSimpleListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAniming = false;
                        serviceLayout.clearAnimation();
                    }
                });
            }
            return true;
        } else {// 已隐藏或正在执行动画时忽略
            return false;
        }
    }

    @Override
    protected void initView() {
        FrameLayout.LayoutParams layoutParams;
        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(context);
        // 根据页面修改加载布局类型
        View webServiceLayout;
        // The login type uses its own layout resource; all other types share the default one.
        if (serviceType.equals("login")) {
            webServiceLayout = inflater.inflate(R.layout.by_main_login, null);
        } else {
            webServiceLayout = inflater.inflate(
                    R.layout.by_main, null);
        }
        serviceLayout = (FrameLayout) webServiceLayout
                .findViewById(R.id.service_layout);
        serviceWebView = (WebView) serviceLayout
                .findViewById(R.id.service_webview);
        // "webview" drops the WebView margins and shows a back button whose click closes with a
        // null key, so no caller-specific Lua callback runs.
        if (serviceType.equals("webview")) {
            FrameLayout.LayoutParams webViewparams = (FrameLayout.LayoutParams) serviceWebView
                    .getLayoutParams();
            webViewparams.setMargins(0, 0, 0, 0);// 设置webView的上下左右四个边间距
            serviceWebView.setLayoutParams(webViewparams);
            btnBack = (Button) serviceLayout.findViewById(R.id.btn_back);
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close(null);
                }
            });
        } else if (serviceType.equals("webviewNoBackKey")) {
            FrameLayout.LayoutParams webViewparams = (FrameLayout.LayoutParams) serviceWebView
                    .getLayoutParams();
            webViewparams.setMargins(0, 0, 0, 0);// 设置webView的上下左右四个边间距
            serviceWebView.setLayoutParams(webViewparams);
        } else if (serviceType.equals("login")) {

            LinearLayout helpTop = (LinearLayout) serviceLayout.findViewById(R.id.help_top);
            LinearLayout helpBottom = (LinearLayout) serviceLayout.findViewById(R.id.help_bottom);
            LinearLayout helpLeft = (LinearLayout) serviceLayout.findViewById(R.id.help_left);
            LinearLayout helpRight = (LinearLayout) serviceLayout.findViewById(R.id.help_right);

            // Base spacing for a 1280x720 design; these values and the extra 240 on top and bottom
            // are used as LinearLayout weights, not pixel sizes.
            int margin_top = 70;
            int margin_bottom = 30;
            int margin_left = 225;
            int margin_right = 225;

            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            // 按 1280x720 的设计尺寸计算多出来的边距
            int marginWidth = 0;
            int marginHeight = 0;
            int tempHeight;
            // The comparison uses integer division, so most landscape screens take the else
            // branch. Example: 2400x1080 gives 1 < 1 false, tempHeight = 720*2400/1080 = 1600,
            // marginWidth = 320, so left and right get weight 160+225 = 385 while top gets 310 and
            // bottom 270.
            if(screenWidth/1280<screenHeight/720){
                tempHeight = 1280 * screenHeight / (screenWidth);
                marginHeight = tempHeight - 720;
            }else {
                tempHeight = 720 * screenWidth / (screenHeight);
                marginWidth = tempHeight - 1280;
            }
            helpTop.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    marginHeight / 2 + margin_top + 240));
            helpBottom.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    marginHeight / 2 + margin_bottom + 240));

            helpLeft.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    marginWidth / 2 + margin_left));
            helpRight.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    marginWidth / 2 + margin_right));
        }

        // The panel is added over the activity's existing content, full size, so it covers the
        // game view when visible.
        context.addContentView(webServiceLayout, layoutParams);
        // 界面微调，避免背景穿帮
        WebSettings settings = serviceWebView.getSettings();
        // 将图片调整到适合webView的大小
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);

        // 适应屏幕
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // 关闭内置缩放控件
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);

        settings.setDomStorageEnabled(true);
        // The app cache uses the application cache directory, taken from AppActivity rather than
        // from context.
        settings.setAppCachePath(AppActivity.getInstance().getApplicationContext().
                getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(false); // 不支持缩放

        // setSafeBrowsingEnabled exists only from Android O, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(false);
        }
        serviceWebView.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条覆盖在内容外侧
        serviceWebView.setVerticalScrollBarEnabled(false); // 隐藏垂直滚动条
        serviceWebView.setHorizontalFadingEdgeEnabled(false);// 去除水平边缘渐隐
        serviceWebView.setBackgroundColor(0);// 背景透明
        // Marks the app as showing this panel from construction on; release sets it back to false.
        GlobalData.isInActivity = true;

        settings.setDefaultTextEncodingName("utf-8");
        serviceWebView.requestFocus();
        // Both load outcomes send onWebViewDidFinishLoad to Lua, with result 1 on finish and 0 on
        // error, and dismiss the progress dialog shown by loading.
        serviceWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GlobalUtils.commonToCallLua("onWebViewDidFinishLoad", jsonObject.toString());
                proDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GlobalUtils.commonToCallLua("onWebViewDidFinishLoad", jsonObject.toString());
                proDialog.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Always returns true, so the WebView never handles a navigation on its own:
                // same-host URLs and about:blank are reloaded in place, everything else is handed
                // to an external viewer, and a missing handler is only logged.
                boolean isAboutBlank = url.equals("about:blank");
                // 页面带着 client 和 js2mobile 接口, 只在打开时的站点内跳转, 其他链接交给系统浏览器
                if (isAboutBlank || (pageHost != null && pageHost.equals(Uri.parse(url).getHost()))) {
                    view.loadUrl(url);
                } else {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
        serviceWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Ignores the page's chooser parameters and always opens the image gallery; the
                // result arrives in the listener under filePickCode.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                AppActivity.getInstance().startActivityForResult(galleryIntent, filePickCode);
                // Returning true tells the WebView the callback will be answered; the listener
                // must call it exactly once, which it does with URIs or null.
                ServiceActivity.filePathCallback = filePathCallback;
                return true;
            }
        });

        // Exposes two Java objects to page scripts under the names "client" and "js2mobile"; they
        // stay attached for every page loaded in this WebView.
        serviceWebView.addJavascriptInterface(new Client(Game.mActivity), "client");
        serviceWebView.addJavascriptInterface(new WebviewJsInterFace(), "js2mobile");
        if (context.getApplicationInfo() != null) {
            // Remote WebView debugging is turned on only for builds marked debuggable in the
            // application info.
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    @Override
    public void show(final String url) {
        // The panel is made visible before the enter animation so the animation has a visible view
        // to run on; the page itself is not loaded until the animation ends.
        serviceLayout.setVisibility(View.VISIBLE);
        serviceWebView.clearView();
        isAniming = true;
        GlobalData.isInActivity = true;
        AnimationExecuter.execute(context, R.anim.acitivity_move_in, serviceLayout, new AnimationExecuter.AnimSimpleListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                isAniming = false;
                // Loading after the animation keeps the progress dialog and page load from
                // starting mid-slide; isAniming is cleared first so close works once the panel is
                // in place.
                loading(url);
                serviceWebView.requestFocus();
                if (!serviceType.equals("webviewNoBackKey")) {
                    // For all types except "webviewNoBackKey" the WebView consumes the back key
                    // and does nothing, so back does not navigate the page history or close the
                    // panel.
                    serviceWebView.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // 拦截返回键
                            if (KeyEvent.KEYCODE_BACK == keyCode) {
                                return true;
                            }
                            return false;
                        }
                    });
                }
            }
        });
    }
}
