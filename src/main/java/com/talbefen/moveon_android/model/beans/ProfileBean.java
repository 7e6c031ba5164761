/*
 * Maps the signed-in member's profile to read-only fields: the member, their contact entries and
 * two distance totals. Only MemberContactInfoItem.address1 has a setter, so it is the one value
 * code here can change after loading. Every nested class is Serializable, so the whole profile
 * passes on as one value.
 */
package com.talbefen.moveon_android.model.beans;

import java.io.Serializable;
import java.util.List;

/** The signed-in member's profile with the running and cycling totals (km). */
public class ProfileBean implements Serializable {
    private MemberItem member;
    /**
     * The distance is in kilometres as a double, e.g. 42.195 for one marathon. Because the field
     * is primitive, it reads 0 when absent.
     */
    private double distanceRunning;
    private double distanceCycling;

    public MemberItem getMember() {
        return member;
    }

    public double getDistanceRunning() {
        return distanceRunning;
    }

    public double getDistanceCycling() {
        return distanceCycling;
    }

    /** Height and weight come as text (cm, kg); dob is epoch milliseconds. */
    public static class MemberItem implements Serializable {
        private int id;
        private String name;
        private String profilePicURL;
        private String gender;
        /**
         * Height and weight are text, so parse them before arithmetic; Double.parseDouble throws
         * NumberFormatException on empty or non-numeric text.
         */
        private String height;
        private String weight;
        private String shoeSize;
        private String shirtSize;
        /**
         * The field is primitive, so a missing dob reads as 0, which is 1 January 1970, rather
         * than null.
         */
        private long dob;
        /**
         * This is a separate string, not derived from dob here, so the two can disagree.
         */
        private String age;
        private String country;
        private String referralMemberId;
        private String memberType;
        private String pinTitle;
        private String race;
        private String occupation;
        private String nric;
        /**
         * The member may have several contact entries, so check the list is non-null and non-empty
         * before reading the first one.
         */
        private List<MemberContactInfoItem> memberContactInfos;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getProfilePicURL() {
            return profilePicURL;
        }

        public String getGender() {
            return gender;
        }

        public String getHeight() {
            return height;
        }

        public String getWeight() {
            return weight;
        }

        public String getShoeSize() {
            return shoeSize;
        }

        public String getShirtSize() {
            return shirtSize;
        }

        public long getDob() {
            return dob;
        }

        public String getAge() {
            return age;
        }

        public String getCountry() {
            return country;
        }

        public String getReferralMemberId() {
            return referralMemberId;
        }

        public String getMemberType() {
            return memberType;
        }

        public String getPinTitle() {
            return pinTitle;
        }

        public String getRace() {
            return race;
        }

        public String getOccupation() {
            return occupation;
        }

        public String getNric() {
            return nric;
        }

        public List<MemberContactInfoItem> getMemberContactInfos() {
            return memberContactInfos;
        }

        public static class MemberContactInfoItem implements Serializable {
            private String emailAddress;
            private String phoneNo;
            private String address1;
            private String address2;

            public String getEmailAddress() {
                return emailAddress;
            }

            public String getPhoneNo() {
                return phoneNo;
            }

            public String getAddress1() {
                return address1;
            }

            /**
             * This is the only setter in the file, so address1 can be changed in place on a loaded
             * profile.
             */
            public void setAddress1(String address1) {
                this.address1 = address1;
            }

            public String getAddress2() {
                return address2;
            }
        }
    }
}
