/*
 * Plain JUnit with no Android runtime. Each deduction class is built from a monthly amount, and
 * its result is compared with a figure worked out by hand.
 */
package com.dorralix.core;

import static org.junit.Assert.assertEquals;

import com.dorralix.math.Health;
import com.dorralix.math.IRS;
import com.dorralix.math.PensionAndEducation;
import com.dorralix.math.Social;

import org.junit.Test;

/** The monthly deductions: income tax bands and credit points, health, social security, pension. */
public class TaxAndDeductionsTest {

    @Test
    public void incomeTaxFollowsTheBandsAndCreditPoints() {
        IRS irs = new IRS();
        // 7010 * 10% + 3050 * 14% + 1940 * 20%
        assertEquals(1516f, irs.IRSTax(12000f, 0f), 0.01f);
        // 2.25 credit points of 242 each come off the tax
        assertEquals(971.5f, irs.IRSTax(12000f, 2.25f), 0.01f);
        // credits larger than the tax leave nothing to pay, never a negative tax
        assertEquals(0f, irs.IRSTax(5000f, 2.25f), 0.01f);
        // top band: 50% above 60130
        assertEquals(18680.3f + 9870f * 0.5f, irs.IRSTax(70000f, 0f), 0.05f);
    }

    @Test
    public void healthAndSocialHaveAReducedBandAndACap() {
        assertEquals(161.5f, new Health(5000f).calcHealth(), 0.01f);
        assertEquals(367.56f, new Health(10000f).calcHealth(), 0.01f);
        assertEquals(2534.31f, new Health(60000f).calcHealth(), 0.01f);

        assertEquals(52f, new Social(5000f).calcSocial(), 0.01f);
        assertEquals(240.90f, new Social(10000f).calcSocial(), 0.01f);
        assertEquals(3174.6f, new Social(60000f).calcSocial(), 0.01f);
    }

    @Test
    public void pensionIsAPercentOfTheBasicHoursPay() {
        // 160 hours × 40 = 6400, and 6% of that is 384.
        assertEquals(384f, new PensionAndEducation(160f, 40f, 6f).calcPension(), 0.001f);
    }
}
