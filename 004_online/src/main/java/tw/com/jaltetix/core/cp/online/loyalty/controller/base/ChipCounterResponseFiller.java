/*
 * Parses the points returned after a chip counter card top-up, carried as hex text in message tag
 * 0xFF3A, into a PointsResponseList stored in the context. The text starts with four 8-character
 * expiry dates, then a 2-character tag and a 2-character hex length. After those come records,
 * each a 4-character transaction code and four 10-character point quantities. Every record shares
 * the same four expiry dates.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizFiller;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Dates;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Points;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsResponse;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsResponseList;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.online.AbstractController;

/**
 * <pre>
 * 計次卡儲值回應資料
 * </pre>
 */
public class ChipCounterResponseFiller implements IBizFiller, IBizAction {
	private static final Logger logger = Logger.getLogger(ChipCounterResponseFiller.class);
	
	public boolean doActionTest(LMSContext ctx) throws SQLException, TxException {
		return true;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx) throws SQLException, TxException {
		logger.debug("doAction");
		doBiz(ctx);
	}

	public void doBiz(LMSContext ctx) throws SQLException, TxException {
		BerTLV tlv = ctx.getLMSMsg();
		
		//晶片計次卡儲值後回傳點數
		String chipPointsResponseArea = tlv.getHexStr(0xFF3A);
		if(chipPointsResponseArea != null && chipPointsResponseArea.length() > 0) {
			logger.debug("chipPointsResponseArea = " + chipPointsResponseArea);
			int totalDataLen = chipPointsResponseArea.length(); //ServerResponseData 總長度
			// Lengths are in characters, half of the written number. At least 32 characters are
			// needed for the four expiry dates; otherwise nothing is stored.
			int minLen = 64 / 2; //最小長度
			int currPos = 0; //當前長度
			if(totalDataLen >= minLen) {		
				int expiryDateLen   = 16 / 2;
				int c1TagLen        = 4  / 2;
				int pointQtyLen     = 20 / 2; 
				int txnCodeLen      = 8  / 2;
				int c1LenLen        = 4  / 2;
			
				//電子錢包(4個)有效期
				String expiryDate1 = chipPointsResponseArea.substring(currPos, currPos += expiryDateLen);
				String expiryDate2 = chipPointsResponseArea.substring(currPos, currPos += expiryDateLen);
				String expiryDate3 = chipPointsResponseArea.substring(currPos, currPos += expiryDateLen);
				String expiryDate4 = chipPointsResponseArea.substring(currPos, currPos += expiryDateLen);
				
			
				// The tag and length must follow the dates; with only the dates present, a warning
				// is logged and no list is stored.
				if(totalDataLen >= (currPos + c1TagLen + c1LenLen)) {
					PointsResponseList pointResponseList = new PointsResponseList();
				
					// The tag value is read only to advance the position and is not checked.
					String c1Tag = chipPointsResponseArea.substring(currPos, currPos += c1TagLen);
					int totalSubDataLen = 0;
					try{
						// The length is a byte count in hex, doubled to get characters: "2C" is 44
						// bytes, or 88 characters, which with 44-character records gives two
						// records. An unparsable length stays 0, so an empty list is stored.
						totalSubDataLen = (Integer.parseInt(chipPointsResponseArea.substring(currPos, currPos += c1LenLen), 16) * 2);
					}catch(NumberFormatException nfe){
						//長度無法解析時視為 0
					}
	
					if(totalSubDataLen > 0) {
						int numLoop = totalSubDataLen / (txnCodeLen + pointQtyLen * 4);

						String tmpPointData = null;
						// Records are counted from the declared length, but each is also checked
						// against the actual text, and the loop stops at the first record that
						// would run past the end.
						for(int i=0; i<numLoop; i++, currPos += txnCodeLen + pointQtyLen * 4) {
							int tmpPos = 0;
							/**{ Check Format */
							if (currPos + (txnCodeLen + pointQtyLen * 4) > totalDataLen) {
								break;
							}
							/** Check Format } */
							
							tmpPointData = chipPointsResponseArea.substring(currPos, (currPos + txnCodeLen + pointQtyLen * 4));
							// The transaction code is parsed as decimal and quantities are divided
							// by 100, so "0000001000" becomes 10.0. A non-numeric field throws
							// NumberFormatException out of doBiz.
							int txnCode = Integer.parseInt(tmpPointData.substring(tmpPos, tmpPos += txnCodeLen));
							double p1Qty = Double.parseDouble(tmpPointData.substring(tmpPos, tmpPos += pointQtyLen)) / 100.00;
							double p2Qty = Double.parseDouble(tmpPointData.substring(tmpPos, tmpPos += pointQtyLen)) / 100.00;
							double p3Qty = Double.parseDouble(tmpPointData.substring(tmpPos, tmpPos += pointQtyLen)) / 100.00;
							double p4Qty = Double.parseDouble(tmpPointData.substring(tmpPos, tmpPos += pointQtyLen)) / 100.00;
						
							Dates dates = new Dates();
							dates.setDate(0, expiryDate1);
							dates.setDate(1, expiryDate2);
							dates.setDate(2, expiryDate3);
							dates.setDate(3, expiryDate4);
							
							Points points = new Points();
							points.setPoint(0, p1Qty);
							points.setPoint(1, p2Qty);
							points.setPoint(2, p3Qty);
							points.setPoint(3, p4Qty);
						
							PointsResponse pointResponse = new PointsResponse();
							pointResponse.setTxCode(txnCode);
							pointResponse.setDates(dates);
							pointResponse.setPoints(points);
							pointResponseList.add(pointResponse);
						}
					
						// Leftover text after the last full record is only logged; the parsed
						// records are still stored.
						if(currPos < totalDataLen) {
							logger.warn("Counter Response Parse Occur Error !");
						}
					}
				
					ctx.setChipCounterResponseList(pointResponseList);
				} else {
					logger.warn("No Data Content!");
				}
			}
		}
	}
}
