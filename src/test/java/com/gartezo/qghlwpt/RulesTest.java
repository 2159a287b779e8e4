/*
 * Pins the pure validation rules at their boundaries: mobile numbers, resident ID numbers, emails,
 * and the password checks of the two activities.
 */
package com.gartezo.qghlwpt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gartezo.qghlwpt.util.ValidatorUtil;

import org.junit.Test;

public class RulesTest {

    @Test
    public void mobileNumbers() {
        assertTrue(ValidatorUtil.isMobileNO("13912345678"));
        // A second digit of 2 falls outside 3 to 9; the next two cases are one digit short and one
        // digit too many.
        assertFalse(ValidatorUtil.isMobileNO("12912345678"));
        assertFalse(ValidatorUtil.isMobileNO("1391234567"));
        assertFalse(ValidatorUtil.isMobileNO("139123456789"));
    }

    @Test
    public void residentIdNumbers() {
        assertTrue(ValidatorUtil.isIdCard("11010519491231002X"));
        assertTrue(ValidatorUtil.isIdCard("11010519491231002x"));
        // Right shape but wrong check character; then 1949-13-31 fails the month range; then 17
        // characters fail the length.
        assertFalse(ValidatorUtil.isIdCard("110105194912310021"));
        assertFalse(ValidatorUtil.isIdCard("110105194913310028"));
        assertFalse(ValidatorUtil.isIdCard("11010519491231002"));
    }

    @Test
    public void emails() {
        assertTrue(ValidatorUtil.isEmail("li.ming@example.com"));
        assertFalse(ValidatorUtil.isEmail("li.ming@example"));
        assertFalse(ValidatorUtil.isEmail("li ming@example.com"));
    }

    @Test
    public void registerPasswordsNeedSixToSixteenCharacters() {
        assertTrue(RegisterActivity.Pass("abcdef"));
        // 16 characters is the upper bound; 17 fails.
        assertTrue(RegisterActivity.Pass("1234567890abcdef"));
        assertFalse(RegisterActivity.Pass("abc12"));
        assertFalse(RegisterActivity.Pass("1234567890abcdefg"));
    }

    @Test
    public void newPasswordsNeedLettersAndDigits() {
        // Reset passwords need both a letter and a digit and 6 to 16 characters; ab12 is too
        // short, and the last case has 17.
        assertTrue(FindPassWord2Activity.Pass("abc123"));
        assertFalse(FindPassWord2Activity.Pass("abcdef"));
        assertFalse(FindPassWord2Activity.Pass("123456"));
        assertFalse(FindPassWord2Activity.Pass("ab12"));
        assertFalse(FindPassWord2Activity.Pass("abcdefgh123456789"));
    }
}
