/*
 * Inherits every logging and balance-update step from TxLoggerComeStoreAward unchanged.
 */
package tw.com.jaltetix.core.cp.online.loyalty.logger;

public class TxLoggerComeStoreAwardReversal extends TxLoggerComeStoreAward {
    
}
