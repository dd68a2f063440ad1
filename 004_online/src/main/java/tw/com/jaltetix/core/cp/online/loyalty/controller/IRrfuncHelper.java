package tw.com.jaltetix.core.cp.online.loyalty.controller;

import java.sql.SQLException;
import java.util.Vector;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;

public interface IRrfuncHelper {
    /**
     * The "no function" marker is the four-character string "0000"; compare it with equals, not as
     * a number.
     */
    final static String NO_FUNC_ID = "0000";

    // 本方法是要用來找出某筆紅利兌換交易所兌換出來的商品，因此本方法會從 TB_RR_DTL 表中，
    // 將符合的資料找出。
    Vector findRRFunc(LMSContext ctx) throws SQLException;

    // 若
    // (1) 此張卡曾於此日或前一天做過 Daily Action
    // 且
    // (2) 符合 ctx 內的持卡人資訊
    // 會 return true
    // ctx 內有 同一張卡、日期、序號、…等資訊，本 method 是要查 TB_RR_DTL 表中的
    // REDEEMED_FUNC_ID 是介於 FROM_REDEEMED_FUNC_ID 及 TO_REDEEMED_FUNC_ID之間。
    boolean checkRRFuncRange(LMSContext ctx) throws SQLException;
}
