/*
 * Runs the appoint-reload batch as two steps in order, both using transaction code "8817", the
 * same batch date and this object as the batch that collects result codes. The balance posting
 * step runs first, then SimulateAppointReloadTransation with source "P", batch number type "P" and
 * pcode "7307". If the first step throws, the second does not run. main sets the batch date, calls
 * run and exits with status 0 or 1.
 */
package tw.com.jaltetix.core.cp.batch.preoperation;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.batch.framework.AbstractBatchBasic;
import tw.com.jaltetix.core.cp.batch.framework.IBatchProcess;
import tw.com.jaltetix.core.cp.batch.framework.IBatchResult;
import tw.com.jaltetix.core.cp.batch.util.BatchUtil;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * 交易模擬在批次作帳
 */
public class SimulateAppointReloadDownload extends AbstractBatchBasic implements IBatchResult, IBatchProcess {
	private static final Logger logger = Logger.getLogger(SimulateAppointReloadDownload.class);
	private String batchDate;
	private String txnCode;
	
	public String getTxnCode() {
		return txnCode;
	}

	public void setTxnCode(String txnCode) {
		this.txnCode = txnCode;
	}
		
	public String getBatchDate() {
		return batchDate;
	}

    /**
     * getNow runs before sysDay is read. A missing or empty "date" system property falls back to
     * BatchUtil.sysDay; any other value is used as given and checked later by the balance step.
     */
    public void setBatchDate() {
        BatchUtil.getNow();
        if (StringUtil.isEmpty(System.getProperty("date"))) {
           batchDate = BatchUtil.sysDay;
        } else {
           batchDate = System.getProperty("date");
        }
    }

    public void process(String[] argv) throws Exception {
    	setTxnCode("8817");

        logger.info("======SimulateAppointReloadBalance start=====");
    	SimulateAppointReloadBalance instance = new SimulateAppointReloadBalance();
    	instance.setBatchDate(getBatchDate());
    	instance.setTxnCode(getTxnCode());
    	instance.setBatch(this);
    	// An exception here leaves process before the transaction step starts.
    	instance.process(null);
    	
    	logger.info("=====SimulateAppointReloadTransaction start=====");
    	SimulateAppointReloadTransation instanceFtp = new SimulateAppointReloadTransation();
    	instanceFtp.setBatchDate(getBatchDate());//YYYYMMDD
    	instanceFtp.setTxnSrc("P");//TXN_SRC
    	instanceFtp.setBatchNoType("P");
    	instanceFtp.setPCode("7307");
    	instanceFtp.setTxnCode(getTxnCode());
    	instanceFtp.setBatch(this);
    	instanceFtp.process(null);
    	
    }

    public static void main(String[] args) throws SQLException {

        try {
        	SimulateAppointReloadDownload instance = new SimulateAppointReloadDownload();
        	instance.setBatchDate();
        	instance.run(null);
            // Exit status 0 is reached only when run returns normally; any exception is logged and
            // gives status 1.
            System.exit(0);
        } catch (Exception e) {
            logger.warn("", e);
            System.exit(1);
        }
    }
}
