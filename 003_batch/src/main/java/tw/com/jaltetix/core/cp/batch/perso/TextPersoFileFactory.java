/*
 * Writes a text perso file. makePerso opens the target with FileWriter and, for each detail in
 * list order, writes the line that a subclass builds in makeDataLine. The writer is closed even
 * when building a line fails.
 */
package tw.com.jaltetix.core.cp.batch.perso;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.sql.Connection;
import java.util.List;

import tw.com.jaltetix.service.db.info.TbCardProductInfo;
import tw.com.jaltetix.service.db.info.TbPersoDtlInfo;

/**
 * 產生文字檔格式的製卡檔產生接口
 */
public abstract class TextPersoFileFactory implements PersoFileFactory {
	
	@Override
	public void makePerso(Connection conn, TbCardProductInfo cardProduct, List<TbPersoDtlInfo> persoDetails, String file) throws Exception {
		BufferedWriter writer = null;
		try{
			// FileWriter replaces any existing file; an empty detail list produces an empty file.
			writer = new BufferedWriter(new FileWriter(file));
			for(TbPersoDtlInfo persoDetail : persoDetails){
				// Nothing is added between lines, so makeDataLine must include any line ending it
				// needs.
				writer.write(this.makeDataLine(conn, cardProduct, persoDetail));
				writer.flush();
			}
		}
		finally{
			if(writer!=null)
				writer.close();
		}
	}
	
	/**產生資料列
	 * 
	 * @param conn 資料庫連線
	 * @param cardProduct 使用的產品
	 * @param persoDetail 該筆明細資料
	 * @return 資料列內容
	 * @throws Exception
	 */
	protected abstract String makeDataLine(Connection conn, TbCardProductInfo cardProduct, TbPersoDtlInfo persoDetail) throws Exception;

}
