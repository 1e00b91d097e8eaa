package com.landaza.generic;

/**
 * Build flags, filled from the pom's properties: another variant builds with -D<FLAG>=false.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "${app.versionName}";
    public static final boolean MONOCHROME_SPLASHSCREEN = ${MONOCHROME_SPLASHSCREEN};
    public static final boolean SUPPORT_FORGET_PASSWORD = ${SUPPORT_FORGET_PASSWORD};
    public static final boolean SUPPORT_ACCOUNT_CREATION = ${SUPPORT_ACCOUNT_CREATION};
    public static final boolean CAS_SERVER = ${CAS_SERVER};
    public static final boolean SUPPORT_MEY_CLUB = ${SUPPORT_MEY_CLUB};
    public static final boolean SUPPORT_MY_ORDER = ${SUPPORT_MY_ORDER};
}
