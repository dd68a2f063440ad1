/*
 * Imports merchant records from a batch data file, turning each line into SQL for the merchant
 * table and the merchant's bank account table. checkDataLine copies the line's fields into
 * instance fields, runs the inherited field checks, then confirms the acquiring member exists.
 * handleDataLine loads any existing merchant and bank-account rows. It then builds one unit of SQL
 * that inserts or updates both tables. The current line's values and looked-up rows live in
 * instance fields, so each line overwrites the last. main builds the importer from a Spring XML
 * file when that file exists, or with the plain constructor otherwise.
 */
package tw.com.jaltetix.core.cp.batch.impfiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import tw.com.jaltetix.core.cp.batch.framework.impfiles.AbstractImpFile;
import tw.com.jaltetix.core.cp.batch.framework.impfiles.DataLineInfo;
import tw.com.jaltetix.core.cp.batch.framework.impfiles.ErrorDescInfo;
import tw.com.jaltetix.core.cp.batch.framework.impfiles.ImpFilesUtil;
import tw.com.jaltetix.core.cp.common.misc.ExecuteSqlsInfo;
import tw.com.jaltetix.core.cp.common.misc.Layer2Util;
import tw.com.jaltetix.service.db.info.TbBankAcctInfo;
import tw.com.jaltetix.service.db.info.TbBankAcctPK;
import tw.com.jaltetix.service.db.info.TbMerchInfo;
import tw.com.jaltetix.service.db.mgr.TbBankAcctMgr;
import tw.com.jaltetix.service.db.mgr.TbMemberMgr;
import tw.com.jaltetix.service.db.mgr.TbMerchMgr;
import tw.com.jaltetix.util.string.StringUtil;

public class ImpMerch extends AbstractImpFile
{
    private static Logger log = Logger.getLogger(ImpMerch.class);

    /**
     * Relative path, so it is resolved against the process's working directory; main checks it
     * exists before using it.
     */
    private static final String SPRING_PATH = "config" + File.separator +
            "batch" + File.separator +
            "impfiles" + File.separator +
            "ImpMerch" + File.separator + "spring.xml";

    /*
        * 商店代號
    */
    protected String merchId = "";

    /*
        * 特店簽約機構代碼
    */
    protected String acqMemId = "";

    /*
        * 統一編號
    */
    protected String busIdNo = "";

    /*
        * 商店中文名稱
    */
    protected String merchLocName = "";

    /*
        * 商店英文名稱
    */
    protected String merchEngName = "";

    /*
        * 商店簡稱
    */
    protected String merchAbbrName = "";

    /*
        * 聯絡人
    */
    protected String contact = "";

    /*
        * 聯絡電話
    */
    protected String tel = "";

    /*
        * 聯絡電話-傳真
    */
    protected String fax = "";

    /*
        * 店址
    */
    protected String address = "";

    /*
        * 電子信箱
    */
    protected String email = "";

    /*
        * 生效日
    */
    protected String effectiveDate = "";

    /*
        * 再授權上限金額
    */
    protected Number rldMaxAmt = null;

    /*
        * MCC代碼
    */
    protected String mccCode = "";

    /*
        * 國別代碼
    */
    protected String countryCode = "";

    /**
     * ud1 to ud5 are copied unchanged into the merchant row's UD1 to UD5 columns.
     */
    protected String ud1 = "";

    protected String ud2 = "";

    protected String ud3 = "";

    protected String ud4 = "";

    protected String ud5 = "";

    /*
        * 銀行代碼
    */
    protected String bankNo = "";

    /*
        * 分行代碼
    */
    protected String branchNo = "";

    /*
        * 戶名
    */
    protected String accountName = "";

    /*
        * 帳號
    */
    protected String accountId = "";

    /**
     * While true, remapDataLine does nothing, so the fields keep the values copied during
     * checkDataLine; checkDataLine sets it false then true around its own copy.
     */
    private boolean remap = false;
    /**
     * Status written into merchant rows; starts at "0" and is replaced by the configured value in
     * beforeHandleDataLine.
     */
    private String merchStatus = "0";
    /**
     * When true, handleDataLine emits inserts for both tables even if rows already exist.
     */
    private boolean insertOnly = false;
    /**
     * Existing merchant row for merchId, or null when none was found; null selects insert,
     * otherwise makeUpdateMerchSQL changes this object in place.
     */
    private TbMerchInfo merchInfo = null;
    /**
     * Existing bank-account row keyed by unit "M" and merchId, or null; it selects insert or
     * update like merchInfo.
     */
    private TbBankAcctInfo bankAcctInfo = null;

    public boolean isInsertOnly()
    {
        return insertOnly;
    }

    public void setInsertOnly(boolean insert)
    {
        insertOnly = insert;
    }

