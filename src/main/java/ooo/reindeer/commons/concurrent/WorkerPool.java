/*
 * Runs WorkTask objects on an executor, wrapping each in a Worker that calls the Watch hooks
 * around the task. With maxThread 0 the executor is an unbounded cached pool. Otherwise a fixed
 * pool of maxThread threads is paired with a queue of maxThread tokens: execute blocks the calling
 * thread until it can take a token, and each Worker returns its token in finally. This keeps at
 * most maxThread tasks submitted but unfinished at any time.
 */
package ooo.reindeer.commons.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * EN: Work threads execute tasks.
 *     The number of task execution threads cannot be exceeded.
 * CN: 执行任务都是工作线程.
 *     任务执行线程数量不能超过.
 */
public class WorkerPool {
    TokenManager tokenManager;
    ExecutorService workerExecutor;
    /**
     * 0 means no limit. It is also the number of copies that allWorkerExecute submits.
     */
    int maxThread = 1;

    public WorkerPool(int maxThread){
        this(maxThread, null);
    }
    public WorkerPool(int maxThread, String name){
        this.maxThread = maxThread;
        // No tokenManager is created here, so execute never blocks in this mode.
        if(maxThread == 0){ //不限制最大任务数
            this.workerExecutor = Executors.newCachedThreadPool(new NamedThreadFactory(name));
        }else{// 限制最大任务数
            // A Token adds itself to the queue when it is built. After the loop below, the queue
            // therefore holds maxThread tokens. For example, with maxThread 3 a fourth execute
            // waits in borrow until one of the first three tasks finishes.
            tokenManager = new TokenManager(maxThread);
            // Core and maximum size are equal, so the 10-second keep-alive never shrinks the pool.
            this.workerExecutor = new ThreadPoolExecutor(maxThread,maxThread,
                    10, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(),new NamedThreadFactory(name));

            for(int i = 0 ; i < maxThread ; i ++){
                tokenManager.generateToken();
            }
        }
    }


    /**
     * Submits the same task and params maxThread times. Each submission may wait for a token, and
     * with maxThread 0 the list comes back empty.
     */
    public <W extends WorkTask<T>,T>  List<Future<T>> allWorkerExecute(W task, Object... params){
        List<Future<T>> futureList = new ArrayList<>();
        for(int i = 0 ; i < maxThread ; i ++){
            futureList.add(execute(task, params));
        }
        return futureList;
    }

    /**
     * The default Watch prints any exception from the task and rethrows it.
     */
    public <W extends WorkTask<T>,T>  Future<T> execute(W task, Object... params){
        return execute(task, new Watch<W, T>(), params);
    }
    public <W extends WorkTask<T>, T> Future<T> execute(W task,Watch<W, T> watch,  Object... params){
        Token token = null;
        if(tokenManager != null){
            try {
                // This blocks the caller, not a pool thread. If interrupted, no token was taken,
                // so the flag is restored and the exception is rethrown unchecked.
                token = tokenManager.borrow();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            }
        }
        // The token is null in unbounded mode, and call() then skips the release.
        Worker<T, W> worker = new Worker<>(token, task,watch, params);
        return workerExecutor.submit(worker);
    }

    public void shutdown(){
        workerExecutor.shutdown();
    }

    public void shutdownNow(){
        workerExecutor.shutdownNow();
    }


    class Worker<T,W extends WorkTask<T>> implements Callable<T> {
        final W task;
        final Object[] params;
        final Token token;
        final Watch<W,T> watch;
        Worker(Token token, W task,Watch<W,T> watch, Object... params){
            this.token = token;
            this.task = task;
            this.params = params;
            this.watch = watch;
        }

        @Override
        public T call() {
            // Runs the before hook, then the task, then the after hook. If anything is thrown,
            // onThrow may supply a substitute result. If onThrow throws as well, the original
            // throwable is wrapped, and Future.get reports it as an ExecutionException.
            try {
                beforeWork();
                T returnObject = task.task(params);
                afterWork(returnObject);
                return returnObject;
            } catch (Throwable throwable) {
                try {
                    return onThrow(throwable);
                } catch (Throwable e) {
                    throw new RuntimeException(throwable);
                }
            } finally {
                if (token != null) {
                    //Watch the tasks completed
                    //监听任务完成了
                    token.release();
                }
            }
        }
        /**
         * With a watch, the hook's return value becomes the task's result and is also passed to
         * afterWork. A watch is absent only if the caller passed null.
         */
        private T onThrow(Throwable throwable) throws Throwable {
            if(watch != null){
                T returnObject = watch.onThrow(task, throwable, params);
                afterWork(returnObject);
                return returnObject;
            }
            throw throwable;
        }

        /**
         * Exceptions from the hooks are printed and swallowed, so they never stop the task itself.
         */
        private void beforeWork(){
            if(watch != null){
                try {
                    watch.beforeWork(task,params);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        private void afterWork(T returnObject){
            if(watch != null){
                try {
                    watch.afterWork(task,returnObject,params);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    class TokenManager {
        /**
         * The queue's capacity equals the token count given to the constructor.
         */
        LinkedBlockingQueue<Token> workers;
        TokenManager(int count){
            this.workers = new LinkedBlockingQueue<Token>(count);
        }
        Token generateToken(){
            return new Token(workers);
        }
        Token borrow() throws InterruptedException {
            // Blocks until a finished Worker puts a token back.
            return workers.take();
        }
    }

    static class Token {
        BlockingQueue<Token> workers;
        private Token(BlockingQueue<Token> workers){
            this.workers= workers;
            workers.add(this);
        }
        /**
         * Putting the token back into the queue wakes one caller waiting in borrow.
         */
        public void release() {
            this.workers.add(this);
        }
    }
}
