package tw.com.jaltetix.core.campaign;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;
import tw.com.jaltetix.util.DbUtil;

public class Award extends Campaign {
	
    static Logger loggerAward = Logger.getLogger(Award.class);

	
	private String allMember; 
	public Vector tableFieldVector1 = null;
	private String awardSqlCmd;    
	

	protected String getFieldOfTbAwardProgRule() {
    	String tmpString = 
    	 "SELECT PROG_ID, RULE_ID, RULE_DESC, MIN_CAL_UNIT_VAL, MAX_CAL_UNIT_VAL, MAX_AMOUNT, CAL_UNIT, AMOUNT_CNT_SINGLE, " +
		 "MIN_ALLOW_CNT_VAL, FIX_MULTIPLE_PERCENT, MULTIPLE_BASIS, MAX_MULTIPLE, PRIORITY, PRODUCT_RANGE, BONUS_CARRY_FLAG " +
		 "FROM TB_AWARD_PROG_RULE " ; 
    	return tmpString;
    }
    
    public void initialAwardOutput(AwardOutput awardOutput) {
    	awardOutput.setAwardContentCnt(0);
    	awardOutput.getAwardContentList().clear();
    	awardOutput.setErrMsg("");
		awardOutput.setRcode("");
		awardOutput.setPromotionMsg("");
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String quoteSqlValue(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
    }
        
    protected void setTbMerchUerderDefine(AwardInput awardInput, Connection connFromCaller)  throws SQLException {
		String tmpString1 = "select UD1, UD2 , UD3, UD4, UD5 from TB_MERCH WHERE ";
		String tmpString2;
		 
		if (awardInput.getAcquireBin() != null && !awardInput.getAcquireBin().equals("") && !awardInput.getAcquireBin().equals("null")) {
			tmpString2 = String.format(" ACQ_BIN = '%s' and MERCH_ID = '%s'  ", quoteSqlValue(awardInput.getAcquireBin()), quoteSqlValue(awardInput.getMerchId()));
 		}else {
 			tmpString2 = String.format(" MERCH_ID = '%s'", quoteSqlValue(awardInput.getMerchId()));
 		}
		tmpString1 = tmpString1 +tmpString2;
		loggerAward.debug("setTbMerchUerderDefine sql: "+tmpString1);		
		Vector tbMerchPool = DbUtil.getInfoListHashMap(tmpString1, connFromCaller); 
		if (tbMerchPool == null || tbMerchPool.size() == 0) {
			loggerAward.debug("No data in TB_MERCH ==> sql: "+tmpString1);			
			return ;
		}
		HashMap tbMerch = (HashMap) tbMerchPool.get(0);
		awardInput.setMerchUD1((String)tbMerch.get("UD1"));
		awardInput.setMerchUD2((String)tbMerch.get("UD2"));
		awardInput.setMerchUD3((String)tbMerch.get("UD3"));
		awardInput.setMerchUD4((String)tbMerch.get("UD4"));
		awardInput.setMerchUD5((String)tbMerch.get("UD5"));
    }

    protected void setTbTermUerderDefine(AwardInput awardInput, Connection connFromCaller)  throws SQLException {
		String tmpString1 = "select UD1, UD2 , UD3, UD4, UD5 from TB_TERM WHERE ";
		String tmpString2;
		 
		if (awardInput.getAcquireBin() != null && !awardInput.getAcquireBin().equals("") && !awardInput.getAcquireBin().equals("null")) {    				
			tmpString2 = String.format(" ACQ_BIN = '%s' and MERCH_ID = '%s'  and TERM_ID = '%s' ", quoteSqlValue(awardInput.getAcquireBin()), quoteSqlValue(awardInput.getMerchId()), quoteSqlValue(awardInput.getTermId()));
			}else {
				tmpString2 = String.format(" MERCH_ID = '%s' and TERM_ID = '%s' ", quoteSqlValue(awardInput.getMerchId()), quoteSqlValue(awardInput.getTermId()));
			}
		
		tmpString1 = tmpString1+tmpString2;
		
		Vector tbTermPool = DbUtil.getInfoListHashMap(tmpString1, connFromCaller); 
		if (tbTermPool == null || tbTermPool.size() == 0) {
			loggerAward.debug("No data in TB_TERM ==> sql: "+tmpString1);			
			return ;
		}
		HashMap tbTerm = (HashMap) tbTermPool.get(0);
		awardInput.setTermUD1((String)tbTerm.get("UD1"));
		awardInput.setTermUD2((String)tbTerm.get("UD2"));
		awardInput.setTermUD3((String)tbTerm.get("UD3"));
		awardInput.setTermUD4((String)tbTerm.get("UD4"));
		awardInput.setTermUD5((String)tbTerm.get("UD5"));
    }    
    
    public String setAllMember(Connection connFromCaller) {
		this.awardSqlCmd = String.format("select VALUE from TB_SYS_CONFIG where PARM = 'ALL_MEMBER'");

		try {
			this.tableFieldVector1 = UsefulAPI.getInfoList(this.awardSqlCmd, connFromCaller);
		}catch(SQLException e) {
			loggerAward.error("",e);
		}
	
		String tmpAllMember;
		if (tableFieldVector1 != null) {
			tmpAllMember = UsefulAPI.getFieldValue(this.tableFieldVector1.get(0).toString());
		}else {
			tmpAllMember = "00000000";
			loggerAward.debug("No parameter (ALL_MEMBER) found in TB_SYS_CONFIG ==> sql: "+awardSqlCmd);
		}
			
		loggerAward.debug("ALL_MEMBER = "+tmpAllMember);
		return tmpAllMember;
    }
    
    
    protected void initialAwardInput(AwardInput awardInput, Connection connFromCaller) throws SQLException
    {
    	loggerAward.info("===================================================================================");
    	// 修正傳入的生日格式
    	if(awardInput.getCustInfo() != null) {
	    	if (awardInput.getCustInfo().getBirthday() == null || awardInput.getCustInfo().getBirthday().length() == 0)
	    	{
	    		awardInput.getCustInfo().setBirthday("00000000");
	    	}
    	}    	

    	if(awardInput.getCustInfo() == null) {
    		awardInput.setCustInfo(new CustInfo(true));
    	}
    	
    	if(awardInput.getTestCaseNo() == null) {
    		awardInput.setTestCaseNo("");  // for make test_case
    	}
    	
    	awardInput.setConnFromCaller(connFromCaller); 	
		setTbMerchUerderDefine(awardInput, connFromCaller);
		setTbTermUerderDefine(awardInput, connFromCaller);  		
    	if (awardInput.getCardInfo() != null)
    		awardInput.getCardInfo().setAlreadySelect(false);
    	allMember = setAllMember(connFromCaller);
    }    
	

	public String customizedSqlCondition(AwardInput awardInput) {
		String tmpString = ""; // overwrite in subClass
		return tmpString;
	}	

	public int customizedCampaignCondition(AwardInput awardInput, Connection connFromCaller, HashMap tbAwardProgRecord) throws SQLException
	{
		return 0;
	}

}
