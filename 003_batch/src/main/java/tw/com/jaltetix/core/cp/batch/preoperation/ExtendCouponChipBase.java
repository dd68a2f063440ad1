/*
 * Processes the card bonus balances matched by each extend request that preCondition returns,
 * either through an appointment reload or through a transaction plus balance update, depending on
 * the configured channel. main loads the bean from a Spring XML file, sets the bonus selection
 * query and transaction source, then calls the inherited run; process calls action once per
 * request. action reads matching balances page by page on one connection with auto-commit off,
 * takes a savepoint for each row, commits in batches, and marks the request as succeeded or failed
 * with a code.
 */
package tw.com.jaltetix.core.cp.batch.preoperation;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import tw.com.jaltetix.core.cp.batch.util.BatchUtil;
import tw.com.jaltetix.core.cp.common.misc.Layer2Util;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbBonusExtendInfo;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;
import tw.com.jaltetix.service.db.info.TbTransInfo;

public class ExtendCouponChipBase extends ExtendBonusProcessor {
	private static final Logger logger = Logger.getLogger(ExtendCouponChipBase.class);
	/**
	 * FileSystemXmlApplicationContext resolves this relative path against the working directory,
	 * so the batch must start from the directory that holds config.
	 */
	private static final String SPRING_PATH ="config" + File.separator + "batch" + File.separator + "preoperation" 
                                             + File.separator + "ExtendCouponChipBase" + File.separator + "spring.xml";
    /**
     * Both sizes start at 0 and must be positive before action runs: a zero commitCount makes the
     * modulo throw ArithmeticException, and a zero selectTxnSize turns the page count into a float
     * division by zero.
     */
    private int commitCount = 0;
    private int selectTxnSize = 0;
    private TbTermBatchInfo termBatchInfo;
    public TbTermBatchInfo getTermBatchInfo() {
        return termBatchInfo;
    }

    public void setTermBatchInfo(TbTermBatchInfo termBatchInfo) {
        this.termBatchInfo = termBatchInfo;
    }
    
    public int getCommitCount() {
        return commitCount;
    }

    public void setCommitCount(int commitCount) {
        this.commitCount = commitCount;
    }
    
    public int getSelectTxnSize() {
        return selectTxnSize;
    }

    public void setSelectTxnSize(int selectTxnSize) {
        this.selectTxnSize = selectTxnSize;
    }
    
    public static ExtendCouponChipBase getInstance(){
		// Each call builds a fresh application context from SPRING_PATH and returns its
		// ExtendCouponChipBase bean.
		ApplicationContext  apContext = new FileSystemXmlApplicationContext(SPRING_PATH);
        ExtendCouponChipBase instance = (ExtendCouponChipBase) apContext.getBean("ExtendCouponChipBase");
        return instance;
	}
    

	/**
	 * The same SQL drives both the count and the page reads, so the two always see the same
	 * filter. bonus_qty is cr - db + bal, and balance_id is the card number. The rows come in card
	 * order, so the pages see them in the same order on every read.
	 */
	protected String getChipBaseBalSql(TbBonusExtendInfo bonusExtendInfo) {
		StringBuffer sqlCmd = new StringBuffer("");
		sqlCmd.append("SELECT card.region_id, 'C' as bonus_base, 'C' as balance_type, ");
		sqlCmd.append("bal.card_no as balance_id,bal.expiry_date, bal.card_no, ");
		sqlCmd.append("bal.bonus_id, (bal.cr_bonus_qty-bal.db_bonus_qty+bal.bal_bonus_qty) as bonus_qty, ");
		sqlCmd.append("bonus_sdate, bonus_edate ");
		sqlCmd.append("FROM TB_CARD_BAL bal, TB_CARD card");
		sqlCmd.append(" WHERE ");
		sqlCmd.append("bal.bonus_id = '").append(toSqlLiteral(bonusExtendInfo.getBonusId())).append("' ");
		sqlCmd.append("AND bal.bonus_sdate = '").append(toSqlLiteral(bonusExtendInfo.getOrigBonusSdate())).append("' ");
		sqlCmd.append("AND bal.bonus_edate = '").append(toSqlLiteral(bonusExtendInfo.getOrigBonusEdate())).append("' ");
		sqlCmd.append("AND bal.card_no=card.card_no ");
		sqlCmd.append("AND bal.expiry_date= card.expiry_date ");
		sqlCmd.append("AND extend_date is null");
		sqlCmd.append(" ORDER BY bal.card_no, bal.expiry_date");
		return sqlCmd.toString();
	}

