package ru.weltedex.analogilekarstv.offline

import java.net.BindException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import stub.ApiServer

/**
 * The stand-in API server from stubs/, started once for all tests on a copy of stubs/drugs.sql
 * that a test may touch to make the server's data newer.
 */
object TestServer {
    val sqlFile: Path = Paths.get("target/stub/data/drugs.sql")
    private var server: ApiServer? = null

    fun start() {
        if (server != null) return
        Files.createDirectories(sqlFile.parent)
        if (!Files.exists(sqlFile)) Files.copy(Paths.get("stubs/drugs.sql"), sqlFile, StandardCopyOption.REPLACE_EXISTING)
        server = ApiServer(sqlFile, Paths.get("target/stub/work"))
        try {
            server!!.start()
        } catch (e: BindException) {
            // Another sandbox of this JVM already serves the same file.
        }
    }

    fun stop() {
        server?.stop()
        server = null
    }

    /** What the server sends as last_update. */
    fun lastUpdate(): Long = Files.getLastModifiedTime(sqlFile).toMillis() / 1000
}
