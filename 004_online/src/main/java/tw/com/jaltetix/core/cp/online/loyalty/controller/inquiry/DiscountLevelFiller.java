/*
 * Looks up the member's discount level from the card product's discount bonus balance and, when a
 * level with a valid expiry date is found, appends tag 0xDF68 to the response message carrying the
 * discount and its expiry date. The class serves both as an action, whose doAction simply calls
 * doBiz, and as a filler called directly through doBiz.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.inquiry;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.BalanceDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Tag;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.service.db.info.TbCardProductInfo;
import tw.com.jaltetix.service.db.info.TbDiscountLevelInfo;
import tw.com.jaltetix.svc.cp.online.util.SvcDbUtil;

public class DiscountLevelFiller implements IBizFiller, IBizAction {
	private static final Logger logger = Logger.getLogger(DiscountLevelFiller.class);

	@Override
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		// No condition is checked, so the action always runs.
		return true;
	}
	
	@Override
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		logger.debug("doAction");
		doBiz(ctx);
	}
	
	@Override
	public void doBiz(LMSContext ctx) throws SQLException {
		TbCardProductInfo cardProduct = ctx.getCardProduct();
		// 折扣方案資訊
		TbDiscountLevelInfo level = null;
		// Without a card product, no balance is read, level stays null and no tag is added.
		if(cardProduct != null){
			// 會員點數餘額
			double balQty = BalanceDbUtil.getHostBalQty(ctx.getHostMode(), ctx.getCardInfo(), cardProduct.getDiscountBonusId(),
					ctx.getConnection());
			// 會員折扣方案
			level = SvcDbUtil.getDiscountLevel(cardProduct.getCardProduct(), cardProduct.getDiscountBonusId(), balQty,
					ctx.getConnection());
		}
			
		// The tag has two fields of widths 4 and 8; the discount is written as four digits, so
		// null gives "0000" and 15 gives "0015", and intValue drops any fraction.
		if(level != null){
			// DF68
			Tag tagDF68 = new Tag(new int[]{4,8});
			// 折扣方案資訊
			tagDF68.setStr(0, level.getDiscount() == null ? "0000" : String.format("%04d", Integer.valueOf(level.getDiscount().intValue())));
			// 折扣有效期限
			String expiryDate = level.getDiscountExpiryDate();
			// Only exactly eight digits pass, e.g. "20091231"; null or "2009-12-31" is turned into
			// null.
			if(! (expiryDate != null && expiryDate.matches("\\d{8}"))){
				// 若格式錯誤
				expiryDate = null;
			}
			
			// With no valid expiry date the whole tag is dropped, even though the discount field
			// was already set.
			if(expiryDate != null){
				tagDF68.setStr(1, expiryDate);
				ctx.getLMSMsg().addHexStr(0xdf68, tagDF68.toTag());
			}
		}
	}

}
