/*
 * Supplies an acquirer-definition value: the issuer member id followed by the redeem upper limit,
 * formatted by StringUtils.double2IntString with arguments 2 and 10.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import tw.com.jaltetix.core.cp.batch.util.StringUtils;
import tw.com.jaltetix.service.db.info.TbAcqDefInfo;

public class SaleRedeemUpperLimit extends AcquirerDefineRelatedFunction{
	
	@Override
	protected String getValue(TbAcqDefInfo acqDefine) {		
		// Both parts must be present; otherwise null is returned rather than a partial value.
		if(StringUtils.isStringsNotEmpty(acqDefine.getIssMemId()) && acqDefine.getRedeemUpperLimit()!=null){
			return new StringBuilder(acqDefine.getIssMemId()).append(StringUtils.double2IntString(acqDefine.getRedeemUpperLimit(),2,10)).toString();
		}
		else{
			return null;
		}
	}

}
