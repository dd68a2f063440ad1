/*
 * Pairs a rate with the id and type of whoever pays it; the three fields are plain values with no
 * checks, defaulting to zero and null.
 */
package tw.com.jaltetix.core.campaign;

public class PayRateMember {
    private double rate;
    private String whoPayId;
    private String whoPayType;

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getWhoPayId() {
        return whoPayId;
    }

    public void setWhoPayId(String whoPayId) {
        this.whoPayId = whoPayId;
    }

    public String getWhoPayType() {
        return whoPayType;
    }

    public void setWhoPayType(String whoPayType) {
        this.whoPayType = whoPayType;
    }
}
