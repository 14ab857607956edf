/*
 * Wraps a single reassignable isMedia flag with no other state.
 */
package cca.mychaplain.ui.events

class UpdateMediaIconEvent(var isMedia: Boolean)
