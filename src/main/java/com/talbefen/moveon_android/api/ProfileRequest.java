/*
 * Holds the profile fields sent in an update post. Each setter stores one value without checks and
 * returns the same request, so a request is built in one chain. There are no getters. Null and
 * empty strings are stored exactly as given.
 */
package com.talbefen.moveon_android.api;

/** The profile update: shoe and shirt sizes are the constants' keys; dob is epoch milliseconds. */
public class ProfileRequest {
    private String gender;
    /**
     * height, weight and dob are primitives, so one that is never set stays 0 rather than absent.
     */
    private int height;
    private int weight;
    private long dob;
    private String emailAddress;
    private String phoneNo;
    private String address1;
    private String country;
    private String name;
    /**
     * age is held as text, unlike height and weight.
     */
    private String age;
    private String idNumber;
    private String memberType;
    private String occupation;
    private String pinTitle;
    private String race;
    /**
     * The only boxed number: null when never set, unlike the int and long fields.
     */
    private Integer referralMemberId;
    private String shoeSize;
    private String tshirtSize;

    public ProfileRequest setGender(String gender) {
        this.gender = gender;
        return this;
    }

    public ProfileRequest setHeight(int height) {
        this.height = height;
        return this;
    }

    public ProfileRequest setWeight(int weight) {
        this.weight = weight;
        return this;
    }

    public ProfileRequest setDob(long dob) {
        this.dob = dob;
        return this;
    }

    public ProfileRequest setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
        return this;
    }

    public ProfileRequest setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
        return this;
    }

    public ProfileRequest setAddress1(String address1) {
        this.address1 = address1;
        return this;
    }

    public ProfileRequest setCountry(String country) {
        this.country = country;
        return this;
    }

    public ProfileRequest setName(String name) {
        this.name = name;
        return this;
    }

    public ProfileRequest setAge(String age) {
        this.age = age;
        return this;
    }

    public ProfileRequest setIdNumber(String idNumber) {
        this.idNumber = idNumber;
        return this;
    }

    public ProfileRequest setMemberType(String memberType) {
        this.memberType = memberType;
        return this;
    }

    public ProfileRequest setOccupation(String occupation) {
        this.occupation = occupation;
        return this;
    }

    public ProfileRequest setPinTitle(String pinTitle) {
        this.pinTitle = pinTitle;
        return this;
    }

    public ProfileRequest setRace(String race) {
        this.race = race;
        return this;
    }

    public ProfileRequest setReferralMemberId(Integer referralMemberId) {
        this.referralMemberId = referralMemberId;
        return this;
    }

    public ProfileRequest setShoeSize(String shoeSize) {
        this.shoeSize = shoeSize;
        return this;
    }

    public ProfileRequest setTshirtSize(String tshirtSize) {
        this.tshirtSize = tshirtSize;
        return this;
    }
}
