package tw.com.jaltetix.core.cp.online.loyalty;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.AwardOutput;
import tw.com.jaltetix.core.cp.online.loyalty.controller.base.RVAwardCampaignOutput;
import tw.com.jaltetix.core.cp.online.loyalty.util.BlacklistDataDtl;
import tw.com.jaltetix.core.cp.online.loyalty.util.BlacklistInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.ParametersDtl;
import tw.com.jaltetix.core.cp.online.loyalty.util.ParametersInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.Rcode;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.BalTransferInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.BonusBalInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.OfflineAwardCouponInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.OfflineAwardPointsInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointDateList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Points;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsDatesArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsResponseList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.RedeemPointsArea;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF24;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF3D;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF4B;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.core.cp.online.iso.field.TLVBinaryField;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.packager.Packager;
import tw.com.jaltetix.service.db.info.TbBalUpdateDtlInfo;
import tw.com.jaltetix.service.db.info.TbBalUpdateInfo;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbCardProductInfo;
import tw.com.jaltetix.service.db.info.TbCustInfo;
import tw.com.jaltetix.service.db.info.TbMemberInfo;
import tw.com.jaltetix.service.db.info.TbMerchGroupRlnInfo;
import tw.com.jaltetix.service.db.info.TbMerchInfo;
import tw.com.jaltetix.service.db.info.TbOnlTxnDtlInfo;
import tw.com.jaltetix.service.db.info.TbOnlTxnInfo;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;
import tw.com.jaltetix.service.db.info.TbTxnTraceInfo;
import tw.com.jaltetix.service.db.info.TbUploadTxnDtlInfo;
import tw.com.jaltetix.service.db.info.TbUploadTxnInfo;
import tw.com.jaltetix.service.db.mgr.TbBalUpdateDtlMgr;
import tw.com.jaltetix.service.db.mgr.TbBalUpdateMgr;
import tw.com.jaltetix.util.ArraysUtil;
import tw.com.jaltetix.util.ISODate;
import tw.com.jaltetix.util.ISOUtil;
import tw.com.jaltetix.util.string.StringUtil;

/**
 *
 * This class represent the message context of LMS System.
 */
public class LMSContext extends Context
{
    private javax.sql.DataSource dataSource;
    private static final Logger logger = Logger.getLogger(LMSContext.class);
    private Properties pTlvFields = new Properties();

    public final static int MAX_PAPER_COUPON = 3;
    public final static int MAX_BLACKLIST = 20;
    /**
     * @return Returns the maxBonus.
     */
    // @return Returns the maxBonus.
    public static int getMaxBonus()
    {
        return maxBonus;
    }
    /**
     * @param maxBonus The maxBonus to set.
     */
    // @param maxBonus The maxBonus to set.
    public void setMaxBonus(int maxBonus)
    {
        // This instance setter writes a static field, so the value applies to every LMSContext in
        // the JVM.
        LMSContext.maxBonus = maxBonus;
    }
    
    /**
     * @return Returns the maxParameters.
     */
    // @return Returns the maxParameters.
    public static int getMaxParameters()
    {
        return maxParameters;
    }
    /**
     * @param maxParameters The maxParameters to set.
     */
    // @param maxParameters The maxParameters to set.
    public void setMaxParameters(int maxParameters)
    {
        // Writes a static field shared by all contexts.
        LMSContext.maxParameters = maxParameters;
    }
    
    public static int maxParameters = 10;
    
    private static int maxBonus = 10;
    private static int maxPoint = 4;
    /**
     * @return Returns the maxPoint.
     */
    // @return Returns the maxPoint.
    public static int getMaxPoint()
    {
        return maxPoint;
    }
    /**
     * @param maxPoint The maxPoint to set.
     */
    // @param maxPoint The maxPoint to set.
    public void setMaxPoint(int maxPoint)
    {
        // Writes a static field shared by all contexts.
        LMSContext.maxPoint = maxPoint;
    }
    private static int hostVersion = 0;
    /**
     * @return Returns the hostVersion.
     */
    // @return Returns the hostVersion.
    public static int getHostVersion()
    {
        return hostVersion;
    }
    /**
     * @param hostVersion The hostVersion to set.
     */
    // @param hostVersion The hostVersion to set.
    public void setHostVersion(int hostVersion)
    {
        // Writes a static field shared by all contexts.
        LMSContext.hostVersion = hostVersion;
    }
    public static String DEFAULT_DB_USER = "onlines";
    /**
     * @param default_db_user The default_db_user to set.
     */
    // @param default_db_user The default_db_user to set.
    public void setDefaultDbUser(String default_db_user)
    {
        // Writes a static field shared by all contexts.
        LMSContext.DEFAULT_DB_USER = default_db_user;
    }
    
    /**
     * POS Serial set '0' mean not set.
     */
    public final static String IGNORE_POS_SER_NO = "0000000000";
   
    private tw.com.jaltetix.service.db.info.TbCardInfo cardInfo;
    /**
     * @return Returns the acquireInfo.
     */
    // @return Returns the acquireInfo.
    public TbMemberInfo getAcquireInfo()
    {
        return acquireInfo;
    }
    /**
     * @param acquireInfo The acquireInfo to set.
     */
    // @param acquireInfo The acquireInfo to set.
    public void setAcquireInfo(TbMemberInfo acquireInfo)
    {
        this.acquireInfo = acquireInfo;
    }
    
    /**
     * @return Returns the issuerInfo.
     */
    // @return Returns the issuerInfo.
    public TbMemberInfo getIssuerInfo()
    {
        return issuerInfo;
    }
    /**
     * @param issuerInfo The issuerInfo to set.
     */
    // @param issuerInfo The issuerInfo to set.
    public void setIssuerInfo(TbMemberInfo issuerInfo)
    {
        this.issuerInfo = issuerInfo;
    }
    private TbMemberInfo issuerInfo;
    private TbMemberInfo acquireInfo;
    private TbCustInfo custInfo;
    protected TbMerchInfo merchInfo;
    protected TbMerchGroupRlnInfo merchGroupRlnInfo;

    private TbOnlTxnInfo onlTxnInfo;
    /**
     * @return Returns the onlTxnInfo.
     */
    public TbOnlTxnInfo getOnlTxnInfo()
    {
        return onlTxnInfo;
    }
    /**
     * @param onlTxnInfo The onlTxnInfo to set.
     */
    public void setOnlTxnInfo(TbOnlTxnInfo onlTxnInfo)
    {
        this.onlTxnInfo = onlTxnInfo;
    }
    /**
     * @return Returns the onlTxnDtlInfo.
     */
    // @return Returns the onlTxnDtlInfo.
    public TbOnlTxnDtlInfo[] getOnlTxnDtlInfo()
    {
        return onlTxnDtlInfo;
    }
    /**
     * @param onlTxnDtlInfo The onlTxnDtlInfo to set.
     */
    // @param onlTxnDtlInfo The onlTxnDtlInfo to set.
    public void setOnlTxnDtlInfo(TbOnlTxnDtlInfo[] onlTxnDtlInfo)
    {
        this.onlTxnDtlInfo = onlTxnDtlInfo;
    }
    private TbOnlTxnDtlInfo[] onlTxnDtlInfo;
    private TbTxnTraceInfo txnTraceInfo;
    
