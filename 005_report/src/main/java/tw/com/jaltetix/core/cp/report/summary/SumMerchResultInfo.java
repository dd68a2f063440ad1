/*
 * A serializable carrier of one merchant's summary: the SumMerchInfo it was built from plus raw
 * lists of TbMerchSumInfo and TbMerchSumDtlInfo rows. sumMerchInfo is null until set, and both
 * lists start empty. The setters keep the lists they are given, not copies.
 */
package tw.com.jaltetix.core.cp.report.summary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 店家匯總結果: 匯總條件, TbMerchSumInfo 及 TbMerchSumDtlInfo 的 List
 */
public class SumMerchResultInfo implements Serializable {

	private SumMerchInfo sumMerchInfo = null;
	private List merchSumInfos = new ArrayList();
	private List merchSumDtlInfos = new ArrayList();

	public SumMerchInfo getSumMerchInfo() {
		return sumMerchInfo;
	}

	public void setSumMerchInfo(SumMerchInfo sumMerchInfo) {
		this.sumMerchInfo = sumMerchInfo;
	}

	public List getMerchSumInfos() {
		return merchSumInfos;
	}

	public void setMerchSumInfos(List merchSumInfos) {
		this.merchSumInfos = merchSumInfos;
	}

	public List getMerchSumDtlInfos() {
		return merchSumDtlInfos;
	}

	public void setMerchSumDtlInfos(List merchSumDtlInfos) {
		this.merchSumDtlInfos = merchSumDtlInfos;
	}
}
