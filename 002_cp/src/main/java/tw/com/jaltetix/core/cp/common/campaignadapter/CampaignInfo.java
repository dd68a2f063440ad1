/*
 * Carries one transaction's data through a campaign run: plain fields set by the caller, plus
 * database records that CampaignInfoUtil.getFullCampaignInfo looks up and stores here. The setters
 * for the card, account, customer, merchant, terminal and acquirer records also backfill the
 * matching id fields, but only those still empty, so an id set by the caller is never overwritten
 * by one read from a record. The card record fills regionId, custId and acctId, so it has to be
 * set before the customer and account lookups that use those ids as keys. The package-private
 * queryDone flag marks an object whose lookups have finished, and later calls then return it
 * unchanged.
 */
package tw.com.jaltetix.core.cp.common.campaignadapter;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

import tw.com.jaltetix.service.db.info.TbAcctInfo;
import tw.com.jaltetix.service.db.info.TbAssociatorInfo;
import tw.com.jaltetix.service.db.info.TbBonusBaseInfo;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbCardProductInfo;
import tw.com.jaltetix.service.db.info.TbCustInfo;
import tw.com.jaltetix.service.db.info.TbMemberInfo;
import tw.com.jaltetix.service.db.info.TbMerchInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.util.string.StringUtil;

public class CampaignInfo
{
    /**
     * Fields marked required are enforced by CampaignInfoUtil.checkNecessarySomeFields, which
     * throws IllegalArgumentException naming the first empty one. String fields start as empty
     * strings, which the StringUtil.isEmpty checks here and in CampaignInfoUtil treat as unset.
     */
    private String cardNo = ""; /* required */
    private String expiryDate = ""; /* required */
    private String calledBy = "N"; /* optional; default "N" */
    private String progId = ""; /* optional */
    private String lmsInvoiceNo = ""; /* required */
    private String acquireId = ""; /* optional */
    private String merchId = ""; /* optional */
    private String termId = ""; /* optional */
    private String storeCounterId = ""; /* optional */
    private String transDate = ""; /* required */
    private String transTime = ""; /* required */
    private String pCode = ""; /* required */
    private String txnCode = ""; /* optional */
    private String creditAuthCode = ""; /* optional */
    /**
     * The amounts are doubles. creditAuthAmt and transAmt start at 0, while refundAmt alone starts
     * at -1, so a refund explicitly set to 0 differs from the starting value.
     */
    private double creditAuthAmt = 0; /* optional */
    private double transAmt = 0;
    private double refundAmt = -1; /* optional */
    private String transFrom = ""; /* required */
    private String onUs = "";
    private String currencyCode = "";
    private String countryCode = "";
    private String mccCode = ""; /* optional */
    // "1" when the campaign tables are to be updated, "0" when not;
    //       filled in when empty: "0" when the 4th char of pCode is 6 or 8, otherwise "1"
    private String needModifyCampaignTable = "";
    private String origLmsInvoiceNo = "";
    // if true, missing acquirer, merchant or terminal data is rejected.
    private boolean check = true;

    // ---- following fields are filled from the looked-up records when empty ------------------------------
    private String regionId = ""; /* optional */
    private String custId = ""; /* optional */
    private String acctId = ""; /* optional */
    /**
     * When null, getFullCampaignInfo looks the card up by cardNo and expiryDate. If it is set
     * beforehand, that lookup is skipped and the given record is used as it is.
     */
    private TbCardInfo cardInfo = null; /* optional */
    private TbCardProductInfo cardProductInfo = null;
    /**
     * Both bonus bases are looked up by card product, with kinds "C" and "H". At least one must be
     * found, and the chip base may only carry balance type "C".
     */
    private TbBonusBaseInfo chipBonusBase = null;
    private TbBonusBaseInfo hostBonusBase = null;
    private TbCustInfo custInfo = null; // will be filled with regionId + custId
    private TbAcctInfo acctInfo = null; // will be filled with regionId + acctId
    /**
     * Looked up by the card record's memId and associatorId, not by any field of this object; its
     * setter fills no ids.
     */
    private TbAssociatorInfo associatorInfo = null; /* optional */
    private TbMemberInfo acqMemberInfo = null; /* optional */
    private TbMerchInfo merchInfo = null;
    private TbTermInfo termInfo = null;
    /**
     * Raw List returned by Layer2Util.getMerchGroupInfos, keyed by merchId; its element type is
     * not fixed here.
     */
    private List merchGroupInfos = null;
    /**
     * Raw Map that getFullCampaignInfo neither reads nor fills; only a caller sets it.
     */
    private Map customFields = null;

    /**
     * Package-private so that CampaignInfoUtil can set it. It turns true only when
     * getFullCampaignInfo completes a path without throwing, and from then on that method returns
     * the object untouched.
     */
    boolean queryDone = false;

    public String getAcctId()
    {
        return acctId;
    }

    public void setAcctId(String acctId)
    {
        this.acctId = acctId;
    }

