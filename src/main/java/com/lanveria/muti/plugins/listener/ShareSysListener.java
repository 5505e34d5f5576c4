/*
 * Reacts to GodSDK share results by showing a short toast for cancel, error and completion. Only
 * completion produces a "MutiShare" Result. That result goes to the listener stored by shareWeChat
 * if one was set, and otherwise to the plugin's shareCallback.
 */
package com.lanveria.muti.plugins.listener;

import android.app.Activity;
import android.widget.Toast;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.ShareListener;
import com.lanveria.muti.inteface.IResultListener;
import com.lanveria.muti.plugins.GodSDKPlugin;

public class ShareSysListener implements ShareListener {
	private Activity mActivity;
	private GodSDKPlugin mGodSdkPlugin;
	/**
	 * Static, so the listener set by shareWeChat is shared by every instance and stays until it is
	 * replaced.
	 */
	private static IResultListener resultListener;

	public ShareSysListener(Activity activity, GodSDKPlugin plugin) {
		mActivity = activity;
		mGodSdkPlugin = plugin;
	}

	@Override
	public void onCancel(CallbackStatus status, String platform, int hashCode) {
		Toast.makeText(mActivity, "分享取消", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onComplete(CallbackStatus status, String platform, int hashCode) {
		Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
		// Without a plugin only the toast is shown, even when a static listener is set.
		if (mGodSdkPlugin != null) {
			IResultListener.Result result = new IResultListener.Result(
					"MutiShare",
					mGodSdkPlugin.getPluginId(), true, "分享成功");
			result.setSuccess(true);
			result.setTipable(true);
			if (resultListener != null) {
				resultListener.onResult(result);
			} else {
				mGodSdkPlugin.shareCallback(result);
			}
		}
	}

	@Override
	public void onError(CallbackStatus status, String platform, int hashCode) {
		Toast.makeText(mActivity, "分享错误", Toast.LENGTH_SHORT).show();
	}

	public static void shareWeChat(Activity activity, String shareMsg,
			IResultListener iResultListener) {
		// Only stores the listener for the next completed share. The activity and message are not
		// used.
		resultListener = iResultListener;
	}
}
