/*
 * Imports a file of appointed reload lines, where each line names a balance as a card (C), account
 * (A) or customer (U) together with a bonus, quantity and validity window. For each line
 * checkDataLine reads the fields into instance state, looks up the card, account or customer,
 * sponsor member, bonus, merchant and acquiring member, and collects error entries. For clean card
 * lines it also calls PbUtils.pbMaintain inside a savepoint. handleDataLine depends on the values
 * checkDataLine left behind for the same line, because the remap flag stops it from re-reading the
 * fields. It then checks the line against the card's chip and host bonus bases, chooses the bonus
 * base and real balance type, and returns two insert statements, one for TbAppointReload and one
 * for TbAppointReloadDtl, linked by a freshly generated AR serial number.
 */
package tw.com.jaltetix.core.cp.batch.impfiles;

import java.io.File;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import tw.com.jaltetix.core.cp.batch.framework.impfiles.AbstractImpFile;
import tw.com.jaltetix.core.cp.batch.framework.impfiles.DataLineInfo;
import tw.com.jaltetix.core.cp.batch.framework.impfiles.ErrorDescInfo;
import tw.com.jaltetix.core.cp.batch.framework.impfiles.ImpFilesUtil;
import tw.com.jaltetix.core.cp.common.misc.DateUtil;
import tw.com.jaltetix.core.cp.common.misc.ExecuteSqlsInfo;
import tw.com.jaltetix.core.cp.common.misc.Layer2Util;
import tw.com.jaltetix.core.cp.common.misc.SequenceGenerator;
import tw.com.jaltetix.service.db.info.TbAcctInfo;
import tw.com.jaltetix.service.db.info.TbAppointReloadDtlInfo;
import tw.com.jaltetix.service.db.info.TbAppointReloadInfo;
import tw.com.jaltetix.service.db.info.TbBonusBaseInfo;
import tw.com.jaltetix.service.db.info.TbBonusDtlInfo;
import tw.com.jaltetix.service.db.info.TbBonusInfo;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbCustInfo;
import tw.com.jaltetix.service.db.info.TbMemberInfo;
import tw.com.jaltetix.service.db.info.TbMerchInfo;
import tw.com.jaltetix.service.db.mgr.TbAcctMgr;
import tw.com.jaltetix.service.db.mgr.TbBonusDtlMgr;
import tw.com.jaltetix.service.db.mgr.TbBonusMgr;
import tw.com.jaltetix.service.db.mgr.TbCardMgr;
import tw.com.jaltetix.service.db.mgr.TbCustMgr;
import tw.com.jaltetix.service.db.mgr.TbMemberMgr;
import tw.com.jaltetix.service.db.mgr.TbMerchMgr;
import tw.com.jaltetix.svc.cp.batch.util.PbUtils;
import tw.com.jaltetix.util.string.StringUtil;

/**
 * 匯入預約加值檔 (APPLOAD)
 * 
 */
public class ImpAppload extends AbstractImpFile
{
    private static Logger log = Logger.getLogger(ImpAppload.class);

    /**
     * Relative to the working directory; getInstance loads the bean definition from here each time
     * it is called.
     */
    private static final String SPRING_PATH = "config" + File.separator + "batch" + File.separator + "impfiles" + File.separator + "ImpAppload" + File.separator + "spring.xml";

    /**
     * Passed to SequenceGenerator.getArSerno; main fills it from the "date" system property or
     * from the first 8 characters of today's string.
     */
    protected String batchDate = "";

    /**
     * Raw values of the current line, read from field02 through field17 by remapDataLine; bonusQty
     * is the only numeric field.
     */
    protected String balanceType = "";
    protected String cardNo = "";
    protected String expiryDate = "";
    protected String acctId = "";
    protected String custId = "";
    protected String sponsorMemId = "";
    protected String baseDate = "";
    protected String bonusId = "";
    protected String bonusSdate = "";
    protected String bonusEdate = "";
    protected Number bonusQty = null;
    protected String validSdate = "";
    protected String validEdate = "";
    protected String merchId = "";
    protected String acqMemId = "";
    protected String desc = "";

    /**
     * Values derived per line: bonusBase and realBalanceType by computeBonuseBaseAndStatus,
     * regionId and the real ids by checkDataLine, arSerno by handleDataLine.
     */
    protected String bonusBase = "";
    protected String realBalanceType = "";
    protected String initStatus = "";
    protected String regionId = "";
    protected String arSerno = "";

    /**
     * False makes remapDataLine clear state and re-read the line; checkDataLine sets it true
     * afterwards so handleDataLine keeps the lookups made during checking.
     */
    private boolean remap = false;

