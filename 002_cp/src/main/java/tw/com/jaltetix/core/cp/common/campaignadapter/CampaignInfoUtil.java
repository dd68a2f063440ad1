/*
 * Validates a CampaignInfo and completes it from the database on the caller's connection.
 * getFullCampaignInfo takes one of two paths. When the card number and expiry date look real, it
 * loads the card, its product and bonus bases, then the customer, account, associator, acquirer,
 * merchant, terminal and merchant groups, each only if not already set. Otherwise it treats the
 * transaction as card-less and requires a region plus a customer or account id. Both paths run
 * checkNecessaryFields, which throws on missing required fields and fills placeholder acquirer,
 * merchant and terminal ids and the needModifyCampaignTable flag. The small protected helpers wrap
 * single-row queries through the manager classes.
 */
package tw.com.jaltetix.core.cp.common.campaignadapter;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;

import tw.com.jaltetix.core.cp.common.misc.Layer2Util;
import tw.com.jaltetix.service.db.info.TbAcctInfo;
import tw.com.jaltetix.service.db.info.TbAcctPK;
import tw.com.jaltetix.service.db.info.TbAssociatorInfo;
import tw.com.jaltetix.service.db.info.TbAssociatorPK;
import tw.com.jaltetix.service.db.info.TbMerchInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTermPK;
import tw.com.jaltetix.service.db.mgr.TbAcctMgr;
import tw.com.jaltetix.service.db.mgr.TbAssociatorMgr;
import tw.com.jaltetix.service.db.mgr.TbMerchMgr;
import tw.com.jaltetix.service.db.mgr.TbTermMgr;
import tw.com.jaltetix.util.string.StringUtil;

public class CampaignInfoUtil
{
    /**
     * Placeholder values from Layer2Util, used where the caller left an id or a card field empty.
     * The acquirer and issuer member ids share the same placeholder.
     */
    protected static final String DEFAULT_CARDNO = Layer2Util.getUnknownCardNo();
    protected static final String DEFAULT_EXPIRYDATE = Layer2Util.getUnknownExpiryDate();
    protected static final String DEFAULT_ACQMEMID = Layer2Util.getUnknownMemberId();
    protected static final String DEFAULT_ISSMEMID = Layer2Util.getUnknownMemberId();
    protected static final String DEFAULT_MERCHID = Layer2Util.getUnknownMerchId();
    protected static final String DEFAULT_TERMID = Layer2Util.getUnknownTermId();

    /**
     * Returns true only when both values are non-empty and neither is one repeated character. The
     * empty check comes first, so charAt(0) is never called on an empty string. Example: cardNo
     * "0000000000000000" gives false, which sends getFullCampaignInfo down the card-less path.
     */
    protected static boolean hasCardNoExpiryDate(String cardNo, String expiryDate)
    {
        if (StringUtil.isEmpty(cardNo) || StringUtil.isEmpty(expiryDate))
        {
            return false;
        }
        // a card number or expiry date made of one repeated character counts as missing
        if (StringUtils.containsOnly(cardNo, new char[] { cardNo.charAt(0) }))
        {
            return false;
        }
        if (StringUtils.containsOnly(expiryDate, new char[] { expiryDate.charAt(0) }))
        {
            return false;
        }

        return true;
    }

    /**
     * Single-row account lookup keyed by region and account id; getFullCampaignInfo treats a null
     * result as no account.
     */
    protected static TbAcctInfo getAcctInfo(Connection conn, String regionId, String acctId) throws SQLException
    {
        TbAcctInfo info = null;

        TbAcctMgr mgr = new TbAcctMgr(conn);
        TbAcctPK pk = new TbAcctPK();
        pk.setRegionId(regionId);
        pk.setAcctId(acctId);
        info = mgr.querySingle(pk);

        return info;
    }

    /**
     * Associator lookup keyed by member id and associator id, both taken from the card record by
     * the caller.
     */
    protected static TbAssociatorInfo getAssociatorInfo(Connection conn, String memId, String associatorId) throws SQLException
    {
        TbAssociatorInfo info = null;

        TbAssociatorMgr mgr = new TbAssociatorMgr(conn);
        TbAssociatorPK pk = new TbAssociatorPK();
        pk.setMemId(memId);
        pk.setAssociatorId(associatorId);
        info = mgr.querySingle(pk);

        return info;
    }

