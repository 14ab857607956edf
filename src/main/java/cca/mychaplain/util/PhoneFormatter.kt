package cca.mychaplain.util

class PhoneFormatter {
    companion object {
        /**
         * US numbers of 10 digits (or 11 with a leading 1) become "(123) 456-7890" /
         * "+1 (123) 456-7890"; anything else is returned trimmed, and null gives "".
         */
        fun formatNumber(number: String?): String {
            if (number == null) return ""
            val digits = number.filter { it.isDigit() }
            return when {
                digits.length == 10 -> format(digits)
                digits.length == 11 && digits[0] == '1' -> "+1 " + format(digits.substring(1))
                else -> number.trim()
            }
        }

        private fun format(d: String): String =
                "(" + d.substring(0, 3) + ") " + d.substring(3, 6) + "-" + d.substring(6)
    }
}
