/*
 * Runs a demonstration ThreadPoolExecutor. It has 2 core threads, at most 10 threads, a 50-slot
 * queue and a discard-oldest policy. main submits ten tasks 2 ms apart. Each task prints, sleeps
 * one second, prints again, then clears its data. Ten seconds after the last submission, main
 * calls shutdownNow.
 */
package com.galdario.nrp.cal;

import java.io.Serializable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CachedThreadPoolIssue {

	private static int produceTaskSleepTime = 2;

	private static int consumeTaskSleepTime = 1000;

	private static int produceTaskMaxNumber = 10;

	public static void main(String[] args)
	{
		// With 10 tasks and a 50-slot queue, the queue never fills. So only the 2 core threads run
		// and the tasks finish about two per second, because extra threads start only once the
		// queue is full.
		ThreadPoolExecutor threadPool = new ThreadPoolExecutor(2, 10, 3, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(50), new ThreadPoolExecutor.DiscardOldestPolicy());

		for (int i = 1; i <= produceTaskMaxNumber; i++){
			try{
				String task = "task@ " + i;
				System.out.println("put " + task);
				threadPool.execute(new ThreadPoolTask(task));

				Thread.sleep(produceTaskSleepTime);

			}
			catch (Exception e){
				e.printStackTrace();
			}
		}


		try
		{
			Thread.sleep(10000);
			System.out.println("threadPool.shutdownNow");
			threadPool.shutdownNow();
			threadPool = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public static class ThreadPoolTask
			implements Runnable, Serializable
	{
		private static final long serialVersionUID = 0L;

		private Object threadPoolTaskData;

		ThreadPoolTask(Object tasks){this.threadPoolTaskData = tasks;}

		public void run()
		{
			System.out.println("start .." + this.threadPoolTaskData);
			try
			{
				Thread.sleep(CachedThreadPoolIssue.consumeTaskSleepTime);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			System.out.println("end .." + this.threadPoolTaskData);

			this.threadPoolTaskData = null;
		}

		public Object getTask() {
			return this.threadPoolTaskData;
		}


	}

}
