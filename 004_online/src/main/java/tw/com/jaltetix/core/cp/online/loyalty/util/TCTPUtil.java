package tw.com.jaltetix.core.cp.online.loyalty.util;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.campaign.UsefulAPI;
import tw.com.jaltetix.core.cp.common.hsm.HsmAdapter;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.AwardCouponList;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.Points;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsResponse;
import tw.com.jaltetix.core.cp.online.loyalty.util.tag.PointsResponseList;
import tw.com.jaltetix.core.service.hsm.HsmResult;
import tw.com.jaltetix.core.service.hsm.HsmService;
import tw.com.jaltetix.util.Calc;
import tw.com.jaltetix.util.ISOUtil;

public class TCTPUtil {

	/*
	 *  Static parameters
	 */
    //  Log4J
    private static final Logger logger = Logger.getLogger(TCTPUtil.class);
    //  HsmAdapter for using HSM
    private static HsmAdapter hsmAdapter = new HsmAdapter(HsmService.getHsmService());
    /*
     *
     * Static Key ID Definition
     */
    public static final String PROOF_KEYID="00000000010499";
    public static final String CREDIT_KEYID="00000000010299";
    public static final String INITIAL_KEYID="00000000010099";
    public static final String ZCMK_KEYID="00000000010A99";
    public static final String SAMIK_KEYID = "00000000059999";
    
    // Initial Vector (IV) Strings
    public static final String IV_0 = "0000000000000000";
    public static final String IV_1 = "8877665544332211";

	/**
	 * Util method for ASC to BCD
	 * 
	 * @param s
	 * @return
	 */
	public static byte[] pack(String s) {
		return ISOUtil.hex2byte(s);
	}

	/**
	 * Util method for BCD to ASC
	 * 
	 * @param packedString
	 * @return
	 */
	public static String unpack(byte[] packedString) {
		return ISOUtil.hexString(packedString);
	}

	/**
	 * Get the DiversifyData
	 * 
	 * @param cardNo
	 * @return DiversifyData
	 */
	public static String myGenerateDiversifyData(String cardNo) {

	    /* Get the correct cardString */
		String tmpCardNo;
		int cardNoLength = cardNo.length();
		String zeroString = "0000000000000000";
		// The card number is cut or padded to exactly 16 hex digits. Keeping the last 16 when it
		// is longer means two cards that differ only in their leading digits get the same
		// diversify data.
		if (cardNoLength == 16) {
			tmpCardNo = cardNo;
		}else if(cardNoLength > 16){
			tmpCardNo = cardNo.substring(cardNoLength - 16);
		}else{
            // length < 16: pad left with 0 up to 16
			tmpCardNo = zeroString.substring(0, 16 - cardNoLength).concat(cardNo);
		}

		/* Inversion the correct cardString */
		StringBuffer inversionOfTmpCardNo1 = new StringBuffer();
		int tmp;
		for (int i = 0; i < tmpCardNo.length(); i++) {
			try {
				// Non-hex characters make parseInt throw and are skipped without output, so the
				// inverted half then comes out shorter than 16 characters.
				tmp = Integer.parseInt("" + tmpCardNo.charAt(i), 16);
				tmp = (tmp ^ 0x0F);
				inversionOfTmpCardNo1.append(Integer.toHexString(tmp).toUpperCase());
			} catch (Exception e) {
			}
		}
		String inversionOfTmpCardNo =  inversionOfTmpCardNo1.toString();
		
		/* Total result */
		return tmpCardNo + inversionOfTmpCardNo;
	}

	/**
	 * Call HSM for generate TP
	 * 
	 * @param tpInfo
	 *            [cardNo | termDateTime | atc ]
	 * @return boolean [call HSM succeeded or not]
	 */
	public static boolean generateTp(TPInfo tpInfo, KeyInfo keyInfo) {
		logger.debug(tpInfo);
		boolean retFlag = true;

		// Get the DiversifyData
		String diversifyData = myGenerateDiversifyData(tpInfo.getCardNo());
		logger.debug("diversifyData = " + diversifyData);
		// Get the InputData
		String yymmddHHMMss = tpInfo.getTermDateTime().substring(2);
	    StringBuffer tmpTermDateTime = new StringBuffer();
		// Each digit d of YYMMDDhhmmss becomes "3d", its ASCII code in hex. So 12 digits give 24
		// hex characters, and with the 8-digit ATC the input is 32 hex characters, or 16 bytes.
		for (int i = 0; i < yymmddHHMMss.length() * 2; i++){
			if (i % 2 == 0) {
				tmpTermDateTime.append("3");
			} else {
				tmpTermDateTime.append(yymmddHHMMss.charAt(i / 2));
			}
		}
		int intAtc = UsefulAPI.stringToInt(tpInfo.getAtc());
		// The ATC is signed as 8 hex digits (4 bytes), so an ATC of 10 becomes "0000000a".
		// toHexString gives lowercase letters.
		String atcInHex = ISOUtil.padLeft(Integer.toHexString(intAtc), 8,'0');
		String inputData = atcInHex + tmpTermDateTime;
		logger.debug("inputData = " + inputData);
		// Get the child ID of keyID
        String keyId = keyInfo.getKeyGroupId() + "0104" + keyInfo.getKeyVersion();
        logger.debug("keyId = " + keyId);

		// Call HSM for generate TP
        HsmResult hsmResult = hsmAdapter.GenerateMAC_1(3, keyId, diversifyData, inputData.length() / 2, inputData, "0000000000000000");
    	int realErrorCode = hsmResult.getValue();
		tpInfo.setRcode(realErrorCode);
		if(realErrorCode == 0){
	        // The TP is the first 8 hex characters (4 bytes) of the HSM result. The rcode is
	        // stored before the check, so callers can read it on failure too.
	        tpInfo.setTp(hsmResult.getString(0).substring(0,8));
			logger.debug("*********** TP = " +tpInfo.getTp());
		}else{
			retFlag = false;
		}
		return retFlag;
	}


