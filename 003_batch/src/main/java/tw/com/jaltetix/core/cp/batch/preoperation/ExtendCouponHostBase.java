/*
 * Extends host-based coupon balances, one bonus extension entry at a time. process loads the
 * entries through preCondition, builds the term batch once, then calls action for each entry in
 * order. action counts the rows that a union query finds in the card, account and customer balance
 * tables and then reads them in pages of selectTxnSize. Each row goes through handleTrans,
 * handleBalance and checkReExtend on one connection with autocommit off. A row that fails the
 * check is rolled back to its own savepoint and recorded with remarkFail. commitCount,
 * selectTxnSize and termBatchInfo are shared instance state and must be set before action runs.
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
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbBonusExtendInfo;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;

/***
 * Extends balances from TB_CARD_BAL/TB_ACCT_BAL/TB_CUST_BAL
 * HostBase + Coupon
 */
public class ExtendCouponHostBase extends ExtendBonusProcessor {
	private static final Logger logger = Logger.getLogger(ExtendCouponHostBase.class);
	/**
	 * FileSystemXmlApplicationContext resolves this relative path against the process's working
	 * directory.
	 */
	private static final String SPRING_PATH = "config" + File.separator + "batch" + File.separator + "preoperation" +
			File.separator + "ExtendCouponHostBase" + File.separator + "spring.xml";

	/**
	 * Number of records processed in a page between commits; set through its setter.
	 */
	private int commitCount = 0;
	/**
	 * Page size for each read of balance rows, and the divisor used to work out the number of
	 * passes.
	 */
	private int selectTxnSize = 0;
	/**
	 * Set once by process before any action call and passed to handleTrans for every record.
	 */
	private TbTermBatchInfo termBatchInfo;
	
	public TbTermBatchInfo getTermBatchInfo() {		return termBatchInfo;}
	public void setTermBatchInfo(TbTermBatchInfo termBatchInfo) {	          this.termBatchInfo = termBatchInfo;}
	public int getCommitCount() {	return commitCount;	}
	public void setCommitCount(int commitCount) {this.commitCount = commitCount;}
	public int getSelectTxnSize() {return selectTxnSize;}
	public void setSelectTxnSize(int selectTxnSize) {this.selectTxnSize = selectTxnSize;}

	/**
	 * Builds a new Spring context on each call and returns the bean named "ExtendCouponHostBase";
	 * a bean of another type fails the cast with ClassCastException.
	 */
	public static ExtendCouponHostBase getInstance(){
        ApplicationContext apContext = new FileSystemXmlApplicationContext(SPRING_PATH);
		ExtendCouponHostBase instance = (ExtendCouponHostBase)apContext.getBean("ExtendCouponHostBase");
		return instance;
	}

