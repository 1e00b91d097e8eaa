/*
 * Stand-in for AppUpdater's com.github.javiersantos.appupdater.enums.UpdateFrom (see
 * AppUpdaterUtils).
 */
package com.github.javiersantos.appupdater.enums;

public enum UpdateFrom {
    GOOGLE_PLAY
}
