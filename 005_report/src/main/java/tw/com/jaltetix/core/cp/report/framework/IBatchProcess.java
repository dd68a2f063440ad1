/*
 * Contract for a batch step: process takes a string array and may throw.
 */
package tw.com.jaltetix.core.cp.report.framework;

public interface IBatchProcess {
    public abstract void process(String[] list) throws Exception;
}
