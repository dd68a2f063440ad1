/*
 * Contract for holding a Trans row and producing its insert SQL, as TransBean does.
 */
package tw.com.jaltetix.core.cp.batch.util.beans;

import tw.com.jaltetix.service.db.info.TbTransInfo;

/**
 * Trans 資料與其 insert SQL
 */
public interface ITransBean {

	public void setTransInfo(TbTransInfo transInfo);

	public TbTransInfo getTransInfo();

	public String getInsertSql();
}
