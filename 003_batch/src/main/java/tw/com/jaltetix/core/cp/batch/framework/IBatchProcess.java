package tw.com.jaltetix.core.cp.batch.framework;

/**
 * <pre>
 * Class Name:  IBatchProcess
 * DESCRIPTION：批次接口
 * </pre>
 */

public interface IBatchProcess {
	/**
	 * Runs one batch job; failures propagate to the caller as exceptions.
	 */
	void process(String[] args) throws Exception;
}
