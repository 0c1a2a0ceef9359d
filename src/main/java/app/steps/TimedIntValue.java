package app.steps;

public final class TimedIntValue extends SnapshotRecord {
    public int value;

    public TimedIntValue(int i, long j) {
        super(j);
        this.value = i;
    }

    @Override // app.steps.SnapshotRecord
    public final void copyFrom(SnapshotRecord record) {
        TimedIntValue timedIntValue = (TimedIntValue) record;
        this.value = timedIntValue.value;
    }

    @Override // app.steps.SnapshotRecord
    public final SnapshotRecord withTime(long j) {
        return new TimedIntValue(this.value, j);
    }
}
