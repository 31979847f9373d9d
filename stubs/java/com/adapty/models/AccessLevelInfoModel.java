// Stand-in for Adapty's access level (e.g. "premium") of a purchaser; dates are ISO-8601 texts.
package com.adapty.models;

public class AccessLevelInfoModel {
    private final boolean active;
    private final boolean willRenew;
    private final String vendorProductId;
    private final String activatedAt;
    private final String renewedAt;
    private final String expiresAt;

    public AccessLevelInfoModel(boolean active, boolean willRenew, String vendorProductId,
                                String activatedAt, String renewedAt, String expiresAt) {
        this.active = active;
        this.willRenew = willRenew;
        this.vendorProductId = vendorProductId;
        this.activatedAt = activatedAt;
        this.renewedAt = renewedAt;
        this.expiresAt = expiresAt;
    }

    public boolean isActive() {
        return active;
    }

    public boolean getWillRenew() {
        return willRenew;
    }

    public String getVendorProductId() {
        return vendorProductId;
    }

    public String getActivatedAt() {
        return activatedAt;
    }

    public String getRenewedAt() {
        return renewedAt;
    }

    public String getExpiresAt() {
        return expiresAt;
    }
}
