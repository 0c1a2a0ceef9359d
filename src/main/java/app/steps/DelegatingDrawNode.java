/*
 * Implements a DrawScope that forwards nearly every drawing and conversion call to one
 * CanvasDrawScope, and that draws a chain of modifier nodes one link at a time. drawWithNode swaps
 * the density, layout direction, canvas, size and graphics layer of the shared draw context to
 * those of one node, runs that node's draw, and then puts them back. While that node draws,
 * drawContent uses currentNode to find the next drawing node after it in the chain and draws it
 * through the layout owner's shared draw scope. When no such node exists, it falls back to drawing
 * the node's coordinator. drawContent therefore works only between the swap and the restore in
 * drawWithNode.
 */
package app.steps;

import app.steps.au0;
import app.steps.e7;
import app.steps.hl1;
import app.steps.mc;
import app.steps.o7;
import app.steps.p7;
import app.steps.vd0;
import app.steps.yd;

/**
 * Implements DrawScope by forwarding to drawScope. currentNode is set only while drawWithNode runs, and
 * that lets drawContent continue from the node being drawn.
 */
public final class DelegatingDrawNode implements DrawScope {
    /**
     * Holds the draw context and params that drawWithNode overwrites and restores; every
     * forwarding override below reads from or draws through this one scope.
     */
    public final CanvasDrawScope drawScope = new CanvasDrawScope();
    /**
     * The node whose draw is in progress; null outside drawWithNode, which makes drawContent
     * throw.
     */
    public DrawModifierNode currentNode;