    private TbBalUpdateInfo balUpdateInfo;
    /**
     * @return Returns the balUpdateDtlInfo.
     */
    // @return Returns the balUpdateDtlInfo.
    public List<TbBalUpdateDtlInfo> getBalUpdateDtlInfo()
    {
        return balUpdateDtlInfo;
    }
    /**
     * Inserts the balance update detail into the database.
     * @param balUpdateDtlInfo The balance update detail to insert.
     */
    public void addInsertBalUpdateDtlInfo(TbBalUpdateDtlInfo balUpdateDtlInfo) throws SQLException
    {
        // Each detail is inserted immediately on the current connection. It is not added to the
        // list returned by getBalUpdateDtlInfo.
        TbBalUpdateDtlMgr tbBalUpdateDtlMgr = new TbBalUpdateDtlMgr(getConnection());
        tbBalUpdateDtlMgr.insert(balUpdateDtlInfo);
    }
    private List<TbBalUpdateDtlInfo> balUpdateDtlInfo = new ArrayList<TbBalUpdateDtlInfo>();
    /**
     * @return Returns the balUpdateInfo.
     */
    // @return Returns the balUpdateInfo.
    public TbBalUpdateInfo getBalUpdateInfo()
    {
        return balUpdateInfo;
    }
    
    
    /**
     * work mode = chip
     */
    private String chipMode;
    /**
     * @return Returns the chipMode.
     */
    // @return Returns the chipMode.
    public String getChipMode()
    {
        return chipMode;
    }

    /**
     * @param chipMode The chipMode to set.
     */
    public void setChipMode(String chipMode)
    {
        this.chipMode = chipMode;
    }

    /**
     * @param hostMode The hostMode to set.
     */
    public void setHostMode(String hostMode)
    {
        this.hostMode = hostMode;
    }
    /**
     * work mode = host
     */
    private String hostMode;

    /**
     * @return Returns the hostMode.
     */
    public String getHostMode()
    {
        return hostMode;
    }
    
    
    private String[] chipBonusId;
    /**
     * @return Returns the chipBonusId.
     */
    // @return Returns the chipBonusId.
    public String[] getChipBonusId()
    {
        return chipBonusId;
    }

    /**
     * @param chipBonusId The chipBonusId to set.
     */
    public void setChipBonusId(String[] chipBonusId)
    {
        this.chipBonusId = chipBonusId;
    }

    /**
     * @param hostBonusId The hostBonusId to set.
     */
    public void setHostBonusId(String[] hostBonusId)
    {
        this.hostBonusId = hostBonusId;
    }
    private String[] hostBonusId;
    /**
     * @return Returns the hostBonusId.
     */
    // @return Returns the hostBonusId.
    public String[] getHostBonusId()
    {
        return hostBonusId;
    }
    private PointsDatesArea chipCounterBal;
    /**
     * @return Returns the chipCounterBal.
     */
    // @return Returns the chipCounterBal.
    public PointsDatesArea getChipCounterBal()
    {
        return chipCounterBal;
    }
    /**
     * @param chipCounterAward The chipCounterAward to set.
     */
    // @param chipCounterAward The chipCounterAward to set.
    public void setChipCounterAward(PointsDatesArea chipCounterAward)
    {
        this.chipCounterAward = chipCounterAward;
    }

    /**
     * @return Returns the chipCounterAward.
     */
    public PointsDatesArea getChipCounterAward()
    {
        return chipCounterAward;
    }

    /**
     * @param chipCounterBal The chipCounterBal to set.
     */
    public void setChipCounterBal(PointsDatesArea chipCounterBal)
    {
        this.chipCounterBal = chipCounterBal;
    }
    private RedeemPointsArea chipCounterRedeem;
    /**
     * @return Returns the chipCounterRedeem.
     */
    // @return Returns the chipCounterRedeem.
    public RedeemPointsArea getChipCounterRedeem()
    {
        return chipCounterRedeem;
    }

    /**
     * @param chipCounterRedeem The chipCounterRedeem to set.
     */
    public void setChipCounterRedeem(RedeemPointsArea chipCounterRedeem)
    {
        this.chipCounterRedeem = chipCounterRedeem;
    }
    private PointsDatesArea chipCounterAward;
    private PointDateList[] hostCounterBal;
    private RedeemPointList[] hostCounterRedeem;
    private BonusBalInfo[] hostCouponBal;
    
    private RedeemCouponList hostCouponRedeem;
    /**
     * @return Returns the hostCouponRedeem.
     */
    // @return Returns the hostCouponRedeem.
    public RedeemCouponList getHostCouponRedeem()
    {
        return hostCouponRedeem;
    }
    /**
     * @param hostCouponRedeem The hostCouponRedeem to set.
     */
    // @param hostCouponRedeem The hostCouponRedeem to set.
    public void setHostCouponRedeem(RedeemCouponList hostCouponRedeem)
    {
        this.hostCouponRedeem = hostCouponRedeem;
    }
    private PointDateList[] hostCounterAward;
    /**
     * @return Returns the hostCounterAward.
     */
    // @return Returns the hostCounterAward.
    public PointDateList[] getHostCounterAward()
    {
        return hostCounterAward;
    }
    /**
     * @param hostCounterAward The hostCounterAward to set.
     */
    // @param hostCounterAward The hostCounterAward to set.
    public void setHostCounterAward(PointDateList[] hostCounterAward)
    {
        this.hostCounterAward = hostCounterAward;
    }
    private AwardCouponList hostCouponAward;
    /**
     * @return Returns the hostCouponAward.
     */
    // @return Returns the hostCouponAward.
    public AwardCouponList getHostCouponAward()
    {
        return this.hostCouponAward;
    }
    /**
     * @param hostCouponAward The hostCouponAward to set.
     */
    // @param hostCouponAward The hostCouponAward to set.
    public void setHostCouponAward(AwardCouponList hostCouponAward)
    {
        this.hostCouponAward = hostCouponAward;
    }

    /**
     * @return Returns the hostCouponBal.
     */
    public BonusBalInfo[] getHostCouponBal()
    {
        return hostCouponBal;
    }

