/*
 * Wraps one shared CycleTask as a process-wide countdown that ticks once per second, 30 ticks by
 * default. isLimiting reports whether a countdown is running. setOnCountListener installs an
 * adapter that forwards each tick to the caller's listener and updates isLimiting from the task's
 * callbacks. startCount starts the task and sets isLimiting true. Ticks arrive through the task's
 * Handler, so listener calls run on that handler's thread.
 */
package com.lanveria.entity.payment.utils;

public class Counter {
	private static final int DEFAULT_COUNT=30;
	private static Counter instance;
	private int count=0;//计数
	private OnCountListener listener;
	private CycleTask cycleTask;
	private boolean isLimiting=false;
	
	private Counter(){
		cycleTask=new CycleTask();
		setCount(DEFAULT_COUNT);
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static Counter getInstance(){
		if(instance==null){
			instance=new Counter();
		}
		return instance;
	}
	
	/**
	 * Also reconfigures the task with a 1000 ms interval, so a count of 30 gives 30 one-second
	 * ticks. The task's constCount is replaced too, so the next start counts from this value.
	 */
	public void setCount(int count)
	{
		this.count=count;
		cycleTask.setCycleTimes(1000, count);
	}
	
	public boolean isLimiting(){
		return isLimiting;
	}
	public void setOnCountListener(OnCountListener l)
	{
		this.listener=l;
		cycleTask.setOnCountListener(new CycleTask.OnCountListener() {
			
			@Override
			public void onStart() {
				isLimiting=true;
				System.out.println("getCount onStart");
			}
			
			@Override
			public void onFinish() {
				isLimiting=false;
				System.out.println("getCount onFinish");
			}
			
			@Override
			public void onFail() {
				System.out.println("getCount onFail");
				
			}
			
			@Override
			public void onCount(int count) {
				// Clearing isLimiting on a zero count only happens here when a caller listener is
				// present; onFinish clears it in either case.
				if(listener!=null){
					listener.onCount(count);
					if(count<=0){
						isLimiting=false;
					}
					System.out.println("count = "+count);
				}
			}
		});
	}
	
	/**
	 * Ticks never change Counter.count, only setCount does, so the reset to 30 matters only after
	 * setCount was given zero or less.
	 */
	public void startCount(){
		if(count<=0)
			setCount(DEFAULT_COUNT);
		cycleTask.start();
		// Without a listener from setOnCountListener, SimpleCountListener still clears isLimiting when the count
		// runs out.
		if(listener==null){
			cycleTask.setOnCountListener(new SimpleCountListener());
		}
		isLimiting=true;
	}
	
	public interface OnCountListener{
		public void onCount(int count);
	}
	
	public class SimpleCountListener implements CycleTask.OnCountListener{

		@Override
		public void onStart() {
			isLimiting=true;
			System.out.println("getCount onStart");
		}

		@Override
		public void onCount(int count) {
			if(count<=0){
				isLimiting=false;
			}
			System.out.println("count = "+count);
		}

		@Override
		public void onFinish() {
			isLimiting=false;
			System.out.println("getCount onFinish");
		}

		@Override
		public void onFail() {
		}

	}
}
