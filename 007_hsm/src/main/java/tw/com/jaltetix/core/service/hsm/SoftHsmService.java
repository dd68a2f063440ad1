/*
 * Computes a DES-based MAC in software with javax.crypto. A master key read from a properties file
 * turns per-call diversification data into a triple-DES key. That key then CBC-encrypts the
 * message, and the last cipher block is returned as the MAC. The single instance is built eagerly
 * when the class loads, so the properties file is read once and later calls only read the loaded
 * Properties. Each MAC call builds its own SecretKeyFactory and Cipher objects, so callers share
 * no cipher state, and the result comes back in an HsmResult with return value 0 and the MAC hex
 * string in slot 0.
 */
package tw.com.jaltetix.core.service.hsm;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import tw.com.jaltetix.util.ISOUtil;

public class SoftHsmService implements HsmInterface{
    /**
     * Created during class initialisation; if the properties file cannot be read, the
     * constructor's IllegalStateException surfaces as ExceptionInInitializerError and later uses
     * of the class fail.
     */
    private static final SoftHsmService INSTANCE = new SoftHsmService();
    /**
     * Filled once by the constructor; holds the hex master key under hsmservice.soft.masterKey,
     * which GenerateMAC_S1 reads on every call.
     */
    private final Properties props = new Properties();
    private SoftHsmService(){
        // FileInputStream resolves a relative HSM_PROPERTIES_FILE against the working directory,
        // not the classpath; try-with-resources closes the stream even when load fails.
        try (InputStream is = new FileInputStream(HSM_PROPERTIES_FILE)) {
            props.load(is);
        } catch (IOException e) {
            throw new IllegalStateException("Load properties error!", e);
        }
    }
    /**
     * Hands every caller the same eagerly created instance, typed as the interface.
     */
    public static HsmInterface getHsmService(){
        return INSTANCE;
    }   
    private void init(){
        throw new UnsupportedOperationException("Not yet implemented");        
    }

  
    @Override
    public HsmResult CryptoDES(int sessionHandle, int crytoMode, String cryptoId, int dataLen, String data, String initVector) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    @Override
    public HsmResult Soft_CryptoDES(int crytoMode, String cryptoKey, int dataLen, String data, String initVector) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }


    @Override
    public HsmResult CryptoDES_1(int sessionHandle, int crytoMode, String cryptoId, String divData, int dataLen, String data, String initVector) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }


    /**
     * Works in two steps: the master key ECB-encrypts the diversification data to derive a key,
     * then that key CBC-encrypts data under ivCv. The final 8-byte cipher block, as 16 hex
     * characters, is the MAC; all key, IV and data inputs are hex strings.
     */
    public HsmResult GenerateMAC_S1(int sessionHandle, int mode, String macKeyId, String divData, int dataLen, String data, String ivCv) {
        HsmResult hsmResult = new HsmResult();
        SecretKey lmkkey = null;
        SecretKeyFactory keyfactory = null;
        DESedeKeySpec keyspec = null;
        Cipher cipher = null;
        IvParameterSpec param = null;
        byte[] divKey = null;
        byte[] output = null;
        String divStr = divData;
        
        // A 32-hex-character (16-byte) value is widened to 24 bytes by repeating its first 8
        // bytes, giving K1|K2|K1 key material; e.g. 00112233445566778899AABBCCDDEEFF gains
        // 0011223344556677 at the end. Other lengths pass through unchanged, so they must decode
        // to at least 24 bytes and a multiple of 8, or key setup below fails. A null divData
        // throws NullPointerException here, outside the try.
        if(divData.length()==32){
            divStr +=divData.substring(0, 16);
        }
        try {   
            
             // DESedeKeySpec needs at least 24 bytes and uses the first 24, so the master key
             // property must hold at least 48 hex characters.
             keyspec = new DESedeKeySpec(ISOUtil.hex2byte(props.getProperty("hsmservice.soft.masterKey")));
             keyfactory = SecretKeyFactory.getInstance("DESede");
             lmkkey = keyfactory.generateSecret(keyspec);
              
             // ECB with NoPadding needs whole 8-byte blocks, and the derived key has the same byte
             // length as divStr.
             cipher = Cipher.getInstance("DESede/ECB/NoPadding");
             cipher.init(Cipher.ENCRYPT_MODE, lmkkey);        
             divKey = cipher.doFinal(ISOUtil.hex2byte(divStr));        
             
             // The IV must decode to exactly 8 bytes (16 hex characters) or Cipher.init throws.
             param = new IvParameterSpec(ISOUtil.hex2byte(ivCv));
             keyspec = new DESedeKeySpec(divKey);
             keyfactory = SecretKeyFactory.getInstance("DESede");
             lmkkey = keyfactory.generateSecret(keyspec);
             // CBC with NoPadding adds nothing, so data must already decode to a multiple of 8
             // bytes.
             cipher = Cipher.getInstance("DESede/CBC/NoPadding");
             cipher.init(Cipher.ENCRYPT_MODE, lmkkey, param);
             output=cipher.doFinal(ISOUtil.hex2byte(data));           
            
        } catch (Exception ex) {            
            // Any JCE or hex-decoding failure in either step is rethrown unchecked with its cause,
            // so this method never returns an HsmResult carrying an error code.
            throw new IllegalStateException("MAC generation failed", ex);
        }    
        
        String retStr = ISOUtil.hexString(output);
        // Keeps the last 16 hex characters, i.e. the final cipher block, which chains over all
        // earlier blocks; for 16 bytes of data the 32-character output yields characters 16 to 31,
        // the second block.
        retStr = retStr.substring(retStr.length()-16, retStr.length());
        
        hsmResult.setReturnValue(0);
        hsmResult.setString(0,retStr);
        return hsmResult;
    }

    @Override
    public HsmResult ExportDES_0_byKEK_0(int sessionHandle, String objectKeyID, String kekId, String kcvType) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }


    @Override
    public HsmResult ExportDES_0_byKEK_1(int sessionHandle, String objectKeyID, String mkDivData, String kcvType, String zmkID) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }


    @Override
    public HsmResult ExportDES_1_byKEK_0(int sessionHandle, String objectKeyID, String objectKeyDivData, String mkID, String kcvType) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }


    @Override
    public HsmResult ExportDES_1_byKEK_1(int sessionHandle, String objectKeyID, String objectKeyDivData, String mkID, String mkDivData, String kcvType) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }


    @Override
    public HsmResult RandomNumber(int sessionHandle, int size) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }


    public HsmResult IsKeyExisting(int sessionHandle, String objectKeyId) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }


    @Override
    public HsmResult GenerateCVs_byBitXOR_byByteADD(int sessionHandle, String handleList) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }


    @Override
    public boolean isHsmAlive(int adaperIndex) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }
    public static void main(String[] arg){
        
    }
    @Override
    public HsmResult CryptoDES(int sessionHandle, int mode, String cryptoId, String dataToEncrytp , String ivCv) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }
    @Override
    public HsmResult CryptoDES3(int sessionHandle, int mode, String cryptoKeyId, String dataToEncrytp , String ivCv) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }
    @Override
    public HsmResult GenerateMAC_1(int sessionHandle, String macKeyId, String dataToEncrytp , String data) {
        
        throw new UnsupportedOperationException("Not supported yet."); 
    }
    @Override
    public HsmResult GenerateMAC_0(int sessionHandle, String macKeyId, String data) {
        
        throw new UnsupportedOperationException("Not supported yet."); 
    }
    @Override
    public HsmResult ExportDES3_0_byKEK3_0(int sessionHandle, String mkID, String kekId, String kvcType) {
        
        throw new UnsupportedOperationException("Not supported yet."); 
    }
    @Override
    public HsmResult GenerateTAC_0(int sessionHandle, String key, String data, String IV) {
        
        throw new UnsupportedOperationException("Not supported yet."); 
    }
    @Override
    public HsmResult GenerateTAC_1(int sessionHandle, String key, String data, String IV, String divData) {
        
        throw new UnsupportedOperationException("Not supported yet."); 
    }
    @Override
    public HsmResult AES_0(int sessionHandle, int mode, String cryptoKeyId, String dataToEncrytp) {
        
        throw new UnsupportedOperationException("Not supported yet."); 
    }
    @Override
    public HsmResult YHDP_DERIVE(int sessionHandle, String desc, String transactionId, String desType) {
        
        throw new UnsupportedOperationException("Not supported yet."); 
    }
    @Override
    public HsmResult YHDP_RESPONSE_ICC(int sessionHandle, String iccMKId, String divData, String icv, String data) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }
    @Override
    public HsmResult YHDP_RESPONSE_SAM(int sessionHandle, String samTransactionID, String samID, String data) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }
    @Override
    public HsmResult GenerateMAC_1(int sessionHandle, int mode, String macKeyId, String divData, int dataLen, String data, String ivCv) {
        
        throw new UnsupportedOperationException("Not supported yet."); 
    }
    @Override
    public HsmResult ExportDES3_0_byKEK3_1(int sessionHandle, String mkID, String kekId, String mkDivData, String kvcType) {
        
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public HsmResult ExportDES3_1_byKEK3_0(int sessionHandle, String mkID, String desDivData, String kekId, String kekDiv) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public HsmResult ExportDES3_1_byKEK3_1(int sessionHandle, String mkID, String desDivData, String kekId, String kekDiv, String kekDivData) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public HsmResult IsKeyExisting(int sessionHandle, String keyId, int type) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }
   
    
   @Override
    public HsmResult ExportAES16_0_byKEK3_1_Mi(int sessionHandle, String passwordMKID, String cryptogram, String kekID, String kekDiv, String passwordDiv) {
        
       throw new UnsupportedOperationException("Not supported yet."); 
    }
    @Override
    public HsmResult DiversifyDES2(int sessionHandle, String cryptoId, int mode, int size1, String inputData, String div_str, String sign, String inputIV) {
        throw new UnsupportedOperationException("Not supported yet.");  
    }

   
    
}
