/*
 * Wraps AwardExtend's chip and host campaign matching. Each match runs on the context's connection
 * and is timed, with the elapsed milliseconds stored in the context. The award output is then
 * trimmed so that point bonuses whose ids are not in the context's chip or host bonus id list are
 * removed. The boolean returned is the match result from before that trimming.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.base;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import tw.com.jaltetix.core.campaign.AwardContent;
import tw.com.jaltetix.core.campaign.AwardExtend;
import tw.com.jaltetix.core.campaign.AwardInput;
import tw.com.jaltetix.core.campaign.AwardOutput;
import tw.com.jaltetix.core.campaign.PointCoupon;
import tw.com.jaltetix.core.cp.online.loyalty.LMSContext;
import tw.com.jaltetix.core.cp.online.loyalty.util.BonusID;
import tw.com.jaltetix.util.ArraysUtil;

public class AwardCampaignProxy {
    
 
    
    public boolean matchChipCampaign(LMSContext ctx, AwardInput awardInput,
            AwardOutput awardOutput) throws SQLException {

        boolean ret = false;
        AwardExtend awardExtend = new AwardExtend();
        // Holds the start time; subtracting it from the clock after the match gives the duration
        // in milliseconds.
        long timediff = System.currentTimeMillis();
        ret = awardExtend.matchChipCampaign(ctx.getConnection(), awardInput,
                awardOutput);
        ctx.setTimeAwardChipCampaign(System.currentTimeMillis() - timediff);
        // Filtering runs whether or not a campaign matched.
        filterAwardOutput( awardOutput, ctx.getChipBonusId());
        return ret;
    }

    public boolean matchHostCampaign(LMSContext ctx, AwardInput awardInput,AwardOutput awardOutput) throws SQLException {

        boolean ret = false;
        AwardExtend awardExtend = new AwardExtend();
        long timediff = System.currentTimeMillis();
        ret = awardExtend.matchHostCampaign(ctx.getConnection(), awardInput, awardOutput);
        ctx.setTimeAwardHostCampaign(System.currentTimeMillis() - timediff);
        filterAwardOutput( awardOutput, ctx.getHostBonusId());
        return ret;
    }
    /**
     * Edits the award output's coupon lists in place. Coupons whose id does not start with a
     * point-bonus character are always kept.
     */
    public void filterAwardOutput( AwardOutput awardOutput, String[] bonusId){
        java.util.List  listAc= awardOutput.getAwardContentList();
        java.util.Iterator itAc = listAc.iterator();
        AwardContent ac =null;
        java.util.List  listPc= null;
        PointCoupon pc = null;
        while (itAc.hasNext()){
            ac= (AwardContent)itAc.next();
            listPc = ac.getPointCouponList();
            int size= listPc.size();
            // Walking from the end lets remove(i) run without shifting entries not yet visited;
            // removing index 2 of 4 leaves indexes 0 and 1 unchanged.
            for(int i=size-1; i>=0; i--){
               pc =(PointCoupon)listPc.get(i);
               String id = pc.getId();
               if (BonusID.isPointBonus(id.charAt(0))){
                   // A negative result means the id is not in the allowed list, so that point
                   // coupon is dropped.
                   if (ArraysUtil.find(bonusId, id) <0){
                       listPc.remove(i);
                       
                   }
               }
            }
        }
    }

}