    /**
     * @param hostCouponBal The hostCouponBal to set.
     */
    public void setHostCouponBal(BonusBalInfo[] hostCouponBal)
    {
        this.hostCouponBal = hostCouponBal;
    }
    /**
     * @return Returns the hostCounterBal.
     */
    // @return Returns the hostCounterBal.
    public PointDateList[] getHostCounterBal()
    {
        return hostCounterBal;
    }
    /**
     * @param hostCounterBal The hostCounterBal to set.
     */
    // @param hostCounterBal The hostCounterBal to set.
    public void setHostCounterBal(PointDateList[] hostCounterBal)
    {
        this.hostCounterBal = hostCounterBal;
    }
    /**
     * @return Returns the hostCounterRedeem.
     */
    // @return Returns the hostCounterRedeem.
    public RedeemPointList[] getHostCounterRedeem()
    {
        return hostCounterRedeem;
    }
    /**
     * @param hostCounterRedeem The hostCounterRedeem to set.
     */
    // @param hostCounterRedeem The hostCounterRedeem to set.
    public void setHostCounterRedeem(RedeemPointList[] hostCounterRedeem)
    {
        this.hostCounterRedeem = hostCounterRedeem;
    }
    private AwardCouponList chipCouponAward;
    /**
     * @return Returns the chipCouponAward.
     */
    // @return Returns the chipCouponAward.
    public AwardCouponList getChipCouponAward()
    {
        return chipCouponAward;
    }

    /**
     * @param chipCouponAward The chipCouponAward to set.
     */
    public void setChipCouponAward(AwardCouponList chipCouponAward)
    {
        this.chipCouponAward = chipCouponAward;
    }
    private RedeemCouponList chipCouponRedeem;
    /**
     * @return Returns the chipCouponRedeem.
     */
    // @return Returns the chipCouponRedeem.
    public RedeemCouponList getChipCouponRedeem()
    {
        return chipCouponRedeem;
    }

    /**
     * @param chipCouponRedeem The chipCouponRedeem to set.
     */
    public void setChipCouponRedeem(RedeemCouponList chipCouponRedeem)
    {
        this.chipCouponRedeem = chipCouponRedeem;
    }
    private AwardCouponList chipPaperCouponAward;
    /**
     * @return Returns the chipPaperCouponAward.
     */
    // @return Returns the chipPaperCouponAward.
    public AwardCouponList getChipPaperCouponAward()
    {
        return this.chipPaperCouponAward;
    }

    /**
     * @param chipPaperCouponAward The chipPaperCouponAward to set.
     */
    public void setChipPaperCouponAward(AwardCouponList chipPaperCouponAward)
    {
        this.chipPaperCouponAward = chipPaperCouponAward;
    }
    private AwardCouponList hostPaperCouponAward;

    /**
     * @return Returns the hostPaperCouponAward.
     */
    public AwardCouponList getHostPaperCouponAward()
    {
        return hostPaperCouponAward;
    }

    /**
     * @param hostPaperCouponAward The hostPaperCouponAward to set.
     */
    public void setHostPaperCouponAward(AwardCouponList hostPaperCouponAward)
    {
        this.hostPaperCouponAward = hostPaperCouponAward;
    }
    private PointsResponseList chipCounterResponseList;
    private AwardCouponList chipCouponResponseList;
    
    private Points[] balCounterUpdate;
    private AwardCouponList[] balCouponUpdate;
    private AwardCouponList balPaperCouponUpdate;

    /**
     * @return Returns the chipCounterResponseList.
     */
    public PointsResponseList getChipCounterResponseList()
    {
        return chipCounterResponseList;
    }

    /**
     * @param chipCunterResponseList The chipCunterResponseList to set.
     */
    public void setChipCounterResponseList(PointsResponseList chipCunterResponseList)
    {
        this.chipCounterResponseList = chipCunterResponseList;
    }

    /**
     * @return Returns the chipCouponResponseList.
     */
    public AwardCouponList getChipCouponResponseList()
    {
        return chipCouponResponseList;
    }

    /**
     * @param chipCouponResponseList The chipCouponResponseList to set.
     */
    public void setChipCouponResponseList(AwardCouponList chipCouponResponseList)
    {
        this.chipCouponResponseList = chipCouponResponseList;
    }

    /**
     * @return Returns the balCounterUpdate.
     */
    public Points[] getBalCounterUpdate()
    {
        return balCounterUpdate;
    }

    /**
     * @param balCounterUpdate The balCounterUpdate to set.
     */
    public void setBalCounterUpdate(Points[] balCounterUpdate)
    {
        this.balCounterUpdate = balCounterUpdate;
    }

    /**
     * @return Returns the balCouponUpdate.
     */
    public AwardCouponList[] getBalCouponUpdate()
    {
        return balCouponUpdate;
    }

    /**
     * @param balCouponUpdate The balCouponUpdate to set.
     */
    public void setBalCouponUpdate(AwardCouponList[] balCouponUpdate)
    {
        this.balCouponUpdate = balCouponUpdate;
    }

    /**
     * @return Returns the balPaperCouponUpdate.
     */
    public AwardCouponList getBalPaperCouponUpdate()
    {
        return balPaperCouponUpdate;
    }

    /**
     * @param balPaperCouponUpdate The balPaperCouponUpdate to set.
     */
    public void setBalPaperCouponUpdate(AwardCouponList balPaperCouponUpdate)
    {
        this.balPaperCouponUpdate = balPaperCouponUpdate;
    }
    
    private double txnPrice = 0.0;
    
    private double lmsAmt = 0.0;
    private double authAmt = 0.0;

    private double redeemAmt = 0.0;

    /**
     * @return Returns the authAmt.
     */
    public double getAuthAmt()
    {
        return authAmt;
    }
    /**
     * @param authAmt The authAmt to set.
     */
    public void setAuthAmt(double authAmt)
    {
        this.authAmt = authAmt;
    }
    /**
     * @return Returns the txnPrice.
     */
    public double getTxnPrice()
    {
        return txnPrice;
    }
    /**
     * @param txnPrice The txnPrice to set.
     */
    public void setTxnPrice(double txnPrice)
    {
        this.txnPrice = txnPrice;
    }
    /**
     * @return Returns the lmsAmt.
     */
    public double getLmsAmt()
    {
        return lmsAmt;
    }
    /**
     * @param lmsAmt The lmsAmt to set.
     */
    public void setLmsAmt(double lmsAmt)
    {
        this.lmsAmt = lmsAmt;
    }
    /**
     * @return Returns the redeemAmt.
     */
    public double getRedeemAmt()
    {
        return redeemAmt;
    }
    /**
     * @param redeemAmt The redeemAmt to set.
     */
    public void setRedeemAmt(double redeemAmt)
    {
        this.redeemAmt = redeemAmt;
    }
    
    private String lmsAuthCode;
    
    
    
    private String lmsPcode;
    /**
     * @return Returns the lmsPcode.
     */
    // @return Returns the lmsPcode.
    public String getLmsPcode()
    {
        // Read lazily from tag FF21 and cached. setLmsPcode overrides it, and setting null forces
        // a fresh read.
        if (lmsPcode == null)
        {
            lmsPcode = getLMSMsg().getHexStr(0xFF21);
        }
        return lmsPcode;
    }

    /**
     * @param lmsPcode The lmsPcode to set.
     */
    public void setLmsPcode(String lmsPcode)
    {
        this.lmsPcode = lmsPcode;
    }

