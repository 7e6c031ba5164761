/*
 * Immutable result of USplitter.splitAddress: the constructor sets all four parts once and the
 * getters only read them. Parts the splitter couldn't find hold empty strings.
 */
package com.talbefen.moveon_android.acore.util.splitter;

/** An address line taken apart: street address, postcode, city and state. */
public class SplitAddressEntity {
    private final String address;
    private final String postcode;
    private final String city;
    private final String state;

    public SplitAddressEntity(String address, String postcode, String city, String state) {
        this.address = address;
        this.postcode = postcode;
        this.city = city;
        this.state = state;
    }

    public String getAddress() {
        return address;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }
}
