package app.steps;

import static org.junit.Assert.*;

import org.junit.Test;

public class OffsetInterceptorTest {
    @Test
    public void startsLaterAndHashesAlike() {
        AnimationSpec spring = AnimationSpecs.spring(0f, 0f, null, 7);
        VectorConverter converter = new VectorConverter(ColorConversions.TO_VECTOR, new ValueLambda(0, (byte) 7));
        VectorizedSpec plain = spring.vectorize(converter);
        VectorizedSpec late = new OffsetInterceptor(spring, 50_000_000L).intercept(converter);
        float[] from = {0f}, to = {1f};
        assertEquals(plain.durationNanos(from, to) + 50_000_000L, late.durationNanos(from, to));
        assertArrayEquals(from, late.valueAt(40_000_000L, from, to), 0f);
        assertArrayEquals(plain.valueAt(30_000_000L, from, to), late.valueAt(80_000_000L, from, to), 0f);
        OffsetInterceptor same = new OffsetInterceptor(AnimationSpecs.spring(0f, 0f, null, 7), 50_000_000L);
        assertEquals(same, new OffsetInterceptor(spring, 50_000_000L));
        assertEquals(same.hashCode(), new OffsetInterceptor(spring, 50_000_000L).hashCode());
        assertNotEquals(same, new OffsetInterceptor(spring, 1L));
    }
}