    /**
     * @return Returns the lmsMerchantId.
     */
    public String getLmsMerchantId()
    {
	// card acceptor id code
	return getIsoMsg().getString(42);
    }

    /**
     * @return Returns the lmsTerminalId.
     */
    public String getLmsTerminalId()
    {
	// card acceptor terminal ID
	return getIsoMsg().getString(41);
    }
    
    
    /* YYYYMMDD */
    private String hostDate;
    
    /* HHMMSS */
    private String hostTime;
    
    /* MM */
    private String parMon;
    
    /* DD */
    private String parDay;
    /**
     * @return Returns the hostDate.
     */
    // @return Returns the hostDate.
    public String getHostDate()
    {
        if (hostDate == null)
        {
            // Derived once from the transaction start time, so every later read in this context
            // returns the same day even if processing runs past midnight.
            hostDate = ISODate.formatDate(this.getTimeTxInit(), "yyyyMMdd");
        }
        return hostDate;
    }
    /**
     * @return Returns the hostTime.
     */
    // @return Returns the hostTime.
    public String getHostTime()
    {
        if (hostTime == null)
        {
            hostTime = ISODate.formatDate(this.getTimeTxInit(), "HHmmss");
        }
        return hostTime;
    }

    /**
     * @return Returns the parMon.
     */
    public String getParMon()
    {
        if (parMon == null)
        {
            // Characters 4 to 5 of the yyyyMMdd host date.
            parMon = this.getHostDate().substring(4, 6);
        }
        return parMon;
    }

    /**
     * @return Returns the parDay.
     */
    public String getParDay()
    {
        if (parDay == null)
        {
            // Characters 6 to 7 of the yyyyMMdd host date.
            parDay = this.getHostDate().substring(6, 8);
        }
        return parDay;
    }
    private BalTransferInfo[] chipBalTransferInfo;
    /**
     * @return Returns the chipBalTransferInfo.
     */
    // @return Returns the chipBalTransferInfo.
    public BalTransferInfo[] getChipBalTransferInfo()
    {
        return chipBalTransferInfo;
    }
    /**
     * @param chipBalTransferInfo The chipBalTransferInfo to set.
     */
    // @param chipBalTransferInfo The chipBalTransferInfo to set.
    public void setChipBalTransferInfo(BalTransferInfo[] chipBalTransferInfo)
    {
        this.chipBalTransferInfo = chipBalTransferInfo;
    }
    private BalTransferInfo[] hostBalTransferInfo;
    /**
     * @return Returns the hostBalTransferInfo.
     */
    // @return Returns the hostBalTransferInfo.
    public BalTransferInfo[] getHostBalTransferInfo()
    {
        return hostBalTransferInfo;
    }
    /**
     * @param hostBalTransferInfo The hostBalTransferInfo to set.
     */
    // @param hostBalTransferInfo The hostBalTransferInfo to set.
    public void setHostBalTransferInfo(BalTransferInfo[] hostBalTransferInfo)
    {
        this.hostBalTransferInfo = hostBalTransferInfo;
    }
    
    private TbOnlTxnInfo origTxnInfo;

    private TbCardProductInfo cardProduct;
    
    private AwardOutput chipCampaignAward;
    
    private AwardOutput hostCampaignAward;
    
    private RVAwardCampaignOutput hostRVAwardCampaignOutput;
    
    private Connection conn;
    
    private BerTLV lmsMsg;

    private long timeAwardChipCampaign;
    private long timeAwardHostCampaign;
    private long timeRedeemHostCampaign;

    private String hostProof;
    
    private TbTermBatchInfo termBatchInfo;
    private TagFF4B bonusInquiryInfo;
    private BlacklistInfo blacklistInfo;
    private BlacklistDataDtl[] blacklistDtl;
    private ParametersInfo parametersInfo;
    private ParametersDtl[] parametersDtl;
    private Points edcHostCounterRedeem;
    private TagFF3D edcHostCouponRedeem;
    private String txnSrc = "E";
    
    // for upload txn
    private OfflineAwardCouponInfo  offlineAwardCouponInfo;
    private OfflineAwardPointsInfo  offlineAwardPointsInfo;
    private TbUploadTxnInfo         uploadTxnInfo;
    private List<TbUploadTxnDtlInfo> uploadTxnDtlInfo;
    private String termTxnDate;
	private String termTxnTime;
	private String termTxnParMon;
	private String termTxnParDay;
	
	private boolean isAppendTlv = false;
	
	private String errDesc;

    /**
     * default constructor
     */
    public LMSContext()
    {
        // A new context starts with response code "0000", the same value insertBalUpdateInfo
        // restores after a duplicate insert.
        this.setRcode("0000");
    }

    /**
     * @return Returns the lmsAuthCode.
     */
    public String getLmsAuthCode()
    {
        if (this.lmsAuthCode == null)
        {
            // A six-digit random code is created on first use and kept, so every read in this
            // context returns the same code.
            this.lmsAuthCode = ISOUtil.getRdmNum(6);
        }
        return lmsAuthCode;
    }

    /**
     * For Local LMS Data Area.
     * Builds the BerTLV object from the ISO fields listed in the TLV field properties.
     * @return Returns the lmsMsg.
     */
    public BerTLV getLMSMsg()
    {
        // The LMS data is parsed once and cached. setLMSMsg replaces the cache, and clone gives
        // the copy its own instance. If no configured field yields TLV data, the cache stays null
        // and parsing is retried on the next call, so callers must be ready for null.
        if (this.lmsMsg == null)
        {
            // With no configured fields, ISO field 58 is assumed with an empty tag list. toRaw
            // treats an empty list as "write the whole TLV back into this field".
            if (this.pTlvFields.size()<=0)
            {
                this.pTlvFields.put("58", "");
            }
            BerTLV lmsTlv = null;
            BerTLV lmsTlvRet = null;
            Object obj = null;
            
            int fieldnum = -1;
            for (Enumeration enKey = this.pTlvFields.keys(); enKey.hasMoreElements(); )
            {
                // Property keys must be decimal ISO field numbers; any other key throws
                // NumberFormatException. Properties gives no defined enumeration order, so the
                // result must not depend on the order in which fields are merged.
                fieldnum = Integer.parseInt(enKey.nextElement().toString());
                obj = getIsoMsg().getComponent(fieldnum);
                if (obj != null)
                {
                    if (obj instanceof TLVBinaryField)
                    {
                        lmsTlv = ((TLVBinaryField) obj).getBerTlv();
                    } else {
                        // A component that is not a TLVBinaryField must hold a byte array value,
                        // or the cast fails.
                        byte[] fldTlv = (byte[]) getIsoMsg().getValue(fieldnum);
                        if (isAppendTlv)
                        {
                        	lmsTlv = BerTLV.createInstance(fldTlv);
                        }
                        else
                        {
                        	lmsTlv = BerTLV.createInstance(fldTlv);
                        }
                    }
                    
                    if (lmsTlv != null)
                    {
                        if (lmsTlvRet == null)
                        {
                            lmsTlvRet = new BerTLV();
                        }
                        // The isAppendTlv flag is read while building, so it must be set before
                        // the first getLMSMsg call. Each field's TLV is merged with append when
                        // the flag is set and with add otherwise.
                        if (isAppendTlv)
                        {
                        	lmsTlvRet.append(lmsTlv);
                        }
                        else
                        {
                        	lmsTlvRet.add(lmsTlv);
                        }
                    }
                }
            }
            lmsMsg = lmsTlvRet;
        }
        return lmsMsg;
    }

