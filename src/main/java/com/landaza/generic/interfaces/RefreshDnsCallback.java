package com.landaza.generic.interfaces;

import java.util.Map;

/**
 * Records of the configuration domain, key to value; null when the look-up was refused.
 */
public interface RefreshDnsCallback {
    void onRefreshFinished(Map<String, String> records);
}
