// Platform stand-in: a logger.
package kd.bos.logging;

public interface Log {
    void info(String message, Object... args);

    void error(String message);

    void error(Throwable e);

    void error(String message, Throwable e);
}
