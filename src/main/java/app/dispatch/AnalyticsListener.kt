package app.dispatch

// Receives the player analytics events that an AnalyticsCollector sends; the caller implements it.
interface AnalyticsListener
