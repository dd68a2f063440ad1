/*
 * Computes a transaction certificate for a chip-point transaction and appends it under tag FF51 of
 * the message being built. addTag returns with no effect when the skiphsm system setting is true.
 * Otherwise it gathers the card number, expiry date, ATC from tag FF27, terminal id and
 * transaction start time, and goes on only when all of these are non-null and the context holds at
 * least one chip counter response. The TCInfo field is kept between calls and can be replaced
 * through setTcInfo. When extPrefix is set, it is put in front of the certificate.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.core.cp.online.loyalty.util.KeyInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.TCInfo;
import tw.com.jaltetix.core.cp.online.loyalty.util.TCTPAdapter;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.util.ISODate;
import tw.com.jaltetix.util.SystemUtil;

/**
 * FF51的產生, 主要是配合GenerateTC的呼叫
 * 並將結果放入Tag中. Tag與長度的產生, T=FF51的動作, 
 * 由LMS-Message自動產生的, 在此不用自行產生.
 *
 */
public class TagFF51Action implements ITagAction {

    private static final Logger logger = Logger.getLogger(TagFF51Action.class);
    private String extPrefix;
    private TCInfo tcInfo;

    public void addTag(LMSContext ctx, BerTLV tlv) throws SQLException,
            TxException {

    	boolean skipHsm = SystemUtil.getBoolean("skiphsm", false);
    	if(skipHsm){
    		return;
    	}

        logger.debug("addTagFF51:");
        /* pepare data required by TC calculation request */
        String cardNo = ctx.getCardInfo().getCardNo();
        String expiryDate = ctx.getCardInfo().getExpiryDate();
        // The ATC comes from the same tlv that later receives FF51; a null result here skips the
        // whole computation.
        String atc = tlv.getHexStr(0xFF27);
        String terminalId = ctx.getLmsTerminalId();
        // Fourteen-digit text, from year down to second, of the time the transaction began.
        String hostDateTime = ISODate
                .formatDate(ctx.getTimeTxInit(), "yyyyMMddHHmmss");

        if (ctx.getChipCounterResponseList()!=null &&
                ctx.getChipCounterResponseList().size()>0 &&
                cardNo != null && expiryDate != null && atc != null
                && terminalId != null && hostDateTime != null) {
        	
            // The ATC is set only when the TCInfo is created here. A TCInfo kept from an earlier
            // call, or given through setTcInfo, keeps its own ATC, while the other fields are
            // overwritten on each call.
            if (tcInfo == null) {
                tcInfo = new TCInfo();
                tcInfo.setAtc(atc);
            }

            tcInfo.setTagFF3AList(ctx.getChipCounterResponseList());
            tcInfo.setCardNo(cardNo);
            tcInfo.setExpiryDate(expiryDate);
            tcInfo.setTerminalId(terminalId);
            tcInfo.setHostDateTime(hostDateTime);

            KeyInfo keyInfo = new KeyInfo();
            keyInfo.setCardNo(cardNo);
            keyInfo.setExpiryDate(expiryDate);
            keyInfo.setKeyVersion(ctx.getCardInfo().getKeyVersion());
            keyInfo.setKeyGroupId(ctx.getCardProduct().getKeyGroupId());

            // On failure, the adapter's result code is copied into the context before the
            // TxException is thrown, and no FF51 is added.
            if (!TCTPAdapter.getInstant().generateTCForChipPoint(ctx, tcInfo,
                                                                       keyInfo)) {
                ctx.setRcode(String.valueOf(tcInfo.getRcode()));
                throw new TxException("addTagFF51 error Rcode:"
                        + tcInfo.getRcode());
            }

            String tc = tcInfo.getTc();

            if (tc != null) {
                // Example: prefix "01" and certificate "A1B2" give "01A1B2" in FF51. A null
                // certificate adds nothing and raises no error.
                if (extPrefix != null) {
                    tc = extPrefix + tc;
                }
                tlv.addHexStr(0xFF51, tc);
            }
        }
    }

    public void setExtPrefix(String extPrefix) {
        this.extPrefix = extPrefix;
    }

    public String getExtPrefix() {
        return extPrefix;
    }

    public TCInfo getTcInfo() {
        return tcInfo;
    }

    public void setTcInfo(TCInfo tcInfo) {
        this.tcInfo = tcInfo;
    }

}