    public TbAcctInfo getAcctInfo()
    {
        return acctInfo;
    }

    /**
     * Backfills regionId, custId and acctId from the account record, each only if still empty.
     * Passing null clears the record but leaves the ids as they are. Example: with regionId "" and
     * acctId "A1", a record whose region is "R" sets regionId to "R" and keeps "A1".
     */
    public void setAcctInfo(TbAcctInfo acctInfo)
    {
        this.acctInfo = acctInfo;
        if (this.acctInfo != null)
        {
            if (StringUtil.isEmpty(this.regionId))
            {
                this.regionId = this.acctInfo.getRegionId();
            }
            if (StringUtil.isEmpty(this.custId))
            {
                this.custId = this.acctInfo.getCustId();
            }
            if (StringUtil.isEmpty(this.acctId))
            {
                this.acctId = this.acctInfo.getAcctId();
            }
        }
    }

    public TbMemberInfo getAcqMemberInfo()
    {
        return acqMemberInfo;
    }

    /**
     * Copies the member's memId into acquireId only when acquireId is empty; a null member changes
     * nothing but the stored record.
     */
    public void setAcqMemberInfo(TbMemberInfo acqMemberInfo)
    {
        this.acqMemberInfo = acqMemberInfo;
        if (this.acqMemberInfo != null)
        {
            if (StringUtil.isEmpty(this.acquireId))
            {
                this.acquireId = this.acqMemberInfo.getMemId();
            }
        }
    }

    public String getAcquireId()
    {
        return acquireId;
    }

    public void setAcquireId(String acquireId)
    {
        this.acquireId = acquireId;
    }

    public String getCalledBy()
    {
        return calledBy;
    }

    public void setCalledBy(String calledBy)
    {
        this.calledBy = calledBy;
    }

    public TbCardInfo getCardInfo()
    {
        return cardInfo;
    }

    /**
     * The card record is the widest source. It backfills cardNo, expiryDate, regionId, custId and
     * acctId, each only when empty. This is what lets getFullCampaignInfo find the customer and
     * account for a caller that supplied only the card.
     */
    public void setCardInfo(TbCardInfo cardInfo)
    {
        this.cardInfo = cardInfo;
        if (this.cardInfo != null)
        {
            if (StringUtil.isEmpty(this.cardNo))
            {
                this.cardNo = this.cardInfo.getCardNo();
            }
            if (StringUtil.isEmpty(this.expiryDate))
            {
                this.expiryDate = this.cardInfo.getExpiryDate();
            }
            if (StringUtil.isEmpty(this.regionId))
            {
                this.regionId = this.cardInfo.getRegionId();
            }
            if (StringUtil.isEmpty(this.custId))
            {
                this.custId = this.cardInfo.getCustId();
            }
            if (StringUtil.isEmpty(this.acctId))
            {
                this.acctId = this.cardInfo.getAcctId();
            }
        }
    }

    public String getCardNo()
    {
        return cardNo;
    }

    public void setCardNo(String cardNo)
    {
        this.cardNo = cardNo;
    }

    public boolean isCheck()
    {
        return check;
    }

    public void setCheck(boolean check)
    {
        this.check = check;
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }

    public double getCreditAuthAmt()
    {
        return creditAuthAmt;
    }

    public void setCreditAuthAmt(double creditAuthAmt)
    {
        this.creditAuthAmt = creditAuthAmt;
    }

    public String getCreditAuthCode()
    {
        return creditAuthCode;
    }

    public void setCreditAuthCode(String creditAuthCode)
    {
        this.creditAuthCode = creditAuthCode;
    }

    public String getCurrencyCode()
    {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode)
    {
        this.currencyCode = currencyCode;
    }

    public String getCustId()
    {
        return custId;
    }

    public void setCustId(String custId)
    {
        this.custId = custId;
    }

    public TbCustInfo getCustInfo()
    {
        return custInfo;
    }

    /**
     * Backfills only regionId and custId; acctId comes from the card or the account record
     * instead.
     */
    public void setCustInfo(TbCustInfo custInfo)
    {
        this.custInfo = custInfo;
        if (this.custInfo != null)
        {
            if (StringUtil.isEmpty(this.regionId))
            {
                this.regionId = this.custInfo.getRegionId();
            }
            if (StringUtil.isEmpty(this.custId))
            {
                this.custId = this.custInfo.getCustId();
            }
        }
    }

    public String getExpiryDate()
    {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate)
    {
        this.expiryDate = expiryDate;
    }

    public String getLmsInvoiceNo()
    {
        return lmsInvoiceNo;
    }

    public void setLmsInvoiceNo(String lmsInvoiceNo)
    {
        this.lmsInvoiceNo = lmsInvoiceNo;
    }

    public String getMccCode()
    {
        return mccCode;
    }

    public void setMccCode(String mccCode)
    {
        this.mccCode = mccCode;
    }

    public String getMerchId()
    {
        return merchId;
    }

    public void setMerchId(String merchId)
    {
        this.merchId = merchId;
    }

