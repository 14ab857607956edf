/*
 * Status values a validation check can report: passed, failed, or missing.
 */
package cca.mychaplain.validation

enum class ValidationEnum {
    OK,
    FAILURE,
    EMPTY
}
