package com.icbc.ndf.jft.jftapplication;

/**
 * Stand-in for the pay SDK's singleton: holds only the chosen pay method, which nothing here sets
 * (it stays null).
 */
public class PhoneApplication {
    private static final PhoneApplication INSTANCE = new PhoneApplication();

    public String payMethod;

    public static PhoneApplication getInstance() {
        return INSTANCE;
    }
}
