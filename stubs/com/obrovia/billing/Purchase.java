// Stand-in for Google Play in-app billing (not available here): one purchase and its signed data.
package com.obrovia.billing;

public class Purchase
{
    private final String sku;
    private final String originalJson;
    private final String signature;

    public Purchase (String sku, String originalJson, String signature)
    {
        this.sku = sku;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getSku ()
    {
        return sku;
    }

    public String getOriginalJson ()
    {
        return originalJson;
    }

    public String getSignature ()
    {
        return signature;
    }

    @Override
    public String toString ()
    {
        return "Purchase: " + originalJson;
    }
}
