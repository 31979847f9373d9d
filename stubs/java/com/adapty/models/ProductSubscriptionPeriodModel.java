// Stand-in for Adapty's subscription/trial period: a count of units (e.g. 7 D, 1 Y).
package com.adapty.models;

public class ProductSubscriptionPeriodModel {
    private Integer numberOfUnits;
    private PeriodUnit unit;

    public Integer getNumberOfUnits() {
        return numberOfUnits;
    }

    public PeriodUnit getUnit() {
        return unit;
    }
}
