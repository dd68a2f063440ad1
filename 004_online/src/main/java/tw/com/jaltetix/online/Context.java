package tw.com.jaltetix.online;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import tw.com.jaltetix.online.packager.Packager;

/**
 * One message on its way through the server: the ISO message, where it came from and goes to,
 * its rcode and its times. A configured instance serves as the prototype that createInstance
 * clones for each message received.
 */
public class Context implements Cloneable {

	private static final Logger logger = Logger.getLogger(Context.class);

	private ISOMsg isoMsg = new ISOMsg();
	/**
	 * The header (TPDU) the message came with, sent back with its response.
	 */
	private byte[] header;
	private Context orgCtx;
	private String rawData;
	private String rcode;
	private String rcodeOk = "0000";
	private String rcodeUnpackError = "1182";
	private Map<String, Object> srcMsgProperties = new HashMap<String, Object>();
	private Map<String, Object> destMsgProperties = new HashMap<String, Object>();
	private IContextSender scrChannel;
	private IContextSender destChannel;
	/**
	 * -1: the response is not sent.
	 */
	private int state = 0;
	private Date timeTxInit;
	private Date timeTxExec;
	private long timeoutValue = 0L;

	/**
	 * A copy of this prototype holding the message unpacked from raw. When the message cannot be
	 * unpacked, its rcode is the unpack error code.
	 */
	public Context createInstance(Packager pkger, byte[] byteHeader, byte[] raw) {
		Context ctx = (Context) clone();
		ctx.isoMsg = new ISOMsg();
		ctx.header = byteHeader;
		ctx.timeTxInit = new Date();
		try {
			pkger.fillIsoMsg(ctx, raw);
		} catch (Exception e) {
			logger.warn("cannot unpack the message", e);
			ctx.setRcode(rcodeUnpackError);
		}
		return ctx;
	}

	/**
	 * Packs the message for sending.
	 */
	public byte[] toRaw(Packager pkger) {
		return pkger.fillRaw(this);
	}

	/**
	 * The response to this request: a copy with the response MTI, field 39 set to respCode, this
	 * context as its original and scrChannel as its destination.
	 */
	public Context generateResponse(String respCode, IContextSender scrChannel) {
		Context resp = (Context) clone();
		resp.orgCtx = this;
		if (resp.isoMsg.hasField(0)) {
			resp.isoMsg.setResponseMTI();
		}
		if (respCode != null) {
			resp.isoMsg.set(39, respCode);
		}
		resp.destChannel = scrChannel;
		return resp;
	}

	public Context generateResponse(String respCode) {
		return generateResponse(respCode, scrChannel);
	}

	/**
	 * A response refusing the request with respCode.
	 */
	public Context generateReject(String respCode) {
		return generateResponse(respCode, scrChannel);
	}

	public boolean checkRcode() {
		return rcodeOk != null && rcodeOk.equals(rcode);
	}

	/**
	 * The message type, terminal and trace number.
	 */
	public String uuid() {
		StringBuffer strb = new StringBuffer();
		strb.append(isoMsg.hasField(0) ? isoMsg.getMTI() : "");
		strb.append(isoMsg.hasField(41) ? isoMsg.getString(41) : "");
		strb.append(isoMsg.hasField(11) ? isoMsg.getString(11) : "");
		return strb.toString();
	}

	@Override
	public Object clone() {
		try {
			Context inst = (Context) super.clone();
			inst.isoMsg = (ISOMsg) isoMsg.clone();
			inst.srcMsgProperties = new HashMap<String, Object>(srcMsgProperties);
			inst.destMsgProperties = new HashMap<String, Object>(destMsgProperties);
			return inst;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[Context:");
		buffer.append(" scrChannel: ").append(scrChannel);
		buffer.append(" destChannel: ").append(destChannel);
		buffer.append(" state: ").append(state);
		buffer.append(" rcode: ").append(rcode);
		buffer.append(" isomsg: ").append(isoMsg);
		buffer.append("]");
		return buffer.toString();
	}

	public ISOMsg getIsoMsg() {
		return isoMsg;
	}

	public byte[] getHeader() {
		return header;
	}

	public void setHeader(byte[] header) {
		this.header = header;
	}

	public Context getOrgCtx() {
		return orgCtx;
	}

	public void setOrgCtx(Context orgCtx) {
		this.orgCtx = orgCtx;
	}

	public String getRawData() {
		return rawData;
	}

	public void setRawData(String rawData) {
		this.rawData = rawData;
	}

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public String getRcodeOk() {
		return rcodeOk;
	}

	public void setRcodeOk(String rcodeOk) {
		this.rcodeOk = rcodeOk;
	}

	public String getRcodeUnpackError() {
		return rcodeUnpackError;
	}

	public void setRcodeUnpackError(String rcodeUnpackError) {
		this.rcodeUnpackError = rcodeUnpackError;
	}

	public Map<String, Object> getSrcMsgProperties() {
		return srcMsgProperties;
	}

	public Map<String, Object> getDestMsgProperties() {
		return destMsgProperties;
	}

	public IContextSender getScrChannel() {
		return scrChannel;
	}

	public void setScrChannel(IContextSender scrChannel) {
		this.scrChannel = scrChannel;
	}

	public IContextSender getDestChannel() {
		return destChannel;
	}

	public void setDestChannel(IContextSender destChannel) {
		this.destChannel = destChannel;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Date getTimeTxInit() {
		return timeTxInit;
	}

	public void setTimeTxInit(Date timeTxInit) {
		this.timeTxInit = timeTxInit;
	}

	public Date getTimeTxExec() {
		return timeTxExec;
	}

	public void setTimeTxExec(Date timeTxExec) {
		this.timeTxExec = timeTxExec;
	}

	public long getTimeoutValue() {
		return timeoutValue;
	}

	public void setTimeoutValue(long timeoutValue) {
		this.timeoutValue = timeoutValue;
	}
}
