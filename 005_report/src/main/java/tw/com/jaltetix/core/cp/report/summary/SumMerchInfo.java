/*
 * A serializable carrier of one merchant's summary key: the batch date, the acquiring member, the
 * merchant and the raw list of pcodes to sum. Strings start as "" and the list starts empty, so
 * getters return null only after a setter is given null. setPcodes keeps the list it is given, not
 * a copy.
 */
package tw.com.jaltetix.core.cp.report.summary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 店家匯總條件: 批次日期, 收單會員, 店家, 要匯總的 pcode
 */
public class SumMerchInfo implements Serializable {

	private String batchDate = "";
	private String acqmemId = "";
	private String merchId = "";
	private List pcodes = new ArrayList();

	public String getBatchDate() {
		return batchDate;
	}

	public void setBatchDate(String batchDate) {
		this.batchDate = batchDate;
	}

	public String getAcqmemId() {
		return acqmemId;
	}

	public void setAcqmemId(String acqmemId) {
		this.acqmemId = acqmemId;
	}

	public String getMerchId() {
		return merchId;
	}

	public void setMerchId(String merchId) {
		this.merchId = merchId;
	}

	public List getPcodes() {
		return pcodes;
	}

	public void setPcodes(List pcodes) {
		this.pcodes = pcodes;
	}
}
