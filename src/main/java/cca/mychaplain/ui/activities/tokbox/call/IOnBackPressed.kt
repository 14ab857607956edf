package cca.mychaplain.ui.activities.tokbox.call

/**
 * A fragment of VideoCallActivity that handles Back; the activity ignores Back for other fragments.
 */
interface IOnBackPressed {
    fun onBackPressed()
}
