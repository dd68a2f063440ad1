/*
 * Builds and reads the DF66 parameter tag. The tag string is a 6-character version left-padded
 * with zeros, then a 14-character date, then the hex of a BER-TLV list with one entry per
 * ParametersDtl, whose hex tag name becomes a one-byte tag. toTag(int) encodes values with
 * appendEncodStr, while toTag(int, LMSContext) converts values from Big5 to GB2312 when the
 * merchant's country is CHN or 156. parse reads back only the version and date, and parseValue
 * splits a raw list of one-byte tags and one-byte lengths into a map.
 */
package tw.com.jaltetix.core.cp.online.loyalty.util.tag;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Hashtable;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.util.ParametersDtl;
import tw.com.jaltetix.iso.field.BerTLV;
import tw.com.jaltetix.service.db.info.TbMerchInfo;
import tw.com.jaltetix.util.ISOUtil;
import tw.com.jaltetix.util.SystemUtil;
import tw.com.jaltetix.util.ZHConverter;

/**
 * DF 66
 * 
 * Parameters
 */
public class TagDF66 implements ITag {

    /**
     * Widths of the version and date prefixes; parse needs at least their sum, 20 characters.
     */
    public final static int VerStrLen = 6;
    public final static int DateStrLen = 14;
    private String paramVer;
    private String paramDate;
    /**
     * Parameter entries to pack; when null, the tag carries only version and date.
     */
    private ParametersDtl [] paramDtlArray ;
    private static final Logger logger =  Logger.getLogger(TagDF66.class);
    
    public TagDF66 (){        
    }
    //    ----------------------------------------------------------------------------------------

    public TagDF66(String source) {
        parse(source);
    }

    //    ----------------------------------------------------------------------------------------
    public void parse(String hexString ) {
        int idx = 0;
        // Shorter input leaves paramVer and paramDate unchanged, with no error.
        if (hexString.length() >= VerStrLen + DateStrLen) {
            paramVer = hexString.substring(idx, idx += VerStrLen);
            paramDate = hexString.substring(idx, idx += DateStrLen);
        }

    }

    //    ----------------------------------------------------------------------------------------

    public String toTag() {

        // A null array passes 0, and packParameters returns null for it, so only version and date
        // are emitted.
        return toTag(paramDtlArray == null ? 0 : paramDtlArray.length);
    }

    public String toTag(int maxNumOfParameterSet, LMSContext ctx) {
        StringBuffer retStrbuf = new StringBuffer();

        retStrbuf.append(ISOUtil.padLeft(paramVer, VerStrLen, '0'));
        // The date is appended without padding or a length check, so it must be exactly 14
        // characters for parse to read it back at the right offset.
        retStrbuf.append(paramDate);

        byte [] byteParamsData = packParameters(maxNumOfParameterSet, ctx);
        if (null != byteParamsData) {
            retStrbuf.append(ISOUtil.hexString(byteParamsData));
        }

        return retStrbuf.toString();
    }


    //  ----------------------------------------------------------------------------------------
    private byte [] packParameters(int maxNumOfParameterSet, LMSContext ctx) {

        if( this.paramDtlArray != null) {

            // Packs at most maxNumOfParameterSet entries: with 30 entries and a limit of 25, only
            // the first 25 are considered. Null entries are skipped but still count toward the
            // limit.
            int loop = (paramDtlArray.length <= maxNumOfParameterSet) ? paramDtlArray.length : maxNumOfParameterSet; 
            BerTLV tlvList = new BerTLV();
            String tag = null;
            
            logger.debug(new StringBuilder().append("tlvList.getEncod():").append(tlvList.getEncod()).toString());
            
            for(int i = 0; i < loop ;i++){
                ParametersDtl paramDtl = this.paramDtlArray[i];
                if(paramDtl != null){
                	tag = paramDtl.getTag();
                	try {
                        // A failure is logged and only this entry is left out; the loop goes on
                        // with the rest.
                        convMsg(ctx, tlvList,getTagIntValue(tag),paramDtl.getValue());
                    } catch (SQLException sqle) {
                        logger.error("", sqle);
                    } catch (UnsupportedEncodingException ue) {
                        logger.debug("", ue);
                    }
                }
            }    
            logger.debug(new StringBuilder().append("DF66 = ").append(tlvList.toString()).toString());

            return tlvList.pack();
        }

        return null;
    }
    
