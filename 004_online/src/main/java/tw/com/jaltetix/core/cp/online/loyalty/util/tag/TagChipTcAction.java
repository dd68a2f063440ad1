/*
 * Adds the transaction-certificate response tags by running the FF51, FF52 and FF53 actions in
 * that order against the response context. All three share one TCInfo seeded with the ATC read
 * from tag FF27 of the incoming TLV. When the system property skiphsm is true, nothing is added.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.TCInfo;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.util.SystemUtil;

/**
 * <pre>
 * 處理交易認證的tag FF51,52,53
 * </pre>
 * 
 */
public class TagChipTcAction implements ITagAction {

	private TagFF51Action tagFF51 = new TagFF51Action();
	private TagFF52Action tagFF52 = new TagFF52Action();
	private TagFF53Action tagFF53 = new TagFF53Action();

	public void addTag(LMSContext respCtx, BerTLV orgTLV) throws SQLException, TxException {
		// -----HSM Trans Support----------- //
		boolean skipHsm = SystemUtil.getBoolean("skiphsm", false);
		if (skipHsm) {
			return;
		}
		// --------------------------------- //

		// ATC tag FF27
		String atc = orgTLV.getHexStr(0xFF27);
		// A single instance is handed to all three actions, so each receives the same ATC.
		TCInfo tcInfo = new TCInfo();
		tcInfo.setAtc(atc);
		// T51
		tagFF51.setTcInfo(tcInfo);
		tagFF51.addTag(respCtx, orgTLV);
		// T52
		tagFF52.setTcInfo(tcInfo);
		tagFF52.addTag(respCtx, orgTLV);
		// T53
		tagFF53.setTcInfo(tcInfo);
		tagFF53.addTag(respCtx, orgTLV);
	}
}
