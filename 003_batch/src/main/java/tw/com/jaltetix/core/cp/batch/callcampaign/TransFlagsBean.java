/*
 * Works out five two-character flag strings for a transaction from up to three bonus aggregates
 * and a sign. process scans the general, chip and host aggregates. Bonuses of nature 'P' set the
 * first digit and bonuses of nature 'C' set the second digit, kept apart by bonus type 'C' (chip)
 * or 'H' (host). With sign "P" the chip and host digits go into the credit flags and "00" into the
 * debit flags. "M" does the reverse, and any other sign gives "00" everywhere. Callers set the
 * aggregates and sign, call process, then read getFlagsInfo, which stays null until process has
 * run.
 */
package tw.com.jaltetix.core.cp.batch.callcampaign;

public class TransFlagsBean {
    private SumBonusInfos sumBonusInfos = null;

    private SumBonusInfos chipPCSumBonusInfos = null;

    private SumBonusInfos hostPCSumBonusInfos = null;

    /**
     * Defaults to "P", so process produces credit flags when setSign is never called.
     */
    private String sign = "P";

    /**
     * Replaced by a new object on each process call and has no setter.
     */
    private TransFlagsInfo flagsInfo = null;

    /* digit */
    private static final String FLAGDIGIT_0 = "0";

    private static final String FLAGDIGIT_1 = "1";

    /**
     * Fills whichever credit or debit side the sign does not use.
     */
    private static final String FLAGDIGIT_00 = "00";

    public SumBonusInfos getChipPCSumBonusInfos() {
        return chipPCSumBonusInfos;
    }

    public void setChipPCSumBonusInfos(SumBonusInfos chipPCSumBonusInfos) {
        this.chipPCSumBonusInfos = chipPCSumBonusInfos;
    }

    public TransFlagsInfo getFlagsInfo() {
        return flagsInfo;
    }

    public SumBonusInfos getHostPCSumBonusInfos() {
        return hostPCSumBonusInfos;
    }

    public void setHostPCSumBonusInfos(SumBonusInfos hostPCSumBonusInfos) {
        this.hostPCSumBonusInfos = hostPCSumBonusInfos;
    }

    public SumBonusInfos getSumBonusInfos() {
        return sumBonusInfos;
    }

