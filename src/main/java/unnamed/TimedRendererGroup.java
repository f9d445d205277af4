/*
 * Combines several timed renderers so they act as one: all seek together, and the group reports
 * the earliest timestamp among them. Long.MIN_VALUE means no timestamp. Children reporting it are
 * skipped, and the group returns it when no child has a value. renderTo repeats passes until a
 * pass renders nothing, so children that become due after another renders are still served within
 * the same call.
 */
package unnamed;

public final class TimedRendererGroup implements TimedRenderer {
    public final TimedRenderer[] renderers;

    public TimedRendererGroup(TimedRenderer[] renderers) {
        this.renderers = renderers;
    }

    @Override
    public final void seekTo(long position) {
        for (TimedRenderer renderer : this.renderers)
            renderer.seekTo(position);
    }

    @Override
    public final boolean renderTo(final long position) {
        boolean didSmth = false;
        boolean catches;
        do {
            final var minTime = getNextTimestamp();

            if (minTime == Long.MIN_VALUE)
                break;

            catches = false;
            for (var renderer : this.renderers) {
                final var time = renderer.getNextTimestamp();

                // A child renders if it holds the pass's earliest time, even past position, or if
                // its own time is set and not past position. Example: times 5, 8 and 12 with
                // position 10 render the first two, and times 15 and 20 render only 15.
                if (time == minTime || (time != Long.MIN_VALUE && time <= position))
                    catches |= renderer.renderTo(position);
            }

            didSmth |= catches;
        } while (catches);

        // True when any pass rendered something.
        return true == didSmth;
    }

    @Override
    public final long getFirstTimestamp() {
        long minTime = Long.MAX_VALUE;
        for (var renderer : this.renderers) {
            final var time = renderer.getFirstTimestamp();
            if (time != Long.MIN_VALUE)
                minTime = Math.min(minTime, time);
        }

        // MAX_VALUE remains when no child supplied a value, including when there are no children,
        // and it is mapped to Long.MIN_VALUE; getNextTimestamp does the same.
        return minTime == Long.MAX_VALUE ? Long.MIN_VALUE : minTime;
    }

    @Override
    public final long getNextTimestamp() {
        long minTime = Long.MAX_VALUE;
        for (var renderer : this.renderers) {
            final var time = renderer.getNextTimestamp();
            if (time != Long.MIN_VALUE)
                minTime = Math.min(minTime, time);
        }

        return minTime == Long.MAX_VALUE ? Long.MIN_VALUE : minTime;
    }

    @Override
    public final boolean hasPending() {
        for (var renderer : renderers) {
            if (renderer.hasPending())
                return true;
        }
        return false;
    }
}
