package de.qualatra.newsapp

import de.qualatra.stubserver.StubServer
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin

/** The stand-in server on the port the URL settings name, for one test; Koin is stopped after it. */
class AppRule : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer.start(8765)
    }

    override fun after() {
        server.stop()
        stopKoin()
    }
}
