// Stand-in for the LanreVan payment SDK (billing): its string table, just the tip texts of its payment screen.
package com.lanrevan.data;

public class StringTable {
    public static String getString(byte id) {
        switch (id) {
            case 83:
                return "Please enter the PIN";
            case 84:
                return "Please enter the serial number";
            default:
                return "";
        }
    }
}
