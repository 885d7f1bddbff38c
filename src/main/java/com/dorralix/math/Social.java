/*
 * Works out a monthly social-security contribution: 1.04 percent up to the average-salary
 * threshold, 7 percent above it up to maxSalary, and capped there. Example: 10000 gives 80.11 +
 * 160.79, rounded to 240.9. The threshold is a mutable public static that Health also reads, so
 * changing it moves both calculations.
 */
package com.dorralix.math;

public class Social {
    public static float AVG_SALARY_IN_2026 = 7703f;
    public static final float maxSalary=51910f;


    float totalPrice;
    public Social(float totalPrice){
        this.totalPrice =totalPrice;
    }

    public float calcSocial(){
        float res;
        if(totalPrice <= AVG_SALARY_IN_2026){
            res= totalPrice *0.0104f;  //STEP 1
        }else if(totalPrice <=maxSalary){
            // STEP 1  + STEP 2
            res =(AVG_SALARY_IN_2026 *0.0104f)
                    + (totalPrice - AVG_SALARY_IN_2026)*0.07f;
        }else{
            // capped at the max salary
            res = (AVG_SALARY_IN_2026*0.0104f)
                    + (((maxSalary- AVG_SALARY_IN_2026)*0.07f));
        }
        res =(float)((Math.round(res*100f))/100.0);
        return res;
    }
}
