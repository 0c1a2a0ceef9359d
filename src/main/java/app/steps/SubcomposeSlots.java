package app.steps;

import app.steps.b91;
import app.steps.f91;
import app.steps.oa0;

public final class SubcomposeSlots {
    public final f91 owner;
    public oa0 state;
    public final b91 primarySlots;
    public final b91 reusableSlots;
    public final b91 precomposeSlots;

    public SubcomposeSlots(f91 owner) {
        this.owner = owner;
        // Three b91 instances, built with tags 2, 0 and 1, each referring back to this object.
        this.primarySlots = new b91(this, (byte) 2);
        this.reusableSlots = new b91(this, (byte) 0);
        this.precomposeSlots = new b91(this, (byte) 1);
    }

    /**
     * Returns the attached state. Otherwise PreconditionUtils.failIllegalState is called with the message, and null is returned
     * if that call returns.
     */
    public final oa0 requireState() {
        oa0 state = this.state;
        if (state != null) {
            return state;
        }
        PreconditionUtils.failIllegalState("SubcomposeLayoutState is not attached to SubcomposeLayout");
        return null;
    }
}
