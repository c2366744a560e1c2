// Platform stand-in: the worker pools of ThreadService.
package kd.bos.ext.fi.thread;

public enum TaskType {
    ER_WORK_TASK
}
