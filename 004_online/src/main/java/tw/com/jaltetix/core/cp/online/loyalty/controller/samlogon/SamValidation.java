/*
 * Checks the SAM's logon proof by having the HSM compute the expected value. genHostSig builds a
 * key id and a data block from the message tags and has the HSM encrypt the block. doAction keeps
 * the last 16 characters of the result and, if they equal the SAMProof tag, stores them as the
 * host proof. A mismatch sets rcode 1941 and an HSM error sets 1191, and each is followed by a
 * TxException.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.samlogon;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.common.hsm.HsmAdapter;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.KeyInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.service.hsm.HsmResult;
import tw.com.jaltetix.core.service.hsm.HsmService;
import tw.com.jaltetix.online.AbstractController;

public class SamValidation implements IBizAction {

	private HsmAdapter hsmAdapter = new HsmAdapter(HsmService.getHsmService());

	private static final Logger logger = Logger.getLogger(SamValidation.class);

	@Override
	public void doAction(AbstractController ctrl, LMSContext ctx)
			throws SQLException, TxException {

		String sig = genHostSig(ctx);
		// Only the trailing 16 characters are compared, so the HSM result must be at least that
		// long or substring throws.
		sig = sig.substring(sig.length() - 16);
		String sigc = ctx.getLMSMsg().getHexStr(LMSTag.SAMProof);
		if (sigc.equals(sig)) {
			ctx.setHostProof(sig);
		} else {
			ctx.setRcode("1941");
			throw new TxException("SamValidation error. sig!=edcSig ["+sig+"] != ["+sigc+"]");
		}
	}

	public String genHostSig(LMSContext ctx) throws SQLException,
			TxException {
		KeyInfo keyInfo = new KeyInfo();
		keyInfo.setSamId(ctx.getLMSMsg().getHexStr(LMSTag.SAMArea));
		fillKeyGroupIdKeyVersion(keyInfo);
		// With the fixed values that fillKeyGroupIdKeyVersion sets, the key id is "00000000" +
		// "0500" + "00", which gives "00000000050000".
		String keyId = keyInfo.getKeyGroupId() + "0500"
				+ keyInfo.getKeyVersion();
		StringBuffer data = new StringBuffer();
		// Order matters: fixed prefix, then tag FF48, then tag FF47; swapping them changes the
		// signature.
		data.append("8082000080820000");
		data.append(ctx.getLMSMsg().getHexStr(LMSTag.SAMCertificateRN));
		data.append(ctx.getLMSMsg().getHexStr(LMSTag.SAMRN));
		HsmResult hsmR = hsmAdapter.CryptoDES(3, keyId, 24, data.toString(),
				"0000000000000000"); // 呼叫Hsm加密
		if (hsmR.getValue() != 0) {
			ctx.setRcode("1191");
			throw new TxException("hsm return error. hsm ret code=" + hsmR.getValue());
		}
		return hsmR.getString(0);
	}

	@Override
	public boolean doActionTest(LMSContext ctx) throws SQLException,
			TxException {
		return true;
	}

	public boolean fillKeyGroupIdKeyVersion(KeyInfo keyInfo) throws SQLException {
		// Sets one group id and version for every SAM, without reading the SAM id already in
		// keyInfo, and always returns true.
		boolean ret = true;
		keyInfo.setKeyGroupId("00000000");
		keyInfo.setKeyVersion("00");
		return ret;
	}

}
