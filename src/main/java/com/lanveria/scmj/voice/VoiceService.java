/*
 * Records microphone audio to AMR-NB files in the hidden voice_chat_temp folder and reports the
 * result through RecordOnCompleleListener. A START_RECORD message stores the listener, builds a
 * fresh recorder with a unique output file and starts it. stopRecord later stops and releases that
 * recorder, measures the elapsed time, and hands back size, duration and path, or an empty result
 * for short or unreadable recordings. The recorder, the file and the start time are instance state
 * shared between these two steps, so a start must come before its stop.
 */
package com.lanveria.scmj.voice;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.lanveria.constant.GlobalData;
import com.lanveria.engine.made.SystemInfo;
import com.lanveria.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.UUID;

/**
 * 
 * 语音录音，Serevice
 * 
 */
public class VoiceService implements MediaRecorder.OnInfoListener{
	
	/** 开始录制语音 */
	public static final int START_RECORD = 0x01;
	/** 停止录制语音 */
	public static final int STOP_RECORD = 0x02;
	/**
	 * Created without a looper argument, so it runs on the looper of the thread that constructs
	 * this service.
	 */
	public VoiceRecordHandler mHandler = new VoiceRecordHandler(this);


	private RecordOnCompleleListener mRecordListener;
	private MediaRecorder mMediaRecorder;
	private File mRecAudioDirPath;
	private File mRecAudioTmpFile;
	private String mRecAudioFileName = "recaudio";
	private final static String TAG = "VoiceService";
	private long mStartTime;
	private long mEndTime;
	private boolean bHasRelease = false;

	private void deleteAudioTmpFile() {
		if (mRecAudioTmpFile != null && mRecAudioTmpFile.exists()) {
			mRecAudioTmpFile.delete();
		}
	}
	private void initRecorder(int maxDuration) {
		LogUtils.d(TAG,"初始化录音");
		try {
			//录音存储路径在外部存储下
			mRecAudioDirPath = new File(SystemInfo.getOuterStoragePath() + File.separator + "."+ GlobalData.packageName+VoiceConstant.IM_PATH_NAME+VoiceConstant.DIR_VOICE_CHAT_TEMP);
			if (!mRecAudioDirPath.exists()) {
				mRecAudioDirPath.mkdirs();
			}
			// A recorder left from an earlier round is reset and released before a new one is
			// made, so each recording gets a new instance.
			if(mMediaRecorder  == null ){
				mMediaRecorder = new MediaRecorder();
			}else{
				mMediaRecorder.reset();
				mMediaRecorder.release();
				mMediaRecorder = null;
				mMediaRecorder = new MediaRecorder();
			}
			if(bHasRelease){
				release();
			}
			mMediaRecorder.reset();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setAudioEncodingBitRate(5600);
			mMediaRecorder.setOnInfoListener(this);
			mMediaRecorder.setMaxDuration(maxDuration);
			// 录音文件保存的路径
			mRecAudioFileName = UUID.randomUUID().toString().toUpperCase().replaceAll("-", "").trim();
			mRecAudioTmpFile = createTempFile(mRecAudioFileName,
					VoiceConstant.IM_FILE_SUFFIX, mRecAudioDirPath);
			mMediaRecorder.setOutputFile(mRecAudioTmpFile.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			// No recording starts on a half-set recorder; stopRecord reports an empty one.
			release();
		}
	}
	
	/**
	 * 到达最长录音时间时调用
	 * @param recItem
	 */
	private void recordingTimeEnd(RecordOnCompleleListener recItem) {
		LogUtils.d(TAG,"录音完成");
	}

	private void startRecord() {
		LogUtils.d(TAG,"开始录音");
		try {
			mStartTime = 0;
			if (null != mMediaRecorder) {
				mMediaRecorder.prepare();
				mMediaRecorder.start();
				mStartTime = new Date().getTime();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public File createTempFile(String prefix, String suffix, File directory)
			throws IOException {
		// A null suffix falls back to .tmp and a null directory to java.io.tmpdir; the file name
		// is exactly prefix plus suffix with nothing added, so uniqueness comes from the caller's
		// prefix.
		if (suffix == null)
			suffix = ".tmp";

		if (directory == null) {
			String tmpDir = System.getProperty("java.io.tmpdir", ".");
			directory = new File(tmpDir);
		}

		File result;
		do {
			result = new File(directory, prefix + suffix);
		} while (!result.createNewFile());

		return result;
	}

	/**
	 * 
	 * 获取录音的数据（byte数组）length = 文件大小
	 * 
	 * @return
	 */
	public byte[] getAudioData() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = new FileInputStream(mRecAudioTmpFile);
			// Copies the whole file in 512-byte reads, so the array length equals the file size;
			// either failure returns null.
			byte[] buffer = new byte[512];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Handler getVoiceHandler() {
		return mHandler;
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		LogUtils.d(TAG,"what:"+what+" extra:"+extra);
		//到达最长录音时间
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			recordingTimeEnd(mRecordListener);
			mRecordListener = null;
		}
	}

	public void release() {
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		bHasRelease = true;
	}
	public synchronized void stopRecord(RecordOnCompleleListener recItem) {
		LogUtils.d(TAG,"停止录音");
		try {
			// Recording continues for half a second after the request, and that time counts toward
			// the duration measured below.
			Thread.sleep(500);
			mEndTime = 0;
			if (null != mMediaRecorder) {
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mEndTime = new Date().getTime();
			}
			long time = (mEndTime - mStartTime);
			// Recordings under one second are discarded: stopping 300 ms after start gives about
			// 800 ms and an empty result. With no recorder, mEndTime stays 0, so the difference is
			// at most 0 and the empty result is reported too.
			if (time < 1000) {
				deleteAudioTmpFile();
				if (null != recItem) {
					recItem.onComplete(0, 0, "");
				}
				LogUtils.d(TAG,"无效文件");
			} else {
				byte[] audioData = getAudioData();
				if (audioData == null) {
					deleteAudioTmpFile();
					if (null != recItem) {
						recItem.onComplete(0, 0, "");
					}
					LogUtils.d(TAG,"无效文件");
				} else {
					if (null != recItem) {
						// 录音文件路径
						String vfilepath = mRecAudioDirPath + "/"
								+ mRecAudioFileName
								+ VoiceConstant.IM_FILE_SUFFIX;
						recItem.onComplete(audioData.length, time, vfilepath);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			mRecordListener = null;
		}
		// This also runs after a caught exception, so the recorder is dropped and the next
		// START_RECORD builds a new one.
		release();
	}

	public static class VoiceRecordHandler extends Handler {
		private WeakReference<VoiceService> mVoiceService;

		public VoiceRecordHandler(VoiceService voiceService) {
			mVoiceService = new WeakReference<VoiceService>(voiceService);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			VoiceService service = mVoiceService.get();
			if(null == service ){
				return ;
			}
			if (msg == null)
				return;
			switch (msg.what) {
		    // 开始录音
			case START_RECORD:
				// Init and start run back to back on this handler's thread; if init fails and
				// releases the recorder, startRecord finds it null and skips starting.
				service.mRecordListener = (RecordOnCompleleListener) msg.obj;
				service.bHasRelease = false;
				service.initRecorder(msg.arg1);
				service.startRecord();
				break;
			default:
				break;
			}
		}

	}
}
