package tw.com.jaltetix.core.campaign;

/**
 * Builds the SQL where condition for matching award campaigns from the host chip
 * and the award input.
 */
public class Award extends Campaign {

    /**
     * This member function prepares the where parts of the SQL command used to
     * match award campaigns.
     *
     * @return A String which is the where parts of SQL command
     */
    public String prepareWhereCondition(String hostChip, AwardInput awardInput) {
        String whereCondition = new StringBuilder("HOST_CHIP = '%s' and ")
                                        .append("ONUS_FLAG = '%s' and ")
                                        .append("TXN_SRC in ('%s', 'A') ")
                                        .append( // Transaction Source
                                                " and ")
                                        .append(
                                                "( '%s%s' between VALID_SDATE||VALID_STIME and VALID_EDATE||VALID_ETIME ) and ")
                                        // Transaction (DATE + TIME) between CAMPAIGN Effective DATETIME
                                        .append("(ISS_MEMBER_RANGE = '0' OR ")
                                        .append("  (")
                                        .append("    ( (select COUNT(*) from TB_PROG_ISS_MEMBER where PROG_ID = TB_AWARD_PROG.PROG_ID and MEM_ID = '%s') > 0)   ")
                                        .append("  )")
                                        .append(") AND ")
                                        .append("(MERCH_USER_DEFINE_RANGE = '0' OR ")
                                        .append("  (")
                                        .append("     " +
                                                "((((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD1') = 0)) or " +
                                                "((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND  FIELD_NAME = 'UD1' AND FIELD_VALUE = '%s')  > 0) ) " +
                                                " and   " +
                                                " ((((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD2') = 0)) or " +
                                                "((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'UD2' AND FIELD_VALUE = '%s')  > 0) ) " +
                                                " and   " +
                                                " ((((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD3') = 0)) or " +
                                                "((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'UD3' AND FIELD_VALUE = '%s')  > 0) ) " +
                                                " and   " +
                                                " ((((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD4') = 0)) or " +
                                                "((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'UD4' AND FIELD_VALUE = '%s')  > 0) ) " +
                                                " and   " +
                                                " ((((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD5') = 0)) or " +
                                                "((SELECT COUNT(*) FROM TB_PROG_MERCH_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'UD5' AND FIELD_VALUE = '%s')  > 0) ) ")
                                        .append(" )")
                                        .append(") and ")
                                        .append("(TERM_USER_DEFINE_RANGE = '0' OR ")
                                        .append("  (")
                                        .append("     " +
                                                "((((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD1') = 0)) or ((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD1' AND FIELD_VALUE = '%s')  > 0) ) " +
                                                " and   " +
                                                " ((((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD2') = 0)) or ((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD2' AND FIELD_VALUE = '%s')  > 0) ) " +
                                                " and   " +
                                                " ((((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD3') = 0)) or ((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD3' AND FIELD_VALUE = '%s')  > 0) ) " +
                                                " and   " +
                                                " ((((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD4') = 0)) or ((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD4' AND FIELD_VALUE = '%s')  > 0) ) " +
                                                " and   " +
                                                " ((((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD5') = 0)) or ((SELECT COUNT(*) FROM TB_PROG_TERM_USER_DEF WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD5' AND FIELD_VALUE = '%s')  > 0) ) ")
                                        .append(" )")
                                        .append(") and ")
                                        .append("( ((select COUNT(*) from TB_PROG_LOCATION where PROG_ID = TB_AWARD_PROG.PROG_ID ) = 0 and ISS_REGION_ID = '")
                                        .append(awardInput.getAcquireRegionId())
                                        .append("') or " +
                                                "( ONUS_FLAG = 'N' AND ((select COUNT(*) from TB_PROG_LOCATION where ( (PROG_ID = TB_AWARD_PROG.PROG_ID ) and ((LOCATION_LEVEL = 'A' and LOCATION_ID = '%s') or (LOCATION_LEVEL = 'G' and LOCATION_ID = '%s%s') or (LOCATION_LEVEL = 'M' and LOCATION_ID = '%s') or (LOCATION_LEVEL = 'T' and LOCATION_ID = '%s%s') or (LOCATION_LEVEL = 'S' and LOCATION_ID = '%s%s') ) )) >0) ) or" +
                                                "( ONUS_FLAG = 'F' AND ((select COUNT(*) from TB_PROG_LOCATION where ( (PROG_ID = TB_AWARD_PROG.PROG_ID ) and ((LOCATION_LEVEL = 'B' and LOCATION_ID = '%s') or (LOCATION_LEVEL = 'A' and LOCATION_ID = '%s%s') or (LOCATION_LEVEL = 'M' and LOCATION_ID = '%s%s')  ) )) >0) ) ")
                                        .append(") and ")
                                        .append("(CUST_RANGE = '0' OR  ")
                                        .append(" (  ")
                                        .append("   ((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'SEX') = 0)) or ")
                                        .append("((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'SEX' AND FIELD_VALUE = '%s')  > 0) ) " +
                                                " and ")
                                        .append("   ((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'CUST_MEM_LEVEL') = 0)) or ")
                                        .append("((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'CUST_MEM_LEVEL' AND FIELD_VALUE = '%s')  > 0) ) " +
                                                " and ")
                                        .append("   ((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'ASSOCIATOR_MEM_LEVEL') = 0)) or ")
                                        .append("((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'ASSOCIATOR_MEM_LEVEL' AND FIELD_VALUE = '%s')  > 0) ) " +
                                                " and ")
                                        .append("   ((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'AGE') = 0)) or " +
                                                "((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'AGE' AND SUBSTR(FIELD_VALUE, 1, 3) <= '%03d'  AND '%03d' <= SUBSTR(FIELD_VALUE, 4, 3)) > 0) )" +
                                                " and ")
                                        .append("   ((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD1') = 0)) or ")
                                        .append("((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD1' AND FIELD_VALUE = '%s')  > 0) ) " +
                                                " and ")
                                        .append("   ((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD2') = 0)) or ")
                                        .append("((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD2' AND FIELD_VALUE = '%s')  > 0) ) " +
                                                " and ")
                                        .append("   ((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD3') = 0)) or ")
                                        .append("((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD3' AND FIELD_VALUE = '%s')  > 0) ) " +
                                                " and ")
                                        .append("   ((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD4') = 0)) or ")
                                        .append("((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD4' AND FIELD_VALUE = '%s')  > 0) ) " +
                                                " and ")
                                        .append("   ((((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD5') = 0)) or ")
                                        .append("((SELECT COUNT(*) FROM TB_PROG_CUST WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD5' AND FIELD_VALUE = '%s')  > 0) ) ")
                                        .append(" )")
                                        .append(") and ")
                                        .append("(CARD_RANGE = '0' OR ")
                                        .append("  (")
                                        .append("    ((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND  FIELD_NAME = 'CARD_LEVEL' ) = 0)) " +
                                                "or  ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'CARD_LEVEL' " +
                                                "AND FIELD_VALUE = '%s' )> 0) ) and ")
                                        .append("    ((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'CARD_PLAN' ) = 0)) " +
                                                "or  ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'CARD_PLAN' " +
                                                "AND FIELD_VALUE = '%s' )> 0) ) and ")
                                        .append("    ((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'PRIMARY_CARD' ) = 0)) " +
                                                "or  ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'PRIMARY_CARD' " +
                                                "AND FIELD_VALUE = '%s' )> 0) ) and ")
                                        .append("    ((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'UD1' ) = 0)) " +
                                                "or  ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD1' " +
                                                "AND FIELD_VALUE = '%s' )> 0) ) and ")
                                        .append("    ((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'UD2' ) = 0)) " +
                                                "or  ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD2' " +
                                                "AND FIELD_VALUE = '%s' )> 0) ) and ")
                                        .append("    ((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'UD3' ) = 0)) " +
                                                "or  ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD3' " +
                                                "AND FIELD_VALUE = '%s' )> 0) ) and ")
                                        .append("    ((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'UD4' ) = 0)) " +
                                                "or  ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD4' " +
                                                "AND FIELD_VALUE = '%s' )> 0) ) and ")
                                        .append("    ((((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'UD5' ) = 0)) " +
                                                "or  ((SELECT COUNT(*) FROM TB_PROG_CARD WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND FIELD_NAME = 'UD5' " +
                                                "AND FIELD_VALUE = '%s' )> 0) ) ")
                                        .append("  )")
                                        .append(") AND ")
                                        .append("(CARD_PRODUCT_RANGE = '0' OR ")
                                        .append("  (")
                                        .append("    ((SELECT COUNT(*) FROM TB_PROG_CARD_PRODUCT WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND CARD_PRODUCT = '%s' ) > 0)  ")
                                        .append("  )")
                                        .append(") AND ")
                                        .append("(TXN_RANGE = '0' OR ")
                                        .append("  (")
                                        .append("    ((SELECT COUNT(*) FROM TB_PROG_PCODE WHERE PROG_ID = TB_AWARD_PROG.PROG_ID  AND P_CODE = '%s') > 0)  ")
                                        .append("  )")
                                        .append(") AND ")
                                        .append("(APPOINT_LIST_RANGE = '0' OR ")
                                        .append("  (")
                                        .append("    ((SELECT COUNT(*) FROM TB_PROG_APPOINT_LIST WHERE TB_AWARD_PROG.PROG_FOR_WHO ='C' AND PROG_ID = TB_AWARD_PROG.PROG_ID AND LIST_ID = '%s%s' )> 0 )  OR  ")
                                        .append("    ((SELECT COUNT(*) FROM TB_PROG_APPOINT_LIST WHERE TB_AWARD_PROG.PROG_FOR_WHO ='U' AND PROG_ID = TB_AWARD_PROG.PROG_ID AND LIST_ID = '%s%s' )> 0 )  OR  ")
                                        .append("    ((SELECT COUNT(*) FROM TB_PROG_APPOINT_LIST WHERE TB_AWARD_PROG.PROG_FOR_WHO ='A' AND PROG_ID = TB_AWARD_PROG.PROG_ID AND LIST_ID = '%s%s' )> 0 )   ")
                                        .append("  )")
                                        .append(") AND ")
                                        .append("(((SELECT COUNT(*) FROM TB_PROG_CUSTOM WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'MCC' ) = 0) OR ")
                                        .append("  (")
                                        .append("    ((SELECT COUNT(*) FROM TB_PROG_CUSTOM WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'MCC' AND FIELD_VALUE = '%s' ) > 0)  ")
                                        .append("  )")
                                        .append(") AND ")
                                        .append("(((SELECT COUNT(*) FROM TB_PROG_CUSTOM WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'COUNTRY' ) = 0) OR ")
                                        .append("  (")
                                        .append("    ((SELECT COUNT(*) FROM TB_PROG_CUSTOM WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'COUNTRY' AND FIELD_VALUE = '%s') > 0)  ")
                                        .append("  )")
                                        .append(") AND ")
                                        .append("(((SELECT COUNT(*) FROM TB_PROG_CUSTOM WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'CURRENCY' ) = 0) OR ")
                                        .append("  (")
                                        .append("    ((SELECT COUNT(*) FROM TB_PROG_CUSTOM WHERE PROG_ID = TB_AWARD_PROG.PROG_ID AND FIELD_NAME = 'CURRENCY' AND FIELD_VALUE = '%s' ) > 0)  ")
                                        .append("  )")
                                        .append(") AND ")
                                        .append("ISS_REGION_ID = '%s' AND ")
                                        .append("STATUS = '1' ")
                                        .append("ORDER BY ")
                                        .append("ALL_ONLY, ")
                                        .append(customizedMatchCampaignOrder())
                                        .toString();
        whereCondition = String.format(
                whereCondition,
                hostChip,
                awardInput.getOnUs(),
                awardInput.getTransFrom(),
                awardInput.getTransDate(),
                awardInput.getTransTime(),
                awardInput.getCardInfo().getIssMemId(),
                awardInput.getMerchUD1(),
                awardInput.getMerchUD2(),
                awardInput.getMerchUD3(),
                awardInput.getMerchUD4(),
                awardInput.getMerchUD5(),
                awardInput.getTermUD1(),
                awardInput.getTermUD2(),
                awardInput.getTermUD3(),
                awardInput.getTermUD4(),
                awardInput.getTermUD5(),
                awardInput.getAcquireId(),
                awardInput.getAcquireId(),
                awardInput.getMerchGroupId(),
                awardInput.getMerchId(),
                awardInput.getMerchId(),
                awardInput.getTermId(),
                awardInput.getMerchId(),
                awardInput.getStoreCounterId(),
                awardInput.getAcquireBin(),
                awardInput.getAcquireBin(),
                awardInput.getAcquireId(),
                awardInput.getAcquireBin(),
                awardInput.getMerchId(),
                awardInput.getCustInfo().getGender(),
                awardInput.getCustInfo().getCustLevel(),
                awardInput.getCustInfo().getAssociatorLevel(),
                UsefulAPI.getAge(awardInput.getCustInfo().getBirthday(), awardInput.getTransDate()),
                UsefulAPI.getAge(awardInput.getCustInfo().getBirthday(), awardInput.getTransDate()),
                awardInput.getCustInfo().getUd1(),
                awardInput.getCustInfo().getUd2(),
                awardInput.getCustInfo().getUd3(),
                awardInput.getCustInfo().getUd4(),
                awardInput.getCustInfo().getUd5(),
                awardInput.getCardInfo().getCardLevel(),
                awardInput.getCardInfo().getCardPlan(),
                awardInput.getCardInfo().getPrimaryCard(),
                awardInput.getCardInfo().getUd1(),
                awardInput.getCardInfo().getUd2(),
                awardInput.getCardInfo().getUd3(),
                awardInput.getCardInfo().getUd4(),
                awardInput.getCardInfo().getUd5(),
                awardInput.getCardInfo().getCardProduct(),
                awardInput.getPCode(),
                awardInput.getCardInfo().getCardNo(),
                awardInput.getCardInfo().getExpiryDate(),
                awardInput.getCardInfo().getIssRegionId(),
                awardInput.getCustInfo().getCustId(),
                awardInput.getCardInfo().getIssRegionId(),
                awardInput.getCardInfo().getAcctId(),
                awardInput.getMccCode(),
                awardInput.getCountryCode(),
                awardInput.getCurrencyCode(),
                awardInput.getCardInfo().getIssRegionId());
        return whereCondition;
    }
}
