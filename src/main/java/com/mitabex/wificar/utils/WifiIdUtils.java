/*
 * Turns the resolution figure taken from a car's Wi-Fi name into a type code; any figure not
 * listed, such as 480, gives 0.
 */
package com.mitabex.wificar.utils;

public class WifiIdUtils {
    /**
     * The fake resolution type for the figure in the car's Wi-Fi name: 1 for 720, 2 for 1080, else
     * 0, which keeps the stream's own size.
     */
    public static int getFakeResolution(int number) {
        switch (number) {
            case 720:
                return 1;
            case 1080:
                return 2;
            default:
                return 0;
        }
    }
}
