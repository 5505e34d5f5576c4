package com.lanveria.scmj.voice;

/**
 * 播放文件完成回调接口
 * 
 */
public interface VoicePlayCompletionListener {
	
	/**
	 * 播放完成回调方法
	 * 
	 * @param state
	 *            播放状态 1：播放结束 2：播放失败 3：停止播放
	 * @param msg
	 *            描述
	 */
	void playCompletion(int state, String msg);
}
