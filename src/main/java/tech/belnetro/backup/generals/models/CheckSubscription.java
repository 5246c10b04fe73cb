/*
 * Holds four values of a subscription check: a kind, two timestamps kept as strings, and a renewal
 * flag. It has plain accessors and no parsing or validation.
 */
package tech.belnetro.backup.generals.models;

public class CheckSubscription {

    /**
     * The fields are package-private, so classes in this package can also read and write them
     * directly.
     */
    String kind;
    String initiationTimestampMsec;
    String validUntilTimestampMsec;
    /**
     * A boxed Boolean, so it stays null until set, and unboxing it before then throws a
     * NullPointerException.
     */
    Boolean autoRenewing;

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getInitiationTimestampMsec() {
        return initiationTimestampMsec;
    }

    public void setInitiationTimestampMsec(String initiationTimestampMsec) {
        this.initiationTimestampMsec = initiationTimestampMsec;
    }

    public String getValidUntilTimestampMsec() {
        return validUntilTimestampMsec;
    }

    public void setValidUntilTimestampMsec(String validUntilTimestampMsec) {
        this.validUntilTimestampMsec = validUntilTimestampMsec;
    }

    public Boolean getAutoRenewing() {
        return autoRenewing;
    }

    public void setAutoRenewing(Boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

}
