/*
 * Builds a sign-up payload through chained setters, each returning this, so new
 * RegisterRequest().setName(..).setEmail(..) forms one expression.
 */
package com.talbefen.moveon_android.model;

/** A new account (dob in epoch milliseconds); its e-mail and password also sign in. */
public class RegisterRequest {
    private String name;
    private String password;
    private String email;
    /**
     * The field is a primitive long, so an unset dob is 0, which is 1 January 1970, not absent.
     */
    private long dob;
    private String phoneNo;

    public RegisterRequest setName(String name) {
        this.name = name;
        return this;
    }

    public RegisterRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    public RegisterRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public RegisterRequest setDob(long dob) {
        this.dob = dob;
        return this;
    }

    public RegisterRequest setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
        return this;
    }
}
