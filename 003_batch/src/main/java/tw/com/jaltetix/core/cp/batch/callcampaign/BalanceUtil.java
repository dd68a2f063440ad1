/*
 * Builds balance records for a card, an account or a member from one bonus, and gets the SQL that
 * updates each balance. Each make*Info method creates a new info object holding the owner's keys
 * plus the bonus id, start date and end date. The matching make*SQL method passes that object, a
 * transaction code, a quantity change and the open connection to Layer2Util and returns its SQL
 * string. So callers build the info first and then ask for its SQL.
 */
package tw.com.jaltetix.core.cp.batch.callcampaign;

import java.sql.Connection;
import java.sql.SQLException;

import tw.com.jaltetix.core.cp.common.misc.Layer2Util;
import tw.com.jaltetix.service.db.info.TbAcctBalInfo;
import tw.com.jaltetix.service.db.info.TbCardBalInfo;
import tw.com.jaltetix.service.db.info.TbCustBalInfo;

public class BalanceUtil
{
    /**
     * 新增 卡片餘額資料.
     */
    public static TbCardBalInfo makeCardBalInfo(String cardNo, String expiryDate, BonusInfo bonusInfo)
    {
        //1.新增卡片餘額資料.
        TbCardBalInfo cardBalInfo = new TbCardBalInfo();
        // bonusInfo is dereferenced with no null check, so a null bonus throws
        // NullPointerException before anything is returned.
        cardBalInfo.setCardNo(cardNo);
        cardBalInfo.setExpiryDate(expiryDate);
        cardBalInfo.setBonusId(bonusInfo.getBonusId());
        cardBalInfo.setBonusSdate(bonusInfo.getBonusSDate());
        cardBalInfo.setBonusEdate(bonusInfo.getBonusEDate());
        
        return cardBalInfo;
    }
    
    /**
     * Only modifyQty carries the amount, since the info object holds keys and dates but no
     * quantity; any SQLException from Layer2Util reaches the caller unchanged.
     */
    public static String makeCardBalSQL(Connection conn, TbCardBalInfo cardBalInfo, String txnCodeNo, double modifyQty) throws SQLException
    {
        //1.更新卡片餘額資料.
        return Layer2Util.getCardBalSql(cardBalInfo, txnCodeNo, modifyQty, conn);
    }

    /**
     * 新增 帳戶餘額資料.
     */
    public static TbAcctBalInfo makeAcctBalInfo(String regionId, String acctId, BonusInfo bonusInfo)
    {
        //1.新增帳戶餘額資料.
        TbAcctBalInfo acctBalInfo = new TbAcctBalInfo();
        // Accounts are keyed by region plus account id rather than by a single number as cards
        // are.
        acctBalInfo.setRegionId(regionId);
        acctBalInfo.setAcctId(acctId);
        acctBalInfo.setBonusId(bonusInfo.getBonusId());
        acctBalInfo.setBonusSdate(bonusInfo.getBonusSDate());
        acctBalInfo.setBonusEdate(bonusInfo.getBonusEDate());
        
        return acctBalInfo;
    }
    
    /**
     * Same pattern as the card SQL, with the account info object.
     */
    public static String makeAcctBalSQL(Connection conn, TbAcctBalInfo acctBalInfo, String txnCodeNo, double modifyQty) throws SQLException
    {
        //1.更新帳戶餘額資料.
        return Layer2Util.getAcctBalSql(acctBalInfo, txnCodeNo, modifyQty, conn);
    }
    
    /**
     * 新增 會員餘額資料.
     */
    public static TbCustBalInfo makeCustBalInfo(String regionId, String custId, BonusInfo bonusInfo)
    {
        //1.新增會員餘額資料.
        TbCustBalInfo custBalInfo = new TbCustBalInfo();
        // Members are keyed by region plus member id, with the same three bonus fields as cards
        // and accounts.
        custBalInfo.setRegionId(regionId);
        custBalInfo.setCustId(custId);
        custBalInfo.setBonusId(bonusInfo.getBonusId());
        custBalInfo.setBonusSdate(bonusInfo.getBonusSDate());
        custBalInfo.setBonusEdate(bonusInfo.getBonusEDate());
        
        return custBalInfo;
    }
    
    /**
     * Same pattern as the card SQL, with the member info object.
     */
    public static String makeCustBalSQL(Connection conn, TbCustBalInfo custBalInfo, String txnCodeNo, double modifyQty) throws SQLException
    {
        //1.更新會員餘額資料.
        return Layer2Util.getCustBalSql(custBalInfo, txnCodeNo, modifyQty, conn);
    }
}
