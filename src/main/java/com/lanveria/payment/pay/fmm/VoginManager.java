/*
 * Runs an SMS payment in three stages. pay packs the request parameters into an XML body and shows
 * a progress dialog. request posts that body on a background AsyncTask through sendHttp and, back
 * on the main thread, reads the target number and message text from the XML answer, then asks the
 * user to confirm before the SMS is sent. The static fields carry the answer and the receiver
 * between these stages, and pay must run first because it sets application.
 */
package com.lanveria.payment.pay.fmm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.telephony.SmsManager;
import android.util.Xml;
import android.view.View;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BDialogUtil;
import com.lanveria.payment.util.BProgressDialogUtil;
import com.lanveria.payment.util.BUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 短信支付管理类
 */
public class VoginManager {
	/** 短信发送成功广播标定 */
	protected static final String SMS_SUCCESS_ACTION = "com.lanveria.payment.pay.woqin.sms_success";
	/**
	 * Taken once at class load and used both to split and to send the message.
	 */
	static SmsManager mSmsManager = SmsManager.getDefault();
	/**
	 * Application context set by pay; request reads it for the receiver registration and the
	 * dialog's button strings.
	 */
	static Context application;
	static BroadcastReceiver receiver;
	/**
	 * Filled from the server's SendContent and SendNumber elements in onPostExecute and read later
	 * by okDeal when the user confirms.
	 */
	static String sendContent = "";
	static String receiveNum = "";

	/**
	 * 支付
	 */
	public static void pay(Context context,
			HashMap<String, String> params, final LanveriaPayResultCallback callback) {

		application = context.getApplicationContext();
		String version = params.get("gameVersion");  //游戏版本
		String putChannelID = params.get("channelID");  //支付渠道号
		String packageId = params.get("packageId");  //包ID
		String serviceID = params.get("serviceID");  //业务ID
		// amt is in yuan and becomes fen, truncated by the int cast: "6" gives 600.0 and then
		// "600". A missing or non-numeric amt throws here, before any dialog is shown.
		String price = String.valueOf((int) (Float.parseFloat(params.get("amt")) * 100)); //计费点 单位分
		String ua = BUtility.getDeviceName(); //设备型号
		String extData = BUtility.getResult(params, "order"); //订单id
		String httpUrl = params.get("httpurl");

		String xmlData = "<?xml version='1.0' encoding='UTF-8'?><request><body><Version>"
				+ version
				+ "</Version>"
				+ "<PutChannelID>"
				+ putChannelID
				+ "</PutChannelID>"
				+ "<Imsi>"
				+ BUtility.getImsi(context)
				+ "</Imsi>"
				+ "<Imei>"
				+ BUtility.getImei(context)
				+ "</Imei>"
				+ "<PackageId>"
				+ packageId
				+ "</PackageId>"
				+ "<ServiceID>"
				+ serviceID
				+ "</ServiceID>"
				+ "<Price>"
				+ price
				+ "</Price>"
				+ "<UA>"
				+ ua
				+ "</UA>"
				+ "<ExtData>" + extData + "</ExtData></body></request>";

		BDebug.d("VoginManager", "xml  " + xmlData);
		// The progress dialog stays up until onPostExecute closes it.
		BProgressDialogUtil.showDialog(context, null,
				BConstant.getLoadingAlert(context, "loadalert"));
		request(context, xmlData, httpUrl, callback, params);
	}

