// Stand-in for the host platform's kd.bos.logging.Log: "{}" placeholders are filled in order; a trailing
// Throwable argument is logged with its stack trace.
package kd.bos.logging;

public interface Log {
    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void error(String msg, Object... args);

    void error(Throwable t);
}
