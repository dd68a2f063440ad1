/*
 * Replays one stored error record and returns whether its rcode checked successfully.
 */
package tw.com.jaltetix.core.cp.online;

import tw.com.jaltetix.service.db.info.TbOnlTxnErrInfo;

public interface IBatchMediator {
    public boolean process(TbOnlTxnErrInfo errInfo);
}
