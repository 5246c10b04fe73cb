/*
 * Carries account figures and personal details, all set once through the constructor. Only the
 * name, gender and email can change afterwards.
 */
package tech.belnetro.scs_sdk.network.model;

/**
 * The storage account's profile and plan, as profile/stats gives it. Sizes are bytes and dates are
 * milliseconds.
 */
public class UserProfile {

    public enum Gender {
        MALE, FEMALE
    }

    /**
     * The three sizes are independent values; nothing requires freeSpace plus usedSpace to equal
     * totalSpace.
     */
    private long totalSpace;
    private long freeSpace;
    private long usedSpace;
    /**
     * The two times are stored as given; nothing checks that endTime is after startTime.
     */
    private long startTime;
    private long endTime;
    private String firstName;
    private String lastName;
    private String planDescription;
    private String phone;
    /**
     * May hold null, since the constructor accepts any value.
     */
    private Gender gender;
    /**
     * Stored as given, not computed from usedSpace and totalSpace, so it can disagree with them.
     */
    private float usedSpacePercent;
    private String email;
    private String accountLevel;

    /**
     * Takes thirteen values in a fixed order. Several neighbours share a type, such as the five
     * longs and the first four Strings, so swapped arguments compile without error.
     */
    public UserProfile(long totalSpace, long freeSpace, long usedSpace, long startTime, long endTime, String firstName, String lastName,
                       String planDescription, String phone, Gender gender, float usedSpacePercent, String email, String accountLevel) {
        this.totalSpace = totalSpace;
        this.freeSpace = freeSpace;
        this.usedSpace = usedSpace;
        this.startTime = startTime;
        this.endTime = endTime;
        this.firstName = firstName;
        this.lastName = lastName;
        this.planDescription = planDescription;
        this.phone = phone;
        this.gender = gender;
        this.usedSpacePercent = usedSpacePercent;
        this.email = email;
        this.accountLevel = accountLevel;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public long getFreeSpace() {
        return freeSpace;
    }

    public long getUsedSpace() {
        return usedSpace;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPlanDescription() {
        return planDescription;
    }

    public String getPhone() {
        return phone;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public float getUsedSpacePercent() {
        return usedSpacePercent;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccountLevel() {
        return accountLevel;
    }

    /**
     * Returns accountLevel, the same value as getAccountLevel.
     */
    public String getUserState() {
        return accountLevel;
    }
}
