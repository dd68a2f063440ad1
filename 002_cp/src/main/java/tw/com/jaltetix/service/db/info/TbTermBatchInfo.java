/*
 * Holds one row of TB_TERM_BATCH as String and Double fields, each with a getter and setter. The
 * constructor passes only the table name to AbstractTbInfo. Twenty numeric fields form two
 * matching sets of ten, one with the prefix edc and one with the prefix host. Each numeric setter
 * accepts any Number and stores its double value, or null for a null argument. Nothing here sums,
 * compares or reconciles the two sets.
 */
package tw.com.jaltetix.service.db.info;

/**
 * A row of TB_TERM_BATCH.
 */
public class TbTermBatchInfo extends AbstractTbInfo {

	private String batchNo;
	private String cutDate;
	private String cutRcode;
	private String cutTime;
	/**
	 * The ten edc fields are amounts and counts of the Lms and Svc kinds, with separate refund
	 * variants. Each starts as null.
	 */
	private Double edcLmsAmt;
	/**
	 * Counts are stored as Double like the amounts, so a count read back through getEdcLmsCnt is
	 * 5.0, not 5.
	 */
	private Double edcLmsCnt;
	private Double edcLmsRedeemAmt;
	private Double edcLmsRedeemRefundAmt;
	private Double edcLmsRefundAmt;
	private Double edcLmsRefundCnt;
	private Double edcSvcAmt;
	private Double edcSvcCnt;
	private Double edcSvcRefundAmt;
	private Double edcSvcRefundCnt;
	/**
	 * These ten host fields match the edc fields name for name. A new edc field needs its own host
	 * field, and the reverse, only if the row must stay symmetric; nothing enforces it.
	 */
	private Double hostLmsAmt;
	private Double hostLmsCnt;
	private Double hostLmsRedeemAmt;
	private Double hostLmsRedeemRefundAmt;
	private Double hostLmsRefundAmt;
	private Double hostLmsRefundCnt;
	private Double hostSvcAmt;
	private Double hostSvcCnt;
	private Double hostSvcRefundAmt;
	private Double hostSvcRefundCnt;
	/**
	 * The String fields from here on are stored exactly as given, without format checks.
	 */
	private String infile;
	private String merchId;
	private String parDay;
	private String parMon;
	private String parameterVersion;
	private String status;
	private String termId;
	private String termSettleDate;
	private String termSettleFlag;
	/**
	 * termSettleFlag and termSettleFlag2 are independent strings. Setting one does not change the
	 * other.
	 */
	private String termSettleFlag2;
	private String termSettleTime;
	private String termUpDate;
	private String txnSrc;

