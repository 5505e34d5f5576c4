/*
 * Reports a download or unzip step's outcome through onSuccess or onFail.
 */
package com.lanveria.scmj.download;

public interface ICallback {
	public void onSuccess();
	public void onFail();
}