    /**
     * @param lmsMsg The lmsMsg to set.
     */
    public void setLMSMsg(BerTLV lmsMsg)
    {
        this.lmsMsg = lmsMsg;
    }
    /**
     * 
     * @param pTlvFields
     */
    public void setTlvFields(Properties pTlvFields)
    {
        this.pTlvFields = pTlvFields;
    }
    
    /**
     * 
     * @return pTlvFields
     */
    public Properties getTlvFields()
    {
        return this.pTlvFields;
    }
    
    /**
     * Writes the LMS TLV data back into the ISO fields and packs the message.
     */
    public byte[] toRaw(Packager pkger)
    {
        // get each tag
        int fieldnum = -1;
        String key = null;
        String value = null;
        int[] tagsArray = null;
        
        BerTLV tlv = getLMSMsg();
        BerTLV tlvTmp = null;
        
        // When there is no LMS data, the loop ends at once and every configured ISO field keeps
        // its current content.
        for (Enumeration enKey = this.pTlvFields.keys(); enKey.hasMoreElements() && tlv != null; )
        {
            key = (String) enKey.nextElement();
            fieldnum = Integer.parseInt(key);
            value = (String) this.pTlvFields.get(key);
            // The property value is the list of tags for that field, parsed as hexadecimal. An
            // empty value means the field carries the whole TLV.
            tagsArray = ArraysUtil.toIntArray(value, 16);
            if (tagsArray.length == 0)
            {
                getIsoMsg().set(fieldnum, tlv.pack());
                logger.debug(new StringBuilder().append("set(").append(fieldnum).append(",tlvTmp.pack())").toString());
                continue;
            }
            // Only the listed tags are copied into the field. If none of them is present, the
            // field is unset instead of being sent empty.
            tlvTmp = tlv.copyByTag(tagsArray);
            if (tlvTmp != null)
            {
                // append tlvTmp pack data to Isomsg
                logger.debug(new StringBuilder().append("set(").append(fieldnum).append(",tlvTmp.pack())").toString());
                getIsoMsg().set(fieldnum, tlvTmp.pack());
            } else {
                // otherwise unset the field
                logger.debug(new StringBuilder().append("empty data. unset(").append(fieldnum).append(") ").toString());
                getIsoMsg().unset(fieldnum);
            }
        }
        // Packing happens only after the ISO fields are rewritten, so TLV changes made through
        // getLMSMsg reach the packed bytes only through this method.
        return pkger.fillRaw(this);
    }
    
    protected String lmsCardNo;
    protected String lmsCardExpiryDate;
    /**
     * The card data tag holds a two digit length followed by the card number.
     * @return Returns the lmsCardNo.
     */
    public String getLMSCardNbr()
    {
        // Only a non-empty number is cached. A null or empty value causes FF25 to be read again on
        // every call.
        if (this.lmsCardNo == null || this.lmsCardNo.length()<=0)
        {
            BerTLV lmsTlv = this.getLMSMsg();
            String carddata = lmsTlv != null ? lmsTlv.getHexStr(0xFF25) : null;
            if (carddata != null)
            {
                // Tag FF25 holds a two-digit decimal length followed by the number. For example,
                // "16" followed by 16 digits gives a 16-digit card number. A value shorter than 2
                // plus that length throws StringIndexOutOfBoundsException.
                int len = Integer.parseInt(carddata.substring(0, 2));
                this.lmsCardNo = carddata.substring(2, 2+len);
            }
        }
        return lmsCardNo;
    }
    
    /**
     * @param pLmsCardNo
     */
    public void setLMSCardNbr(String pLmsCardNo)
    {
        this.lmsCardNo = pLmsCardNo;
    }
    
    /**
     * @return String
     */
    public String getLMSCardExpirationDate()
    {
        if (this.lmsCardExpiryDate == null || this.lmsCardExpiryDate.length()<=0)
        {
            this.lmsCardExpiryDate = this.getLMSMsg().getHexStr(0xFF26);
        }
        return lmsCardExpiryDate;
    }

    /**
     * @return Returns the conn.
     */
    public Connection getConnection()
    {
        try {
            // A missing or closed connection is replaced from the data source, which must be set
            // before the first call.
            if ((conn == null) || (conn!=null && conn.isClosed()))
            {
                // get a new connection from the data source
                conn = null;
                conn = dataSource.getConnection();
            }
        } catch (SQLException e) {
            // On failure only a warning is logged. The caller may get null, or the old connection
            // if the closed check itself failed.
            logger.warn(e);
        }
        return conn;
    }

    /**
     * @param conn The conn to set.
     */
    public void setConnection(Connection conn)
    {
        this.conn = conn;
    }

    /**
     * @see tw.com.jaltetix.online.Context#createInstance(tw.com.jaltetix.online.packager.Packager, byte[], byte[])
     */
    @Override
    public Context createInstance(Packager pkger, byte[] byteHeader, byte[] raw)
    {
        Context ctx = super.createInstance(pkger, byteHeader, raw);
        // The raw bytes are also stored on the new context as a hex string.
        ctx.setRawData(ISOUtil.hexString(raw));
        return ctx;
    }

