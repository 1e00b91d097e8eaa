/*
 * Stand-in for AppUpdater's com.github.javiersantos.appupdater.enums.AppUpdaterError (see
 * AppUpdaterUtils).
 */
package com.github.javiersantos.appupdater.enums;

public enum AppUpdaterError {
    NETWORK_NOT_AVAILABLE,
    PLAY_STORE_NOT_PUBLISHED
}
