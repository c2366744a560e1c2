// Platform stand-in: loggers that print to standard error; "{}" takes the next argument.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        String name = type.getSimpleName();
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                for (Object arg : args) {
                    message = message.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
                }
                System.err.println("INFO  " + name + " " + message);
            }

            @Override
            public void error(String message) {
                System.err.println("ERROR " + name + " " + message);
            }

            @Override
            public void error(Throwable e) {
                // Prints only the throwable's string, without the stack trace the platform's
                // logger records.
                error(String.valueOf(e));
            }

            @Override
            public void error(String message, Throwable e) {
                error(message + " " + e);
            }
        };
    }
}
