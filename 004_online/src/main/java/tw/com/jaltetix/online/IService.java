package tw.com.jaltetix.online;

/**
 * A service that DefMain starts and stops. The state runs -1 (new), 1 init, 2 start, 3 stop,
 * 4 shutdown.
 */
public interface IService {

	public void initService();

	public void startService();

	public void stopService();

	public void shutdownService();

	public String getServiceName();

	public int getServiceState();

	public void setServiceState(int state);
}
