/*
 * Checks text against a rule chosen by number, and answers false for any number it does not know.
 */
package com.torvirel.bluesense.s201.utils;

import android.util.Patterns;

/**
 * Input rules of the personal info screen, by number: 2 an e-mail address, 4 a date written
 * dd/MM/yyyy (the form the date picker writes and the screen parses).
 */
public class Validator {

    public boolean validate(int rule, String text) {
        switch (rule) {
            case 2:
                return Patterns.EMAIL_ADDRESS.matcher(text).matches();
            case 4:
                // Only the shape is checked, over the whole string: any two digits, two digits and
                // four digits pass whatever their values, while letters or single digits fail.
                return text.matches("\\d{2}/\\d{2}/\\d{4}");
            default:
                return false;
        }
    }
}