    /**
     * Lookup results for the current line; each is null until its query finds a row, and
     * remapDataLine resets all of them.
     */
    protected TbCardInfo cardInfo = null;
    protected TbAcctInfo acctInfo = null;
    protected TbCustInfo custInfo = null;
    protected TbMemberInfo sponsorMemberInfo = null;
    protected TbMerchInfo merchInfo = null;
    protected TbBonusInfo bonusInfo = null;
    protected TbMemberInfo acqMemberInfo = null;
    protected TbBonusDtlInfo bonusDtlInfo = null;

    /**
     * Filled only by checkBonusBase, and only when both card number and expiry date are present.
     */
    private TbBonusBaseInfo chipBonusBase = null;
    private TbBonusBaseInfo hostBonusBase = null;

    /**
     * Half-open character ranges [start, end) that hold the region id inside an account or
     * customer id; checkDataLine accepts only widths of 1 to 8.
     */
    private int acctRegionIdStart = 0;
    private int acctRegionIdEnd = 8;
    private int custRegionIdStart = 0;
    private int custRegionIdEnd = 8;
    /**
     * Today's date as an integer from the first 8 characters of DateUtil's today string, used as
     * the lower bound for the valid end date.
     */
    private int sysDate = 99991231;

    /**
     * An account or customer id with the region characters cut out; stays empty for card lines or
     * when the id can't be split.
     */
    protected String realAcctId = "";
    protected String realCustId = "";

    public String getBatchDate()
    {
        return batchDate;
    }

    public void setBatchDate(String batchDate)
    {
        this.batchDate = batchDate;
    }

    public int getAcctRegionIdEnd()
    {
        return acctRegionIdEnd;
    }

    public void setAcctRegionIdEnd(int acctRegionIdEnd)
    {
        this.acctRegionIdEnd = acctRegionIdEnd;
    }

    public int getAcctRegionIdStart()
    {
        return acctRegionIdStart;
    }

    public void setAcctRegionIdStart(int acctRegionIdStart)
    {
        this.acctRegionIdStart = acctRegionIdStart;
    }

    public int getCustRegionIdEnd()
    {
        return custRegionIdEnd;
    }

    public void setCustRegionIdEnd(int custRegionIdEnd)
    {
        this.custRegionIdEnd = custRegionIdEnd;
    }

    public int getCustRegionIdStart()
    {
        return custRegionIdStart;
    }

    public void setCustRegionIdStart(int custRegionIdStart)
    {
        this.custRegionIdStart = custRegionIdStart;
    }

    @Override
    public ExecuteSqlsInfo beforeHandleDataLine() throws Exception
    {
        try
        {
            // If today's string can't be parsed, the fallback 99991231 stays, and any valid end
            // date below it is then reported as an error.
            sysDate = Integer.parseInt(DateUtil.getTodayString().substring(0, 8));
        }
        catch (Exception ignore)
        {
            sysDate = 99991231;
        }
        return null;
    }

    /**
     * Does work only when remap is false: it clears every lookup and derived value (initStatus
     * becomes "0") and loads the line's fields, so nothing from the previous line leaks into this
     * one.
     */
    protected void remapDataLine(DataLineInfo lineInfo) throws Exception
    {
        if (!remap)
        {
            cardInfo = null;
            acctInfo = null;
            custInfo = null;
            sponsorMemberInfo = null;
            merchInfo = null;
            bonusInfo = null;
            bonusDtlInfo = null;
            acqMemberInfo = null;

            chipBonusBase = null;
            hostBonusBase = null;

            bonusBase = "";
            realBalanceType = "";
            initStatus = "0";
            regionId = "";
            arSerno = "";
            realAcctId = "";
            realCustId = "";

            balanceType = (String) lineInfo.getFieldData("field02");
            cardNo = (String) lineInfo.getFieldData("field03");
            expiryDate = (String) lineInfo.getFieldData("field04");
            // 正規化有效期格式, 並寫回欄位資料
            expiryDate = DateUtil.normalizeDate(expiryDate);
            // The normalized expiry date is written back into the line's field map, so the later
            // super.checkDataLine and any other reader of field04 see the same form used in the
            // queries.
            lineInfo.getFieldData().put("field04", expiryDate);
            acctId = (String) lineInfo.getFieldData("field05");
            custId = (String) lineInfo.getFieldData("field06");
            sponsorMemId = (String) lineInfo.getFieldData("field07");
            baseDate = (String) lineInfo.getFieldData("field08");
            bonusId = (String) lineInfo.getFieldData("field09");
            bonusSdate = (String) lineInfo.getFieldData("field10");
            bonusEdate = (String) lineInfo.getFieldData("field11");
            bonusQty = (Number) lineInfo.getFieldData("field12");
            validSdate = (String) lineInfo.getFieldData("field13");
            validEdate = (String) lineInfo.getFieldData("field14");
            merchId = (String) lineInfo.getFieldData("field15");
            acqMemId = (String) lineInfo.getFieldData("field16");
            desc = (String) lineInfo.getFieldData("field17");
        }
    }

