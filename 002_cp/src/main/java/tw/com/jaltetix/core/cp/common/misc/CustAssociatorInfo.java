/*
 * An unchangeable pair of customer and associator records. Layer2Util.getCustAssociatorInfo builds
 * one only when both lookups found a row.
 */
package tw.com.jaltetix.core.cp.common.misc;

import tw.com.jaltetix.service.db.info.TbAssociatorInfo;
import tw.com.jaltetix.service.db.info.TbCustInfo;

/**
 * 會員與其所屬的聯名會員 (Layer2Util.getCustAssociatorInfo)
 */
public class CustAssociatorInfo {

	private TbCustInfo custInfo;
	private TbAssociatorInfo associatorInfo;

	public CustAssociatorInfo(TbCustInfo custInfo, TbAssociatorInfo associatorInfo) {
		this.custInfo = custInfo;
		this.associatorInfo = associatorInfo;
	}

	public TbCustInfo getCustInfo() {
		return custInfo;
	}

	public TbAssociatorInfo getAssociatorInfo() {
		return associatorInfo;
	}
}
