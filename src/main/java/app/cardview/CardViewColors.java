/*
 * Integer resource identifiers for the card view background and shadow colors.
 */
package app.cardview;

public abstract class CardViewColors {
    public static final int cardview_dark_background = 2131099694;
    public static final int cardview_light_background = 2131099695;
    public static final int cardview_shadow_end_color = 2131099696;
    public static final int cardview_shadow_start_color = 2131099697;
}