    @Override
    public Object clone() {
        LMSContext inst = (LMSContext) super.clone();
        // The copy shares the data source, but gets a separately cloned TLV message.
        inst.dataSource = this.dataSource;
        if (lmsMsg!=null)
        {
            inst.lmsMsg = (BerTLV) lmsMsg.clone();
        }
        // Values cached from the message or the transaction time are cleared, so the copy
        // recomputes them from its own state.
        inst.lmsPcode=null;
        inst.hostDate=null;
        inst.hostTime=null;
        inst.parMon=null;
        inst.parDay=null;
        return inst;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() 
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[LMSContext:");
        buffer.append(" scrChannel: ");
        buffer.append(this.getScrChannel());
        buffer.append(" destChannel: ");
        buffer.append(this.getDestChannel());
        buffer.append(" srcMsgProperties: ");
        buffer.append(this.getSrcMsgProperties());
        buffer.append(" destMsgProperties: ");
        buffer.append(this.getDestMsgProperties());
        buffer.append(" state: ");
        buffer.append(this.getState());
        buffer.append(" orgCtx: ");
        buffer.append(this.getOrgCtx());
        buffer.append(" rcode: ");
        buffer.append(this.getRcode());
        buffer.append(" isomsg: ");
        buffer.append(this.getIsoMsg());
        // Calling getLMSMsg here may parse and cache the TLV as a side effect of logging.
        buffer.append(getLMSMsg());
	    buffer.append("]");
	    return buffer.toString();
    }

    /**
     * Obtains the response code kept in the database.<BR>
     * @param value Defined response code
     * @return Returns string value of response code
     */
    public String getResponseCode(String value)
    {
        String respCode = value;
        try {
            // If the lookup fails, the error is logged and the given code is returned unchanged.
            respCode = Rcode.getRespCode(value, getConnection());
        } catch (SQLException e) {
            logger.error("cannot get resp code from db.", e);
        }
        return respCode;
    }

    /**
     * @return Returns the custInfo.
     * @throws SQLException
     */
    public TbCustInfo getCustInfo() throws SQLException
    {
        if (cardInfo != null)
        {
            // Only the existing conn field is used and no connection is opened here, so this
            // returns null until getConnection or setConnection has run. A loaded record is
            // cached; a null result is looked up again on the next call.
            if (conn!=null && custInfo==null)
            {
                if (cardInfo.getCustId()!=null && cardInfo.getRegionId()!=null)
                {
                    if (cardInfo.getCustId().length()>0 && cardInfo.getRegionId().length()>0)
                    {
                        // Both the customer id and the region id must be non-empty for a lookup.
                        custInfo = LmsDbUtil.getCustInfo(cardInfo.getCustId(), cardInfo.getRegionId(), conn);
                    }
                }
            }
        }
        return custInfo;
    }

    /**
     * @return Returns the merchInfo.
     * @throws SQLException
     */
    public TbMerchInfo getMerchInfo() throws SQLException
    {
        String merchId = getLmsMerchantId();
        if (merchId != null)
        {
            // The merchant id comes from ISO field 42. Lookup and caching follow the same rules as
            // getCustInfo.
            if (conn!=null && merchInfo==null)
            {
                merchInfo = LmsDbUtil.getMerchInfo(merchId, conn);
            }
        }
        return merchInfo;
    }

    public TbMerchGroupRlnInfo getMerchGroupRlnInfo() throws SQLException
    {
        String merchId = getLmsMerchantId();
        if (merchId != null)
        {
            if (conn!=null && merchGroupRlnInfo==null)
            {
                // Keyed by the same ISO field 42 merchant id, with the same caching rules.
                merchGroupRlnInfo = LmsDbUtil.getMerchGroupInfo(merchId, conn);
            }
        }
        return merchGroupRlnInfo;
    }

    /**
     * @throws SQLException
     */
    public TbCardProductInfo getCardProduct() throws SQLException
    {
        if (cardInfo != null)
        {
            if (conn!=null && cardProduct==null)
            {
                // Runs only once cardInfo is set and a connection already exists; the result is
                // cached.
                cardProduct = LmsDbUtil.getCardProduct(cardInfo.getCardProduct(), conn);
            }
        }
        return cardProduct;
    }

    /**
     * @return Returns the cardInfo.
     */
    public TbCardInfo getCardInfo()
    {
        return cardInfo;
    }

    /**
     * @param cardInfo The cardInfo to set.
     */
    public void setCardInfo(TbCardInfo cardInfo)
    {
        this.cardInfo = cardInfo;
    }

    /**
     * Inserts the balance update record once per context.
     * @throws SQLException
     */
    public void insertBalUpdateInfo() throws SQLException
    {
        // The balance update row is written at most once per context. balUpdateInfo is set only
        // after a successful insert.
        if (balUpdateInfo == null)
        {
            TbBalUpdateMgr balUpdateMgr = new TbBalUpdateMgr(getConnection());
            TbBalUpdateInfo balUpdate = fillBalUpdateInfo();
            try {
                balUpdateMgr.insert(balUpdate);
                balUpdateInfo = balUpdate;
            } catch (SQLException sqle) {
                // a duplicate key is not treated as an error
                if (!"23000".equals(sqle.getSQLState()) || sqle.getErrorCode() != 1)
                {
                    // Only SQLState 23000 with vendor error code 1 counts as a duplicate key;
                    // every other failure is rethrown.
                    throw sqle;
                }
                // On a duplicate, the response code is reset to success but balUpdateInfo stays
                // null, so a later call will try the insert again.
                setRcode("0000");
            }
        }
    }

    /**
     * @return Returns a balance update record built from the current message.
     */
    protected TbBalUpdateInfo fillBalUpdateInfo()
    {
        // Requires cardInfo, acquireInfo, issuerInfo and the LMS message to be present; any of
        // them missing throws NullPointerException.
        BerTLV tlv = getLMSMsg();
        String cardNo = getCardInfo().getCardNo();
        String expiryDate = getCardInfo().getExpiryDate();
        String lmsInvoiceNo = tlv.getHexStr(0xFF2F);
        String pCode = getLmsPcode();
        String merchId = getLmsMerchantId();
        String termId = getLmsTerminalId();
        String storedata = tlv.getStr(0xFF24);
        String batchNo = tlv.getHexStr(0xFF22);
        // posId is filled only when tag FF24 is present; otherwise it stays unset on the record.
        TagFF24 tagFF24 = storedata != null ? new TagFF24(storedata) : null;
        TbBalUpdateInfo balUpdate = new TbBalUpdateInfo();
        balUpdate.setCardNo(cardNo);
        balUpdate.setExpiryDate(expiryDate);
        balUpdate.setLmsInvoiceNo(lmsInvoiceNo);
        balUpdate.setAcqMemId(getAcquireInfo().getMemId());
        balUpdate.setIssMemId(getIssuerInfo().getMemId());
        balUpdate.setMerchId(merchId);
        balUpdate.setTermId(termId);
        balUpdate.setBatchNo(batchNo);
        if (tagFF24 != null)
        {
            balUpdate.setPosId(tagFF24.getPosId());
        }
        String posRefNumber = tlv.getHexStr(0xDF6A);
        // A blank POS reference, or the all-zero IGNORE_POS_SER_NO, counts as not set. The value
        // is written to onlTxnInfo, not to the returned record, so onlTxnInfo must be set whenever
        // tag DF6A carries a value.
        if (!StringUtil.isEmpty(posRefNumber) && !IGNORE_POS_SER_NO.equals(posRefNumber))
        {
            onlTxnInfo.setPosSerno(posRefNumber);
        }
        balUpdate.setPCode(pCode);
        // Date and time come from the host transaction start time, not from the terminal date in
        // tag FF29.
        balUpdate.setTxnDate(getHostDate());
        balUpdate.setTxnTime(getHostTime());
        balUpdate.setParMon(getParMon());
        balUpdate.setParDay(getParDay());
        return balUpdate;
    }

    /* (non-Javadoc)
     * @see tw.com.jaltetix.online.Context#uuid()
     */
    @Override
    public String uuid()
    {
        // The id is the base context id followed by the merchant, card and processing code parts.
        // Messages with the same parts therefore get the same id.
        StringBuffer strb = new StringBuffer();
        strb.append(super.uuid());
        // network management messages use only the base id
        if (getIsoMsg().getMTI().charAt(1) == '8')
        {
            return strb.toString();
        }
        // Without field 42, fifteen zeros are used so the merchant part keeps its 15-character
        // width.
        strb.append(getIsoMsg().hasField(42) ? getIsoMsg().getString(42) : "000000000000000");
        // For MTIs whose second digit is 2, the card number is added to the id.
        if (getIsoMsg().getMTI().charAt(1) == '2')
        {
            strb.append(getLMSCardNbr());
        }
        // The processing code is read directly from tag FF21, so a value set through setLmsPcode
        // does not change the id. It must have at least four characters, and codes whose fourth
        // character is '6' are left out.
        BerTLV lmsTlv = getLMSMsg();
        String pcode = lmsTlv != null ? lmsTlv.getHexStr(0xFF21) : null;
        if (pcode != null && pcode.charAt(3) != '6')
        {
            strb.append(pcode);
        }
        return strb.toString();
    }

    /**
     * @return Returns the offlineAwardCouponInfo.
     */
    public OfflineAwardCouponInfo getOfflineAwardCouponInfo() {
        return offlineAwardCouponInfo;
    }
    /**
     * @param offlineAwardCouponInfo The offlineAwardCouponInfo to set.
     */
    public void setOfflineAwardCouponInfo(
            OfflineAwardCouponInfo offlineAwardCouponInfo) {
        this.offlineAwardCouponInfo = offlineAwardCouponInfo;
    }
    /**
     * @return Returns the offlineAwardPointsInfo.
     */
    public OfflineAwardPointsInfo getOfflineAwardPointsInfo() {
        return offlineAwardPointsInfo;
    }
    /**
     * @param offlineAwardPointsInfo The offlineAwardPointsInfo to set.
     */
    public void setOfflineAwardPointsInfo(
            OfflineAwardPointsInfo offlineAwardPointsInfo) {
        this.offlineAwardPointsInfo = offlineAwardPointsInfo;
    }
    /**
     * @return Returns the uploadTxnInfo.
     */
    public TbUploadTxnInfo getUploadTxnInfo()
    {
        return uploadTxnInfo;
    }
    /**
     * @param uploadTxnInfo The uploadTxnInfo to set.
     */
    public void setUploadTxnInfo(TbUploadTxnInfo uploadTxnInfo) {
        this.uploadTxnInfo = uploadTxnInfo;
    }

    /**
     * @return Returns the uploadTxnDtlInfo.
     */
    public List<TbUploadTxnDtlInfo> getUploadTxnDtlInfo() {
        return uploadTxnDtlInfo;
    }
    /**
     * @param uploadTxnDtlInfo The uploadTxnDtlInfo to set.
     */
    public void setUploadTxnDtlInfo(List<TbUploadTxnDtlInfo> uploadTxnDtlInfo) {
        this.uploadTxnDtlInfo = uploadTxnDtlInfo;
    }
    /**
     * @return Returns the hostRVAwardCampaignOutput.
     */
    public RVAwardCampaignOutput getHostRVAwardCampaignOutput() {
        return hostRVAwardCampaignOutput;
    }
    /**
     * @param hostRVAwardCampaignOutput The hostRVAwardCampaignOutput to set.
     */
    public void setHostRVAwardCampaignOutput(
            RVAwardCampaignOutput hostRVAwardCampaignOutput) {
        this.hostRVAwardCampaignOutput = hostRVAwardCampaignOutput;
    }

    /**
     * @return Returns the hostProof.
     */
    public String getHostProof()
    {
        return hostProof;
    }
    /**
     * @param hostProof The hostProof to set.
     */
    public void setHostProof(String hostProof)
    {
        this.hostProof = hostProof;
    }
    /**
     * @return Returns the timeRedeemHostCampaign.
     */
    public long getTimeRedeemHostCampaign()
    {
        return timeRedeemHostCampaign;
    }
    /**
     * @param timeRedeemHostCampaign The timeRedeemHostCampaign to set.
     */
    public void setTimeRedeemHostCampaign(long timeRedeemHostCampaign)
    {
        this.timeRedeemHostCampaign = timeRedeemHostCampaign;
    }
    /**
     * @return Returns the txnSrc.
     */
    public String getTxnSrc() {
        return txnSrc;
    }
    /**
     * @param txnSrc The txnSrc to set.
     */
    public void setTxnSrc(String txnSrc) {
        this.txnSrc = txnSrc;
    }

    /**
     * @return Returns the origTxnInfo.
     */
    public TbOnlTxnInfo getOrigTxnInfo()
    {
        return origTxnInfo;
    }
    /**
     * @param origTxnInfo The origTxnInfo to set.
     */
    public void setOrigTxnInfo(TbOnlTxnInfo origTxnInfo)
    {
        this.origTxnInfo = origTxnInfo;
    }
    /**
     * @return Returns the bonusInquiryInfo.
     */
    public TagFF4B getBonusInquiryInfo() {
        // Read lazily from tag FF4B (host bonus inquiry), like the processing code.
        if (bonusInquiryInfo == null && getLMSMsg() != null && getLMSMsg().hasTag(0xFF4B)) {
            bonusInquiryInfo = new TagFF4B(getLMSMsg().getHexStr(0xFF4B));
        }
        return bonusInquiryInfo;
    }
    /**
     * @param bonusInquiryInfo The bonusInquiryInfo to set.
     */
    public void setBonusInquiryInfo(TagFF4B bonusInquiryInfo) {
        this.bonusInquiryInfo = bonusInquiryInfo;
    }
    /**
     * @return Returns the blacklistInfo.
     */
    public BlacklistInfo getBlacklistInfo() {
        return blacklistInfo;
    }
    /**
     * @param blacklistInfo The blacklistInfo to set.
     */
    public void setBlacklistInfo(BlacklistInfo blacklistInfo) {
        this.blacklistInfo = blacklistInfo;
    }
    /**
     * @return Returns the blacklistDtl.
     */
    public BlacklistDataDtl[] getBlacklistDtl() {
        return blacklistDtl;
    }
    /**
     * @param blacklistDtl The blacklistDtl to set.
     */
    public void setBlacklistDtl(BlacklistDataDtl[] blacklistDtl) {
        this.blacklistDtl = blacklistDtl;
    }
    /**
     * @return Returns the edcHostCounterRedeem.
     */
    public Points getEdcHostCounterRedeem() {
        return edcHostCounterRedeem;
    }

    /**
     * @param edcHostCounterRedeem The edcHostCounterRedeem to set.
     */
    public void setEdcHostCounterRedeem(Points edcHostCounterRedeem) {
        this.edcHostCounterRedeem = edcHostCounterRedeem;
    }

    /**
     * @return Returns the edcHostCouponRedeem.
     */
    public TagFF3D getEdcHostCouponRedeem() {
        return edcHostCouponRedeem;
    }

    /**
     * @param edcHostCouponRedeem The edcHostCouponRedeem to set.
     */
    public void setEdcHostCouponRedeem(TagFF3D edcHostCouponRedeem) {
        this.edcHostCouponRedeem = edcHostCouponRedeem;
    }

    /**
     * @return Returns the timeAwardChipCampaign.
     */
    public long getTimeAwardChipCampaign()
    {
        return timeAwardChipCampaign;
    }
    /**
     * @param timeAwardChipCampaign The timeAwardChipCampaign to set.
     */
    public void setTimeAwardChipCampaign(long timeAwardChipCampaign) {
        this.timeAwardChipCampaign = timeAwardChipCampaign;
    }
    /**
     * @return Returns the timeAwardHostCampaign.
     */
    public long getTimeAwardHostCampaign() {
        return timeAwardHostCampaign;
    }
    /**
     * @param timeAwardHostCampaign The timeAwardHostCampaign to set.
     */
    public void setTimeAwardHostCampaign(long timeAwardHostCampaign) {
        this.timeAwardHostCampaign = timeAwardHostCampaign;
    }
    /**
     * @return Returns the hostCampaignAward.
     */
    public AwardOutput getHostCampaignAward() {
        return hostCampaignAward;
    }
    /**
     * @param hostCampaignAward The hostCampaignAward to set.
     */
    public void setHostCampaignAward(AwardOutput hostCampaignAward) {
        this.hostCampaignAward = hostCampaignAward;
    }
    /**
     * @return Returns the chipCampaignAward.
     */
    public AwardOutput getChipCampaignAward() {
        return chipCampaignAward;
    }
    /**
     * @param chipCampaignAward The chipCampaignAward to set.
     */
    public void setChipCampaignAward(AwardOutput chipCampaignAward) {
        this.chipCampaignAward = chipCampaignAward;
    }
    public TbTxnTraceInfo getTxnTraceInfo()
    {
        return txnTraceInfo;
    }
    /**
     * @param txnTraceInfo The txnTraceInfo to set.
     */
    public void setTxnTraceInfo(TbTxnTraceInfo txnTraceInfo)
    {
        this.txnTraceInfo = txnTraceInfo;
    }
    /**
     * @return Returns the dataSource.
     */
    public DataSource getDataSource() {
        return dataSource;
    }
    /**
     * @param dataSource The dataSource to set.
     */
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }
    /**
     * @return Returns the parametersInfo.
     */
    public ParametersInfo getParametersInfo() {
        return parametersInfo;
    }
    /**
     * @param parametersInfo The parametersInfo to set.
     */
    public void setParametersInfo(ParametersInfo parametersInfo) {
        this.parametersInfo = parametersInfo;
    }
    /**
     * @return Returns the parametersDtl.
     */
    public ParametersDtl[] getParametersDtl() {
        return parametersDtl;
    }
    /**
     * @param parametersDtl The parametersDtl to set.
     */
    public void setParametersDtl(ParametersDtl[] parametersDtl) {
        this.parametersDtl = parametersDtl;
    }
    /**
     * @return Returns the termBatchInfo.
     */
    public TbTermBatchInfo getTermBatchInfo() {
        return termBatchInfo;
    }
    /**
     * @param termBatchInfo The termBatchInfo to set.
     */
    public void setTermBatchInfo(TbTermBatchInfo termBatchInfo) {
        this.termBatchInfo = termBatchInfo;
    }

