/*
 * When the processing code marks a refund, echoes the original transaction's product code and
 * quantity, encoded by TagFF49, as a product area tag in the response TLV.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.iso.field.BerTLV;

/**
 * 退貨交易時回送原交易的商品資料
 */
public class TagFF49ActionRefund implements ITagAction {

	public void addTag(LMSContext respCtx, BerTLV respTlv) throws SQLException, TxException {
		// The processing code needs at least four characters, or charAt throws; a fourth character
		// of '6' selects the refund case.
		char ch = respCtx.getLmsPcode().charAt(3);
		boolean isRefunc = ch =='6';
		if (isRefunc){							
			LMSContext ctxReq = (LMSContext) respCtx.getOrgCtx();
			// The original request context and its transaction info must exist, and both product
			// code and quantity must be non-null, or no tag is added.
			if ( ctxReq != null && ctxReq.getOrigTxnInfo() != null) {
				String code = ctxReq.getOrigTxnInfo().getProductCode();
				if (code != null && ctxReq.getOrigTxnInfo().getProductQty() != null){
					TagFF49 ff49 = new TagFF49();
					ff49.setProdCode(code);
					ff49.setProdQty( ctxReq.getOrigTxnInfo().getProductQty().intValue() );
					respTlv.addHexStr(LMSTag.ProductArea, ff49.toTag());		
				}				
			}	
		}
	}
}
