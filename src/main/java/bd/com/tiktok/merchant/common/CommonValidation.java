/*
 * Static input checks that return true when the input passes and otherwise throw UserException
 * carrying the message to show, so a run of checks in one try block stops at the first one that
 * fails.
 */
package bd.com.tiktok.merchant.common;

import android.text.TextUtils;
import android.util.Patterns;

public class CommonValidation {

    public static class UserException extends Exception {
        public UserException (String s) {
            super(s);
        }
    }

    public static boolean validateNotEmpty(String item, String err_message) throws UserException {
        // TextUtils.isEmpty also covers null, so both null and the empty string throw.
        if(item == null || TextUtils.isEmpty(item)) {
            throw new UserException(err_message);
        }
        return true;
    }

    public static boolean validateLength(String item, int length, String err_message) throws UserException {
        // A string exactly length characters long passes, and only shorter ones throw.
        if(item.length() < length) {
            throw new UserException(err_message);
        }
        return true;
    }

    public static boolean validatePhone(String phone, String err_message) throws UserException {
        if(!Patterns.PHONE.matcher(phone).matches()) {
            throw new UserException(err_message);
        }
        return true;
    }

    public static boolean validateEmail(String email, String err_message) throws UserException {
        if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            throw new UserException(err_message);
        }
        return true;
    }

    public static boolean validateReset(String pass, String pass_re) throws UserException {
        // A six-character password passes this check, and the match test runs only after the
        // length test.
        if(pass.length() < 6) {
            throw new UserException("Password length must be more than 6 characters.");
        }
        if(!pass.equals(pass_re)) {
            throw new UserException("Passwords don't match.");
        }
        return true;
    }

    public static boolean validatePhoneOrEmail(String username) throws UserException {
        if (username.length() == 0) {
            throw new UserException("Enter email or phone number.");
        }

        // Never returns false: a phone match short-circuits to true, and otherwise validateEmail
        // either returns true or throws.
        return Patterns.PHONE.matcher(username).matches() ||
                validateEmail(username, "Email address not valid.");
    }

}
