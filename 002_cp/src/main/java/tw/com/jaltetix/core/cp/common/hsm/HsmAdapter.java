package tw.com.jaltetix.core.cp.common.hsm;

import org.apache.log4j.Logger;

import tw.com.jaltetix.core.service.hsm.HsmInterface;
import tw.com.jaltetix.core.service.hsm.HsmResult;

/**
 * Thin wrapper that passes a session handle to every HsmInterface call and returns its HsmResult
 * unchanged. In export names, the digit after DES/DES3 says whether the key takes divData (1) or
 * not (0). The digit after KEK/KEK3 says the same for kekDivData.
 */
public class HsmAdapter {	
    private static final Logger logger = Logger.getLogger(HsmAdapter.class);


	private HsmInterface hsm;
	/**
	 * Never reassigned in this class, so every HSM call runs with handle 0.
	 */
	private int sessionHandle = 0;

    /**
     * hsmImpl is stored as given; a null here makes every later call throw NullPointerException.
     */
    public HsmAdapter(HsmInterface hsmImpl) {
    	this.hsm = hsmImpl;
    }
    
    /**
     * hsm 解密
     * @param op      操作的類別
     * @param keyId   key id
     * @param data    解密前的資料
     * @param iv      iv值
     * @return
     */
    public HsmResult CryptoDES(int op, String keyId, String data, String iv) {
    	// Logs only the handle and keyId; data and iv are not written here.
    	logger.debug("hsm at handle:" + sessionHandle + " keyId:" + keyId);
       	HsmResult hsmR = hsm.CryptoDES(sessionHandle, op, keyId, data, iv);
    	return hsmR;
    }
    
    /**
     * Same argument order as the four-argument CryptoDES, forwarded to the triple-DES call.
     */
    public HsmResult CryptoDES3(int op, String keyId, String data, String iv) {
    	logger.debug("hsm at handle:" + sessionHandle + " keyId:" + keyId + " data:" + data + " iv:" + iv);
      	HsmResult hsmR = hsm.CryptoDES3(sessionHandle, op, keyId, data, iv);
    	return hsmR;
    }
    
    /**
     * hsm 解密
     * @param op      操作的類別
     * @param keyId   key id
     * @param size    解密後的資料長度
     * @param data    解密前的資料
     * @param iv      iv值
     * @return
     */
    public HsmResult CryptoDES(int op, String keyId, int size, String data, String iv) {
    	logger.debug("hsm at handle:" + sessionHandle + " keyId:" + keyId);
    	// size is forwarded as the expected length of the decrypted result, per the doc comment.
    	HsmResult hsmR = hsm.CryptoDES(sessionHandle, op, keyId, size, data, iv);
    	return hsmR;
    }
    /**
     * hsm匯出
     * @param keyId   key id
     * @param kekId   kekId
     * @param kcvData kcvData
     * @return
     */
    public HsmResult ExportDES_0_byKEK_0(String keyId, String kekId, String kcvData) {
    	logger.debug("hsm at handle:" + sessionHandle + " keyId:" + keyId);
    	HsmResult hsmR = hsm.ExportDES_0_byKEK_0(sessionHandle, keyId, kekId, kcvData);
    	return hsmR;
    }
    
    /**
     * hsm匯出,變動kekId並分散(一)
     * @param keyId        key id
     * @param kekId        kekId
     * @param kekDivData   kekDivData
     * @param kcvData      kcvData
     * @return
     */
    public HsmResult ExportDES_0_byKEK_1(String keyId, String kekId, String kekDivData, String kcvData) {
    	// Key is exported without diversification while the KEK is diversified with kekDivData.
    	logger.debug("hsm at handle:" + sessionHandle + " keyId:" + keyId);
    	HsmResult hsmR = hsm.ExportDES_0_byKEK_1(sessionHandle, keyId, kekId, kekDivData, kcvData);
    	return hsmR;
    }
    
    /**
     * hsm匯出
     * @param keyId   key id
     * @param kekId   kekId
	 * @param divData key的分散資料
     * @param kcvData kcvData
     * @return
     */
    public HsmResult ExportDES_1_byKEK_0(String keyId, String kekId, String divData, String kcvData) {
    	logger.debug("hsm at handle:" + sessionHandle + " keyId:" + keyId + " divData:" + divData + " kcvData:" + kcvData);
    	HsmResult hsmR = hsm.ExportDES_1_byKEK_0(sessionHandle, keyId, kekId, divData, kcvData);
    	return hsmR;
    }
    
