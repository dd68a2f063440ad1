package tw.com.jaltetix.core.cp.batch.impfiles;

import tw.com.jaltetix.core.cp.batch.framework.impfiles.DataLineInfo;

/**
 * 推薦訊息資料列
 */
class PromotionMessageBean {
	/**
	 * 卡片號碼
	 */
	private String loyaltyCardNumber;
	/**
	 * 卡片有效日期
	 */
	private String loyaltyCardExpireDate;
	/**
	 * 訊息編號
	 */
	private String messageId;
	/**
	 * 訊息運作型態
	 */
	private String messageOperationType;
	/**
	 * 訊息有效起始日
	 */
	private String messageValidStartDate;
	/**
	 * 訊息有效起始時間
	 */
	private String messageValidStartTime;
	/**
	 * 訊息有效截止日
	 */
	private String messageValidEndDate;
	/**
	 * 訊息有效截止時間
	 */
	private String messageValidEndTime;
	/**
	 * 訊息最大下載次數
	 */
	private Number messageMaxDownloadTime;
	/**
	 * 推薦訊息
	 */
	private String promotionMessage;
	/**
	 * 推薦訊息說明
	 */
	private String promotionMessageDescribe;

	/**
	 * 透過解譯得到的 DataLineInfo 設定初始資料
	 * @param dataLineInfo
	 */
	public PromotionMessageBean(DataLineInfo dataLineInfo){
		// All values are fixed at construction, and the class has no setters.
		init(dataLineInfo);		
	}
	/**
	 * 根據 DataLineInfo 建立 Bean，資料未經過"資料正確性"驗證
	 * @param lineInfo 資料內容
	 */
	private void init(DataLineInfo lineInfo){
		// field01 is not read. Fields 02 to 12 map to the properties in order.
		loyaltyCardNumber = (String)lineInfo.getFieldData("field02");
		loyaltyCardExpireDate = (String)lineInfo.getFieldData("field03");
		messageId = (String)lineInfo.getFieldData("field04");
		messageOperationType = (String)lineInfo.getFieldData("field05");
		messageValidStartDate = (String)lineInfo.getFieldData("field06");
		messageValidStartTime = (String)lineInfo.getFieldData("field07");
		messageValidEndDate = (String)lineInfo.getFieldData("field08");
		messageValidEndTime = (String)lineInfo.getFieldData("field09");
		// field10 must have been parsed as a Number, and fields 02 to 09, 11 and 12 as String,
		// otherwise the cast throws ClassCastException. A field the parser left unset stays null,
		// and no format check is done here.
		messageMaxDownloadTime = (Number)lineInfo.getFieldData("field10");
		promotionMessage = (String)lineInfo.getFieldData("field11");
		promotionMessageDescribe = (String)lineInfo.getFieldData("field12");
	}
	/**
	 * 推薦訊息
	 * @return the promotionMessage
	 */
	public String getPromotionMessage() {
		return promotionMessage;
	}
	/**
	 * 卡片有效日期
	 * @return the loyaltyCardExpireDate
	 */
	public String getLoyaltyCardExpireDate() {
		return loyaltyCardExpireDate;
	}
	/**
	 * 卡片號碼
	 * @return the loyaltyCardNumber
	 */
	public String getLoyaltyCardNumber() {
		return loyaltyCardNumber;
	}
	/**
	 * 訊息編號
	 * @return the messageId
	 */
	public String getMessageId() {
		return messageId;
	}
	/**
	 * 訊息最大下載次數
	 * @return the messageMaxDownloadTime
	 */
	public Number getMessageMaxDownloadTime() {
		return messageMaxDownloadTime;
	}
	/**
	 * 訊息運作型態
	 * @return the messageOperationType
	 */
	public String getMessageOperationType() {
		return messageOperationType;
	}
	/**
	 * 訊息有效截止日
	 * @return the messageValidEndDate
	 */
	public String getMessageValidEndDate() {
		return messageValidEndDate;
	}
	/**
	 * 推薦訊息說明
	 * @return the promotionMessageDescribe
	 */
	public String getPromotionMessageDescribe() {
		return promotionMessageDescribe;
	}
	/**
	 * 訊息有效截止時間
	 * @return the messageValidEndTime
	 */
	public String getMessageValidEndTime() {
		return messageValidEndTime;
	}
	/**
	 * 訊息有效起始日
	 * @return the messageValidStartDate
	 */
	public String getMessageValidStartDate() {
		return messageValidStartDate;
	}
	/**
	 * 訊息有效起始時間
	 * @return the messageValidStartTime
	 */
	public String getMessageValidStartTime() {
		return messageValidStartTime;
	}
}
