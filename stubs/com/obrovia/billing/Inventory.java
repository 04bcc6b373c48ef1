// Stand-in for Google Play in-app billing (not available here): the purchases a user owns.
package com.obrovia.billing;

import java.util.ArrayList;
import java.util.List;

public class Inventory
{
    private final List<Purchase> purchases;

    Inventory (List<Purchase> purchases)
    {
        this.purchases = purchases;
    }

    public List<Purchase> getAllPurchases ()
    {
        return new ArrayList<Purchase> (purchases);
    }
}