	/**
	 * Call HSM for generate TP version 5.2
	 * 
	 * @param tpInfo
	 *            [cardNo | termDateTime | atc ]
	 * @return boolean [call HSM succeeded or not]
	 */
	public static boolean hyloyalV52GenerateTp(TPInfo tpInfo, KeyInfo keyInfo) {
		logger.debug(tpInfo);
		boolean retFlag = true;

		// Get the DiversifyData
		String diversifyData = myGenerateDiversifyData(tpInfo.getCardNo());
		logger.debug("diversifyData = " + diversifyData);
		// Get the InputData
		int intAtc = UsefulAPI.stringToInt(tpInfo.getAtc());
		String atcInHex = ISOUtil.padLeft(Integer.toHexString(intAtc), 6,'0');
		// Layout: 6 hex digits of ATC, then the terminal date-time as given, then 12 zeros. With a
		// 14-character date-time this makes 6+14+12 = 32 hex characters, or 16 bytes.
		String inputData = atcInHex + tpInfo.getTermDateTime() + "000000000000" ;
		logger.debug("inputData = " + inputData);
		// Get the child ID of keyID
        String keyId = keyInfo.getKeyGroupId() + "0104" + keyInfo.getKeyVersion();
        logger.debug("keyId = " + keyId);

		// Call HSM for generate TP
        HsmResult hsmResult = hsmAdapter.GenerateMAC_1(3, keyId, diversifyData, inputData.length() / 2, inputData, "0000000000000000");
    	int realErrorCode = hsmResult.getValue();
		tpInfo.setRcode(realErrorCode);
		if(realErrorCode == 0){
	        tpInfo.setTp(hsmResult.getString(0).substring(0,8));
			logger.debug("*********** TP = " +hsmResult.getString(0).substring(0,8));
		}else{
			retFlag = false;
		}
		return retFlag;
	}



