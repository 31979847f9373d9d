// Stand-in for Adapty's product model, read from stubs/resources/adapty/paywalls.json.
package com.adapty.models;

import java.math.BigDecimal;

public class ProductModel {
    private String vendorProductId;
    private BigDecimal price;
    private String currencySymbol;
    private String localizedPrice;
    private ProductSubscriptionPeriodModel subscriptionPeriod;
    private ProductSubscriptionPeriodModel freeTrialPeriod;

    public String getVendorProductId() {
        return vendorProductId;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getLocalizedPrice() {
        return localizedPrice;
    }

    public ProductSubscriptionPeriodModel getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public ProductSubscriptionPeriodModel getFreeTrialPeriod() {
        return freeTrialPeriod;
    }
}
