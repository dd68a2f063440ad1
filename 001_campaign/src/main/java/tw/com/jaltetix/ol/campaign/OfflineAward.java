package tw.com.jaltetix.ol.campaign;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.Award;
import tw.com.jaltetix.core.campaign.AwardExtend;
import tw.com.jaltetix.core.campaign.AwardInput;
import tw.com.jaltetix.core.campaign.AwardOutput;
import tw.com.jaltetix.core.campaign.Campaign;
import tw.com.jaltetix.core.campaign.DBAccessUtil;
import tw.com.jaltetix.core.campaign.GeneralRollBackImpl;
import tw.com.jaltetix.core.campaign.OriginalTransactionInfo;
import tw.com.jaltetix.service.db.info.TbAwardPbnldInfo;
import tw.com.jaltetix.service.db.mgr.TbAwardPbnldMgr;

/**
 * Awards that reach a card outside a host campaign match. Awards kept in TB_AWARD_PBNLD with
 * STATUS '0' (given by batch or appointment) are handed to the card on its next transaction, as
 * Award does for TRANS_FROM "O"; awards the card computed itself offline are written by
 * offlineInsertPbnld. The reversals undo both for the original invoice, with the same rollback
 * steps as Award, without the accumulation tables that only a host match writes.
 */
public class OfflineAward
{
	static Logger loggerAward = Logger.getLogger(OfflineAward.class);
	private Award award = new AwardExtend();

	/**
	 * Lists and marks delivered (STATUS '1', DW_* of this transaction) every STATUS '0' award of
	 * the card whose valid period holds the transaction time. Rcode "0000" on success; an illegal
	 * card, expiry date, invoice, date or time gives its rcode and false.
	 */
	public boolean matchOfflineCampaign(Connection connFromCaller, OfflineAwardInput offlineAwardInput,
			AwardOutput awardOutput) throws SQLException
	{
		award.initialAwardOutput(awardOutput);
		AwardInput awardInput = new AwardInput();
		awardInput.getCardInfo().setCardNo(offlineAwardInput.getCardNo());
		awardInput.getCardInfo().setExpiryDate(offlineAwardInput.getExpiryDate());
		awardInput.setTransDate(offlineAwardInput.getTransDate());
		awardInput.setTransTime(offlineAwardInput.getTransTime());
		awardInput.setLmsInvoiceNo(offlineAwardInput.getLmsInvoiceNo());
		awardInput.setMerchId(offlineAwardInput.getMerchId());
		awardInput.setTermId(offlineAwardInput.getTermId());
		loggerAward.info(String.format("match offline campaign: card %s %s, invoice %s, txn %s %s",
				offlineAwardInput.getCardNo(), offlineAwardInput.getExpiryDate(), offlineAwardInput.getLmsInvoiceNo(),
				offlineAwardInput.getTransDate(), offlineAwardInput.getTransTime()));

		String rcode = null;
		if (!Campaign.isCardNoValid(awardInput.getCardInfo().getCardNo()))
			rcode = "3107";
		else if (!Campaign.isExpiryDateValid(awardInput.getCardInfo().getExpiryDate()))
			rcode = "3108";
		else if (!Campaign.isLmsInvoiceNoValid(awardInput.getLmsInvoiceNo()))
			rcode = "3002";
		else if (!Campaign.isTransDateValid(awardInput.getTransDate()))
			rcode = "3008";
		else if (!Campaign.isTransTimeValid(awardInput.getTransTime()))
			rcode = "3009";
		if (rcode != null)
		{
			awardOutput.setRcode(rcode);
			awardOutput.setErrMsg("illegal offline award input");
			loggerAward.error(awardOutput.getErrMsg() + " " + rcode);
			return false;
		}

		DBAccessUtil.getPbnld(connFromCaller, awardInput, awardOutput, award.customizedGetPbnldSetDwAcqBin(awardInput));
		awardOutput.setAwardContentCnt(awardOutput.getAwardContentList().size());
		awardOutput.setRcode("0000");
		return true;
	}

