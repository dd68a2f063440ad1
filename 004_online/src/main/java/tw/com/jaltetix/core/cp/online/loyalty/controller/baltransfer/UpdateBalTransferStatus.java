/*
 * Marks the TB_BAL_TRANSFER rows behind the current transfer as transferred. Row ids from both the
 * chip and host BalTransferInfo arrays are gathered into one IN list, and a single update sets
 * STATUS to '1'. The update also stamps the host date, the host time and the LMS invoice number
 * read from tag 0xFF2F of the context's LMS message. doActionTest returns true without checking
 * anything.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.baltransfer;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.BalTransferInfo;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.DbUtil;

public class UpdateBalTransferStatus implements IBizAction
{
    private static final Logger logger = Logger.getLogger (UpdateBalTransferStatus.class);

    @SuppressWarnings("unchecked")
    public boolean doActionTest (LMSContext ctx) throws SQLException, TxException
    {
        return true;
    }

    @SuppressWarnings("unchecked")
    public void doAction (AbstractController ctrl, LMSContext ctx) throws SQLException, TxException
    {
        logger.debug ("doAction");

        // 取得轉入原因參數
        BalTransferInfo[] chipBalTransferInfo = ctx.getChipBalTransferInfo();      // 晶片原始參數資訊
        // Null arrays count as zero entries, so the update is skipped only when both arrays are
        // null or empty.
        int numChipInfo = (chipBalTransferInfo != null) ? chipBalTransferInfo.length : 0;
        BalTransferInfo[] hostBalTransferInfo = ctx.getHostBalTransferInfo();      // 後台原始參數資訊
        int numHostInfo = (hostBalTransferInfo != null) ? hostBalTransferInfo.length : 0;

        // 更新轉入狀態
        if ((numChipInfo > 0) || (numHostInfo > 0))
        {
            // construct RowId condition for "IN" statement
            StringBuffer inCond = new StringBuffer ();
            Vector<String> rowIdParams = new Vector<String> ();
            // One counter is shared by both loops, so separators continue correctly when host
            // entries follow chip entries. For chip [r1] and host [r2, r3], the condition becomes
            // "?, ?, ?".
            int posIndex = 0;
            for (int i = 0; i < numChipInfo; i++)
            {
                // Null entries are skipped so that placeholders and bound row ids stay equal in
                // number.
                if (chipBalTransferInfo[i] != null)
                {
                    if (posIndex > 0)
                        inCond.append(", ");
                    inCond.append ("?");
                    rowIdParams.add (String.valueOf (chipBalTransferInfo[i].getRowId()));
                    posIndex++;
                }
            }
            for (int i = 0; i < numHostInfo; i++)
            {
                if (hostBalTransferInfo[i] != null)
                {
                    if (posIndex > 0)
                        inCond.append(", ");
                    inCond.append("?");
                    rowIdParams.add(String.valueOf(hostBalTransferInfo[i].getRowId()));
                    posIndex++;
                }
            }

            // Both arrays can hold only null entries. The IN list is then empty and no update is
            // issued.
            if (inCond.toString().length() > 0)
            {
                BerTLV tlv = ctx.getLMSMsg ();
                // The invoice number is the tag's value as a hex string, and it is bound as the
                // third parameter.
                String lmsInvoiceNo 	= tlv.getHexStr (0xFF2F); // 0xFF2F: LMS Invoice No.

                // 調整原卡片狀態至轉入(=1)
                StringBuffer headerSql = new StringBuffer ();
                headerSql.append ("update TB_BAL_TRANSFER");
                headerSql.append (" set DW_TXN_DATE = ?, DW_TXN_TIME = ?, DW_LMS_INVOICE_NO = ?, STATUS = '1'");
                headerSql.append (" where ROWID in (");
                headerSql.append (inCond.toString());
                headerSql.append (")");

                // Bind order follows the statement: date, time and invoice number for the set
                // clause, then the row ids in the order their placeholders were appended.
                Vector<String> params = new Vector<String> ();
                params.add (ctx.getHostDate());
                params.add (ctx.getHostTime());
                params.add (lmsInvoiceNo);
                params.addAll (rowIdParams);
                DbUtil.sqlAction (headerSql.toString(), params, ctx.getConnection());
            }
        }
    }
}