	private static String toSqlLiteral(Object value) {
		// Doubles each single quote so the value fits inside a quoted SQL literal, for example O'K
		// becomes O''K; a null argument becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}

	protected List getChipBaseBal(TbBonusExtendInfo bonusExtendInfo, int selectStart) 
	{
		// Rows handled in an earlier pass stop matching the query. Rows that failed the re-extend
		// check still match and come first, so the caller starts past them.
		List primaryInfos = new ArrayList();
		String sqlCmdStr = getChipBaseBalSql(bonusExtendInfo);

		int type = 1;

		// Reads up to selectTxnSize rows from position selectStart; action passes failCnt + 1, so
		// the start is 1 with no failures and 4 after three failures.
		Vector linkList = BatchUtil.getInfoListMultiple(sqlCmdStr, type,
				selectStart, selectTxnSize);
		for (int i = 0; i < linkList.size(); i++) {
			BalanceInfo primaryInfo = new BalanceInfo();
			// Every column is read with toString, so a null column value throws
			// NullPointerException, which sends action into its rollback path.
			primaryInfo.setRegionId(((HashMap) linkList.get(i))
					.get("REGION_ID").toString());
			primaryInfo.setBonusBase(((HashMap) linkList.get(i))
					.get("BONUS_BASE").toString());
			primaryInfo.setBalanceType(((HashMap) linkList.get(i))
					.get("BALANCE_TYPE").toString());
			primaryInfo.setBalanceId(((HashMap) linkList.get(i))
					.get("BALANCE_ID").toString());
			primaryInfo.setExpiryDate(((HashMap) linkList.get(i))
					.get("EXPIRY_DATE").toString());
			primaryInfo.setCardNo(((HashMap) linkList.get(i))
					.get("CARD_NO").toString());
			primaryInfo.setBonusId(((HashMap) linkList.get(i))
					.get("BONUS_ID").toString());
			// BONUS_QTY can arrive as any Number subtype and is converted to double.
			primaryInfo
					.setBonusQty(((Number) ((HashMap) linkList.get(i))
							.get("BONUS_QTY")).doubleValue());
			primaryInfo.setBonusSDate(((HashMap) linkList.get(i))
					.get("BONUS_SDATE").toString());
			primaryInfo.setBonusEDate(((HashMap) linkList.get(i))
					.get("BONUS_EDATE").toString());
			primaryInfos.add(primaryInfo);
		}
		return primaryInfos;
	}
    
	
    void action(TbBonusExtendInfo bonusExtendInfo) throws Exception{
		Connection conn = null;
		// Holds the connection's original mode so that finally can restore it; true is only a
		// fallback for when getAutoCommit is never reached.
		boolean autoCommit = true;
		
		try {
            conn = BatchUtil.getConnection();
            autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);

            logger.info(new StringBuilder().append("select count(*) from (").append(getChipBaseBalSql(bonusExtendInfo)).append(")").toString());
            // totRec is a float, so the division below keeps its fractional part.
            float totRec = DBService.getDBService().count(
                    new StringBuilder().append("select count(*) from (").append(getChipBaseBalSql(bonusExtendInfo)).append(")").toString(), conn);
            int recCnt = 0;
            int failCnt = 0;
            // Rounds up so a partial last page is still read: 250 rows with selectTxnSize 100
            // gives 2.5, hence 3 pages.
            int selectTimes = (int)Math.ceil(totRec/selectTxnSize);
            logger.info(new StringBuilder().append("[selectTxnSize:").append(selectTxnSize).append("]  [commitCount:").append(commitCount).append("]").toString());
        	for(int i =1; i<=selectTimes; i++)      {
	        logger.info(new StringBuilder().append("selectTimes:").append(i).append("/").append(selectTimes).toString());
            List primaryInfoList = getChipBaseBal(bonusExtendInfo, failCnt + 1);
            logger.info(new StringBuilder().append("primaryInfoList:").append(primaryInfoList).toString());
            int unCommitCnt = 0; 
        	for(int j=0; j<primaryInfoList.size(); j++){
        		// Taken before any handler runs, so everything the channel handlers write for this
        		// row comes after it.
        		Savepoint rowStart = conn.setSavepoint();
        		// Channel A only calls handleAppointReload; for a channel other than A or B no
        		// handler runs, yet the check and marking below still run for the row.
        		if(getChannel().equals("A")){
        			logger.info("====AppointReload====");
            		logger.info("==handleAppointReload==");
            		handleAppointReload(conn, bonusExtendInfo, (BalanceInfo)primaryInfoList.get(j));
            		logger.info("==remarkBalProcessed==");
            		
        		}else if(getChannel().equals("B")){
        			logger.info("====BalUpdate====");
        			logger.info("==handleTrans==");
        			// The transaction record that handleTrans returns is passed on to
        			// handleBalUpdate, so these three calls must stay in this order.
        			TbTransInfo transInfo = handleTrans(conn, getTermBatchInfo(), bonusExtendInfo, (BalanceInfo)primaryInfoList.get(j));
        			logger.info("==handleBalance==");
        			handleBalance(conn, bonusExtendInfo, (BalanceInfo)primaryInfoList.get(j));
        			logger.info("==handleBalUpdate==");
        			handleBalUpdate(conn, transInfo, bonusExtendInfo, (BalanceInfo)primaryInfoList.get(j));
        			logger.info("==remarkBalProcessed==");
        		}
        		// Runs after the handlers and on the same connection, so it can see this row's
        		// uncommitted writes.
        		if(checkReExtend(conn, (BalanceInfo)primaryInfoList.get(j))){     //check 展延後是否超過效期
        			remarkBalProcessed(conn, (BalanceInfo)primaryInfoList.get(j));
        		}else{
        			logger.warn(new StringBuilder().append("ReExtendBonus:").append(primaryInfoList.get(j)).toString());
        			// This rollback drops only this row's changes, before the row is marked
        			// with "2011".
        			conn.rollback(rowStart); 
        			// remarkFail is called with 2011 for the request, and the loop then goes on to
        			// the next row.
        			remarkFail(conn, bonusExtendInfo, "2011");
        			// failCnt only grows, so each failure moves every later page start one row
        			// further.
        			failCnt++;
        		}		                
                unCommitCnt++;
                recCnt++;
                // commitCount must be positive. unCommitCnt resets each pass, so commits fall
                // every commitCount rows within a pass, at the end of each pass, and once more
                // after the last counted row.
                if(unCommitCnt%commitCount==0 || totRec==recCnt || j==primaryInfoList.size()-1){
	                try{
		                logger.info("==Commit!!==");
		                conn.commit();
	       			}catch(SQLException e){
						// A failed batch commit rolls back the uncommitted rows and throws, which
						// sends control to the outer catch and its 2010 marking.
						conn.rollback();
						throw new Exception(new StringBuilder().append("action():commit failed. ").append(e).toString());
					}		
               }  
            }
        }        
			// Reached only when every page finishes without an exception; the final commit covers
			// remarkSuccess.
			remarkSuccess(conn, bonusExtendInfo); 
			logger.info("==Commit!!==");
            conn.commit();
		} catch (Exception ignore) {
            if (conn != null) {
                try { 
                	logger.info("==RollBack!!==");       
                    // Only work done since the last successful commit is undone; batches that were
                    // already committed stay.
                    conn.rollback();
                    remarkFail(conn, bonusExtendInfo, "2010");
                    conn.commit();
                }catch (Exception ignore2) {
                	//conn.commit()異常
                    //remark失敗
                    throw new Exception(ignore2);
                }
            }
            // The original exception is rethrown wrapped, unless the 2010 marking itself failed,
            // in which case that later failure is thrown instead.
            throw new Exception(ignore);
        } finally {
            if (conn != null) {
                try {
                    // The mode found at entry is restored before close; a failure here is only
                    // logged, while a failure to close is thrown.
                    conn.setAutoCommit(autoCommit);
                } catch (Exception ignore) {           	
                    logger.warn("", ignore);
                }
                try {
                    conn.close();
                } catch (Exception ignore) {
                    throw new Exception(ignore);
                }
            }
        }
		
	}
	
