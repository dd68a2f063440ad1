/*
 * Checks that the transaction's card exists, is unexpired and has a usable status, setting a
 * response code on the context when it does not. The card record is taken from the context or, if
 * absent there, loaded by card number and expiry and stored back so later steps can reuse it.
 * Status 3 passes, status 2 either auto-activates a card whose product has physical spec 4 or
 * fails for configured processing codes, and any other status maps to a status-specific code.
 */
package tw.com.jaltetix.core.cp.online.loyalty.validator;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsDbUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.LmsUtil;
import tw.com.jaltetix.core.cp.online.loyalty.util.Rcode;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.IValidator;
import tw.com.jaltetix.service.db.info.TbCardInfo;
import tw.com.jaltetix.service.db.info.TbCardProductInfo;
import tw.com.jaltetix.util.ArraysUtil;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.ISODate;

public class CardValidator implements IValidator {
    /**
     * Processing codes for which a status-2 card is refused; it stays empty until the setter is
     * called, so by default status-2 cards pass.
     */
    private int[] procCodeNeedActivateCard = new int[]{};
    private static final Logger logger = Logger.getLogger(CardValidator.class);
    public Context validate(Context ctx) {
    	logger.debug("validate CardValidator ");
    	LMSContext lmsctx = (LMSContext)ctx;
    	TbCardInfo cardInfo = lmsctx.getCardInfo();
    	String pan = lmsctx.getLMSCardNbr();
    	String expir = lmsctx.getLMSCardExpirationDate();
    	try {
	    	if (cardInfo == null) {
	    		logger.debug("Start Get Card Info");
	    		long start = Calendar.getInstance().getTimeInMillis();
	    		cardInfo = LmsDbUtil.getCardInfo(pan, expir, lmsctx.getConnection());
	    		logger.debug("Get Card time = " 
	    				+ (Calendar.getInstance().getTimeInMillis() - start));
	    		lmsctx.setCardInfo(cardInfo);
	    	}
	    	if (cardInfo == null) {
	    		ctx.setRcode("1104");
	    		logger.warn("INVALID CARD");
	    	} else {
	    		// Both sides are compared as yyyyMMdd integers with a strict greater-than, so a
	    		// card stays valid through its expiry day and fails from the next day on.
	    		int iDate = Integer.parseInt(ISODate.formatDate(new Date(), "yyyyMMdd"));
	    		int iExpir = Integer.parseInt(expir);
	    		if (iDate > iExpir) {
	    			ctx.setRcode("1105");
	    			logger.warn("EXPIRED CARD");
	    		} else if (cardInfo.getStatus().equals("2")) {
	    			TbCardProductInfo cardProductInfo = lmsctx.getCardProduct();
	    			String pcs = cardProductInfo.getPhysicalCardSpec();
	    			if (pcs != null && pcs.equals("4")) { //虛擬卡號自動啟用.
	    				String curDate = ISODate.formatDate(new Date(), "yyyyMMdd");
	    				String sqlCmd = "Update TB_CARD set ACTIVE_DATE=?, status='3' where card_no=? and expiry_date=?";
	    				Vector<String> params = new Vector<String>();
	    		    	params.add(curDate);
	    		    	params.add(pan);
	    		    	params.add(expir);
	    				// Activation sets TB_CARD to status 3 with today's date and returns at
	    				// once, skipping the processing-code check below.
	    				DbUtil.sqlAction(sqlCmd, params, lmsctx.getConnection());
	    				return ctx;
	    			}
	    			// The processing code is parsed as a decimal integer so it can match the
	    			// entries parsed in the setter.
	    			int key = Integer.parseInt(lmsctx.getLmsPcode());
	    			if (ArraysUtil.contains(procCodeNeedActivateCard, key)) {
	    				ctx.setRcode(Rcode.ILLIGAL_CARD_STATUS_2);
	    				logger.warn("ILLIGAL CARD STATUS = 2");
	    			}
	    		} else if (cardInfo.getStatus().equals("3")) {
	    			// active card: nothing to check
	    		} else {
	    			//Illegal Card Status 狀態碼: cardInfo.getStatus()
	    			ctx.setRcode(LmsUtil.getIlligalCardStatusRcode(cardInfo.getStatus()));
	    			logger.warn("ILLIGAL CARD STATUS");
	    		}
	    	}
    	} catch (SQLException e) {
    		logger.error("", e);
    		ctx.setRcode("1001");
    	}
		return ctx;
	}
    
    public void setProcCodeNeedActivateCard(String pProcCodeNeedActivateCard) {
        procCodeNeedActivateCard = ArraysUtil.toIntArray(pProcCodeNeedActivateCard);
    }
}
