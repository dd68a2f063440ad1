package tw.com.jaltetix.core.ftp.batch.framework;

/**
 * The batch base of this package: run, process, setRcode and the TB_BATCH_RESULT record come from
 * core.cp.batch.framework.AbstractBatchBasic.
 */
public abstract class AbstractBatchBasic extends tw.com.jaltetix.core.cp.batch.framework.AbstractBatchBasic {
}
