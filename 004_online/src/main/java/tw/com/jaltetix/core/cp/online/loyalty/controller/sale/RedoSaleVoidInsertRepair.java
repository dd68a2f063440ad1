/*
 * Writes a void's balance-update rows by copying the original sale's rows with INSERT ... SELECT.
 * The original invoice is read from tag FF34 through TagFF34.getInvoiceRefNo. The header copy
 * keeps the original's card, expiry, par, member and store fields. It takes the new invoice, host
 * date and time, merchant, terminal, POS, serial, batch and processing code from this message.
 * Details are copied in two passes with signs swapped, so an original award becomes a deduction
 * and vice versa. Row counts are only logged, so a missing original inserts nothing without
 * raising an error.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF24;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF34;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.SqlResult;
import tw.com.jaltetix.util.DbUtil;

/**
 * RedoSaleVoid 寫入 TB_BAL_UPDATE & TB_BAL_UPDATE_DTL
 */
public class RedoSaleVoidInsertRepair implements IBizAction {   
	private static final Logger logger = Logger.getLogger(RedoSaleVoidInsertRepair.class);

	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {    
    	return true;
    }    
		
	/**
	 * 依原交易複製 TB_BAL_UPDATE 與 TB_BAL_UPDATE_DTL, 明細的 P/M 對調。
	 */
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		BerTLV tlv = ctx.getLMSMsg();        
		String storedata = tlv.getStr(0xFF24);
		TagFF24 tagFF24 = (storedata!=null) ? new TagFF24(storedata) : null;
		String lmsInvoiceNo = tlv.getHexStr(0xFF2F);
		tlv.getHexStr(0xFF27);
		
		String merchId = ctx.getLmsMerchantId();
		String termId = ctx.getLmsTerminalId();
		String posId = (tagFF24!=null) ? tagFF24.getPosId() : null;
		String posSerno =tlv.getHexStr(0xDF6A);
		// An all-zero POS serial is treated as absent and stored as null.
		if ("0000000000".equals(posSerno)) posSerno = null;
		String batchNo = tlv.getHexStr(0xFF22);		
		String pCode = tlv.getHexStr(0xFF21);
		String cardNo = ctx.getCardInfo().getCardNo();
		String expiryDate = ctx.getCardInfo().getExpiryDate();

		String origData = tlv.getHexStr(0xFF34);
		TagFF34 ff34 = new TagFF34(origData);
		String oriLmsInvoiceNo = ff34.getInvoiceRefNo();
		
		// 更新TB_BAL_UPDATE
		String sql =  
			"Insert into TB_BAL_UPDATE (card_no, expiry_date, lms_invoice_no, "+
			"txn_date, txn_time, par_mon, par_day, acq_mem_id, iss_mem_id, "+
			"merch_id, store_counter_id, term_id, pos_id, pos_serno, " +
			"batch_no, p_code) "+
			"Select card_no, expiry_date, ?, ?, ?, par_mon, par_day, "+
			"acq_mem_id, iss_mem_id, ?, store_counter_id, ?, ?, ?, ?, ? "+
			"From TB_BAL_UPDATE "+
			"Where card_no=? and expiry_date=? and lms_invoice_no=?";
		
		// Order must match the placeholders: nine values for the SELECT list (invoice, date, time,
		// merchant, terminal, POS, serial, batch, pcode), then three for the WHERE clause.
		Vector<String> params = new Vector<String>();
		params.add(lmsInvoiceNo);
		params.add(ctx.getHostDate());
		params.add(ctx.getHostTime());
		params.add(merchId);			
		params.add(termId);
		params.add(posId);			
		params.add(posSerno);			
		params.add(batchNo);			
		params.add(pCode);
		
		params.add(cardNo);			
		params.add(expiryDate);
		params.add(oriLmsInvoiceNo);
		
		SqlResult sr = DbUtil.sqlAction(sql, params, ctx.getConnection());
		
		logger.debug("update count:"+sr.getRecordCount());
		
		// 更新TB_BAL_UPDATE_DTL
		String sqlDtl = 
			"Insert into TB_BAL_UPDATE_DTL (card_no, expiry_date, lms_invoice_no, "+
			"bonus_id, bonus_sdate, bonus_edate, bonus_qty, "+
			"status, sign, par_mon, par_day) "+
			"Select card_no, expiry_date, ?, bonus_id, bonus_sdate, bonus_edate, bonus_qty, "+
			"status, ? , par_mon, par_day "+
			"From TB_BAL_UPDATE_DTL "+
			"Where card_no=? and expiry_date=? and lms_invoice_no=? and sign=? ";
		
		// First pass: original "P" rows are inserted as "M" under the new invoice.
		Vector<String> paramsDtlP = new Vector<String>();
		paramsDtlP.add(lmsInvoiceNo);
		paramsDtlP.add("M");
		paramsDtlP.add(cardNo);			
		paramsDtlP.add(expiryDate);
		paramsDtlP.add(oriLmsInvoiceNo);
		paramsDtlP.add("P");
		SqlResult srDtlP = DbUtil.sqlAction(sqlDtl, paramsDtlP, ctx.getConnection());		
		logger.debug("update count dtl P:"+srDtlP.getRecordCount());
		
		// Second pass: original "M" rows become "P"; its WHERE uses the original invoice, so rows
		// inserted by the first pass are not picked up again as long as the two invoices differ.
		Vector<String> paramsDtlM = new Vector<String>();
		paramsDtlM.add(lmsInvoiceNo);
		paramsDtlM.add("P");
		paramsDtlM.add(cardNo);			
		paramsDtlM.add(expiryDate);
		paramsDtlM.add(oriLmsInvoiceNo);
		paramsDtlM.add("M");
		SqlResult srDtlM = DbUtil.sqlAction(sqlDtl, paramsDtlM, ctx.getConnection());
		logger.debug("update count dtl M:"+srDtlM.getRecordCount());
	}
}
