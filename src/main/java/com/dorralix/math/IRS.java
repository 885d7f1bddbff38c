/*
 * Works out monthly income tax in progressive brackets. Each INCREMENTAL_TAX holds the total tax
 * at the top of its bracket, so only the part above the last limit is taxed at the next rate. Each
 * credit point then takes 242 off, and the result is floored at zero and rounded to two decimals.
 * Example: 12000 gives 1128 + 1940×0.2 = 1516; with 2.25 points that drops by 544.5 to 971.5.
 */
package com.dorralix.math;

public final class IRS {
    final float step1 = 0.1f,
            step2 = 0.14f,
            step3 = 0.2f,
            step4 = 0.31f,
            step5 = 0.35f,
            step6 = 0.47f,
            step7 = 0.5f;

    final float valueOf1TaxCreditInShekels = 242f;

    float STEP1 = 7010f, INCREMENTAL_TAX1 = STEP1 * step1;
    float STEP2 = 10060f, INCREMENTAL_TAX2 = (STEP2 - STEP1) * step2 + INCREMENTAL_TAX1;
    float STEP3 = 19000f, INCREMENTAL_TAX3 = (STEP3 - STEP2) * step3 + INCREMENTAL_TAX2;
    float STEP4 = 25100f, INCREMENTAL_TAX4 = (STEP4 - STEP3) * step4 + INCREMENTAL_TAX3;
    float STEP5 = 46690f, INCREMENTAL_TAX5 = (STEP5 - STEP4) * step5 + INCREMENTAL_TAX4;
    float STEP6 = 60130f, INCREMENTAL_TAX6 = (STEP6 - STEP5) * step6 + INCREMENTAL_TAX5;

    public float IRSTax(float netIncome, float creditPoints) {
        float taxes = 0f;
        if (netIncome <= STEP1) {

            taxes = netIncome * step1;

        } else if (netIncome <= STEP2) {

            taxes = INCREMENTAL_TAX1 + (netIncome - STEP1) * step2;

        } else if (netIncome <= STEP3) {

            taxes = INCREMENTAL_TAX2 + (netIncome - STEP2) * step3;

        } else if (netIncome <= STEP4) {

            taxes = INCREMENTAL_TAX3 + (netIncome - STEP3) * step4;

        } else if (netIncome <= STEP5) {

            taxes = INCREMENTAL_TAX4 + (netIncome - STEP4) * step5;

        } else if (netIncome <= STEP6) {

            taxes = INCREMENTAL_TAX5 + (netIncome - STEP5) * step6;

        } else if (netIncome >= STEP6) {

            taxes = INCREMENTAL_TAX6 + (netIncome - STEP6) * step7;

        }
        if (creditPoints > 0)
            taxes -= creditPoints * valueOf1TaxCreditInShekels;
        taxes = taxes > 0f ? taxes : 0f;
        return (float) ((Math.round(taxes * 100f)) / 100.0);
    }


}
