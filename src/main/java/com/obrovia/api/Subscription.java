package com.obrovia.api;

/**
 * A subscription offer of the store; period 2 is one month, period 6 one year.
 */
public class Subscription {
    public String product_id;
    public String download_id;
    public String price;
    public int period;
}
