/*
 * Exercises WorkerPool. A named pool with maxThread 2 is expected to keep at most two tasks
 * running and to name its threads after the pool. A maxThread of 0 is expected to allow unlimited
 * concurrency. Watch hooks run around each task, and an onThrow result stands in for a failure. An
 * unnamed pool is expected to give all its workers one pool number and to reject tasks after
 * shutdown.
 */
package ooo.reindeer.commons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ooo.reindeer.commons.concurrent.Watch;
import ooo.reindeer.commons.concurrent.WorkTask;
import ooo.reindeer.commons.concurrent.WorkerPool;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class WorkerPoolTest {

    @Test
    void namedPoolRunsAtMostMaxThreadTasksAtOnce() throws Exception {
        AtomicInteger running = new AtomicInteger();
        AtomicInteger most = new AtomicInteger();
        WorkTask<String> task = params -> {
            // Each start raises running and folds the new count into most with max, so most ends
            // as the peak number of tasks running at once.
            most.accumulateAndGet(running.incrementAndGet(), Math::max);
            try {
                // Holding each task for 30 ms makes the six tasks overlap, so a pool with no cap
                // would push the peak above two.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            running.decrementAndGet();
            return Thread.currentThread().getName() + " " + params[0];
        };
        WorkerPool pool = new WorkerPool(2, "limited");
        List<Future<String>> futures = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            futures.add(pool.execute(task, i));
        }
        Set<String> threads = new HashSet<>();
        for (int i = 0; i < 6; i++) {
            // Each result is "<thread name> <index>"; the thread names hold no spaces, so the
            // split gives exactly those two parts.
            String[] result = futures.get(i).get(5, TimeUnit.SECONDS).split(" ");
            assertEquals(String.valueOf(i), result[1]);
            threads.add(result[0]);
        }
        assertTrue(most.get() <= 2);
        // Threads of a named pool are expected to be named pool-<name>-worker-<n>, and with
        // maxThread 2 the six tasks should have run on workers 1 and 2.
        assertEquals(new HashSet<>(Arrays.asList("pool-limited-worker-1", "pool-limited-worker-2")), threads);
        // One future per worker is expected, so two here.
        assertEquals(2, pool.allWorkerExecute(task, "all").size());
        pool.shutdown();
    }

    @Test
    void zeroMaxThreadHasNoLimit() throws Exception {
        // Each task counts down and then waits for the latch. A task returns true only if all
        // three tasks are running at the same time within 5 s, which a pool capped below three
        // threads could not do.
        CountDownLatch allRunning = new CountDownLatch(3);
        WorkTask<Boolean> task = params -> {
            allRunning.countDown();
            try {
                return allRunning.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        };
        WorkerPool pool = new WorkerPool(0);
        List<Future<Boolean>> futures = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            futures.add(pool.execute(task));
        }
        for (Future<Boolean> future : futures) {
            assertTrue(future.get(10, TimeUnit.SECONDS));
        }
        pool.shutdown();
    }

    /**
     * Records params[0] before each task and the result after it. Its onThrow result replaces a
     * thrown failure as the task's value.
     */
    static class Recorder extends Watch<WorkTask<String>, String> {
        final List<Object> seen = new ArrayList<>();

        @Override
        protected void beforeWork(WorkTask<String> workTask, Object... args) {
            seen.add(args[0]);
        }

        @Override
        protected void afterWork(WorkTask<String> workTask, String returnObject, Object... args) {
            seen.add(returnObject);
        }

        @Override
        protected String onThrow(WorkTask<String> workTask, Throwable e, Object... args) {
            return "fallback";
        }
    }

    @Test
    void watchHooksRunAroundTasks() throws Exception {
        WorkerPool pool = new WorkerPool(1);
        Recorder watch = new Recorder();
        assertEquals("done a", pool.execute(params -> "done " + params[0], watch, "a").get());
        IllegalStateException failure = new IllegalStateException("broken");
        WorkTask<String> failing = params -> {
            throw failure;
        };
        assertEquals("fallback", pool.execute(failing, watch, "b").get());
        // Trace for "b": beforeWork adds "b", the task throws, onThrow returns "fallback", and
        // afterWork then receives and adds "fallback".
        assertEquals(Arrays.asList("a", "done a", "b", "fallback"), watch.seen);

        // Without a watch the failure reaches the caller inside ExecutionException. The cause
        // chain is walked because the original may be wrapped more than once.
        ExecutionException e = assertThrows(ExecutionException.class, () -> pool.execute(failing).get());
        Throwable cause = e;
        while (cause != null && cause != failure) {
            cause = cause.getCause();
        }
        assertSame(failure, cause);
        pool.shutdown();
    }

    @Test
    void unnamedPoolSharesOnePoolNumberAndRefusesTasksAfterShutdown() throws Exception {
        WorkTask<String> task = params -> Thread.currentThread().getName();
        WorkerPool pool = new WorkerPool(2);
        Set<String> pools = new HashSet<>();
        for (Future<String> future : pool.allWorkerExecute(task)) {
            String thread = future.get(5, TimeUnit.SECONDS);
            // An unnamed pool is expected to use a number in place of the name, for example
            // pool-7-worker-1.
            assertTrue(thread.matches("pool-\\d+-worker-[12]"), thread);
            // Cutting at "-worker-" keeps only the pool part, so one distinct value means both
            // workers share one pool number.
            pools.add(thread.substring(0, thread.indexOf("-worker-")));
        }
        assertEquals(1, pools.size());

        pool.shutdown();
        // Once shutdown has run, further execute calls are expected to be rejected.
        assertThrows(RejectedExecutionException.class, () -> pool.execute(task));
    }
}
