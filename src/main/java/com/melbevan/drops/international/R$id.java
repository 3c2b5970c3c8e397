package com.melbevan.drops.international;

/**
 * View ids in the widget layout that DropsStreakWidget sets through RemoteViews.
 */
public abstract class R$id {
    public static int background_gradient = 2131361930;
    public static int character_illustration = 2131361972;
    public static int flame_icon = 2131362150;
    public static int streak_counter = 2131362583;
    public static int streak_message = 2131362584;
    public static int widget_container = 2131362693;
}
