/*
 * Builds per-issuer, per-card-product summaries of settled transactions for one batch date and
 * stores them in the report database. makeSumCardProductInfos turns each TB_CARD_PRODUCT row into
 * a SumCardProductInfo that carries the list of flagged P_CODEs. For one such info,
 * getSumCardProductResultInfo runs a grouped summary query and a grouped detail query over
 * transactions whose CARD_PRODUCT_SUM_DATE is still null. handleSumCardProductResultInfo then
 * inserts both lists and stamps those transactions in one database transaction, so a later run for
 * the same date finds nothing new. Methods without a Connection parameter open and release their
 * own "report" connection, while the Connection overloads leave the connection to the caller.
 */
package tw.com.jaltetix.core.cp.report.summary;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.batch.summary.SumCardProductInfo;
import tw.com.jaltetix.core.cp.batch.util.BatchUtil;
import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.service.db.info.TbCardProductSumDtlInfo;
import tw.com.jaltetix.service.db.info.TbCardProductSumInfo;
import tw.com.jaltetix.service.db.mgr.TbCardProductSumDtlMgr;
import tw.com.jaltetix.service.db.mgr.TbCardProductSumMgr;
import tw.com.jaltetix.util.ReleaseResource;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * SumCardProductUtil 彙總商品資料Utility
 *
 */
public class SumCardProductUtil {

  private static Logger log = Logger.getLogger(tw.com.jaltetix.core.cp.report.summary.SumCardProductUtil.class);

  /**
   * 產生彙總商品資料
   * 會從TB_P_CODE_DEF、TB_CARD_PRODUCT取資料
   * @param batchDate, 批次日
   * @return
   */
  public static List makeSumCardProductInfos(String batchDate)
  {
    // Only P_CODEs with SUM_FLAG '1' are summarised, and the ORDER BY keeps the resulting IN list
    // in a stable order.
    String pcodeSQL =
        "SELECT P_CODE FROM TB_P_CODE_DEF WHERE SUM_FLAG='1' ORDER BY P_CODE";
    Vector v = null;
    try{
      // A failed query is logged and no card products are returned, so nothing is summarised or
      // stamped.
      v = BatchUtil.getInfoList(pcodeSQL, "report");
    } catch (Exception ignore)
    {
      log.warn("makeSumCardProductInfos (sql:"+pcodeSQL+") error:"+ignore.getMessage(), ignore);
      return new ArrayList();
    }
    // Each row of the returned Vector is itself a Vector of column values, so column 0 is P_CODE.
    List pcodes = new ArrayList();
    for (int i=0; i<v.size(); i++)
    {
      Vector row = (Vector) v.get(i);

      String pcode = (String) row.get(0);

      pcodes.add(pcode);
    }

    List sumCardProductInfos = new ArrayList();

    // Every issuer and card product pair in TB_CARD_PRODUCT gets one work item, even if it has no
    // transactions on the batch date. Such an item simply yields empty result lists.
    String cardProductSQL =
        "SELECT MEM_ID, CARD_PRODUCT FROM TB_CARD_PRODUCT";
    try{
      v = BatchUtil.getInfoList(cardProductSQL, "report");
    } catch (Exception ignore)
    {
      // Unlike the P_CODE query, a failure here falls through with an empty Vector, so the method
      // returns an empty list instead of stopping early.
      v = new Vector();
      log.warn("makeSumCardProductInfos (sql:"+cardProductSQL+") error:"+ignore.getMessage(), ignore);
    }
    for (int i=0; i<v.size(); i++)
    {
      Vector row = (Vector) v.get(i);

      String memId = (String) row.get(0);
      String cardProduct = (String) row.get(1);

      // All items share the same pcodes List instance rather than a copy per item.
      SumCardProductInfo info = new SumCardProductInfo();
      info.setBatchDate(batchDate);
      info.setIssmemId(memId);
      info.setCardProduct(cardProduct);
      info.setPcodes(pcodes);

      sumCardProductInfos.add(info);
    }

    return sumCardProductInfos;
  }

