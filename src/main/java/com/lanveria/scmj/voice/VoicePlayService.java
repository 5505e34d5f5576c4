/*
 * Plays recorded voice files through a single MediaPlayer on the main looper, driven by PLAY_AUDIO
 * and STOP_AUDIO messages that VoicePlayHandler forwards to the private play and stop methods.
 * Each play attaches a listener that receives state 1 when the file ends, 2 when reading it fails,
 * or 3 when stopAudio interrupts it. The static stopPlay flag is set while a play is in progress
 * and cleared on those outcomes and on release. Playback raises the music stream to at least half
 * its maximum and restores the earlier level on completion.
 */
package com.lanveria.scmj.voice;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanveria.scmj.GameActivity;
import com.lanveria.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 
 * 语音回放，Serevice
 * 
 */
public class VoicePlayService {
	/** 播放语音 */
	public static final int PLAY_AUDIO = 0x03;
	/** 停止播放语音 */
	public static final int STOP_AUDIO = 0x04;
	public static boolean stopPlay = false;
	/**
	 * Bound to the main looper, so play and stop requests, including the blocking prepare(), run
	 * on the UI thread.
	 */
	public Handler mHandler = new VoicePlayHandler(Looper.getMainLooper(), this);
	
	private final static String TAG = "VoicePlayService";
	private MediaPlayer mMediaPlayer;
	private VoicePlayCompletionListener mListener;
	private AudioManager mAudioManager;
	private int tempVolume;
	private int halfMaxVolume;

	private void playAudio(final String path, final VoicePlayCompletionListener listener) {
		LogUtils.d(TAG,"开始播放录音 路径："+path);
		try {
			stopPlay = true;
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			}
			// A new play while another is running drops the old listener without calling it and
			// replaces the player with a fresh one.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				mMediaPlayer.reset();
				if (mListener != null) {
					mListener = null;
				}
				mMediaPlayer.release();
				mMediaPlayer = null;
				mMediaPlayer = new MediaPlayer();
			}
			mListener = listener;
			if (mAudioManager == null) {
				if (GameActivity.mActivity != null) {
					mAudioManager = (AudioManager) GameActivity.mActivity
							.getSystemService(Context.AUDIO_SERVICE);
				}
			}
			int maxVoiceVolume = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Half the maximum, rounded: a maximum of 15 gives 8, and a maximum of 7 gives 4.
			halfMaxVolume = (int) (maxVoiceVolume * 0.5 + 0.5);
			// Saved so the completion callback can put the user's own level back.
			tempVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// 音量低于最大音量的一半时，调高到一半
			if (tempVolume < halfMaxVolume) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						halfMaxVolume, AudioManager.FLAG_PLAY_SOUND);
			}
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			File audioFile = new File(path);
			FileInputStream fis = new FileInputStream(audioFile);
			mMediaPlayer.setDataSource(fis.getFD());
			fis.close();
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							LogUtils.d(TAG,"播放完毕");
							// 恢复原始音量
							if (tempVolume < halfMaxVolume) {
								mAudioManager.setStreamVolume(
										AudioManager.STREAM_MUSIC,
										tempVolume, AudioManager.FLAG_PLAY_SOUND);
							}
							mp.stop();
							mp.reset();
							mListener = null;
							// Reports to the listener captured for this play, because mListener
							// has already been cleared just above.
							if (listener != null) {
								listener.playCompletion(1, "播放完毕");
							}
							stopPlay = false;
						}
					});
		} catch (IOException e) {
			// Only IOException is caught here. The player goes back to idle for the next call, the
			// listener gets state 2 and the playing flag is cleared.
			e.printStackTrace();
			mMediaPlayer.reset();
			mListener = null;
			if (listener != null) {
				listener.playCompletion(2, "文件读取失败");
			}
			stopPlay = false;
		}

	}

	/**
	 * 停止当前正在播放的录音
	 */
	private void stopAudio() {
		LogUtils.d(TAG,"停止播放录音");
		if (mMediaPlayer == null)
			return;
		// If a player exists but is idle, no callback fires and only the flag is cleared.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			if (mListener != null) {
				mListener.playCompletion(3, "停止播放录音");
				mListener = null;
			}
		}
		stopPlay = false;
	}
	public Handler getVoiceHandler() {
		return mHandler;
	}

	public void release() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		stopPlay = false;
	}

	public static class VoicePlayHandler extends Handler {
		private static WeakReference<VoicePlayService> mVoicePlayService;

		public VoicePlayHandler(Looper looper, VoicePlayService voicePlayService) {
			super(looper);
			mVoicePlayService = new WeakReference<VoicePlayService>(voicePlayService);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The service is held weakly, so messages that arrive after it has been collected are
			// ignored.
			VoicePlayService service = mVoicePlayService.get();
			if (service == null) // 对象已回收
				return;
			if (msg == null)
				return;
			switch (msg.what) {
			case PLAY_AUDIO:
				// 播放语音
				VoiceBeanPlay bean = (VoiceBeanPlay) msg.obj;
				service.playAudio(bean.path, bean.listener);
				break;
			case STOP_AUDIO:
				service.stopAudio();
				break;
			default:
				break;
			}
		}
	}

}
