/*
 * Contract for handlers that take one BerTLV element and add it to an LMSContext, failing with
 * SQLException or TxException.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.sql.SQLException;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.TxException;
import tw.com.jaltetix.iso.field.BerTLV;

public interface ITagAction	{
	public void addTag(LMSContext context, BerTLV tlv) throws SQLException, TxException;
}
