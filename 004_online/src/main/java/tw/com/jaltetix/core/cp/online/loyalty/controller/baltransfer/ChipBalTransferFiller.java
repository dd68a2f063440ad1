/*
 * When the request uses chip mode C, looks up the balance-transfer records that move balances onto
 * this card and saves them in the context as BalTransferInfo objects. A TB_BAL_TRANSFER row
 * matches when its new balance ID and expiry date are this card's, its acquirer and merchant are
 * either the request's own or the configured unknown placeholders, the host date falls in its
 * validity window, and its status is 0 or T. doAction only logs and calls doBiz, and doActionTest
 * always returns true. A non-chip request or an empty result leaves the context unchanged.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.baltransfer;

import java.sql.SQLException;
import java.util.Vector;

import oracle.sql.ROWID;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.CacheTbSysConfig;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.BalTransferInfo;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.DbUtil;

/**
 * 晶片卡「紅利轉檔」組合電文資料處理程式。
 */
public class ChipBalTransferFiller implements IBizFiller, IBizAction {

    private static final Logger logger = 
            Logger.getLogger(ChipBalTransferFiller.class);

    
    /**
     * No condition is checked, so a caller that tests first always goes on to doAction.
     */
    public boolean doActionTest(LMSContext ctx)
            throws SQLException, TxException {
        return true;
    }

    public void doAction(AbstractController ctrl, LMSContext ctx)
            throws SQLException, TxException {
        logger.debug("doAction");
        doBiz(ctx);
    }
    
    /**
     * 查詢晶片卡「紅利轉檔」資料，並存入 ctx。
     * @param ctx LMSContext 請求轉卡交易資訊
     * @see LMSContext
     */
    public void doBiz(LMSContext ctx)
            throws SQLException, TxException {

        String chipMode = ctx.getChipMode();
        // Both a null mode and any value other than C end the method without a query or any change
        // to ctx.
        if (chipMode == null || !chipMode.equals("C")) {
            // 非晶片交易，不需要進行「紅利轉檔」
            return;
        } else {
            String cardNo = ctx.getCardInfo().getCardNo();
            String expiryDate = ctx.getCardInfo().getExpiryDate();
            String merchId = ctx.getLmsMerchantId();
            String acqMemId = ctx.getAcquireInfo().getMemId();
            // Rows stored with these configured placeholder IDs match any acquirer or merchant,
            // because each IN clause accepts the real ID or the placeholder.
            String unknowMemId = CacheTbSysConfig.getInstance().getValue("UNKNOWN_MEMBER", "00000000");
            String unknowMerchId = CacheTbSysConfig.getInstance().getValue("UNKNOWN_MERCH", "000000000000000");
            
            StringBuffer sql = new StringBuffer();
            sql.append("select ROWID, BALANCE_TYPE, ORIG_BALANCE_ID, ORIG_EXPIRY_DATE,");
            sql.append(" NEW_BALANCE_ID, NEW_EXPIRY_DATE, STATUS");
            sql.append(" from TB_BAL_TRANSFER");
            sql.append(" where BONUS_BASE = 'C' and BALANCE_TYPE = ? and NEW_BALANCE_ID = ? and NEW_EXPIRY_DATE = ?");
            sql.append(" and ACQ_MEM_ID in (?, ?)");
            sql.append(" and MERCH_ID in (?, ?)");
            sql.append(" and VALID_SDATE <= ? and VALID_EDATE >= ? and status in ('0', 'T')");

            // The nine values must follow the order of the nine placeholders; for example, chip
            // mode C fills BALANCE_TYPE, so only rows of balance type C can match.
            Vector<String> params = new Vector<String>();
            params.add(ctx.getChipMode());
            params.add(cardNo);
            params.add(expiryDate);
            params.add(acqMemId);
            params.add(unknowMemId);
            params.add(merchId);
            params.add(unknowMerchId);
            // The host date fills both validity bounds, making the window inclusive: a row valid
            // from and until the same day matches on that day.
            params.add(ctx.getHostDate());
            params.add(ctx.getHostDate());

            Vector result = DbUtil.select(sql.toString(), params, ctx.getConnection());
            // A null result counts as zero rows and takes the no-change branch.
            int numResult = (result != null) ? result.size() : 0;
            logger.debug("numResult = " + numResult);
            
            if (numResult > 0) {
                // The array has one slot per row; a null row is skipped and leaves its slot null,
                // so users of the stored array may find null entries.
                BalTransferInfo[] balTransferInfo = new BalTransferInfo[numResult];
                Vector tmp = null;
                for (int i = 0; i < numResult; i++) {
                    tmp = (Vector)result.get(i);
                    if (tmp == null) continue;
                    
                    balTransferInfo[i] = new BalTransferInfo();
                    // ROWID的型態今天是ROWID or String看SQL的使用
                    if (tmp.get(0) instanceof ROWID) {
                        balTransferInfo[i].setRowId(((ROWID)tmp.get(0)).stringValue());
                    } else { // String
                        balTransferInfo[i].setRowId((String)tmp.get(0));
                    }
                    // Indexes 1 to 6 follow the order of the SELECT list; changing that list
                    // without changing these indexes mismatches the fields.
                    balTransferInfo[i].setBalanceType((String)tmp.get(1));
                    balTransferInfo[i].setOrigBalanceId((String)tmp.get(2));
                    balTransferInfo[i].setOrigExpiryDate((String)tmp.get(3));
                    balTransferInfo[i].setNewBalanceId((String)tmp.get(4));
                    balTransferInfo[i].setNewExpiryDate((String)tmp.get(5));
                    balTransferInfo[i].setStatus((String)tmp.get(6));
                    logger.debug("Status = " + ((String)tmp.get(6)));
                }
                // The array is stored only when at least one row matched; otherwise any earlier
                // value in ctx stays as it was.
                ctx.setChipBalTransferInfo(balTransferInfo);
            } else {
                return;
            }
        }
    }
}
