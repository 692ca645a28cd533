/*
 * Matches queued messages against join patterns: every send enqueues under the owner's lock, then
 * fire applies the registered cases until none matches. Extractors record the queues a case reads,
 * and after its body runs each such queue drops its head. Sync senders block on a future that a
 * body completes with reply.
 */
package joins

import scala.collection.mutable.Queue
import java.util.concurrent.CompletableFuture

/**
 * Lets one pattern apply two extractors to the same value, as in A(x) and B(y).
 */
object and { def unapply(x: Any) = Some((x, x)) }

abstract class Joins {
    private var cases: PartialFunction[Any, Unit] = PartialFunction.empty
    private var seen: List[Queue[_]] = Nil
    private var busy = false    // a body's sends are matched after it ends

    def join(cs: PartialFunction[Any, Unit]) = synchronized { cases = cs; fire() }

    private def fire() = if (!busy) {
        busy = true
        // lift also runs the matched body. Busy stops sends made by that body from re-entering
        // fire, so the next pass of this loop matches them.
        while (cases.lift(this).isDefined) { seen.foreach(_.dequeue()); seen = Nil }
        busy = false
    }

    abstract class Event[M] {
        private val q = Queue[M]()
        protected def send(m: M) = Joins.this.synchronized { q += m; fire() }

        // A case stops at its first missing event; fire takes what the fired case saw
        protected def look() = if (q.isEmpty) { seen = Nil; None } else { seen ::= q; Some(q.head) }
    }

    class AsyncEvent[A] extends Event[A] {
        def apply(a: A) = send(a)
        def unapply(x: Any) = look()
    }

    class NullaryAsyncEvent extends Event[Unit] {
        def apply() = send(())
        def unapply(x: Any) = look().isDefined
    }

    abstract class Sync[R, A] extends Event[(A, CompletableFuture[R])] {
        private var caller: CompletableFuture[R] = _
        protected def call(a: A) = { val v = new CompletableFuture[R]; send((a, v)); v.get }
        protected def arg = look().map { case (a, v) => caller = v; a }
        /**
         * Completes the future of the sender whose message arg extracted most recently.
         */
        def reply(r: R): Unit = caller.complete(r)
    }

    class SyncEvent[R, A] extends Sync[R, A] {
        def apply(a: A) = call(a)
        def unapply(x: Any) = arg
    }

    class NullarySyncEvent[R] extends Sync[R, Unit] {
        def apply() = call(())
        def unapply(x: Any) = arg.isDefined
    }
}
