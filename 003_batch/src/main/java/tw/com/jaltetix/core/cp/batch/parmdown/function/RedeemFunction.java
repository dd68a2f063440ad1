/*
 * Drives parameter building from redeem functions. getValues asks the querist for the functions
 * matching the batch date, definition, terminal, function type and transaction type, then loads
 * each function's detail rows. It passes each function and its details to the subclass's getValue
 * and appends every returned string in order. Subclasses decide only how one function and its
 * details become strings.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import tw.com.jaltetix.core.cp.batch.parmdown.ParameterFunction;
import tw.com.jaltetix.service.db.info.TbRedeemFuncDtlInfo;
import tw.com.jaltetix.service.db.info.TbRedeemFuncInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTermParDefInfo;
import tw.com.jaltetix.service.db.mgr.TbRedeemFuncDtlMgr;

/**
 * Base for parameters built from redeem functions and their details.
 */
public abstract class RedeemFunction implements ParameterFunction {
    /**
     * Defaults to RedeemFunctionQueristImpl; setQuerist can replace it.
     */
    private RedeemFunctionQuerist querist = new RedeemFunctionQueristImpl();
    /**
     * Both types stay null until their setters run, and they are passed to the querist unchanged.
     */
    private String functionType;
    private String transactionType;

    @Override
    public List<String> getValues(Connection connection, String batchDate, TbTermParDefInfo define, TbTermInfo terminal) throws Exception {
        List<String> values = new ArrayList<String>();
        for (TbRedeemFuncInfo redeemFunction : querist.getRedeemFunctions(connection, batchDate, define, terminal, functionType, transactionType)) {
            values.addAll(getValue(connection, redeemFunction, getDetails(connection, redeemFunction)));
        }
        return values;
    }

    private Vector<TbRedeemFuncDtlInfo> getDetails(Connection connection, TbRedeemFuncInfo info) throws SQLException {
        // The condition copies the acquirer member id, issuer member id, function id and P code
        // from the function, so only the details of that exact function are fetched. One detail
        // query runs per function.
        TbRedeemFuncDtlInfo condition = new TbRedeemFuncDtlInfo();
        condition.setAcqMemId(info.getAcqMemId());
        condition.setIssMemId(info.getIssMemId());
        condition.setFuncId(info.getFuncId());
        condition.setPCode(info.getPCode());
        Vector<TbRedeemFuncDtlInfo> result = new Vector<TbRedeemFuncDtlInfo>();
        new TbRedeemFuncDtlMgr(connection).queryMultiple(condition, result);
        return result;
    }

    protected abstract List<String> getValue(Connection connection, TbRedeemFuncInfo redeemFunction, List<TbRedeemFuncDtlInfo> details) throws Exception;

    public void setQuerist(RedeemFunctionQuerist querist) {
        this.querist = querist;
    }

    public void setFunctionType(String functionType) {
        this.functionType = functionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }
}
