/*
 * Wraps calls into the native YHDPCryptoJNI library so each can run on its own thread: a
 * constructor fixes the operation code and inputs, and run() dispatches on that code. The Result
 * of a cryptographic call is stored in hsmRv, so getHsmResult() should be read only after the
 * thread has finished, e.g. after join(). Hex-string inputs are decoded to bytes, the native call
 * fills an output buffer and a LongRef length, and the output is turned back into hex trimmed to
 * that length. Init and Finalize drive the library's lifecycle, and checkLineBreak runs Init again
 * for certain return codes.
 */
package tw.com.jaltetix.core.service.hsm;

import org.apache.log4j.Logger;

import ps.LongRef;
import ps.YHDPCryptoJNI;

import tw.com.jaltetix.util.ISOUtil;

public class YHDPHsmApi extends Thread{
    
    private static final Logger logger = Logger.getLogger(YHDPHsmApi.class);
   
    /**
     * 參數
     * data
     * iv
     * Key
     * div*/
    public static final int API_INIT = 0 ;   
    /**
     * Values 4 to 7 have no case in run(), so a thread built with them returns without calling the
     * library.
     */
    public static final int API_TAC_1 = 1 ;   
    public static final int API_MAC_1 = 2 ;   
    public static final int API_DES3 = 3 ;   
    public static final int API_FINALIZ = 8 ; 
    public static final int  API_FINALIZ_INIT =9; 
    
   

    
    
    
    
    
    private int cryptoMode=API_INIT ;
    
    /**
     * pin and pinLen go unchanged into every native crypto call; the single-argument constructor
     * leaves them null and 0.
     */
    private String pin ;// 密碼
    private int pinLen;// 密碼長度
    private String keyID = "";
    private String data ="";    
    private String IV ="";
    private String divData ="";
    
    private int session=0;
    private int op=0; 
    
    /**
     * Written by run() only for the TAC, MAC and DES3 modes; stays null for init and finalize
     * modes.
     */
    private Result hsmRv = null;
    
    
    
    
     public YHDPHsmApi(String pin,int pinLen,int cryptoMode,int session ,int op,String keyID,String divData,String data, String IV )
     {          
        this.cryptoMode  = cryptoMode;
        this.session     = session;
        this.keyID       = keyID;
        this.divData    = divData;
        this.data        = data;
        this.IV          = IV;
        
        this.op          = op;
        this.pin         = pin;
        this.pinLen      = pinLen;
        
    }
      
      /**
       * Suits modes needing no key or data, such as API_INIT, API_FINALIZ and API_FINALIZ_INIT;
       * session and op stay 0.
       */
      public YHDPHsmApi(int cryptoMode )
    {          
        this.cryptoMode  = cryptoMode; 
    }
     
     
      
      
    
    @Override
    public void run() {
        int rv=0;
        switch(cryptoMode ) {
            case  API_INIT:
                   Init();
                  break;   
            case  API_TAC_1:
                   hsmRv = GenerateTAC_1( session, keyID, divData,  data,  IV);
                  break;   
        case  API_MAC_1:
                   hsmRv= GenerateMAC_1( session, keyID, divData, data);
              break;  
        case  API_DES3:
                hsmRv = CryptoDES3( session, op, keyID, data,IV) ;
             break;     
            case API_FINALIZ:  
                   Finalize();
                  break;        
                // Init is skipped unless Finalize returned 0; a failed Finalize is only logged.
                case API_FINALIZ_INIT:
                    rv=Finalize();
                    if(rv == 0)
                        Init();
            break;        
                  
       }  
        
    }
    
     public Result getHsmResult(){
    return    hsmRv ; 
    
    }
    
    
    
