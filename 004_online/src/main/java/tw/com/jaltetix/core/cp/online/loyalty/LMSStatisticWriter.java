/*
 * Writes one comma-separated timing line per transaction under a fixed column header. For contexts
 * with an init time it reports queue, total and execution time plus the three LMSContext campaign
 * timings, each zero-padded to eight digits, followed by the context UUID. main runs the lifecycle
 * once.
 */
package tw.com.jaltetix.core.cp.online.loyalty;

import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.StatisticWriter;

public class LMSStatisticWriter extends StatisticWriter {
	public LMSStatisticWriter() {
		StringBuffer strb = new StringBuffer();
		strb.append("===========================================================================================================\n");
		strb.append("Queue    Txn      Exec     AwardC   AwardH   RedeemH  UUID                                                 \n");
		strb.append("===========================================================================================================\n");	
		super.setHeader(strb.toString());
	}
	
	public void writeRecord(Context ctx) {
		if (ctx.getTimeTxInit() != null) {
			long qTime = 0, txTime = 0;
			
			if (ctx.getTimeTxInit() != null) {
				if (ctx.getTimeTxExec() != null)				
					qTime = ctx.getTimeTxExec().getTime() - ctx.getTimeTxInit().getTime();

				// Example: init at 1000 ms, exec at 1040 and now 1250 give queue 40, total 250 and
				// execution 210; without an exec time, queue is 0 and execution equals total.
				txTime = System.currentTimeMillis() - ctx.getTimeTxInit().getTime();
				long execTime = txTime - qTime;				
				// Only LMSContext instances may be passed here; any other Context fails this cast.
				LMSContext lmsctx = (LMSContext)ctx;
				long ac = lmsctx.getTimeAwardChipCampaign(), 
				     ah = lmsctx.getTimeAwardHostCampaign(),
				     rh = lmsctx.getTimeRedeemHostCampaign();
				String s = String.format("%08d,%08d,%08d,%08d,%08d,%08d,%s", 
          qTime, txTime, execTime, ac, ah, rh, ctx.uuid());
				getPrintWriter().println(s);
				getPrintWriter().flush();
			}
		}
	}
	
	public static void main(String[] args) {
		StatisticWriter sw = new LMSStatisticWriter();
		sw.initService();
		sw.startService();
		sw.stopService();
		sw.shutdownService();
	}
}
