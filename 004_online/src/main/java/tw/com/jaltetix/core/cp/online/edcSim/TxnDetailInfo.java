package tw.com.jaltetix.core.cp.online.edcSim;

/**
 * The times of one simulated transaction: sent, answered and the time between, in milliseconds.
 */
public class TxnDetailInfo {

	private long sendTime;
	private long recvTime;
	private long period;

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public long getRecvTime() {
		return recvTime;
	}

	public void setRecvTime(long recvTime) {
		this.recvTime = recvTime;
	}

	public long getPeriod() {
		return period;
	}

	public void setPeriod(long period) {
		this.period = period;
	}
}
