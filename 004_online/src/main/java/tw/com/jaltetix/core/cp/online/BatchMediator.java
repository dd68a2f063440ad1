/*
 * Replays stored online-transaction error records through a batch channel, using one shared
 * mediator built lazily from configuration. getInstance sets two system properties, starts
 * DefMain, takes its "Mediator" bean and wraps every controller's TxLogger in a BatchTxLogger
 * before publishing the instance. process turns a TbOnlTxnErrInfo row back into an LMSContext and
 * hands it to the BatchChannel bean. The row is attached to the context, where BatchTxLogger later
 * reads it to update TB_ONL_TXN_ERR.
 */
package tw.com.jaltetix.core.cp.online;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.online.AbstractController;
import tw.com.jaltetix.online.DefMain;
import tw.com.jaltetix.online.Mediator;
import tw.com.jaltetix.online.TxLogger;
import tw.com.jaltetix.online.channel.BatchChannel;
import tw.com.jaltetix.online.packager.TCPPackager;
import tw.com.jaltetix.service.db.info.TbOnlTxnErrInfo;
import tw.com.jaltetix.util.DateUtil;
import tw.com.jaltetix.util.ISOUtil;
import tw.com.jaltetix.util.SystemUtil;

public class BatchMediator extends Mediator implements IBatchMediator {
    private static final Logger logger = Logger.getLogger(BatchMediator.class);
    /**
     * Volatile so the double-checked locking in getInstance never lets another thread see a
     * half-built instance.
     */
    private static volatile IBatchMediator bm;

    private BatchMediator() {
    }

    public static final IBatchMediator getInstance() {
        // The unlocked check skips the lock once setup is done, and the check inside the lock
        // stops two threads from both running DefMain.main.
        if (bm == null) {
            synchronized (BatchMediator.class) {
                if (bm == null) {
                    Properties p = new Properties();
                    p.setProperty("run.init", "false");
                    p.setProperty("log4j.init", "false");
                    SystemUtil.appendProperties(p);
                    DefMain.main(new String[]{"loyalty", "config", "batchMediator.xml"});
                    IBatchMediator inst = (IBatchMediator) DefMain.getBean("Mediator");
                    // 包BatchTxLogger
                    List list = ((Mediator) inst).getCtrlerList();
                    TxLogger txLogger = null;
                    AbstractController ctrler = null;
                    int size = list.size();
                    // Each controller's own logger becomes the delegate of a BatchTxLogger, so a
                    // replay still writes the normal transaction log and also updates the error
                    // row.
                    for (int i = 0; i < size; i++) {
                        ctrler = (AbstractController) list.get(i);
                        txLogger = ctrler.getTxLogger();
                        ctrler.setTxLogger(new BatchTxLogger(txLogger));
                    }
                    // Assigned only after the loop, so no caller can get the mediator while some
                    // loggers are still unwrapped.
                    bm = inst;
                }
            }
        }

        return bm;
    }

    /**
     * Returns false without sending when date plus time is not a 14-character date, raw data is
     * shorter than 10 characters, or unpack fails; otherwise returns checkRcode after the channel
     * has handled it.
     */
    public boolean process(TbOnlTxnErrInfo errInfo) {

        boolean ret = false;
        // 準備unpack用的Date
        String strDate = errInfo.getTxnDate() + errInfo.getTxnTime();
        // An 8-character date plus a 6-character time makes 14; a null date or time becomes the
        // text "null", so null plus "123456" is 10 characters and returns false.
        if (strDate.length() != 14) {
            return ret;
        }
        Date date;
        try {
            date = DateUtil.parseDateTime(strDate, "yyyyMMddHHmmss");
        } catch (ParseException e) {
            return ret;
        }
        // 準備unpack之TCPPackager
        TCPPackager pkger = (TCPPackager) DefMain.getBean("TCPPackager");

        // unpack errInfo.getLmsRawData()
        String raw = errInfo.getLmsRawData();
        if (raw == null || raw.length() < 10) {
            return ret;
        }
        // Every two hex characters become one byte, so the 10-character minimum means at least 5
        // bytes of body.
        byte[] body = ISOUtil.hex2byte(raw);
        // The whole stored body is unpacked with an empty header.
        LMSContext ctx = (LMSContext) pkger.unpack(new byte[0], body);

        // setting LMSContext properties
        ctx.setTimeTxInit(date);
        ctx.setTimeTxExec(date);
        ctx.setTimeoutValue(0L);

        // Unpacking reports failure through the rcode instead of an exception, so it is checked
        // here before anything is sent.
        if (ctx.getRcode().equals(ctx.getRcodeUnpackError())) {
            logger.info("processGarbage");
            return ret;
        }
        // must add errInfo for update TB_ONL_TXN_ERR
        ctx.getSrcMsgProperties().put("TbOnlTxnErrInfo", errInfo);

        // getChannel-->call channel.receive(ctx)
        BatchChannel bc = (BatchChannel) DefMain.getBean("BatchChannel");

        bc.receive(ctx);
        // The result is read from ctx after receive returns, so it reflects whatever rcode the
        // channel left on the context.
        ret = ctx.checkRcode();
        logger.debug("RCODE:" + ctx.getRcode());
        return ret;
    }

    public static void main(String[] args) {
        TbOnlTxnErrInfo errInfo = null;
        IBatchMediator bmi = BatchMediator.getInstance();
        bmi.process(errInfo);
        bmi.process(errInfo);
        bmi.process(errInfo);
    }
}
