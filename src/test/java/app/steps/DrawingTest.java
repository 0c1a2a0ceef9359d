package app.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class DrawingTest {
    /** Draws a circle, then the content after it. */
    static final class Circle extends mh0 implements dt {
        final float radius;

        Circle(float radius, mh0 next) {
            super(4, next);
            this.radius = radius;
        }

        @Override
        public void m(DelegatingDrawNode scope) {
            scope.g(null, radius, 0L);
            scope.drawContent();
        }
    }

    private final DelegatingDrawNode scope = new DelegatingDrawNode();
    private final aa0 layoutNode = new aa0(m90.Rtl, () -> scope, 3f, 2f);

    @Test
    public void drawWithNodeInstallsTheNodeAndPutsThePreviousBack() {
        lf previousCanvas = new lf();
        aa0 previousDensity = new aa0(m90.Ltr, () -> scope, 1f, 1f);
        la context = scope.drawScope.f;
        context.o(previousDensity);
        context.p(m90.Ltr);
        context.n(previousCanvas);
        context.q(7L);
        pl0 coordinator = new pl0(layoutNode, null, null, 0L);
        lf canvas = new lf();
        List<Object> seen = new ArrayList<>();
        dt node = s -> {
            seen.addAll(Arrays.asList(s.getLayoutDirection(), s.x(2f), s.J(1.5f), s.D(pz.textUnit(2f)), pz.width(s.d())));
            s.s(1, 2, 3, 4);
        };
        scope.drawWithNode(canvas, pz.pack(8f, 6f), coordinator, node, null);
        assertEquals(Arrays.asList(m90.Rtl, 6f, 5, 12f, 8f), seen);
        assertEquals(Arrays.asList("save", "s(1, 2, 3, 4)", "restore"), canvas.ops);
        dt failing = s -> {
            throw new IllegalStateException("failed");
        };
        assertThrows(IllegalStateException.class, () -> scope.drawWithNode(canvas, 0L, coordinator, failing, new d20()));
        assertSame(previousCanvas, context.f());
        assertSame(previousDensity, scope.drawScope.e.a);
        assertEquals(m90.Ltr, scope.getLayoutDirection());
        assertEquals(7L, scope.d());
        assertNull(context.c);
    }

    @Test
    public void drawContentDrawsTheNextNodesThenTheWrappedContent() {
        Circle delegate = new Circle(2f, null);
        sp delegating = new sp(0, null, delegate);
        Circle first = new Circle(1f, delegating);
        pl0 inner = new pl0(layoutNode, null, null, 0L);
        pl0 outer = new pl0(layoutNode, delegating, inner, (8L << 32) | 6L);
        first.coordinator = outer;
        delegating.coordinator = outer;
        lf canvas = new lf();
        d20 layer = new d20();
        scope.drawWithNode(canvas, pz.pack(8f, 6f), outer, first, layer);
        assertEquals(Arrays.asList("save", "g(null, 1.0, 0)", "save", "g(null, 2.0, 0)",
                "content(" + inner + ", " + layer + ")", "restore", "restore"), canvas.ops);
        assertThrows(IllegalStateException.class, new DelegatingDrawNode()::drawContent);
    }

    @Test
    public void annotatedRangeComparesItemStartEndAndTag() {
        AnnotatedRange range = new AnnotatedRange(1, 3, "bold");
        AnnotatedRange same = new AnnotatedRange("bold", 1, 3, "");
        assertEquals(same, range);
        assertEquals(same.hashCode(), range.hashCode());
        assertNotEquals(new AnnotatedRange("bold", 1, 3, "link"), range);
        assertThrows(IllegalArgumentException.class, () -> new AnnotatedRange(3, 1, "bold"));
    }

    @Test
    public void powerScaleTakesRootOrPowerOfClampedValue() {
        assertEquals(3.0, new PowerScale(2.0, (byte) 0).apply(9.0), 1e-9);
        assertEquals(9.0, new PowerScale(2.0, (byte) 1).apply(3.0), 1e-9);
        assertEquals(0.0, new PowerScale(2.0, (byte) 1).apply(-3.0), 1e-9);
    }
}