    //  ----------------------------------------------------------------------------------------
    /**
     * Check whether the merchant's country is China.
     * If yes, then change the msg from Big5 to GB2312,
     * otherwise append it with the default encoding.
     */
    private void convMsg(LMSContext respCtx, BerTLV tlvList, int Tag, String bg5) throws SQLException, UnsupportedEncodingException {
        
        // Looks for the merchant on the response context first, then on its original request
        // context.
        TbMerchInfo minfo = respCtx.getMerchInfo();
        
        if(minfo == null) {
            LMSContext rqCtx =(LMSContext)respCtx.getOrgCtx();
            if (null != rqCtx)
                minfo = rqCtx.getMerchInfo();
        }
        // With no merchant found, the else branch applies and the default encoding is used; once a
        // merchant exists, its country code must be non-null.
        if(minfo != null && (minfo.getCountryCode().equalsIgnoreCase("CHN") || minfo.getCountryCode().equals("156") )) {
            
            ZHConverter mycode =ZHConverter.getInstance();
            
            // In this branch a null value adds nothing for the tag, while the else branch passes
            // null on to appendEncodStr.
            if ( null != bg5){
                String big5gb = mycode.convBig5toGB2312(bg5);
                tlvList.append( Tag , big5gb.getBytes("GB2312"));    
            }            
        }
        else {
            tlvList.appendEncodStr( Tag , bg5);
        }
    }
    
    
    /**
     * Same layout as the context variant but without the merchant lookup, so every value goes
     * through appendEncodStr.
     */
    public String toTag(int maxNumOfParameterSet) {
        StringBuffer retStrbuf = new StringBuffer();

        retStrbuf.append(ISOUtil.padLeft(paramVer, VerStrLen, '0'));
        retStrbuf.append(paramDate);

        byte [] byteParamsData = packParameters(maxNumOfParameterSet);
        if (null != byteParamsData) {
            retStrbuf.append(ISOUtil.hexString(byteParamsData));
        }

        return retStrbuf.toString();
    }


    //  ----------------------------------------------------------------------------------------
    private byte [] packParameters(int maxNumOfParameterSet) {

        if( this.paramDtlArray != null) {

            int loop = (paramDtlArray.length <= maxNumOfParameterSet) ? paramDtlArray.length : maxNumOfParameterSet; 
            BerTLV tlvList = new BerTLV();
            String tag = null;
            
            logger.debug(new StringBuilder().append("tlvList.getEncod():").append(tlvList.getEncod()).toString());
            
            for(int i = 0; i < loop ;i++){
                ParametersDtl paramDtl = this.paramDtlArray[i];
                if(paramDtl != null){
                	tag = paramDtl.getTag();
                	try {
						// An encoding failure drops only this entry; the others are still packed.
						tlvList.appendEncodStr( getTagIntValue(tag) , paramDtl.getValue());
					} catch (UnsupportedEncodingException ue) {
						logger.debug("", ue);
					}
                }
            }    
            logger.debug(new StringBuilder().append("DF66 = ").append(tlvList.toString()).toString());
            return tlvList.pack();
        }

        return null;
    }    
 
