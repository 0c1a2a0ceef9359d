package app.steps;

public final class SubcomposeSlots {
    public final SlotOwner owner;
    public SlotsState state;
    public final SlotHolder primarySlots;
    public final SlotHolder reusableSlots;
    public final SlotHolder precomposeSlots;

    public SubcomposeSlots(SlotOwner owner) {
        this.owner = owner;
        // Three SlotHolder instances, built with tags 2, 0 and 1, each referring back to this object.
        this.primarySlots = new SlotHolder(this, (byte) 2);
        this.reusableSlots = new SlotHolder(this, (byte) 0);
        this.precomposeSlots = new SlotHolder(this, (byte) 1);
    }

    /**
     * Returns the attached state. Otherwise PreconditionUtils.failIllegalState is called with the message, and null is returned
     * if that call returns.
     */
    public final SlotsState requireState() {
        SlotsState state = this.state;
        if (state != null) {
            return state;
        }
        PreconditionUtils.failIllegalState("SubcomposeLayoutState is not attached to SubcomposeLayout");
        return null;
    }
}
