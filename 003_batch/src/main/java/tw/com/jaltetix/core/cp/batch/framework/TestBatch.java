/*
 * Test batch whose process always throws; main runs it and exits with -1 if run throws, otherwise
 * with 0.
 */
package tw.com.jaltetix.core.cp.batch.framework;

public class TestBatch extends AbstractBatchBasic {
	@Override
	public void process(String[] argv) throws Exception{
		throw new Exception("just test!");
	}

	public static void main(String[] args) {
		TestBatch tb = new TestBatch();
		try {
			tb.run(args);
		} catch (Exception e) {
			System.exit(-1);
		}
		System.exit(0);
	}
}
