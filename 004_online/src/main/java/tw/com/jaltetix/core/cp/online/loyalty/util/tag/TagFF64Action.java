/*
 * Fills tag FF64 for a batch download from the context's blacklist info, or from its parameters
 * info when that is null. It writes TagFF64's 16-character text into the context's LMS message.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.BlacklistInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.ParametersInfo;
import tw.com.jaltetix.iso.field.BerTLV;

/**
 * <P>FF64	批次下載資料總筆數、目前下載資料起始值、接收資料筆數、本次送回資料筆數
 * 格式：第1--4 byte：批次下載的資料總筆數，不足位數前面補0
 * 		 第5--8 byte：目前下載資料的起始值
 *       第9--12byte：接收營業端資料筆數
 *       第13--16byte：本次送回資料筆數
 *
 */
public class TagFF64Action implements ITagAction {

	private static final Logger logger = Logger.getLogger(TagFF64Action.class);
	   
	public void addTag(LMSContext respCtx, BerTLV respTlv) throws SQLException, TxException 
	{
		int startRecNo = 0;
		int tReceiveCnt = 0;
		int endRecNo=0;
		int totCnt=0;
		BlacklistInfo bInfo = respCtx.getBlacklistInfo();
		ParametersInfo pInfo = respCtx.getParametersInfo();
		// Blacklist info takes priority over parameters info; when both are null, all inputs stay
		// 0.
		if(bInfo!=null){
			startRecNo = bInfo.getStartRecNo();
			tReceiveCnt = bInfo.getReceiveCnt();
			endRecNo=bInfo.getEndRecNo();
			totCnt=bInfo.getTotalNumOfBlacklist().intValue();
		}
		else if(pInfo!=null){
			startRecNo=pInfo.getStartRecNo();
			tReceiveCnt=pInfo.getReceiveCnt();
			endRecNo=pInfo.getEndRecNo();
			totCnt=pInfo.getTotalCntOfParam();
		}
		
		TagFF64 tagFF64 = new TagFF64();
        tagFF64.setTotalCnt(totCnt);
        // The send field carries the start record number.
        tagFF64.setSendCnt(startRecNo);
        tagFF64.setReceiveCnt(tReceiveCnt);
        // The record count is the inclusive span: start 101 and end 120 give 20. With no info at
        // all, 0 - 0 + 1 yields 1.
        tagFF64.setRecordCnt(endRecNo-startRecNo+1);
        
        respCtx.getLMSMsg().addHexStr(0xFF64, tagFF64.toTag());
	}
}
