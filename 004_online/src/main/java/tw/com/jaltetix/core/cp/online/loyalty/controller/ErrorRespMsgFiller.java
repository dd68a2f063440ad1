package tw.com.jaltetix.core.cp.online.loyalty.controller;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.util.LMSTag;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.util.ISODate;

public class ErrorRespMsgFiller implements IErrorRespMsgFiller {
    public LMSContext fillErrorRespMsg(LMSContext ctx) {
        String respCode = ctx.getResponseCode(ctx.getRcode());
        LMSContext respCtx = (LMSContext) ctx.generateResponse(respCode,
                ctx.getScrChannel());
        BerTLV tlv = respCtx.getLMSMsg();

        // Host time comes from the request's transaction start time, not the current clock; tag
        // FF2A is added only when formatting gives a value.
        String hostDateTime = ISODate.formatDate(ctx.getTimeTxInit(), "yyyyMMddHHmmss");
        if (hostDateTime != null) tlv.addHexStr(LMSTag.HostTransactionDateTime, hostDateTime);

        // Response Code
        if (respCode != null) tlv.add(LMSTag.LMSResponseCode, respCode.getBytes());
        return respCtx;
    }
}
