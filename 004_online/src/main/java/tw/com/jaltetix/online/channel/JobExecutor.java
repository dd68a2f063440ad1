/*
 * Runs each submitted job on a fixed thread pool that the first execute call creates. Because
 * execute is synchronized, concurrent first calls still create only one pool. Every pool thread is
 * named job-1, job-2 and so on in creation order.
 */
package tw.com.jaltetix.online.channel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A pool of poolSize threads (10 unless set); its threads do not keep the program alive.
 */
public class JobExecutor implements IJobExecutor {

	private int poolSize = 10;
	private ExecutorService executor;

	public synchronized void execute(Runnable job) {
		if (executor == null) {
			final AtomicInteger count = new AtomicInteger();
			executor = Executors.newFixedThreadPool(poolSize, new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "job-" + count.incrementAndGet());
					t.setDaemon(true);
					return t;
				}
			});
		}
		executor.execute(job);
	}

	/**
	 * poolSize is read only when the pool is created, so a value set after the first execute has
	 * no effect.
	 */
	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}
}
