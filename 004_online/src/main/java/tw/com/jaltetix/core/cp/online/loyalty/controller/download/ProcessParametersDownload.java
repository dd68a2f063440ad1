/*
 * Picks the slice of terminal parameters to send in a download reply. doAction compares the
 * terminal's parameter version (TagDF66) and total count (TagFF64) with the host values that
 * ParametersInfoFiller put in the context's ParametersInfo. On a match it resumes after the
 * records already received; otherwise it restarts at record 1. getParameters reads up to
 * LMSContext.getMaxParameters() rows of TB_TERM_PAR_VER and fills each value, computing two tags
 * itself: E1 gets a batch number and E2 the host date and time. The chosen rows and the start, end
 * and received counts go back into the context for UpdateParametersDownload.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.download;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.ParametersDtl;
import tw.com.jaltetix.core.cp.online.loyalty.util.ParametersInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagDF66;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF64;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.ISOUtil;

public class ProcessParametersDownload implements IBizAction
{

	private static final Logger logger = Logger.getLogger(ProcessParametersDownload.class);

	public static final int RecNoStrLen = 4;
	/**
	 * Upper bound for the numeric batch number; the next number past it wraps to 1.
	 */
	private static int MaxBatchNo = 999999;
	/**
	 * Width to which the E1 batch number is zero-padded in the reply.
	 */
	private static int BatchNoLen = 6;

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException
	{
		int startRecNo = 1;
		int endRecNo = 1;
		String merchId = ctx.getLmsMerchantId();
		String termId = ctx.getLmsTerminalId();

		BerTLV tlv = ctx.getLMSMsg();
		TagFF64 tagFF64 = new TagFF64(tlv.getHexStr(LMSTag.UploadDownloadController));
		int tTotalCnt = tagFF64.getTotalCnt();
		int tReceiveCnt = tagFF64.getReceiveCnt();

		TagDF66 tagDF66 = new TagDF66(tlv.getHexStr(57190));
		String tParamVer = tagDF66.getParamVer();

		// get ver no and totalNumOfParam from context, per merchant_id and term_id.
		ParametersInfo pInfo = ctx.getParametersInfo();
		String hParamVer = pInfo.getParamVer();
		int hTotalCnt = pInfo.getTotalCntOfParam();

		ParametersDtl[] paramDtlArray = null;

		// Resuming needs both the version and the total to match; a terminal with another version
		// or another count restarts from the first record.
		if (hParamVer.equals(tParamVer) && hTotalCnt == tTotalCnt)
		{
			// 判斷receiverCnt是否等於totalCnt
			if (tReceiveCnt == hTotalCnt)
			{
				//所有參數檔均已下完回置錯誤碼並丟出Exception中斷程式
				ctx.setRcode("1992");
				throw new TxException("Terminal parameters are latest!");
			}

			// Example: 12 parameters and the terminal received 5, so this request starts at record
			// 6.
			startRecNo = tReceiveCnt + 1;
			paramDtlArray = getParameters(ctx, merchId, termId, hParamVer, startRecNo);

		}
		else
		{
			// start from 1 ;
			tReceiveCnt = 0;
			// get parameter ver no & version data from DB
			// per merchantId, termId and versNo, field RECNO.
			paramDtlArray = getParameters(ctx, merchId, termId, hParamVer, startRecNo);
		}

		ctx.setParametersDtl(paramDtlArray);

		// set end record number
		endRecNo = startRecNo + paramDtlArray.length - 1;

		// set record number to context
		pInfo.setStartRecNo(startRecNo);
		pInfo.setReceiveCnt(tReceiveCnt);
		pInfo.setEndRecNo(endRecNo);
	}

	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException
	{
		return true;
	}

	protected ParametersDtl[] getParameters(LMSContext ctx, String merchId, String termId, String hParamVer,
			int startRecNo) throws SQLException, TxException
	{
		String hostDate = ctx.getHostDate();
		String hostTime = ctx.getHostTime();
		ParametersDtl[] ret = null;
		String sql = "select TAG, SERNO, VALUE " + "from TB_TERM_PAR_VER "
				+ "where MERCH_ID = ? and TERM_ID = ? and VERNO = ? and RECNO between ? and ? " + "order by RECNO";
		Vector<String> params = new Vector<String>();
		params.add(merchId);
		params.add(termId);
		params.add(hParamVer);
		params.add(ISOUtil.padLeft(Integer.toString(startRecNo), RecNoStrLen, '0'));
		// The upper bound spans exactly getMaxParameters() records: with a maximum of 10 and start
		// 6, the range is "0006" to "0015".
		params.add(ISOUtil
				.padLeft(Integer.toString((startRecNo + LMSContext.getMaxParameters() - 1)), RecNoStrLen, '0'));

		Vector result = DbUtil.select(sql, params, ctx.getConnection());

		if (result != null && result.size() > 0)
		{
			ret = new ParametersDtl[result.size()];
			Vector tmp = null;
			String tmpTag = null;
			for (int i = 0; i < result.size(); i++)
			{
				tmp = (Vector) result.get(i);
				if (tmp != null)
				{
					ret[i] = new ParametersDtl();
					tmpTag = (String) tmp.get(0);

					// Only the last two characters of the stored tag are kept, e.g. "DFE1" becomes
					// "E1"; tags of two characters or fewer pass through unchanged.
					if (tmpTag != null && tmpTag.length() > 2)
					{
						tmpTag = tmpTag.substring(tmpTag.length() - 2);
					}
					logger.debug("Tag = " + tmpTag);

					ret[i].setTag(tmpTag);
					ret[i].setSerNo((String) tmp.get(1));

					if (tmpTag.equals("E1"))
					{
						BerTLV tlv = ctx.getLMSMsg();
						// The batch number the terminal sent in the request, read as a hex string,
						// is compared below with the host's highest batch with STATUS '1'.
						String edcBatchNo = tlv.getHexStr(LMSTag.BatchNumber);

						// Only batch numbers whose first character is a digit count, so MAX ranges
						// over values that Integer.parseInt below can read as numbers.
						sql = "select max(BATCH_NO) from TB_TERM_BATCH where MERCH_ID = ? and TERM_ID = ? and STATUS = '1' "
								+ "and (substr(BATCH_NO, 1, 1)>='0' and substr(BATCH_NO, 1, 1)<='9')";
						params.clear();
						params.add(merchId);
						params.add(termId);
						String batchNo = DbUtil.getString(sql, params, ctx.getConnection());
						if (batchNo != null && batchNo.length() > 0)
						{
							int batchNoLen = batchNo.length();
							int currentBatchNo = 0;
							int currentEdcBatchNo = 0;
							currentBatchNo = Integer.parseInt(batchNo);
							currentEdcBatchNo = Integer.parseInt(edcBatchNo);

							// Example: the host max is "000123". If the terminal sent 125, the
							// terminal's value is used. If it sent 120, the host max plus one
							// gives "000124", padded to the width of the stored number.
							if (currentEdcBatchNo >= currentBatchNo)
							{
								batchNo = edcBatchNo;
							}
							else
							{
								// A host max of 999999 would give 1000000, so the number wraps to
								// "1", which is later padded to "000001".
								if (currentBatchNo + 1 > MaxBatchNo)
								{
									batchNo = "1";
								}
								else
								{
									batchNo = ISOUtil.padLeft(Integer.toString(currentBatchNo + 1), batchNoLen, '0');
								}
							}
						}
						else
						{
							// No qualifying batch row exists for this terminal, so numbering
							// starts at batch 1.
							batchNo = "1";
						}
						// Each branch ends here padded to six digits, e.g. "1" becomes "000001".
						ret[i].setValue(ISOUtil.padLeft(batchNo, BatchNoLen, '0'));
					}
					else if (tmpTag.equals("E2"))
					{
						// E2 is filled with the host date followed by the host time instead of the
						// stored value.
						ret[i].setValue(hostDate + hostTime);
					}
					else
					{
						ret[i].setValue((String) tmp.get(2));
					}
				}
			}
			return ret;
		}
		else
		{
			// No rows in the requested range gives result code 1991 and a TxException, so doAction
			// never computes an end record from an empty array.
			ctx.setRcode("1991");
			throw new TxException("Parameters not exist!");
		}
	}
}