	/**
	 * Writes one award the card gave itself offline: STATUS '1' and delivered on this transaction.
	 * False, with rcode "3401", when the row cannot be inserted (a duplicate included).
	 */
	public boolean offlineInsertPbnld(Connection connFromCaller, OfflineTbAwardPbnldInfo offlineTbAwardPbnldInfo)
	{
		TbAwardPbnldInfo tbAwardPbnldInfo = new TbAwardPbnldInfo();
		tbAwardPbnldInfo.setCardNo(offlineTbAwardPbnldInfo.getCardNo());
		tbAwardPbnldInfo.setExpiryDate(offlineTbAwardPbnldInfo.getExpiryDate());
		tbAwardPbnldInfo.setLmsInvoiceNo(offlineTbAwardPbnldInfo.getLmsInvoiceNo());
		tbAwardPbnldInfo.setProgId(offlineTbAwardPbnldInfo.getProgId());
		tbAwardPbnldInfo.setProgForWhoId(offlineTbAwardPbnldInfo.getCardNo() + offlineTbAwardPbnldInfo.getExpiryDate());
		tbAwardPbnldInfo.setBonusId(offlineTbAwardPbnldInfo.getBonusId());
		tbAwardPbnldInfo.setBonusSdate(offlineTbAwardPbnldInfo.getBonusSdate());
		tbAwardPbnldInfo.setBonusEdate(offlineTbAwardPbnldInfo.getBonusEdate());
		tbAwardPbnldInfo.setBonusQty(offlineTbAwardPbnldInfo.getBonusQty());
		tbAwardPbnldInfo.setTxnSrc("O");
		tbAwardPbnldInfo.setMerchId(offlineTbAwardPbnldInfo.getMerchId());
		tbAwardPbnldInfo.setTermId(offlineTbAwardPbnldInfo.getTermId());
		tbAwardPbnldInfo.setCreditAuthAmt(offlineTbAwardPbnldInfo.getCreditAuthAmt());
		tbAwardPbnldInfo.setCreditAuthCode(offlineTbAwardPbnldInfo.getCreditAuthCode());
		tbAwardPbnldInfo.setTxnDate(offlineTbAwardPbnldInfo.getTxnDate());
		tbAwardPbnldInfo.setTxnTime(offlineTbAwardPbnldInfo.getTxnTime());
		tbAwardPbnldInfo.setPCode(offlineTbAwardPbnldInfo.getPCode());
		tbAwardPbnldInfo.setTxnCode(offlineTbAwardPbnldInfo.getTxnCode());
		if (offlineTbAwardPbnldInfo.getTxnDate() != null && offlineTbAwardPbnldInfo.getTxnDate().length() >= 8)
		{
			tbAwardPbnldInfo.setParMon(offlineTbAwardPbnldInfo.getTxnDate().substring(4, 6));
			tbAwardPbnldInfo.setParDay(offlineTbAwardPbnldInfo.getTxnDate().substring(6, 8));
		}
		// the card already holds the award, so it is delivered on this transaction
		tbAwardPbnldInfo.setStatus("1");
		tbAwardPbnldInfo.setDwMerchId(offlineTbAwardPbnldInfo.getMerchId());
		tbAwardPbnldInfo.setDwTermId(offlineTbAwardPbnldInfo.getTermId());
		tbAwardPbnldInfo.setDwBatchNo("");
		tbAwardPbnldInfo.setDwTxnDate(offlineTbAwardPbnldInfo.getTxnDate());
		tbAwardPbnldInfo.setDwTxnTime(offlineTbAwardPbnldInfo.getTxnTime());
		tbAwardPbnldInfo.setDwLmsInvoiceNo(offlineTbAwardPbnldInfo.getLmsInvoiceNo());
		tbAwardPbnldInfo.setSign("P");
		try
		{
			new TbAwardPbnldMgr(connFromCaller).insert(tbAwardPbnldInfo);
		}
		catch (SQLException e)
		{
			loggerAward.error("insert offline TB_AWARD_PBNLD fail: " + e.toString());
			offlineTbAwardPbnldInfo.setRCode("3401");
			return false;
		}
		offlineTbAwardPbnldInfo.setRCode("0000");
		return true;
	}

	/**
	 * Cancel of the transaction that received offline awards: the rows go to TB_AWARD_PBNLD_NEG
	 * under the cancel invoice, awards it picked up return to STATUS '0' and those it brought
	 * itself become 'c' / 'C'.
	 */
	public boolean offlineCancel(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
			throws SQLException
	{
		return rollbackToInvalid("C", connFromCaller, originalTransactionInfo);
	}

	/**
	 * As offlineCancel, marking the transaction's own awards 'r' / 'R'.
	 */
	public boolean offlineRefund(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
			throws SQLException
	{
		return rollbackToInvalid("R", connFromCaller, originalTransactionInfo);
	}

	/**
	 * Undoes offlineRefund: the picked-up awards are delivered again and the refunded ones valid.
	 */
	public boolean offlineRefundCancel(Connection connFromCaller, OriginalTransactionInfo originalTransactionInfo)
			throws SQLException
	{
		award.getMessageObject().writeRollbackTxnInfo(originalTransactionInfo);
		if (!award.isRollbackInputValid(originalTransactionInfo))
		{
			loggerAward.error(originalTransactionInfo.getErrMsg());
			return false;
		}
		GeneralRollBackImpl rollBackImpl = award.getRollBackImpl();
		DBAccessUtil.copyPbnldToPbnldNeg(connFromCaller, originalTransactionInfo);
		rollBackImpl.rollbackNonSelfGeneratedPbnldToOne(connFromCaller, originalTransactionInfo);
		rollBackImpl.rollbackSelfGeneratedPbnldToValid("R", connFromCaller, originalTransactionInfo);
		return true;
	}

	private boolean rollbackToInvalid(String status, Connection connFromCaller,
			OriginalTransactionInfo originalTransactionInfo) throws SQLException
	{
		award.getMessageObject().writeRollbackTxnInfo(originalTransactionInfo);
		if (!award.isRollbackInputValid(originalTransactionInfo))
		{
			loggerAward.error(originalTransactionInfo.getErrMsg());
			return false;
		}
		GeneralRollBackImpl rollBackImpl = award.getRollBackImpl();
		DBAccessUtil.copyPbnldToPbnldNeg(connFromCaller, originalTransactionInfo);
		rollBackImpl.rollbackNonSelfGeneratedPbnldToZero(connFromCaller, originalTransactionInfo);
		rollBackImpl.rollbackSelfGeneratedPbnldToInvalid(status, connFromCaller, originalTransactionInfo);
		return true;
	}
}