	/**
	 * Call HSM for generate TC For Chip Point
	 * 
	 * @param tcInfo
	 *            [cardNo | atc | terminalId | hostDateTime | tagFF3AList]
	 * @return boolean [call HSM succeeded or not]
	 */
	public static boolean generateTcForChipPoint(TCInfo tcInfo, KeyInfo keyInfo) {
		logger.debug(tcInfo);
		boolean retFlag = true;
		
		// Get the DiversifyData
		String diversifyData = myGenerateDiversifyData(tcInfo.getCardNo());
		logger.debug("diversifyData = " + diversifyData);
		// Get the InputData
        PointsResponseList tagFF3AList = tcInfo.getTagFF3AList();
        // With no point records there is nothing to sign. The TC is cleared, the ATC is left
        // unchanged, no HSM call is made, and true is returned.
        if(tagFF3AList == null || tagFF3AList.size() == 0){
        	tcInfo.setTc(null);
        	return true;
        }
        double[] tmpPoints = new double[4];
        for (int i=0; i<tmpPoints.length; i++) {
            tmpPoints[i] = 0d;
        }
        // define points calculation here...
        for (int i = 0; i < tagFF3AList.size(); i++) {
            PointsResponse pointsResponse = tagFF3AList.get(i);
            Points points = pointsResponse.getPoints();
            // these transaction codes add the points, all others subtract them
            switch (pointsResponse.getTxCode()) {
                case 8206:
                case 8208:
                case 8507:
                case 8527:
                case 8707:
                case 8807:
                case 8809:
                case 8817:
                case 8827:
                    tmpPoints[0] = Calc.add(tmpPoints[0], points.getPoint(0));
                    tmpPoints[1] = Calc.add(tmpPoints[1], points.getPoint(1));
                    tmpPoints[2] = Calc.add(tmpPoints[2], points.getPoint(2));
                    tmpPoints[3] = Calc.add(tmpPoints[3], points.getPoint(3));
                    break;
                default:
                    tmpPoints[0] = Calc.sub(tmpPoints[0], points.getPoint(0));
                    tmpPoints[1] = Calc.sub(tmpPoints[1], points.getPoint(1));
                    tmpPoints[2] = Calc.sub(tmpPoints[2], points.getPoint(2));
                    tmpPoints[3] = Calc.sub(tmpPoints[3], points.getPoint(3));
            }
        }//End : for
        Points points = new Points();
        for (int i=0; i<tmpPoints.length; i++) {
        	points.setPoint(i, tmpPoints[i]);
        }

        String tmpPointString = points.toTag();
		long[] longPoints = new long[4];
		for(int i = 0; i < longPoints.length; i++){
	         // toTag is read as four fixed 10-character fields, one per slot, in slot order.
	         longPoints[i] = UsefulAPI.stringToLong(tmpPointString.substring(0+10*i, 0+10*(i+1)));
		}
		
		StringBuffer txInfo = new StringBuffer();
		txInfo.append("00").append(tcInfo.getTerminalId()).append(tcInfo.getHostDateTime());
		for( int i = 0; i < tmpPoints.length; i++ ){
			// Each slot is sent as a 2-digit sign flag ("00" zero, "11" positive, "21" negative),
			// then the amount in 8 hex digits, then a fixed "99991231".
			if(tmpPoints[i] == 0){
				txInfo.append("00");
			}else if (tmpPoints[i] > 0){
				txInfo.append("11");
			}else{
				txInfo.append("21");
			}
			String tmpPointStringInHex = Long.toHexString(longPoints[i]);
			txInfo.append(ISOUtil.padLeft(tmpPointStringInHex, 8, '0'));
			txInfo.append("99991231");
		}				
		// update ATC + 1 for TC
		int intAtc = UsefulAPI.stringToInt(tcInfo.getAtc()) + 1;
		tcInfo.setAtc(ISOUtil.padLeft(intAtc +"", 8, '0'));
		String atcInHex = ISOUtil.padLeft(Integer.toHexString(intAtc), 8,'0');
		// define inputData, combine ATC & txInfo
		String inputData = "80B20000" + atcInHex + txInfo.toString();
		logger.debug("inputData = " + inputData);
		// Get the child ID of keyID
        String keyId = keyInfo.getKeyGroupId() + "0102" + keyInfo.getKeyVersion();
        logger.debug("keyId = " + keyId);

    	// Call HSM for generate Tc
        HsmResult hsmResult = hsmAdapter.GenerateMAC_1(3, keyId, diversifyData, inputData.length() / 2, inputData, "0000000000000000");
    	int realErrorCode = hsmResult.getValue();
		tcInfo.setRcode(realErrorCode);
		if(realErrorCode == 0){
			tcInfo.setTc(hsmResult.getString(0));
			logger.debug("*********** Tc For ChipPoint = " +hsmResult.getString(0));
		}else{
			retFlag = false;
		}
		return retFlag;
	}

    
	/**
	 * Call HSM for generate TC For Chip Point version 5.2
	 * 
	 * @param tcInfo
	 *            [cardNo | atc | fileID | terminalId | hostDateTime | tagFF3AList]
	 * @return boolean [call HSM succeeded or not]
	 */
	public static boolean hyloyalV52GenerateTcForChipPoint(TCInfo tcInfo, KeyInfo keyInfo) {
		logger.debug(tcInfo);
		boolean retFlag = true;
		
		// Get the DiversifyData
		String diversifyData = myGenerateDiversifyData(tcInfo.getCardNo());
		logger.debug("diversifyData = " + diversifyData);
		// Get the InputData
        PointsResponseList tagFF3AList = tcInfo.getTagFF3AList();
        if(tagFF3AList == null || tagFF3AList.size() == 0){
        	tcInfo.setTc(null);
        	return true;
        }
        double[] tmpPoints = new double[4];
        for (int i=0; i<tmpPoints.length; i++) {
            tmpPoints[i] = 0d;
        }
        // define points calculation here...
        int pointIndex;
        String keyType;
		// File "01" uses point slots 0–3 and key type "0102". Any other file ID uses slots 4–7 and
		// key type "0108". keyType is local to this call, and the key ID below
		// is built from it.
		if( tcInfo.getFileID().equals("01")){
			pointIndex = 0;
			keyType = "0102" ;
		}else{
			pointIndex = 1;	
			keyType = "0108";
		}
        boolean[] point_expiry_date_valid_flag = new boolean[4];
        String[] point_expiry_date = {"00000000","00000000","00000000","00000000"};
        for (int i = 0; i < tagFF3AList.size(); i++) {
            PointsResponse pointsResponse = tagFF3AList.get(i);
            Points points = pointsResponse.getPoints();
            // take the expiry date of the first positive point of each slot
            for (int j = 0 ; j< 4;j++ ){
            	// Only the first record with a positive amount in a slot sets that slot's expiry
            	// date. Later records never overwrite it. A slot with no positive record keeps
            	// "00000000".
            	if( points.getPoint(j+4*pointIndex) > 0d )
            		if(point_expiry_date_valid_flag[j] == false){
            			point_expiry_date[j] = pointsResponse.getDates().getDate(j+4*pointIndex);
    					point_expiry_date_valid_flag[j] = true;
            		}
            }
            
            // these transaction codes add the points, all others subtract them
            switch (pointsResponse.getTxCode()) {
                case 8206:
                case 8208:
                case 8507:
                case 8527:
                case 8707:
                case 8807:
                case 8809:
                case 8817:
                case 8827:
                    tmpPoints[0] = Calc.add(tmpPoints[0], points.getPoint(0+4*pointIndex));
                    tmpPoints[1] = Calc.add(tmpPoints[1], points.getPoint(1+4*pointIndex));
                    tmpPoints[2] = Calc.add(tmpPoints[2], points.getPoint(2+4*pointIndex));
                    tmpPoints[3] = Calc.add(tmpPoints[3], points.getPoint(3+4*pointIndex));
                    break;
                default:
                    tmpPoints[0] = Calc.sub(tmpPoints[0], points.getPoint(0+4*pointIndex));
                    tmpPoints[1] = Calc.sub(tmpPoints[1], points.getPoint(1+4*pointIndex));
                    tmpPoints[2] = Calc.sub(tmpPoints[2], points.getPoint(2+4*pointIndex));
                    tmpPoints[3] = Calc.sub(tmpPoints[3], points.getPoint(3+4*pointIndex));
            }
        }//End : for
        Points points = new Points();
        for (int i=0; i<tmpPoints.length; i++) {
        	points.setPoint(i, tmpPoints[i]);
        }


        String tmpPointString = points.toTag();
		long[] longPoints = new long[4];
		for(int i = 0; i < longPoints.length; i++){
	         // The amount is divided by 100 with integer division before it is encoded. A field
	         // reading 12345 gives 123, which is sent as "00007b" in 6 hex digits.
	         longPoints[i] = UsefulAPI.stringToLong(tmpPointString.substring(0+10*i, 0+10*(i+1)))/100;
		}

		StringBuffer txInfo = new StringBuffer();
		txInfo.append("00").append(tcInfo.getTerminalId()).append(tcInfo.getHostDateTime());
		for( int i = 0; i < tmpPoints.length; i++ ){
			
			// A slot whose net is zero always sends "00000000" as its expiry date, even if some
			// record set a date for it.
			if(tmpPoints[i] == 0){
				txInfo.append("00");
				point_expiry_date[i] = "00000000";
			}else if (tmpPoints[i] > 0){
				txInfo.append("11");
			}else{
				txInfo.append("21");
			}
				String tmpPointStringInHex = Long.toHexString(longPoints[i]);
				txInfo.append(ISOUtil.padLeft(tmpPointStringInHex, 6, '0'));
				txInfo.append(point_expiry_date[i]);  // Point Expire Date
		}				
		// update ATC + 1 for TC
		int intAtc = UsefulAPI.stringToInt(tcInfo.getAtc()) + 1;
		tcInfo.setAtc(ISOUtil.padLeft(intAtc +"", 8, '0'));

		String atcInHex = ISOUtil.padLeft(Integer.toHexString(intAtc), 6,'0');
		
		// define inputData, combine ATC & txInfo
		String inputData = "80B200"+tcInfo.getFileID()+atcInHex + tcInfo.getFileID()+ txInfo.toString() + "00000000" ;
		logger.debug("inputData = " + inputData);
		// Get the child ID of keyID
        String keyId = keyInfo.getKeyGroupId() + keyType + keyInfo.getKeyVersion();
        logger.debug("keyId = " + keyId);

    	// Call HSM for generate Tc
        HsmResult hsmResult = hsmAdapter.GenerateMAC_1(3, keyId, diversifyData, inputData.length() / 2, inputData, "0000000000000000");
    	int realErrorCode = hsmResult.getValue();
		tcInfo.setRcode(realErrorCode);
		if(realErrorCode == 0){
			tcInfo.setTc(hsmResult.getString(0));
			logger.debug("*********** Tc For ChipPoint = " +hsmResult.getString(0));
		}else{
			retFlag = false;
		}
		return retFlag;
	}



	
	/**
	 *  Calculate the TC for Coupon to Chip if in Online Mode
	 *  
	 *	@param tcInfo
	 *            [cardNo | atc | hostDateTime | tagFF3BList]
	 *  @return  boolean [call HSM succeeded or not]
	 */
	public static boolean generateTcForChipCoupon(TCInfo tcInfo, KeyInfo keyInfo) {
		logger.debug(tcInfo);
		boolean retFlag = true;
		String inputData;

		// Get the DiversifyData
		String diversifyData = myGenerateDiversifyData(tcInfo.getCardNo());
		logger.debug("diversifyData = " + diversifyData);
	    
		// Get the InputData
        AwardCouponList tagFF3BList = tcInfo.getTagFF3BList();
        // With no coupon records the TC is cleared, the ATC is left unchanged, no HSM call is
        // made, and true is returned.
        if(tagFF3BList==null || tagFF3BList.size()==0){
        	tcInfo.setTc(null);
        	return true;
        }

        // Count award and redeem coupons and build coupon_info { coupon_info includes id+valid_start_date+valid_end_date+qty }
        int awardCouponCount = 0 , redeemCouponCount = 0; 
        StringBuffer coupon_info = new StringBuffer();
        for (int i = 0; i < tagFF3BList.size(); i++) {
        	AwardCoupon couponResponse = tagFF3BList.get(i);
        	// These are the same award codes as in the point methods. Every other code counts as a
        	// redeem. Each coupon adds 1 to a count whatever its quantity.
        	if(couponResponse.getTxCode() == 8817 || couponResponse.getTxCode() == 8807 
        			|| couponResponse.getTxCode() == 8507 || couponResponse.getTxCode() == 8206 
        			|| couponResponse.getTxCode() == 8208 || couponResponse.getTxCode() == 8809 
        			|| couponResponse.getTxCode() == 8527 || couponResponse.getTxCode() == 8707 
        			|| couponResponse.getTxCode() == 8827){
        		awardCouponCount = awardCouponCount + 1;
        	}else{
        		redeemCouponCount = redeemCouponCount + 1;
        	}
    		
        	coupon_info.append(couponResponse.getId());
    		// Dates are taken as YYYYMMDD and characters 2–8 (YYMMDD) are kept, so each date must
    		// be at least 8 characters long.
    		coupon_info.append(couponResponse.getStartDate().substring(2, 8));  // YYYY   YY
    		coupon_info.append(couponResponse.getEndDate().substring(2, 8)); 
    		// The quantity is scaled by 100 and truncated by the int cast. A quantity of 1.5
    		// becomes 150, sent as "00000096", and 0.333 becomes 33.
    		int tempQty = (int)(couponResponse.getQty() * 100);
    		String tempQtyInHex = ISOUtil.padLeft(Integer.toHexString(tempQty) , 8 , '0');
    		coupon_info.append(tempQtyInHex);
        }
        
        // update ATC + 1 for TC
		int intAtc = UsefulAPI.stringToInt(tcInfo.getAtc()) + 1;
		tcInfo.setAtc(ISOUtil.padLeft(intAtc +"", 8, '0'));
		String atcInHex = ISOUtil.padLeft(Integer.toHexString(intAtc), 8,'0');
		
		
		// the counts are numbers of vouchers, the qty is not taken into account
		StringBuffer tempInputData = new StringBuffer();
		tempInputData.append("80C2");
		logger.debug("awardCouponCount = "+ awardCouponCount);
		logger.debug("redeemCouponCount = "+ redeemCouponCount);
		// Each count takes 2 hex digits, so the layout holds for 0 to 255 coupons of each kind.
		tempInputData.append(ISOUtil.padLeft(Integer.toHexString(awardCouponCount), 2,'0'));	
		tempInputData.append(ISOUtil.padLeft(Integer.toHexString(redeemCouponCount), 2,'0'));
		tempInputData.append(atcInHex);
		tempInputData.append(tcInfo.getHostDateTime().substring(2,8)); // YYYY   YY
		tempInputData.append(coupon_info.toString());
		
		inputData = tempInputData.toString();
		int inputDataLength = inputData.length();
		logger.debug("inputDataLength = " +inputDataLength);
		// The input is padded on the right with '0' to a multiple of 16 hex characters (8 bytes).
		// For example, 50 characters become 64.
		if(inputDataLength%16 != 0){
			inputData = ISOUtil.padRight(inputData, inputDataLength + 16 - inputDataLength%16, '0');
			logger.debug("inputData is padded!!!!! ");
		}
		logger.debug("inputData = " + inputData);
		
		
		
		// Get the child ID of keyID
        String keyId = keyInfo.getKeyGroupId() + "0102" + keyInfo.getKeyVersion();
        logger.debug("keyId = " + keyId);

    	// Call HSM for generate Tc
        HsmResult hsmResult = hsmAdapter.GenerateMAC_1(3, keyId, diversifyData, inputData.length() / 2, inputData, "0000000000000000");
    	int realErrorCode = hsmResult.getValue();
		tcInfo.setRcode(realErrorCode);
		if(realErrorCode == 0){
			tcInfo.setTc(hsmResult.getString(0));
			logger.debug("*********** Tc For ChipCoupon = " +hsmResult.getString(0));
		}else{
			retFlag = false;
		}
		return retFlag;
	}

	
	/**
	 *  Calculate the TC for Coupon to Chip if in Online Mode
	 *  
	 *	@param tcInfo
	 *            [cardNo | atc | fileID | hostDateTime | tagFF3BList]
	 *  @return  boolean [call HSM succeeded or not]
	 */
	public static boolean hyloyalV52GenerateTcForChipCoupon(TCInfo tcInfo, KeyInfo keyInfo) {
		logger.debug(tcInfo);
		boolean retFlag = true;
		String inputData;

		// Get the DiversifyData
		String diversifyData = myGenerateDiversifyData(tcInfo.getCardNo());
		logger.debug("diversifyData = " + diversifyData);
	    
		// Get the InputData
        AwardCouponList tagFF3BList = tcInfo.getTagFF3BList();
        if(tagFF3BList==null || tagFF3BList.size()==0){
        	tcInfo.setTc(null);
        	return true;
        }

        // Count award and redeem coupons and build coupon_info { coupon_info includes id+valid_start_date+valid_end_date+qty }
        int awardCouponCount = 0 , redeemCouponCount = 0; 
        StringBuffer coupon_info = new StringBuffer();
        for (int i = 0; i < tagFF3BList.size(); i++) {
        	AwardCoupon couponResponse = tagFF3BList.get(i);
        	
        	// file 01 only takes coupons whose id starts with '6'
      	  if( tcInfo.getFileID().equals("01") && couponResponse.getId().charAt(0) != '6' ){
      		  continue;	
      		}// file 02 only takes coupons whose id starts with '9'
      	  if( tcInfo.getFileID().equals("02") && couponResponse.getId().charAt(0) != '9' ){
      		  continue;		
      		}
        	if(couponResponse.getTxCode() == 8817 || couponResponse.getTxCode() == 8807 
        			|| couponResponse.getTxCode() == 8507 || couponResponse.getTxCode() == 8206 
        			|| couponResponse.getTxCode() == 8208 || couponResponse.getTxCode() == 8809 
        			|| couponResponse.getTxCode() == 8527 || couponResponse.getTxCode() == 8707 
        			|| couponResponse.getTxCode() == 8827){
        		awardCouponCount = awardCouponCount + 1;
        	}else{
        		redeemCouponCount = redeemCouponCount + 1;
        	}
    		
        	coupon_info.append(couponResponse.getId());
        	// date as YY + day of year (DDD)
        	String DDD = String.format("%03d" ,UsefulAPI.getDayOfYear(couponResponse.getStartDate())); 
    		coupon_info.append(couponResponse.getStartDate().substring(2, 4) + DDD);  // YYYY   YY
    		DDD = String.format("%03d" ,UsefulAPI.getDayOfYear(couponResponse.getEndDate())); 
    		coupon_info.append(couponResponse.getEndDate().substring(2, 4) + DDD);
    		// In this version the quantity is truncated to a whole number and not scaled.
    		// Fractional quantities lose their fraction.
    		int tempQty = (int)(couponResponse.getQty());

    		String tempQtyInHex = ISOUtil.padLeft(Integer.toHexString(tempQty) , 6 , '0');
    		coupon_info.append(tempQtyInHex);  
        }
        
        // ATC + 1 for TC
		int intAtc = UsefulAPI.stringToInt(tcInfo.getAtc()) + 1;
		String atcInHex = ISOUtil.padLeft(Integer.toHexString(intAtc), 6,'0');
		
		
		// the counts are numbers of vouchers, the qty is not taken into account
		StringBuffer tempInputData = new StringBuffer();
		tempInputData.append("80C2");
		logger.debug("awardCouponCount = "+ awardCouponCount);
		logger.debug("redeemCouponCount = "+ redeemCouponCount);
		// Each count takes one hex digit, so the layout holds for 0 to 15 coupons of each kind.
		tempInputData.append(ISOUtil.padLeft(Integer.toHexString(awardCouponCount), 1,'0'));	
		tempInputData.append(ISOUtil.padLeft(Integer.toHexString(redeemCouponCount), 1,'0'));
		// The file ID sits on both sides of the ATC, as in the point TC.
		tempInputData.append(tcInfo.getFileID());        //for coupon
		tempInputData.append(atcInHex);
		tempInputData.append(tcInfo.getFileID());		// for coupon		
		// host date with day of year (DDD)
		String DDD = String.format("%03d" ,UsefulAPI.getDayOfYear(tcInfo.getHostDateTime().substring(0,8))); 
		tempInputData.append(tcInfo.getHostDateTime().substring(1,4) + DDD);
		tempInputData.append(coupon_info.toString());
		
		inputData = tempInputData.toString();
		int inputDataLength = inputData.length();
		logger.debug("inputDataLength = " +inputDataLength);
		if(inputDataLength%16 != 0){
			inputData = ISOUtil.padRight(inputData, inputDataLength + 16 - inputDataLength%16, '0');
			logger.debug("inputData is padded!!!!! ");
		}
		logger.debug("inputData = " + inputData);
		
		
		
		// Get the child ID of keyID
		String keyType;
		if(tcInfo.getFileID().equals("01")){
			keyType = "0102";
		}else{
			keyType = "0108";
		}
        String keyId = keyInfo.getKeyGroupId() + keyType + keyInfo.getKeyVersion();// use key type 0102/0108
        logger.debug("keyId = " + keyId);

    	// Call HSM for generate Tc
        HsmResult hsmResult = hsmAdapter.GenerateMAC_1(3, keyId, diversifyData, inputData.length() / 2, inputData, "0000000000000000");
    	int realErrorCode = hsmResult.getValue();
		tcInfo.setRcode(realErrorCode);
		if(realErrorCode == 0){
			tcInfo.setTc(hsmResult.getString(0));
			logger.debug("*********** Tc For ChipCoupon = " +hsmResult.getString(0));
		}else{
			retFlag = false;
		}
		return retFlag;
	}
	
	
	

