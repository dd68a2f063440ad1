/*
 * Declares a single test for whether a value counts as empty.
 */
package tw.com.jaltetix.core.cp.batch.impfiles;

public interface MondatoryEmptyCheck {
    public abstract boolean isEmpty(Object obj);
}
