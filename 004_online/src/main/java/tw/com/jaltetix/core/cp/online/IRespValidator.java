/*
 * A check on a context and its sender that reports failure by throwing TxException.
 */
package tw.com.jaltetix.core.cp.online;

import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.online.Context;
import tw.com.jaltetix.online.IContextSender;

public interface IRespValidator {

    public void validate(Context ctx, IContextSender sender) throws TxException;

}
