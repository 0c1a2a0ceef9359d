/*
 * Function reference that turns FlowCollector.emit into a three-argument function taking
 * collector, value and continuation. invoke casts the first and last arguments before the call.
 * The shared emitter instance carries the emit name and its JVM signature.
 */
package app.steps;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlinx.coroutines.flow.FlowCollector;

public final class EmitFunctionReference extends FunctionReferenceImpl implements Function3 {
    @Override
    public final Object invoke(Object a, Object b, Object continuation) {
        return ((FlowCollector) a).emit(b, (Continuation) continuation);
    }

    public EmitFunctionReference(int a, Class b, String x2, String str, int d) {
        super(a, b, x2, str, d);
    }

    public static final EmitFunctionReference emitter = new EmitFunctionReference(3, FlowCollector.class, "emit", "emit(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0);
}
