package com.norlatro.layout.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void dateRulesRoundTripAndCountWideCharsTwice() {
        assertEquals("2020-02-29", DateUtil.formatDate(DateUtil.parseDate("2020-02-29"), "yyyy-MM-dd"));
        assertNull(DateUtil.parseDate("29/02/2020"));
        assertEquals(DateUtil.parseDate("2021-03-04").getTime(), DateUtil.parseDateMillis("2021-03-04"));
        assertEquals("2021-03-04", DateUtil.formatDay(DateUtil.parseDateMillis("2021-03-04") / 1000));
        assertEquals(4, DateUtil.getByteLength("ab中"));
        assertEquals(0, DateUtil.getByteLength(null));
        assertEquals("3", DateUtil.formatNumber(3.0));
        assertEquals("3.5", DateUtil.formatNumber(3.5));
    }

    @Test
    public void refererIsTheSchemeAndHostAndPayLinksAreRecognised() {
        assertEquals("https://pay.example.com", UrlUtil.getHostName("https://pay.example.com:8443/a/b?c=d"));
        assertEquals("not a url", UrlUtil.getHostName("not a url"));
        assertTrue(UrlUtil.isStartAppUrl("alipays://platformapi/startApp?appId=1"));
        assertFalse(UrlUtil.isStartAppUrl("https://example.com/pay"));
    }
}
