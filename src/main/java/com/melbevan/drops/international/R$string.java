package com.melbevan.drops.international;

/**
 * String ids for the widget message in each streak state.
 */
public abstract class R$string {
    public static int widget_streak_no_practice = 2131952125;
    public static int widget_streak_no_streak = 2131952126;
    public static int widget_streak_practice_done = 2131952127;
}
