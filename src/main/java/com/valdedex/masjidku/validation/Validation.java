package com.valdedex.masjidku.validation;

import android.util.Patterns;
import android.widget.EditText;

/**
 * Checks of form fields. Each check shows its message as the field's error when the text fails,
 * clears the error when it passes, and answers whether it passed. With required false an empty
 * field passes.
 */
public class Validation {

    private static final String REQUIRED_MSG = "Harus diisi";
    private static final String EMAIL_MSG = "Email tidak valid";
    private static final String PASSWORD_MSG = "Password minimal 6 karakter";
    private static final String MATCH_MSG = "Password tidak sama";
    private static final int PASSWORD_MIN_LENGTH = 6;

    public static boolean hasText(EditText editText) {
        editText.setError(null);
        if (editText.getText().toString().trim().length() == 0) {
            editText.setError(REQUIRED_MSG);
            return false;
        }
        return true;
    }

    public static boolean isEmailAddress(EditText editText, boolean required) {
        String text = editText.getText().toString().trim();
        return check(editText, text, required,
                Patterns.EMAIL_ADDRESS.matcher(text).matches(), EMAIL_MSG);
    }

    public static boolean isPassword(EditText editText, boolean required) {
        String text = editText.getText().toString();
        return check(editText, text, required, text.length() >= PASSWORD_MIN_LENGTH,
                PASSWORD_MSG);
    }

    /** The second field must repeat the first one's text. */
    public static boolean isMatchPassword(EditText password, EditText repeat, boolean required) {
        String text = repeat.getText().toString();
        return check(repeat, text, required, text.equals(password.getText().toString()),
                MATCH_MSG);
    }

    private static boolean check(EditText editText, String text, boolean required, boolean valid,
                                 String message) {
        editText.setError(null);
        if (text.trim().length() == 0) {
            if (required) editText.setError(REQUIRED_MSG);
            return !required;
        }
        if (!valid) {
            editText.setError(message);
            return false;
        }
        return true;
    }
}
