package app.steps;

import app.steps.a6;
import app.steps.aa0;
import app.steps.aq;
import app.steps.au0;
import app.steps.d20;
import app.steps.da0;
import app.steps.dt;
import app.steps.e7;
import app.steps.et;
import app.steps.hl1;
import app.steps.la;
import app.steps.lf;
import app.steps.m90;
import app.steps.mc;
import app.steps.mf;
import app.steps.mh0;
import app.steps.nf;
import app.steps.o7;
import app.steps.p7;
import app.steps.pl0;
import app.steps.pz;
import app.steps.qj0;
import app.steps.r9;
import app.steps.sp;
import app.steps.vd0;
import app.steps.yd;

/**
 * Implements et by forwarding to drawScope. currentNode is set only while drawWithNode runs, and
 * that lets drawContent continue from the node being drawn.
 */
public final class DelegatingDrawNode implements et {
    public final nf drawScope = new nf();
    public dt currentNode;

    @Override
    public final la B() {
        return drawScope.f;
    }

    @Override
    public final float D(long value) {
        return drawScope.D(value);
    }

    @Override
    public final void G(long first, long second, long third, int option) {
        drawScope.G(first, second, third, option);
    }

    @Override
    public final void I(yd source, float first, float second, long third, long fourth, hl1 options) {
        drawScope.I(source, first, second, third, fourth, options);
    }

    @Override
    public final int J(float value) {
        return drawScope.J(value);
    }

    @Override
    public final void M(long first, float second, float third, long fourth, long fifth, hl1 options) {
        drawScope.M(first, second, third, fourth, fifth, options);
    }

    @Override
    public final long P() {
        return drawScope.P();
    }

    @Override
    public final long R(long value) {
        return drawScope.R(value);
    }

    @Override
    public final void T(o7 figure, yd source, float amount, hl1 options, int option) {
        drawScope.T(figure, source, amount, options, option);
    }

    @Override
    public final float V(long value) {
        return drawScope.V(value);
    }

    /**
     * Draws what comes after currentNode: later draw nodes in the chain if any are found,
     * otherwise the coordinator's own content. Throws if called while no node is set.
     */
    public final void drawContent() {
        nf scope = this.drawScope;
        la context = scope.f;
        lf canvas = scope.f.f();
        dt node = this.currentNode;
        if (node != null) {
            mh0 modifierNode = (mh0) node;
            mh0 next = modifierNode.e.j;
            // Find the next node of kind 4 in the chain, unless a node of kind 2 comes first
            search:
            {
                if (next != null && (next.h & 4) != 0) {
                    while (next != null) {
                        if ((next.g & 2) != 0) {
                            break;
                        } else if ((next.g & 4) != 0) {
                            break search;
                        } else {
                            next = next.j;
                        }
                    }
                }
                next = null;
            }
            // Each draw node found is drawn through its own coordinator, via the shared draw scope
            // of its layout node.
            if (next != null) {
                qj0 stack = null;
                while (next != null) {
                    if (next instanceof dt) {
                        dt drawNode = (dt) next;
                        d20 layer = (d20) context.c;
                        pl0 coordinator = a6.Q(drawNode, 4);
                        long size = pz.I(coordinator.g);
                        aa0 layoutNode = coordinator.s;
                        da0.a(layoutNode).getSharedDrawScope().drawWithNode(canvas, size, coordinator, drawNode, layer);
                    } else if ((next.g & 4) != 0 && (next instanceof sp)) {
                        int count = 0;
                        for (mh0 child = ((sp) next).t; child != null; child = child.j) {
                            if ((child.g & 4) != 0) {
                                count++;
                                // The first match is held in next. When a second match appears,
                                // both it and the held one are pushed, and the stack is allocated
                                // on first use.
                                if (count != 1) {
                                    if (stack == null) {
                                        stack = new qj0(new mh0[16]);
                                    }
                                    if (next != null) {
                                        stack.c(next);
                                        next = null;
                                    }
                                    stack.c(child);
                                } else {
                                    next = child;
                                }
                            }
                        }
                        if (count == 1) {
                            continue;
                        }
                    }
                    // The loop ends when a6.O(stack) yields null.
                    next = a6.O(stack);
                }
                return;
            }
            pl0 coordinator = a6.Q(node, 4);
            if (coordinator.R0() == modifierNode.e) {
                coordinator = coordinator.t;
            }
            coordinator.h1(canvas, (d20) context.c);
            return;
        }
        throw r9.n("Attempting to drawContent for a `null` node. This usually means that a call to ContentDrawScope#drawContent() has been captured inside a lambda, and is being invoked outside of the draw pass. Capturing the scope this way is unsupported - if you are trying to record drawContent with graphicsLayer.record(), make sure you are using the GraphicsLayer#record function within DrawScope, instead of the member function on GraphicsLayer.");
    }