    /**
     * hsm匯出，kek需要分散
     * @param keyId        key id
     * @param kekId        kekId
	 * @param divData      key的分散資料
	 * @param kekDivData   kekDivData
     * @param kcvData      kcvData
     * @return
     */
    public HsmResult ExportDES_1_byKEK_1(String keyId, String kekId, String divData, String kekDivData, String kcvData) {
    	// Both the key (divData) and the KEK (kekDivData) are diversified.
    	logger.debug("hsm at handle:" + sessionHandle + " keyId:" + keyId);
    	HsmResult hsmR = hsm.ExportDES_1_byKEK_1(sessionHandle, keyId, kekId, divData, kekDivData, kcvData);
    	return hsmR;
    }

    /**
     * hsm 產生MAC
     * @param op      操作的類別
     * @param keyId   key id
     * @param divData key的分散資料
     * @param size    資料長度
     * @param data    計算MAC的資料
     * @param iv      iv值
     * @return
     */
    public HsmResult GenerateMAC_1(int op, String keyId, String divData, int size, String data, String iv) {
    	logger.debug("hsm at handle:[" + sessionHandle + "] keyId:[" + keyId + "]divData:[" + divData + "]size:[" + size + "]" + "iv:[" + iv + "]");
    	// This overload also carries op, size and iv. The three-argument form below passes only
    	// keyId, divData and data.
    	HsmResult hsmR = hsm.GenerateMAC_1(sessionHandle, op, keyId, divData, size, data, iv);
    	return hsmR;
    }
    
    /**
	 * Mac產生
     * @param keyId   key id
     * @param divData key的分散資料
     * @param data    計算MAC的資料
     * @return
     */
    public HsmResult GenerateMAC_1(String keyId, String divData, String data) {
    	logger.debug("hsm at handle:[" + sessionHandle + "] keyId:[" + keyId + "]divData:[" + divData + "]data:[" + data + "]");
    	HsmResult hsmR = hsm.GenerateMAC_1(sessionHandle, keyId, divData, data);
    	return hsmR;
    }

    /**
	 * Mac產生
     * @param keyId      key id
     * @param data       計算MAC的資料
     * @return
     */
    public HsmResult GenerateMAC_0(String keyId, String data) {
    	// No diversification data: the MAC is generated directly under keyId.
    	logger.debug("hsm at handle:[" + sessionHandle + "] keyId:[" + keyId + "]data:[" + data + "]");
    	HsmResult hsmR = hsm.GenerateMAC_0(sessionHandle, keyId, data);
    	return hsmR;
    }

    /**
	 * TAC產生
     * @param keyId      key id
     * @param data       計算TAC的資料
     * @param IV         IV值
     * @return
     */
    public HsmResult GenerateTAC_0(String keyId, String data,String IV) {
    	// IV is passed on but not logged.
    	logger.debug("hsm at handle:[" + sessionHandle + "] keyId:[" + keyId + "]data:[" + data + "]");
    	HsmResult hsmR = hsm.GenerateTAC_0(sessionHandle, keyId, data,IV );
    	return hsmR;
    }

    /**
	 * TAC產生
     * @param keyId  key id
     * @param divData key的分散資料
     * @param data    計算TAC的資料
     * @param IV      IV值
     * @return
     */
    public HsmResult GenerateTAC_1(String keyId,String divData,String data,String IV) {
    	logger.debug("hsm at handle:[" + sessionHandle +"] keyId:["+ keyId+"]divData:["+ divData+"]data:["+ data+"]"+"]"+"IV:["+IV+"]");
    	// As GenerateTAC_0, with divData added before data.
    	HsmResult hsmR = hsm.GenerateTAC_1(sessionHandle,keyId,divData, data,IV);
    	return hsmR;
    }

    /**
     * hsm 加解密
     * @param op      操作的類別
     * @param keyId   key id
     * @param data    加解密前的資料
     * @return
     */
    public HsmResult AES_0(int op, String keyId, String data) {
    	logger.debug("hsm at handle:" + sessionHandle + " keyId:" + keyId + " data:" + data);
    	HsmResult hsmR = hsm.AES_0(sessionHandle, op, keyId, data);
    	return hsmR;
    }

    /**
	 * 分散產生key
     * @param keyId      key id
     * @param DivData    key的分散資料
     * @param DivKeyId   分散後的key id
     * @return
     */
   public HsmResult YHDP_DERIVE(String keyId,String DivData, String DivKeyId) {
   	// DivKeyId names the key produced from keyId and DivData.
   	logger.debug("hsm at handle:[" + sessionHandle + "] keyId:[" + keyId + "]divData:[" + DivData + "]DivKeyId:["+DivKeyId+"]");
   	HsmResult hsmR = hsm.YHDP_DERIVE(sessionHandle, keyId, DivData,DivKeyId);
   	return hsmR;
   }

    /**
	 * 產生YHDP_RESPONSE_ICC
     * @param keyId
     * @param iccDiv
     * @param icv
     * @param challengeData
     * @return
     */
  
