package tw.com.jaltetix.svc.cp.online.util;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import tw.com.jaltetix.service.db.info.TbDiscountLevelInfo;
import tw.com.jaltetix.util.DbUtil;

/**
 * Database look-ups of the stored-value server.
 */
public class SvcDbUtil {

	private static final String sqlDiscountLevel = "select DISCOUNT, DISCOUNT_EXPIRY_DATE from TB_DISCOUNT_LEVEL"
			+ " where CARD_PRODUCT = ? and BONUS_ID = ? and MIN_BAL_QTY <= ? order by MIN_BAL_QTY desc";

	/**
	 * The discount level of a card product that a balance of its discount bonus reaches: the row
	 * of TB_DISCOUNT_LEVEL for the product and bonus with the highest MIN_BAL_QTY not above balQty.
	 * @return the level, or null when the balance reaches none
	 */
	public static TbDiscountLevelInfo getDiscountLevel(String cardProduct, String bonusId, double balQty,
			Connection conn) throws SQLException {
		Vector params = new Vector();
		params.add(cardProduct);
		params.add(bonusId);
		params.add(BigDecimal.valueOf(balQty));
		String[] row = DbUtil.getRow(sqlDiscountLevel, params, conn);
		if (row == null) {
			return null;
		}
		TbDiscountLevelInfo level = new TbDiscountLevelInfo();
		level.setDiscount(row[0] == null ? null : new BigDecimal(row[0]));
		level.setDiscountExpiryDate(row[1]);
		return level;
	}
}