  /**
   * getCardProductSumInfos 取得單一發卡行、商品的彙總交易資料
   * @param info, SumCardProductInfo 彙總商品資料
   * @return List, 單一發卡行、商品的彙總交易資料, null代表產生失敗
   */
  public static List getCardProductSumInfos(SumCardProductInfo info)
  {
    Connection conn = null;

    // Any exception, including a failure to get a connection, turns into a null return, which
    // callers treat as failure. An empty list means the query ran but found no rows.
    List cardProductSumInfos = new ArrayList();
    try{
      conn = DBService.getDBService().getConnection("report");
      cardProductSumInfos = SumCardProductUtil.getCardProductSumInfos(conn, info);
    } catch (Exception ignore)
    {
      cardProductSumInfos = null;
    } finally
    {
      ReleaseResource.releaseDB(conn);
    }

    return cardProductSumInfos;
  }

  /**
   * 把彙總商品清單轉換為可用於IN的String
   * @param pcodes 彙總商品清單
   * @return
   */
  private static String getPcodeList(List pcodes) {
    // The literal null makes the clause P_CODE IN (null), which no row satisfies in SQL. An empty
    // flag list therefore produces empty results instead of invalid SQL.
    if (pcodes == null || pcodes.size() == 0)
      return "null";

    StringBuffer sb = new StringBuffer();
    // Each code is wrapped in single quotes and joined with a comma and a space, so ["A1","B2"]
    // becomes 'A1', 'B2'.
    for (int i=0; i<pcodes.size(); i++)
    {
      if (i>0)
        sb.append(", ");
      sb.append("'");
      sb.append(pcodes.get(i));
      sb.append("'");
    }

    return sb.toString();
  }

