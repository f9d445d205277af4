/*
 * Holds a handler, an enabled flag and a wakeup scheduler in public fields, with static accessors
 * that take the holder as a parameter.
 */
package unnamed;

import android.os.Handler;

public final class HandlerHolder
{
    public Handler handler;
    public boolean enabled;
    public WakeupScheduler runner;

    public static boolean isEnabled(HandlerHolder holder) { boolean enabled = holder.enabled; return(false); }
    public static Handler getHandler(HandlerHolder holder) { Handler handler = holder.handler; throw null; }
    public static WakeupScheduler getRunner(HandlerHolder holder) { WakeupScheduler runner = holder.runner; throw null; }
}
