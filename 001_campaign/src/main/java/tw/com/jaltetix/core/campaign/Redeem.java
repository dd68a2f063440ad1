/*
 * Matches a redemption transaction against active programs in TB_REDEEM_PROG and fills a
 * RedeemOutput with the chosen program, rule and bonus data. It also writes, copies and re-flags
 * redemption detail rows in TB_REDEEM_PBNLD and related tables for sales, cancels, refunds and
 * their reversals. A match first adds merchant and terminal user-defined fields and the ALL_MEMBER
 * setting to the input and validates it. It then runs one large filtered query and tries the
 * resulting programs in priority order. For each program, date checks, redemption-count limits and
 * a member check gate the loading of its rules, whose amounts are computed and whose
 * TB_REDEEM_PROG_RULE_CON rows decide the result under OR or AND relation. All SQL goes through
 * three small helpers that bind positional parameters, and instance fields carry state between the
 * steps of one call.
 */
package tw.com.jaltetix.core.campaign;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.service.db.DBService;
import tw.com.jaltetix.util.DbUtil;

public class Redeem extends Campaign {

    static Logger redeemLogger = Logger.getLogger(Redeem.class);

    /**
     * SQL text of the most recent main statement; matchCampaign, checkRedeemTimes and each PBNLD
     * writer assign it before use, and copyInquiryPbnldAsPbnld puts it in its error message.
     */
    private String exeSqlCmd;

    /**
     * SQL text for the secondary queries inside matchCampaign's rule loop: the TB_PROG_PRODUCT
     * count and the TB_REDEEM_PROG_RULE_CON reads.
     */
    private String sqlCmdTmp;

    /**
     * Last error text built by a validation or SQL failure; it is copied onto the output or
     * transaction object involved and is not cleared between calls.
     */
    private String errMsg;

    /**
     * Recreated for each candidate program in matchCampaign and holds only that program's
     * RedeemProg.
     */
    private List<RedeemProg> redeemProgResult;

    /**
     * Rules of the current program that passed both the product check and the amount check, in
     * RULE_ID order. The OR and AND branches read only this list, so a rule dropped with continue
     * never reaches them.
     */
    private List<RedeemRuleInfo> redeemRuleInfoResult;

    /**
     * Points at redeemOutput.getBonusAmtRatio() after initRedeemOutput and again before rule
     * conditions are read, so adding to it fills the output directly. The fresh ArrayList assigned
     * at the start of each program iteration is replaced before anything is added.
     */
    private List<BonusAmtRatio> bonusAmtRatioResult;

    /**
     * Card details taken from the input at the start of matchCampaign and again in
     * checkRedeemTimes; used for query parameters and for building progForWhoId.
     */
    private CardInfo redeemCardInfo;

    /**
     * Customer details taken from the input together with redeemCardInfo; supply gender, levels,
     * age, customer UD fields and the ids used in progForWhoId.
     */
    private CustInfo redeemCustInfo;

    /**
     * Reward of the current rule after the multiple or percent formula and its cap, before
     * CARRY_FLAG rounding turns it into redeemAmt.
     */
    private double redeemAmtTmp = 0.;

    /**
     * Rounded reward of the current rule, stored with rri.setRedeemAmt and later copied to the
     * output for the winning rule.
     */
    private double redeemAmt = 0.;

    private Vector sqlVector;

    /**
     * Set by checkRedeemTimes, reset for each program by matchCampaign, and read by matchCampaign.
     */
    private boolean matchTimesFlag = false;

    /**
     * Set false at the start of matchCampaign and true once a program yields a result. The program
     * loop's condition tests it, so the first matching program ends the search, and its final
     * value decides the return value.
     */
    private boolean matchFlag;

    /**
     * CAL_UNIT codes: 'A' measures the credit authorized amount, 'T' the transaction amount and
     * 'Q' the product quantity, as in the string comparisons inside matchCampaign.
     */
    static final char calUnitA = 'A';
    static final char calUnitT = 'T';
    static final char calUnitQ = 'Q';

    /**
     * Member id read from TB_SYS_CONFIG parameter ALL_MEMBER. It is bound beside the card's issuer
     * member id in the MEM_ID IN (?,?) test, so a program listing this id in TB_PROG_ISS_MEMBER
     * applies to cards of any issuer member.
     */
    private String allMember;

    /**
     * Binds params to placeholders 1..n in array order. A null becomes SQL NULL typed VARCHAR, any
     * Number goes through setObject so the driver receives a numeric value, and anything else is
     * sent as its String.valueOf text. Callers must list values in exactly the order of the ?
     * marks, because one missing or extra value shifts every later binding.
     */
    private static void bindParameters(PreparedStatement ps, Object... params)
            throws SQLException {
        for (int i = 0; i < params.length; i++) {
            if (params[i] == null) {
                // A NULL bound here never satisfies an = comparison in SQL. For example, a card
                // with a null card level finds no TB_PROG_CARD row for CARD_LEVEL and fails any
                // program that lists card levels.
                ps.setNull(i + 1, Types.VARCHAR);
            } else if (params[i] instanceof Number) {
                ps.setObject(i + 1, params[i]);
            } else {
                ps.setString(i + 1, String.valueOf(params[i]));
            }
        }
    }

