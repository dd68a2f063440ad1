/*
 * Wraps another PersoFileFactory so that its output is encrypted through the HSM. makePerso has
 * the wrapped factory write a plain file with a .TMP suffix next to the target. It then builds a
 * key id from the product's key group, the key type and the first detail's key version.
 * encryptPersoFile reads the temp file in 512-byte chunks, pads short chunks with spaces to a
 * multiple of 8, and sends each chunk as hex to CryptoDES. It writes the decoded result to the
 * target and deletes the temp file. Key type, session handle and IV have constructor defaults that
 * setters can change before makePerso.
 */
package tw.com.jaltetix.core.cp.batch.perso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Hex;

import tw.com.jaltetix.core.service.hsm.HsmInterface;
import tw.com.jaltetix.core.service.hsm.HsmResult;
import tw.com.jaltetix.core.service.hsm.HsmService;
import tw.com.jaltetix.service.db.info.TbCardProductInfo;
import tw.com.jaltetix.service.db.info.TbPersoDtlInfo;
import tw.com.jaltetix.util.ReleaseResource;

/**
 * 產生加密的製卡檔
 */
public class EncryptPersoFileFactory implements PersoFileFactory {
	

	/**
	 * The HSM service is obtained once, when the instance is built, and reused for every chunk.
	 */
	private final HsmInterface hsmService = HsmService.getHsmService();
	private final PersoFileFactory factory;
	private String encryptKeyType; //加密金鑰種類
	private int hsmSessionHandle; //HSM session handle
	private String hsmInitialVector; //HSM IV
	/**
	 * 512 is a multiple of 8, so full chunks are sent without padding; only a shorter read is
	 * padded.
	 */
	private int bufferSize = 512; //加密buffer
	
	public EncryptPersoFileFactory(PersoFileFactory factory) {
		this.encryptKeyType = "2203";
		this.hsmSessionHandle = 0;
		this.hsmInitialVector = "0000000000000000";
		this.factory = factory;
	}

	@Override
	public void makePerso(Connection conn, TbCardProductInfo cardProduct, List<TbPersoDtlInfo> persoDetails, String file) throws Exception {
		//先產生暫存PERSO
		File f = new File(file+".TMP");
		// Removes any leftover temp file so the wrapped factory writes a fresh one.
		f.delete();
		this.factory.makePerso(conn, cardProduct, persoDetails, file+".TMP");
		
		String keyGroupId = cardProduct.getKeyGroupId();
		// Uses the first detail's key version, so persoDetails must not be empty; PersoJob passes
		// details queried for a single key version.
		String encryptKeyId = keyGroupId + encryptKeyType + persoDetails.get(0).getKeyVersion();
		//加密PERSO檔
		encryptPersoFile(encryptKeyId, file, file+".TMP");
	}
	
	private void encryptPersoFile(String encryptKeyId, String file, String tempFile) throws Exception{
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try{
			fis = new FileInputStream(tempFile);
			fos = new FileOutputStream(file);
			byte[] buff = new byte[bufferSize];
			int readLength = 0;
			while((readLength = fis.read(buff))!=-1){
				// The HSM input length is the padded length of this read, not the buffer size.
				byte[] realBuff = this.getEncryptBuffer(bufferSize, buff, readLength);
				String key = new String(Hex.encodeHex(realBuff)).toUpperCase();
				// The block's bytes go to the HSM as upper-case hex text, and the output comes
				// back as hex in result.getString(0).
				HsmResult result = hsmService.CryptoDES(hsmSessionHandle, 1, encryptKeyId, realBuff.length, key, hsmInitialVector);
				// Any non-zero result value aborts the file; the finally block still releases both
				// streams and deletes the temp file.
				if(result.getValue()!=0)
					throw new Exception("HSM error! HSM result value:"+result.getValue());
				fos.write(Hex.decodeHex(result.getString(0).toCharArray()));
			}
		}
		finally{
			ReleaseResource.releaseIO(fis);
			ReleaseResource.releaseIO(fos);
			File f = new File(tempFile);
			// The temp file is removed as soon as encryption ends, whether it succeeded or not.
			f.delete();
		}
	}
	
	// 不足一個buffer時補空白至8的倍數
	private byte[] getEncryptBuffer(int buffSize, byte[] buff, int readLen){
		// A full-size read returns the buffer itself, which the next read overwrites only after
		// the HSM call has used it.
		if(readLen == buffSize)
			return buff;
		else{
			// Example: a 13-byte read gives a 16-byte array, with bytes 13 to 15 set to 0x20, a
			// space.
			byte[] realBuff = new byte[getBlockSize(readLen)];
			System.arraycopy(buff, 0, realBuff, 0, readLen);
			Arrays.fill(realBuff, readLen, realBuff.length, (byte)0x20);
			return realBuff;
		}
	}
	
	private int getBlockSize(int readLen){
		// Rounds up to the next multiple of 8: 16 stays 16, 17 becomes 24.
		if(readLen%8==0) 
			return readLen;
		else 
			return (readLen/8+1)*8;
	}

	public String getEncryptKeyType() {
		return encryptKeyType;
	}

	public void setEncryptKeyType(String encryptKeyType) {
		this.encryptKeyType = encryptKeyType;
	}

	public int getHsmSessionHandle() {
		return hsmSessionHandle;
	}

	public void setHsmSessionHandle(int hsmSessionHandle) {
		this.hsmSessionHandle = hsmSessionHandle;
	}

	public String getHsmInitialVector() {
		return hsmInitialVector;
	}

	public void setHsmInitialVector(String hsmInitialVector) {
		this.hsmInitialVector = hsmInitialVector;
	}
}
