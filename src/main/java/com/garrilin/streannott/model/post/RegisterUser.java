/*
 * Carries every registration field. All are set once through the all-fields constructor and never
 * changed afterwards. Only emails and password have getters. toString shows just four fields, so
 * the password, phone, address and birth date stay out of that text.
 */
package com.garrilin.streannott.model.post;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** Request body of the user registration. */
public class RegisterUser implements Serializable {

    private String email;
    private String password;
    private String firstname;
    private String lastname;
    /**
     * Stored as a long, like the other timestamps in these models; its unit is not fixed here.
     */
    private long dateOfBirth;
    private String city;
    private String state;
    private String username;
    private int gender;
    private String address;
    private String phone;
    private List<String> emails;
    private String resellerId;
    private int zip;
    private String country;
    private List<String> sports;
    /**
     * Map of string keys to string answers. It is stored as the caller's own map object, so later
     * changes to that map show here.
     */
    private Map<String, String> pollAnswers;

    public RegisterUser(String email, String password, String firstname, String lastname, long dateOfBirth,
                        String city, String state, String username, int gender, String address, String phone,
                        List<String> emails, String resellerId, int zip, String country, List<String> sports,
                        Map<String, String> pollAnswers) {
        this.email = email;
        this.password = password;
        this.firstname = firstname;
        this.lastname = lastname;
        this.dateOfBirth = dateOfBirth;
        this.city = city;
        this.state = state;
        this.username = username;
        this.gender = gender;
        this.address = address;
        this.phone = phone;
        this.emails = emails;
        this.resellerId = resellerId;
        this.zip = zip;
        this.country = country;
        this.sports = sports;
        this.pollAnswers = pollAnswers;
    }

    public List<String> getEmails() {
        return emails;
    }

    public String getPassword() {
        return password;
    }

    /** Logged before sending; leaves the password out. */
    @Override
    public String toString() {
        // Builds the text from email, first and last name and country only; every other field, the
        // password included, is left out.
        return "RegisterUser{email=" + email + ", firstname=" + firstname + ", lastname=" + lastname
                + ", country=" + country + "}";
    }
}
