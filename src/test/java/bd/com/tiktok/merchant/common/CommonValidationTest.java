/*
 * Pins down CommonValidation's contract: each validator returns true on good input, and on bad
 * input throws UserException carrying the message the caller passed. validateReset and
 * validatePhoneOrEmail are the exceptions, using fixed messages of their own. assertRejected
 * checks the exception type and the exact message together, so any change of wording breaks these
 * tests.
 */
package bd.com.tiktok.merchant.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import bd.com.tiktok.merchant.common.CommonValidation.UserException;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonValidationTest {

    private static void assertRejected(String message, ThrowingRunnable check) {
        assertEquals(message, assertThrows(UserException.class, check).getMessage());
    }

    @Test
    public void goodInputPasses() throws UserException {
        assertTrue(CommonValidation.validateNotEmpty("x", "empty"));
        assertTrue(CommonValidation.validateLength("secret", 6, "short"));
        assertTrue(CommonValidation.validatePhone("01711000001", "phone"));
        assertTrue(CommonValidation.validateEmail("merchant@example.com", "email"));
        assertTrue(CommonValidation.validateReset("secret1", "secret1"));
        assertTrue(CommonValidation.validatePhoneOrEmail("01711000001"));
        assertTrue(CommonValidation.validatePhoneOrEmail("merchant@example.com"));
    }

    @Test
    public void badInputThrowsItsMessage() {
        assertRejected("empty", () -> CommonValidation.validateNotEmpty("", "empty"));
        // A null value is rejected like an empty string, with the given message rather than a
        // NullPointerException.
        assertRejected("empty", () -> CommonValidation.validateNotEmpty(null, "empty"));
        // Five characters against a minimum of 6 fails, while the six of "secret" passed above.
        assertRejected("short", () -> CommonValidation.validateLength("secre", 6, "short"));
        assertRejected("phone", () -> CommonValidation.validatePhone("call me", "phone"));
        assertRejected("email", () -> CommonValidation.validateEmail("merchant@", "email"));
        // A matching pair only three characters long still fails, with the length message.
        assertRejected("Password length must be more than 6 characters.", () -> CommonValidation.validateReset("abc", "abc"));
        assertRejected("Passwords don't match.", () -> CommonValidation.validateReset("secret1", "secret2"));
        assertRejected("Enter email or phone number.", () -> CommonValidation.validatePhoneOrEmail(""));
        // Text that is neither a phone number nor an email gets the email message.
        assertRejected("Email address not valid.", () -> CommonValidation.validatePhoneOrEmail("merchant"));
    }
}