	/**
	 *  Calculate the TC if Update Card's Online Date
	 *  
	 *	@param tcInfo
	 *            [cardNo | atc | hostDateTime ]
	 *  @return  boolean [call HSM succeeded or not]
	 */
	public static boolean generateTcForUpdateOnlineDate(TCInfo tcInfo, KeyInfo keyInfo) {
		logger.debug(tcInfo);
		boolean retFlag = true;
		String inputData;

		// Get the DiversifyData
		String diversifyData = myGenerateDiversifyData(tcInfo.getCardNo());
		logger.debug("diversifyData = " + diversifyData);

		// update ATC + 1 for TC
		int intAtc = UsefulAPI.stringToInt(tcInfo.getAtc()) + 1;
		tcInfo.setAtc(ISOUtil.padLeft(intAtc +"", 8, '0'));
		String atcInHex = ISOUtil.padLeft(Integer.toHexString(intAtc), 8,'0');
		
		// define inputData, combine ATC & hostDateTime
		StringBuffer tempInputData = new StringBuffer();
		// Layout: header, 8 hex digits of ATC, the first 8 characters of the host date-time, and 8
		// zeros, which makes 32 hex characters (16 bytes). The key type is "0105".
		tempInputData.append("80AA0400");
		tempInputData.append(atcInHex);
		tempInputData.append(tcInfo.getHostDateTime().substring(0,8));
		tempInputData.append("00000000");
		
		inputData = tempInputData.toString();
		logger.debug("inputData = " + inputData);
		// Get the child ID of keyID
		String keyId = keyInfo.getKeyGroupId() + "0105" + keyInfo.getKeyVersion();
        logger.debug("keyId = " + keyId);

    	// Call HSM for generate Tc
        HsmResult hsmResult = hsmAdapter.GenerateMAC_1(3, keyId, diversifyData, inputData.length() / 2, inputData, "0000000000000000");
    	int realErrorCode = hsmResult.getValue();
		tcInfo.setRcode(realErrorCode);
		if(realErrorCode == 0){
			tcInfo.setTc(hsmResult.getString(0));
			logger.debug("*********** Tc For Update Online Date = " +hsmResult.getString(0));
		}else{
			retFlag = false;
		}
		return retFlag;
	}
	

