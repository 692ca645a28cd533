/*
 * Implements a bounded buffer of strings in two ways behind BB's Put and Get functions: JBB uses
 * join patterns over messages, and LBB uses an object monitor. In JBB, a Free(count) or Full
 * message tracks free slots, and each stored string waits as a P message.
 */
package examples

import scala.collection.mutable
import concurrent.Future
import concurrent.ExecutionContext.Implicits.global
import joins._

class JBB extends Joins {
    object Put extends SyncEvent[Unit,String]
    object Get extends NullarySyncEvent[String]
    object P extends AsyncEvent[String]
    object Free extends AsyncEvent[Int]
    object Full extends NullaryAsyncEvent

    join {
        case Put(s) and Free(c) =>
            // Taking the last slot swaps the counter for Full: from Free(2), the first Put leaves
            // Free(1) and the second leaves Full().
            if (c==1) Full() else Free(c-1)
            P(s)
            Put.reply(())
        
        case Get() and P(s) and Full() =>
            Free(1) 
            Get.reply(s)
        
        case Get() and P(s) and Free(c) =>
            Free(c+1) 
            Get.reply(s)
    }
}

object testJBB extends App {
    /**
     * Free(2) seeds a capacity of two, since without a slot message no Put can match.
     */
    val buf = new JBB { Free(2) }
    val s = "hello"
    Future { buf.Put(s); buf.Put(s); }
    Future { buf.Get(); buf.Get(); }
    // Keeps the app alive while the futures run on the global pool's daemon threads.
    Thread.sleep(500)
}

class LBB(capacity: Int) extends BB {    // Lock-based bounded buffer
    private val q = new mutable.Queue[String]()
    
    def put(s: String) = synchronized {
        // Loops because notifyAll wakes producers and consumers alike.
        while (q.length == capacity) wait()
        q += s
        notifyAll()
    }
    
    def get() = synchronized {
        while (q.length == 0) wait()
        val s = q.dequeue()
        notifyAll()
        s
    }
    
    val Put = put _
    val Get = get _
}

trait BB {
    val Put: String=>Unit
    val Get: ()=>String
}
