/*
 * Runs submitted Runnables on one shared pool of thirty fixed worker threads.
 */
package com.rentalor.common.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PLTaskMgr {
    val executor: ExecutorService = Executors.newFixedThreadPool(30)
    fun runTask(runnerTask: Runnable) {
        executor.execute(runnerTask)
    }
}
