package com.lanveria.scmj.download;

/**
 * Unlike ICallback, failures are split by cause. Every callback except onSucceed and onFailed
 * carries a detail message.
 */
public interface ICallBackListener {

	/**
	 * This method be called when download succeed
	 */
	public void onSucceed();
	
	/**
	 * This method be called when download failed
	 */
	public void onFailed();
	
	/**
	 * This method be called the network is not available or occurs other http errors
	 * @param msg more detail information  
	 */
	public void onNetWorkError(String msg);
	
	/**
	 * This method be called if a json error occurred during parsing json data
	 * @param msg more detail information
	 */
	public void onJsonError(String msg);
	
	/**
	 * Receives a detail message, like the error callbacks.
	 */
	public void onAbort(String msg);
	/**
	 * This method be called on a user defined error
	 * @param code error code
	 * @param msg more detail information
	 */
	public void onUserDefineError(int code, String msg);

	
}
