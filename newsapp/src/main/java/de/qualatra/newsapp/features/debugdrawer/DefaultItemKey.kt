package de.qualatra.newsapp.features.debugdrawer

// Shared default that yields null for every item
private val DefaultItemKey: (Any?) -> Any? = { null }
