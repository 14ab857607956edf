/*
 * Checks values entered in forms and reports each outcome as a ValidationResult whose message
 * comes from the app's string resources. Every field check first treats null or blank input as
 * EMPTY, then applies any format or matching rule as FAILURE, and otherwise returns OK with a
 * blank message. validateResults works separately, on pass or fail flags already computed per view
 * id. It stops at the first failed flag and moves focus and the keyboard to that field. The checks
 * keep no state, so they can be called in any order.
 */
package cca.mychaplain.validation

import android.app.Activity
import android.content.Context
import android.util.Patterns
import android.view.WindowManager
import android.widget.EditText
import cca.mychaplain.R
import cca.mychaplain.ui.helpers.ContactMethod
import cca.mychaplain.ui.helpers.RequestType

class ValidationService {
    companion object {
        /**
         * Returns true only if every flag is true, and an empty map gives true. HashMap iteration
         * does not follow insertion order, so when several fields fail, which one is reached first
         * and focused is not fixed.
         */
        fun validateResults(activity: Activity, results: HashMap<Int, Boolean>): Boolean {
            for (entry in results) {

                // The lookup runs for every entry visited. A missing id yields null, which still
                // fails the check but skips focusing.
                val view = activity.findViewById(entry.key) as EditText?

                if (!entry.value) {
                    // The keyboard is forced open only when the field actually took focus.
                    if (view?.requestFocus() ?: false) {
                        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                    }
                    return false
                }
            }

            return true
        }

        fun isEmailValid(context: Context, email: String?): ValidationResult {
            // Trimming drops every character up to and including the space, so a value made only
            // of spaces and tabs counts as blank and gives EMPTY.
            if (email == null || email.trim { it <= ' ' }.isEmpty()) {
                return ValidationResult(
                        ValidationEnum.EMPTY,
                        context.getString(R.string.error_required_email))
            }

            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                return ValidationResult(
                        ValidationEnum.FAILURE,
                        context.getString(R.string.error_invalid_email))
            }

            return ValidationResult(
                    ValidationEnum.OK)
        }

        fun isNameValid(context: Context, name: String?): ValidationResult {
            if (name == null || name.trim { it <= ' ' }.isEmpty()) {
                return ValidationResult(
                        ValidationEnum.EMPTY,
                        context.getString(R.string.error_required_name))
            }

            return ValidationResult(
                    ValidationEnum.OK)
        }

        fun isPhoneValid(context: Context, phone: String?): ValidationResult {
            if (phone == null || phone.trim { it <= ' ' }.isEmpty()) {
                return ValidationResult(
                        ValidationEnum.EMPTY,
                        context.getString(R.string.error_required_mobile_phone))
            }

            return ValidationResult(
                    ValidationEnum.OK)
        }

        fun isPasswordValid(context: Context, password: String?): ValidationResult {
            if (password == null || password.trim { it <= ' ' }.isEmpty()) {
                return ValidationResult(
                        ValidationEnum.EMPTY,
                        context.getString(R.string.error_required_password))
            }

            return ValidationResult(
                    ValidationEnum.OK)
        }

        /**
         * The blank check runs first, so a blank confirmation reports EMPTY rather than a
         * mismatch.
         */
        fun isConfirmPasswordValid(context: Context, password: String, confirmPassword: String?): ValidationResult {
            if (confirmPassword == null || confirmPassword.trim { it <= ' ' }.isEmpty()) {
                return ValidationResult(
                        ValidationEnum.EMPTY,
                        context.getString(R.string.error_required_confirm_password))
            }

            // The comparison is exact and untrimmed: "abc " against "abc" gives FAILURE.
            if (confirmPassword != password) {
                return ValidationResult(
                        ValidationEnum.FAILURE,
                        context.getString(R.string.error_invalid_confirm_password))
            }

            return ValidationResult(
                    ValidationEnum.OK)
        }

        fun isChaplainCodeValid(context: Context, code: String?): ValidationResult {
            if (code == null || code.trim { it <= ' ' }.isEmpty()) {
                return ValidationResult(
                        ValidationEnum.EMPTY,
                        context.getString(R.string.error_required_chaplain_code))
            }

            return ValidationResult(
                    ValidationEnum.OK)
        }

        fun isCompanyCodeValid(context: Context, code: String?): ValidationResult {
            if (code == null || code.trim { it <= ' ' }.isEmpty()) {
                return ValidationResult(
                        ValidationEnum.EMPTY,
                        context.getString(R.string.error_required_company_code))
            }

            return ValidationResult(
                    ValidationEnum.OK)
        }

        /**
         * Only presence is checked; any non-null value is OK.
         */
        fun isRequestTypeValid(context: Context, requestType: RequestType?): ValidationResult {
            if (requestType == null) {
                return ValidationResult(
                        ValidationEnum.EMPTY,
                        context.getString(R.string.error_required_request_type)
                )
            }

            return ValidationResult(
                    ValidationEnum.OK)
        }

        /**
         * Follows the same presence-only rule as the request type check, with its own message.
         */
        fun isContactMethodValid(context: Context, contactMethod: ContactMethod?): ValidationResult {
            if (contactMethod == null) {
                return ValidationResult(
                        ValidationEnum.EMPTY,
                        context.getString(R.string.error_required_contact_method)
                )
            }

            return ValidationResult(
                    ValidationEnum.OK)
        }
    }
}
