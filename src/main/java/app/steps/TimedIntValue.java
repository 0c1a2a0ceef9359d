/*
 * Snapshot record holding one int. copyFrom copies only the value, while withTime makes a new
 * record with the same value under another time.
 */
package app.steps;

public final class TimedIntValue extends SnapshotRecord {
    public int value;

    public TimedIntValue(int value, long time) {
        super(time);
        this.value = value;
    }

    @Override // app.steps.SnapshotRecord
    public final void copyFrom(SnapshotRecord record) {
        // The cast assumes the record passed in is also a TimedIntValue.
        TimedIntValue timedIntValue = (TimedIntValue) record;
        this.value = timedIntValue.value;
    }

    @Override // app.steps.SnapshotRecord
    public final SnapshotRecord withTime(long time) {
        return new TimedIntValue(this.value, time);
    }
}
