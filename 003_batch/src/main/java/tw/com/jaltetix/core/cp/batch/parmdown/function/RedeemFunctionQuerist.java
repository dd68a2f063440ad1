/*
 * Lets RedeemFunction delegate the choice of redeem functions, so the selection can be swapped
 * through setQuerist without changing any subclass.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import tw.com.jaltetix.service.db.info.TbRedeemFuncInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTermParDefInfo;

/**
 * This interface is used to get redeem function.
 */
public interface RedeemFunctionQuerist {
    /**
     * functionType and transactionType arrive exactly as set on RedeemFunction, and are null when
     * never set.
     */
    public List<TbRedeemFuncInfo> getRedeemFunctions(Connection connection, String batchDate, TbTermParDefInfo define, TbTermInfo terminal,
                                                     String functionType, String transactionType) throws SQLException;
}
