package com.melbevan.drops.international;

/**
 * Drawable ids for the widget background, flame and character in each streak state.
 */
public abstract class R$drawable {
    public static int character_completed = 2131230870;
    public static int character_no_streak = 2131230871;
    public static int character_practice = 2131230872;
    public static int flame_active = 2131231024;
    public static int no_streak_bg = 2131231198;
    public static int streak_no_practice_bg = 2131233074;
    public static int streak_practice_bg = 2131233075;
}
