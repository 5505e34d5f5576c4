/*
 * Carries a file path and its completion listener as one message object for the playback handler.
 */
package com.lanveria.scmj.voice;

/**
 * 播放声音，所需对象
 * 
 */
public class VoiceBeanPlay {

	public VoiceBeanPlay(String path,VoicePlayCompletionListener listener) {
		super();
		this.path = path;
		this.listener = listener;
	}
	
	/** 文件路径 */
	public String path;
	
	/** 播放完成的回调接口 */
	public VoicePlayCompletionListener listener;
}
