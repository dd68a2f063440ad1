/*
 * Links an award program id to the party it is for, that party's identifier and an expiry date, as
 * four strings with plain accessors and no checks.
 */
package tw.com.jaltetix.core.campaign;

public class ProgForWhoInfo {
    /**
     * Held as a string; nothing here checks its format or compares it with any date.
     */
    private String expiryDate;
    private String progForWho; //給誰的
    private String progForWhoId; //對應的identifier
    private String progId;

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getProgForWho() {
        return progForWho;
    }

    public void setProgForWho(String progForWho) {
        this.progForWho = progForWho;
    }

    public String getProgForWhoId() {
        return progForWhoId;
    }

    public void setProgForWhoId(String progForWhoId) {
        this.progForWhoId = progForWhoId;
    }

    public String getProgId() {
        return progId;
    }

    public void setProgId(String progId) {
        this.progId = progId;
    }
}
