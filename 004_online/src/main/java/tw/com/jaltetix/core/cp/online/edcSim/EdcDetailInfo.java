/*
 * Holds one simulated EDC terminal's connection state and test entries. It keeps a client channel
 * and the channel bean registered under that channel's id, plus a request and a response Context.
 * It also keeps connection and reply counters, a sent flag and its TxnDetailInfo list. Only the
 * counter accessors are synchronized.
 */
package tw.com.jaltetix.core.cp.online.edcSim;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.DefMain;
import tw.com.jaltetix.online.channel.AbstractTCPChannel;
import tw.com.jaltetix.online.channel.TCPClientChannel;

public class EdcDetailInfo {

    /**
     * 取得EDC Channel
     */
    private TCPClientChannel channel = new TCPClientChannel();
    /**
     * 取得AbstractChannel,主要將info記錄於其中
     */
    private AbstractTCPChannel abstractChannel = (AbstractTCPChannel) DefMain.getBean(channel.getId());

    /**
     * Context
     */
    private Context ctx;

    /**
     * Response context, created empty in the constructor beside the request context.
     */
    private Context ctxResp;

    /**
     * 此EDC可連線的總量
     */
    private int connTimes = 0;

    /**
     * 此EDC已順利收取Reply的次數
     */
    private int recvTimes = 0;

    /**
     * 預傳送的訊息是否已送出
     */
    private boolean recvFlag = false;

    /**
     * 該EDC可使用此Channel的次數資訊(TestCaseNo,類別,內容)
     */
    private List<TxnDetailInfo> txnInfo = new ArrayList<TxnDetailInfo>();

    /**
     * Both contexts start empty, and the counters start at zero with the sent flag false.
     */
    public EdcDetailInfo() {
        ctx = new Context();
        Properties tlvFields = new Properties();
        tlvFields.put("48", "FF21 FF22 FF23 FF24 FF25 FF26 FF27 FF28 FF29 FF2A FF2B FF2C FF2D FF2E FF2F FF31 FF34 FF35 FF44 FF45 FF46 FF47 FF48 FF49 FF4B FF4C FF51 FF52 FF53 FF54 FF55 FF56 FF61 FF62 FF63 FF64");
        tlvFields.put("58", "FF32 FF33 FF43 DF65 DF66");
        tlvFields.put("61", "FF36 FF38 FF3A FF3C FF3E FF41");
        tlvFields.put("62", "FF37 FF39 FF3B");
        tlvFields.put("63", "FF3D FF3F FF42");

        ctxResp = new Context();
        Properties tlvFieldsResp = new Properties();
        tlvFields.put("48", "FF21 FF22 FF23 FF24 FF25 FF26 FF27 FF28 FF29 FF2A FF2B FF2C FF2D FF2E FF2F FF31 FF34 FF35 FF44 FF45 FF46 FF47 FF48 FF49 FF4B FF4C FF51 FF52 FF53 FF54 FF55 FF56 FF61 FF62 FF63 FF64");
        tlvFields.put("58", "FF32 FF33 FF43 DF65 DF66");
        tlvFields.put("61", "FF36 FF38 FF3A FF3C FF3E FF41");
        tlvFields.put("62", "FF37 FF39 FF3B");
        tlvFields.put("63", "FF3D FF3F FF42");
    }

    public TCPClientChannel getChannel() {
        return channel;
    }

    public void setChannel(TCPClientChannel channel) {
        this.channel = channel;
    }

    public AbstractTCPChannel getAbstractChannel() {
        return abstractChannel;
    }

    public void setAbstractChannel(AbstractTCPChannel abstractChannel) {
        this.abstractChannel = abstractChannel;
    }

    public Context getCtx() {
        return ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public Context getCtxResp() {
        return ctxResp;
    }

    public void setCtxResp(Context ctxResp) {
        this.ctxResp = ctxResp;
    }

    /**
     * Get and set each lock this instance, but a caller that reads and then writes to increment
     * does two separate locked steps, so concurrent increments can overwrite each other.
     */
    public synchronized int getConnTimes() {
        return connTimes;
    }

    public synchronized void setConnTimes(int connTimes) {
        this.connTimes = connTimes;
    }

    /**
     * Returns the live list, so entries added through it change this object's state directly.
     */
    public List<TxnDetailInfo> getTxnInfo() {
        return txnInfo;
    }

    public void setTxnInfo(List<TxnDetailInfo> txnInfo) {
        this.txnInfo = txnInfo;
    }

    public boolean isRecvFlag() {
        return recvFlag;
    }

    public void setRecvFlag(boolean recvFlag) {
        this.recvFlag = recvFlag;
    }

    /**
     * Same locking as the connection counter: each call is atomic, a read followed by a write is
     * not.
     */
    public synchronized int getRecvTimes() {
        return recvTimes;
    }

    public synchronized void setRecvTimes(int recvTimes) {
        this.recvTimes = recvTimes;
    }

}
