/*
 * Checks the SAM's logon proof through TCTPUtil and, on success, puts the host's own proof in the
 * context. The SAM id, both randoms and the SAM proof are copied from the message tags into a
 * SAMLogonInfo. generateTcForHySAMLogOn then fills in its rcode and host proof, and doAction picks
 * one of three outcomes from that rcode and the returned flag.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.samlogon;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.SAMLogonInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.TCTPUtil;
import tw.com.jaltetix.online.AbstractController;

public class SignatureValidation implements IBizAction {

	private static final Logger logger = Logger.getLogger(SignatureValidation.class);


	@Override
	public boolean doActionTest(LMSContext ctx) throws SQLException,TxException  {
		return true;
	}

	@Override
	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		logger.debug("doAction");
		// SAM_ID, RN_SAM, RN_EDC, Proof
		String samId = ctx.getLMSMsg().getHexStr(LMSTag.SAMArea);
		String samRN = ctx.getLMSMsg().getHexStr(LMSTag.SAMRN);
		String edcRN = ctx.getLMSMsg().getHexStr(LMSTag.SAMCertificateRN);
		String samProof = ctx.getLMSMsg().getHexStr(LMSTag.SAMProof);

		 SAMLogonInfo samLogonInfo = new SAMLogonInfo();
		 samLogonInfo.setSamID(samId);
		 // the SAM key is diversified by the SAM id, which stands for the card number here
		 samLogonInfo.setCardNo(samId);
		 samLogonInfo.setRandomNoGeneratedByEDC(edcRN);
		 samLogonInfo.setRandomNoGeneratedBySAM(samRN);
		 samLogonInfo.setTcGeneratedBySAM(samProof); // proof

		 
		boolean genFinish = TCTPUtil.generateTcForHySAMLogOn(samLogonInfo);
		 // A nonzero rcode means failure 1191 even when genFinish is true; only with rcode 0 does
		 // genFinish decide between success and 1941.
		 int samRcode = samLogonInfo.getRcode();

		 if (samRcode == 0 && genFinish) {
			 String hostProof = samLogonInfo.getTcGeneratedByHost();
			 logger.debug("hostProof = " + hostProof);
			
			 // A null or empty host proof is handled like a failed check and sets rcode 1941.
			 if(hostProof!=null && hostProof.length() > 0){
				 ctx.setHostProof(hostProof);
			 } else {
				 ctx.setRcode("1941");
				 throw new TxException("HostProof == null || HostProof Length <= 0!");
			 }
		 } else if(samRcode == 0 && !genFinish){
			 ctx.setRcode("1941");
			 throw new TxException("Signature Fail !");
		 } else {
			 ctx.setRcode("1191");
			 throw new TxException("call HSM Fail !");
		 }
	}

}
