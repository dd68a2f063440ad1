package tw.com.jaltetix.core.cp.common.cardnogenerator;

import tw.com.jaltetix.service.db.info.TbCardProductInfo;

public class HyLoyalStrategy implements CardNoGenerationStrategy {

	@Override
	public String getCardNo(String serialNumber, TbCardProductInfo cardProduct) {
		// Card number is "8", then product, product type, spec and serial number, concatenated
		// with no padding.
		return new StringBuilder().append("8")
				.append(cardProduct.getCardProduct())
				.append(cardProduct.getCardProductType())
				.append(cardProduct.getCardSpec())
				.append(serialNumber).toString();
	}

	@Override
	public String inquiryNextCardNo(String cardNo, String excludedFields) {
		// Keeps the first 7 characters and adds one to the rest, zero-padded to the tail's own
		// length. For example, tail "000000041" becomes "000000042". excludedFields is ignored. A
		// tail that is not a long throws NumberFormatException.
		return new StringBuilder()
				.append(cardNo.substring(0, 7))
				.append(long2String(cardNo.length() - 7, Long.parseLong(cardNo.substring(7))+1))
				.toString();
	}

	private static String long2String(int length, long i) {
		StringBuilder sb = new StringBuilder(Long.toString(i));
		while(sb.length()<length) {
			sb.insert(0, "0");
		}
		return sb.toString();
	}

	@Override
	public int length() {
		return 20;
	}
	
}
