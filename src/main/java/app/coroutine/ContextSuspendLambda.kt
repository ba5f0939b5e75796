/*
 * Implements a suspend lambda over a scope and an array of contexts by hand. invoke builds a fresh
 * instance holding both and starts it. invokeSuspend runs a two-state machine keyed on label: it
 * picks one context and passes it to scope.scan, returning COROUTINE_SUSPENDED if scan suspends
 * and Unit once it completes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")
package app.coroutine

import app.core.Failures
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function3

class ContextSuspendLambda(
    arity: Int, completion: Continuation<Any?>?
) : SuspendLambda(arity, completion), Function3<ScanScope, Array<Any?>, Continuation<Unit>, Any?> {

    /**
     * 0 means not started; 1 means waiting for scan to resume this continuation.
     */
    var label: Int = 0
    lateinit var scope: ScanScope
    lateinit var contexts: Array<Any?>

    override fun invoke(p1: ScanScope, p2: Array<Any?>, p3: Continuation<Unit>): Any? {
        // Each call gets its own instance with p3 as completion, so calls share no state.
        val i = ContextSuspendLambda(3, p3 as Continuation<Any?>)
        i.scope = p1
        i.contexts = p2
        return i.invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                Failures.throwOnFailure(result)

                // Passes on the first context that is not the default one, or the default if there is none.
                val reports = contexts as Array<ScanReport?>
                // For example, [default, a, b] selects a, while [default] or an empty array
                // selects default.
                val selected = reports.firstOrNull { it != HttpException.default } ?: HttpException.default
                // Set before calling scan so that a later resume enters branch 1.
                label = 1
                scope.scan(selected, this).also {
                    if (it == COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
            1 -> {
                // On resume, only failure is checked; the value scan produced is discarded.
                Failures.throwOnFailure(result)
                return Unit
            }
            else ->throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
