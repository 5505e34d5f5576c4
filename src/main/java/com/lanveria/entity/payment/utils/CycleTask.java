/*
 * Runs a countdown on a background thread and delivers each tick through a Handler to one
 * OnCountListener. setCycleTimes fixes the interval and the starting count. start resets the count
 * and launches CountThread. The thread decrements the shared count field, sleeps, then posts a
 * message. The handler reports the field's value at handling time and calls onFinish once it
 * reaches zero.
 */
package com.lanveria.entity.payment.utils;

import android.os.Handler;
import android.os.Message;

public class CycleTask {
	private static final int MSG_TIME_ON=1000;
	private static final int MSG_START_FAILED=1002;
	
	private int count=0;//计数
	private int sleepTime=0;//每次计数的间隔
	private boolean isRunning=false;//正在运行
	private OnCountListener listener;//回调
	private int constCount;
	/**
	 * Bound to the looper of the thread that constructs this object, so callbacks run on that
	 * thread; returning false leaves other message codes unhandled.
	 */
	private Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			boolean result=true;
			if(msg.what==MSG_TIME_ON){
				if(listener!=null){
					listener.onCount(count);
					if(count<=0){
						listener.onFinish();
					}
				}
			}
			else if(msg.what==MSG_START_FAILED){
				if(listener!=null){
					listener.onFail();
				}
			}
			else{
				result=false;
			}
			return result;
		}
	});//handler

	public void setCycleTimes(int sleepTime,int count){
		this.sleepTime=sleepTime;
		this.count=count;
		this.constCount=count;
	}
	
	private void resetCount(){
		count=constCount;
	}
	
	public void setOnCountListener(OnCountListener l){
		this.listener=l;
	}

	/**
	 * A start while the thread is still running does not restart the count, but onStart still
	 * fires.
	 */
	public void start(){
		System.out.println(isRunning);
		if(!isRunning){
			resetCount();
			countThread=new CountThread();
			countThread.start();
		}
		if(listener!=null)
			listener.onStart();
	}
	
	public interface OnCountListener{
		public void onCount(int count);
		public void onStart();
		public void onFinish();
		public void onFail();
	}
	private Thread countThread;
	public class CountThread extends Thread{

		@Override
		public void run() {
			isRunning=true;
			// With count 3 and sleepTime 1000, count becomes 2, 1 and 0, each followed by a
			// one-second sleep and a message, so listeners see 2, 1, 0 and then onFinish. An
			// interrupt sends the failure code instead of a tick, but the loop continues.
			while(count>0){
				count--;
				System.out.println("running count--");
				try {
					Thread.sleep(sleepTime);
					handler.sendEmptyMessage(MSG_TIME_ON);
				} catch (InterruptedException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_START_FAILED);
				}
			}//while
			isRunning=false;
		}
		
	}
}
