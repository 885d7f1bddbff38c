/*
 * Works out the pension contribution as hours × hourly rate × percent, rounded to two decimals.
 * Example: 160 hours at 40 with 6 percent gives 384. The percent arrives as a whole number and is
 * divided by 100 on each call.
 */
package com.dorralix.math;

public class PensionAndEducation {
    float pensionAhuz;
    float totalFirstHours;
    float myVal;

    public PensionAndEducation(float totalFirstHours,float myVal,float pensionAhuz){
        this.pensionAhuz=pensionAhuz;
        this.totalFirstHours=totalFirstHours;
        this.myVal=myVal;
    }

    public float calcPension(){
        float pensionAhuz=this.pensionAhuz/100f;
       return (float) (Math.round(totalFirstHours*myVal*pensionAhuz*100f)/100.0);
    }

    public float getMyVal() {
        return myVal;
    }

    public void setMyVal(float myVal) {
        this.myVal = myVal;
    }
}
