/*
 * Declares the remote settings the app reads, and only baseUrl can be reassigned.
 */
package de.qualatra.newsapp.features

interface Config {
    /**
     * AdsLogic compares page URLs without their query string against this value.
     */
    var baseUrl: String
    val updateInformation: UpdateInformation?
    val navigationBarSettings: String
    val userAgent: String
    val barTitleRules: PageTitleMapping
    val routerRules: String
    val widgetUrl: String
    val deeplinkScheme: String
}
