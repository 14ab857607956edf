/*
 * Bundles a mutable string list with a reassignable size not tied to its length.
 */
package cca.mychaplain.ui.events

class  ListSelectedEvent (var allList: MutableList<String>, var size :Int)