    public void setSumBonusInfos(SumBonusInfos sumBonusInfos) {
        this.sumBonusInfos = sumBonusInfos;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * 依 bonus 類型與 sign 計算 flagsInfo
     */
    public void process() {
        /* 方便計算的 */
        String chipDigit1 = FLAGDIGIT_0;

        // Each digit starts at "0" and only ever changes to "1", so the order in which bonuses are
        // found does not matter.
        String chipDigit2 = FLAGDIGIT_0;

        String hostDigit1 = FLAGDIGIT_0;

        String hostDigit2 = FLAGDIGIT_0;

        String balDigit1 = FLAGDIGIT_0;

        String balDigit2 = FLAGDIGIT_0;

        /* check sumBonusInfos */
        if (this.sumBonusInfos != null) {
            // Each getAllBonusInfos call builds a fresh list from the map. Indexing stays
            // consistent because nothing in this loop changes the map. Every entry must have a
            // non-null TbBonusInfo.
            for (int i = 0; i < this.sumBonusInfos.getAllBonusInfos().size(); i++) {
                BonusInfo bonusInfo = (BonusInfo) this.sumBonusInfos.getAllBonusInfos().get(i);

                // In the general aggregate, chip bonuses set both the chip digit and the balance
                // digit, but host bonuses set only the host digit. For example, a lone host point
                // bonus here with sign "P" gives hostCr "10" but balUpdateGen "00".
                if ("C".equals(bonusInfo.getTbBonusInfo().getBonusType())
                        && "P".equals(bonusInfo.getTbBonusInfo().getBonusNature())) {
                    chipDigit1 = FLAGDIGIT_1;
                    balDigit1 = FLAGDIGIT_1;
                } else if ("C".equals(bonusInfo.getTbBonusInfo().getBonusType())
                        && "C".equals(bonusInfo.getTbBonusInfo().getBonusNature())) {
                    chipDigit2 = FLAGDIGIT_1;
                    balDigit2 = FLAGDIGIT_1;
                } else if ("H".equals(bonusInfo.getTbBonusInfo().getBonusType())
                        && "P".equals(bonusInfo.getTbBonusInfo().getBonusNature())) {
                    hostDigit1 = FLAGDIGIT_1;
                } else if ("H".equals(bonusInfo.getTbBonusInfo().getBonusType())
                        && "C".equals(bonusInfo.getTbBonusInfo().getBonusNature())) {
                    hostDigit2 = FLAGDIGIT_1;
                }
            }
        }

        /* check chipPCSumBonusInfos */
        if (this.chipPCSumBonusInfos != null) {
            // Only chip-type entries count here; host-type entries in this aggregate are ignored.
            for (int i = 0; i < this.chipPCSumBonusInfos.getAllBonusInfos().size(); i++) {
                BonusInfo bonusInfo = (BonusInfo) this.chipPCSumBonusInfos.getAllBonusInfos().get(i);

                if ("C".equals(bonusInfo.getTbBonusInfo().getBonusType())
                        && "P".equals(bonusInfo.getTbBonusInfo().getBonusNature())) {
                    chipDigit1 = FLAGDIGIT_1;
                    balDigit1 = FLAGDIGIT_1;
                } else if ("C".equals(bonusInfo.getTbBonusInfo().getBonusType())
                        && "C".equals(bonusInfo.getTbBonusInfo().getBonusNature())) {
                    chipDigit2 = FLAGDIGIT_1;
                    balDigit2 = FLAGDIGIT_1;
                }
            }
        }

        /* check hostPCSumBonusInfos */
        if (this.hostPCSumBonusInfos != null) {
            // Unlike the general aggregate, host bonuses here also set the balance digits. For
            // example, one host coupon bonus with sign "M" gives hostDb "01" and balUpdateGen
            // "01".
            for (int i = 0; i < this.hostPCSumBonusInfos.getAllBonusInfos().size(); i++) {
                BonusInfo bonusInfo = (BonusInfo) this.hostPCSumBonusInfos.getAllBonusInfos().get(i);

                if ("H".equals(bonusInfo.getTbBonusInfo().getBonusType())
                        && "P".equals(bonusInfo.getTbBonusInfo().getBonusNature())) {
                    hostDigit1 = FLAGDIGIT_1;
                    balDigit1 = FLAGDIGIT_1;
                } else if ("H".equals(bonusInfo.getTbBonusInfo().getBonusType())
                        && "C".equals(bonusInfo.getTbBonusInfo().getBonusNature())) {
                    hostDigit2 = FLAGDIGIT_1;
                    balDigit2 = FLAGDIGIT_1;
                }
            }
        }

        /* compute */
        this.flagsInfo = new TransFlagsInfo();

        // Worked case: a chip point bonus in the general aggregate plus a host coupon bonus in the
        // host aggregate, with sign "P", gives chipCr "10", chipDb "00", hostCr "01", hostDb "00",
        // balUpdateGen "11". A null sign falls through to the all-"00" branch.
        if ("P".equals(sign)) {
            /* Chip 點數Cr CB註記 */
            this.flagsInfo.setChipCrBonusFlag(chipDigit1 + chipDigit2);

            /* Chip 點數DB CB註記 */
            this.flagsInfo.setChipDbBonusFlag(FLAGDIGIT_00);

            /* host 點數CR CB註記 */
            this.flagsInfo.setHostCrBonusFlag(hostDigit1 + hostDigit2);

            /* host 點數DB CB註記 */
            this.flagsInfo.setHostDbBonusFlag(FLAGDIGIT_00);

            /* 點數(金額)餘額變化註記 */
            this.flagsInfo.setBalUpdateGenFlag(balDigit1 + balDigit2);
        } else if ("M".equals(sign)) {
            /* Chip 點數Cr CB註記 */
            this.flagsInfo.setChipCrBonusFlag(FLAGDIGIT_00);

            /* Chip 點數DB CB註記 */
            this.flagsInfo.setChipDbBonusFlag(chipDigit1 + chipDigit2);

            /* host 點數CR CB註記 */
            this.flagsInfo.setHostCrBonusFlag(FLAGDIGIT_00);

            /* host 點數DB CB註記 */
            this.flagsInfo.setHostDbBonusFlag(hostDigit1 + hostDigit2);

            /* 點數(金額)餘額變化註記 */
            this.flagsInfo.setBalUpdateGenFlag(balDigit1 + balDigit2);
        } else {
            /* Chip 點數Cr CB註記 */
            this.flagsInfo.setChipCrBonusFlag(FLAGDIGIT_00);

            /* Chip 點數DB CB註記 */
            this.flagsInfo.setChipDbBonusFlag(FLAGDIGIT_00);

            /* host 點數CR CB註記 */
            this.flagsInfo.setHostCrBonusFlag(FLAGDIGIT_00);

            /* host 點數DB CB註記 */
            this.flagsInfo.setHostDbBonusFlag(FLAGDIGIT_00);

            /* 點數(金額)餘額變化註記 */
            this.flagsInfo.setBalUpdateGenFlag(FLAGDIGIT_00);
        }
    }
}
