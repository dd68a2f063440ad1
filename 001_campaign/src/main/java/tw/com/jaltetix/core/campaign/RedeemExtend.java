package tw.com.jaltetix.core.campaign;

/**
 * The redeem engine as the callers create it. Project specific rules go here by overriding the
 * hooks of Redeem (customizedSqlCondition, orderByCondition, customizedRuleCondition); none is
 * overridden, so Redeem's own rules apply.
 */
public class RedeemExtend extends Redeem {
}
