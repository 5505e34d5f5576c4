/*
 * Takes image requests as JSON, downloads each picture on a background thread, saves it plus a
 * 200x200 scaled copy prefixed "k_" under the activity's image path, and reports each outcome to
 * Lua as a "DownLoadImage" event. The shared Vector picInfBeans holds both waiting and running
 * requests. downloadImageOne queues a request and calls downloadImage. downloadImage starts the
 * first bean not yet marked loaded. When that download finishes, its UI callback calls
 * sendImageName, which removes the bean, then calls downloadImage again to pick up the next bean.
 */
package com.lanveria.entity.images;

import android.graphics.Bitmap;
import android.util.Log;

import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.common.php.PHPPost;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONObject;

public class DownloadImageQueue {
	private Vector<PicInfBean> picInfBeans = null;

	public DownloadImageQueue(){
		picInfBeans = new Vector<PicInfBean>();
	}
	
	public void downloadImageOne(String imageInfo){
		try {
			JSONObject jsonResult = new JSONObject(imageInfo);
			String imageName = jsonResult.getString("ImageName");
			String imageUrl = jsonResult.getString("ImageUrl");
			
			// A URL of 5 or fewer characters or a name under 5 characters is reported as a failure
			// and never queued.
			if (imageUrl.length() > 5 && imageName.length() >= 5) {
				PicInfBean bean = new PicInfBean();
				bean.setLoad(false);
				bean.setSavesucess(false);
				bean.setName(imageName);
				bean.setUrl(imageUrl);
				bean.setTimes(0);
				// A name already in the list is not added again, but downloadImage still runs
				// below.
				boolean flag = true;
				for(PicInfBean tbean:picInfBeans){
					if(imageName.equals(tbean.getName())){
						flag = false;
						break;
					}
					
				}
				if(flag){
					picInfBeans.add(bean);
				}
				
				Log.d("mahjong", "DownloadImageOne add one : " + picInfBeans.size());
				// With more than 10 beans, a new request waits until a finishing download calls
				// downloadImage.
				if (picInfBeans.size() <= 10) {
					downloadImage();
				}
			} else {
				sendImageName(false, imageName);
			}
		} catch (Exception e) {
			sendImageName(false, null);
		}
	}
	
	private void downloadImage(){
		for(final PicInfBean bean:picInfBeans){
			
			// Marking the bean loaded before starting keeps later calls from launching it twice.
			if(!bean.isLoad()){
				bean.setLoad(true);
				final AppActivity mActivity = AppActivity.mActivity;				
				final String imageName = bean.getName();				
				final String imageUrl = bean.getUrl();
				
				ThreadTask.start(mActivity, "", false,  new OnThreadTask() {			
					@Override
					public void onThreadRun() {
						Log.d("mahjong", "downloadImage onThreadRun "+ imageName);
						Log.d("mahjong", "downloadImage onThreadRun bean.getName() "+ bean.getName());
						Bitmap bitmap = null;
						bitmap = PHPPost.loadPic(imageUrl);
						if (bitmap != null) {
							SDTools.saveBitmap(mActivity, mActivity.getImagePath(), imageName, bitmap);
							boolean scaledSaved = SDTools.saveBitmap_scale(mActivity,
									mActivity.getImagePath(), "k_" + imageName, bitmap,
									200, 200);
							// Success depends only on the scaled save; a null bitmap leaves it
							// false.
							bean.setSavesucess(scaledSaved);
							if (!bitmap.isRecycled()){
								bitmap.recycle();								
							}

						}
					}

					
					@Override
					public void onAfterUIRun() {
						Log.d("mahjong", "downloadImage onAfterUIRun bean.getName() "+ bean.getName());
						sendImageName(bean.savesucess(), imageName);
						downloadImage();
					}

					
					@Override
					public void onUIBackPressed() {
						
					}
				});
				// Each call starts at most one download.
				break;
			}
		}
	}
	
	public void sendImageName(
			final boolean savesucess, final String imageName) {
		Log.d("mahjong", "sendImageName : " + savesucess);
		if (savesucess) {
			Log.d("mahjong", "sendImageName sucess : " + imageName);
		}
		// A JSON parse failure passes a null name, so nothing is removed.
		if(imageName!=null){
			for(PicInfBean bean:picInfBeans){
				if(imageName.equals(bean.getName())){
					picInfBeans.remove(bean);
					break;
				}
			}
		}
		AppActivity.mActivity
				.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						if (savesucess) {
							TreeMap<String, Object> map = new TreeMap<String, Object>();
							map.put("ImageName", imageName);
							JsonUtil json = new JsonUtil(map);
							String imageJson = json.toString();
							HandMachine.getHandMachine().luaCallEvent("DownLoadImage",
									imageJson);
						} else {
							// On failure Lua gets a null payload, without the image name.
							HandMachine.getHandMachine().luaCallEvent("DownLoadImage",
									null);
						}
							
					}
				});
	}
}
