package tw.com.jaltetix.online;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import tw.com.jaltetix.util.SystemUtil;

/**
 * Starts an online application: main(apName, configDir, springXml) configures log4j from
 * configDir/apName/log4j.xml, loads the beans of configDir/apName/springXml and starts the
 * services of the bean "Main". The settings log4j.init=false and run.init=false (SystemUtil)
 * leave out the log4j configuration and the start of the services.
 */
public class DefMain implements IService {

	private static final Logger logger = Logger.getLogger(DefMain.class);

	private static volatile ConfigurableApplicationContext appCtx;
	private static String apName;

	private List<IService> services = new ArrayList<IService>();
	private volatile int state = -1;

	public static void main(String[] args) {
		if (args == null || args.length < 3) {
			System.out.println("usage: DefMain <application name> <config folder> <spring xml>");
			return;
		}
		final DefMain main = load(args[0], args[1], args[2]);
		if (main != null && SystemUtil.getBoolean("run.init", true)) {
			main.initService();
			main.startService();
			Runtime.getRuntime().addShutdownHook(new Thread("shutdown") {
				public void run() {
					main.shutdownService();
				}
			});
		}
	}

	/**
	 * Configures log4j, loads the beans and returns the bean "Main" (null if there is none).
	 */
	protected static DefMain load(String name, String configDir, String springXml) {
		apName = name;
		File dir = new File(configDir, name);
		File log4j = new File(dir, "log4j.xml");
		if (SystemUtil.getBoolean("log4j.init", true) && log4j.exists()) {
			DOMConfigurator.configure(log4j.getPath());
		}
		File xml = new File(dir, springXml);
		logger.info("start " + name + " with " + xml.getPath());
		appCtx = new FileSystemXmlApplicationContext("file:" + xml.getAbsolutePath());
		return (DefMain) getBean("Main");
	}

	/**
	 * @return the bean, or null when there is no such bean or nothing is loaded
	 */
	public static Object getBean(String name) {
		ConfigurableApplicationContext ctx = appCtx;
		if (ctx == null || name == null || !ctx.containsBean(name)) {
			return null;
		}
		return ctx.getBean(name);
	}

	public static String getApName() {
		return apName;
	}

	public void initService() {
		for (IService service : services) {
			logger.info("init " + service.getServiceName());
			service.initService();
		}
		state = 1;
	}

	public void startService() {
		for (IService service : services) {
			logger.info("start " + service.getServiceName());
			service.startService();
		}
		state = 2;
	}

	public void stopService() {
		for (int i = services.size() - 1; i >= 0; i--) {
			services.get(i).stopService();
		}
		state = 3;
	}

	/**
	 * Stops and shuts down the services in reverse order and closes the beans.
	 */
	public void shutdownService() {
		if (state == 4) {
			return;
		}
		stopService();
		for (int i = services.size() - 1; i >= 0; i--) {
			services.get(i).shutdownService();
		}
		state = 4;
		ConfigurableApplicationContext ctx = appCtx;
		if (ctx != null && ctx.containsBean("Main") && ctx.getBean("Main") == this) {
			appCtx = null;
			ctx.close();
		}
		logger.info("shutdown " + apName);
	}

	public String getServiceName() {
		return apName;
	}

	public int getServiceState() {
		return state;
	}

	public void setServiceState(int state) {
		this.state = state;
	}

	public List<IService> getServices() {
		return services;
	}

	public void setServices(List<IService> services) {
		this.services = services;
	}
}
