/*
 * Works out a monthly health contribution: 3.23 percent up to Social's average salary, 5.17
 * percent on the part above it up to Social.maxSalary, and nothing beyond that. Example: 10000
 * gives 248.81 + 118.75, rounded to 367.56.
 */
package com.dorralix.math;

public class Health {
    float STEP1 = 3.23f;
    float STEP2 = 5.17f;
    float totalPrice;

    public Health(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public float calcHealth() {
        float res;
        if (totalPrice <= Social.AVG_SALARY_IN_2026) {
            res = totalPrice * (STEP1 / 100f);
        } else if (totalPrice <= Social.maxSalary) {
            res = ((Social.AVG_SALARY_IN_2026 * (STEP1 / 100f)) + ((totalPrice - Social.AVG_SALARY_IN_2026) * (STEP2 / 100f)));
        } else {
            res = ((Social.AVG_SALARY_IN_2026 * (STEP1 / 100f)) + ((Social.maxSalary - Social.AVG_SALARY_IN_2026) * (STEP2 / 100f)));
        }
        res = (float) ((Math.round(res * 100f)) / 100.0);
        return res;
    }
}