	/**
	 *  Calculate the TC if Update Card's Online Date
	 *  
	 *	@param tcInfo
	 *            [cardNo | atc | hostDateTime ]
	 *  @return  boolean [call HSM succeeded or not]
	 */
	public static boolean hyloyalV52GenerateTcForUpdateOnlineDate(TCInfo tcInfo, KeyInfo keyInfo) {
		logger.debug(tcInfo);
		boolean retFlag = true;
		String inputData;

		// Get the DiversifyData
		String diversifyData = myGenerateDiversifyData(tcInfo.getCardNo());
		logger.debug("diversifyData = " + diversifyData);

		// ATC + 1 for TC
		int intAtc = UsefulAPI.stringToInt(tcInfo.getAtc()) + 1;
		String atcInHex = ISOUtil.padLeft(Integer.toHexString(intAtc), 6,'0');
		
		// define inputData, combine ATC & hostDateTime
		StringBuffer tempInputData = new StringBuffer();
		tempInputData.append("80AA0400");
		// The 6-digit ATC plus "00" keeps this input at the same 32 hex characters as the older
		// layout.
		tempInputData.append(atcInHex);
		tempInputData.append("00");
		tempInputData.append(tcInfo.getHostDateTime().substring(0,8));
		tempInputData.append("00000000");
		
		inputData = tempInputData.toString();
		logger.debug("tempInputData = " + tempInputData);
		logger.debug("inputData = " + inputData);
		// Get the child ID of keyID
		String keyId = keyInfo.getKeyGroupId() + "0105" + keyInfo.getKeyVersion();
        logger.debug("keyId = " + keyId);

    	// Call HSM for generate Tc
        HsmResult hsmResult = hsmAdapter.GenerateMAC_1(3, keyId, diversifyData, inputData.length() / 2, inputData, "0000000000000000");
    	int realErrorCode = hsmResult.getValue();
		tcInfo.setRcode(realErrorCode);
		if(realErrorCode == 0){
			tcInfo.setTc(hsmResult.getString(0));
			logger.debug("*********** Tc For Update Online Date = " +hsmResult.getString(0));
		}else{
			retFlag = false;
		}
		return retFlag;
	}
	

	
	/**
	 *  Calculate the TC if Update Card's Status 
	 *  
	 *	@param tcInfo
	 *            [cardNo | atc | cardStatus ]
	 *  @return  boolean [call HSM succeeded or not]
	 */
	public static boolean generateTcForUpdateCardStatus(TCInfo tcInfo, KeyInfo keyInfo) {
		logger.debug(tcInfo);
		boolean retFlag = true;
		String inputData;

		// Get the DiversifyData
		String diversifyData = myGenerateDiversifyData(tcInfo.getCardNo());
		logger.debug("diversifyData = " + diversifyData);

		// update ATC + 1 for TC
		int intAtc = UsefulAPI.stringToInt(tcInfo.getAtc()) + 1;
		tcInfo.setAtc(ISOUtil.padLeft(intAtc +"", 8, '0'));
		String atcInHex = ISOUtil.padLeft(Integer.toHexString(intAtc), 8,'0');
		
		// define inputData, combine ATC & cardStatus
		StringBuffer tempInputData = new StringBuffer();
		tempInputData.append("80AA0200");
		tempInputData.append(atcInHex);
		tempInputData.append(tcInfo.getCardStatus());
		// With a 2-character card status this fills 8+8+2+14 = 32 hex characters.
		tempInputData.append("00000000000000");
		
		inputData = tempInputData.toString();
		logger.debug("inputData = " + inputData);
		// Get the child ID of keyID
		String keyId = keyInfo.getKeyGroupId() + "0105" + keyInfo.getKeyVersion();
        logger.debug("keyId = " + keyId);

    	// Call HSM for generate Tc
        HsmResult hsmResult = hsmAdapter.GenerateMAC_1(3, keyId, diversifyData, inputData.length() / 2, inputData, "0000000000000000");
    	int realErrorCode = hsmResult.getValue();
		tcInfo.setRcode(realErrorCode);
		if(realErrorCode == 0){
			tcInfo.setTc(hsmResult.getString(0));
			logger.debug("*********** Tc For Update Card Status = " +hsmResult.getString(0));
		}else{
			retFlag = false;
		}
		return retFlag;
	}

	