	public TbTermBatchInfo() {
		// Only the table name is passed to the superclass; no column names follow it.
		super("TB_TERM_BATCH");
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public String getCutDate() {
		return cutDate;
	}

	public void setCutDate(String cutDate) {
		this.cutDate = cutDate;
	}

	public String getCutRcode() {
		return cutRcode;
	}

	public void setCutRcode(String cutRcode) {
		this.cutRcode = cutRcode;
	}

	public String getCutTime() {
		return cutTime;
	}

	public void setCutTime(String cutTime) {
		this.cutTime = cutTime;
	}

	public Double getEdcLmsAmt() {
		return edcLmsAmt;
	}

	public void setEdcLmsAmt(Number edcLmsAmt) {
		// BigDecimal("1234.5") is stored as 1234.5. A null argument clears the amount.
		this.edcLmsAmt = edcLmsAmt == null ? null : Double.valueOf(edcLmsAmt.doubleValue());
	}

	public Double getEdcLmsCnt() {
		return edcLmsCnt;
	}

	public void setEdcLmsCnt(Number edcLmsCnt) {
		// Long 7 becomes 7.0. A long beyond 2^53 would be rounded when widened to double.
		this.edcLmsCnt = edcLmsCnt == null ? null : Double.valueOf(edcLmsCnt.doubleValue());
	}

	public Double getEdcLmsRedeemAmt() {
		return edcLmsRedeemAmt;
	}

	public void setEdcLmsRedeemAmt(Number edcLmsRedeemAmt) {
		this.edcLmsRedeemAmt = edcLmsRedeemAmt == null ? null : Double.valueOf(edcLmsRedeemAmt.doubleValue());
	}

	public Double getEdcLmsRedeemRefundAmt() {
		return edcLmsRedeemRefundAmt;
	}

	public void setEdcLmsRedeemRefundAmt(Number edcLmsRedeemRefundAmt) {
		this.edcLmsRedeemRefundAmt = edcLmsRedeemRefundAmt == null ? null : Double.valueOf(edcLmsRedeemRefundAmt.doubleValue());
	}

	public Double getEdcLmsRefundAmt() {
		return edcLmsRefundAmt;
	}

	public void setEdcLmsRefundAmt(Number edcLmsRefundAmt) {
		this.edcLmsRefundAmt = edcLmsRefundAmt == null ? null : Double.valueOf(edcLmsRefundAmt.doubleValue());
	}

	public Double getEdcLmsRefundCnt() {
		return edcLmsRefundCnt;
	}

	public void setEdcLmsRefundCnt(Number edcLmsRefundCnt) {
		this.edcLmsRefundCnt = edcLmsRefundCnt == null ? null : Double.valueOf(edcLmsRefundCnt.doubleValue());
	}

	public Double getEdcSvcAmt() {
		return edcSvcAmt;
	}

	public void setEdcSvcAmt(Number edcSvcAmt) {
		this.edcSvcAmt = edcSvcAmt == null ? null : Double.valueOf(edcSvcAmt.doubleValue());
	}

	public Double getEdcSvcCnt() {
		return edcSvcCnt;
	}

	public void setEdcSvcCnt(Number edcSvcCnt) {
		this.edcSvcCnt = edcSvcCnt == null ? null : Double.valueOf(edcSvcCnt.doubleValue());
	}

	public Double getEdcSvcRefundAmt() {
		return edcSvcRefundAmt;
	}

	public void setEdcSvcRefundAmt(Number edcSvcRefundAmt) {
		this.edcSvcRefundAmt = edcSvcRefundAmt == null ? null : Double.valueOf(edcSvcRefundAmt.doubleValue());
	}

	public Double getEdcSvcRefundCnt() {
		return edcSvcRefundCnt;
	}

	public void setEdcSvcRefundCnt(Number edcSvcRefundCnt) {
		this.edcSvcRefundCnt = edcSvcRefundCnt == null ? null : Double.valueOf(edcSvcRefundCnt.doubleValue());
	}

	public Double getHostLmsAmt() {
		return hostLmsAmt;
	}

	public void setHostLmsAmt(Number hostLmsAmt) {
		// Uses the same conversion as the edc setters, so host and edc values set from equal
		// Numbers compare equal as Doubles.
		this.hostLmsAmt = hostLmsAmt == null ? null : Double.valueOf(hostLmsAmt.doubleValue());
	}

	public Double getHostLmsCnt() {
		return hostLmsCnt;
	}

	public void setHostLmsCnt(Number hostLmsCnt) {
		this.hostLmsCnt = hostLmsCnt == null ? null : Double.valueOf(hostLmsCnt.doubleValue());
	}

	public Double getHostLmsRedeemAmt() {
		return hostLmsRedeemAmt;
	}

	public void setHostLmsRedeemAmt(Number hostLmsRedeemAmt) {
		this.hostLmsRedeemAmt = hostLmsRedeemAmt == null ? null : Double.valueOf(hostLmsRedeemAmt.doubleValue());
	}

	public Double getHostLmsRedeemRefundAmt() {
		return hostLmsRedeemRefundAmt;
	}

	public void setHostLmsRedeemRefundAmt(Number hostLmsRedeemRefundAmt) {
		this.hostLmsRedeemRefundAmt = hostLmsRedeemRefundAmt == null ? null : Double.valueOf(hostLmsRedeemRefundAmt.doubleValue());
	}

	public Double getHostLmsRefundAmt() {
		return hostLmsRefundAmt;
	}

	public void setHostLmsRefundAmt(Number hostLmsRefundAmt) {
		this.hostLmsRefundAmt = hostLmsRefundAmt == null ? null : Double.valueOf(hostLmsRefundAmt.doubleValue());
	}

	public Double getHostLmsRefundCnt() {
		return hostLmsRefundCnt;
	}

	public void setHostLmsRefundCnt(Number hostLmsRefundCnt) {
		this.hostLmsRefundCnt = hostLmsRefundCnt == null ? null : Double.valueOf(hostLmsRefundCnt.doubleValue());
	}

	public Double getHostSvcAmt() {
		return hostSvcAmt;
	}

	public void setHostSvcAmt(Number hostSvcAmt) {
		this.hostSvcAmt = hostSvcAmt == null ? null : Double.valueOf(hostSvcAmt.doubleValue());
	}

	public Double getHostSvcCnt() {
		return hostSvcCnt;
	}

	public void setHostSvcCnt(Number hostSvcCnt) {
		this.hostSvcCnt = hostSvcCnt == null ? null : Double.valueOf(hostSvcCnt.doubleValue());
	}

	public Double getHostSvcRefundAmt() {
		return hostSvcRefundAmt;
	}

	public void setHostSvcRefundAmt(Number hostSvcRefundAmt) {
		this.hostSvcRefundAmt = hostSvcRefundAmt == null ? null : Double.valueOf(hostSvcRefundAmt.doubleValue());
	}

	public Double getHostSvcRefundCnt() {
		return hostSvcRefundCnt;
	}

	public void setHostSvcRefundCnt(Number hostSvcRefundCnt) {
		// The last numeric setter. It maps null to null, and any other value to its double value.
		this.hostSvcRefundCnt = hostSvcRefundCnt == null ? null : Double.valueOf(hostSvcRefundCnt.doubleValue());
	}

	public String getInfile() {
		return infile;
	}

	public void setInfile(String infile) {
		this.infile = infile;
	}

	public String getMerchId() {
		return merchId;
	}

	public void setMerchId(String merchId) {
		this.merchId = merchId;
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

	public String getParameterVersion() {
		return parameterVersion;
	}

	public void setParameterVersion(String parameterVersion) {
		// Kept as a String, so version values compare lexically unless a caller parses them.
		this.parameterVersion = parameterVersion;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getTermSettleDate() {
		return termSettleDate;
	}

	public void setTermSettleDate(String termSettleDate) {
		this.termSettleDate = termSettleDate;
	}

	public String getTermSettleFlag() {
		return termSettleFlag;
	}

	public void setTermSettleFlag(String termSettleFlag) {
		this.termSettleFlag = termSettleFlag;
	}

	public String getTermSettleFlag2() {
		return termSettleFlag2;
	}

	public void setTermSettleFlag2(String termSettleFlag2) {
		this.termSettleFlag2 = termSettleFlag2;
	}

	public String getTermSettleTime() {
		return termSettleTime;
	}

	public void setTermSettleTime(String termSettleTime) {
		this.termSettleTime = termSettleTime;
	}

	public String getTermUpDate() {
		return termUpDate;
	}

	public void setTermUpDate(String termUpDate) {
		this.termUpDate = termUpDate;
	}

	public String getTxnSrc() {
		return txnSrc;
	}

	public void setTxnSrc(String txnSrc) {
		// Stored as given. Nothing ties txnSrc to the edc or host totals.
		this.txnSrc = txnSrc;
	}

}