    /**
     * Only cards with status 1, 2 or 3 match; the first row is kept, more than one is only logged,
     * and a query exception leaves cardInfo null, which checkDataLine reports as a field03 error.
     */
    private void queryCardInfo()
    {
        StringBuffer where = new StringBuffer();
        where.append("CARD_NO = " + StringUtil.toSqlValueWithSQuote(cardNo));
        where.append(" AND ");
        where.append("EXPIRY_DATE = " + StringUtil.toSqlValueWithSQuote(expiryDate));
        where.append(" AND ");
        where.append("STATUS IN ('1', '2', '3')");

        try
        {
            Vector results = new Vector();
            TbCardMgr mgr = new TbCardMgr(conn);
            mgr.queryMultiple(where.toString(), results);
            if (results.size() >= 1)
            {
                cardInfo = (TbCardInfo) results.get(0);
            }
            if (results.size() > 1)
            {
                log.warn("queryCardInfo has multiple(" + results.size() + ")!");
            }
        }
        catch (Exception ignore)
        {
            cardInfo = null;
            log.warn("queryCardInfo error:" + ignore.getMessage());
        }
    }

    /**
     * Sets acctInfo to the first row for this region and account id; on no row or on an exception
     * it stays null.
     */
    private void queryAcctInfo(String regionId, String acctId)
    {
        StringBuffer where = new StringBuffer();
        where.append("REGION_ID = " + StringUtil.toSqlValueWithSQuote(regionId));
        where.append(" AND ");
        where.append("ACCT_ID = " + StringUtil.toSqlValueWithSQuote(acctId));

        try
        {
            Vector results = new Vector();
            TbAcctMgr mgr = new TbAcctMgr(conn);
            mgr.queryMultiple(where.toString(), results);
            if (results.size() >= 1)
            {
                acctInfo = (TbAcctInfo) results.get(0);
            }
            if (results.size() > 1)
            {
                log.warn("queryAcctInfo has multiple(" + results.size() + ")!");
            }
        }
        catch (Exception ignore)
        {
            acctInfo = null;
            log.warn("queryAcctInfo error:" + ignore.getMessage());
        }
    }

    /**
     * Used three ways: to find the card's or account's owner, and to find the customer itself for
     * "U" lines; on no row or on an exception custInfo stays null.
     */
    private void queryCustInfo(String regionId, String custId)
    {
        StringBuffer where = new StringBuffer();
        where.append("REGION_ID = " + StringUtil.toSqlValueWithSQuote(regionId));
        where.append(" AND ");
        where.append("CUST_ID = " + StringUtil.toSqlValueWithSQuote(custId));

        try
        {
            Vector results = new Vector();
            TbCustMgr mgr = new TbCustMgr(conn);
            mgr.queryMultiple(where.toString(), results);
            if (results.size() >= 1)
            {
                custInfo = (TbCustInfo) results.get(0);
            }
            if (results.size() > 1)
            {
                log.warn("queryCustInfo has multiple(" + results.size() + ")!");
            }
        }
        catch (Exception ignore)
        {
            custInfo = null;
            log.warn("queryCustInfo error:" + ignore.getMessage());
        }
    }

    /**
     * Keeps the first member whose MEM_ID equals sponsorMemId; with no rows sponsorMemberInfo
     * keeps the null set by remapDataLine.
     */
    private void querySponsorMemberInfo()
    {
        Vector<TbMemberInfo> result = new Vector<TbMemberInfo>();
        try
        {
            TbMemberMgr mgr = new TbMemberMgr(conn);
            mgr.queryMultiple("MEM_ID = " + StringUtil.toSqlValueWithSQuote(sponsorMemId), result);
            for (int i = 0; i < result.size(); i++)
            {
                sponsorMemberInfo = result.get(0);
            }
            return;
        }
        catch (Exception ignore)
        {
            sponsorMemberInfo = null;
            log.warn("querySponsorMemberInfo error:" + ignore.getMessage());
        }
    }

    /**
     * Same lookup as the sponsor query, keyed by acqMemId; called only when field16 is not empty.
     */
    private void queryAcqMemberInfo()
    {
        Vector<TbMemberInfo> result = new Vector<TbMemberInfo>();
        try
        {
            TbMemberMgr mgr = new TbMemberMgr(conn);
            mgr.queryMultiple("MEM_ID = " + StringUtil.toSqlValueWithSQuote(acqMemId), result);
            for (int i = 0; i < result.size(); i++)
            {
                acqMemberInfo = result.get(0);
            }
            return;
        }
        catch (Exception ignore)
        {
            acqMemberInfo = null;
            log.warn("queryAcqMemberInfo error:" + ignore.getMessage());
        }
    }