	/**
	 * 请求接口获取短信信息
	 */
	public static void request(final Context context, final String xml,
			final String url, final LanveriaPayResultCallback callback, final HashMap<String, String> params) {

		AsyncTask<Object, String, String> task = new AsyncTask<Object, String, String>() {

			@Override
			protected String doInBackground(Object... params) {
				// The posted body and address come from the captured xml and url, not from the
				// execute arguments.
				return sendHttp(xml, url);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				BProgressDialogUtil.closeDialog(context);
				// A cancelled task shows no dialog and calls no callback. sendHttp returns ""
				// rather than null on errors, so failures still go on into parsing.
				if (!isCancelled() && !(result == null)) {
					System.out.println("result  " + result);
					// Nothing of an earlier payment's answer is kept.
					receiveNum = "";
					sendContent = "";
					try {
						XmlPullParser parser = Xml.newPullParser();
						parser.setInput(new StringReader(result));

						int eventType = parser.getEventType();
						// Walks every event, and when SendNumber or SendContent appears more than
						// once the last one wins. nextText moves the parser to that element's end
						// tag, and next continues from there.
						while (eventType != XmlPullParser.END_DOCUMENT) {
							switch (eventType) {
								case XmlPullParser.START_DOCUMENT:
									break;
								case XmlPullParser.START_TAG:
									String tempString = parser.getName();
									if ("SendNumber".equals(tempString)) {
										receiveNum = parser.nextText();
									}
									if ("SendContent".equals(tempString)) {
										sendContent = parser.nextText();
									}
									break;
								case XmlPullParser.END_TAG:
									break;
							}
							eventType = parser.next();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A parse error clears only the content; receiveNum may already be set,
						// but the empty content still leads to the failure branch below.
						sendContent = "";
					}
					BDebug.d("VoginManager", "SendContent   " + sendContent
							+ "  " + receiveNum);
					// A failed request (sendHttp gives "") or an answer that is not valid XML or lacks
					// the number or the text ends the payment as failed; no SMS is offered.
					if (receiveNum.equals("") || sendContent.equals("")) {
						if (callback != null) {
							callback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, "");
						}
						return;
					}
					// Shows the amount in yuan exactly as given in amt, not the fen price that was
					// sent to the server.
					String content ="使用短信支付"+params.get("amt")+"元，购买"+BUtility.getResult(params, "desc");
					final BDialogUtil dialogUtil = new BDialogUtil(context, true);
					 dialogUtil.showDialog(BConstant.getWeixinAlert(context,
							 "prompt"), content, application.getResources().getString(
							 android.R.string.cancel), application.getResources().getString(
							 android.R.string.ok), new BDialogUtil.IDealDialog() {
						@Override
						public void okDeal(View v) {
							// All parts share this one PendingIntent, so each part's send result
							// arrives as a separate SMS_SUCCESS_ACTION broadcast to the receiver
							// below.
							PendingIntent sentIntent = PendingIntent.getBroadcast(
									context, 0, new Intent(SMS_SUCCESS_ACTION), PendingIntent.FLAG_IMMUTABLE);
							final List<String> messages = mSmsManager.divideMessage(sendContent);
							receiver = new BroadcastReceiver() {
								// Counts the parts still awaited. With three parts, two OK results
								// bring it to 1 and the third brings it to 0, which ends in
								// success. A failure on the second part skips the decrement and
								// ends in failure at once, and later broadcasts no longer reach
								// the unregistered receiver.
								int unsent = messages.size();

								// One answer per part: the first failed part, or the last part
								// sent, ends the payment once.
								@Override
								public void onReceive(Context context, Intent intent) {
									boolean sent = getResultCode() == Activity.RESULT_OK;
									if (sent && --unsent > 0) {
										return;
									}
									application.unregisterReceiver(this);
									if (callback != null) {
										if (sent) {
											callback.onSuccess(LanveriaPayResultCodes.STATUS_SUCCESS, "");
										} else {
											callback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, "");
										}
									}
								}
							};
							// Registered before the first send, so no part's result can arrive
							// before the receiver is listening.
							application.registerReceiver(receiver, new IntentFilter(
									SMS_SUCCESS_ACTION));
							for (String text : messages) {
								mSmsManager.sendTextMessage(receiveNum, null,
										text, sentIntent, null);
							}
						}

						@Override
						public void cancleDeal(View v) {
							if (callback != null) {
								callback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, "");
							} else {
								// Without a callback, the cancel is recorded through
								// PayDataUtility instead.
								PayDataUtility.setPtype("3");
								PayDataUtility.addPayData("reback", "", "");
							}
						}
					});
				}
			}
		};
		task.execute(new Object());
	}

	public static String sendHttp(String xml, String url) {
		URL u = null;
		HttpURLConnection con = null;
		StringBuffer buffer = new StringBuffer();
		try {
			u = new URL(url);
			con = (HttpURLConnection) u.openConnection();
			// A timeout of 0 means the connect attempt waits without limit.
			con.setConnectTimeout(0);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type:",
					"application/x-www-form-urlencoded");
			con.setRequestProperty("content-type", "text/xml;charset=UTF-8");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.getOutputStream().write(xml.getBytes("UTF-8"));
			con.getOutputStream().flush();
			con.getOutputStream().close();
			InputStream in = con.getInputStream();
			InputStreamReader ireader = new InputStreamReader(in, "UTF-8");
			BufferedReader reader = new BufferedReader(ireader);
			String temp = null;
			// Each line gets a trailing newline. The method never returns null: it gives either
			// the answer text or "" after a bad URL or an I/O error, which includes HTTP error
			// statuses that make getInputStream throw.
			while ((temp = reader.readLine()) != null) {
				buffer.append(temp).append("\n");
			}
			reader.close();

		} catch (MalformedURLException e) {
			return "";
		} catch (IOException e) {
			return "";
		}
		return buffer.toString();
	}
}
