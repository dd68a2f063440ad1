/*
 * Bundles transaction input values, award and redeem content lists, and campaign validity
 * parameters into one object. The outer object creates one instance of each inner holder when it
 * is built and offers only getters for them, so callers fill and read the same instances in place.
 * The inner classes are non-static, so each holder belongs to its enclosing object.
 */
package tw.com.jaltetix.core.campaign;

import java.util.HashMap;
import java.util.LinkedList;

public class ReCalculateAccuInfo {

	/**
	 * Created with the object and never replaced, since no setter exists; each getter returns the
	 * same instance on every call.
	 */
	private InputParams inParams = new InputParams();
	private OutputParams  outParams = new OutputParams();
	private CampaignParams campParams = new CampaignParams();

	public InputParams getInputParams(){
		 return inParams;
	}

	public OutputParams getOutputParams(){
		return outParams;
	}

	public CampaignParams getCampaignParams(){
		return campParams;
	}

	/**
	 * Holds two transaction codes, one for redeem and one for reward, next to the card product,
	 * amounts, credit authorisation code, currency and merchant and terminal ids; setters store
	 * values unchanged, with no rounding or null checks.
	 */
	public class InputParams{
		private String redeemTxnCode;
		private String rewardTxnCode;
		private String cardProduct;
		/**
		 * Amounts are doubles, so they carry no fixed decimal scale.
		 */
		private double transAmt;
		private double creditAuthAmt;
		private String creditAuthCode;
		private String currencyCode;
		private String merchId;
		private String termId;

		public String getRedeemTxnCode() {
			return redeemTxnCode;
		}

		public void setRedeemTxnCode(String redeemTxnCode) {

			this.redeemTxnCode = redeemTxnCode;
		}

		public String getRewardTxnCode() {
			return rewardTxnCode;
		}

		public void setRewardTxnCode(String rewardTxnCode) {

			this.rewardTxnCode = rewardTxnCode;
		}

		public double getTransAmt() {
			return transAmt;
		}

		public void setTransAmt(double transAmt) {

			this.transAmt = transAmt;
		}

		public String getCurrencyCode() {
			return currencyCode;
		}

		public void setCurrencyCode(String currencyCode) {

			this.currencyCode = currencyCode;
		}

		public String getMerchId() {
			return merchId;
		}

		public void setMerchId(String merchId) {

			this.merchId = merchId;
		}

		public String getTermId() {
			return termId;
		}

		public void setTermId(String termId) {

			this.termId = termId;
		}

		public double getCreditAuthAmt() {
			return creditAuthAmt;
		}

		public void setCreditAuthAmt(double creditAuthAmt) {
			this.creditAuthAmt = creditAuthAmt;

		}

		public String getCreditAuthCode() {
			return creditAuthCode;
		}

		public void setCreditAuthCode(String creditAuthCode) {
			this.creditAuthCode = creditAuthCode;

		}

		public String getCardProduct() {
			return cardProduct;
		}

		public void setCardProduct(String cardProduct) {
			this.cardProduct = cardProduct;
		}

	}

	/**
	 * Unlike the holder objects, both lists start null; callers must set them before reading or
	 * adding entries.
	 */
	public class OutputParams {
	 /**
	  * Package-private, so code in the same package can reach these fields directly as well as
	  * through the accessors.
	  */
	 LinkedList<AwardContent> awardContent;
	 LinkedList<AwardContent> redeemContent;

	 /**
		* @return Returns the awardContent.
	 */
		  public LinkedList<AwardContent> getAwardContent() {
		   return awardContent;
		  }

	 /**
		* @param awardContent
		* The awardContent(LinkedList<AwardContent>) to set.
	 */
		  public void setAwardContent(LinkedList<AwardContent> awardContent) {
		   this.awardContent = awardContent;
		  }

		  public LinkedList<AwardContent> getRedeemContent() {
				return redeemContent;
			}

			public void setRedeemContent(LinkedList<AwardContent> redeemContent) {
				this.redeemContent = redeemContent;
			}

	}

	/**
	 * needCheckAwardProg maps a string key to a raw HashMap, so the inner map's key and value
	 * types are unchecked and callers must cast what they read.
	 */
	public class CampaignParams{
	// Need check award program information

	 HashMap<String,HashMap> needCheckAwardProg;
	  /**
		* @return Returns the needCheckAwardProg.
		*/
	 public HashMap<String,HashMap> getNeedCheckAwardProg() {
		  return needCheckAwardProg;
	 }
	  /**
		* @param needCheckAwardProg The needCheckAwardProg to set.
	 */
	 public void setNeedCheckAwardProg(HashMap<String,HashMap> needCheckAwardProg) {
		  this.needCheckAwardProg = needCheckAwardProg;
	 }

	 /**
	  * The program validity window is kept as four separate strings, start and end date and time;
	  * nothing here checks their format or order.
	  */
	 private String progValidSdate;
	 /*
		* @return Returns the progValidSdate.
		*/
	 public String getProgValidSdate() {
		  return progValidSdate;
	 }
	 /*
		* @param progValidSdate The progValidSdate to set.
		*/
	 public void setProgValidSdate(String progValidSdate) {
		  this.progValidSdate = progValidSdate;
	 }
	private String progValidStime;
	public String getProgValidStime() {
			return progValidStime;
	}
	public void setProgValidStime(String progValidStime) {
			this.progValidStime = progValidStime;
	}
	 private String progValidEdate;
	 /*
		* @return Returns the progValidEdate.
		*/
	 public String getProgValidEdate() {
		  return progValidEdate;
	 }
	 /*
		* @param progValidEdate The progValidEdate to set.
		*/
	 public void setProgValidEdate(String progValidEdate) {
		  this.progValidEdate = progValidEdate;
	 }

	 /**
	  * Set independently of the end date; no method combines the date and time fields or compares
	  * them.
	  */
	 private String progValidEtime;
	 /**
		* @return Returns the progValidEtime.
		*/
	 public String getProgValidEtime() {
		  return progValidEtime;
	 }
	 /**
		* @param progValidEtime The progValidEtime to set.
	 */
	 public void setProgValidEtime(String progValidEtime) {
		  this.progValidEtime = progValidEtime;
	 }
	}




}//end of class ReCalculateAccuInfo
