/*
 * Maps a balance type code to one of three shared handler instances. The codes are C for card, A
 * for account and U for custom. Calling equals on the constant lets a null type fall through to
 * the exception instead of failing on the comparison. Any unmatched code raises
 * IllegalArgumentException naming that code.
 */
package tw.com.jaltetix.core.cp.common.balance;

/**
 * 
 * BalanceHandler 之靜態化 Factory Method 工廠。
 * 
 */
public class BalanceHandlerFactory {
	// 無狀態，實體共享
	private static final BalanceHandler CARD_BALANCE_HANDLER = new CardBalanceHandler();
	private static final BalanceHandler ACCOUNT_BALANCE_HANDLER = new AccountBalanceHandler();
	private static final BalanceHandler CUSTOM_BALANCE_HANDLER = new CustomBalanceHandler();

	public static BalanceHandler getBalanceHandler(String balanceType) {
		if (CardBalanceHandler.CARD_BALANCE_TYPE.equals(balanceType))
			return CARD_BALANCE_HANDLER;
		else if (AccountBalanceHandler.ACCOUNT_BALANCE_TYPE.equals(balanceType))
			return ACCOUNT_BALANCE_HANDLER;
		else if (CustomBalanceHandler.CUSTOM_BALANCE_TYPE.equals(balanceType))
			return CUSTOM_BALANCE_HANDLER;
		else
			throw new IllegalArgumentException(new StringBuilder("no balance handler for balance type:").append(balanceType).toString());
	}
}
