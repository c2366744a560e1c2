// Platform stand-in: runs a task on a worker thread.
package kd.bos.ext.fi.thread;

import kd.bos.context.RequestContext;

public class ThreadService {
    public static void execute(Runnable task, TaskType type, RequestContext context) {
        new Thread(task, type.name()).start();
    }
}
