package com.jalvolia.zoom.sdk;

final class PriorityThread extends Thread
{
	private Runnable target;

	PriorityThread(Runnable target)
	{
		super();
		this.target = target;
	}

	@Override
	public final void run()
	{
		setPriority(Thread.MIN_PRIORITY);
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
		target.run();
	}
};