    public ExecuteSqlsInfo beforeHandleDataLine() throws Exception
    {
        // An empty INIT_MERCH_STATUS setting falls back to "0" below.
        merchStatus = Layer2Util.getBatchConfig("INIT_MERCH_STATUS");

        if (StringUtil.isEmpty(merchStatus))
        {
            merchStatus = "0";
        }

        // No SQL is run before the data lines.
        return null;
    }

    //將資料行欄位依序對應到相對的欄位
    protected void remapDataLine(DataLineInfo lineInfo) throws Exception
    {
        if (!remap)
        {
            // Cleared so rows looked up for the previous line cannot decide insert or update for
            // this one.
            merchInfo = null;
            bankAcctInfo = null;

            merchId = (String)lineInfo.getFieldData("field02");
            acqMemId = (String)lineInfo.getFieldData("field03");
            busIdNo = (String)lineInfo.getFieldData("field04");
            merchLocName = (String)lineInfo.getFieldData("field05");
            merchEngName = (String)lineInfo.getFieldData("field06");
            merchAbbrName = (String)lineInfo.getFieldData("field07");
            contact = (String)lineInfo.getFieldData("field08");
            tel = (String)lineInfo.getFieldData("field09");
            fax = (String)lineInfo.getFieldData("field10");
            address = (String)lineInfo.getFieldData("field11");
            email = (String)lineInfo.getFieldData("field12");
            effectiveDate = (String)lineInfo.getFieldData("field13");
            // Cast to Number, so the mapping must parse field14 as a number or this cast throws
            // ClassCastException.
            rldMaxAmt = (Number)lineInfo.getFieldData("field14");
            mccCode = (String)lineInfo.getFieldData("field15");
            countryCode = (String)lineInfo.getFieldData("field16");
            ud1 = (String)lineInfo.getFieldData("field17");
            ud2 = (String)lineInfo.getFieldData("field18");
            ud3 = (String)lineInfo.getFieldData("field19");
            ud4 = (String)lineInfo.getFieldData("field20");
            ud5 = (String)lineInfo.getFieldData("field21");
            bankNo = (String)lineInfo.getFieldData("field22");
            branchNo = (String)lineInfo.getFieldData("field23");
            accountName = (String)lineInfo.getFieldData("field24");
            accountId = (String)lineInfo.getFieldData("field25");
        }
    }

    //以Java的方式自行檢核資料內容是否有誤
    public List checkDataLine(DataLineInfo lineInfo) throws Exception
    {
        // Forces a fresh copy of this line's fields, then sets remap so later remapDataLine calls
        // keep these values.
        remap = false;
        remapDataLine(lineInfo); //將欄位傳給相對的資料欄位
        remap = true;
        // Field-level checks from the superclass run first; any errors are returned before the
        // database lookup.
        List descInfos = super.checkDataLine(lineInfo);

        //有驗證錯誤就直接回傳錯誤訊息
        if (descInfos.size() > 0)
        {
            log.info("checkDataLine:" + descInfos);
            return descInfos;
        }

        // The where clause matches the member id, quoted by toSqlValueWithSQuote, whose MEM_TYPE
        // is five characters with '1' in the second position; for example "01000" counts and
        // "10000" does not.
        int count = 0;
        String where = "";

        //確認有沒有此特店機構
        try
        {
            TbMemberMgr mgr = new TbMemberMgr(conn);
            where += "MEM_ID = " + StringUtil.toSqlValueWithSQuote(acqMemId);
            where += " AND LENGTH(MEM_TYPE) = 5";
            where += " AND SUBSTR(MEM_TYPE, 2, 1) = '1'";
            count = mgr.getCount(where);
        }
        catch (Exception ignore)
        {
            // A failed lookup counts as no match, so the line gets error 2710 instead of stopping
            // the batch.
            count = 0;
            log.warn("checkDataLine memId(" + acqMemId + ") fail:" +
                     ignore.getMessage(), ignore);
        }

        //沒有此特店機構回傳錯誤訊息 2710=特店機構代號不存在
        if (count <= 0)
        {
            // The error points at the field03 mapping and carries the offending member id.
            ErrorDescInfo descInfo =
                ImpFilesUtil.getErrorDescInfo("2710", lineInfo.getMappingInfo()
                                                              .getField("field03"), acqMemId);
            descInfos.add(descInfo);
        }

        log.info("checkDataLine:" + descInfos);
        return descInfos;
    }

