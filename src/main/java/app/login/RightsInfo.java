/*
 * Holds one parsed rights entry, filled field by field through setters. toString returns the raw
 * JSON the entry came from instead of building text from the fields.
 */
package app.login;

public class RightsInfo {

    private int rightsId;
    private String rightsName;
    private int needPay;

    private String expirationDate;
    private String rawJson;

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setNeedPay(int needPay) {
        this.needPay = needPay;
    }

    public void setRightsId(int rightsId) {
        this.rightsId = rightsId;
    }

    public void setRightsName(String rightsName) {
        this.rightsName = rightsName;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    @Override
    public String toString() {
        // Returns null when setRawJson was never called.
        return rawJson;
    }
}
