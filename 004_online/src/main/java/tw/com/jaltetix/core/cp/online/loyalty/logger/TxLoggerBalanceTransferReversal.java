/*
 * Records a balance-transfer reversal exactly as the balance transfer, inheriting every method
 * unchanged.
 */
package tw.com.jaltetix.core.cp.online.loyalty.logger;

public class TxLoggerBalanceTransferReversal extends TxLoggerBalanceTransfer {
}