    /**
     * Looks up the bonus by bonusId through querySingle; an exception is logged and leaves
     * bonusInfo null.
     */
    private void queryBonusInfo()
    {
        try
        {
            TbBonusMgr mgr = new TbBonusMgr(conn);
            bonusInfo = mgr.querySingle(bonusId);
        }
        catch (Exception ignore)
        {
            bonusInfo = null;
            log.warn("queryBonusInfo error:" + ignore.getMessage());
        }
    }

    /**
     * Looks up the merchant by merchId; called only when field15 is not empty, and an exception
     * leaves merchInfo null.
     */
    private void queryMerchInfo()
    {
        try
        {
            TbMerchMgr mgr = new TbMerchMgr(conn);
            merchInfo = mgr.querySingle(merchId);
        }
        catch (Exception ignore)
        {
            merchInfo = null;
            log.warn("queryMerchInfo error:" + ignore.getMessage());
        }
    }

    /**
     * Returns a list of error entries for the line, and an empty list means the line passed.
     * Unlike the first return, later checks don't stop at the first error, so one line can carry
     * several entries.
     */
    @Override
    public List checkDataLine(DataLineInfo lineInfo) throws Exception
    {
        ErrorDescInfo descInfo = null;
        // Forcing remap false makes remapDataLine reset and re-read this line before anything else
        // reads the fields.
        remap = false;
        // 先取出本行各欄位值並重設查詢結果
        remapDataLine(lineInfo);
        remap = true;
        // 先調用父類方法檢查基本項目
        List descInfos = super.checkDataLine(lineInfo);
        // Errors from the base checks return at once, before any database lookup or the
        // card-maintenance call.
        if (descInfos.size() > 0)
        {
            log.info("checkDataLine:" + descInfos);
            return descInfos;
        }
        // FIELD02 : 餘額種類
        if ("C".equals(balanceType))
        {
            // FIELD03 必填
            if (StringUtil.isEmpty(cardNo))
            {
                descInfo = ImpFilesUtil.getErrorDescInfo("2708", lineInfo.getMappingInfo().getField("field03"), "");
                descInfos.add(descInfo);
            }
            // FIELD04 必填
            if (StringUtil.isEmpty(expiryDate))
            {
                descInfo = ImpFilesUtil.getErrorDescInfo("2708", lineInfo.getMappingInfo().getField("field04"), "");
                descInfos.add(descInfo);
            }
            // The card lookup runs even after a missing field03 or field04 was reported, so such a
            // line can also carry a "2710" card error.
            queryCardInfo();
            if (cardInfo == null)
            {
                descInfo = ImpFilesUtil.getErrorDescInfo("2710", lineInfo.getMappingInfo().getField("field03"), cardNo);
                descInfos.add(descInfo);
            }
            else
            {
                // The card's region is reused to find its owner; a missing customer is not
                // reported for card lines.
                regionId = cardInfo.getRegionId();
                queryCustInfo(regionId, cardInfo.getCustId());
            }
        }
        else if ("A".equals(balanceType))
        {
            // FIELD05 必填
            if (StringUtil.isEmpty(acctId))
            {
                descInfo = ImpFilesUtil.getErrorDescInfo("2708", lineInfo.getMappingInfo().getField("field05"), "");
                descInfos.add(descInfo);
            }
            else
            {
                // remapDataLine has just cleared regionId, so here the region is always taken from
                // the account id.
                if (StringUtil.isEmpty(regionId))
                {
                    // 由acctId前幾碼取regionId, 取碼範圍由設定決定, 先檢查設定是否合理
                    if (acctRegionIdEnd - acctRegionIdStart <= 0 || acctRegionIdEnd - acctRegionIdStart > 8)
                    {
                        throw new Exception("invalid acctRegionIdStart(" + acctRegionIdStart + "), acctRegionIdEnd(" + acctRegionIdEnd + ") setting!");
                    }
                    // An acctId shorter than acctRegionIdEnd adds an error for field05.
                    if (acctId.length() < acctRegionIdEnd)
                    {
                        descInfo = ImpFilesUtil.getErrorDescInfo("2710", lineInfo.getMappingInfo().getField("field05"), acctId);
                        descInfos.add(descInfo);
                    }
                    else
                    {
                        regionId = acctId.substring(acctRegionIdStart, acctRegionIdEnd);
                        // Only the region characters at their position are removed. With the
                        // defaults, "12345678ABC" gives "ABC".
                        realAcctId = acctId.substring(0, acctRegionIdStart) + acctId.substring(acctRegionIdEnd);
                    }
                }
            }
            // When the id was empty or too short, regionId and realAcctId are still empty, the
            // lookup finds no row, and a second error for field05 is added.
            queryAcctInfo(regionId, realAcctId);
            if (acctInfo == null)
            {
                descInfo = ImpFilesUtil.getErrorDescInfo("2710", lineInfo.getMappingInfo().getField("field05"), regionId + ":" + realAcctId);
                descInfos.add(descInfo);
            }
            else
            {
                // The owner lookup only fills custInfo; its absence adds no error.
                queryCustInfo(regionId, acctInfo.getCustId());
            }
        }
        else if ("U".equals(balanceType))
        {
            // FIELD06 必填
            if (StringUtil.isEmpty(custId))
            {
                descInfo = ImpFilesUtil.getErrorDescInfo("2708", lineInfo.getMappingInfo().getField("field06"), "");
                descInfos.add(descInfo);
            }
            else
            {
                // As with accounts, regionId is empty here, so the customer id's configured range
                // supplies it.
                if (StringUtil.isEmpty(regionId))
                {
                    // 由custId前幾碼取regionId, 取碼範圍由設定決定, 先檢查設定是否合理
                    if (custRegionIdEnd - custRegionIdStart <= 0 || custRegionIdEnd - custRegionIdStart > 8)
                    {
                        throw new Exception("invalid custRegionIdStart(" + custRegionIdStart + "), custRegionIdEnd(" + custRegionIdEnd + ") setting!");
                    }
                    // Same rule as the account id: a custId shorter than custRegionIdEnd adds an
                    // error for field06.
                    if (custId.length() < custRegionIdEnd)
                    {
                        descInfo = ImpFilesUtil.getErrorDescInfo("2710", lineInfo.getMappingInfo().getField("field06"), custId);
                        descInfos.add(descInfo);
                    }
                    else
                    {
                        regionId = custId.substring(custRegionIdStart, custRegionIdEnd);
                        realCustId = custId.substring(0, custRegionIdStart) + custId.substring(custRegionIdEnd);
                    }
                }
            }
            // Runs even when custId was empty or too short, and then queries with empty values.
            queryCustInfo(regionId, realCustId);
            if (custInfo == null)
            {
                descInfo = ImpFilesUtil.getErrorDescInfo("2710", lineInfo.getMappingInfo().getField("field06"), regionId + ":" + realCustId);
                descInfos.add(descInfo);
            }
        }
        // FIELD07: 保薦會員代號
        querySponsorMemberInfo();
        // The sponsor member is required for every line, including lines whose balance type is
        // none of C, A or U.
        if (sponsorMemberInfo == null)
        {
            descInfo = ImpFilesUtil.getErrorDescInfo("2710", lineInfo.getMappingInfo().getField("field07"), sponsorMemId);
            descInfos.add(descInfo);
        }
        // FIELD09 : BONUS_ID
        queryBonusInfo();
        // Leaving both bonus dates empty is allowed only for a bonus whose nature is "P";
        // handleAppointReload later fills those dates from the single TbBonusDtl row.
        if (bonusInfo == null)
        {
            descInfo = ImpFilesUtil.getErrorDescInfo("2710", lineInfo.getMappingInfo().getField("field09"), bonusId);
            descInfos.add(descInfo);
        }
        else if (StringUtil.isEmpty(bonusSdate) && StringUtil.isEmpty(bonusEdate) && !"P".equals(bonusInfo.getBonusNature()))
        {
            descInfo = ImpFilesUtil.getErrorDescInfo("2710", lineInfo.getMappingInfo().getField("field09"), bonusInfo.getBonusNature());
            descInfos.add(descInfo);
        }
        // FIELD15: 特店代號
        if (!StringUtil.isEmpty(merchId))
        {
            queryMerchInfo();
            if (merchInfo == null)
            {
                descInfo = ImpFilesUtil.getErrorDescInfo("2710", lineInfo.getMappingInfo().getField("field15"), merchId);
                descInfos.add(descInfo);
            }
        }
        // FIELD16: 收單會員代號
        if (!StringUtil.isEmpty(acqMemId))
        {
            queryAcqMemberInfo();
            if (acqMemberInfo == null)
            {
                descInfo = ImpFilesUtil.getErrorDescInfo("2710", lineInfo.getMappingInfo().getField("field16"), acqMemId);
                descInfos.add(descInfo);
            }
        }
        // FIELD13, FIELD14: 起迄日
        try
        {
            // Both dates are compared as integers; a value that doesn't parse is only logged and
            // adds no error, so both date checks are skipped.
            int start = Integer.parseInt(validSdate);
            int end = Integer.parseInt(validEdate);
            if (end < sysDate)
            {
                descInfo = ImpFilesUtil.getErrorDescInfo("2710", lineInfo.getMappingInfo().getField("field14"), validEdate);
                descInfos.add(descInfo);
            }
            if (start > end)
            {
                descInfo = ImpFilesUtil.getErrorDescInfo("2710", lineInfo.getMappingInfo().getField("field13"), validSdate);
                descInfos.add(descInfo);
            }
        }
        catch (Exception ignore)
        {
            log.warn("compare date error:" + ignore.getMessage(), ignore);
        }
        // The card-maintenance call runs only for card lines that passed every check above, so it
        // never runs for a line that will be rejected here.
        if ("C".equals(balanceType) && descInfos.size() == 0)
        {
            // An exception after the savepoint is set, including one from a null bonusQty,
            // becomes an error and the work is rolled back to the savepoint.
            Savepoint savepoint = null;
            try
            {
                TbMemberInfo bean = new TbMemberInfo();
                BeanUtils.getProperty(bean, "pbmFlag");
                // Exceptions raised before this point, such as one from BeanUtils.getProperty,
                // leave savepoint null, so the catch block adds no error for them.
                savepoint = conn.setSavepoint();
                // On success nothing is rolled back here; the call's work stays in the
                // connection's open transaction.
                String rcode = PbUtils.pbMaintain(conn, cardNo, expiryDate, bonusId, bonusQty.doubleValue());
                // Any rcode other than "0000" becomes the error code itself, and only this call's
                // work is undone.
                if (!"0000".equals(rcode))
                {
                    descInfos.add(ImpFilesUtil.getErrorDescInfo(rcode, null, "maintain pb failure!"));
                    try
                    {
                        conn.rollback(savepoint);
                    }
                    catch (Exception ignore)
                    {
                    }
                }
            }
            catch (Exception ignore)
            {
                if (savepoint != null)
                {
                    descInfos.add(ImpFilesUtil.getErrorDescInfo("2710", null, "maintain pb failure!"));
                    try
                    {
                        conn.rollback(savepoint);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }

        log.info("checkDataLine:" + descInfos);
        return descInfos;
    }

    /**
     * Gets the chip ("C") and host ("H") bonus bases for the card. At least one must exist, a chip
     * base must have balance type C, and a host base must have C, A or U; any other result throws.
     * With no card number or expiry date, such as on most account or customer lines, both stay
     * null.
     */
    private void checkBonusBase() throws Exception
    {
        // 卡號跟有效期都有值時才查詢並檢查bonus base
        if (!(StringUtil.isEmpty(cardNo) || StringUtil.isEmpty(expiryDate)))
        {
            chipBonusBase = Layer2Util.getBonusBase(conn, cardNo, expiryDate, "C");
            hostBonusBase = Layer2Util.getBonusBase(conn, cardNo, expiryDate, "H");
            if (chipBonusBase == null && hostBonusBase == null)
            {
                throw new Exception("no chipBonusBase and no hostBonusBase!");
            }
            if (chipBonusBase != null && !Layer2Util.isInArray(chipBonusBase.getBalanceType(), new String[] { "C" }))
            {
                throw new Exception("invalid balanceType in chipBonusBase");
            }
            if (hostBonusBase != null && !Layer2Util.isInArray(hostBonusBase.getBalanceType(), new String[] { "C", "A", "U" }))
            {
                throw new Exception("invalid balanceType in hostBonusBase");
            }
        }
    }

    /**
     * 依據BalanceType, bonusId來檢查是否存在必要資料
     * <p>
     * 下列情況丟出 Exception:
     * 1. bonusType == 'H' while hostBonusBase == null 
     * 2. bonusType == 'P' while balanceType != 'C' 
     * 3. balanceType == 'C', bonusType == 'C' while chipBonusBase == null 
     * 4. balanceType in ('A', 'U'), bonusType == 'C' 
     * 5. balanceType in ('A', 'U'), hostBonusBase != null, hostBonusBase.getBalanceType() != balanceType 
     * @throws Exception
     */
    private void checkBalanceTypeBonusId() throws Exception
    {
        // bonusInfo comes from checkDataLine's lookup; if it were null, this line would throw
        // NullPointerException before any rule is tested.
        if ("H".equals(bonusInfo.getBonusType()) && hostBonusBase == null)
        {
            throw new Exception("bonusType is 'H' but no hostBonusBase!");
        }
        if ("P".equals(bonusInfo.getBonusType()) && !"C".equals(balanceType))
        {
            throw new Exception("bonusType is 'P' but balanceType != C!");
        }
        if ("C".equals(balanceType))
        {
            if ("C".equals(bonusInfo.getBonusType()) && chipBonusBase == null)
            {
                throw new Exception("bonusType is 'C' but no chipBonusBase!");
            }
        }
        else if ("A".equals(balanceType) || "U".equals(balanceType))
        {
            if ("C".equals(bonusInfo.getBonusType()))
            {
                throw new Exception("bonusType is 'C' but balanceType is A or U!");
            }
            if (hostBonusBase != null && !balanceType.equals(hostBonusBase.getBalanceType()))
            {
                throw new Exception("hostBonusBase.getBalanceType() != balanceType!");
            }
        }
    }

    /**
     * The balance id follows realBalanceType, not the file's balanceType. For a host-based bonus
     * the two can differ, because realBalanceType comes from hostBonusBase.
     */
    private String makeInsertAppointReload()
    {
        TbAppointReloadInfo info = new TbAppointReloadInfo();
        info.setRegionId(regionId);
        info.setBonusBase(bonusBase);
        info.setBalanceType(realBalanceType);
        if ("C".equals(realBalanceType))
        {
            info.setBalanceId(cardNo);
            info.setExpiryDate(expiryDate);
            info.setCardNo(cardNo);
            info.setExpiryDate(expiryDate);
        }
        else if ("A".equals(realBalanceType))
        {
            info.setBalanceId(realAcctId);
        }
        else if ("U".equals(realBalanceType))
        {
            info.setBalanceId(realCustId);
        }
        // The same arSerno goes into the detail row, which is what ties the header and the detail
        // together.
        info.setArSerno(arSerno);
        info.setArSrc("B");
        if (!StringUtil.isEmpty(acqMemId))
        {
            info.setAcqMemId(acqMemId);
        }
        else
        {
            info.setAcqMemId(Layer2Util.getUnknownMemberId());
        }
        if (!StringUtil.isEmpty(merchId))
        {
            info.setMerchId(merchId);
        }
        else
        {
            info.setMerchId(Layer2Util.getUnknownMerchId());
        }
        info.setValidSdate(validSdate);
        info.setValidEdate(validEdate);
        info.setStatus(initStatus);
        // inctlInfo is inherited and records which input file produced the row.
        info.setInfile(inctlInfo.getFullFileName());

        // parMon and parDay are characters 4–5 and 6–7 of validSdate, so a start date shorter than
        // 8 characters throws StringIndexOutOfBoundsException.
        info.setParMon(validSdate.substring(4, 6));
        info.setParDay(validSdate.substring(6, 8));
        return info.toInsertSQL();
    }

    /**
     * Repeats the header's balance id rules and partition values, and adds the bonus id, dates and
     * quantity; the dates may have been filled in by handleAppointReload.
     */
    private String makeInsertAppointReloadDtl()
    {
        TbAppointReloadDtlInfo info = new TbAppointReloadDtlInfo();
        info.setBonusBase(bonusBase);
        info.setBalanceType(realBalanceType);
        if ("C".equals(realBalanceType))
        {
            info.setBalanceId(cardNo);
            info.setExpiryDate(expiryDate);
            info.setCardNo(cardNo);
            info.setExpiryDate(expiryDate);
        }
        else if ("A".equals(realBalanceType))
        {
            info.setBalanceId(realAcctId);
        }
        else if ("U".equals(realBalanceType))
        {
            info.setBalanceId(realCustId);
        }
        info.setArSerno(arSerno);
        info.setBonusId(bonusId);
        info.setBonusSdate(bonusSdate);
        info.setBonusEdate(bonusEdate);
        info.setBonusQty(bonusQty);
        info.setParMon(validSdate.substring(4, 6));
        info.setParDay(validSdate.substring(6, 8));
        return info.toInsertSQL();
    }

    /**
     * Maps bonus type and balance type to a bonus base. C gives C with the file's type, and H
     * gives H with the host base's type. For P on a card line, H is chosen only when there is a
     * host base and no chip base: for example, no chip base and a host base of type A give
     * bonusBase "H" and realBalanceType "A".
     */
    private void computeBonuseBaseAndStatus() throws Exception
    {
        if ("C".equals(bonusInfo.getBonusType()))
        {
            bonusBase = "C";
            realBalanceType = balanceType;
        }
        else if ("H".equals(bonusInfo.getBonusType()))
        {
            bonusBase = "H";
            // hostBonusBase is non-null here because checkBalanceTypeBonusId already threw for
            // bonus type H without a host base.
            realBalanceType = hostBonusBase.getBalanceType();
        }
        else if ("P".equals(bonusInfo.getBonusType()))
        {
            if ("C".equals(balanceType))
            {
                if (chipBonusBase == null && hostBonusBase != null)
                {
                    bonusBase = "H";
                    realBalanceType = hostBonusBase.getBalanceType();
                }
                else
                {
                    bonusBase = "C";
                    realBalanceType = balanceType;
                }
            }
            else if ("A".equals(balanceType) || "U".equals(balanceType))
            {
                if (!hostBonusBase.getBalanceType().equals(balanceType))
                {
                    throw new Exception("bonusType is 'P' and balanceType in (A, U) but hostBonusBase.getBalanceType() != balanceType!");
                }
                bonusBase = "H";
                realBalanceType = balanceType;
            }
        }
    }

    /**
     * Must run after checkBalanceTypeBonusId, whose rules keep computeBonuseBaseAndStatus from
     * dereferencing a missing bonus base. It returns the header insert first and then the detail
     * insert.
     */
    private List handleAppointReload() throws Exception
    {
        List sqls = new ArrayList();
        // 決定bonusBase, realBalanceType
        computeBonuseBaseAndStatus();
        // 填入bonusSdate, bonusEdate
        if (StringUtil.isEmpty(bonusSdate) && StringUtil.isEmpty(bonusEdate))
        {
            // Only reached when both bonus dates are empty, which checkDataLine allowed only for a
            // bonus of nature "P"; exactly one TbBonusDtl row must exist for bonusId, and zero or
            // several rows throw.
            Vector results = new Vector();
            TbBonusDtlMgr mgr = new TbBonusDtlMgr(conn);
            TbBonusDtlInfo qinfo = new TbBonusDtlInfo();
            qinfo.toEmpty();
            qinfo.setBonusId(bonusId);
            mgr.queryMultiple(qinfo, results);
            if (results.size() == 0)
            {
                throw new IllegalArgumentException("bonusDtlInfo is null for '" + bonusId + "'!");
            }
            if (results.size() > 1)
            {
                throw new IllegalArgumentException("bonusDtlInfo is multiple for '" + bonusId + "'!" + results);
            }
            bonusDtlInfo = (TbBonusDtlInfo) results.get(0);
            bonusSdate = bonusDtlInfo.getBonusSdate();
            bonusEdate = bonusDtlInfo.getBonusEdate();
        }
        sqls.add(makeInsertAppointReload());
        // 新增到tb_appoint_reload_dtl
        sqls.add(makeInsertAppointReloadDtl());

        return sqls;
    }

    @Override
    public List handleDataLine(DataLineInfo lineInfo) throws Exception
    {
        // remap 為 true 時沿用 checkDataLine 已取得的欄位值
        remapDataLine(lineInfo);
        List sqlsInfos = new ArrayList();
        ExecuteSqlsInfo sqlsInfo = new ExecuteSqlsInfo();
        // The statements are handed back with commit off and a savepoint requested; committing is
        // left to the caller.
        sqlsInfo.setCommit(false);
        sqlsInfo.setSavepoint(true);
        // These two checks throw instead of returning errors, so an inconsistent bonus base fails
        // the whole call.
        checkBonusBase();
        checkBalanceTypeBonusId();
        // 依據AR_SERNO給定，串起所有交易相關資料
        arSerno = SequenceGenerator.getArSerno(conn, batchDate);
        sqlsInfo.setSqls(handleAppointReload());
        sqlsInfos.add(sqlsInfo);

        log.info("handleDataLine:" + sqlsInfos);
        return sqlsInfos;
    }

    /**
     * Each call builds a new Spring context from SPRING_PATH and returns its "impAppload" bean, so
     * field values come from that bean definition.
     */
    public static ImpAppload getInstance()
    {
        ApplicationContext apContext = new FileSystemXmlApplicationContext(SPRING_PATH);
        ImpAppload instance = (ImpAppload) apContext.getBean("impAppload");
        return instance;
    }

    public static void main(String[] args)
    {
        ImpAppload impAppload = null;
        try
        {
            // A "date" system property overrides the batch date; otherwise the first 8 characters
            // of today's string are used.
            String batchDate = System.getProperty("date");
            if (StringUtil.isEmpty(batchDate))
            {
                batchDate = DateUtil.getTodayString().substring(0, 8);
            }
            impAppload = ImpAppload.getInstance();
            impAppload.setBatchDate(batchDate);
            impAppload.setFileName("APPLOAD");
            impAppload.run(args);
        }
        catch (Exception ignore)
        {
            // Failures are logged and the process exits with a non-zero status.
            log.warn("ImpAppload run fail:" + ignore.getMessage(), ignore);
            System.exit(1);
        }
    }
}
