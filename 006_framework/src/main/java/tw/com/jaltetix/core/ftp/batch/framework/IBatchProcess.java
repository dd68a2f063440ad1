/*
 * Contract for a batch job that runs from command-line style arguments.
 */
package tw.com.jaltetix.core.ftp.batch.framework;

public interface IBatchProcess {
	void process(String[] args) throws Exception;
}
