/*
 * Builds tag FF63 as one fixed-width digit string of host LMS and SVC counts and amounts. The data
 * comes from the terminal batch info of the response context, or else of its original context, and
 * the result is written into the context's LMS message.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.service.db.info.TbTermBatchInfo;

/**
 * <P>FF63	主機端LMS與SVC交易筆數及金額的對帳資料
 *
 */
public class TagFF63Action implements ITagAction {
	private static final Logger logger = Logger.getLogger(TagFF63Action.class);

	public void addTag(LMSContext respCtx, BerTLV tlv) throws TxException {
		logger.debug("addTag");
		TbTermBatchInfo info = respCtx.getTermBatchInfo();

    if (info == null) {
      if (respCtx.getOrgCtx() != null) {
        info = ((LMSContext) respCtx.getOrgCtx()).getTermBatchInfo();
      }
    }

    if (info != null) {
      // Ten fields, 84 characters in all: width 6 for counts and 10 for amounts. Amounts are
      // written with two decimals, so, as TagTest shows for 1.11, an amount of 1234.5 becomes
      // "0000123450". Every getter used below must return non-null, or unboxing throws
      // NullPointerException.
      Tag tagFF63 = new Tag(new int[] 
            { 6, 10, 10, 6, 10, 10, 6, 10,6,10 });
      tagFF63.setInt(0, info.getHostLmsCnt().intValue());
      tagFF63.setDouble(1, info.getHostLmsAmt().doubleValue(), 2);
      tagFF63.setDouble(2, info.getHostLmsRedeemAmt().doubleValue(), 2);
      tagFF63.setInt(3, info.getHostLmsRefundCnt().intValue());
      tagFF63.setDouble(4, info.getHostLmsRefundAmt().doubleValue(), 2);
      tagFF63.setDouble(5, info.getHostLmsRedeemRefundAmt().doubleValue(), 2);
      
      tagFF63.setInt(6, info.getHostSvcCnt().intValue());
      tagFF63.setDouble(7, info.getHostSvcAmt().doubleValue(), 2);
      tagFF63.setInt(8, info.getHostSvcRefundCnt().intValue());
      tagFF63.setDouble(9, info.getHostSvcRefundAmt().doubleValue(), 2);
      
      respCtx.getLMSMsg().addHexStr(0xFF63, tagFF63.toTag());
    }
	}
}
