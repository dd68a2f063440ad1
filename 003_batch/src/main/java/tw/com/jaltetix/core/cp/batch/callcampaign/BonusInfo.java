/*
 * Holds one bonus's id, start date and end date, with a quantity sum, a count and an optional
 * TbBonusInfo row. toKey joins the id and both dates, so the same bonus over the same period
 * always gives the same key. toEmpty puts every field back to its starting value so one instance
 * can be reused. The class is Serializable.
 */
package tw.com.jaltetix.core.cp.batch.callcampaign;

import java.io.Serializable;

import tw.com.jaltetix.service.db.info.TbBonusInfo;

public class BonusInfo implements Serializable
{
    /**
     * Strings start as empty strings rather than null, so a fresh or emptied instance gives the
     * key "::".
     */
    private String bonusId = "";
    private String bonusSDate = "";
    private String bonusEDate = "";
    private double bonusQtySum = 0;
    /**
     * The count is kept as a double, like the quantity sum.
     */
    private double bonusIdCnt = 0;
    
    private TbBonusInfo tbBonusInfo = null;
    
    /**
     * Must set all six fields back to their declared starting values; a field missed here would
     * carry over into the next use.
     */
    public void toEmpty()
    {
        this.bonusId = "";
        this.bonusSDate = "";
        this.bonusEDate = "";
        this.bonusQtySum = 0;
        this.bonusIdCnt = 0;
        
        this.tbBonusInfo = null;
    }
    
    /**
     * With id "B1", start "S" and end "E", the key is "B1:S:E".
     */
    public String toKey()
    {
        // bonusId:bonusSDate:bonusEDate
        return this.bonusId + ":" + this.bonusSDate + ":" + this.bonusEDate;
    }
    
    public String getBonusId()
    {
        return bonusId;
    }

    public void setBonusId(String bonusId)
    {
        this.bonusId = bonusId;
    }

    public String getBonusSDate()
    {
        return bonusSDate;
    }

    public void setBonusSDate(String bonusSDate)
    {
        this.bonusSDate = bonusSDate;
    }

    public String getBonusEDate()
    {
        return bonusEDate;
    }

    public void setBonusEDate(String bonusEDate)
    {
        this.bonusEDate = bonusEDate;
    }

    public double getBonusQtySum()
    {
        return bonusQtySum;
    }

    public void setBonusQtySum(double bonusQtySum)
    {
        this.bonusQtySum = bonusQtySum;
    }

    public double getBonusIdCnt()
    {
        return bonusIdCnt;
    }

    public void setBonusIdCnt(double bonusIdCnt)
    {
        this.bonusIdCnt = bonusIdCnt;
    }

    public TbBonusInfo getTbBonusInfo()
    {
        return tbBonusInfo;
    }

    public void setTbBonusInfo(TbBonusInfo tbBonusInfo)
    {
        this.tbBonusInfo = tbBonusInfo;
    }
    
    /**
     * tbBonusInfo is appended through string concatenation, so a null row shows as "null".
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("[BonusInfo: ");
        sb.append(" bonusId:" + this.bonusId);
        sb.append(" bonusSDate:" + this.bonusSDate);
        sb.append(" bonusEDate:" + this.bonusEDate);
        sb.append(" bonusQtySum:" + this.bonusQtySum);
        sb.append(" bonusIdCnt:" + this.bonusIdCnt);
        sb.append(" tbBonusInfo:" + this.tbBonusInfo);
        sb.append("]");
        
        return sb.toString();
    }
}
