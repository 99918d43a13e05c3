/*
 * Orders TimingEntry objects by total milliseconds, largest first, by comparing the second
 * argument's total against the first's.
 */
package app.drawable;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ReverseValueComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        TimingEntry ta = (TimingEntry) a;
        TimingEntry tb = (TimingEntry) b;
        return ComparisonsKt.compareValues(tb.getTotalMs(), ta.getTotalMs());
    }
}