    @Override
    public final DrawContext B() {
        // Returns the live context object, so callers see the canvas and size that drawWithNode
        // installed.
        return drawScope.drawContext;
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
     * Draws whatever follows currentNode. It first searches the chain after it for a kind-4 node.
     * If one is found, it draws it and any kind-4 nodes reached through delegation. Otherwise it
     * draws the coordinator directly.
     */
    public final void drawContent() {
        CanvasDrawScope scope = this.drawScope;
        DrawContext context = scope.drawContext;
        DrawCanvas canvas = scope.drawContext.getCanvas();
        DrawModifierNode node = this.currentNode;
        if (node != null) {
            ModifierNode modifierNode = (ModifierNode) node;
            // The search starts at the child of the current node's node, so the current node is
            // never drawn again from here.
            ModifierNode next = modifierNode.node.child;
            // Find the next node of kind 4 in the chain, unless a node of kind 2 comes first
            search:
            {
                // aggregateChildKindSet summarises the kinds of all later nodes; if bit 4 is
                // absent, the walk is skipped and next becomes null at once.
                if (next != null && (next.aggregateChildKindSet & 4) != 0) {
                    while (next != null) {
                        // A kind-2 node ends the search with no match, so drawing falls through to
                        // the coordinator branch below.
                        if ((next.kindSet & 2) != 0) {
                            break;
                        } else if ((next.kindSet & 4) != 0) {
                            break search;
                        } else {
                            next = next.child;
                        }
                    }
                }
                // Reached when the check above fails, when a kind-2 node comes first, or when the
                // chain runs out; break search skips this line only on a kind-4 match.
                next = null;
            }
            if (next != null) {
                NodeStack stack = null;
                while (next != null) {
                    // A DrawModifierNode is drawn in its own coordinator's space, sized from that
                    // coordinator's measured size converted by PackedSizes.toSize.
                    if (next instanceof DrawModifierNode) {
                        DrawModifierNode drawNode = (DrawModifierNode) next;
                        GraphicsLayer layer = context.graphicsLayer;
                        NodeCoordinator coordinator = ModifierNodes.requireCoordinator(drawNode, 4);
                        long size = PackedSizes.toSize(coordinator.measuredSize);
                        LayoutNode layoutNode = coordinator.layoutNode;
                        // Hands drawNode to the layout owner's shared draw scope with the canvas
                        // and graphics layer that are current here, so nested drawing keeps the
                        // same target.
                        LayoutNodeOwner.requireOwner(layoutNode).getSharedDrawScope().drawWithNode(canvas, size, coordinator, drawNode, layer);
                    } else if ((next.kindSet & 4) != 0 && (next instanceof DelegatingNode)) {
                        // Counts kind-4 delegates. The first becomes next; on the second, the
                        // stack is created, the first is moved onto it, and every further match is
                        // pushed too. With delegates A (kind 4), B (other) and C (kind 4), the
                        // stack ends up holding A and C and next is null.
                        int count = 0;
                        for (ModifierNode child = ((DelegatingNode) next).delegate; child != null; child = child.child) {
                            if ((child.kindSet & 4) != 0) {
                                count++;
                                if (count != 1) {
                                    if (stack == null) {
                                        stack = new NodeStack(new ModifierNode[16]);
                                    }
                                    if (next != null) {
                                        stack.push(next);
                                        next = null;
                                    }
                                    stack.push(child);
                                } else {
                                    next = child;
                                }
                            }
                        }
                        // With exactly one kind-4 delegate, the loop goes straight on with it as
                        // next, without popping; with zero or several, the next node comes from
                        // the stack.
                        if (count == 1) {
                            continue;
                        }
                    }
                    // The loop ends when ModifierNodes.pop(stack) yields null.
                    next = ModifierNodes.pop(stack);
                }
                return;
            }
            // No later draw node exists, so the coordinator that owns this node draws its
            // remaining content.
            NodeCoordinator coordinator = ModifierNodes.requireCoordinator(node, 4);
            // When this node is the coordinator's tail, drawing moves on to the coordinator it
            // wraps, so drawing continues past this node's coordinator.
            if (coordinator.getTail() == modifierNode.node) {
                coordinator = coordinator.wrapped;
            }
            // Uses the graphics layer currently installed in the context, which drawWithNode set
            // for this node.
            coordinator.draw(canvas, context.graphicsLayer);
            return;
        }
        // Only a null currentNode reaches here, that is, a call made outside any drawWithNode.
        throw new IllegalStateException("Attempting to drawContent for a `null` node. This usually means that a call to ContentDrawScope#drawContent() has been captured inside a lambda, and is being invoked outside of the draw pass. Capturing the scope this way is unsupported - if you are trying to record drawContent with graphicsLayer.record(), make sure you are using the GraphicsLayer#record function within DrawScope, instead of the member function on GraphicsLayer.");
    }

    @Override
    public final float b() {
        return drawScope.b();
    }

    /**
     * Installs this node's coordinator, direction, canvas, size and layer, runs node.draw, then
     * puts the previous values back on both normal and exceptional exit. canvas.save and
     * canvas.restore bracket the call.
     */
    public final void drawWithNode(DrawCanvas canvas, long size, NodeCoordinator coordinator, DrawModifierNode node, GraphicsLayer layer) {
        // Keeps the outer node so that a nested drawWithNode, started from drawContent, hands
        // control back to it afterwards.
        DrawModifierNode previousNode = this.currentNode;
        this.currentNode = node;
        LayoutDirection direction = coordinator.layoutNode.layoutDirection;
        DrawContext context = this.drawScope.drawContext;
        DrawParams params = context.drawScope.drawParams;
        Density previousDensity = params.density;
        LayoutDirection previousDirection = params.layoutDirection;
        DrawCanvas previousCanvas = context.getCanvas();
        long previousSize = context.getSize();
        GraphicsLayer previousLayer = context.graphicsLayer;
        // The coordinator itself is passed as the density, so unit conversions during node.draw
        // follow that coordinator.
        context.setDensity(coordinator);
        context.setLayoutDirection(direction);
        context.setCanvas(canvas);
        context.setSize(size);
        context.graphicsLayer = layer;
        // save is paired with the restore on both exit paths, so any canvas changes made by
        // node.draw do not leak to later drawing.
        canvas.save();
        try {
            node.draw(this);
            // Both exit paths restore the same six values in the same order; any state added to
            // the swap above must be restored in both.
            canvas.restore();
            context.setDensity(previousDensity);
            context.setLayoutDirection(previousDirection);
            context.setCanvas(previousCanvas);
            context.setSize(previousSize);
            context.graphicsLayer = previousLayer;
            this.currentNode = previousNode;
        } catch (Throwable th) {
            canvas.restore();
            context.setDensity(previousDensity);
            context.setLayoutDirection(previousDirection);
            context.setCanvas(previousCanvas);
            context.setSize(previousSize);
            context.graphicsLayer = previousLayer;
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
    public final LayoutDirection getLayoutDirection() {
        // Reads drawParams directly, so during drawWithNode it returns the direction of the node
        // being drawn.
        return drawScope.drawParams.layoutDirection;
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

    @Override
    public final float p0(float value) {
        // Computed here as value divided by drawScope.b() rather than forwarded; if b() returns 2,
        // p0(10) is 5.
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
        // The inverse of p0: value times drawScope.b(), so with b() at 2, x(10) is 20.
        return drawScope.b() * value;
    }

    @Override
    public final void y(yd source, long first, long second, long third, float amount, hl1 options) {
        drawScope.y(source, first, second, third, amount, options);
    }
}
