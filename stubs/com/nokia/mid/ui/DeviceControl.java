/*
 * Stand-in for the Nokia UI API's DeviceControl, which only the phone has. The backlight it sets
 * does not exist off the phone, so there is nothing to do.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int num, int level) {
    }
}
