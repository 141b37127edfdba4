/*
 * Supplies one process-wide fixed pool of five threads, created when the nested holder class is
 * first initialized, normally on the first getInstance call.
 */
package com.galviren.library.threadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SingleThreadFactory {
    private SingleThreadFactory(){

    }

    public static ExecutorService getInstance(){
        return ThreadHolder.executorService;
    }

    public void log(String msg) {
        System.err.println(msg);
    }

    public static class ThreadHolder {
        private static ThreadFactory threadFactory = new CustomThreadFactoryBuilder().
                setNamePrefix("DemoPool-Thread"). /*Nombre de cada hilo customizado*/
                setDaemon(false). /*Daemon sera false por defecto*/
                setPriority(Thread.MAX_PRIORITY). /*Prioridad para cada hilo */
                build();

        /**
         * The pool starts threads as tasks arrive, up to five, named DemoPool-Thread-0 onward at
         * maximum priority; because they are non-daemon, they keep the JVM alive until the pool is
         * shut down.
         */
        public static ExecutorService executorService = Executors.newFixedThreadPool(5, threadFactory);
    }
}
