/*
 * Chooses the next slice of the host blacklist to send to a terminal. doAction compares the
 * terminal's blacklist version, date and total count, read from TagDF65 and TagFF64 in the
 * request, with the host BlacklistInfo already on the context. If they match, it resumes after the
 * records the terminal says it received; otherwise it restarts at record 1. getBlacklistDataDtl
 * loads up to 20 records for the acquirer and version. doAction stores them on the context and
 * writes the start, end and received counts back into the same BlacklistInfo, which
 * UpdateBlacklistDownload reads later.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.download;

import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.util.BlacklistDataDtl;
import tw.com.jaltetix.core.cp.online.loyalty.util.BlacklistInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagDF65;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.TagFF64;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.ISOUtil;

public class ProcessBlacklistDownload implements IBizAction
{

	private static final Logger logger = Logger.getLogger(ProcessBlacklistDownload.class);

	/**
	 * Record numbers are bound as zero-padded four-character strings, e.g. 7 becomes "0007".
	 */
	private static final int RecNoStrLen = 4;

	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException
	{
		return true;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException
	{
		int startRecNo = 1;
		int endRecNo = 1;

		BlacklistDataDtl[] blacklistDtl = null;
		//取得收到的資料TAG
		BerTLV tlv = ctx.getLMSMsg();
		TagFF64 tagFF64 = new TagFF64(tlv.getHexStr(LMSTag.UploadDownloadController));
		TagDF65 tBinfo = new TagDF65(tlv.getHexStr(57189));
		int tTotalCnt = tagFF64.getTotalCnt();
		int tReceiveCnt = tagFF64.getReceiveCnt();
		logger.debug("tReceiveCnt = " + tReceiveCnt);
		//取得hosttag里blacklistInfo
		BlacklistInfo hBinfo = ctx.getBlacklistInfo();

		//從Request取得acqMemId
		String acqMemId = ctx.getAcquireInfo().getMemId();

		//比較hosttag里Blacklist資料與收到的TTM資料的版本是否一致
		if (hBinfo.getBlacklistVer().equals(tBinfo.getBlacklistVer())
				&& hBinfo.getBlacklistDate().equals(tBinfo.getBlacklistDate())
				&& hBinfo.getTotalNumOfBlacklist().intValue() == tTotalCnt)
		{
			// Same version, and the terminal already holds every record: nothing is left to send,
			// so result code 1992 is set and the transaction stops.
			if (hBinfo.getTotalNumOfBlacklist().intValue() == tReceiveCnt)
			{
				//set err code and throw tx exception
				ctx.setRcode("1992");
				throw new TxException("Host blacklist equal terminal blacklist !");
			}
			// Example: the terminal received 20 of 50 records, so this slice starts at record 21.
			startRecNo = tReceiveCnt + 1;

			blacklistDtl = getBlacklistDataDtl(ctx, acqMemId, hBinfo.getBlacklistVer(), startRecNo);
		}
		else
		{
			//若不一致,一切重來
			tReceiveCnt = 0;

			// startRecNo is still 1 here, so the list is sent from the beginning and the received
			// count written back is 0.
			blacklistDtl = getBlacklistDataDtl(ctx, acqMemId, hBinfo.getBlacklistVer(), startRecNo);
		}

		ctx.setBlacklistDtl(blacklistDtl);
		// Example: start 21 with 20 rows returned gives end 40; a final slice of 10 rows starting
		// at 41 gives end 50.
		endRecNo = startRecNo + (blacklistDtl.length - 1);

		hBinfo.setStartRecNo(startRecNo);
		hBinfo.setEndRecNo(endRecNo);
		hBinfo.setReceiveCnt(tReceiveCnt);
	}

	protected BlacklistDataDtl[] getBlacklistDataDtl(LMSContext ctx, String acqMemId, String hBlackVer, int startRecNo)
			throws SQLException, TxException
	{

		String sql = "select CARD_NO, EXPIRY_DATE " + "from TB_BLACKLIST_DTL "
				+ "where ACQ_MEM_ID = ? and BLACK_VER = ? and RECNO between ? and ? " + "order by RECNO";
		Vector<String> params = new Vector<String>();
		params.add(acqMemId);
		params.add(hBlackVer);
		// Start 21 binds the RECNO range "0021" through "0040".
		params.add(ISOUtil.padLeft(Integer.toString(startRecNo), RecNoStrLen, '0'));
		// fetch at most 20 records per download
		params.add(ISOUtil.padLeft(Integer.toString(startRecNo + 19), RecNoStrLen, '0'));
		Vector result = DbUtil.select(sql, params, ctx.getConnection());

		// construct blacklist detail data
		if (result != null && result.size() > 0)
		{
			// The array is sized to the rows actually returned, so its length, not 20, is what
			// doAction uses for the end record number.
			BlacklistDataDtl[] ret = new BlacklistDataDtl[result.size()];
			Vector tmp = null;
			for (int i = 0; i < result.size(); i++)
			{
				tmp = (Vector) result.get(i);
				if (tmp != null)
				{
					ret[i] = new BlacklistDataDtl();
					ret[i].setCardNo((String) tmp.get(0));
					ret[i].setExpiryDate((String) tmp.get(1));
				}
			}
			return ret;
		}
		else
		{
			// An empty slice is treated as missing host data, with result code 1991 and a
			// TxException, so doAction never sees an empty array.
			ctx.setRcode("1991");
			throw new TxException("Host blacklist DTL is empty !");
		}
	}
}
