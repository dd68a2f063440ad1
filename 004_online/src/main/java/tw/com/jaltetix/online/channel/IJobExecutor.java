package tw.com.jaltetix.online.channel;

/**
 * Runs the handling of received messages away from the reading thread.
 */
public interface IJobExecutor {

	public void execute(Runnable job);
}
