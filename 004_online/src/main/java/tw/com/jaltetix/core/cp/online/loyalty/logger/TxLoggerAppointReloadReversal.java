/*
 * Inherits all appointed-reload record building unchanged, adding no members of its own.
 */
package tw.com.jaltetix.core.cp.online.loyalty.logger;

public class TxLoggerAppointReloadReversal extends TxLoggerAppointReload {
}
