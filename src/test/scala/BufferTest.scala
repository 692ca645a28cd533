/*
 * Checks that after two puts a third put stays blocked for 300 ms until a get takes an item, and
 * that gets return items in put order.
 */
import examples._

class BufferTest {
    def check(put: String => Unit, get: () => String) = {
        put("a"); put("b")
        val third = new Thread(() => put("c"))
        third.start()
        Thread.sleep(300)
        assert(third.isAlive)
        assert(get() == "a")
        third.join()
        assert(get() == "b" && get() == "c")
    }

    def testJBB() = { val b = new JBB { Free(2) }; check(b.Put(_), () => b.Get()) }
    def testLBB() = { val b = new LBB(2); check(b.Put, b.Get) }
}
