/*
 * Holds the logged-in user's profile: names, username, contact and address fields, birth date,
 * gender, image, coupon status and the account's sub-profiles. Every field is read-only. The list
 * getters return the stored lists themselves, so a caller's changes alter this object. Boxed
 * fields read null when absent, and primitive fields read 0.
 */
package com.garrilin.streannott.model.user;

import java.io.Serializable;
import java.util.List;

/** Logged-in user profile. */
public class UserDTO implements Serializable {

    /**
     * Null when the account has no profiles list. The entries are the AccountProfile objects whose
     * ids DownloadedMediaUtil can use as download owners.
     */
    private List<AccountProfile> accountProfiles;
    private String address;
    private String city;
    private String country;
    private int couponCodeStatus;
    /**
     * A primitive long, so a missing birth date reads as 0, not null.
     */
    private long dateOfBirth;
    private List<String> emails;
    private String firstname;
    /**
     * Integer rather than int, so callers must handle null before unboxing.
     */
    private Integer gender;
    private String id;
    private String image;
    private String lastname;
    private String phone;
    private String state;
    private String username;
    /**
     * Integer, so an absent zip reads as null, and unboxing it without a check would throw.
     */
    private Integer zip;

    public List<AccountProfile> getAccountProfiles() {
        return accountProfiles;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public int getCouponCodeStatus() {
        return couponCodeStatus;
    }

    public long getDateOfBirth() {
        return dateOfBirth;
    }

    public List<String> getEmails() {
        return emails;
    }

    public String getFirstname() {
        return firstname;
    }

    public Integer getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLastname() {
        return lastname;
    }

    public String getPhone() {
        return phone;
    }

    public String getState() {
        return state;
    }

    public String getUsername() {
        return username;
    }

    public Integer getZip() {
        return zip;
    }
}
