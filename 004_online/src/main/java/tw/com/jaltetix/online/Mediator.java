package tw.com.jaltetix.online;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Hands each received message to the first controller in ctrlerList that accepts it; the
 * controller answers through the channel the message came from.
 */
public class Mediator {

	private static final Logger logger = Logger.getLogger(Mediator.class);

	private List ctrlerList = new ArrayList();
	private StatisticWriter statisticWriter;

	/**
	 * @return the response, or null when no controller accepts the message
	 */
	public Context onMessage(Context ctx) {
		IContextSender sender = ctx.getScrChannel();
		if (sender == null) {
			sender = new EmptyContextSender();
		}
		int size = ctrlerList.size();
		for (int i = 0; i < size; i++) {
			AbstractController ctrler = (AbstractController) ctrlerList.get(i);
			if (ctrler.isProcess(ctx)) {
				Context resp = ctrler.process(ctx, sender);
				if (statisticWriter != null && statisticWriter.getServiceState() == 2) {
					statisticWriter.writeRecord(ctx);
				}
				return resp;
			}
		}
		logger.warn("No controller process the message :\n " + ctx);
		return null;
	}

	public List getCtrlerList() {
		return ctrlerList;
	}

	public void setCtrlerList(List ctrlerList) {
		this.ctrlerList = ctrlerList;
	}

	public StatisticWriter getStatisticWriter() {
		return statisticWriter;
	}

	public void setStatisticWriter(StatisticWriter statisticWriter) {
		this.statisticWriter = statisticWriter;
	}
}