    @Override
    public final float b() {
        return drawScope.b();
    }

    /**
     * Installs this node's coordinator, direction, canvas, size and layer, runs node.m, then puts
     * the previous values back on both normal and exceptional exit. canvas.j and canvas.h bracket
     * the call.
     */
    public final void drawWithNode(lf canvas, long size, pl0 coordinator, dt node, d20 layer) {
        dt previousNode = this.currentNode;
        this.currentNode = node;
        m90 direction = coordinator.s.C;
        la context = this.drawScope.f;
        mf params = ((nf) context.d).e;
        aq previousDensity = params.a;
        m90 previousDirection = params.b;
        lf previousCanvas = context.f();
        long previousSize = context.h();
        d20 previousLayer = (d20) context.c;
        // The coordinator is installed where the density is kept, and previousDensity is restored
        // afterwards.
        context.o(coordinator);
        context.p(direction);
        context.n(canvas);
        context.q(size);
        context.c = layer;
        canvas.j();
        try {
            node.m(this);
            canvas.h();
            context.o(previousDensity);
            context.p(previousDirection);
            context.n(previousCanvas);
            context.q(previousSize);
            context.c = previousLayer;
            this.currentNode = previousNode;
        } catch (Throwable th) {
            canvas.h();
            context.o(previousDensity);
            context.p(previousDirection);
            context.n(previousCanvas);
            context.q(previousSize);
            context.c = previousLayer;
            this.currentNode = previousNode;
            throw th;
        }
    }

    @Override
    public final long d() {
        return drawScope.d();
    }

    @Override
    public final void d0(o7 figure, long value, hl1 options) {
        drawScope.d0(figure, value, options);
    }

    @Override
    public final long e0(float value) {
        return drawScope.e0(value);
    }

    @Override
    public final void g(au0 element, float amount, long value) {
        drawScope.g(element, amount, value);
    }

    @Override
    public final m90 getLayoutDirection() {
        return drawScope.e.b;
    }

    @Override
    public final float k() {
        return drawScope.k();
    }

    @Override
    public final void k0(e7 content, long first, long second, float amount, mc filter) {
        this.drawScope.k0(content, first, second, amount, filter);
    }

    @Override
    public final float l0(int value) {
        return drawScope.l0(value);
    }

    @Override
    public final void o0(long first, long second, long third, float amount, int option, p7 effect) {
        drawScope.o0(first, second, third, amount, option, effect);
    }

    /**
     * Divides by b() where x multiplies, so the two are inverse. Example: with b() = 2, x(10) = 20
     * and p0(20) = 10.
     */
    @Override
    public final float p0(float value) {
        return value / drawScope.b();
    }

    @Override
    public final void q(float amount, long first, long second) {
        drawScope.q(amount, first, second);
    }

    @Override
    public final void q0(vd0 target, long first, long second, float amount) {
        drawScope.q0(target, first, second, amount);
    }

    @Override
    public final void s(long first, long second, long third, long fourth) {
        drawScope.s(first, second, third, fourth);
    }

    @Override
    public final long v(float value) {
        return drawScope.v(value);
    }

    @Override
    public final long w(long value) {
        return drawScope.w(value);
    }

    @Override
    public final float x(float value) {
        return drawScope.b() * value;
    }

    @Override
    public final void y(yd source, long first, long second, long third, float amount, hl1 options) {
        drawScope.y(source, first, second, third, amount, options);
    }
}
