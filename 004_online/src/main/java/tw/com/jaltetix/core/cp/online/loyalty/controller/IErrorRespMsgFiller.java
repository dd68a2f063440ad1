/*
 * Maps a request LMSContext to a response LMSContext; ErrorRespMsgFiller implements it.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;

public interface IErrorRespMsgFiller {
    public LMSContext fillErrorRespMsg(LMSContext ctx);
}
