package standin

import org.junit.AfterClass
import org.junit.BeforeClass

/** A test class on the stand-in back end: one server for its tests, started first with the app pointed at it. */
abstract class OnTheStandIn {

    companion object {
        lateinit var backend: StandInBackend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = StandInBackend.start()
            backend.pointAppAtIt()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = backend.stop()
    }
}
