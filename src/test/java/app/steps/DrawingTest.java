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
    static final class Circle extends ModifierNode implements DrawModifierNode {
        final float radius;

        Circle(float radius, ModifierNode next) {
            super(4, next);
            this.radius = radius;
        }

        @Override
        public void draw(DelegatingDrawNode scope) {
            scope.g(null, radius, 0L);
            scope.drawContent();
        }
    }

    private final DelegatingDrawNode scope = new DelegatingDrawNode();
    private final LayoutNode layoutNode = new LayoutNode(LayoutDirection.Rtl, () -> scope, 3f, 2f);

    @Test
    public void drawWithNodeInstallsTheNodeAndPutsThePreviousBack() {
        DrawCanvas previousCanvas = new DrawCanvas();
        LayoutNode previousDensity = new LayoutNode(LayoutDirection.Ltr, () -> scope, 1f, 1f);
        DrawContext context = scope.drawScope.drawContext;
        context.setDensity(previousDensity);
        context.setLayoutDirection(LayoutDirection.Ltr);
        context.setCanvas(previousCanvas);
        context.setSize(7L);
        NodeCoordinator coordinator = new NodeCoordinator(layoutNode, null, null, 0L);
        DrawCanvas canvas = new DrawCanvas();
        List<Object> seen = new ArrayList<>();
        DrawModifierNode node = s -> {
            seen.addAll(Arrays.asList(s.getLayoutDirection(), s.x(2f), s.J(1.5f), s.D(PackedSizes.textUnit(2f)), PackedSizes.width(s.d())));
            s.s(1, 2, 3, 4);
        };
        scope.drawWithNode(canvas, PackedSizes.pack(8f, 6f), coordinator, node, null);
        assertEquals(Arrays.asList(LayoutDirection.Rtl, 6f, 5, 12f, 8f), seen);
        assertEquals(Arrays.asList("save", "s(1, 2, 3, 4)", "restore"), canvas.ops);
        DrawModifierNode failing = s -> {
            throw new IllegalStateException("failed");
        };
        assertThrows(IllegalStateException.class, () -> scope.drawWithNode(canvas, 0L, coordinator, failing, new GraphicsLayer()));
        assertSame(previousCanvas, context.getCanvas());
        assertSame(previousDensity, scope.drawScope.drawParams.density);
        assertEquals(LayoutDirection.Ltr, scope.getLayoutDirection());
        assertEquals(7L, scope.d());
        assertNull(context.graphicsLayer);
    }

    @Test
    public void drawContentDrawsTheNextNodesThenTheWrappedContent() {
        Circle delegate = new Circle(2f, null);
        DelegatingNode delegating = new DelegatingNode(0, null, delegate);
        Circle first = new Circle(1f, delegating);
        NodeCoordinator inner = new NodeCoordinator(layoutNode, null, null, 0L);
        NodeCoordinator outer = new NodeCoordinator(layoutNode, delegating, inner, (8L << 32) | 6L);
        first.coordinator = outer;
        delegating.coordinator = outer;
        DrawCanvas canvas = new DrawCanvas();
        GraphicsLayer layer = new GraphicsLayer();
        scope.drawWithNode(canvas, PackedSizes.pack(8f, 6f), outer, first, layer);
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
