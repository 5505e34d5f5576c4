/*
 * Path pieces that, joined under the app's hidden storage folder, form the voice directory, plus
 * the suffix given to recordings.
 */
package com.lanveria.scmj.voice;

/**
 * 语音常量
 * 
 */
public interface VoiceConstant {
	
	/** 语音暂时暂存的目录地址 */
	public static final String DIR_VOICE_CHAT_TEMP = "/data/voice_chat_temp";
	
	public static final String IM_PATH_NAME = "/im";
	
	/** IM 接收的文件的后缀 */
	public static final String IM_FILE_SUFFIX = ".amr";
	
	public static final String PLAY_VOICE_OVER = "native_stopPlayVoice";
}