    /**
     * Terminal transaction date (YYYYMMDD), falls back to the host date.
     * @return Returns the termTxnDate.
     */
    public String getTermTxnDate()
    {
        if (termTxnDate == null)
        {
            // YYYYMMDDHHMMSS
            String termTxnDateTime = getLMSMsg().getHexStr(0xFF29);
            // Tag FF29 is used only when it is exactly 14 characters (yyyyMMddHHmmss). In that
            // case the time, month and day are also filled if still unset, so all four agree with
            // the terminal value.
            if (termTxnDateTime != null && termTxnDateTime.length() == 14)
            {
                termTxnDate = termTxnDateTime.substring(0, 8);
                if (termTxnTime == null)
                {
                    termTxnTime = termTxnDateTime.substring(8);
                }
                if (termTxnDate != null && termTxnParMon == null)
                {
                    termTxnParMon = termTxnDate.substring(4, 6);
                }
                if (termTxnDate != null && termTxnParDay == null)
                {
                    termTxnParDay = termTxnDate.substring(6, 8);
                }
            }
            else
            {
                logger.debug("set Host Date as TxnDate");
                // The fallback sets only the date; time, month and day then fall back through
                // their own getters.
                termTxnDate = getHostDate();
            }
        }
        return termTxnDate;
    }

