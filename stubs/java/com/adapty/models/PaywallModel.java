// Stand-in for Adapty's paywall model, read from stubs/resources/adapty/paywalls.json:
// its developer id, products and custom payload (a JSON text the app decodes).
package com.adapty.models;

import java.util.ArrayList;
import java.util.List;

public class PaywallModel {
    private String developerId;
    private String customPayloadString;
    private List<ProductModel> products = new ArrayList<>();

    public String getDeveloperId() {
        return developerId;
    }

    public String getCustomPayloadString() {
        return customPayloadString;
    }

    public List<ProductModel> getProducts() {
        return products;
    }
}