	/**
	 *  Calculate the TC for LockCard  
	 *  
	 *	@param tcInfo
	 *            [cardNo | atc ]
	 *  @return  boolean [call HSM succeeded or not]
	 */
	public static boolean generateTcForLockCard(TCInfo tcInfo, KeyInfo keyInfo) {
		logger.debug(tcInfo);
		boolean retFlag = true;
		String inputData;

		// Get the DiversifyData
		String diversifyData = myGenerateDiversifyData(tcInfo.getCardNo());
		logger.debug("diversifyData = " + diversifyData);

		// update ATC + 1 for TC
		int intAtc = UsefulAPI.stringToInt(tcInfo.getAtc()) + 1;
		tcInfo.setAtc(ISOUtil.padLeft(intAtc +"", 8, '0'));
		String atcInHex = ISOUtil.padLeft(Integer.toHexString(intAtc), 8,'0');
		
		// define inputData, combine ATC & lockCard
		StringBuffer tempInputData = new StringBuffer();
		tempInputData.append("80AC0C03");
		tempInputData.append(atcInHex);
		// The card number is padded on the right with 'F' to 20 characters. The whole input is
		// 8+8+20+12 = 48 hex characters, or 24 bytes. The key type is "0103".
		tempInputData.append(ISOUtil.padRight(tcInfo.getCardNo(), 20, 'F'));
		tempInputData.append("000000000000");
		
		inputData = tempInputData.toString();
		logger.debug("inputData = " + inputData);
		// Get the child ID of keyID
		String keyId = keyInfo.getKeyGroupId() + "0103" + keyInfo.getKeyVersion();
        logger.debug("keyId = " + keyId);

    	// Call HSM for generate Tc
        HsmResult hsmResult = hsmAdapter.GenerateMAC_1(3, keyId, diversifyData, inputData.length() / 2, inputData, "0000000000000000");
    	int realErrorCode = hsmResult.getValue();
		tcInfo.setRcode(realErrorCode);
		if(realErrorCode == 0){
			tcInfo.setTc(hsmResult.getString(0));
			logger.debug("*********** Tc For Lock Card = " +hsmResult.getString(0));
		}else{
			retFlag = false;
		}
		return retFlag;
	}


