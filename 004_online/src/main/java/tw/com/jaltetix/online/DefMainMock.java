package tw.com.jaltetix.online;

import tw.com.jaltetix.online.channel.AbstractTCPChannel;

/**
 * DefMain for tests: loads config/apName/apName.xml and starts its services except the channels
 * and the console, so nothing listens or reads the console.
 */
public class DefMainMock extends DefMain {

	public static void initDefMainNoSocket(String apName) {
		DefMain main = load(apName, "config", apName + ".xml");
		for (IService service : main.getServices()) {
			if (!(service instanceof AbstractTCPChannel) && !(service instanceof ConsoleInputService)) {
				service.initService();
				service.startService();
			}
		}
	}
}
