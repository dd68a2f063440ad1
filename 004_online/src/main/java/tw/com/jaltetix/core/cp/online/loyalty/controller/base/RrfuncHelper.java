/*
 * Looks up redeem function details matching the issuer, acquirer, processing code and function id
 * of the request, valid on the host date.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;
import java.util.Vector;

import tw.com.jaltetix.core.cp.online.loyalty.CacheTbSysConfig;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IRrfuncHelper;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.util.DbUtil;

/*
 * Issuer matches either the card's issuer or the "all members" id.
 */
public class RrfuncHelper implements IRrfuncHelper{
	/**
	 * Each row starts with the constants 0 and 'A', then bonus id, dates and quantity from the
	 * detail table and the function type fields from the header; only headers with status 1 apply.
	 */
	private static  final String sqlGetRRFunc = "Select 0,'A',B.BONUS_ID,B.BONUS_SDATE,B.BONUS_EDATE,B.BONUS_QTY,A.FUNC_TYPE,A.FUNC_TXN_TYPE,A.FUNC_CATEGORY "
			+ "From TB_REDEEM_FUNC A,TB_REDEEM_FUNC_DTL B "
			+ "Where A.iss_mem_id in (?,?) and A.acq_mem_id=? and A.p_code=? and A.func_id=? and A.status='1' and A.valid_sdate<=? and A.valid_edate>=? "
			+ "and A.iss_mem_id=B.iss_mem_id and A.acq_mem_id=B.acq_mem_id and A.func_id=B.func_id and A.p_code=B.p_code";
	public Vector findRRFunc(LMSContext ctx) throws SQLException {
		String issNo = ctx.getIssuerInfo().getMemId();
		String acqid = ctx.getAcquireInfo().getMemId();
		String pcode = ctx.getLmsPcode();
		String hostDate=ctx.getHostDate();
		BerTLV tlv = ctx.getLMSMsg();
		// The function id is read as a hex string from TLV tag 0xFF31 of the LMS message.
		String funcId = tlv.getHexStr(0xFF31);//綁在tlv中
		String allMemberId =CacheTbSysConfig.getInstance().getValue("ALL_MEMBER");
		Vector<String> params = new Vector<String>();
		// Order matches the placeholders: the two issuer candidates, acquirer, processing code,
		// function id, then the host date twice for the start and end bounds.
		params.add(issNo);
		params.add(allMemberId);
		params.add(acqid);
		params.add(pcode);
		params.add(funcId);
		params.add(hostDate);
		params.add(hostDate);
		return DbUtil.select(sqlGetRRFunc,params, ctx.getConnection());
	}
	@Override
	public boolean checkRRFuncRange(LMSContext ctx) throws SQLException {
		return true;
	}

}
