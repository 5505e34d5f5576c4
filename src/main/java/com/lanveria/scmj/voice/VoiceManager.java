/*
 * Singleton front end that routes voice requests to a recording service and a playback service.
 * Start-record, play and stop-audio requests are posted as messages to each service's handler, so
 * they run on that handler's looper thread. stopRecord instead calls the recording service
 * directly and blocks the caller. deleteAllFiles clears the temporary recording folder and loose
 * aac/amr files from storage, and release frees both services' media objects.
 */
package com.lanveria.scmj.voice;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanveria.constant.GlobalData;
import com.lanveria.engine.made.SystemInfo;

import java.io.File;

/**
 * 语音管理器，用于管理所有语音播放相关操作
 * 
 */
public class VoiceManager {
	private static VoiceManager mInstance;
	private static final byte[] mLock = new byte[0];// 线程锁
	private VoiceService mVoiceService;
	private VoicePlayService mVoicePlayService;
	public static VoiceManager getInstance() {
		// Every call takes the lock, so only one instance is built; the thread making the first
		// call also gives the recording handler its looper.
		synchronized (mLock) {
			if(null == mInstance){
				mInstance = new VoiceManager();
			}
		}
		return mInstance;
	}
	private VoiceManager(){
		init();
	}
	private void init(){
		mVoiceService = new VoiceService();
		mVoicePlayService = new VoicePlayService();
	}
	public void startRecord(RecordOnCompleleListener recordListener, final int maxDuration) {
		Handler handler = mVoiceService.getVoiceHandler();
		Message msg = handler.obtainMessage(VoiceService.START_RECORD);
		// maxDuration travels in arg1 and is later passed to MediaRecorder.setMaxDuration, which
		// takes milliseconds.
		msg.arg1 = maxDuration;
		msg.obj = recordListener;
		msg.sendToTarget();
	}
	public void stopRecord(RecordOnCompleleListener recItem){
		mVoiceService.stopRecord(recItem);
	}
	public void stopAudio() {
		Handler handler = mVoicePlayService.getVoiceHandler();
		handler.sendEmptyMessage(VoicePlayService.STOP_AUDIO);
	}
	public void playAudio(String fileName, VoicePlayCompletionListener listener){
		VoiceBeanPlay bean = new VoiceBeanPlay(fileName, listener);
		Handler handler = mVoicePlayService.getVoiceHandler();
		Message msg = handler.obtainMessage(VoicePlayService.PLAY_AUDIO);
		msg.obj = bean;
		msg.sendToTarget();
	}
	/**
	 * 清除所有的本地文件
	 */
	public void deleteAllFiles() {
		Log.i("mahjong", "Delete voice files");
		// 同时清除存放的暂时语音文件
		final File dir = new File(SystemInfo.getOuterStoragePath() + File.separator + "." 
				+ GlobalData.packageName + "/im" + VoiceConstant.DIR_VOICE_CHAT_TEMP);
		if (dir.exists() && dir.isDirectory()) {
			final File[] files = dir.listFiles();
			// This is the same directory VoiceService records into ("/im" plus
			// DIR_VOICE_CHAT_TEMP), so pending recordings are removed too.
			for (int i = 0; i < files.length; i++) {
				final File f = files[i];
				if (f.isFile()) {
					f.delete();
				}
			}
		}
		// 清除本地文件
		final File path = new File(SystemInfo.getOuterStoragePath() + File.separator + "."+ GlobalData.packageName);
		if (path.exists() && path.isDirectory()) {
			final File[] files = path.listFiles();
			for (File f : files) {
				if (f.isFile()) {
					String name = f.getName();
					// Takes the text after the last dot, so "clip.v2.amr" gives "amr"; a name with
					// no dot yields the whole name.
					String suffix = name.substring(name.lastIndexOf(".") + 1);
					if ((suffix.equals("aac") || suffix.equals("amr"))) {
						f.delete();
					}
				}
			}
		}
	}
	/*
	 * 资源释放
	 */
	public void release() {
		if (null != mVoiceService) {
			mVoiceService.release();
		}
		if (null != mVoicePlayService) {
			mVoicePlayService.release();
			
		}
	}
}
