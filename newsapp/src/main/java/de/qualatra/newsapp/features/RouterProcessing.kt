/*
 * A closed set of four singleton outcomes, so a when over them can be exhaustive.
 */
package de.qualatra.newsapp.features

sealed class RouterProcessing {
    object Passthrough : RouterProcessing()
    object Skipped : RouterProcessing()
    object NavigateInternally : RouterProcessing()
    object ProcessedExternally : RouterProcessing()
}
