/*
 * Builds bonus name records for a terminal from the bonus IDs of an injected BonusSource.
 * getValues drops repeated IDs, sorts them, and looks up each one in TbBonusMgr. It keeps only
 * bonuses whose nature is C or P. A C bonus yields one record for the terminal's member. A P bonus
 * yields one record per member that owns a card product whose TB_BONUS_BASE row names the bonus in
 * any of POINT1 to POINT4.
 */
package tw.com.jaltetix.core.cp.batch.parmdown.function;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.batch.parmdown.ParameterFunction;
import tw.com.jaltetix.service.db.info.TbBonusInfo;
import tw.com.jaltetix.service.db.info.TbCardProductInfo;
import tw.com.jaltetix.service.db.info.TbTermInfo;
import tw.com.jaltetix.service.db.info.TbTermParDefInfo;
import tw.com.jaltetix.service.db.mgr.TbBonusMgr;
import tw.com.jaltetix.service.db.mgr.TbCardProductMgr;

public class BonusName implements ParameterFunction {

	private static final Logger LOG = Logger.getLogger(BonusName.class);
	
	/**
	 * Fixed at construction; it decides which bonus IDs are considered.
	 */
	private final BonusSource source;

	public BonusName(BonusSource source) {
		this.source = source;
	}

	@Override
	public List<String> getValues(Connection connection, String batchDate, TbTermParDefInfo termParDef,
			TbTermInfo termInfo) throws Exception {
		
		List<String> dataList = new ArrayList<String>();
		
		TbBonusMgr bonusMgr = new TbBonusMgr(connection);
		TbCardProductMgr cardProductMgr = new TbCardProductMgr(connection);
		
		List<String> bonusIds = new ArrayList<String>(
				new HashSet<String>(source.getBonusIds(connection, batchDate, termInfo)));
		// Duplicate bonus IDs are dropped and the copy is sorted. The output follows bonus ID
		// order.
		Collections.sort(bonusIds);
		for (String bonusId : bonusIds) {
			TbBonusInfo bonus = bonusMgr.querySingle(bonusId);
			if (isNeedMakeTagValue(bonusId, bonus)) {
				if ("P".equals(bonus.getBonusNature())) {
					// Member IDs come from a HashSet, so the order of these records is not fixed.
					for (String memberId : getMemberIds(bonusId, cardProductMgr)) {
						dataList.add(makeValue(bonus, memberId));
					}
				} else {
					dataList.add(makeValue(bonus, termInfo.getMemId()));
				}
			}
		}
		
		return dataList;
	}
	
	/**
	 * An ID missing from the bonus table is logged and skipped; any other nature is skipped
	 * without a log.
	 */
	private boolean isNeedMakeTagValue(String bonusId, TbBonusInfo bonus) {
		if (bonus != null) {
			if ("C".equals(bonus.getBonusNature()) || "P".equals(bonus.getBonusNature())) {
				return true;
			}
		} else {
			LOG.warn("bonus:" + bonusId + " not exist in TB_BONUS!");
		}
		return false;
	}
	
	private Set<String> getMemberIds(String bonusId, TbCardProductMgr cardProductMgr) throws SQLException {
		Vector<TbCardProductInfo> result = new Vector<TbCardProductInfo>();
	    cardProductMgr.queryMultiple("CARD_PRODUCT IN (" + getCardProductCondition(bonusId) + ")", result);

	    Set<String> memberIds = new HashSet<String>();
	    for (TbCardProductInfo cardProduct : result) {
	    	memberIds.add(cardProduct.getMemId());
	    }
	    return memberIds;
	}
	
	/**
	 * Builds a subquery for the IN clause. For bonus B01 it yields SELECT CARD_PRODUCT FROM
	 * TB_BONUS_BASE WHERE POINT1_BONUS_ID='B01' OR … OR POINT4_BONUS_ID='B01'.
	 */
	private String getCardProductCondition(String bonusId) {
	    StringBuilder sb = new StringBuilder("");
	    sb.append("SELECT CARD_PRODUCT FROM TB_BONUS_BASE WHERE ");
	    for (int i = 1; i <= 4; i++) {
	    	sb.append("POINT" + i + "_BONUS_ID='" + bonusId + "' ");
	    	if (i != 4) sb.append("OR ");
	    }
	    return sb.toString();
	}
	
	/**
	 * Joins member ID, bonus ID, print type and name with no separator or padding. For example,
	 * member 001, bonus B01, print type 1 and name X give 001B011X. A null field is appended as
	 * the text null.
	 */
	private String makeValue(TbBonusInfo bonus, String memberId) {
		StringBuilder value = new StringBuilder();
		value.append(memberId);
		value.append(bonus.getBonusId());
		value.append(bonus.getPrintType());
		value.append(bonus.getBonusName());
		return value.toString();
	}
	
}
