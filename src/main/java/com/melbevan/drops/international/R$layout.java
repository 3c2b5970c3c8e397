package com.melbevan.drops.international;

/**
 * Layout id inflated for every RemoteViews update of the streak widget.
 */
public abstract class R$layout {
    public static int drops_streak_widget = 2131558464;
}
