package tw.com.jaltetix.util;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * Traditional to simplified Chinese, handed on to opencc4j.
 */
public class ZHConverter {

	private static final ZHConverter instance = new ZHConverter();

	public static ZHConverter getInstance() {
		return instance;
	}

	public String convBig5toGB2312(String s) {
		return ZhConverterUtil.toSimple(s);
	}
}
