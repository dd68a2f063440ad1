package tw.com.jaltetix.core.cp.online.loyalty.util;

/**
 * One terminal parameter of TB_TERM_PAR_VER: its serial number, tag and value.
 */
public class ParametersDtl {

	private String serNo;
	private String tag;
	private String value;

	public String getSerNo() {
		return serNo;
	}

	public void setSerNo(String serNo) {
		this.serNo = serNo;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