    //新增TB_MERCH
    private String makeInsertMerchSQL()
    {
        // A fresh row takes every field as read, including empty strings, plus the configured
        // status.
        TbMerchInfo info = new TbMerchInfo();
        info.setMemId(acqMemId);
        info.setMerchId(merchId);
        info.setBusIdNo(busIdNo);
        info.setMerchLocName(merchLocName);
        info.setMerchEngName(merchEngName);
        info.setMerchAbbrName(merchAbbrName);
        info.setCountryCode(countryCode);
        info.setMccCode(mccCode);
        info.setContact(contact);
        info.setTel(tel);
        info.setFax(fax);
        info.setAddress(address);
        info.setEmail(email);
        info.setStatus(merchStatus);
        info.setEffectiveDate(effectiveDate);
        info.setRldMaxAmt(rldMaxAmt);
        info.setUd1(ud1);
        info.setUd2(ud2);
        info.setUd3(ud3);
        info.setUd4(ud4);
        info.setUd5(ud5);
        return info.toInsertSQL();
    }

    //更新TB_MERCH
    private String makeUpdateMerchSQL()
    {
        // Only non-empty values overwrite the loaded row, so blank fields in the file keep the
        // stored values.
        if (!StringUtil.isEmpty(acqMemId))
        {
            merchInfo.setMemId(acqMemId);
        }

        if (!StringUtil.isEmpty(busIdNo))
        {
            merchInfo.setBusIdNo(busIdNo);
        }

        if (!StringUtil.isEmpty(merchLocName))
        {
            merchInfo.setMerchLocName(merchLocName);
        }

        if (!StringUtil.isEmpty(merchEngName))
        {
            merchInfo.setMerchEngName(merchEngName);
        }

        if (!StringUtil.isEmpty(merchAbbrName))
        {
            merchInfo.setMerchAbbrName(merchAbbrName);
        }

        if (!StringUtil.isEmpty(countryCode))
        {
            merchInfo.setCountryCode(countryCode);
        }

        if (!StringUtil.isEmpty(mccCode))
        {
            merchInfo.setMccCode(mccCode);
        }

        if (!StringUtil.isEmpty(contact))
        {
            merchInfo.setContact(contact);
        }

        if (!StringUtil.isEmpty(tel))
        {
            merchInfo.setTel(tel);
        }

        if (!StringUtil.isEmpty(fax))
        {
            merchInfo.setFax(fax);
        }

        if (!StringUtil.isEmpty(address))
        {
            merchInfo.setAddress(address);
        }

        if (!StringUtil.isEmpty(email))
        {
            merchInfo.setEmail(email);
        }

        // After beforeHandleDataLine merchStatus is never empty, so an update also sets the status
        // to the configured initial status.
        if (!StringUtil.isEmpty(merchStatus))
        {
            merchInfo.setStatus(merchStatus);
        }

        if (!StringUtil.isEmpty(effectiveDate))
        {
            merchInfo.setEffectiveDate(effectiveDate);
        }

        // rldMaxAmt is a Number, so null rather than emptiness marks it as absent.
        if (rldMaxAmt != null)
        {
            merchInfo.setRldMaxAmt(rldMaxAmt);
        }
        
        if (!StringUtil.isEmpty(ud1))
        {
            merchInfo.setUd1(ud1);
        }
        
        if (!StringUtil.isEmpty(ud2))
        {
            merchInfo.setUd2(ud2);
        }
        
        if (!StringUtil.isEmpty(ud3))
        {
            merchInfo.setUd3(ud3);
        }
        
        if (!StringUtil.isEmpty(ud4))
        {
            merchInfo.setUd4(ud4);
        }
        
        if (!StringUtil.isEmpty(ud5))
        {
            merchInfo.setUd5(ud5);
        }
        
        return merchInfo.toUpdateSQL();
    }

    //新增TbBankAcct
    private String makeInsertBankAcctSQL()
    { 
        // 都空白就不新增銀行帳號
        if (StringUtil.isEmpty(bankNo) && StringUtil.isEmpty(branchNo) &&
            StringUtil.isEmpty(accountName) && StringUtil.isEmpty(accountId))
        {
            // When all four bank fields are blank no bank SQL is built; the caller adds this empty
            // string as it is.
            return "";
        }

        TbBankAcctInfo info = new TbBankAcctInfo();
        // Unit "M" with merchId is the same key queryBankAcctInfo looks up.
        info.setCreditDebitUnit("M");
        info.setCreditDebitId(merchId);
        info.setBankNo(bankNo);
        info.setBranchNo(branchNo);
        // The row's account-id column receives accountName and the account-no column receives
        // accountId; makeUpdateBankAcctSQL uses the same pairing.
        info.setAccountId(accountName);
        info.setAccountNo(accountId);
        return info.toInsertSQL();
    }