    // checks the required fields only, without filling defaults.
    public static void checkNecessarySomeFields(CampaignInfo campaignInfo)
    {
        if (StringUtil.isEmpty(campaignInfo.getCardNo()))
        {
            throw new IllegalArgumentException("campaignInfo is invalid[cardNo is empty]!");
        }
        if (StringUtil.isEmpty(campaignInfo.getExpiryDate()))
        {
            throw new IllegalArgumentException("campaignInfo is invalid[expiryDate is empty]!");
        }
        if (StringUtil.isEmpty(campaignInfo.getLmsInvoiceNo()))
        {
            throw new IllegalArgumentException("campaignInfo is invalid[lmsInvoiceNo is empty]!");
        }
        if (StringUtil.isEmpty(campaignInfo.getTransDate()))
        {
            throw new IllegalArgumentException("campaignInfo is invalid[transDate is empty]!");
        }
        if (StringUtil.isEmpty(campaignInfo.getTransTime()))
        {
            throw new IllegalArgumentException("campaignInfo is invalid[transTime is empty]!");
        }
        if (StringUtil.isEmpty(campaignInfo.getPCode()))
        {
            throw new IllegalArgumentException("campaignInfo is invalid[pCode is empty]!");
        }
        if (StringUtil.isEmpty(campaignInfo.getTransFrom()))
        {
            throw new IllegalArgumentException("campaignInfo is invalid[transFrom is empty]!");
        }
    }

    /**
     * The required-field check runs first, so an object that fails it is left unchanged. The
     * placeholder acquirer, merchant and terminal ids that follow are what getFullCampaignInfo
     * uses as lookup keys when the caller gave none.
     */
    public static void checkNecessaryFields(CampaignInfo campaignInfo)
    {
        checkNecessarySomeFields(campaignInfo);

        if (StringUtil.isEmpty(campaignInfo.getAcquireId()))
        {
            campaignInfo.setAcquireId(DEFAULT_ACQMEMID);
        }
        if (StringUtil.isEmpty(campaignInfo.getMerchId()))
        {
            campaignInfo.setMerchId(DEFAULT_MERCHID);
        }
        if (StringUtil.isEmpty(campaignInfo.getTermId()))
        {
            campaignInfo.setTermId(DEFAULT_TERMID);
        }

        // when the 4th char of pCode is 6 or 8 then needModifyCampaignTable=0
        if (StringUtil.isEmpty(campaignInfo.getNeedModifyCampaignTable()) && !StringUtil.isEmpty(campaignInfo.getPCode())
                && campaignInfo.getPCode().length() >= 4)
        {
            // A value the caller already set is kept, and a pCode shorter than four characters
            // leaves the flag empty. Example: pCode "0016" has '6' at index 3 and gives "0", while
            // "0012" gives "1".
            if (campaignInfo.getPCode().charAt(3) == '6' || campaignInfo.getPCode().charAt(3) == '8')
            {
                campaignInfo.setNeedModifyCampaignTable("0");
            }
            else
            {
                campaignInfo.setNeedModifyCampaignTable("1");
            }
        }

    }

    /**
     * Merchant lookup keyed by merchId alone; a terminal lookup needs both merchId and termId.
     */
    protected static TbMerchInfo getMerchInfo(Connection conn, String merchId) throws SQLException
    {
        TbMerchInfo info = null;

        TbMerchMgr mgr = new TbMerchMgr(conn);
        info = mgr.querySingle(merchId);

        return info;
    }

    protected static TbTermInfo getTermInfo(Connection conn, String merchId, String termId) throws SQLException
    {
        TbTermInfo info = null;

        TbTermMgr mgr = new TbTermMgr(conn);
        TbTermPK pk = new TbTermPK();
        pk.setMerchId(merchId);
        pk.setTermId(termId);
        info = mgr.querySingle(pk);

        return info;
    }