    /**
     * Runs a SELECT and returns each row as a HashMap from upper-cased column name to the column's
     * string value, or null, in result order. The Vector is empty, not null, when no row matches.
     * Upper-casing lets callers look up keys such as "PROG_ID" whatever case the driver reports.
     * Numeric columns also arrive as strings, which is why callers parse them with
     * UsefulAPI.stringToInt or stringToDouble after toString().
     */
    private static Vector queryList(Connection conn, String sql,
            Object... params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            bindParameters(ps, params);
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            Vector rows = new Vector();
            while (rs.next()) {
                HashMap row = new HashMap();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnName(i).toUpperCase(), rs.getString(i));
                }
                rows.add(row);
            }
            rs.close();
            return rows;
        } finally {
            // Closing the statement in finally also closes its ResultSet under JDBC rules, so an
            // exception while reading rows leaves neither open.
            ps.close();
        }
    }

    /**
     * Returns the first column of the first row as an int, or 0 when the query yields no row. All
     * callers pass SELECT COUNT(*) statements, which return one row, so 0 means no matching rows.
     */
    private static int queryCount(Connection conn, String sql,
            Object... params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            bindParameters(ps, params);
            ResultSet rs = ps.executeQuery();
            int count = rs.next() ? rs.getInt(1) : 0;
            rs.close();
            return count;
        } finally {
            ps.close();
        }
    }

    /**
     * Runs an INSERT or UPDATE and returns the affected row count. The writers below ignore the
     * count, so zero affected rows still counts as success for them.
     */
    private static int executeUpdate(Connection conn, String sql,
            Object... params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            bindParameters(ps, params);
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * Extension point spliced into the program query right after "TXN_SRC = ? AND " and before the
     * date-range test, so a non-empty result must be a condition ending in "AND ". It may use
     * literal values only: matchCampaign binds no parameter for it, and any ? it added would shift
     * every later binding. This version adds nothing.
     */
    public String customizedSqlCondition(RedeemInput redeemInput) {
        String tmpString = "";

        return tmpString;
    }

    /**
     * Appended as the last clause of the program query. matchCampaign takes the first qualifying
     * program in this order, so programs with higher ALL_ONLY, then higher ONLY_PRIORITY, then
     * higher PROG_ID are tried first. An override changes which program wins when several qualify.
     */
    public String orderByCondition() {
        String tmpString = "ORDER BY ALL_ONLY DESC, ONLY_PRIORITY DESC, PROG_ID DESC";

        return tmpString;
    }

    /**
     * Second chance for a rule in the non-"02" path whose unit value falls outside its
     * MIN_ALLOW_REDEEM_VAL..MAX_ALLOW_REDEEM_VAL range; returning true marks the rule valid
     * anyway. It receives the raw rule row keyed by upper-case column names. This version returns
     * false, so the range test alone decides.
     */
    public boolean customizedRuleCondition(RedeemInput redeemInput,
            HashMap redeemRuleHashMap) {
        boolean tmpFlag = false;

        return tmpFlag;
    }

    /**
     * Copies UD1..UD5 of the TB_MERCH row for the input's merchId into the input's merchUD1..5,
     * which feed the TB_PROG_MERCH_USER_DEF tests of the program query. With no matching row, the
     * input's existing values stay and only a debug line is written. With several rows, only the
     * first is used.
     */
    public void setTbMerchUerderDefine(RedeemInput redeemInput,
            Connection connFromCaller) throws SQLException {
        String tmpString1 = "select UD1, UD2 , UD3, UD4, UD5 from TB_MERCH WHERE MERCH_ID = ?";

        Vector tbMerchPool = queryList(connFromCaller, tmpString1,
                redeemInput.getMerchId());

        if (tbMerchPool == null || tbMerchPool.size() == 0) {
            redeemLogger
                    .debug("No data in TB_MERCH ==> sql: " + tmpString1);
        } else {
            HashMap tbMerch = (HashMap) tbMerchPool.get(0);

            redeemInput.setMerchUD1((String) tbMerch.get("UD1"));
            redeemInput.setMerchUD2((String) tbMerch.get("UD2"));
            redeemInput.setMerchUD3((String) tbMerch.get("UD3"));
            redeemInput.setMerchUD4((String) tbMerch.get("UD4"));
            redeemInput.setMerchUD5((String) tbMerch.get("UD5"));
        }
    }

    /**
     * Same as setTbMerchUerderDefine, but reads TB_TERM by termId and fills termUD1..5 for the
     * TB_PROG_TERM_USER_DEF tests.
     */
    public void setTbTermUerderDefine(RedeemInput redeemInput,
            Connection connFromCaller) throws SQLException {
        String tmpString1 = "select UD1, UD2 , UD3, UD4, UD5 from TB_TERM WHERE TERM_ID = ?";

        Vector tbTermPool = queryList(connFromCaller, tmpString1,
                redeemInput.getTermId());

        if (tbTermPool == null || tbTermPool.size() == 0) {
            redeemLogger
                    .debug("No data in TB_TERM ==> sql: " + tmpString1);
        } else {
            HashMap tbTerm = (HashMap) tbTermPool.get(0);

            redeemInput.setTermUD1((String) tbTerm.get("UD1"));
            redeemInput.setTermUD2((String) tbTerm.get("UD2"));
            redeemInput.setTermUD3((String) tbTerm.get("UD3"));
            redeemInput.setTermUD4((String) tbTerm.get("UD4"));
            redeemInput.setTermUD5((String) tbTerm.get("UD5"));
        }
    }

    /**
     * Loads the ALL_MEMBER setting into allMember. A SQLException from UsefulAPI.getInfoList is
     * printed and not rethrown. It leaves the pool null, as does a null return, and in both cases
     * allMember falls back to "00000000" with a debug line.
     */
    public void setAllMember(Connection connFromCaller) {

        sqlCmd = String.format("select VALUE from TB_SYS_CONFIG where PARM = 'ALL_MEMBER'");
        Vector tbSysConfigPool = null;
        try {
            tbSysConfigPool = UsefulAPI.getInfoList(sqlCmd, connFromCaller);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (tbSysConfigPool != null) {
            // Only the first row is used; its string form is passed to UsefulAPI.getFieldValue to
            // obtain the value.
            allMember = UsefulAPI.getFieldValue(tbSysConfigPool.get(0)
                    .toString());
        } else {
            allMember = "00000000";
            redeemLogger.debug("No parameter (ALL_MEMBER) found in TB_SYS_CONFIG ==> sql: "+sqlCmd);
        }
        redeemLogger.debug("ALL_MEMBER = " + allMember);
    }

    /**
     * Prepares the input before validation and parameter binding. A null or empty birthday is
     * replaced with "00000000" so the age step in matchCampaign receives a value; then merchant
     * and terminal user-defined fields and allMember are loaded. SQLExceptions from the merchant
     * and terminal reads propagate to matchCampaign's caller.
     */
    public void initRedeemInput(RedeemInput redeemInput,
            Connection connFromCaller) throws SQLException {
        if (redeemInput.getRedeemCustInfo().getBirthday() == null
                || redeemInput.getRedeemCustInfo().getBirthday().length() == 0) {
            redeemInput.getRedeemCustInfo().setBirthday("00000000");
        }
        setTbMerchUerderDefine(redeemInput, connFromCaller);
        setTbTermUerderDefine(redeemInput, connFromCaller);

        setAllMember(connFromCaller);
    }

    /**
     * Resets every output field to empty, zero or "N" so nothing from an earlier call survives a
     * failed match. The last two steps alias bonusAmtRatioResult to the output's own ratio list
     * and clear it. The list object is kept rather than replaced, so later adds through either
     * reference land in the output.
     */
    public void initRedeemOutput(RedeemOutput redeemOutput) {
        redeemOutput.setAmtMultipleBasis(0.);
        redeemOutput.setAmtMultiplePercent("");
        redeemOutput.setAmtMultipleVal(0.);
        redeemOutput.setAmtPercentVal(0.);
        redeemOutput.setBonusAmtRatioCnt(0.);
        redeemOutput.setCarryFlag("");
        redeemOutput.setErrMsg("");
        redeemOutput.setMaxAmtMultiple(0.);
        redeemOutput.setMaxPercentAmt(0.);
        redeemOutput.setProgForWhoId("");
        redeemOutput.setProgId("");
        redeemOutput.setRcode("");
        redeemOutput.setRedeemAmt(0.);
        redeemOutput.setRedeemApproval("N");

        redeemOutput.setRedeemCampaignFlag("");
        redeemOutput.setRedeemDesc("");
        redeemOutput.setBonusInfoList(new ArrayList<BonusInfo>());
        redeemOutput.setRuleId("");
        redeemOutput.setSerNo("");
        bonusAmtRatioResult = redeemOutput.getBonusAmtRatio();
        bonusAmtRatioResult.clear();
    }

    /**
     * Product-bonus matching. The "02" type restricts the query to CAMPAIGN_TYPE '02', skips the
     * amount-range test and the multiple/percent calculation, and reports bonuses as a BonusInfo
     * list built from rule conditions.
     */
    public boolean matchBonusProductRedeem(Connection conn,
            RedeemInput redeemInput, RedeemOutput redeemOutput)
            throws Exception {
        return matchCampaign(conn, redeemInput, redeemOutput,
                "02");
    }

    /**
     * Matching without a campaign-type filter. null drops the CAMPAIGN_TYPE clause and its
     * parameter; rules then go through the amount-range test and reward calculation, and their
     * conditions are reported as BonusAmtRatio entries.
     */
    public boolean matchHostCampaign(Connection conn,
            RedeemInput redeemInput, RedeemOutput redeemOutput)
            throws Exception {
        return matchCampaign(conn, redeemInput, redeemOutput, null);
    }

    /**
     * On a match, returns true and fills redeemOutput with rcode "0000" and approval "Y". Returns
     * false with rcode 3912 when no program matches, or with the validator's rcode when the input
     * is rejected. A failed program or rule query sets rcode 3901 and rethrows. campaignType "02"
     * switches to product-bonus handling; any other non-null value only filters the query, and
     * null disables the filter.
     */
    public boolean matchCampaign(Connection conn,
            RedeemInput redeemInput, RedeemOutput redeemOutput,
            String campaignType)
            throws Exception {
        redeemLogger.debug("=========== Start Match Redeem Campaign ===========");
        redeemLogger.debug("CampaignType = "+campaignType);
        redeemCardInfo = redeemInput.getRedeemCardInfo();
        redeemCustInfo = redeemInput.getRedeemCustInfo();

        // Runs before validation and before the parameter list is built, because that list reads
        // the merchant and terminal UD fields and allMember loaded here.
        initRedeemInput(redeemInput, conn);
        // The output is reset before validation, so the rcode and errMsg the validator writes next
        // are not wiped.
        initRedeemOutput(redeemOutput);

        // A rejected input returns before any program query runs; the output keeps approval "N"
        // from the reset plus the validator's rcode and message.
        if (!isRedeemInputValid(redeemInput, redeemOutput)) {
            return false;
        }

        // Reset on each call. A true value left from an earlier call on this instance would fail
        // the loop condition at once and make the method return true without matching anything.
        matchFlag = false;
        // Selects active programs (STATUS '1') for the issuing region, transaction source and
        // optional campaign type whose start and end date-times bracket the transaction, and that
        // pass every scope test. Most scope tests share one shape. A *_RANGE flag of '0' disables
        // the test; otherwise a FIELD_NAME with no rows leaves that field open, and a FIELD_NAME
        // with rows requires the transaction's value among them. The location, card product,
        // P_CODE, appoint-list and custom-field tests differ, as noted where their parameters are
        // added.
        exeSqlCmd = "SELECT PROG_ID, PROG_FOR_WHO, PROG_DESC, REDEEM_SDATE, REDEEM_EDATE, RULE_RELATION, PERIOD_TYPE, "
                    + "PERIOD_DTL, REDEEM_CNT_REACH_MAX, MAX_CYCLE_REDEEM_CNT, CYCLE_REDEEM_CNT_REACH_MAX, MAX_WHO_REDEEM_CNT, "
                  + "MAX_WHO_CYCLE_REDEEM_CNT, REDEEM_CAMPAIGN_FLAG FROM TB_REDEEM_PROG WHERE STATUS = '1' AND ISS_REGION_ID = ? AND "
                    + (campaignType!=null?"CAMPAIGN_TYPE = ? AND ":"")
                    + "TXN_SRC = ? AND " + customizedSqlCondition(redeemInput)
                    + "(? BETWEEN REDEEM_SDATE || REDEEM_STIME AND REDEEM_EDATE || REDEEM_ETIME) AND "
                      + "(ISS_MEMBER_RANGE = '0' OR (SELECT COUNT(*) FROM TB_PROG_ISS_MEMBER WHERE PROG_ID"
                      + " = TB_REDEEM_PROG.PROG_ID AND MEM_ID in (?,?)) > 0) AND "
                      + "((SELECT COUNT(*) FROM TB_PROG_LOCATION WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID) = 0 OR "
                      + "(SELECT COUNT(*) FROM TB_PROG_LOCATION WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND "
                      + "((LOCATION_LEVEL = 'A' AND LOCATION_ID = ?) OR "
                      + "(LOCATION_LEVEL = 'G' AND LOCATION_ID = ?) OR "
                      + "(LOCATION_LEVEL = 'M' AND LOCATION_ID = ?) OR "
                      + "(LOCATION_LEVEL = 'T' AND LOCATION_ID = ?) OR "
                      + "(LOCATION_LEVEL = 'S' AND LOCATION_ID = ?))) > 0) AND "
                      + "(CUST_RANGE = '0' OR ((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID "
                      + "AND FIELD_NAME = 'SEX') = 0 OR (SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID "
                      + "AND FIELD_NAME = 'SEX' AND FIELD_VALUE = ?) > 0)) AND "
                      + "(CUST_RANGE = '0' OR ((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID "
                      + "AND FIELD_NAME = 'CUST_MEM_LEVEL') = 0 OR (SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID "
                      + "AND FIELD_NAME = 'CUST_MEM_LEVEL' AND FIELD_VALUE = ?) > 0)) AND "
                      + "(CUST_RANGE = '0' OR ((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID "
                      + "AND FIELD_NAME = 'ASSOCIATOR_MEM_LEVEL') = 0 OR (SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID "
                      + "AND FIELD_NAME = 'ASSOCIATOR_MEM_LEVEL' AND FIELD_VALUE = ?) > 0)) AND "
                      + "(CUST_RANGE = '0' OR ((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND "
                      + "FIELD_NAME = 'AGE') = 0 OR (SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND "
                      + "FIELD_NAME = 'AGE' AND ? BETWEEN SUBSTR(FIELD_VALUE, 1, 3) AND SUBSTR(FIELD_VALUE, 4, 3)) > 0)) "
                      + "AND (CUST_RANGE = '0' OR ((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND "
                      + "FIELD_NAME = 'UD1') = 0 OR (SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND "
                      + "FIELD_NAME = 'UD1' AND FIELD_VALUE = ?) > 0)) "
                      + "AND (CUST_RANGE = '0' OR ((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND "
                      + "FIELD_NAME = 'UD2') = 0 OR (SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND "
                      + "FIELD_NAME = 'UD2' AND FIELD_VALUE = ?) > 0)) AND (CUST_RANGE = '0' OR "
                      + "((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND "
                      + "FIELD_NAME = 'UD3') = 0 OR (SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID "
                      + "AND FIELD_NAME = 'UD3' AND FIELD_VALUE = ?) > 0)) AND (CUST_RANGE = '0' OR "
                      + "((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID "
                      + "AND FIELD_NAME = 'UD4') = 0 OR (SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID "
                      + "AND FIELD_NAME = 'UD4' AND FIELD_VALUE = ?) > 0)) AND (CUST_RANGE = '0' OR "
                      + "((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND "
                      + "FIELD_NAME = 'UD5') = 0 OR (SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID "
                      + "AND FIELD_NAME = 'UD5' AND FIELD_VALUE = ?) > 0)) AND (CARD_RANGE = '0' OR "
                      + "((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND "
                      + "FIELD_NAME = 'CARD_LEVEL') = 0 OR (SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = "
                      + "TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'CARD_LEVEL' AND FIELD_VALUE = ?) > 0)) AND "
                      + "(CARD_RANGE = '0' OR ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID "
                      + "AND FIELD_NAME = 'CARD_PLAN') = 0 OR (SELECT COUNT(*) FROM TB_PROG_CARD WHERE "
                      + "PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'CARD_PLAN' AND "
                      + "FIELD_VALUE = ?) > 0)) AND (CARD_RANGE = '0' OR "
                      + "((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID "
                      + "AND FIELD_NAME = 'PRIMARY_CARD') = 0 OR (SELECT COUNT(*) FROM TB_PROG_CARD WHERE "
                      + "PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'PRIMARY_CARD' AND "
                      + "FIELD_VALUE = ?) > 0)) AND (CARD_RANGE = '0' OR "
                      + "((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID "
                      + "AND FIELD_NAME = 'CARD_ICTYPE') = 0 OR (SELECT COUNT(*) FROM TB_PROG_CARD WHERE "
                      + "PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'CARD_ICTYPE' AND "
                      + "FIELD_VALUE = ?) > 0)) AND (CARD_RANGE = '0' OR "
                      + "((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID "
                      + "AND FIELD_NAME = 'UD1') = 0 OR (SELECT COUNT(*) FROM TB_PROG_CARD WHERE "
                      + "PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'UD1' AND FIELD_VALUE = "
                      + "?) > 0)) AND (CARD_RANGE = '0' OR ((SELECT COUNT(*) FROM TB_PROG_CARD "
                      + "WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'UD2') = 0 OR "
                      + "(SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID "
                      + "AND FIELD_NAME = 'UD2' AND FIELD_VALUE = ?) > 0)) AND (CARD_RANGE = '0' "
                      + "OR ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID "
                      + "AND FIELD_NAME = 'UD3') = 0 OR (SELECT COUNT(*) FROM TB_PROG_CARD "
                      + "WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'UD3' AND FIELD_VALUE = "
                      + "?) > 0)) AND (CARD_RANGE = '0' OR ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE "
                      + "PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'UD4') = 0 OR (SELECT COUNT(*) "
                      + "FROM TB_PROG_CARD WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'UD4' "
                      + "AND FIELD_VALUE = ?) > 0)) AND (CARD_RANGE = '0' OR ((SELECT COUNT(*) FROM TB_PROG_CARD "
                      + "WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'UD5') = 0 OR (SELECT COUNT(*) FROM "
                      + "TB_PROG_CARD WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'UD5' AND "
                      + "FIELD_VALUE = ?) > 0)) AND ((SELECT COUNT(*) FROM TB_PROG_CARD_PRODUCT WHERE "
                      + "PROG_ID = TB_REDEEM_PROG.PROG_ID) = '0' "
                      + "OR (SELECT COUNT(*) FROM TB_PROG_CARD_PRODUCT WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID "
                      + "AND CARD_PRODUCT = ?) > 0) AND (TXN_RANGE = '0' OR "
                      + "(SELECT COUNT(*) FROM TB_PROG_PCODE WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND P_CODE = ?) > 0) AND "
                      + "(APPOINT_LIST_RANGE = '0' OR (SELECT COUNT(*) FROM TB_PROG_APPOINT_LIST WHERE PROG_ID = "
                      + "TB_REDEEM_PROG.PROG_ID "
                      + "AND ((TB_REDEEM_PROG.PROG_FOR_WHO = 'C' AND LIST_ID = ?) OR "
                      + "(TB_REDEEM_PROG.PROG_FOR_WHO = 'A' AND LIST_ID = ?) OR "
                      + "(TB_REDEEM_PROG.PROG_FOR_WHO = 'U' AND LIST_ID = ?))) > 0) AND "
                      + "((SELECT COUNT(*) FROM TB_PROG_CUSTOM WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID "
                      + "AND FIELD_NAME = 'MCC') = 0 OR (SELECT COUNT(*) FROM TB_PROG_CUSTOM WHERE "
                      + "PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'MCC' AND FIELD_VALUE = ?) > 0) AND "
                      + "((SELECT COUNT(*) FROM TB_PROG_CUSTOM WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID "
                      + "AND FIELD_NAME = 'COUNTRY') = 0 OR (SELECT COUNT(*) FROM TB_PROG_CUSTOM WHERE "
                      + "PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'COUNTRY' AND FIELD_VALUE = ?) > 0) AND "
                      + "((SELECT COUNT(*) FROM TB_PROG_CUSTOM WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID "
                      + "AND FIELD_NAME = 'CURRENCY') = 0 OR (SELECT COUNT(*) FROM TB_PROG_CUSTOM WHERE "
                      + "PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'CURRENCY' AND FIELD_VALUE = ?) > 0) AND "
                      + "(MERCH_USER_DEFINE_RANGE = '0' OR ((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE "
                      + "PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'UD1') = 0 OR (SELECT COUNT(*) FROM "
                      + "TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'UD1' "
                      + "AND FIELD_VALUE = ?) > 0)) AND (MERCH_USER_DEFINE_RANGE = '0' OR "
                      + "((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID "
                      + "AND FIELD_NAME = 'UD2') = 0 OR (SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE "
                      + "PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'UD2' AND FIELD_VALUE = ?) > 0)) AND "
                      + "(MERCH_USER_DEFINE_RANGE = '0' OR ((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID "
                      + "= TB_REDEEM_PROG.PROG_ID AND "
                      + "FIELD_NAME = 'UD3') = 0 OR (SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE "
                      + "PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'UD3' AND FIELD_VALUE = ?) > 0)) AND "
                      + "(MERCH_USER_DEFINE_RANGE = '0' OR ((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF "
                      + "WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'UD4') = 0 OR (SELECT COUNT(*) "
                      + "FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'UD4' "
                      + "AND FIELD_VALUE = ?) > 0)) AND (MERCH_USER_DEFINE_RANGE = '0' OR ((SELECT COUNT(*) FROM "
                      + "TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'UD5') = 0 OR "
                      + "(SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND "
                      + "FIELD_NAME = 'UD5' AND FIELD_VALUE = ?) > 0)) AND (TERM_USER_DEFINE_RANGE = '0' OR "
                      + "((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID "
                      + "AND FIELD_NAME = 'UD1') = 0 OR (SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = "
                      + "TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'UD1' AND FIELD_VALUE = ?) > 0)) AND "
                      + "(TERM_USER_DEFINE_RANGE = '0' OR ((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE "
                      + "PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'UD2') = 0 OR (SELECT COUNT(*) FROM "
                      + "TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'UD2' AND "
                      + "FIELD_VALUE = ?) > 0)) AND (TERM_USER_DEFINE_RANGE = '0' OR ((SELECT COUNT(*) FROM "
                      + "TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'UD3') = 0 OR "
                      + "(SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND "
                      + "FIELD_NAME = 'UD3' AND FIELD_VALUE = ?) > 0)) AND (TERM_USER_DEFINE_RANGE = '0' "
                      + "OR ((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND "
                      + "FIELD_NAME = 'UD4') = 0 OR (SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = "
                      + "TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'UD4' AND FIELD_VALUE = ?) > 0)) AND "
                      + "(TERM_USER_DEFINE_RANGE = '0' OR ((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE "
                      + "PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'UD5') = 0 OR (SELECT COUNT(*) FROM"
                      + " TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_REDEEM_PROG.PROG_ID AND FIELD_NAME = 'UD5' AND "
                      + "FIELD_VALUE = ?) > 0)) " + orderByCondition();

        // Parameters are added in exactly the order of the ? marks above. The campaign-type value
        // is inserted second only when its clause was emitted. Any change to the query text needs
        // the matching change here.
        List<Object> progParams = new ArrayList<Object>();
        progParams.add(redeemInput.getRedeemCardInfo().getIssRegionId());
        if (campaignType != null) {
            progParams.add(campaignType);
        }
        progParams.add(redeemInput.getTransFrom());
        // Date and time are concatenated and compared as strings with REDEEM_SDATE||REDEEM_STIME
        // and REDEEM_EDATE||REDEEM_ETIME. Both sides must use the same fixed-width digit layout
        // for the lexical BETWEEN to follow time order; both bounds are inclusive.
        progParams.add(String.format("%s%s", redeemInput.getTransDate(), redeemInput.getTransTime()));
        // The two MEM_ID values. When ISS_MEMBER_RANGE is not '0', a program qualifies if
        // TB_PROG_ISS_MEMBER lists either the ALL_MEMBER id or the card's issuer member id.
        progParams.add(allMember);
        progParams.add(redeemCardInfo.getIssMemId());
        // Five location keys, one per LOCATION_LEVEL in query order: 'A' is compared with
        // acquireId, 'G' with acquireId followed by merchGroupId, 'M' with merchId, 'T' with
        // merchId followed by termId, and 'S' with merchId followed by storeCounterId. There is no
        // range flag: a program without TB_PROG_LOCATION rows is unrestricted; otherwise at least
        // one level must match.
        progParams.add(redeemInput.getAcquireId());
        progParams.add(String.format("%s%s", redeemInput.getAcquireId(), redeemInput.getMerchGroupId()));
        progParams.add(redeemInput.getMerchId());
        progParams.add(String.format("%s%s", redeemInput.getMerchId(), redeemInput.getTermId()));
        progParams.add(String.format("%s%s", redeemInput.getMerchId(), redeemInput.getStoreCounterId()));
        // Gender, customer level and associator level feed the SEX, CUST_MEM_LEVEL and
        // ASSOCIATOR_MEM_LEVEL tests, all switched off together when CUST_RANGE is '0'.
        progParams.add(redeemCustInfo.getGender());
        progParams.add(redeemCustInfo.getCustLevel());
        progParams.add(redeemCustInfo.getAssociatorLevel());
        // Age is zero-padded to three digits because AGE rows hold a six-character range compared
        // as strings with SUBSTR(FIELD_VALUE,1,3) and SUBSTR(FIELD_VALUE,4,3). For FIELD_VALUE
        // "018065", age 30 becomes "030", which lies between "018" and "065". Unpadded, "30" would
        // sort after "065" and fail. The age is computed by UsefulAPI.getAge from the birthday and
        // transDate.
        progParams.add(String.format("%03d", UsefulAPI.getAge(redeemCustInfo.getBirthday(),
                redeemInput.getTransDate())));
        progParams.add(redeemCustInfo.getUd1());
        progParams.add(redeemCustInfo.getUd2());
        progParams.add(redeemCustInfo.getUd3());
        progParams.add(redeemCustInfo.getUd4());
        progParams.add(redeemCustInfo.getUd5());
        // Card fields feed the TB_PROG_CARD tests in query order, all switched off together when
        // CARD_RANGE is '0'.
        progParams.add(redeemCardInfo.getCardLevel());
        progParams.add(redeemCardInfo.getCardPlan());
        progParams.add(redeemCardInfo.getPrimaryCard());
        progParams.add(redeemCardInfo.getCardWithHyloyalApplet());
        progParams.add(redeemCardInfo.getUd1());
        progParams.add(redeemCardInfo.getUd2());
        progParams.add(redeemCardInfo.getUd3());
        progParams.add(redeemCardInfo.getUd4());
        progParams.add(redeemCardInfo.getUd5());
        // CARD_PRODUCT has no range flag: a program without TB_PROG_CARD_PRODUCT rows accepts any
        // card product.
        progParams.add(redeemCardInfo.getCardProduct());
        // The P_CODE test has no empty-list escape. When TXN_RANGE is not '0', the program needs a
        // TB_PROG_PCODE row holding exactly this code.
        progParams.add(redeemInput.getPCode());
        // Three appoint-list keys, tested according to PROG_FOR_WHO: 'C' matches cardNo followed
        // by expiryDate, 'A' issRegionId followed by acctId, and 'U' issRegionId followed by
        // custId. A program with any other PROG_FOR_WHO, such as 'M', finds no list row when
        // APPOINT_LIST_RANGE is not '0' and is excluded.
        progParams.add(String.format("%s%s", redeemCardInfo.getCardNo(), redeemCardInfo.getExpiryDate()));
        progParams.add(String.format("%s%s", redeemCardInfo.getIssRegionId(), redeemCardInfo.getAcctId()));
        progParams.add(String.format("%s%s", redeemCardInfo.getIssRegionId(), redeemCustInfo.getCustId()));
        // MCC, country and currency tests have no range flag; each applies whenever the program
        // has TB_PROG_CUSTOM rows for that field name.
        progParams.add(redeemInput.getMccCode());
        progParams.add(redeemInput.getCountryCode());
        progParams.add(redeemInput.getCurrencyCode());
        // Merchant and terminal UD values loaded by initRedeemInput. A null value binds as SQL
        // NULL and matches no listed value, so programs that list values for that field are
        // excluded.
        progParams.add(redeemInput.getMerchUD1());
        progParams.add(redeemInput.getMerchUD2());
        progParams.add(redeemInput.getMerchUD3());
        progParams.add(redeemInput.getMerchUD4());
        progParams.add(redeemInput.getMerchUD5());
        progParams.add(redeemInput.getTermUD1());
        progParams.add(redeemInput.getTermUD2());
        progParams.add(redeemInput.getTermUD3());
        progParams.add(redeemInput.getTermUD4());
        progParams.add(redeemInput.getTermUD5());

        RedeemProg redeemProg;
        Vector allGetFileVtr = null;

        try {
            // Any failure of the program query sets rcode 3901 and errMsg on the output, then
            // rethrows so the caller also receives the exception.
            allGetFileVtr = queryList(conn, exeSqlCmd, progParams.toArray());
        } catch (Exception e) {
            e.printStackTrace();
            redeemOutput.setRcode("3901");
            // The message reads "[ERROR][3901] " followed by the exception's toString and a
            // newline; the same format is used by the other SQL error paths.
            errMsg = String.format("[ERROR][%s] %s\n", "3901", e);
            redeemOutput.setErrMsg(errMsg);

            throw e;
        }

        redeemLogger.debug("ProgNum = "
                + ((allGetFileVtr != null) ? allGetFileVtr.size() : 0));

        redeemProg = null;

        // 若有符合的行銷案則繼續 match redeem product，若無則 return
        if ((allGetFileVtr == null) || (allGetFileVtr.size() == 0)) {

            redeemLogger.debug("ProgNum = 0");

            redeemOutput.setRedeemApproval("N");
            // 3912 is also the code set at the end when programs were found but none produced a
            // match, so callers cannot tell the two cases apart by rcode.
            redeemOutput.setRcode("3912");

            return false;
        } else {
            // 取得該卡號、交易條件相符之Redeem案的迴圈
            l1:for (int i = 0; ((i < allGetFileVtr.size() && !matchFlag)); i++) {
                redeemProgResult = new ArrayList();
                redeemRuleInfoResult = new ArrayList();
                bonusAmtRatioResult = new ArrayList();

                HashMap fileHm = (HashMap) allGetFileVtr.get(i);

                // 將Redeem案內容存入redeemProg item
                redeemProg = new RedeemProg();

                redeemProg.setProgId(((String) fileHm.get("PROG_ID")));
                redeemProg.setProgForWho(((String) fileHm.get("PROG_FOR_WHO")));
                redeemProg.setProgDesc(((String) fileHm.get("PROG_DESC")));
                redeemProg.setPeriodDtl(((String) fileHm.get("PERIOD_DTL")));
                redeemProg.setPeriodType(((String) fileHm.get("PERIOD_TYPE")));
                redeemProg.setValidEDate(((String) fileHm.get("REDEEM_EDATE")));
                redeemProg.setValidSDate(((String) fileHm.get("REDEEM_SDATE")));
                redeemProg.setRuleRelation(((String) fileHm.get("RULE_RELATION")));
                redeemProg
                        .setRedeemCntReachMax(((String) fileHm.get("REDEEM_CNT_REACH_MAX")));
                // The three limits are parsed to int here; checkRedeemTimes treats a limit of 0 as
                // no limit.
                redeemProg.setMaxCycleRedeemCnt(UsefulAPI
                        .stringToInt(fileHm.get("MAX_CYCLE_REDEEM_CNT")
                                .toString()));
                redeemProg
                        .setCycleRedeemCntReachMax(((String) fileHm.get("CYCLE_REDEEM_CNT_REACH_MAX")));
                redeemProg.setMaxWhoRedeemCnt(UsefulAPI
                        .stringToInt(fileHm.get("MAX_WHO_REDEEM_CNT")
                                .toString()));
                redeemProg.setMaxWhoCycleRedeemCnt(UsefulAPI
                        .stringToInt(fileHm.get("MAX_WHO_CYCLE_REDEEM_CNT")
                                .toString()));
                redeemProg
                        .setRedeemCampaignFlag(((String) fileHm.get("REDEEM_CAMPAIGN_FLAG")));

                // progForWhoId identifies whose redemptions a program counts: 'C' uses cardNo
                // followed by expiryDate, 'M' issRegionId followed by associatorId, 'A'
                // issRegionId followed by acctId, and 'U' issRegionId followed by custId. Any
                // other PROG_FOR_WHO leaves it unset. checkRedeemTimes uses it for per-holder
                // limits, and it is copied to the output on a match.
                if (redeemProg.getProgForWho().equals("C")) {
                    String progForWhoId = String.format("%s%s", redeemCardInfo.getCardNo(),
                            redeemCardInfo.getExpiryDate());
                    redeemProg.setProgForWhoId(progForWhoId);
                } else if (redeemProg.getProgForWho().equals("M")) {
                    String progForWhoId = String.format("%s%s",
                            redeemCardInfo.getIssRegionId(), redeemCustInfo.getAssociatorId());
                    redeemProg.setProgForWhoId(progForWhoId);
                } else if (redeemProg.getProgForWho().equals("A")) {
                    String progForWhoId = String.format("%s%s",
                            redeemCardInfo.getIssRegionId(), redeemCardInfo.getAcctId());
                    redeemProg.setProgForWhoId(progForWhoId);
                } else if (redeemProg.getProgForWho().equals("U")) {
                    String progForWhoId = String.format("%s%s",
                            redeemCardInfo.getIssRegionId(), redeemCustInfo.getCustId());
                    redeemProg.setProgForWhoId(progForWhoId);
                }
                redeemProgResult.add(redeemProg);

                // Programs with a null PROG_ID are passed over without checks.
                if (redeemProg.getProgId() != null) {
                    redeemLogger.debug("Check ProgId = " + redeemProg.getProgId());
                    // 對 Redeem案做檢核
                    DateInfoIn dateInfoIn = new DateInfoIn();
                    DateInfoOut dateInfoOut = new DateInfoOut();

                    // DateInfoIn carries the card's date fields, the birthday, P_CODE, the
                    // program's period type and detail, its validity dates and the transaction
                    // date and time. After checkDate, dateInfoOut's match flag must be "1" further
                    // down, and its cycle start date becomes the serial number for period type C.
                    dateInfoIn.setActiveDate(redeemCardInfo.getActiveDate());
                    dateInfoIn.setApprovalDate(redeemCardInfo.getApprovalDate());
                    dateInfoIn.setCreditActiveDate(redeemCardInfo.getCreditActiveDate());
                    dateInfoIn.setCustBirthday(redeemCustInfo.getBirthday());
                    dateInfoIn.setPCode(redeemInput.getPCode());
                    dateInfoIn
                            .setPeriodDtl(((String) fileHm.get("PERIOD_DTL")));
                    dateInfoIn
                            .setPeriodType(((String) fileHm.get("PERIOD_TYPE")));
                    dateInfoIn.setTransDate(redeemInput.getTransDate());
                    dateInfoIn.setTransTime(redeemInput.getTransTime());
                    dateInfoIn
                            .setValidEdate(((String) fileHm.get("REDEEM_EDATE")));
                    dateInfoIn
                            .setValidSdate(((String) fileHm.get("REDEEM_SDATE")));
                    dateInfoIn
                            .setProgId(((String) fileHm.get("PROG_ID")));
                    // Only a true result continues; a false result moves on to the next program.
                    if (CampaignChecker.checkDate(dateInfoIn, dateInfoOut, conn)) {
                        redeemLogger.debug("Pass checkDate");
                        // 非 S / C 週期型的行銷案不檢查次數
                        boolean checkRedeemTimesFlag = true;
                        // Set true here so that period types other than S and C, which skip
                        // checkRedeemTimes, pass the matchTimesFlag test below; checkRedeemTimes
                        // overwrites it when it runs.
                        matchTimesFlag = true;
                        // 通過日期計算的檢核後，若為週期型，則須取得週期開始日
                        if (redeemProg.getPeriodType().equals("S")) {
                            checkRedeemTimesFlag = checkRedeemTimes(conn, redeemInput,
                                    redeemProg, "00000000");
                        } else if (redeemProg.getPeriodType().equals("C")) {
                            checkRedeemTimesFlag = checkRedeemTimes(conn, redeemInput,
                                    redeemProg, dateInfoOut.getCycleProgSdate());
                        }
                        if (checkRedeemTimesFlag) {
                            redeemLogger.debug("Pass checkRedeemTimes");
                            boolean checkMemberFlag = true;
                            // Programs for 'M' need an associator id; a null or empty id makes
                            // checkMemberFlag false and the program is skipped.
                            if (redeemProg.getProgForWho().equals("M")
                                    && (( redeemInput.getRedeemCustInfo().getAssociatorId()==null) || ( redeemInput.getRedeemCustInfo().getAssociatorId().equals("") )) ) {
                                checkMemberFlag = false;
                            }
                            redeemLogger.debug("Pass checkMemberFlag");
                            // Three gates must all hold before rules are read: checkDate's match
                            // flag "1", the count limits, and the member check.
                            if (dateInfoOut.getMatchFlag().equals("1")
                                    && matchTimesFlag && checkMemberFlag) {
                            	redeemLogger.debug("Start checkRedeemRule");
                                // 取得交易條件相符之Redeem案轉換規則
                                exeSqlCmd = "SELECT PROG_ID, RULE_ID, CAL_UNIT, MIN_ALLOW_REDEEM_VAL, "
                                                + "MAX_ALLOW_REDEEM_VAL, AMT_MULTIPLE_PERCENT, "
                                                + "AMT_MULTIPLE_BASIS, AMT_MULTIPLE_VAL, MAX_AMT_MULTIPLE, "
                                                + "AMT_PERCENT_VAL, MAX_AMT_PERCENT, PRIORITY, PRODUCT_RANGE, "
                                                + "CARRY_FLAG FROM TB_REDEEM_PROG_RULE "
                                                + "WHERE PROG_ID = ? ORDER BY RULE_ID";

                                Vector getRedeemRuleVtr = null;
                                RedeemRuleInfo rri = null;

                                try {
                                    getRedeemRuleVtr = queryList(conn, exeSqlCmd,
                                        ((String) fileHm.get("PROG_ID")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    redeemOutput.setRcode("3901");
                                    errMsg = String.format("[ERROR][%s] %s\n", "3901", e);
                                    redeemOutput.setErrMsg(errMsg);

                                    throw e;
                                }

                                redeemLogger.debug("RedeemRuleNum = "
                                        + ((getRedeemRuleVtr != null) ? getRedeemRuleVtr
                                                .size() : 0));

                                if ((getRedeemRuleVtr != null)
                                        && (getRedeemRuleVtr.size() > 0)) {
                                    // Each rule runs a product check, then an amount check, then a
                                    // reward calculation. A rule failing either check hits
                                    // continue and is never added to redeemRuleInfoResult.
                                    for (int j = 0; j < getRedeemRuleVtr.size(); j++) {
                                        double computingUnit = 0;
                                        int computingMultiple = 0;
                                        int ruleCnt = 0;
                                        boolean matchProductFlag = false;

                                        HashMap redeemRuleHashMap = (HashMap) getRedeemRuleVtr
                                                .get(j);
                                        rri = new RedeemRuleInfo();

                                        // Numeric rule columns arrive as strings and are parsed
                                        // with UsefulAPI.stringToDouble.
                                        rri
                                                .setAmtMultipleBasis(UsefulAPI.stringToDouble(redeemRuleHashMap
                                                        .get("AMT_MULTIPLE_BASIS")
                                                        .toString()));
                                        rri
                                                .setAmtMultiplePercent(((String) redeemRuleHashMap
                                                        .get("AMT_MULTIPLE_PERCENT")));
                                        rri
                                                .setAmtMultipleVal(UsefulAPI.stringToDouble(redeemRuleHashMap
                                                        .get("AMT_MULTIPLE_VAL")
                                                        .toString()));
                                        rri.setAmtPercentVal(UsefulAPI
                                                .stringToDouble(redeemRuleHashMap.get(
                                                        "AMT_PERCENT_VAL").toString()));
                                        rri.setCalUnit(((String) redeemRuleHashMap
                                                .get("CAL_UNIT")));
                                        rri.setCarryFlag(((String) redeemRuleHashMap
                                                .get("CARRY_FLAG")));
                                        rri.setMaxAllowRedeemVal(UsefulAPI
                                                .stringToDouble(redeemRuleHashMap.get(
                                                        "MAX_ALLOW_REDEEM_VAL")
                                                        .toString()));
                                        rri.setMaxAmtMultiple(UsefulAPI
                                                .stringToDouble(redeemRuleHashMap.get(
                                                        "MAX_AMT_MULTIPLE").toString()));
                                        rri.setMaxAmtPercent(UsefulAPI
                                                .stringToDouble(redeemRuleHashMap.get(
                                                        "MAX_AMT_PERCENT").toString()));
                                        rri.setMinAllowRedeemVal(UsefulAPI
                                                .stringToDouble(redeemRuleHashMap.get(
                                                        "MIN_ALLOW_REDEEM_VAL")
                                                        .toString()));
                                        rri
                                                .setPriority(((String) redeemRuleHashMap
                                                        .get("PRIORITY")));
                                        rri
                                                .setProgId(((String) redeemRuleHashMap
                                                        .get("PROG_ID")));
                                        rri
                                                .setRuleId(((String) redeemRuleHashMap
                                                        .get("RULE_ID")));
                                        rri
                                                .setProductRange(((String) redeemRuleHashMap
                                                        .get("PRODUCT_RANGE")));
                                        rri.setValidFlag(false);
                                        // product_range 為 1 時需 check PROD_CODE，非 0/1 則略過此規則
                                        redeemLogger.debug("ProductRange = " + rri.getProductRange());
                                        // Only the first character of PRODUCT_RANGE counts. '0'
                                        // accepts any product, '1' needs a TB_PROG_PRODUCT row for
                                        // this program, rule and the input's prodCode, and any
                                        // other value drops the rule.
                                        switch(rri.getProductRange().charAt(0)) {
                                        case '0':
                                            matchProductFlag = true;
                                            break;
                                        case '1':
                                        	redeemLogger.debug("Start Check ProductRange");
                                            sqlCmdTmp = "SELECT COUNT(*) FROM TB_PROG_PRODUCT WHERE "
                                                    + "PROG_ID = ? AND RULE_ID = ? AND "
                                                    + "PROD_CODE = ?";
                                            // A count of zero drops the rule. For example, a rule
                                            // listing products P1 and P2 rejects a transaction
                                            // whose prodCode is P3.
                                            ruleCnt = queryCount(conn, sqlCmdTmp,
                                                rri.getProgId(), rri.getRuleId(),
                                                redeemInput.getProdCode());
                                            redeemLogger.debug("sqlCmdTmp = " +sqlCmdTmp);
                                            if(ruleCnt>0){
                                            	matchProductFlag = true;
                                            	redeemLogger.debug("Pass check TB_PROG_PRODUCT");
                                            }
                                            else{
                                            	rri.setValidFlag(false);
                                            	// Inside a switch that sits in a loop, continue
                                            	// moves on to the next rule, whereas break would
                                            	// only leave the switch and let the rule carry on.
                                            	continue;
                                            }
                                            break;
                                        default:
                                        	matchProductFlag = false;
                                        	rri.setValidFlag(false);
                                        	continue;
                                        }

                                        // 該筆交易的產品需符合此條Redeem案轉換規則的金額範圍

                                        // 依判斷金額種類計算AuthAmtPoint/TxnAmtPoint/ProdQtyPoint
                                        if (rri.getCalUnit().equals("A")) {
                                            computingUnit = redeemInput.getCreditAuthAmt();
                                        } else if (rri.getCalUnit().equals("T")) {
                                            computingUnit = redeemInput.getTransAmt();
                                        } else if (rri.getCalUnit().equals("Q")) {
                                            computingUnit = redeemInput.getProdQty();
                                        } else {
                                            // An unknown unit measures 0 and zeroes the rule's
                                            // multiple value and percent, with basis 1. A later
                                            // multiple calculation divides 0 by 1 instead of by a
                                            // stored basis that might be 0, and both formulas then
                                            // yield a reward of 0.
                                            computingUnit = 0;
                                            rri.setAmtMultipleBasis(1);
                                            rri.setAmtMultipleVal(0);
                                            rri.setAmtPercentVal(0);
                                            rri.setRedeemAmt(0);
                                        }
                                        redeemLogger.debug("computingUnit = " + computingUnit);
                                        // 符合金額區間
                                        if ("02".equals(campaignType)) {
                                        	if( matchProductFlag ){
	                                        	// product bonus 不檢查金額
	                                            rri.setValidFlag(true);
                                        	}
                                        	else {
                                        		rri.setValidFlag(false);
                                        		continue;
                                        	}
                                        } else {
	                                        // The range is inclusive. With MIN 100 and MAX 5000,
	                                        // unit values of 100, 1250 and 5000 pass and 99.99
	                                        // does not, unless customizedRuleCondition accepts it.
	                                        if((matchProductFlag) && (computingUnit >= rri
	                                                .getMinAllowRedeemVal())
	                                                && (computingUnit <= rri
	                                                        .getMaxAllowRedeemVal()))	{
	                                        	rri.setValidFlag(true);
	                                        }
	                                        // 由客製化條件決定是否符合
	                                        else if (customizedRuleCondition(redeemInput,
	                                                redeemRuleHashMap)) {
	                                            rri.setValidFlag(true);

	                                        }
	                                        else{
	                                        	rri.setValidFlag(false);
	                                        	continue;
	                                        }
                                        }
                                        // PRODUCT_BONUS does not check amount multiple or percent
                                        redeemLogger.debug("Pass check Amount");

                                        if ("02".equals(campaignType)) {
                                            // Product-bonus rules take MIN_ALLOW_REDEEM_VAL as
                                            // their redeem amount; no multiple or percent is
                                            // computed.
                                            rri.setRedeemAmt(rri.getMinAllowRedeemVal());
                                            redeemRuleInfoResult.add(rri);
                                        } else {
                                        	// 依金額種類計算出BonusQty
                                            if (rri.getAmtMultiplePercent().equals("M")) {
                                                computingMultiple = (int) (computingUnit / rri
                                                        .getAmtMultipleBasis());
                                                // 是否超過此條Redeem
                                                // Rule的AmtMultiplePercent上限
                                                if ((rri.getMaxAmtMultiple() != 0)
                                                        && (computingMultiple > rri
                                                                .getMaxAmtMultiple())) {
                                                    redeemAmtTmp = rri.getMaxAmtMultiple()
                                                            * rri.getAmtMultipleVal();
                                                } else {
                                                    redeemAmtTmp = computingMultiple
                                                            * rri.getAmtMultipleVal();
                                                }
                                            }
                                            // Percent mode: unit × percent / 100, capped at
                                            // MAX_AMT_PERCENT × percent / 100 unless that column
                                            // is 0, so MAX_AMT_PERCENT limits the base amount
                                            // rather than the reward. Example: unit 1250 at 2
                                            // percent gives 25; with MAX_AMT_PERCENT 1000 the cap
                                            // is 20, so the reward is 20.
                                            if (rri.getAmtMultiplePercent().equals("P")) {
                                                redeemAmtTmp = (computingUnit * rri
                                                        .getAmtPercentVal()) / 100;
                                                // 是否超過此條Redeem
                                                // Rule的AmtPercent上限
                                                if ((rri.getMaxAmtPercent() != 0)
                                                        && (redeemAmtTmp > (rri.getMaxAmtPercent()
                                                                * rri.getAmtPercentVal() / 100))) {
                                                    redeemAmtTmp = rri.getMaxAmtPercent()
                                                            * rri.getAmtPercentVal() / 100;
                                                }
                                            }
                                            // 計算RedeemAmt
                                            if (rri.getCarryFlag().equals("0")) {
                                                redeemAmt = (int) redeemAmtTmp;
                                            }
                                            if (rri.getCarryFlag().equals("1")) {
                                                redeemAmt = divdouble(redeemAmtTmp, 1, 1);
                                            }
                                            if (rri.getCarryFlag().equals("2")) {
                                                redeemAmt = divdouble(redeemAmtTmp, 1, 2);
                                            }

                                            rri.setRedeemAmt(redeemAmt);
                                            // Each rule added here carries its own validFlag true
                                            // and redeemAmt, so the list is a set of
                                            // already-passing rules.
                                            redeemRuleInfoResult.add(rri);
                                        }
                                    }// end : 取得相符的轉換規則
                                    BonusAmtRatio bar = new BonusAmtRatio();

                                    // Rule conditions are added straight to the output's ratio
                                    // list, which initRedeemOutput cleared at the start of the
                                    // call.
                                    bonusAmtRatioResult = redeemOutput.getBonusAmtRatio();

                                    // 條件之間是or，以第一筆相符的規則為主
                                    if (redeemProg.getRuleRelation().equals("O")) {
                                        for (int k = 0; k < redeemRuleInfoResult.size(); k++) {
	                                        	redeemLogger.debug("Start check OR TB_REDEEM_PROG_RULE_CON");
	                                            // 取得該轉換規則相符之Redeem案給獎規則(TB_REDEEM_PROG_RULE_CON)
	                                            if (redeemRuleInfoResult.get(k).isValidFlag()) {
	                                                sqlCmdTmp = String
	                                                .format(
	                                                    "SELECT BONUS_ID, POINT_MULTIPLE_PERCENT, "
	                                                        + "POINT_MULTIPLE_BASIS, POINT_MULTIPLE_VAL, "
	                                                        + "POINT_PERCENT_VAL, POINT_REDEEM_PRIORITY FROM "
	                                                        + "TB_REDEEM_PROG_RULE_CON WHERE PROG_ID = ? "
	                                                        + "AND RULE_ID = ? ORDER BY POINT_REDEEM_PRIORITY");

	                                                Vector sqlBonusAmtRatioVector = null;
	                                                // Conditions come back ordered by
	                                                // POINT_REDEEM_PRIORITY, which fixes the order of
	                                                // the BonusInfo or BonusAmtRatio entries reported.
	                                                sqlBonusAmtRatioVector = queryList(conn, sqlCmdTmp,
	                                                    redeemRuleInfoResult.get(k).getProgId(),
	                                                    redeemRuleInfoResult.get(k).getRuleId());

	                                                redeemLogger.debug("RuleConSql = " + sqlCmdTmp);

	                                                boolean matchRule=false;

	                                                // Redeem Product Bonus 直接依據條件取得發送的紅利Qty
	                                                if("02".equals(campaignType))
	                                                {
	                                                    if (sqlBonusAmtRatioVector != null
	                                                            && sqlBonusAmtRatioVector.size() > 0) {
	                                                        // A fresh list per rule, so bonuses from a rule that
	                                                        // ends up unmatched never reach the output.
	                                                        List<BonusInfo> bonusInfoList = new ArrayList<BonusInfo>();
	                                                        for (int ri = 0; ri < sqlBonusAmtRatioVector
	                                                                .size(); ri++) {
	                                                            HashMap bounsAmtRatioHashMap = (HashMap) sqlBonusAmtRatioVector
	                                                                    .get(ri);
	                                                            if (bounsAmtRatioHashMap != null) {
	                                                                String ruleContBonusId = (String) bounsAmtRatioHashMap.get("BONUS_ID");
	                                                                double ruleContBonusQty = UsefulAPI
	                                                                    .stringToDouble(bounsAmtRatioHashMap.get("POINT_MULTIPLE_VAL")
	                                                                            .toString());
	                                                                // A condition becomes a bonus only with a non-empty
	                                                                // BONUS_ID and a POINT_MULTIPLE_VAL above 0, which
	                                                                // serves as the quantity. For example, rows (B1, 2)
	                                                                // and (B2, 0) give one BonusInfo: B1 with quantity
	                                                                // 2.
	                                                                if (ruleContBonusId != null
	                                                                    && ruleContBonusId.length() > 0
	                                                                    && ruleContBonusQty > 0) {
	                                                                    BonusInfo bInfo = new BonusInfo();
	                                                                    bInfo.setId(ruleContBonusId);
	                                                                    bInfo.setQty(ruleContBonusQty);
	                                                                    bonusInfoList.add(bInfo);
	                                                                }

	                                                            }
	                                                        }
	                                                        // At least one bonus is needed for the rule to
	                                                        // match; an empty list leaves matchRule false, so
	                                                        // the next passing rule is tried.
	                                                        if(bonusInfoList.size()>0)
	                                                        {
	                                                        	matchRule = true;
		                                                        redeemOutput.setProgForWhoId(redeemProg
		                                                                .getProgForWhoId());
		                                                        redeemOutput.setProgId(redeemRuleInfoResult
		                                                                .get(k).getProgId());
		                                                        redeemOutput.setRcode("0000");
		                                                        // For product bonus the redeem amount is the rule's
		                                                        // MIN_ALLOW_REDEEM_VAL, set before the rule was
		                                                        // added.
		                                                        redeemOutput.setRedeemAmt(redeemRuleInfoResult.get(k).getRedeemAmt());
		                                                        redeemOutput.setRedeemApproval("Y");
		                                                        redeemOutput.setRuleId(redeemRuleInfoResult
		                                                                .get(k).getRuleId());
		                                                        // 先給預設值，若為週期型再更新serNo
		                                                        redeemOutput.setSerNo("00000000");
		                                                        redeemOutput.setRedeemCampaignFlag(redeemProg
		                                                                .getRedeemCampaignFlag());
		                                                        if (redeemProg.getPeriodType().equals(
		                                                            "C")) {
		                                                            redeemOutput
		                                                                    .setSerNo(dateInfoOut
		                                                                            .getCycleProgSdate());
		                                                        }
		                                                        redeemOutput.setRedeemDesc(redeemProg.getProgDesc());
		                                                        redeemOutput.setBonusInfoList(bonusInfoList);
		                                                        matchFlag = true;
		                                                        redeemLogger.debug("Fill Redeem Output !!");
	                                                        }
	                                                    }
	                                                    else
	                                                    {
	                                                    	redeemLogger.debug("Redeem Rule Con Is Numm !!");
	                                                    }
	                                                } else {
		                                                //正常Flow的Rule Con依據Rule Relation決定
		                                                matchRule=true;
		                                                // Non-"02" path: every condition row becomes a
		                                                // BonusAmtRatio in the output list, with no
		                                                // filtering on id or value. A rule with no condition
		                                                // rows still matches, with BonusAmtRatioCnt 0.
		                                                if (sqlBonusAmtRatioVector != null && sqlBonusAmtRatioVector.size()>0) {
		                                                    for (int m = 0; m < sqlBonusAmtRatioVector
		                                                            .size(); m++) {
		                                                        HashMap bounsAmtRatioHashMap = (HashMap) sqlBonusAmtRatioVector
		                                                                .get(m);
		                                                        bar = new BonusAmtRatio();

		                                                        bar.setPointCouponId(((String) bounsAmtRatioHashMap
		                                                                .get("BONUS_ID")));
		                                                        bar
		                                                                .setPointMultipleBasis(UsefulAPI.stringToDouble(bounsAmtRatioHashMap
		                                                                        .get("POINT_MULTIPLE_BASIS")
		                                                                        .toString()));
		                                                        bar
		                                                                .setPointMultiplePercent(((String) bounsAmtRatioHashMap
		                                                                        .get("POINT_MULTIPLE_PERCENT")));
		                                                        bar
		                                                                .setPointMultipleVal(UsefulAPI.stringToDouble(bounsAmtRatioHashMap
		                                                                        .get("POINT_MULTIPLE_VAL")
		                                                                        .toString()));
		                                                        bar
		                                                                .setPointPercentVal(UsefulAPI.stringToDouble(bounsAmtRatioHashMap
		                                                                        .get("POINT_PERCENT_VAL")
		                                                                        .toString()));
		                                                        bar
		                                                                .setPointRedeemPriority(bounsAmtRatioHashMap
		                                                                        .get("POINT_REDEEM_PRIORITY")
		                                                                        .toString());

		                                                        bonusAmtRatioResult.add(bar);
		                                                    }
		                                                }
		                                                // The winning rule's basis, mode, value, percent,
		                                                // caps and carry flag are copied alongside its
		                                                // computed redeemAmt, so the caller has both the
		                                                // parameters and the result.
		                                                redeemOutput.setAmtMultipleBasis(redeemRuleInfoResult
		                                                        .get(k).getAmtMultipleBasis());
		                                                redeemOutput.setAmtMultiplePercent(redeemRuleInfoResult
		                                                        .get(k).getAmtMultiplePercent());
		                                                redeemOutput.setAmtMultipleVal(redeemRuleInfoResult
		                                                        .get(k).getAmtMultipleVal());
		                                                redeemOutput.setAmtPercentVal(redeemRuleInfoResult.get(
		                                                    k).getAmtPercentVal());
		                                                // Equals the number of ratios just added, since the
		                                                // list was cleared at the start of the call and only
		                                                // this rule's conditions went into it.
		                                                redeemOutput
		                                                        .setBonusAmtRatioCnt((sqlBonusAmtRatioVector
		                                                                .size()));
		                                                redeemOutput.setCarryFlag(redeemRuleInfoResult.get(k)
		                                                        .getCarryFlag());
		                                                redeemOutput.setMaxAmtMultiple(redeemRuleInfoResult.get(
		                                                    k).getMaxAmtMultiple());
		                                                redeemOutput.setMaxPercentAmt(redeemRuleInfoResult.get(
		                                                    k).getMaxAmtPercent());
		                                                redeemOutput.setProgForWhoId(redeemProg
		                                                        .getProgForWhoId());
		                                                redeemOutput.setProgId(redeemRuleInfoResult.get(k)
		                                                        .getProgId());
		                                                redeemOutput.setRcode("0000");
		                                                redeemOutput.setRedeemAmt(redeemRuleInfoResult.get(k)
		                                                        .getRedeemAmt());
		                                                redeemOutput.setRedeemApproval("Y");
		                                                redeemOutput.setRuleId(redeemRuleInfoResult.get(k)
		                                                        .getRuleId());
		                                                // 先給預設值，若為週期型再更新serNo
		                                                redeemOutput.setSerNo("00000000");
		                                                redeemOutput.setRedeemCampaignFlag(redeemProg
		                                                        .getRedeemCampaignFlag());
		                                                if (redeemProg.getPeriodType().equals("C")) {
		                                                    redeemOutput
		                                                            .setSerNo(dateInfoOut.getCycleProgSdate());
		                                                }
		                                                redeemOutput.setRedeemDesc(redeemProg.getProgDesc());
		                                                matchFlag = true;
	                                                }
	                                                // The break leaves only the rule loop. matchFlag is
	                                                // true on every path where matchRule is true, so the
	                                                // program loop then ends through its condition.
	                                                if (matchRule)
	                                                {
	                                                    break;
	                                                }
	                                            }
                                        }
                                    } // end : 條件之間是or
                                    // 條件之間是and
                                    else if (redeemProg.getRuleRelation().equals("A")) {
                                    	redeemLogger.debug("Start check AND TB_REDEEM_PROG_RULE_CON");
                                        boolean andFlag = true;

                                        for (int k = 0; k < redeemRuleInfoResult.size(); k++) {
                                            andFlag = redeemRuleInfoResult.get(k).isValidFlag()
                                                    && andFlag;
                                        }
                                     // 若條件都match才發送bonus
                                        if (andFlag && redeemRuleInfoResult.size() > 0) {
                                            // Redeem Product Bonus 直接依據條件取得發送的紅利Qty
                                            if("02".equals(campaignType))
                                            {
                                                sqlCmdTmp = String
	                                            .format(
	                                                "SELECT BONUS_ID, POINT_MULTIPLE_PERCENT, "
	                                                    + "POINT_MULTIPLE_BASIS, POINT_MULTIPLE_VAL, "
	                                                    + "POINT_PERCENT_VAL, POINT_REDEEM_PRIORITY FROM "
	                                                    + "TB_REDEEM_PROG_RULE_CON WHERE PROG_ID = ? AND "
	                                                    + "RULE_ID = ? ORDER BY POINT_REDEEM_PRIORITY");

                                                Vector sqlBonusAmtRatioVector = null;
                                                // Only rule 0's conditions are read; conditions of
                                                // later passing rules are not consulted.
                                                sqlBonusAmtRatioVector = queryList(conn, sqlCmdTmp,
	                                              redeemRuleInfoResult.get(0).getProgId(),
	                                              redeemRuleInfoResult.get(0).getRuleId());
                                                // As in the OR branch, only conditions with a
                                                // non-empty BONUS_ID and a positive
                                                // POINT_MULTIPLE_VAL become bonuses. With none, this
                                                // program is not matched and the search continues
                                                // with the next program.
                                                if (sqlBonusAmtRatioVector != null
                                                        && sqlBonusAmtRatioVector.size() > 0) {
                                                    List<BonusInfo> bonusInfoList = new ArrayList<BonusInfo>();
                                                    for (int ri = 0; ri < sqlBonusAmtRatioVector
                                                            .size(); ri++) {
                                                        HashMap bounsAmtRatioHashMap = (HashMap) sqlBonusAmtRatioVector
                                                                .get(ri);
                                                        if (bounsAmtRatioHashMap != null) {
                                                            String ruleContBonusId = (String) bounsAmtRatioHashMap.get("BONUS_ID");
                                                            double ruleContBonusQty = UsefulAPI
                                                                .stringToDouble(bounsAmtRatioHashMap.get("POINT_MULTIPLE_VAL")
                                                                        .toString());
                                                            if (ruleContBonusId != null
                                                                && ruleContBonusId.length() > 0
                                                                && ruleContBonusQty > 0) {
                                                                BonusInfo bInfo = new BonusInfo();
                                                                bInfo.setId(ruleContBonusId);
                                                                bInfo.setQty(ruleContBonusQty);
                                                                bonusInfoList.add(bInfo);
                                                            }

                                                        }
                                                    }

                                                    if(bonusInfoList.size()>0)
                                                    {
                                                        // Set before the output is filled; break l1 below
                                                        // leaves the program loop, and the final check then
                                                        // returns true.
                                                        matchFlag = true;
                                                        redeemOutput.setProgForWhoId(redeemProg
                                                                .getProgForWhoId());
                                                        redeemOutput.setProgId(redeemRuleInfoResult
                                                                .get(0).getProgId());
                                                        redeemOutput.setRcode("0000");
                                                        redeemOutput.setRedeemAmt(redeemRuleInfoResult
                                                                .get(0).getRedeemAmt());
                                                        redeemOutput.setRedeemApproval("Y");
                                                        redeemOutput.setRuleId(redeemRuleInfoResult
                                                                .get(0).getRuleId());
                                                        // 先給預設值，若為週期型再更新serNo
                                                        redeemOutput.setSerNo("00000000");
                                                        redeemOutput.setRedeemCampaignFlag(redeemProg
                                                                .getRedeemCampaignFlag());
                                                        if (redeemProg.getPeriodType().equals(
                                                            "C")) {
                                                            redeemOutput
                                                                    .setSerNo(dateInfoOut
                                                                            .getCycleProgSdate());
                                                        }
                                                        redeemOutput.setRedeemDesc(redeemProg.getProgDesc());
                                                        redeemOutput.setBonusInfoList(bonusInfoList);
                                                        redeemLogger.debug("Fill Redeem Output !!");
                                                        break l1;
                                                    }
                                                }
                                                else
                                                {

                                                	redeemLogger.debug("Redeem Rule Con Is Numm !!");
                                                }

                                            } else {
                                                //正常Flow的Rule Con依據Rule Relation決定
	                                                sqlCmdTmp = String
	                                                        .format(
	                                                            "SELECT BONUS_ID, POINT_MULTIPLE_PERCENT, "
	                                                                + "POINT_MULTIPLE_BASIS, POINT_MULTIPLE_VAL, "
	                                                                + "POINT_PERCENT_VAL, POINT_REDEEM_PRIORITY FROM "
	                                                                + "TB_REDEEM_PROG_RULE_CON WHERE PROG_ID = ? AND "
	                                                                + "RULE_ID = ? ORDER BY POINT_REDEEM_PRIORITY");

	                                                Vector sqlBonusAmtRatioVector = null;
	                                                sqlBonusAmtRatioVector = queryList(conn, sqlCmdTmp,
	                                                            redeemRuleInfoResult.get(0).getProgId(),
	                                                            redeemRuleInfoResult.get(0).getRuleId());

	                                                // Same conversion as the OR branch, from rule 0's
	                                                // conditions; the program matches even when it has
	                                                // no condition rows.
	                                                if (sqlBonusAmtRatioVector != null
	                                                        && sqlBonusAmtRatioVector.size() > 0) {
	                                                    for (int m = 0; m < sqlBonusAmtRatioVector
	                                                            .size(); m++) {
	                                                        HashMap bounsAmtRatioHashMap = (HashMap) sqlBonusAmtRatioVector
	                                                                .get(m);

	                                                        bar = new BonusAmtRatio();

	                                                        bar.setPointCouponId(((String) bounsAmtRatioHashMap
	                                                                .get("BONUS_ID")));
	                                                        bar
	                                                                .setPointMultipleBasis(UsefulAPI.stringToDouble(bounsAmtRatioHashMap
	                                                                        .get("POINT_MULTIPLE_BASIS")
	                                                                        .toString()));
	                                                        bar
	                                                                .setPointMultiplePercent(((String) bounsAmtRatioHashMap
	                                                                        .get("POINT_MULTIPLE_PERCENT")));
	                                                        bar
	                                                                .setPointMultipleVal(UsefulAPI.stringToDouble(bounsAmtRatioHashMap
	                                                                        .get("POINT_MULTIPLE_VAL")
	                                                                        .toString()));
	                                                        bar
	                                                                .setPointPercentVal(UsefulAPI.stringToDouble(bounsAmtRatioHashMap
	                                                                        .get("POINT_PERCENT_VAL")
	                                                                        .toString()));
	                                                        bar
	                                                                .setPointRedeemPriority(bounsAmtRatioHashMap
	                                                                        .get("POINT_REDEEM_PRIORITY")
	                                                                        .toString());

	                                                        bonusAmtRatioResult = redeemOutput.getBonusAmtRatio();
	                                                        bonusAmtRatioResult.add(bar);
	                                                    }
	                                                }
	                                            redeemOutput.setAmtMultipleBasis(redeemRuleInfoResult.get(
	                                                0).getAmtMultipleBasis());
	                                            redeemOutput.setAmtMultiplePercent(redeemRuleInfoResult
	                                                    .get(0).getAmtMultiplePercent());
	                                            redeemOutput.setAmtMultipleVal(redeemRuleInfoResult.get(0)
	                                                    .getAmtMultipleVal());
	                                            redeemOutput.setAmtPercentVal(redeemRuleInfoResult.get(0)
	                                                    .getAmtPercentVal());
	                                            redeemOutput.setBonusAmtRatioCnt( sqlBonusAmtRatioVector.size());
	                                            redeemOutput.setCarryFlag(redeemRuleInfoResult.get(0)
	                                                    .getCarryFlag());
	                                            redeemOutput.setMaxAmtMultiple(redeemRuleInfoResult.get(0)
	                                                    .getMaxAmtMultiple());
	                                            redeemOutput.setMaxPercentAmt(redeemRuleInfoResult.get(0)
	                                                    .getMaxAmtPercent());
	                                            redeemOutput.setProgForWhoId(redeemProg.getProgForWhoId());
	                                            redeemOutput.setProgId(redeemRuleInfoResult.get(0)
	                                                    .getProgId());
	                                            redeemOutput.setRcode("0000");
	                                            redeemOutput.setRedeemAmt(redeemRuleInfoResult.get(0)
	                                                    .getRedeemAmt());
	                                            redeemOutput.setRedeemApproval("Y");
	                                            redeemOutput.setRuleId(redeemRuleInfoResult.get(0)
	                                                    .getRuleId());
	                                            // 先給預設值，若為週期型再更新serNo
	                                            redeemOutput.setSerNo("00000000");
	                                            redeemOutput.setRedeemCampaignFlag(redeemProg
	                                                    .getRedeemCampaignFlag());
	                                            if (redeemProg.getPeriodType().equals("C")) {
	                                                redeemOutput.setSerNo(dateInfoOut.getCycleProgSdate());
	                                            }
	                                            redeemOutput.setRedeemDesc(redeemProg.getProgDesc());
	                                            matchFlag = true;
	                                            // Leaves the program loop at once; matchFlag was set
	                                            // just before, so the method returns true.
	                                            break l1;
                                            }
                                        }
                                    }// end: 條件之間是and
                                }// end : 判斷交易條件能否取得相符之Redeem案給獎規則
                            }// end : if 檢查Prog的接受名單
                        }// end : if 檢查Prog的限制次數
                    }// end : if 檢查日期
                }// end : 檢查行銷案
            }// end : l1: 取得該卡號、交易條件相符之Redeem案的迴圈

            // Programs were found but none passed every gate, which gives the same result as
            // having none: approval "N" and rcode 3912.
            if (!matchFlag) {
            	redeemOutput.setRedeemApproval("N");
                redeemOutput.setRcode("3912");
                return false;
            } else {
                return true;
            }
        }// end : 有符合的行銷案則繼續 match redeem product
    }// end : matchCampaign

    /**
     * Checks input fields in a fixed order and stops at the first failure, writing its rcode and
     * message to the output. The codes are: transDate 3508, transTime 3509, cardNo 3607,
     * expiryDate 3608, lmsInvoiceNo 3502, primaryCard 3611, acquireId 3503, merchId 3504, termId
     * 3506, pCode 3510, transFrom 3515, issRegionId 3601 and issMemId 3602. The checks themselves
     * are the is*Valid methods; only the first failing field is reported.
     */
    public boolean isRedeemInputValid(RedeemInput redeemInput,
            RedeemOutput redeemOutput) {
        if (!isTransDateValid(redeemInput.getTransDate())) {
            redeemOutput.setRcode("3508");
            errMsg = String.format("txn Date不合法");
            redeemOutput.setErrMsg(errMsg);
            return false;
        }
        if (!isTransTimeValid(redeemInput.getTransTime())) {
            redeemOutput.setRcode("3509");
            errMsg = String.format("txn Time不合法");
            redeemOutput.setErrMsg(errMsg);
            return false;
        }
        if (!isCardNoValid(redeemInput.getRedeemCardInfo().getCardNo())) {
            redeemOutput.setRcode("3607");
            errMsg = "cardNo不合法";
            redeemOutput.setErrMsg(errMsg);
            return false;
        }
        if (!isExpiryDateValid(redeemInput.getRedeemCardInfo().getExpiryDate())) {
            redeemOutput.setRcode("3608");
            errMsg = "expiryDate不合法";
            redeemOutput.setErrMsg(errMsg);
            return false;
        }
        if (!isLmsInvoiceNoValid(redeemInput.getLmsInvoiceNo())) {
            redeemOutput.setRcode("3502");
            errMsg = String.format("lmsInvoiceNo不合法");
            redeemOutput.setErrMsg(errMsg);
            return false;
        }
        if (!isPrimaryCardValid(redeemInput.getRedeemCardInfo().getPrimaryCard())) {
            redeemOutput.setRcode("3611");
            errMsg = "primaryCard不合法";
            redeemOutput.setErrMsg(errMsg);
            return false;
        }
        if (!isAcquireIdValid(redeemInput.getAcquireId())) {
            redeemOutput.setRcode("3503");
            errMsg = String.format("acquireId不合法");
            redeemOutput.setErrMsg(errMsg);
            return false;
        }
        if (!isMerchIdValid(redeemInput.getMerchId())) {
            redeemOutput.setRcode("3504");
            errMsg = String.format("merchId不合法");
            redeemOutput.setErrMsg(errMsg);
            return false;
        }
        if (!isTermIdValid(redeemInput.getTermId())) {
            redeemOutput.setRcode("3506");
            errMsg = "termId不合法";
            redeemOutput.setErrMsg(errMsg);
            return false;
        }
        if (!isPCodeValid(redeemInput.getPCode())) {
            redeemOutput.setRcode("3510");
            errMsg = "pCode不合法";
            redeemOutput.setErrMsg(errMsg);
            return false;
        }
        if (!isTransFromValid(redeemInput.getTransFrom())) {
            redeemOutput.setRcode("3515");
            errMsg = "txnSRC不合法";
            redeemOutput.setErrMsg(errMsg);
            return false;
        }
        if (!isRegionIdValid(redeemInput.getRedeemCardInfo().getIssRegionId())) {
            redeemOutput.setRcode("3601");
            errMsg = "IssueRegionId不合法";
            redeemOutput.setErrMsg(errMsg);
            return false;
        }
        if (!isIssMemIdValid(redeemInput.getRedeemCardInfo().getIssMemId())) {
            redeemOutput.setRcode("3602");
            errMsg = "issMemId不合法";
            redeemOutput.setErrMsg(errMsg);
            return false;
        }
        return true;
    }

    /**
     * Decides whether the program may still be redeemed by counting earlier TB_REDEEM_PBNLD rows
     * with STATUS '1' or 'X'. Either reach-max flag equal to "1" rejects at once. Up to three
     * limits then apply, each skipped when its maximum is 0: total per progForWhoId, total per
     * serial number across all holders, and per progForWhoId within the serial number. A SQL error
     * also rejects. The result is returned and mirrored in matchTimesFlag, which matchCampaign
     * tests.
     */
    public boolean checkRedeemTimes(Connection conn, RedeemInput redeemInput,
            RedeemProg redeemProg, String serNo) {

        int redeemCnt = 0;

        redeemCardInfo = redeemInput.getRedeemCardInfo();
        redeemCustInfo = redeemInput.getRedeemCustInfo();
        matchTimesFlag = true;

        if (redeemProg.getRedeemCntReachMax().equals("1")
                || redeemProg.getCycleRedeemCntReachMax().equals("1")) {
            matchTimesFlag = false;
            return false;
        } else {
            if (redeemProg.getMaxWhoRedeemCnt() != 0) {
                exeSqlCmd = "SELECT COUNT(*) FROM TB_REDEEM_PBNLD WHERE PROG_ID = ? AND "
                                + "PROG_FOR_WHO_ID = ? AND STATUS in ('1','X')";
                try {
                    redeemCnt = queryCount(conn, exeSqlCmd,
                            redeemProg.getProgId(), redeemProg.getProgForWhoId());
                } catch (SQLException e) {
                    e.printStackTrace();
                    matchTimesFlag = false;
                    return false;
                }
                // A limit is reached when the count equals it. With MAX_WHO_REDEEM_CNT 3, three
                // counted rows for this holder reject a fourth redemption, while two allow it.
                if (redeemCnt >= redeemProg.getMaxWhoRedeemCnt()) {
                    matchTimesFlag = false;
                    return false;
                }
            }
            if (redeemProg.getMaxCycleRedeemCnt() != 0) {
                // Counts the redemptions of all holders within the serial number: the cycle start
                // date for C programs, "00000000" for S programs.
                exeSqlCmd = "SELECT COUNT(*) FROM TB_REDEEM_PBNLD WHERE PROG_ID = ? AND SERNO = ? AND "
                                + "STATUS in ('1','X')";
                try {
                    redeemCnt = queryCount(conn, exeSqlCmd, redeemProg.getProgId(),
                            serNo);
                } catch (SQLException e) {
                    e.printStackTrace();
                    matchTimesFlag = false;
                    return false;
                }
                if (redeemCnt >= redeemProg.getMaxCycleRedeemCnt()) {
                    matchTimesFlag = false;
                    return false;
                }
            }
            if (redeemProg.getMaxWhoCycleRedeemCnt() != 0) {
                // Both holder and serial number must match, so this caps one holder within one
                // cycle.
                exeSqlCmd = "SELECT COUNT(*) FROM TB_REDEEM_PBNLD WHERE PROG_ID = ? AND "
                                + "PROG_FOR_WHO_ID = ? AND SERNO = ? AND STATUS in ('1','X')";
                try {
                    redeemCnt = queryCount(conn, exeSqlCmd,
                            redeemProg.getProgId(), redeemProg.getProgForWhoId(), serNo);
                } catch (SQLException e) {
                    e.printStackTrace();
                    matchTimesFlag = false;
                    return false;
                }
                if (redeemCnt >= redeemProg.getMaxWhoCycleRedeemCnt()) {
                    matchTimesFlag = false;
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Cancel: sets STATUS "C" on the original sale's detail rows, which checkRedeemTimes no longer
     * counts because it counts only '1' and 'X'. It then copies them as negative rows through
     * insertPbnldNeg. The flag update runs first, so the copies start with "C" until
     * insertPbnldNeg sets them to '1'. Returns insertPbnldNeg's result.
     */
    @Override
    public boolean cancel(Connection connFromCaller,
            OriginalTransactionInfo originalTransactionInfo) throws SQLException {
        rollbackSelfGeneratedPbnld("C", connFromCaller,
                originalTransactionInfo);
        return insertPbnldNeg(connFromCaller, originalTransactionInfo);
    }

    /**
     * Refund: the same sequence as cancel, with STATUS "R" on the original rows followed by a
     * negative copy.
     */
    @Override
    public boolean refund(Connection connFromCaller,
            OriginalTransactionInfo originalTransactionInfo) throws SQLException {
        rollbackSelfGeneratedPbnld("R", connFromCaller,
                originalTransactionInfo);
        return insertPbnldNeg(connFromCaller, originalTransactionInfo);
    }

    // 退货取消
    @Override
    public boolean refundCancel(Connection connFromCaller,
            OriginalTransactionInfo originalTransactionInfo) throws SQLException {
        // Undoing a refund only restores the original rows to STATUS "1", so checkRedeemTimes
        // counts them again; the negative rows written by the refund are not touched.
        return rollbackSelfGeneratedPbnld("1", connFromCaller,
                originalTransactionInfo);
    }

    /**
     * Writes one redemption detail row. PROC_DATE and PROC_TIME come from UsefulAPI.getCurrentDate
     * and getCurrentTimeToSecond at insert time, and PAR_MON and PAR_DAY are characters 5-6 and
     * 7-8 of transDate. Success sets rcode "0000". Failure sets 3901 with the exception text and
     * rethrows, so the caller also receives the error.
     */
    public boolean insertPbnld(Connection connFromCaller,
            RedeemPbnldInfo redeemPbnldInfo) throws SQLException {
        exeSqlCmd = "INSERT INTO TB_REDEEM_PBNLD (PROG_ID, RULE_ID, SERNO, "
                            + "CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, BONUS_ID, BONUS_SDATE, BONUS_EDATE, "
                            + "BONUS_QTY, PROG_FOR_WHO_ID, TXN_SRC, TERM_ID, MERCH_ID, CREDIT_AUTH_AMT, "
                            + "CREDIT_AUTH_CODE, TXN_DATE, TXN_TIME, P_CODE, TXN_CODE, PROC_DATE, PROC_TIME, "
                            + "STATUS, REDEEM_DESC, SIGN, PAR_MON, PAR_DAY) VALUES (?, ?, ?, ?, "
                            + "?, ?, ?, ?,  ?, ?, ?, ?, ?, ?, ?, ?, "
                            + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // Twenty-seven values in the column order of the insert; numeric values go through
        // setObject and the rest as text or NULL. A transDate shorter than 8 characters makes
        // substring throw StringIndexOutOfBoundsException before any SQL runs.
        Object[] pbnldParams = new Object[] {
                    redeemPbnldInfo.getProgId(), redeemPbnldInfo.getRuleId(),
                    redeemPbnldInfo.getSerNo(), redeemPbnldInfo.getCardNo(),
                    redeemPbnldInfo.getExpiryDate(),
                    redeemPbnldInfo.getLmsInvoiceNo(), redeemPbnldInfo.getId(),
                    redeemPbnldInfo.getIdSDate(), redeemPbnldInfo.getIdEDate(),
                    redeemPbnldInfo.getQty(), redeemPbnldInfo.getProgForWhoId(),
                    redeemPbnldInfo.getTransFrom(), redeemPbnldInfo.getTermId(),
                    redeemPbnldInfo.getMerchId(), redeemPbnldInfo.getCreditAuthAmt(),
                    redeemPbnldInfo.getCreditAuthCode(),
                    redeemPbnldInfo.getTransDate(),
                    redeemPbnldInfo.getTransTime(), redeemPbnldInfo.getPCode(),
                    redeemPbnldInfo.getTxnCode(),
                    UsefulAPI.getCurrentDate(),
                    UsefulAPI.getCurrentTimeToSecond(), redeemPbnldInfo
                            .getStatus(), redeemPbnldInfo.getRedeemDesc(),
                    redeemPbnldInfo.getSign(),
                    redeemPbnldInfo.getTransDate().substring(4, 6),
                    redeemPbnldInfo.getTransDate().substring(6, 8) };
        try {
            executeUpdate(connFromCaller, exeSqlCmd, pbnldParams);
            redeemPbnldInfo.setRcode("0000");
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            redeemPbnldInfo.setRcode("3901");
            errMsg = String.format("[ERROR][%s] %s\n", "3901", e);
            redeemPbnldInfo.setErrMsg(errMsg);

            throw e;
        }
    }

    /**
     * Copies every TB_REDEEM_PBNLD row of the original transaction, matched on cardNo, expiryDate
     * and lmsInvoiceNo, into TB_REDEEM_PBNLD_NEG. It then rewrites those copies with the reversing
     * transaction's invoice number, source, transaction code and P_CODE, and STATUS '1'. The
     * update must follow the insert and select by the original invoice number; afterwards the
     * copies carry getRefundCancelLmsInvoiceNo, the key updatePbnldNeg uses. With no original
     * rows, both statements affect nothing and the method still returns true with "0000".
     */
    public boolean insertPbnldNeg(Connection connFromCaller,
            OriginalTransactionInfo originalTransactionInfo) throws SQLException {
        exeSqlCmd = "INSERT INTO TB_REDEEM_PBNLD_NEG (PROG_ID, RULE_ID, CARD_PRODUCT, SERNO, "
                            + "CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, BONUS_ID,  BONUS_SDATE, BONUS_EDATE, "
                            + "BONUS_QTY, PROG_FOR_WHO_ID, TXN_SRC, TERM_ID, MERCH_ID, CREDIT_AUTH_AMT, "
                            + "CREDIT_AUTH_CODE, TXN_DATE, TXN_TIME, P_CODE, TXN_CODE, PROC_DATE, PROC_TIME, "
                            + "STATUS, REDEEM_DESC, SIGN, PAR_MON, PAR_DAY) SELECT PROG_ID, RULE_ID, CARD_PRODUCT, SERNO, "
                            + "CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, BONUS_ID, BONUS_SDATE, BONUS_EDATE, "
                            + "BONUS_QTY, PROG_FOR_WHO_ID, TXN_SRC, TERM_ID, MERCH_ID, CREDIT_AUTH_AMT, "
                            + "CREDIT_AUTH_CODE, TXN_DATE, TXN_TIME, P_CODE, TXN_CODE, PROC_DATE, PROC_TIME, "
                            + "STATUS, REDEEM_DESC, SIGN, PAR_MON, PAR_DAY FROM TB_REDEEM_PBNLD WHERE "
                            + "CARD_NO = ? AND EXPIRY_DATE = ? AND LMS_INVOICE_NO = ?";
        try {
            executeUpdate(connFromCaller, exeSqlCmd,
                    originalTransactionInfo.getCardNo(),
                    originalTransactionInfo.getExpiryDate(),
                    originalTransactionInfo.getLmsInvoiceNo());
            originalTransactionInfo.setRcode("0000");
        } catch (SQLException e) {
            e.printStackTrace();
            originalTransactionInfo.setRcode("3901");
            errMsg = String.format("[ERROR][%s] %s\n", "3901", e);
            originalTransactionInfo.setErrMsg(errMsg);

            throw e;
        }

        // Selecting by the original lmsInvoiceNo finds the copies just made; after this statement
        // they are keyed by the refund-cancel invoice number.
        exeSqlCmd = "UPDATE TB_REDEEM_PBNLD_NEG SET LMS_INVOICE_NO = ?, TXN_SRC = ?, TXN_CODE = ?, P_CODE = ?, STATUS = '1' "
                + "WHERE CARD_NO = ? AND EXPIRY_DATE = ? AND LMS_INVOICE_NO = ?";
        try {
            executeUpdate(connFromCaller, exeSqlCmd,
                originalTransactionInfo.getRefundCancelLmsInvoiceNo(),
                originalTransactionInfo.getTxnSrc(),
                originalTransactionInfo.getTxnCode(),
                originalTransactionInfo.getPCode(),
                originalTransactionInfo.getCardNo(),
                originalTransactionInfo.getExpiryDate(),
                originalTransactionInfo.getLmsInvoiceNo());
            originalTransactionInfo.setRcode("0000");
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            originalTransactionInfo.setRcode("3901");
            errMsg = String.format("[ERROR][%s] %s\n", "3901", e);
            originalTransactionInfo.setErrMsg(errMsg);

            throw e;
        }
    }

    /**
     * Sets STATUS on the negative rows written for a cancel or refund, found by cardNo, expiryDate
     * and getRefundCancelLmsInvoiceNo, the invoice number insertPbnldNeg gave them. Returns true
     * with "0000" even when no row matches; SQL errors set 3901 and rethrow.
     */
    public boolean updatePbnldNeg(String status, Connection connFromCaller,
            OriginalTransactionInfo originalTransactionInfo) throws SQLException {
        exeSqlCmd = "UPDATE TB_REDEEM_PBNLD_NEG SET STATUS = ? WHERE CARD_NO = ? AND EXPIRY_DATE = ? AND LMS_INVOICE_NO = ?";
        try {
            executeUpdate(connFromCaller, exeSqlCmd,
                    status,
                    originalTransactionInfo.getCardNo(),
                    originalTransactionInfo.getExpiryDate(),
                    originalTransactionInfo.getRefundCancelLmsInvoiceNo());
            originalTransactionInfo.setRcode("0000");
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            originalTransactionInfo.setRcode("3901");
            errMsg = String.format("[ERROR][%s] %s\n", "3901", e);
            originalTransactionInfo.setErrMsg(errMsg);

            throw e;
        }
    }

    /**
     * Divides d1 by d2 to len decimal places, discarding further digits toward zero:
     * divdouble(12.999, 1, 2) is 12.99 and divdouble(-1.239, 1, 2) is -1.23. Each BigDecimal is
     * built from Double.toString, so 0.29 is divided as exactly 0.29; new BigDecimal(0.29) would
     * hold the slightly smaller binary value and truncate to 0.28. A d2 of 0 throws
     * ArithmeticException.
     */
    public double divdouble(double d1, double d2, int len) {
        BigDecimal b1 = new BigDecimal(Double.toString(d1));
        BigDecimal b2 = new BigDecimal(Double.toString(d2));
        return b1.divide(b2, len, BigDecimal.ROUND_DOWN).doubleValue();
    }

    /**
     * Writes an inquiry-stage detail row to TB_REDEEM_INQUIRY_PBNLD. It carries the same values as
     * insertPbnld plus CARD_PRODUCT and VALID_BONUS_EDATE, 29 in column order.
     * copyInquiryPbnldAsPbnld later promotes only rows with STATUS '1', so the status written here
     * decides whether a row is promoted. A transDate shorter than 8 characters throws in
     * substring; SQL errors set 3901 and rethrow.
     */
    public boolean insertInquiryPbnld(Connection connFromCaller, RedeemPbnldInfo redeemPbnldInfo)
            throws SQLException {
        exeSqlCmd = "INSERT INTO TB_REDEEM_INQUIRY_PBNLD (PROG_ID, RULE_ID, SERNO, "
                + "CARD_NO, EXPIRY_DATE, CARD_PRODUCT, LMS_INVOICE_NO, BONUS_ID,  BONUS_SDATE, BONUS_EDATE, "
                + "BONUS_QTY, PROG_FOR_WHO_ID, TXN_SRC, TERM_ID, MERCH_ID, CREDIT_AUTH_AMT, "
                + "CREDIT_AUTH_CODE, TXN_DATE, TXN_TIME, P_CODE, TXN_CODE, PROC_DATE, PROC_TIME, "
                + "STATUS, REDEEM_DESC, SIGN, VALID_BONUS_EDATE, PAR_MON, PAR_DAY) VALUES (?, ?, ?,"
                + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                + "?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?)";
        Object[] inquiryParams = new Object[] {
                redeemPbnldInfo.getProgId(), redeemPbnldInfo.getRuleId(),
                redeemPbnldInfo.getSerNo(), redeemPbnldInfo.getCardNo(),
                redeemPbnldInfo.getExpiryDate(), redeemPbnldInfo.getCardProduct(),
                redeemPbnldInfo.getLmsInvoiceNo(), redeemPbnldInfo.getId(),
                redeemPbnldInfo.getIdSDate(), redeemPbnldInfo.getIdEDate(),
                redeemPbnldInfo.getQty(), redeemPbnldInfo.getProgForWhoId(),
                redeemPbnldInfo.getTransFrom(), redeemPbnldInfo.getTermId(),
                redeemPbnldInfo.getMerchId(), redeemPbnldInfo.getCreditAuthAmt(),
                redeemPbnldInfo.getCreditAuthCode(), redeemPbnldInfo.getTransDate(),
                redeemPbnldInfo.getTransTime(), redeemPbnldInfo.getPCode(),
                redeemPbnldInfo.getTxnCode(), UsefulAPI.getCurrentDate(),
                UsefulAPI.getCurrentTimeToSecond(), redeemPbnldInfo.getStatus(),
                redeemPbnldInfo.getRedeemDesc(), redeemPbnldInfo.getSign(),
                redeemPbnldInfo.getValidIdEDate(),
                redeemPbnldInfo.getTransDate().substring(4, 6),
                redeemPbnldInfo.getTransDate().substring(6, 8) };

        try {
            executeUpdate(connFromCaller, exeSqlCmd, inquiryParams);
            redeemPbnldInfo.setRcode("0000");
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            redeemPbnldInfo.setRcode("3901");
            errMsg = String.format("[ERROR][%s] %s\n", "3901", e);
            redeemPbnldInfo.setErrMsg(errMsg);

            throw e;
        }
    }

    /**
     * Promotes a transaction's inquiry rows (matching cardNo, expiryDate and lmsInvoiceNo, with
     * STATUS '1') into TB_REDEEM_PBNLD. The rows keep their stored PROC_DATE and PROC_TIME;
     * CARD_PRODUCT and VALID_BONUS_EDATE are not part of this insert's column list. On failure,
     * errMsg holds the SQL text instead of the exception, rcode is 3901 and the exception is
     * rethrown. No matching rows still returns true.
     */
    public boolean copyInquiryPbnldAsPbnld(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
            throws SQLException {
        exeSqlCmd = "INSERT INTO TB_REDEEM_PBNLD (PROG_ID, RULE_ID, SERNO, "
                + "CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, BONUS_ID,  BONUS_SDATE, BONUS_EDATE, "
                + "BONUS_QTY, PROG_FOR_WHO_ID, TXN_SRC, TERM_ID, MERCH_ID, CREDIT_AUTH_AMT, "
                + "CREDIT_AUTH_CODE, TXN_DATE, TXN_TIME, P_CODE, TXN_CODE, PROC_DATE, PROC_TIME, "
                + "STATUS, REDEEM_DESC, SIGN, PAR_MON, PAR_DAY) SELECT PROG_ID, RULE_ID, SERNO, "
                + "CARD_NO, EXPIRY_DATE, LMS_INVOICE_NO, BONUS_ID,  BONUS_SDATE, BONUS_EDATE, "
                + "BONUS_QTY, PROG_FOR_WHO_ID, TXN_SRC, TERM_ID, MERCH_ID, CREDIT_AUTH_AMT, "
                + "CREDIT_AUTH_CODE, TXN_DATE, TXN_TIME, P_CODE, TXN_CODE, PROC_DATE, PROC_TIME, "
                + "STATUS, REDEEM_DESC, SIGN, PAR_MON, PAR_DAY FROM TB_REDEEM_INQUIRY_PBNLD WHERE "
                + "CARD_NO = ? and EXPIRY_DATE = ? and LMS_INVOICE_NO = ? and STATUS = '1' ";

        try {
            executeUpdate(connFromCaller, exeSqlCmd,
                originalTransactionInfo.getCardNo(), originalTransactionInfo.getExpiryDate(),
                originalTransactionInfo.getLmsInvoiceNo());
            originalTransactionInfo.setRcode("0000");
            return true;
        } catch (SQLException e) {
            originalTransactionInfo.setErrMsg("sql command: " + exeSqlCmd);
            originalTransactionInfo.setRcode("3901");

            throw e;
        }
    }

    /**
     * Reversing a cancel: the negative rows get STATUS "9" and the original rows return to "1", so
     * they count again in checkRedeemTimes. updatePbnldNeg's return value is not checked; its
     * errors arrive as a thrown SQLException.
     */
    @Override
    public boolean cancelReversal(Connection connFromCaller,
            OriginalTransactionInfo originalTransactionInfo) throws SQLException {
    	updatePbnldNeg("9", connFromCaller, originalTransactionInfo);
        return rollbackSelfGeneratedPbnld("1", connFromCaller,
                originalTransactionInfo);
    }

    @Override
    public boolean refundCancelReversal(Connection connFromCaller,
            OriginalTransactionInfo originalTransactionInfo) throws SQLException {
        // Reversing a refund cancel puts the original rows back to STATUS "R", the state the
        // refund left them in.
        return rollbackSelfGeneratedPbnld("R", connFromCaller,
                originalTransactionInfo);
    }

    @Override
    public boolean refundReversal(Connection connFromCaller,
            OriginalTransactionInfo originalTransactionInfo) throws SQLException {
    	// Reversing a refund takes the same steps as cancelReversal: negative rows to "9",
    	// original rows back to "1".
    	updatePbnldNeg("9", connFromCaller, originalTransactionInfo);
        return rollbackSelfGeneratedPbnld("1", connFromCaller,
                originalTransactionInfo);
    }

    /**
     * Sets STATUS on every TB_REDEEM_PBNLD row of the original transaction, matched on cardNo,
     * expiryDate and lmsInvoiceNo. The count query decides between running the update with rcode
     * "0000" and setting rcode 3912 when nothing was recorded. Either way true is returned, so
     * callers learn of a missing original only from the rcode. An error in the count query
     * propagates without setting rcode; an error in the update sets 3901 and rethrows.
     */
    public boolean rollbackSelfGeneratedPbnld(String status, Connection connFromCaller,
            OriginalTransactionInfo originalTransactionInfo) throws SQLException {
        int updateCnt = 0;
        exeSqlCmd = "SELECT COUNT(*) FROM TB_REDEEM_PBNLD WHERE CARD_NO = ? AND EXPIRY_DATE = ? AND "
                                + "LMS_INVOICE_NO = ?";
        updateCnt = queryCount(connFromCaller, exeSqlCmd,
                        originalTransactionInfo.getCardNo(),
                        originalTransactionInfo.getExpiryDate(),
                        originalTransactionInfo.getLmsInvoiceNo());
        if (updateCnt != 0) {
            exeSqlCmd = "UPDATE TB_REDEEM_PBNLD SET STATUS = ? WHERE CARD_NO = ? AND EXPIRY_DATE = ? AND LMS_INVOICE_NO = ?";
            try {
	            executeUpdate(connFromCaller, exeSqlCmd,
                status,
                originalTransactionInfo.getCardNo(),
                originalTransactionInfo.getExpiryDate(),
                originalTransactionInfo.getLmsInvoiceNo());
	            originalTransactionInfo.setRcode("0000");
            } catch (SQLException e) {
                e.printStackTrace();

                originalTransactionInfo.setRcode("3901");
                errMsg = String.format("[ERROR][%s] %s\n", "3901", e);
                originalTransactionInfo.setErrMsg(errMsg);
                throw e;
            }
        } else {
            originalTransactionInfo.setRcode("3912");
        }

        return true;
    }

    @Override
    public boolean saleReversal(Connection connFromCaller,
            OriginalTransactionInfo originalTransactionInfo) throws SQLException {
        // Reversing the sale marks its rows with STATUS "9", which checkRedeemTimes does not
        // count, so the redemption stops counting toward the program's limits.
        return rollbackSelfGeneratedPbnld("9", connFromCaller,
                originalTransactionInfo);
    }
}