	public void process(String[] argv) throws Exception {
		// init runs before the channel is read; for channel B, one term batch record from
		// handleTermBatch is stored before the loop and shared by every action call in this run.
		init();		
		setChannel(Layer2Util.getBatchConfig("BONUS_EXTEND_CHANNEL"));
		logger.info("======preCondition======");
		List bonusExtendList = preCondition();
		logger.info(bonusExtendList);
		if (bonusExtendList.size()>0){
			if(getChannel().equals("B")){
				logger.info("handleTermBatch");
				setTermBatchInfo(handleTermBatch());
			}
			logger.info("======action start======");
			for (int i = 0; i < bonusExtendList.size(); i++) {		
				logger.info(new StringBuilder().append("[bonusExtendInfo]:").append((TbBonusExtendInfo)bonusExtendList.get(i)).toString());				
				// An exception from one request ends the loop, so later requests in the list are
				// not processed in this run.
				action((TbBonusExtendInfo)bonusExtendList.get(i));
				
	        }
			logger.info("======action end======");
		}else{//結束
			logger.info("no data");
		}		
	}

	public static void main(String[] args) throws SQLException {
		try{
			
			logger.info("===========ExtendCouponChipBase Start===============");		
			ExtendCouponChipBase instance = ExtendCouponChipBase.getInstance();
			// Restricts the run to bonuses whose type and nature are both C.
			instance.setBonusIdCond("select bonus_id from TB_BONUS where bonus_type='C' and bonus_nature='C'");
			instance.setTxnSrc("X");//default交易來源
			instance.run(null);
			// Exit status is 0 on success and 1 after any exception, so the caller can tell the
			// outcome from the exit code.
			System.exit(0);
		}catch(Exception e){
			logger.warn("", e);
			System.exit(1);
		}
 
	}
}
