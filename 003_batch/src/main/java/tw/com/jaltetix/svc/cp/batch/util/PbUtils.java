package tw.com.jaltetix.svc.cp.batch.util;

import java.sql.Connection;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.date.DateUtil;

/**
 * <pre>
 * Class Name:  PbUtils
 * DESCRIPTION：預約點數維護 (pb maintain)。只在 TbMemberInfo 有 pbmFlag 的版本由 ImpAppload、
 *              ProcAppointList 呼叫：卡片的 TB_CARD.PBM_PROC_DATE 記為今天。
 * </pre>
 */
public class PbUtils {

	private static Logger log = Logger.getLogger(PbUtils.class);

	/**
	 * 不 commit，由呼叫者決定。
	 * 
	 * @return 0000 成功，2710 卡片不存在
	 */
	public static String pbMaintain(Connection conn, String cardNo, String expiryDate, String bonusId, double bonusQty)
			throws Exception {
		Vector<Object> params = new Vector<Object>();
		params.add(DateUtil.getTodayString().substring(0, 8));
		params.add(cardNo);
		params.add(expiryDate);
		int count = DbUtil.sqlAction("update TB_CARD set PBM_PROC_DATE = ? where CARD_NO = ? and EXPIRY_DATE = ?", params, conn,
				false).getRecordCount();
		log.info("pbMaintain " + cardNo + "/" + expiryDate + " bonusId:" + bonusId + " qty:" + bonusQty + " count:" + count);
		return count == 1 ? "0000" : "2710";
	}
}
