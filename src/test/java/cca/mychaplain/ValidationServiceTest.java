/*
 * Runs the validation rules of ValidationService under Robolectric so that string resources
 * resolve. Each case checks both the returned status and the message, which is looked up from the
 * expected resource id.
 */
package cca.mychaplain;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cca.mychaplain.validation.ValidationEnum;
import cca.mychaplain.validation.ValidationResult;
import cca.mychaplain.validation.ValidationService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValidationServiceTest {
    /**
     * The rules take a Context so they can turn resource ids into messages, and the Robolectric
     * application supplies one.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ValidationService.Companion rules = ValidationService.Companion;

    private void check(ValidationResult result, ValidationEnum status, int message) {
        assertEquals(status, result.getStatus());
        // A message id of 0 means no error is expected, so an OK result must carry an empty
        // string.
        assertEquals(message == 0 ? "" : context.getString(message), result.getMessage());
    }

    @Test
    public void emailIsRequiredThenWellFormed() {
        // Input made only of whitespace is expected to count as EMPTY, not as FAILURE.
        check(rules.isEmailValid(context, "  "), ValidationEnum.EMPTY, R.string.error_required_email);
        check(rules.isEmailValid(context, "member.example"), ValidationEnum.FAILURE, R.string.error_invalid_email);
        check(rules.isEmailValid(context, "member@example.com"), ValidationEnum.OK, 0);
    }

    @Test
    public void passwordAndConfirmation() {
        check(rules.isPasswordValid(context, null), ValidationEnum.EMPTY, R.string.error_required_password);
        check(rules.isConfirmPasswordValid(context, "secret", ""), ValidationEnum.EMPTY, R.string.error_required_confirm_password);
        // A trailing space is expected to fail, so the confirmation must match exactly, with no
        // trimming.
        check(rules.isConfirmPasswordValid(context, "secret", "secret "), ValidationEnum.FAILURE, R.string.error_invalid_confirm_password);
        check(rules.isConfirmPasswordValid(context, "secret", "secret"), ValidationEnum.OK, 0);
    }

    @Test
    public void requestTypeAndContactMethodAreRequired() {
        // A null selection is expected to report EMPTY with its own required message.
        check(rules.isRequestTypeValid(context, null), ValidationEnum.EMPTY, R.string.error_required_request_type);
        check(rules.isContactMethodValid(context, null), ValidationEnum.EMPTY, R.string.error_required_contact_method);
    }
}
