/*
 * Each public function writes one fixed event name at info level, some with a URL, title or path
 * appended.
 */
package com.landaza.generic.manager

import android.util.Log

/**
 * Events of use, written to the Android log under one tag.
 */
object EventLogManager {

    /**
     * Filtering logcat by this tag shows only these events.
     */
    private const val TAG = "EVENT"

    private fun log(event: String, value: String? = null) {
        // No value logs the bare name; logOrdersPdfViewed("a.pdf") writes "orders_pdf_viewed:
        // a.pdf".
        Log.i(TAG, if (value == null) event else "$event: $value")
    }

    fun logNewsTabTap() = log("news_tab_tap")

    fun logOrdersTabTap() = log("orders_tab_tap")

    fun logActivitiesTabTap() = log("activities_tab_tap")

    fun logAccountTabTap() = log("account_tab_tap")

    fun logBenefitsTabTap() = log("benefits_tab_tap")

    fun logWorkCouncilWebsite(url: String) = log("work_council_website", url)

    fun logActivitiesTap(url: String) = log("activities_tap", url)

    fun logNewsHeaderButtonTap() = log("news_header_button_tap")

    fun logLearnMoreButtonTap(title: String?) = log("learn_more_button_tap", title)

    fun logFlashInfoTap(url: String) = log("flash_info_tap", url)

    fun logOrdersPdfViewed(path: String) = log("orders_pdf_viewed", path)
}
