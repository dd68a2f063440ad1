/*
 * Looks up the start and end date range of a bonus for a card or customer on a transaction date.
 * It checks its inputs and loads the bonus definition, whose nature must be 'P' or 'C'. It then
 * builds a CampaignInfo, wraps it in a filler and an adapter that share the caller's connection,
 * and asks the adapter for the point range or the coupon range according to that nature. A
 * non-empty result code other than "0000" is raised as an SQLException carrying the code and error
 * message.
 */
package tw.com.jaltetix.core.cp.batch.callcampaign;

import java.sql.Connection;
import java.sql.SQLException;

import tw.com.jaltetix.core.campaign.SdateEdateInfo;
import tw.com.jaltetix.core.cp.common.campaignadapter.CampaignAdapterImpl;
import tw.com.jaltetix.core.cp.common.campaignadapter.CampaignFillerImpl;
import tw.com.jaltetix.core.cp.common.campaignadapter.CampaignInfo;
import tw.com.jaltetix.core.cp.common.campaignadapter.ICampaignAdapter;
import tw.com.jaltetix.core.cp.common.campaignadapter.ICampaignFiller;
import tw.com.jaltetix.core.cp.common.misc.Layer2Util;
import tw.com.jaltetix.service.db.info.TbBonusInfo;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbCustInfo;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * computeDate
 */
public class ComputeDateUtil {

    /**
     * 計算 computeDate
     * 
     * @param conn
     * @param bonusId
     * @param balanceType
     * @param txnDate
     * @param cardInfo
     * @param custInfo
     * @return
     * @throws SQLException
     */
    public static SdateEdateInfo computeDate(Connection conn, String bonusId, String balanceType, String txnDate,
            TbCardInfo cardInfo, TbCustInfo custInfo) throws SQLException {
        // At least one of the two holders is required; either one alone passes this check.
        if (cardInfo == null && custInfo == null)
            throw new IllegalArgumentException("cardInfo and custInfo are null!");

        // An unknown bonusId is reported as IllegalArgumentException, not SQLException, so callers
        // catching only SQLException will not see it.
        TbBonusInfo bonusInfo = Layer2Util.getBonusInfo(conn, bonusId);
        if (bonusInfo == null)
            throw new IllegalArgumentException("bonusInfo is null for '" + bonusId + "'!");

        // Limiting the nature to 'P' or 'C' here means exactly one of the two branches below runs
        // and assigns the result.
        if (!"P".equals(bonusInfo.getBonusNature()) && !"C".equals(bonusInfo.getBonusNature()))
            throw new IllegalArgumentException("invalid bonusNature, not in ['P', 'C']!");

        /* 取得 campaignInfo */
        CampaignInfo campaignInfo = new CampaignInfo();
        // cardInfo is set even when it is null, while custInfo is only set when present.
        campaignInfo.setCardInfo(cardInfo);
        if (custInfo != null)
            campaignInfo.setCustInfo(custInfo);

        // The CampaignInfo is fully populated before it is handed to the filler built on the next
        // step.
        campaignInfo.setTransDate(txnDate);

        /* 取得 CampaignFiller */
        ICampaignFiller filler = new CampaignFillerImpl(conn, campaignInfo);

        /* 取得 CampaignAdapter */
        ICampaignAdapter adapter = new CampaignAdapterImpl(conn, filler);

        /* 呼叫 computeDate */
        SdateEdateInfo sdateEdateInfo = null;

        if ("P".equals(bonusInfo.getBonusNature())) {
            sdateEdateInfo = adapter.getPointSdateEdateInfo(bonusId, balanceType);

            /* 檢查錯誤碼 */
            if (!StringUtil.isEmpty(sdateEdateInfo.getRcode()) && !"0000".equals(sdateEdateInfo.getRcode())) {
                // An empty result code counts as success, as does "0000". For example, "" or
                // "0000" returns the info, while "E001" throws with "E001:" plus the adapter's
                // error message.
                throw new SQLException("getPointSdateEdateInfo fail!(" + sdateEdateInfo.getRcode() + ":"
                        + sdateEdateInfo.getErrMsg() + ")");
            }

        } else if ("C".equals(bonusInfo.getBonusNature())) {
            sdateEdateInfo = adapter.getCouponSdateEdateInfo(bonusId, balanceType);

            /* 檢查錯誤碼 */
            if (!StringUtil.isEmpty(sdateEdateInfo.getRcode()) && !"0000".equals(sdateEdateInfo.getRcode())) {
                throw new SQLException("getCouponSdateEdateInfo fail!(" + sdateEdateInfo.getRcode() + ":"
                        + sdateEdateInfo.getErrMsg() + ")");
            }
        }

        // Returned with its result code unchanged, so a caller can still read the "0000" or empty
        // code.
        return sdateEdateInfo;
    }
}