    /**
     * Terminal transaction time (HHMMSS), falls back to the host time.
     * @return Returns the termTxnTime.
     */
    public String getTermTxnTime()
    {
        if (termTxnTime == null)
        {
            String termTxnDateTime = getLMSMsg().getHexStr(0xFF29);
            // The same 14-character rule applies as in getTermTxnDate, so date and time come from
            // one source whenever FF29 is valid.
            if (termTxnDateTime != null && termTxnDateTime.length() == 14)
            {
                termTxnTime = termTxnDateTime.substring(8);
            }
            else
            {
                logger.debug("set Host Time as TxnTime");
                termTxnTime = getHostTime();
            }
        }
        return termTxnTime;
    }

    /**
     * @return Returns the termTxnParMon.
     */
    public String getTermTxnParMon()
    {
        if (termTxnParMon == null)
        {
            String termTxnDateTime = getLMSMsg().getHexStr(0xFF29);
            if (termTxnDateTime != null && termTxnDateTime.length() == 14)
            {
                termTxnParMon = termTxnDateTime.substring(4, 6);
            }
            else
            {
                logger.debug("set Host Par Mon Date as TxnParMon");
                termTxnParMon = getParMon();
            }
        }
        return termTxnParMon;
    }

    /**
     * @return Returns the termTxnParDay.
     */
    public String getTermTxnParDay()
    {
        if (termTxnParDay == null)
        {
            String termTxnDateTime = getLMSMsg().getHexStr(0xFF29);
            if (termTxnDateTime != null && termTxnDateTime.length() == 14)
            {
                termTxnParDay = termTxnDateTime.substring(6, 8);
            }
            else
            {
                logger.debug("set Host Par Mon Date as TxnParDay");
                termTxnParDay = getParDay();
            }
        }
        return termTxnParDay;
    }

    /**
     * @return Returns the isAppendTlv.
     */
    public boolean isAppendTlv() {
        return isAppendTlv;
    }
    /**
     * @param isAppendTlv The isAppendTlv to set.
     */
    public void setAppendTlv(boolean isAppendTlv) {
        this.isAppendTlv = isAppendTlv;
    }
	/**
	 * @return Returns the errDesc.
	 */
	public String getErrDesc() {
		return errDesc;
	}
	/**
	 * @param errDesc The errDesc to set.
	 */
	public void setErrDesc(String errDesc) {
		this.errDesc = errDesc;
	}
}