    /**
     * Returns the native code as is, logging 0 at info level and anything else at error level, and
     * leaves the decision to the caller.
     */
    public int Finalize(){
        YHDPCryptoJNI yhdpJni = new YHDPCryptoJNI();  
        int rv=0;
         logger.debug("call yhdpJni.Finalize");
        rv = yhdpJni.Finalize();
        logger.debug("out yhdpJni.Finalize");
        if(rv != 0 )
            logger.error("yhdpJni.Finalize() hsm Rv:"+rv);
        else
            logger.info("yhdpJni.Finalize() hsm Rv:"+rv);
        
        return rv;
    }
    public int Init(){
         YHDPCryptoJNI yhdpJni = new YHDPCryptoJNI();    
        int rv=0;
         logger.debug("call yhdpJni.Init");
        rv = yhdpJni.Init();
        logger.debug("out yhdpJni.Init");
        if(rv != 0 )
            logger.error("yhdpJni.Init() hsm Rv:"+rv);
        else
            logger.info("yhdpJni.Init() hsm Rv:"+rv);
        
        return rv;
    }
    
    
    /**
     * op goes through as the native mode argument. The buffer is sized to data.length(), i.e.
     * twice the decoded byte count, and only len*2 hex characters are kept; e.g. len 16 keeps 32.
     * rs.value carries the native return code, and slot 0 is filled even when that code is
     * non-zero.
     */
    public Result CryptoDES3(int session ,int op,String keyID, String data ,String IV ){
        YHDPCryptoJNI yhdpJni = new YHDPCryptoJNI();  
            Result rs = instanceResult(1);
        int result =0;    
        byte [] ivByte  =  getByte(true,IV);    
        byte [] inputData =getByte(true,data) ; 
        byte [] outputData =  new byte[data!=null?data.length():55625];
        String readableOutputTxt ="";    
        LongRef len =  new LongRef();
        logger.debug("call yhdpJni.CryptoDES3");
        result = yhdpJni.CryptoDES3(session,pin,pinLen,op,ivByte,keyID,inputData,outputData,len);    
        logger.debug("out yhdpJni.CryptoDES3");
        rs.value  = result;
        if(outputData != null) {
            readableOutputTxt  = ISOUtil.hexString(outputData);    
            logger.debug("outputData : "+readableOutputTxt);    
            logger.debug("date len:"+len.value);
            logger.debug("result value:"+rs.value);
            rs.stringList[0] = readableOutputTxt.substring(0,len.value*2); 
            rs.intList[0]  = (int)len.value; 
        }   
        return rs;
    }
    
    
    
    
    public Result GenerateTAC_1(int session ,String keyID, String divData,String data, String IV ){
        YHDPCryptoJNI yhdpJni = new YHDPCryptoJNI();  
            Result rs = instanceResult(1);
        int result =0;    
        byte [] ivByte  =  getByte(true,IV);    
        byte [] divByte =  getByte(true,divData) ; 
        byte [] inputData =  getByte(true,data) ;           
        // The TAC buffer is fixed at 8 bytes, so a reported length above 8 makes the substring
        // below throw StringIndexOutOfBoundsException.
        byte [] outputData =  new byte[8];
        String readableOutputTxt ="";    
        LongRef value =  new LongRef();
        logger.debug("call yhdpJni.GenerateTAC_1");
        result = yhdpJni.GenerateTAC_1( session,pin,pinLen,ivByte ,keyID, divByte, inputData,outputData,value );  
        logger.debug("out yhdpJni.GenerateTAC_1");
        rs.value  = result;
        if(outputData != null) {
            readableOutputTxt  = ISOUtil.hexString(outputData);    
            rs.stringList[0] = readableOutputTxt.substring(0,value.value*2);     
            rs.intList[0]  = (int)value.value; 
            logger.debug("outputData : "+readableOutputTxt);    
            logger.debug("value:"+value.value);
        }    
        return rs;
    }
    
    
    /**
     * Follows the GenerateTAC_1 pattern without an IV: up to 8 MAC bytes come back, trimmed to the
     * reported length.
     */
    public Result GenerateMAC_1(int session ,String keyID,String divData,String data){
        YHDPCryptoJNI yhdpJni = new YHDPCryptoJNI();   
        Result rs = instanceResult(1);
        int result =0;    
        byte [] divByte =  getByte(true,divData) ; 
        byte [] inputData =  getByte(true,data) ;           
        byte [] outputData =  new byte[8];
        String readableOutputTxt ="";    
        LongRef value =  new LongRef();  
        logger.debug("session:"+session +", pinLen:"+pinLen+", keyID:" +keyID);
         logger.debug("divData:"+divData +", data"+data);
         logger.debug("call yhdpJni.GenerateMAC_1");
        result = yhdpJni.GenerateMAC_1( session,pin,pinLen,keyID,divByte,inputData,outputData,value );  
        logger.debug("out yhdpJni.GenerateMAC_1");
        rs.value  = result;
        if(outputData != null) {
            readableOutputTxt  = ISOUtil.hexString(outputData);    
            rs.stringList[0] = readableOutputTxt.substring(0,value.value*2);  
            rs.intList[0]  = (int)value.value; 
            logger.debug("outputData : "+readableOutputTxt);    
            logger.debug("value:"+value.value);
        }    
        return rs;
    }
    
    


    
    
    
    /**
     * Allocates matching int and String arrays of cnt slots; for cnt of 0 or less they are left as
     * Result creates them.
     */
    public Result instanceResult(int cnt) {
        Result rs = new Result();    
        
        if(cnt > 0 ) {
            rs.intList=new int[cnt];
            rs.stringList=new String[cnt];
        }   
        return rs;
    }
    
   /**
    * true decodes the string as hex; false takes its bytes in the platform default charset, and a
    * null string then throws NullPointerException.
    */
   public  byte [] getByte(boolean isHexToByte,String date ){   
       byte [] out = null;
       if(isHexToByte)  out = ISOUtil.hex2byte(date);
        else    
            out = date.getBytes();     
       
         return out;
    }
   
   
   
     public void checkLineBreak(int result)
   {
         // Integer.toHexString gives lowercase hex without leading zeros and two's-complement form
         // for negatives, e.g. 255 becomes ff and -1 becomes ffffffff, so the cases below must be
         // written that way.
         String hhhh= Integer.toHexString(result);
        logger.error("hexRv:"+hhhh);
        
        switch (hhhh)
        {
        case "5":
        case "190":
        case "80000384":
        {
            // 斷線時重新 Init()
            logger.error("yhdpJni.Init() ....");    
             // The return code of this Init is only logged; callers of checkLineBreak are not told
             // whether it worked.
             YHDPCryptoJNI yhdpJni = new YHDPCryptoJNI();    
        int rv = yhdpJni.Init();
             if(rv != 0 )
            logger.error("yhdpJni.Init() hsm Rv:"+rv);
        else
            logger.info("yhdpJni.Init() hsm Rv:"+rv);             
            
            
        } break;
        
        }
   
       
   
   }
}