	/**
	 *  Calculate the TC for LockCard version 5.2
	 *  
	 *	@param tcInfo
	 *            [cardNo | atc ]
	 *  @return  boolean [call HSM succeeded or not]
	 */
	public static boolean hyloyalV52GenerateTcForLockCard(TCInfo tcInfo, KeyInfo keyInfo) {
		logger.debug(tcInfo);
		boolean retFlag = true;
		String inputData;

		// Get the DiversifyData
		String diversifyData = myGenerateDiversifyData(tcInfo.getCardNo());
		logger.debug("diversifyData = " + diversifyData);

		// ATC + 1 for TC
		int intAtc = UsefulAPI.stringToInt(tcInfo.getAtc()) + 1;
		String atcInHex = ISOUtil.padLeft(Integer.toHexString(intAtc), 6,'0');
		
		// define inputData, combine ATC & lockCard
		StringBuffer tempInputData = new StringBuffer();
		// This version uses a 6-digit ATC plus "01" in place of the 8-digit ATC, so the total
		// length stays at 48 hex characters.
		tempInputData.append("80AC0C01");
		tempInputData.append(atcInHex);
		tempInputData.append("01");
		tempInputData.append(ISOUtil.padRight(tcInfo.getCardNo(), 20, 'F'));
		tempInputData.append("000000000000");
		
		inputData = tempInputData.toString();
		logger.debug("inputData = " + inputData);
		// Get the child ID of keyID
		String keyId = keyInfo.getKeyGroupId() + "0103" + keyInfo.getKeyVersion();
        logger.debug("keyId = " + keyId);

    	// Call HSM for generate Tc
        HsmResult hsmResult = hsmAdapter.GenerateMAC_1(3, keyId, diversifyData, inputData.length() / 2, inputData, "0000000000000000");
    	int realErrorCode = hsmResult.getValue();
		tcInfo.setRcode(realErrorCode);
		if(realErrorCode == 0){
			tcInfo.setTc(hsmResult.getString(0));
			logger.debug("*********** Tc For Lock Card = " +hsmResult.getString(0));
		}else{
			retFlag = false;
		}
		return retFlag;
	}

	
	/**
	 * Generate tcForHySAMLogOn , and then to verify match with TC got by HySAM
	 *  
	 *	@param sAMLogonInfo
 	 * @return  boolean [call HSM succeeded or not]
 	 */   
	public static boolean generateTcForHySAMLogOn(SAMLogonInfo sAMLogonInfo) {
		logger.debug(sAMLogonInfo);
		boolean retFlag = true;
		String inputData;

		// Get the DiversifyData
		String diversifyData = myGenerateDiversifyData(sAMLogonInfo.getCardNo());
		logger.debug("diversifyData = " + diversifyData);

        // Input data from the TerminalRand and HyRand
		StringBuffer tempInputData = new StringBuffer();
		// The first MAC covers a fixed header followed by the EDC random number and then the SAM
		// random number. The host result must equal the SAM's TC exactly, and String.equals is
		// case-sensitive.
		tempInputData.append("8082000080820000");
		tempInputData.append(sAMLogonInfo.getRandomNoGeneratedByEDC());
		tempInputData.append(sAMLogonInfo.getRandomNoGeneratedBySAM());
		
		inputData = tempInputData.toString();
		logger.debug("inputData = " + inputData);
		
		//get Key
		KeyInfo keyInfo = new KeyInfo();
		keyInfo.setSamId(sAMLogonInfo.getSamID());
		// The key group and version come from a fixed pair, so this key ID is always "00000000" +
		// "0500" + "00" whatever the SAM ID.
		TCTPUtil.getKeyGroupIdKeyVersionFromTbSamPersoLog(keyInfo);

		// Get the child ID of keyID
		String keyId = keyInfo.getKeyGroupId() + "0500" + keyInfo.getKeyVersion();
        logger.debug("keyId = " + keyId);

    	// Call HSM for generate Tc by Host
        HsmResult hsmResult = hsmAdapter.GenerateMAC_1(3, keyId, diversifyData, inputData.length() / 2, inputData, "0000000000000000");
    	int realErrorCode = hsmResult.getValue();
    	// The rcode records only the first HSM call. A failure of the second call shows up only in
    	// the return value.
    	sAMLogonInfo.setRcode(realErrorCode);
		if(realErrorCode == 0){
			logger.debug("*********** Tc By Host= " +hsmResult.getString(0));
			logger.debug("*********** Tc By HySAM= " +sAMLogonInfo.getTcGeneratedBySAM());
			// Verify the correctness of TcGeneratedBySAM and TcGenerateByHost
			if (!hsmResult.getString(0).equals(sAMLogonInfo.getTcGeneratedBySAM())) {
				logger.debug("\n");
				logger.debug("*************Tc from HySAM != Tc By Host*************\n");
				retFlag = false;
			} else {

			    //generate Tc for HySAMLogOn
				String last4DigitsOfSamId = sAMLogonInfo.getSamID().substring(sAMLogonInfo.getSamID().length() - 4);
				StringBuffer tempInputData1 = new StringBuffer();
				tempInputData1.append("8086");
				tempInputData1.append(last4DigitsOfSamId);
				tempInputData1.append("8086");
				tempInputData1.append(last4DigitsOfSamId);
				tempInputData1.append(sAMLogonInfo.getRandomNoGeneratedBySAM());
				tempInputData1.append(sAMLogonInfo.getRandomNoGeneratedByEDC());

				inputData = tempInputData1.toString();
				logger.debug("inputData = " + inputData);

                // Generate TC by message and the key got by samId
				hsmResult = hsmAdapter.GenerateMAC_1(3, keyId, diversifyData, inputData.length() / 2, inputData, "0000000000000000");
				if (hsmResult.getValue() == 0) {
					sAMLogonInfo.setTcGeneratedByHost(hsmResult.getString(0));
					logger.debug("\n");
					logger.debug("*********** Tc for HySAMLogOn = " + hsmResult.getString(0));
				}else{
					logger.debug("\n");
					logger.debug("call HSM fail ");
					retFlag = false;
				}
			}
		}else{
			logger.debug("\n");
			logger.debug("call HSM fail ");
            retFlag = false;
		}
		return retFlag;

	}


    /*
     *  Method for getting KeyGroupIdKeyVersionFromTbSamPersoLog
     */
	public static boolean getKeyGroupIdKeyVersionFromTbSamPersoLog(KeyInfo keyInfo) {
	    
	    boolean ret = true;
	    
            // fixed key group id and key version
            keyInfo.setKeyGroupId("00000000");
            keyInfo.setKeyVersion("00");
	    
	    return ret;
	
	}
	
}
