/*
 * Runs a task on a fresh single-thread executor, then posts an optional main-thread runnable and
 * an optional completion callback to the main looper, with the runnable first.
 */
package lanmelia.ignrando.Utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncExecute {

    public interface AsyncCompleted
    {
        public void onCompleted();
    }

    public static void Execute(Runnable task, Runnable mainTask,AsyncCompleted completed)
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // A main-looper Handler is made only when something must run on the UI thread.
        Handler handler =(mainTask==null && completed==null)?null:new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            //Background work here

            task.run();

            // If task throws, this line is not reached, so neither mainTask nor completed runs.
            if(handler!=null) {
                handler.post(() -> {
                    //UI Thread work here

                    if (mainTask != null)
                        mainTask.run();

                    if (completed != null)
                        completed.onCompleted();
                });
            }
        });
        // shutdown still lets the queued task finish, then the thread ends, so each call uses its
        // own thread.
        executor.shutdown();
    }
}
