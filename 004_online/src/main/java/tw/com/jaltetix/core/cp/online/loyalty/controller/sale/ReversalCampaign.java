/*
 * Exposes the base ReversalCampaign action unchanged in the sale controller package.
 */
package tw.com.jaltetix.core.cp.online.loyalty.controller.sale;

public class ReversalCampaign extends
        tw.com.jaltetix.core.cp.online.loyalty.controller.base.ReversalCampaign {

}
