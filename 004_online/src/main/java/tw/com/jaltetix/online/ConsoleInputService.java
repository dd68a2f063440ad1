/*
 * Runs a daemon thread that reads standard input, trims each line and hands each non-blank line to
 * the subclass's readInput. It follows the IService state numbers: startService sets state 2
 * before starting the thread, and the reader keeps going only while the state stays 2.
 */
package tw.com.jaltetix.online;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Reads commands from the console, one a line, and hands each to readInput.
 */
public abstract class ConsoleInputService implements IService, Runnable {

	private static final Logger logger = Logger.getLogger(ConsoleInputService.class);

	private volatile int state = -1;

	protected abstract void readInput(String cmds);

	public void run() {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			String line;
			// The state is checked before each blocking readLine, so after stopService or
			// shutdownService the loop ends only once another line arrives or the input closes.
			while (state == 2 && (line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0) {
					try {
						// A command that throws a runtime exception is logged with its text, and
						// reading goes on with the next line.
						readInput(line);
					} catch (RuntimeException e) {
						logger.error(line, e);
					}
				}
			}
		} catch (IOException e) {
			logger.error("console closed", e);
		}
	}

	public void initService() {
		state = 1;
	}

	/**
	 * Starts the reading thread; it does not keep the program alive.
	 */
	public void startService() {
		state = 2;
		Thread t = new Thread(this, getServiceName());
		t.setDaemon(true);
		t.start();
	}

	public void stopService() {
		state = 3;
	}

	public void shutdownService() {
		state = 4;
	}

	public String getServiceName() {
		return "console";
	}

	public int getServiceState() {
		return state;
	}

	public void setServiceState(int state) {
		this.state = state;
	}
}
