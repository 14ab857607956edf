/*
 * Declares an empty class with no state, distinguished only by type.
 */
package cca.mychaplain.ui.events

class VacationCreationEvent
