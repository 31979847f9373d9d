// Stand-in for Adapty's purchaser info: the purchaser's access levels by name ("premium").
package com.adapty.models;

import java.util.Map;

public class PurchaserInfoModel {
    private final Map<String, AccessLevelInfoModel> accessLevels;

    public PurchaserInfoModel(Map<String, AccessLevelInfoModel> accessLevels) {
        this.accessLevels = accessLevels;
    }

    public Map<String, AccessLevelInfoModel> getAccessLevels() {
        return accessLevels;
    }
}