  //------------------------------------------------------------------------
    private int getTagIntValue( String tag ) {
    	logger.debug(new StringBuilder().append("Tag = ").append(tag).toString());
    	
        // A null or empty name maps to tag 0.
        if(tag != null && tag.length() > 0 ) {
        	
            // Turns the first two hex characters into one byte: "1A" gives 1*16+10 = 26, and a
            // single "5" gives 5*16 = 80. A non-hex character makes Character.digit return -1, so
            // "G1" gives -16+1 = -15. Characters after the second are ignored.
            int digi1 = 0;
            int digi2 = 0;
    
            char [] tmp = tag.toUpperCase().toCharArray();
            if ( tmp != null  && tmp.length >= 1 )
                digi1 = Character.digit(tmp[0], 16);
    
            if ( tmp != null  && tmp.length >= 2 )
                digi2 = Character.digit(tmp[1], 16);
    
            return digi1 * 16 + digi2;
        }
        
        return 0;
    }
    public String getParamVer() {
        return paramVer;
    }

    public void setParamVer(String paramVer) {
        this.paramVer = paramVer;
    }

    public void setParamDate(String paramDate) {
        this.paramDate = paramDate;
    }

    public void setParamDtlArray(ParametersDtl[] paramDtlArray) {
        this.paramDtlArray = paramDtlArray;
    }

//  --------------------------------------------------------------------------
    public Hashtable<String, String> parseValue(byte [] source) {
     	// Null or empty input returns null rather than an empty map.
     	Hashtable<String, String> ret  = null ;
     	
     	if( source != null && source.length > 0){
     		logger.debug(new StringBuilder().append("Source = ").append(ISOUtil.hexString(source)).toString());

     		if (ret == null) {
     			ret = new Hashtable<String, String>();
     		}

     		int pos = 0;

     		int vLen = source.length;
     		logger.debug(new StringBuilder().append("Source Len = ").append(vLen).toString());
     		
     		byte[] tag = new byte[1];
     		byte[] value = null;

     		String 	valueStr= null;
     		byte[]	len = new byte[1];
     		int 	lenLen = 1;
     		int 	tagLen = 1;
     		
     		int 	lenIntvalue = 0;
     		// Every value is decoded with the charset named by the field.charsetName property.
     		String 	encod = SystemUtil.getProperty("field.charsetName"); 
     		
     		while (pos < vLen ) {
     			System.arraycopy(source,  pos, tag, 0, tagLen);
     			logger.debug(new StringBuilder().append("Tag = ").append(ISOUtil.hexString(tag)).toString());
     			
     			// Each entry must hold its tag byte, its length byte and the full value; a short
     			// tail makes arraycopy throw IndexOutOfBoundsException.
     			System.arraycopy(source, pos + tagLen, len, 0, lenLen );
     			logger.debug(new StringBuilder().append("Len = ").append(ISOUtil.hexString(len)).toString());
     			
     			// The length byte is read through its hex form, which gives 0 to 255.
     			lenIntvalue = Integer.parseInt(ISOUtil.hexString(len), 16);
     			logger.debug(new StringBuilder().append("lenIntvalue = ").append(lenIntvalue).toString());
     			logger.debug(new StringBuilder().append("pos + tagLen + lenLen = ").append(pos).append(tagLen).append(lenLen).toString());
     			 			 			
     			value = new byte[lenIntvalue];
     			System.arraycopy(source, pos + tagLen + lenLen, value, 0, lenIntvalue);
     			// For bytes 01 02 41 42, tag 01 has length 2 and value 41 42, so pos moves to 4
     			// and the loop ends.
     			pos = pos  + tagLen + lenLen + lenIntvalue;
     			
     			try {
					valueStr = new String (value, encod);
					// A repeated tag overwrites the earlier value in the map.
					ret.put(ISOUtil.hexString(tag), (valueStr != null ? valueStr : ""));
				} catch (UnsupportedEncodingException ue) {
					// With an unsupported charset this entry is skipped, but pos has already moved
					// past it, so parsing continues.
					logger.warn(ue.getStackTrace());
				}
     		}
     	}
     	return ret;
     }
    
}
