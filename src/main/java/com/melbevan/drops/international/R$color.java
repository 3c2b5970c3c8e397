package com.melbevan.drops.international;

/**
 * Color ids DropsStreakWidget uses for the streak counter text.
 */
public abstract class R$color {
    public static int widget_counter_color_inactive = 2131100819;
    public static int widget_text_color = 2131100820;
}
