package tw.com.jaltetix.core.cp.batch.daycut;

/**
 * Cut in拆Handler.
 * 
 *
 */
public interface CutTermBatchFilter {

    /**
     * getCutCondition.
     * 
     * @return String
     * @throws Exception ex
     */
    String getCutCondition() throws Exception;

}