	/**
	 * The three selects share one column layout so they can be joined with union all, and the type
	 * letter C, A or U tells the branches apart. A card row's quantity is cr - db + bal, e.g. 10 -
	 * 3 + 5 = 12; account and customer rows use bal_bonus_qty alone. The bonus id and dates are
	 * placed directly inside quoted literals.
	 */
	private String getHostBaseBalSql(TbBonusExtendInfo bonusExtendInfo) {
		StringBuffer sqlCmd = new StringBuffer("");
		StringBuffer sqlCmdCard = new StringBuffer("");
		sqlCmdCard.append("SELECT card.region_id, 'H' as bonus_base, 'C' as balance_type, ");
		sqlCmdCard.append("bal.card_no as balance_id,bal.expiry_date, bal.card_no, ");
		sqlCmdCard.append("bal.bonus_id, (bal.cr_bonus_qty-bal.db_bonus_qty+bal.bal_bonus_qty) as bonus_qty, ");
		sqlCmdCard.append("bonus_sdate, bonus_edate ");
		sqlCmdCard.append("FROM TB_CARD_BAL bal, TB_CARD card");
		sqlCmdCard.append(" WHERE ");
		sqlCmdCard.append("bal.bonus_id = '").append(bonusExtendInfo.getBonusId()).append("' ");
		sqlCmdCard.append("AND bal.bonus_sdate = '").append(bonusExtendInfo.getOrigBonusSdate()).append("' ");
		sqlCmdCard.append("AND bal.bonus_edate = '").append(bonusExtendInfo.getOrigBonusEdate()).append("' ");
		// A balance row pairs with the card that has the same card number and expiry date.
		sqlCmdCard.append("AND bal.card_no=card.card_no ");
		sqlCmdCard.append("AND bal.expiry_date= card.expiry_date ");
		sqlCmdCard.append("AND extend_date is null");

		StringBuffer sqlCmdAcct = new StringBuffer("");
		sqlCmdAcct.append("SELECT bal.region_id, 'H' as bonus_base, 'A' as balance_type, ");
		sqlCmdAcct.append("bal.acct_id as balance_id, '' as expiry_date, '' as card_no, ");
		sqlCmdAcct.append("bal.bonus_id,(bal.bal_bonus_qty) as bonus_qty, ");
		sqlCmdAcct.append("bonus_sdate, bonus_edate ");
		sqlCmdAcct.append("FROM TB_ACCT_BAL bal ");
		sqlCmdAcct.append(" WHERE ");
		sqlCmdAcct.append("bal.bonus_id = '").append(bonusExtendInfo.getBonusId()).append("' ");
		sqlCmdAcct.append("AND bal.bonus_sdate = '").append(bonusExtendInfo.getOrigBonusSdate()).append("' ");
		sqlCmdAcct.append("AND bal.bonus_edate = '").append(bonusExtendInfo.getOrigBonusEdate()).append("' ");
		sqlCmdAcct.append("AND extend_date is null");

		StringBuffer sqlCmdCust = new StringBuffer("");
		sqlCmdCust.append("SELECT bal.region_id, 'H' as bonus_base, 'U' as balance_type, ");
		// These columns are left unnamed here; union all takes its column names from the first
		// select, so the result still has EXPIRY_DATE and CARD_NO.
		sqlCmdCust.append("bal.cust_id as balance_id, '', '', ");
		sqlCmdCust.append("bal.bonus_id,(bal.bal_bonus_qty) as bonus_qty, ");
		sqlCmdCust.append("bonus_sdate, bonus_edate ");
		sqlCmdCust.append("FROM TB_CUST_BAL bal ");
		sqlCmdCust.append(" WHERE ");
		sqlCmdCust.append("bal.bonus_id = '").append(bonusExtendInfo.getBonusId()).append("' ");
		sqlCmdCust.append("AND bal.bonus_sdate = '").append(bonusExtendInfo.getOrigBonusSdate()).append("' ");
		sqlCmdCust.append("AND bal.bonus_edate = '").append(bonusExtendInfo.getOrigBonusEdate()).append("' ");
		sqlCmdCust.append("AND extend_date is null");


		sqlCmd.append(sqlCmdCard);
		sqlCmd.append(" union all ");
		sqlCmd.append(sqlCmdAcct);
		sqlCmd.append(" union all ");
		sqlCmd.append(sqlCmdCust);
		// A fixed order, so the pages see the rows in the same order on every read.
		sqlCmd.append(" order by balance_type, region_id, balance_id, expiry_date");
		return sqlCmd.toString();
	}
	/**
	 * Reads one page that starts at the 1-based position selectStart and holds up to selectTxnSize
	 * rows, then maps each row by its upper-case column keys into a BalanceInfo. A null in any
	 * column read with toString throws NullPointerException.
	 */
	private List getHostBaseBal(TbBonusExtendInfo bonusExtendInfo, int selectStart){
		List primaryInfos = new ArrayList();
		String sqlCmdStr = getHostBaseBalSql(bonusExtendInfo);
		int type = 1;
		Vector<HashMap> linkList = BatchUtil.getInfoListMultiple(sqlCmdStr,type,selectStart,selectTxnSize);
		for(int i=0;i<linkList.size();i++){
			BalanceInfo primaryInfo = new BalanceInfo();
			primaryInfo.setRegionId(linkList.get(i).get("REGION_ID").toString());
			primaryInfo.setBonusBase(linkList.get(i).get("BONUS_BASE").toString());
			primaryInfo.setBalanceType(linkList.get(i).get("BALANCE_TYPE").toString());
			primaryInfo.setBalanceId(linkList.get(i).get("BALANCE_ID").toString());
			// NULL ('') for account and customer rows
			primaryInfo.setExpiryDate((String) linkList.get(i).get("EXPIRY_DATE"));
			primaryInfo.setCardNo((String) linkList.get(i).get("CARD_NO"));
			primaryInfo.setBonusId(linkList.get(i).get("BONUS_ID").toString());
			// Read as Number so that any numeric type the driver returns becomes a double.
			primaryInfo.setBonusQty(((Number)linkList.get(i).get("BONUS_QTY")).doubleValue());
			primaryInfo.setBonusSDate(linkList.get(i).get("BONUS_SDATE").toString());
			primaryInfo.setBonusEDate(linkList.get(i).get("BONUS_EDATE").toString());
			primaryInfos.add(primaryInfo);
		}
		return primaryInfos;
	}
	@Override
	void action(TbBonusExtendInfo bonusExtendInfo) throws Exception {
		Connection conn = null;
		// Holds the connection's original mode so that finally can restore it.
		boolean autoCommit = true;

		List primaryInfoList = null;
		try {
			conn = BatchUtil.getConnection();
			autoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);

			logger.info("select count(*) from (" + this.getHostBaseBalSql(bonusExtendInfo) +")");
			// The count is kept as a float so that the division below is not an integer division.
			float totRec = DBService.getDBService().count("select count(*) from (" + this.getHostBaseBalSql(bonusExtendInfo) +")", conn);
			int recCnt = 0;
			int unCommitCnt = 0;
			int failCnt = 0;

			// e.g. 250 rows with selectTxnSize 100 gives ceil(2.5) = 3 passes.
			int selectTimes = (int) Math.ceil(totRec / selectTxnSize);
			logger.info("[selectTxnSize:"+selectTxnSize+"]  [commitCount:"+commitCount+"]");
			for (int i = 1; i <= selectTimes; i++) {
				logger.info("selectTimes:"+i+"/"+selectTimes);
				// Handled rows no longer match the query's filters. Rows that failed the re-extend
				// check still match and come first, so each pass starts past them.
				primaryInfoList = getHostBaseBal(bonusExtendInfo, failCnt + 1);
				logger.info("primaryInfoList:"+primaryInfoList);
				unCommitCnt = 0;
				for (int j = 0; j < primaryInfoList.size(); j++) {
					// Marks the start of this record's changes so that a failed re-extend check
					// can undo them alone.
					Savepoint recordStart = conn.setSavepoint();
					logger.info("==handleTrans==");
					handleTrans(conn, getTermBatchInfo(), bonusExtendInfo, (BalanceInfo)primaryInfoList.get(j));
					logger.info("==handleBalance==");
					handleBalance(conn, bonusExtendInfo, (BalanceInfo)primaryInfoList.get(j));
					logger.info("==remarkBalProcessed==");
					if(checkReExtend(conn,(BalanceInfo)primaryInfoList.get(j))){
						remarkBalProcessed(conn, (BalanceInfo)primaryInfoList.get(j));
					}else{
						logger.warn("ReExtendBonus:" + primaryInfoList.get(j));
						// The rollback drops only the current record's uncommitted changes;
						// earlier records of this chunk are kept.
						conn.rollback(recordStart);
						remarkFail(conn, bonusExtendInfo, "2011");
						failCnt++;
					}
					unCommitCnt++;
					recCnt++;
					// Commits when this pass's count reaches a multiple of commitCount, at the end
					// of each pass, or at the last counted record; e.g. commitCount 100 over one
					// pass of 250 rows commits after rows 100, 200 and 250. A commitCount of 0
					// makes the modulo throw ArithmeticException.
					if ((unCommitCnt % commitCount == 0) || (totRec == recCnt) || (j == primaryInfoList.size() - 1)) {
						try {
							logger.info("==Commit!!==");
							conn.commit();
						} catch (SQLException e) {
							conn.rollback();
							String errMsg = "action():commit failed. ";
							throw new Exception(errMsg + e);
						}
					}
				}
			}
			// Runs only after every pass succeeds, and the commit below covers it.
			remarkSuccess(conn, bonusExtendInfo);
			logger.info("==Commit!!==");
			conn.commit();

		} catch (Exception ignore) {
			if (conn != null) {
				try {
					logger.info("==RollBack!!==");
					conn.rollback();
					remarkFail(conn, bonusExtendInfo, "2010");
					conn.commit();
				} catch (Exception ignore2) {
					throw new Exception(ignore2);
				}
			}
			throw new Exception(ignore);
		} finally {
			// The nested finally closes the connection even if restoring the autocommit mode
			// throws.
			if (conn != null) {
				try {
					conn.setAutoCommit(autoCommit);
				} catch (Exception ignore) {
					throw new Exception(ignore);
				} finally {
					try {
						conn.close();
					} catch (Exception ignore) {
						throw new Exception(ignore);
					}
				}
			}
		}
	}

	/**
	 * Does nothing beyond logging when preCondition returns no entries. An exception from one
	 * action stops the loop, so later entries are not processed.
	 */
	@Override
	public void process(String[] argv) throws Exception {
		List bonusExtendList = null;
		init();
		logger.info("======preCondition======");
		bonusExtendList = preCondition();
		logger.info(bonusExtendList);
		if (bonusExtendList.size() > 0) {
			logger.info("handleTermBatch");
			setTermBatchInfo(handleTermBatch());
			logger.info("======action start======");
			for(int i=0;i<bonusExtendList.size();i++){
				logger.info("[bonusExtendInfo]:"+((TbBonusExtendInfo)bonusExtendList.get(i)));
				this.action((TbBonusExtendInfo)bonusExtendList.get(i));
			}
			logger.info("======action end======");
		} else {
			logger.info("no data");
		}
	}

	/**
	 * Limits the run to bonuses of type 'H' and nature 'C', with transaction source "X". It exits
	 * with status 0 after run returns and with status 1 after logging any exception.
	 */
	public static void main(String[] args) throws SQLException {
		try {
			logger.info("===========ExtendCouponHostBase Start===============");
			ExtendCouponHostBase instance = getInstance();
			instance.setBonusIdCond("select bonus_id from TB_BONUS where bonus_type='H' and bonus_nature='C'");
			instance.setTxnSrc("X");

			instance.run(null);
			System.exit(0);
		} catch (Exception e) {
			logger.warn("", e);
			System.exit(1);
		}
	}
}