  /**
   * getCardProductSumInfosSQL 取得單一發卡行、商品的彙總交易資料SQL字串
   * @param info, SumCardProductInfo 彙總商品資料
   * @return String, 單一發卡行、商品的彙總交易資料SQL字串
   */
  private static String getCardProductSumInfosSQL(SumCardProductInfo info)
  {
    // The PartitionUtil is initialised with the batch date so that makeParMonDayCond can restrict
    // the scan to the partition of that date.
    PartitionUtil pu = new PartitionUtil();
    pu.initial(info.getBatchDate());

    StringBuffer sql = new StringBuffer();
    // The query returns one row per acquirer and P_CODE, with a count and three amount totals for
    // one issuer and card product.
    sql.append("SELECT");
    sql.append(" ACQ_MEM_ID,P_CODE, COUNT(*) AS TXN_CNT, SUM(CREDIT_AUTH_AMT) AS CREDIT_AUTH_AMT, SUM(TXN_AMT) AS TXN_AMT, SUM(TXN_REDEEM_AMT) AS TXN_REDEEM_AMT");
    sql.append(" FROM TB_TRANS, TB_CARD");
    sql.append(" WHERE ").append(pu.makeParMonDayCond("", false));
    sql.append(" AND SETTLE_PROC_DATE = "+StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
    sql.append(" AND ISS_MEM_ID = "+StringUtil.toSqlValueWithSQuote(info.getIssmemId()));
    sql.append(" AND TB_CARD.CARD_PRODUCT = "+StringUtil.toSqlValueWithSQuote(info.getCardProduct()));

    String pcodes = getPcodeList(info.getPcodes());
    // Only flagged codes are counted, and the IS NULL test below skips transactions that an
    // earlier run already stamped.
    sql.append(" AND P_CODE IN ("+pcodes+")");
    // 判斷未產生「彙總商品交易資料」
    sql.append(" AND CARD_PRODUCT_SUM_DATE IS NULL");

    // TB_TRANS is joined to TB_CARD on both card number and expiry date, so a reissued card with a
    // new expiry date matches only its own card record.
    sql.append(" AND TB_TRANS.CARD_NO = TB_CARD.CARD_NO");
    sql.append(" AND TB_TRANS.EXPIRY_DATE = TB_CARD.EXPIRY_DATE");

    sql.append(" GROUP BY ACQ_MEM_ID,P_CODE");

    return sql.toString();
  }

  /**
   * getCardProductSumInfos 取得單一發卡行、商品的彙總交易資料
   * @param conn, Connection
   * @param info, SumCardProductInfo 彙總商品資料
   * @return List, 單一發卡行、商品的彙總交易資料, null代表產生失敗
   */
  public static List getCardProductSumInfos(Connection conn, SumCardProductInfo info)
  {
    // A null info returns null, which callers read the same way as a query failure.
    if (info == null)
      return null;

    Statement stmt = null;
    ResultSet rs = null;

    List cardProductSumInfos = new ArrayList();

    // The SQL is built outside the try block so the catch can log the full statement text.
    String sql = getCardProductSumInfosSQL(info);
    try{
      stmt = conn.createStatement();
      rs = stmt.executeQuery(sql);
      // The batch date is expected as yyyyMMdd, with characters 5–6 as the month and 7–8 as the
      // day for the partition columns. A shorter string throws StringIndexOutOfBoundsException,
      // which this catch does not handle, so it reaches the caller.
      String month = info.getBatchDate().substring(4,6);
      String day = info.getBatchDate().substring(6,8);
      while (rs.next())
      {
        TbCardProductSumInfo cardProductSumInfo = new TbCardProductSumInfo();

        // Issuer, card product and process date come from the work item because the query groups
        // only by acquirer and P_CODE.
        cardProductSumInfo.setIssMemId(info.getIssmemId());
        cardProductSumInfo.setAcqMemId(rs.getString("ACQ_MEM_ID"));
        cardProductSumInfo.setCardProduct(info.getCardProduct());
        cardProductSumInfo.setProcDate(info.getBatchDate());
        cardProductSumInfo.setPCode(rs.getString("P_CODE"));
        cardProductSumInfo.setTxnCnt(rs.getBigDecimal("TXN_CNT"));
        cardProductSumInfo.setCreditAuthAmt(rs.getBigDecimal("CREDIT_AUTH_AMT"));
        cardProductSumInfo.setTxnAmt(rs.getBigDecimal("TXN_AMT"));
        cardProductSumInfo.setTxnRedeemAmt(rs.getBigDecimal("TXN_REDEEM_AMT"));

        cardProductSumInfo.setParMon(month);
        cardProductSumInfo.setParDay(day);

        cardProductSumInfos.add(cardProductSumInfo);
      }
    } catch (SQLException se)
    {
      // A SQL failure discards any rows already read, so callers never get a partial list.
      cardProductSumInfos = null;
      log.error("getCardProductSumInfos error:"+sql, se);
    } finally
    {
      // The connection argument is null here because the connection belongs to the caller and is
      // released by the caller.
      ReleaseResource.releaseDB(null, stmt, rs);
    }

    return cardProductSumInfos;
  }

  /**
   * getCardProductSumDtlInfos 取得單一發卡行、商品的彙總交易明細資料
   * @param info, SumCardProductInfo 彙總商品資料
   * @return List, 單一發卡行、商品的彙總交易明細資料, null代表產生失敗
   */
  public static List getCardProductSumDtlInfos(SumCardProductInfo info)
  {
    Connection conn = null;

    // This behaves like the summary wrapper: it returns null on any exception and always releases
    // its own connection.
    List cardProductSumDtlInfos = new ArrayList();
    try{
      conn = DBService.getDBService().getConnection("report");
      cardProductSumDtlInfos = SumCardProductUtil.getCardProductSumDtlInfos(conn, info);
    } catch (Exception ignore)
    {
      cardProductSumDtlInfos = null;
    } finally
    {
      ReleaseResource.releaseDB(conn);
    }

    return cardProductSumDtlInfos;
  }

  /**
   * getCardProductSumDtlInfosSQLGeneral 取得單一發卡行、商品的彙總交易明細資料SQL字串 - SELECT部分
   * @param info, SumCardProductInfo 彙總商品資料
   * @return String, 單一發卡行、商品的彙總交易明細資料SQL字串 - SELECT部分
   */
  private static String getCardProductSumDtlInfosSQLGeneral(SumCardProductInfo info)
  {
    // This fragment starts partway through the select list. The caller must end its own column
    // list with a comma before appending it.
    PartitionUtil pu = new PartitionUtil();
    pu.initial(info.getBatchDate());

    StringBuffer sb = new StringBuffer();

    // TXN_REDEEM_AMT is qualified with TB_TRANS_DTL because the TB_TRANS subquery selects all of
    // its columns. TTL_CNT counts the joined detail rows in each group.
    sb.append(" SUM(BONUS_QTY) AS BONUS_QTY, SUM(TB_TRANS_DTL.TXN_REDEEM_AMT) AS TXN_REDEEM_AMT, COUNT(*) AS TTL_CNT");
    // Both subqueries keep the base table names as aliases, so the outer TB_TRANS.x references see
    // only the filtered rows. That filter covers issuer, settlement date, flagged codes and
    // unstamped transactions.
    sb.append(" FROM (SELECT * FROM TB_TRANS");
    sb.append(" WHERE ").append(pu.makeParMonDayCond("", false));
    sb.append(" AND SETTLE_PROC_DATE = "+StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
    sb.append(" AND ISS_MEM_ID = "+StringUtil.toSqlValueWithSQuote(info.getIssmemId()));
    // 商品清單
    String pcodes = getPcodeList(info.getPcodes());
    sb.append(" AND P_CODE IN ("+pcodes+")");
    // 判斷未產生「彙總商品交易資料」
    sb.append(" AND CARD_PRODUCT_SUM_DATE IS NULL");
    // Detail rows are filtered by partition, settlement date and code but not by issuer. The
    // issuer restriction comes through the join to the filtered TB_TRANS.
    sb.append(")TB_TRANS, (SELECT * FROM TB_TRANS_DTL");
    sb.append(" WHERE ").append(pu.makeParMonDayCond("", false));
    sb.append(" AND SETTLE_PROC_DATE = "+StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
    // 商品清單
    sb.append(" AND P_CODE IN ("+pcodes+")");
    sb.append(")TB_TRANS_DTL, TB_CARD");
    // A detail row belongs to a transaction when card number, expiry date, LMS_INVOICE_NO and
    // P_CODE all match.
    sb.append(" WHERE TB_TRANS.CARD_NO = TB_TRANS_DTL.CARD_NO");
    sb.append(" AND TB_TRANS.EXPIRY_DATE = TB_TRANS_DTL.EXPIRY_DATE");
    sb.append(" AND TB_TRANS.LMS_INVOICE_NO = TB_TRANS_DTL.LMS_INVOICE_NO");
    sb.append(" AND TB_TRANS.P_CODE = TB_TRANS_DTL.P_CODE");
    // The card product filter is applied through TB_CARD, joined on card number and expiry date
    // just as in the summary query.
    sb.append(" AND TB_CARD.CARD_PRODUCT = "+StringUtil.toSqlValueWithSQuote(info.getCardProduct()));
    sb.append(" AND TB_TRANS.CARD_NO = TB_CARD.CARD_NO");
    sb.append(" AND TB_TRANS.EXPIRY_DATE = TB_CARD.EXPIRY_DATE");

    return sb.toString();
  }

  /**
   * getCardProductSumDtlInfosSQL 取得單一發卡行、商品的彙總交易明細資料SQL字串
   * @param info, SumCardProductInfo 彙總商品資料
   * @return String, 單一發卡行、商品的彙總交易明細資料SQL字串
   */
  private static String getCardProductSumDtlInfosSQL(SumCardProductInfo info)
  {

    StringBuffer sql = new StringBuffer();

    sql.append(" SELECT");
    // These grouping columns must match the GROUP BY list below exactly. Otherwise the database
    // rejects the non-aggregated columns.
    sql.append(" ACQ_MEM_ID,TB_TRANS.P_CODE, TXN_CODE, BONUS_ID,");
    sql.append(" BONUS_SDATE, BONUS_EDATE,");

    String general = getCardProductSumDtlInfosSQLGeneral(info);
    sql.append(general);

    // The query returns one row per acquirer, P_CODE, transaction code and bonus with its validity
    // dates.
    sql.append(" GROUP BY ACQ_MEM_ID,TB_TRANS.P_CODE, TXN_CODE, BONUS_ID, BONUS_SDATE, BONUS_EDATE");

    return sql.toString();
  }

  /**
   * getCardProductSumDtlInfos 取得單一發卡行、商品的彙總交易明細資料
   * @param conn, Connection
   * @param info, SumCardProductInfo 彙總商品資料
   * @return List, 單一發卡行、商品的彙總交易明細資料, null代表產生失敗
   */
  public static List getCardProductSumDtlInfos(Connection conn, SumCardProductInfo info)
  {
    // The flow matches the summary overload: null info returns null, a SQLException returns null,
    // and only the statement and result set are released here.
    if (info == null)
      return null;

    Statement stmt = null;
    ResultSet rs = null;

    List cardProductSumDtlInfos = new ArrayList();

    String sql = getCardProductSumDtlInfosSQL(info);
    try{
      stmt = conn.createStatement();
      rs = stmt.executeQuery(sql);
      // The same yyyyMMdd slicing fills the partition month and day of each detail record.
      String month = info.getBatchDate().substring(4,6);
      String day = info.getBatchDate().substring(6,8);
      while (rs.next())
      {
        TbCardProductSumDtlInfo cardProductSumDtlInfo = new TbCardProductSumDtlInfo();

        cardProductSumDtlInfo.setIssMemId(info.getIssmemId());
        cardProductSumDtlInfo.setAcqMemId(rs.getString("ACQ_MEM_ID"));
        cardProductSumDtlInfo.setCardProduct(info.getCardProduct());
        cardProductSumDtlInfo.setProcDate(info.getBatchDate());
        cardProductSumDtlInfo.setPCode(rs.getString("P_CODE"));
        cardProductSumDtlInfo.setTxnCode(rs.getString("TXN_CODE"));
        cardProductSumDtlInfo.setBonusId(rs.getString("BONUS_ID"));
        cardProductSumDtlInfo.setBonusSdate(rs.getString("BONUS_SDATE"));
        cardProductSumDtlInfo.setBonusEdate(rs.getString("BONUS_EDATE"));
        cardProductSumDtlInfo.setBonusQty(rs.getBigDecimal("BONUS_QTY"));
        cardProductSumDtlInfo.setTxnRedeemAmt(rs.getBigDecimal("TXN_REDEEM_AMT"));
        cardProductSumDtlInfo.setTtlCnt(rs.getBigDecimal("TTL_CNT"));


        cardProductSumDtlInfo.setParMon(month);
        cardProductSumDtlInfo.setParDay(day);

        cardProductSumDtlInfos.add(cardProductSumDtlInfo);
      }
    } catch (SQLException se)
    {
      // The error is logged with the whole statement, and partial results are dropped.
      cardProductSumDtlInfos = null;
      log.error("getCardProductSumDtlInfos error:"+sql, se);
    } finally
    {
      ReleaseResource.releaseDB(null, stmt, rs);
    }

    return cardProductSumDtlInfos;
  }

  /**
   * getSumCardProductResultInfo 取得產生彙總商品資料結果資料
   * @param info, SumCardProductInfo 彙總商品資料
   * @return SumCardProductResultInfo, 產生彙總商品資料結果資料, null代表產生失敗
   */
  public static SumCardProductResultInfo getSumCardProductResultInfo(SumCardProductInfo info)
  {
    Connection conn = null;
    // A null result covers three cases: no connection, a failed query, or any exception from the
    // Connection overload.
    SumCardProductResultInfo sumCardProductResultInfo = null;
    try{
      conn = DBService.getDBService().getConnection("report");
      sumCardProductResultInfo = getSumCardProductResultInfo(conn, info);
    } catch (Exception ignore)
    {
      sumCardProductResultInfo = null;
    } finally
    {
      ReleaseResource.releaseDB(conn);
    }

    return sumCardProductResultInfo;
  }
  /**
   * getSumCardProductResultInfo 取得產生彙總商品資料結果資料
   * @param conn, Connection
   * @param info, SumCardProductInfo 彙總商品資料
   * @return SumCardProductResultInfo, 產生彙總商品資料結果資料, null代表產生失敗
   */
  public static SumCardProductResultInfo getSumCardProductResultInfo(Connection conn, SumCardProductInfo info)
  {
    // Both queries run on the same connection, one after the other. Either one returning null
    // makes the whole result null, so a half-built result is never passed on for storage.
    if (info == null)
      return null;

    // Both lists must be read before updateTransByCardProduct stamps CARD_PRODUCT_SUM_DATE,
    // because both queries only see rows where it is still null.
    List cardProductSumInfos = SumCardProductUtil.getCardProductSumInfos(conn, info);
    if (cardProductSumInfos == null)
    {
      log.info("cardProductSumInfos is null!");
      return null;
    }

    List cardProductSumDtlInfos = SumCardProductUtil.getCardProductSumDtlInfos(conn, info);
    if (cardProductSumDtlInfos == null)
    {
      log.info("cardProductSumDtlInfos is null!");
      return null;
    }

    // The work item is kept in the result because the stamping step needs its issuer, card product
    // and batch date.
    SumCardProductResultInfo resultInfo = new SumCardProductResultInfo();
    resultInfo.setSumCardProductInfo(info);
    resultInfo.setCardProductSumInfos(cardProductSumInfos);
    resultInfo.setCardProductSumDtlInfos(cardProductSumDtlInfos);

    return resultInfo;
  }

  /**
   * handleSumCardProductResultInfo 處理產生彙總商品資料結果資料
   * @param resultInfo SumCardProductResultInfo
   * @return boolean true成功，false失敗
   */
  public static boolean handleSumCardProductResultInfo(SumCardProductResultInfo resultInfo)
  {
    Connection conn = null;

    // Returns false on a connection failure or on any exception from the Connection overload.
    boolean ret = false;
    try{
      conn = DBService.getDBService().getConnection("report");
      ret = handleSumCardProductResultInfo(conn, resultInfo);
    } catch (Exception ignore)
    {
      ret = false;
    } finally
    {
      ReleaseResource.releaseDB(conn);
    }

    return ret;
  }

  /**
   * handleSumCardProductResultInfo 處理產生彙總商品資料結果資料
   * @param conn Connection
   * @param resultInfo SumCardProductResultInfo
   * @return boolean true成功，false失敗
   */
  public static boolean handleSumCardProductResultInfo(Connection conn, SumCardProductResultInfo resultInfo)
  {
    // A null result, as returned for a failed gather, is reported as failure without touching the
    // database.
    if (resultInfo == null)
      return false;

    boolean autoCommit = false;
    boolean ret = false;
    try{
      // The caller's autocommit setting is saved here and restored in the finally block. The
      // connection therefore comes back in its earlier mode whether the work commits or rolls
      // back.
      autoCommit = conn.getAutoCommit();
      conn.setAutoCommit(false);

      TbCardProductSumInfo info;

      // 1.存入TB_CARD_PRODUCT_SUM彙總商品交易資料
      TbCardProductSumMgr cpsmgr = new TbCardProductSumMgr(conn);
      // Summary rows are inserted first. Any insert failure jumps to the catch block, which rolls
      // back everything inserted so far.
      for (int i=0; i<resultInfo.getCardProductSumInfos().size(); i++)
      {
        info = (TbCardProductSumInfo) (resultInfo.getCardProductSumInfos().get(i));
        cpsmgr.insert(info);
      }

      // 2.TB_CARD_PRODUCT_SUM_DTL彙總商品交易明細資料
      TbCardProductSumDtlInfo dtlinfo;
      TbCardProductSumDtlMgr cpsdmgr = new TbCardProductSumDtlMgr(conn);
      // Detail rows are inserted in the same transaction as the summaries, so the two tables are
      // saved or rolled back together.
      for (int i=0; i<resultInfo.getCardProductSumDtlInfos().size(); i++)
      {
        dtlinfo = (TbCardProductSumDtlInfo) (resultInfo.getCardProductSumDtlInfos().get(i));
        cpsdmgr.insert(dtlinfo);
      }

      // 3.更新TB_TRANS
      if (updateTransByCardProduct(conn, resultInfo.getSumCardProductInfo(), "0000") < 0)
        throw new SQLException("updateTransByCardProduct failed");

      // The commit happens only after the inserts and the TB_TRANS stamp with response code "0000"
      // have all succeeded. Stamping zero rows still counts as success, since only -1 is turned
      // into an exception.
      conn.commit();

      // 紀錄成功
      ret = true;
    }catch(Exception e)
    {
      // Any exception, including the one thrown when updateTransByCardProduct returns -1, lands
      // here.
      ret = false;
      log.error("handleSumCardProductResultInfo error:"+e.getMessage(), e);
      // Errors from rollback are swallowed so that the original failure decides the return value.
      try{
        if (conn != null)
          conn.rollback();
      }catch(Exception ignore){}
    }
    finally
    {
      // If getAutoCommit itself failed, autoCommit still holds its initial false and that is the
      // value set back.
      try{
        if (conn != null)
          conn.setAutoCommit(autoCommit);
      }catch(Exception ignore){}
    }

    return ret;
  }

  /**
   * updateTransByCardProduct 更新TB_TRANS.CARD_PRODUCT_SUM_DATE欄位
   * 已有CARD_PRODUCT_SUM_DATE資料不會重新更新
   * @param conn Connection
   * @param info SumCardProductInfo
   * @param rcode String 回應碼
   * @return 更新的筆數
   */
  public static int updateTransByCardProduct(
      Connection conn, SumCardProductInfo info, String rcode)
  {
    // A null info returns 0, which the caller treats as success with nothing stamped.
    if (info == null)
      return 0;

    // The same partition condition as the queries limits the UPDATE to the partition of the batch
    // date.
    PartitionUtil pu = new PartitionUtil();
    pu.initial(info.getBatchDate());

    Statement stmt = null;
    ResultSet rs = null;
    int updateCount = 0;

    StringBuffer sql = new StringBuffer();
    sql.append("UPDATE TB_TRANS");
    // The batch date is stored as the summary date, together with the response code passed in.
    sql.append(" SET CARD_PRODUCT_SUM_DATE = "+StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
    sql.append(" ,CARD_PRODUCT_SUM_RCODE = "+StringUtil.toSqlValueWithSQuote(rcode));

    sql.append(" WHERE ").append(pu.makeParMonDayCond("", false));
    sql.append(" AND ISS_MEM_ID = "+StringUtil.toSqlValueWithSQuote(info.getIssmemId()));
    sql.append(" AND SETTLE_PROC_DATE = "+StringUtil.toSqlValueWithSQuote(info.getBatchDate()));
    // Cards are matched on CARD_NO || EXPIRY_DATE against TB_CARD rows of the card product. Unlike
    // the two SELECTs, the UPDATE has no P_CODE filter, so every unstamped transaction of this
    // issuer, card product and date is stamped.
    sql.append(" AND CARD_NO || EXPIRY_DATE IN");
    sql.append(" (");
    sql.append(" SELECT CARD_NO || EXPIRY_DATE FROM TB_CARD WHERE CARD_PRODUCT = "+StringUtil.toSqlValueWithSQuote(info.getCardProduct()));
    sql.append(" )");
    // 非未產生「彙總商品交易資料」的交易明細不進行處理
    sql.append(" AND CARD_PRODUCT_SUM_DATE IS NULL");
    // The statement runs on the caller's connection. Inside handleSumCardProductResultInfo it is
    // therefore part of the open transaction and is only kept when that transaction commits.
    try{
      stmt = conn.createStatement();
      updateCount = stmt.executeUpdate(sql.toString());
      log.info("updateTransByCardProduct update:"+updateCount+" recs.");
    } catch (Exception ignore)
    {
      // Failure is reported as -1 instead of an exception, so that it is distinct from a valid
      // count of 0. handleSumCardProductResultInfo turns this into a rollback.
      updateCount = -1;
      log.error("updateTransByCardProduct error:"+sql.toString(), ignore);
    } finally
    {
      ReleaseResource.releaseDB(null, stmt, rs);
    }

    return updateCount;
  }
}
