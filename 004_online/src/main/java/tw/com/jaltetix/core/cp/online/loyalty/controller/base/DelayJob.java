/*
 * Slows a business action down by sleeping the calling thread for delayTime milliseconds. When
 * seqName is set, it first draws the next value of that database sequence and sleeps only for odd
 * values, so about every other call is delayed. Without a sequence name, or when the value is not
 * positive, every call sleeps.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.controller.IBizAction;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.util.DbUtil;
import tw.com.jaltetix.util.string.StringUtil;

public class DelayJob implements IBizAction {
	private static final Logger logger = Logger.getLogger(DelayJob.class);

	private String seqName = "SEQ_DELAY_TEMP";
	
	private int delayTime = 3000;
	
	public boolean doActionTest(LMSContext ctx) throws SQLException,
			TxException {
		return true;
	}

	public void doAction(AbstractController ctrl, LMSContext ctx)
			throws SQLException, TxException {
		logger.debug("doAction");
		
		int seq = 0;
		if(StringUtil.isEmpty(seqName)==false) {
			StringBuffer cmd = new StringBuffer();
			cmd.append("select ");
			cmd.append(seqName);
			cmd.append(".NEXTVAL from DUAL");
			seq = DbUtil.getInteger(cmd.toString(),ctx.getConnection());	
		}	
		
		// delay only every other call when a sequence value is available
		if(seq>0) {
			// For example, seq 7 gives remainder 1 and sleeps, while seq 8 gives 0 and returns at
			// once.
			int mod = seq % 2;
			if(mod != 0)
				delay();
		}else {
			delay();
		}
			
	}

	private void delay() {
		// A delayTime of zero or less turns the pause off; an interrupted sleep is only logged.
		if(delayTime>0) {
			try {
				logger.debug("delay : " + delayTime);
				Thread.sleep(delayTime);
			}catch(Exception e) {
				logger.error("fail",e);
			}	
		}
	}	
	
	public String getSeqName() {
		return seqName;
	}
	public void setSeqName(String seqName) {
		this.seqName = seqName;
	}
	public int getDelayTime() {
		return delayTime;
	}
	public void setDelayTime(int delayTime) {
		this.delayTime = delayTime;
	}	
}