  public HsmResult YHDP_RESPONSE_ICC(String keyId, String iccDiv, String icv, String challengeData) {
  	logger.debug("hsm at handle:[" + sessionHandle + "] keyId:["+keyId+"]iccDiv:["+iccDiv+"]icv:["+icv+"]challengeData:["+challengeData+"]");
  	// Arguments are forwarded in the order keyId, iccDiv, icv, challengeData.
  	HsmResult hsmR = hsm.YHDP_RESPONSE_ICC(sessionHandle, keyId, iccDiv, icv, challengeData);
  	return hsmR;
  }

    /**
	 * 產生YHDP_RESPONSE_SAM
     * @param keyId
     * @param samId
     * @param challengeData
     * @return
     */
  
  public HsmResult YHDP_RESPONSE_SAM(String keyId, String samId, String challengeData) {
  	logger.debug("hsm at handle:[" + sessionHandle + "] keyId:["+keyId+"]samId:["+samId+"]challengeData:["+challengeData+"]");
  	// Takes samId in place of the ICC diversification data and icv.
  	HsmResult hsmR = hsm.YHDP_RESPONSE_SAM(sessionHandle, keyId, samId, challengeData);
  	return hsmR;
  }

   /**
    * Unlike the other calls, this and RandomNumber write no debug log.
    */
   public HsmResult IsKeyExisting(String keyId, int objectKeyType) {
	   HsmResult hsmR = hsm.IsKeyExisting(sessionHandle, keyId, objectKeyType);
	   return hsmR;
   }
   
   public HsmResult RandomNumber(int size) {
	   // size is passed unchecked; any range limit is left to the HSM.
	   HsmResult hsmR = hsm.RandomNumber(sessionHandle, size);
	   return hsmR;
   }
   
   /**
    * hsm匯出
    * @param keyId   key id
    * @param kekId   kekId
    * @param kcvData kcvData
    * @return
    */
   public HsmResult ExportDES3_0_byKEK3_0(String keyId, String kekId, String kcvData) {
   	// Triple-DES counterparts follow the same 0/1 naming as the DES exports above.
   	logger.debug("hsm at handle:" + sessionHandle + " keyId:" + keyId);
   	HsmResult hsmR = hsm.ExportDES3_0_byKEK3_0(sessionHandle, keyId, kekId, kcvData);
   	return hsmR;
   }
   
   /**
    * hsm匯出,變動kekId並分散(一)
    * @param keyId        key id
    * @param kekId        kekId
    * @param kekDivData   kekDivData
    * @param kcvData      kcvData
    * @return
    */
   public HsmResult ExportDES3_0_byKEK3_1(String keyId, String kekId, String kekDivData, String kcvData) {
   	logger.debug("hsm at handle:" + sessionHandle + " keyId:" + keyId);
   	HsmResult hsmR = hsm.ExportDES3_0_byKEK3_1(sessionHandle, keyId, kekId, kekDivData, kcvData);
   	return hsmR;
   }
   
   /**
    * hsm匯出
    * @param keyId   key id
    * @param kekId   kekId
	 * @param divData key的分散資料
    * @param kcvData kcvData
    * @return
    */
   public HsmResult ExportDES3_1_byKEK3_0(String keyId, String kekId, String divData, String kcvData) {
   	logger.debug("hsm at handle:" + sessionHandle + " keyId:" + keyId);
   	HsmResult hsmR = hsm.ExportDES3_1_byKEK3_0(sessionHandle, keyId, kekId, divData, kcvData);
   	return hsmR;
   }
   
   /**
    * hsm匯出，kek需要分散
    * @param keyId        key id
    * @param kekId        kekId
	 * @param divData      key的分散資料
	 * @param kekDivData   kekDivData
    * @param kcvData      kcvData
    * @return
    */
   public HsmResult ExportDES3_1_byKEK3_1(String keyId, String kekId, String divData, String kekDivData, String kcvData) {
   	logger.debug("hsm at handle:" + sessionHandle + " keyId:" + keyId);
   	HsmResult hsmR = hsm.ExportDES3_1_byKEK3_1(sessionHandle, keyId, kekId, divData, kekDivData, kcvData);
   	return hsmR;
   }
   
   /**
    * hsm匯出，kek需要分散
    * @param keyId        key id
    * @param kekId        kekId
	 * @param divData      key的分散資料
	 * @param kekDivData   kekDivData
    * @param kcvData      kcvData
    * @return
    */
   public HsmResult ExportAES16_0_byKEK3_1_Mi(String keyId, String kekId, String divData, String kekDivData, String kcvData) {
   	logger.debug("hsm at handle:" + sessionHandle + " keyId:" + keyId);
   	// Same argument order as ExportDES3_1_byKEK3_1.
   	HsmResult hsmR = hsm.ExportAES16_0_byKEK3_1_Mi(sessionHandle, keyId, kekId, divData, kekDivData, kcvData);
   	return hsmR;
   }
}
