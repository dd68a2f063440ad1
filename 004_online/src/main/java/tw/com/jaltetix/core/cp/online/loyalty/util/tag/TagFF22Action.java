/*
 * Computes the next batch number for the terminal response. It reads the POS's last batch number
 * from the TLV and looks up the highest stored batch for the same merchant and terminal. It then
 * writes back the larger of the two plus one, as six zero-padded digits.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.ISOUtil;

/**
 * Batch No. <br>
 * 由EDC傳送與Host端Batch比較，取較大值加一回傳，超過999999時回到1.
 */

public class TagFF22Action implements ITagAction {
  /**
   * Upper bound for a batch number; any result above it wraps to 1.
   */
  private static int              MaxBatchNo    = 999999;
  private static final Logger     logger        = Logger.getLogger(TagFF22Action.class);

  public void addTag(LMSContext respCtx, BerTLV respTlv) throws SQLException, TxException {
    if (respCtx != null) {
      logger.debug("addTag");
      // 向POS取上次Batch No.
      int edcBatchNo = respTlv.getNum(LMSTag.BatchNumber);
      // 從Host取得上次Batch No.
      String sqlCmd =
          "select max(BATCH_NO) from TB_TERM_BATCH where MERCH_ID=? and TERM_ID=? and (substr(BATCH_NO, 1, 1)>='0' and substr(BATCH_NO, 1, 1)<='9')";
      Vector<String> params = new Vector<String>();
      params.add(respCtx.getLmsMerchantId());
      params.add(respCtx.getLmsTerminalId());
      // Only BATCH_NO values whose first character is a digit take part in the maximum.
      int hostBatchNo = DbUtil.getInteger(sqlCmd, params, respCtx.getConnection());
      // For example, POS 15 and host 20 give 21, which is sent as 000021; a maximum of 999999
      // gives 1000000, which the check below wraps to 1.
      int retBatchNo = Math.max(edcBatchNo, hostBatchNo) + 1;
      if (retBatchNo > MaxBatchNo) {
        retBatchNo = 1;
      }
      respCtx.getLMSMsg().addHexStr(LMSTag.BatchNumber, ISOUtil.padLeft(retBatchNo + "", 6, '0'));
    }
  }
}
