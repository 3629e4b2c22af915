/*
 * Process-wide static flag that AbstractTabView's constructor toggles when retryEnabled is set.
 */
package com.android.appsupport.internal.widget;

public class WidgetFlags {

    public static boolean enabled;
}
