/*
 * Integer resource identifiers for the base, default, dark and light card view styles.
 */
package app.cardview;

public abstract class CardViewStyles {
    public static final int Base_CardView = 2131820557;
    public static final int CardView = 2131820741;
    public static final int CardView_Dark = 2131820742;
    public static final int CardView_Light = 2131820743;
}
