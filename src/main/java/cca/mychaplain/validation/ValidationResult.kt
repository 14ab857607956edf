/*
 * Pairs a check's status with its message; the message stays blank when only a status is given.
 */
package cca.mychaplain.validation

class ValidationResult {
    var status: ValidationEnum
        private set

    var message = ""
        private set

    constructor(status: ValidationEnum) {
        this.status = status
    }

    constructor(status: ValidationEnum, message: String) {
        this.status = status
        this.message = message
    }
}
