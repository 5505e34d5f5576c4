package com.lanveria.scmj.voice;

/**
 * 录音完成回调
 * 
 */
public interface RecordOnCompleleListener{

	/**
	 * Implementers also get onComplete(0, 0, "") when a recording is too short or cannot be read.
	 */
	void onMaxDuration();

	/**
	 * 录音完成回调
	 * 
	 * @param size
	 *            文件大小（字节）
	 * @param duration
	 *            时长（毫秒）
	 * @param path
	 *            文件路径
	 */
	void onComplete(int size, long duration, String path);
}