    /**
     * Fills the given object in place and returns the same instance. queryDone is set only after a
     * path finishes without throwing, so a failed call can be repeated. Records set by the earlier
     * attempt stay on the object, and their lookups are skipped the next time.
     */
    public static CampaignInfo getFullCampaignInfo(Connection conn, CampaignInfo campaignInfo) throws SQLException
    {
        if (conn == null)
        {
            throw new IllegalArgumentException("conn is null!");
        }
        if (campaignInfo == null)
        {
            throw new IllegalArgumentException("campaignInfo is null!");
        }
        // A completed object is returned as it is, even if its ids were changed after the first
        // call.
        if (campaignInfo.queryDone)
        {
            return campaignInfo;
        }

        // regular-card...
        if (hasCardNoExpiryDate(campaignInfo.getCardNo(), campaignInfo.getExpiryDate()))
        {
            // Runs before the lookups, so merchId and termId hold at least their placeholders by
            // the time they are used as keys below.
            checkNecessaryFields(campaignInfo);

            if (campaignInfo.getCardInfo() == null)
            {
                // setCardInfo backfills regionId, custId and acctId here, and the customer and
                // account lookups further down depend on those values.
                campaignInfo.setCardInfo(Layer2Util.getCardInfo(conn, campaignInfo.getCardNo(), campaignInfo.getExpiryDate()));
            }
            if (campaignInfo.getCardInfo() == null)
            {
                throw new IllegalArgumentException("campaignInfo is invalid[no cardInfo]!");
            }

            if (campaignInfo.getCardProductInfo() == null)
            {
                campaignInfo.setCardProductInfo(Layer2Util.getCardProduct(conn, campaignInfo.getCardInfo().getCardProduct()));
            }
            if (campaignInfo.getCardProductInfo() == null)
            {
                throw new IllegalArgumentException("campaignInfo is invalid[no cardProductInfo]!");
            }

            if (campaignInfo.getChipBonusBase() == null)
            {
                // Both bases are fetched for the same card product code, one of kind "C" and one
                // of kind "H". Either may be missing, but not both.
                campaignInfo.setChipBonusBase(Layer2Util.getBonusBase(conn, campaignInfo.getCardProductInfo().getCardProduct(), "C"));
            }
            if (campaignInfo.getHostBonusBase() == null)
            {
                campaignInfo.setHostBonusBase(Layer2Util.getBonusBase(conn, campaignInfo.getCardProductInfo().getCardProduct(), "H"));
            }
            if (campaignInfo.getChipBonusBase() == null && campaignInfo.getHostBonusBase() == null)
            {
                throw new IllegalArgumentException("campaignInfo is invalid[no chipBonusBase, no hostBonusBase]!");
            }
            // Example: a host bonus base with balance type "A" passes, while a chip bonus base
            // with "A" throws, because the chip base allows only "C".
            if (campaignInfo.getChipBonusBase() != null && !Layer2Util.isInArray(campaignInfo.getChipBonusBase().getBalanceType(), new String[]
                { "C" }))
            {
                throw new IllegalArgumentException("invalid balanceType in chipBonusBase");
            }
            if (campaignInfo.getHostBonusBase() != null && !Layer2Util.isInArray(campaignInfo.getHostBonusBase().getBalanceType(), new String[]
                { "C", "A", "U" }))
            {
                throw new IllegalArgumentException("invalid balanceType in hostBonusBase");
            }

            if (campaignInfo.getCustInfo() == null)
            {
                // On this path a missing customer or account record is not checked and does not
                // cause an error.
                campaignInfo.setCustInfo(Layer2Util.getCustInfo(conn, campaignInfo.getRegionId(), campaignInfo.getCustId()));
            }

            if (campaignInfo.getAcctInfo() == null)
            {
                campaignInfo.setAcctInfo(CampaignInfoUtil.getAcctInfo(conn, campaignInfo.getRegionId(), campaignInfo.getAcctId()));
            }

            if (campaignInfo.getAssociatorInfo() == null)
            {
                campaignInfo.setAssociatorInfo(CampaignInfoUtil.getAssociatorInfo(conn, campaignInfo.getCardInfo().getMemId(), campaignInfo
                        .getCardInfo().getAssociatorId()));
            }

            if (campaignInfo.getAcqMemberInfo() == null)
            {
                campaignInfo.setAcqMemberInfo(Layer2Util.getAcquireInfo(conn, campaignInfo.getMerchId(), campaignInfo.getTermId()));
            }
            // When check is false, missing acquirer, merchant or terminal records are tolerated
            // and those fields stay null.
            if (campaignInfo.isCheck() && campaignInfo.getAcqMemberInfo() == null)
            {
                throw new IllegalArgumentException("campaignInfo is invalid[no acqMemberInfo]!");
            }

            if (campaignInfo.getMerchInfo() == null)
            {
                campaignInfo.setMerchInfo(CampaignInfoUtil.getMerchInfo(conn, campaignInfo.getMerchId()));
            }
            if (campaignInfo.isCheck() && campaignInfo.getMerchInfo() == null)
            {
                throw new IllegalArgumentException("campaignInfo is invalid[no merchInfo]!");
            }

            if (campaignInfo.getTermInfo() == null)
            {
                campaignInfo.setTermInfo(CampaignInfoUtil.getTermInfo(conn, campaignInfo.getMerchId(), campaignInfo.getTermId()));
            }
            if (campaignInfo.isCheck() && campaignInfo.getTermInfo() == null)
            {
                throw new IllegalArgumentException("campaignInfo is invalid[no termInfo]!");
            }

            if (campaignInfo.getMerchGroupInfos() == null)
            {
                // The merchant groups are looked up by merchId. Unlike the records above, a null
                // result is not rejected.
                campaignInfo.setMerchGroupInfos(Layer2Util.getMerchGroupInfos(conn, campaignInfo.getMerchId()));
            }

            campaignInfo.queryDone = true;
        }
        else
        // true-campaign..
        {
            // defaults so that the not null field check below passes when TrueCampaign
            if (StringUtil.isEmpty(campaignInfo.getCardNo()))
            {
                // Only empty values are replaced. A non-empty card number made of one repeated
                // character, such as all zeros, is kept as given.
                campaignInfo.setCardNo(CampaignInfoUtil.DEFAULT_CARDNO);
            }
            if (StringUtil.isEmpty(campaignInfo.getExpiryDate()))
            {
                campaignInfo.setExpiryDate(CampaignInfoUtil.DEFAULT_EXPIRYDATE);
            }
            checkNecessaryFields(campaignInfo);

            // Needs regionId plus at least one of custId or acctId. Example: regionId "R" with
            // acctId "A1" and no custId passes, and only the account lookup below runs.
            if (StringUtil.isEmpty(campaignInfo.getRegionId()) || (StringUtil.isEmpty(campaignInfo.getCustId()) && StringUtil.isEmpty(campaignInfo.getAcctId())))
            {
                throw new IllegalArgumentException("campaignInfo is invalid[regionId, custId, acctId]!");
            }
            if (!StringUtil.isEmpty(campaignInfo.getRegionId()) && !StringUtil.isEmpty(campaignInfo.getCustId()) && campaignInfo.getCustInfo() == null)
            {
                campaignInfo.setCustInfo(Layer2Util.getCustInfo(conn, campaignInfo.getRegionId(), campaignInfo.getCustId()));
            }
            if (!StringUtil.isEmpty(campaignInfo.getRegionId()) && !StringUtil.isEmpty(campaignInfo.getAcctId()) && campaignInfo.getAcctInfo() == null)
            {
                campaignInfo.setAcctInfo(CampaignInfoUtil.getAcctInfo(conn, campaignInfo.getRegionId(), campaignInfo.getAcctId()));
            }
            // At least one of the customer and account records must be found for the card-less
            // path to succeed.
            if (campaignInfo.getCustInfo() == null && campaignInfo.getAcctInfo() == null)
            {
                throw new IllegalArgumentException("campaignInfo is invalid[no custInfo, no acctInfo]!");
            }

            campaignInfo.queryDone = true;
        }

        return campaignInfo;
    }

}
