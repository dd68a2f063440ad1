/*
 * Holds one TB_TXN_IO row as nineteen String fields with plain accessors and no numeric
 * conversion, so every value passes through unchanged, including dates, times and codes. The
 * constructor passes only the table name to AbstractTbInfo. cardNo, merchId, termId, lmsInvoiceNo
 * and pCode share names with fields of TbTransInfo, though nothing here links the two objects.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_TXN_IO.
 */
public class TbTxnIoInfo extends AbstractTbInfo {

	private String cardNo;
	private String expiryDate;
	private String ioStatus;
	private String lmsInvoiceNo;
	/**
	 * lmsRawData is kept as a single String of whatever length the caller supplies; this class
	 * neither parses nor limits it.
	 */
	private String lmsRawData;
	private String merchId;
	private String mti;
	/**
	 * onlRcode and respCode are two separate fields; nothing here copies one into the other.
	 */
	private String onlRcode;
	private String pCode;
	private String parDay;
	private String parMon;
	/**
	 * procCode and pCode are likewise independent String fields, each with its own accessors.
	 */
	private String procCode;
	private String respCode;
	private String serverIp;
	/**
	 * sysDate and sysTime are held apart from txnDate and txnTime. This class fills neither pair
	 * from the clock; callers set all four.
	 */
	private String sysDate;
	private String sysTime;
	private String termId;
	private String txnDate;
	private String txnTime;

	public TbTxnIoInfo() {
		super("TB_TXN_IO");
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getIoStatus() {
		return ioStatus;
	}

	public void setIoStatus(String ioStatus) {
		this.ioStatus = ioStatus;
	}

	public String getLmsInvoiceNo() {
		return lmsInvoiceNo;
	}

	public void setLmsInvoiceNo(String lmsInvoiceNo) {
		this.lmsInvoiceNo = lmsInvoiceNo;
	}

	public String getLmsRawData() {
		return lmsRawData;
	}

	public void setLmsRawData(String lmsRawData) {
		this.lmsRawData = lmsRawData;
	}

	public String getMerchId() {
		return merchId;
	}

	public void setMerchId(String merchId) {
		this.merchId = merchId;
	}

	public String getMti() {
		return mti;
	}

	public void setMti(String mti) {
		this.mti = mti;
	}

	public String getOnlRcode() {
		return onlRcode;
	}

	public void setOnlRcode(String onlRcode) {
		this.onlRcode = onlRcode;
	}

	/**
	 * JavaBeans introspection derives the property name PCode from getPCode, since its first two
	 * letters are upper case.
	 */
	public String getPCode() {
		return pCode;
	}

	public void setPCode(String pCode) {
		this.pCode = pCode;
	}

	public String getParDay() {
		return parDay;
	}

	public void setParDay(String parDay) {
		this.parDay = parDay;
	}

	public String getParMon() {
		return parMon;
	}

	public void setParMon(String parMon) {
		this.parMon = parMon;
	}

	public String getProcCode() {
		return procCode;
	}

	public void setProcCode(String procCode) {
		this.procCode = procCode;
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getSysDate() {
		return sysDate;
	}

	public void setSysDate(String sysDate) {
		this.sysDate = sysDate;
	}

	public String getSysTime() {
		return sysTime;
	}

	public void setSysTime(String sysTime) {
		this.sysTime = sysTime;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getTxnDate() {
		return txnDate;
	}

	public void setTxnDate(String txnDate) {
		this.txnDate = txnDate;
	}

	public String getTxnTime() {
		return txnTime;
	}

	public void setTxnTime(String txnTime) {
		this.txnTime = txnTime;
	}

}