    //更新TbBankAcct
    private String makeUpdateBankAcctSQL()
    {
        // bankNo, branchNo, accountName, accountId都空白就不更新銀行帳號
        if (StringUtil.isEmpty(bankNo) && StringUtil.isEmpty(branchNo) &&
            StringUtil.isEmpty(accountName) && StringUtil.isEmpty(accountId))
        {
            // This check comes before any use of bankAcctInfo, so an all-blank line changes
            // nothing.
            return "";
        }

        if (!StringUtil.isEmpty(bankNo))
        {
            bankAcctInfo.setBankNo(bankNo);
        }

        if (!StringUtil.isEmpty(branchNo))
        {
            bankAcctInfo.setBranchNo(branchNo);
        }

        if (!StringUtil.isEmpty(accountId))
        {
            bankAcctInfo.setAccountNo(accountId);
        }

        if (!StringUtil.isEmpty(accountName))
        {
            bankAcctInfo.setAccountId(accountName);
        }

        return bankAcctInfo.toUpdateSQL();
    }

    //取得TbBankAcctInfo 參數:Unit(M=Merch),MerchId
    private void queryBankAcctInfo() throws Exception
    {
        TbBankAcctPK pk = new TbBankAcctPK();
        pk.setCreditDebitUnit("M");
        pk.setCreditDebitId(merchId);
        TbBankAcctMgr mgr = new TbBankAcctMgr(conn);
        // handleDataLine takes a null result as no existing account row.
        bankAcctInfo = (TbBankAcctInfo)mgr.querySingle(pk);
    }

    //取得商店基本資料 參數：商店代號
    private void queryMerchInfo() throws Exception
    {
        TbMerchMgr mgr = new TbMerchMgr(conn);
        // The merchant row is looked up by merchId alone, and a null result means the merchant is
        // new.
        merchInfo = (TbMerchInfo)mgr.querySingle(merchId);
    }

    //for DataLine實做function
    public List handleDataLine(DataLineInfo lineInfo) throws Exception
    {
        // After checkDataLine this leaves the fields as already copied; if remap is still false it
        // reads them from lineInfo.
        remapDataLine(lineInfo);
        List sqlsInfos = new ArrayList();
        //先取出商店資料
        queryMerchInfo();
        //先取出商店帳號資料(銀行資料)
        queryBankAcctInfo();

        // Both tables' SQL go into this one unit.
        ExecuteSqlsInfo sqlsInfo = new ExecuteSqlsInfo();
        // 因為要兩個table都執行成功才要 commit, 所以設為不自動 commit
        sqlsInfo.setCommit(false);
        // The two statements run under a savepoint with commit off, so they succeed or fail
        // together.
        sqlsInfo.setSavepoint(true);

        //僅新增模式
        if (insertOnly)
        {
            // In insert-only mode the lookups above are not consulted, so an existing merchant id
            // leads to a plain insert. Otherwise each table is chosen separately: for example, an
            // existing merchant with no account row gets a merchant update plus an account insert.
            sqlsInfo.addSql(makeInsertMerchSQL());
            sqlsInfo.addSql(makeInsertBankAcctSQL());
        }
        else
        {
            //新增或修改商店資料表	
            if (merchInfo != null)
                sqlsInfo.addSql(makeUpdateMerchSQL());
            else
                sqlsInfo.addSql(makeInsertMerchSQL());

            //新增或修改商店帳號table
            if (bankAcctInfo != null)
                sqlsInfo.addSql(makeUpdateBankAcctSQL());
            else
                sqlsInfo.addSql(makeInsertBankAcctSQL());
        }

        // Each data line yields exactly one ExecuteSqlsInfo.
        sqlsInfos.add(sqlsInfo);
        log.info("handleDataLine:" + sqlsInfos);
        return sqlsInfos;
    }

    public static ImpMerch getInstance()
    {
        // Each call builds a new Spring context from SPRING_PATH; the bean "impMerch" must be an
        // ImpMerch or the cast fails.
        ApplicationContext apContext =
            new FileSystemXmlApplicationContext(SPRING_PATH);
        ImpMerch instance = (ImpMerch)apContext.getBean("impMerch");
        return instance;
    }

    public static void main(String[] args)
    {
    	ImpMerch impMerch = null;

        try
        {
        	File f = new File(SPRING_PATH);
            // Without the Spring file the importer uses field defaults, so insertOnly stays false.
            if (f.exists() && f.isFile())
            {
            	impMerch = getInstance();
            }
            else
            {
            	impMerch = new ImpMerch();
            }
            
            // The file name is set before run, which receives the command-line arguments
            // unchanged.
            impMerch.setFileName("MERCH");
            impMerch.run(args);
        }
        catch (Exception ignore)
        {
            // Failures are logged and the process exits with a non-zero status.
            log.warn("ImpMerch run fail:" + ignore.getMessage(), ignore);
            System.exit(1);
        }
    }
}
