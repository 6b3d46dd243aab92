/*
 * Checks utility rules under Robolectric: DateUtil's parsing, formatting and width counting;
 * UrlUtil's host extraction and app-link test; and ValidationUtil's login-form messages. It also
 * checks that each DataTimeSelectUtil refuses its city picker until its own lists are loaded, even
 * after another instance has finished loading.
 */
package com.norlatro.layout.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pudding.toast.ToastUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void dateRulesRoundTripAndCountWideCharsTwice() {
        // A leap day survives parsing and formatting; a string in another pattern makes parseDate
        // answer null.
        assertEquals("2020-02-29", DateUtil.formatDate(DateUtil.parseDate("2020-02-29"), "yyyy-MM-dd"));
        assertNull(DateUtil.parseDate("29/02/2020"));
        assertEquals(DateUtil.parseDate("2021-03-04").getTime(), DateUtil.parseDateMillis("2021-03-04"));
        // formatDay takes seconds, so the millis are divided by 1000 first.
        assertEquals("2021-03-04", DateUtil.formatDay(DateUtil.parseDateMillis("2021-03-04") / 1000));
        // Latin letters count one each and the CJK character counts two: 1 + 1 + 2 = 4; null
        // counts 0.
        assertEquals(4, DateUtil.getByteLength("ab中"));
        assertEquals(0, DateUtil.getByteLength(null));
        // A whole number loses its .0; a fraction is kept.
        assertEquals("3", DateUtil.formatNumber(3.0));
        assertEquals("3.5", DateUtil.formatNumber(3.5));
    }

    @Test
    public void refererIsTheSchemeAndHostAndPayLinksAreRecognised() {
        // Port, path and query are dropped, leaving scheme and host. A string that does not parse
        // as a URL comes back as it was.
        assertEquals("https://pay.example.com", UrlUtil.getHostName("https://pay.example.com:8443/a/b?c=d"));
        assertEquals("not a url", UrlUtil.getHostName("not a url"));
        assertTrue(UrlUtil.isStartAppUrl("https://example.com/platformapi/startApp?appId=1"));
        assertFalse(UrlUtil.isStartAppUrl("https://example.com/pay"));
    }

    @Test
    public void accountPasswordAndPhoneRulesOfTheLoginForm() {
        String accountRule = "(MixSDK)账号为字母开头的6-20位字母、数字或组合";
        assertEquals("(MixSDK)请输入账号", ValidationUtil.checkAccount(""));
        // Six and twenty characters are the inclusive bounds. Five or 21 characters, an
        // underscore, or a start that is not a Latin letter give the rule message.
        assertNull(ValidationUtil.checkAccount("abc123"));
        assertNull(ValidationUtil.checkAccount("A2345678901234567890"));
        assertEquals(accountRule, ValidationUtil.checkAccount("abc12"));
        assertEquals(accountRule, ValidationUtil.checkAccount("a23456789012345678901"));
        assertEquals(accountRule, ValidationUtil.checkAccount("abc_123"));
        assertEquals(accountRule, ValidationUtil.checkAccount("账号abcdef"));

        String passwordRule = "(MixSDK)密码为6-20位字母、数字、字符或组合";
        // null gets the same message as empty input; spaces and symbols count as allowed
        // characters.
        assertEquals("(MixSDK)请输入密码", ValidationUtil.checkPassword(null));
        assertNull(ValidationUtil.checkPassword("a b#c1"));
        assertNull(ValidationUtil.checkPassword("12345678901234567890"));
        assertEquals(passwordRule, ValidationUtil.checkPassword("12345"));
        assertEquals(passwordRule, ValidationUtil.checkPassword("123456789012345678901"));

        // Only plain 11-digit numbers pass: a country prefix, 10 digits or null give false.
        assertTrue(ValidationUtil.isPhoneNumber("13800138000"));
        assertFalse(ValidationUtil.isPhoneNumber("+8613800138000"));
        assertFalse(ValidationUtil.isPhoneNumber("1380013800"));
        assertFalse(ValidationUtil.isPhoneNumber(null));
    }

    @Test
    public void eachAddressPickerWaitsForItsOwnListsToLoad() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Toasts from the picker go through ToastUtils, so it is initialised with the application.
        ToastUtils.init(activity.getApplication(), null);
        DataTimeSelectUtil first = new DataTimeSelectUtil(activity);
        first.startLoading();
        // Polls at most 500 times, 10 ms apart, for the first instance's private dataReady flag.
        // Each pass idles the main looper so the loaded lists can be delivered.
        for (int i = 0; i < 500 && !(Boolean) ReflectionHelpers.getField(first, "dataReady"); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        new DataTimeSelectUtil(activity).showCityPicker();// a second profile page, its lists not loaded yet
        ShadowLooper.idleMainLooper();
        // The toast shows that the second instance waits for its own flag rather than reusing the
        // first one's data.
        assertEquals("(MIXSDK)数据初始化中，稍后再试！", ShadowToast.getTextOfLatestToast());
    }
}
