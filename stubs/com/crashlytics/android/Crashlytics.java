// Stand-in for the Crashlytics crash-reporting kit (com.crashlytics.android), handed to
// Fabric.with at start; it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
