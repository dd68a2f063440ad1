/*
 * Starts the simulator by passing the arguments unchanged to DefMain.main.
 */
package tw.com.jaltetix.core.cp.online.loyaltySim;

import tw.com.jaltetix.online.DefMain;

public class Main extends DefMain {

	public static void main(String[] args) {
		DefMain.main(args);
	}

}
