package com.talbefen.moveon_android.acore.util.splitter;

public class USplitter {

    /**
     * Reverses ProfileCtrl.updateProfile's joining "A, P C, S": the state follows the last comma,
     * "P C" the one before (postcode up to its first space), and the rest is the street address,
     * which may hold commas itself. Text without those commas stays whole as the address.
     */
    public static SplitAddressEntity splitAddress(String line) {
        int stateAt = line.lastIndexOf(',');
        int cityAt = stateAt < 0 ? -1 : line.lastIndexOf(',', stateAt - 1);
        if (cityAt < 0) return new SplitAddressEntity(line.trim(), "", "", "");
        String postcodeCity = line.substring(cityAt + 1, stateAt).trim();
        int space = postcodeCity.indexOf(' ');
        return new SplitAddressEntity(line.substring(0, cityAt).trim(),
                space < 0 ? postcodeCity : postcodeCity.substring(0, space),
                space < 0 ? "" : postcodeCity.substring(space + 1).trim(),
                line.substring(stateAt + 1).trim());
    }
}
