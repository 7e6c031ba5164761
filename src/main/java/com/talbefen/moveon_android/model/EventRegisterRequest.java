/*
 * Holds one participant's registration as a mutable bean: the form writes each field through its
 * setter and reads it back on edit, and ParticipantList groups several participants with an
 * optional coupon into one register payload. Ids and fees are wrapper types, so a field never set
 * stays null and can be told apart from a real zero. VirtualRunRegisterV2Details extends this
 * class unchanged, so any field added here also reaches virtual run registrations.
 */
package com.talbefen.moveon_android.model;

import java.io.Serializable;
import java.util.List;

/**
 * One participant of a registration, as the participant form fills it. Fees are in RM. The form
 * parts of the address (addressLine to nationality) are kept only to fill the form again on edit;
 * the request sends address, which joins them.
 */
public class EventRegisterRequest implements Serializable {
    /**
     * These three server ids are Integer, so an unset one stays null rather than 0.
     */
    private Integer eventId;
    private Integer categoryId;
    private Integer postageId;
    private String name;
    private String idCard;
    private String email;
    private String phoneNo;
    private String dob;
    private String gender;
    private String apparelSize;
    /**
     * This is the only address field that is sent. Nothing in this class builds it from
     * addressLine through nationality, so whoever fills the form must join those parts into it.
     */
    private String address;
    private String description;
    private String emergencyContactName;
    private String emergencyContactPhoneNo;
    private String emergencyContactRelation;
    /**
     * The fee is a Double in RM, not cents like the voucher and merchandise amounts, so convert it
     * before comparing with those.
     */
    private Double eventFee;
    /**
     * It can be null, and unboxing a null Double throws NullPointerException, so check it before
     * adding it to eventFee.
     */
    private Double postageFee;
    /**
     * This field has only a setter, so it is written for the request and never read back in this
     * class.
     */
    private String postageCountry;
    /**
     * The parts are never combined here, so changing one does not update address, and an edit must
     * rebuild address too.
     */
    private String addressLine;
    private String postcode;
    private String city;
    private String state;
    private String nationality;

    public Integer getEventId() {
        return eventId;
    }

    public void setEventId(Integer eventId) {
        this.eventId = eventId;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getPostageId() {
        return postageId;
    }

    public void setPostageId(Integer postageId) {
        this.postageId = postageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getApparelSize() {
        return apparelSize;
    }

    public void setApparelSize(String apparelSize) {
        this.apparelSize = apparelSize;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEmergencyContactName() {
        return emergencyContactName;
    }

    public void setEmergencyContactName(String emergencyContactName) {
        this.emergencyContactName = emergencyContactName;
    }

    public String getEmergencyContactPhoneNo() {
        return emergencyContactPhoneNo;
    }

    public void setEmergencyContactPhoneNo(String emergencyContactPhoneNo) {
        this.emergencyContactPhoneNo = emergencyContactPhoneNo;
    }

    public String getEmergencyContactRelation() {
        return emergencyContactRelation;
    }

    public void setEmergencyContactRelation(String emergencyContactRelation) {
        this.emergencyContactRelation = emergencyContactRelation;
    }

    public Double getEventFee() {
        return eventFee;
    }

    public void setEventFee(Double eventFee) {
        this.eventFee = eventFee;
    }

    public Double getPostageFee() {
        return postageFee;
    }

    public void setPostageFee(Double postageFee) {
        this.postageFee = postageFee;
    }

    public void setPostageCountry(String postageCountry) {
        this.postageCountry = postageCountry;
    }

    public String getAddressLine() {
        return addressLine;
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    /** What the register call sends: the participants and the applied coupon code, if any. */
    public static class ParticipantList implements Serializable {
        /**
         * The setter stores the caller's list reference, not a copy, so later changes to that list
         * show up in the payload.
         */
        private List<EventRegisterRequest> registerParticipantEventDetailList;
        /**
         * It stays null unless setCoupon is called.
         */
        private String coupon;

        /**
         * ParticipantList has no getters, so this code only builds and sends it and never reads it
         * back.
         */
        public void setRegisterParticipantEventDetailList(List<EventRegisterRequest> registerParticipantEventDetailList) {
            this.registerParticipantEventDetailList = registerParticipantEventDetailList;
        }

        public void setCoupon(String coupon) {
            this.coupon = coupon;
        }
    }
}