    public TbMerchInfo getMerchInfo()
    {
        return merchInfo;
    }

    /**
     * Fills only merchId, and only when it is empty. After CampaignInfoUtil.checkNecessaryFields
     * has run, merchId already holds at least a placeholder.
     */
    public void setMerchInfo(TbMerchInfo merchInfo)
    {
        this.merchInfo = merchInfo;
        if (this.merchInfo != null)
        {
            if (StringUtil.isEmpty(this.merchId))
            {
                this.merchId = this.merchInfo.getMerchId();
            }
        }
    }

    public String getNeedModifyCampaignTable()
    {
        return needModifyCampaignTable;
    }

    public void setNeedModifyCampaignTable(String needModifyCampaignTable)
    {
        this.needModifyCampaignTable = needModifyCampaignTable;
    }

    public String getOnUs()
    {
        return onUs;
    }

    public void setOnUs(String onUs)
    {
        this.onUs = onUs;
    }

    public String getOrigLmsInvoiceNo()
    {
        return origLmsInvoiceNo;
    }

    public void setOrigLmsInvoiceNo(String origLmsInvoiceNo)
    {
        this.origLmsInvoiceNo = origLmsInvoiceNo;
    }

    public String getPCode()
    {
        return pCode;
    }

    public void setPCode(String pCode)
    {
        this.pCode = pCode;
    }

    public String getProgId()
    {
        return progId;
    }

    public void setProgId(String progId)
    {
        this.progId = progId;
    }

    public double getRefundAmt()
    {
        return refundAmt;
    }

    public void setRefundAmt(double refundAmt)
    {
        this.refundAmt = refundAmt;
    }

    public String getRegionId()
    {
        return regionId;
    }

    public void setRegionId(String regionId)
    {
        this.regionId = regionId;
    }

    public String getStoreCounterId()
    {
        return storeCounterId;
    }

    public void setStoreCounterId(String storeCounterId)
    {
        this.storeCounterId = storeCounterId;
    }

    public String getTermId()
    {
        return termId;
    }

    public void setTermId(String termId)
    {
        this.termId = termId;
    }

    public TbTermInfo getTermInfo()
    {
        return termInfo;
    }

    /**
     * Fills only termId, and only when it is empty, in the same way as setMerchInfo.
     */
    public void setTermInfo(TbTermInfo termInfo)
    {
        this.termInfo = termInfo;
        if (this.termInfo != null)
        {
            if (StringUtil.isEmpty(this.termId))
            {
                this.termId = this.termInfo.getTermId();
            }
        }
    }

    public double getTransAmt()
    {
        return transAmt;
    }

    public void setTransAmt(double transAmt)
    {
        this.transAmt = transAmt;
    }

    public String getTransDate()
    {
        return transDate;
    }

    public void setTransDate(String transDate)
    {
        this.transDate = transDate;
    }

    public String getTransFrom()
    {
        return transFrom;
    }

    public void setTransFrom(String transFrom)
    {
        this.transFrom = transFrom;
    }

    public String getTransTime()
    {
        return transTime;
    }

    public void setTransTime(String transTime)
    {
        this.transTime = transTime;
    }

    public String getTxnCode()
    {
        return txnCode;
    }

    public void setTxnCode(String txnCode)
    {
        this.txnCode = txnCode;
    }

    public TbCardProductInfo getCardProductInfo()
    {
        return cardProductInfo;
    }

    /**
     * Unlike the record setters above, this setter and the setters for the bonus bases, merchant
     * groups, custom fields and associator store the value without backfilling any id.
     */
    public void setCardProductInfo(TbCardProductInfo cardProductInfo)
    {
        this.cardProductInfo = cardProductInfo;
    }

    public TbBonusBaseInfo getChipBonusBase()
    {
        return chipBonusBase;
    }

    public void setChipBonusBase(TbBonusBaseInfo chipBonusBase)
    {
        this.chipBonusBase = chipBonusBase;
    }

    public TbBonusBaseInfo getHostBonusBase()
    {
        return hostBonusBase;
    }

    public void setHostBonusBase(TbBonusBaseInfo hostBonusBase)
    {
        this.hostBonusBase = hostBonusBase;
    }

    public List getMerchGroupInfos()
    {
        return merchGroupInfos;
    }

    public void setMerchGroupInfos(List merchGroupInfos)
    {
        this.merchGroupInfos = merchGroupInfos;
    }

    public Map getCustomFields()
    {
        return customFields;
    }

    public void setCustomFields(Map customFields)
    {
        this.customFields = customFields;
    }

    public TbAssociatorInfo getAssociatorInfo()
    {
        return associatorInfo;
    }

    public void setAssociatorInfo(TbAssociatorInfo associatorInfo)
    {
        this.associatorInfo = associatorInfo;
    }

    @Override
    public String toString()
    {
        // ReflectionToStringBuilder lists every field of this object by reflection, and prints the
        // nested records through their own toString, so the output can be long.
        return new ReflectionToStringBuilder(this).toString();
    }

}
