/*
 * Immutable log record holding a session id, a numeric level and a message. Its constructor takes
 * the message first, then the session id and then the level. toString maps level codes 1 to 10 to
 * names.
 */
package ffmpeg.session;

public final class LogEntry {
    public final long sessionId;
    public final int level;
    public final String message;

    public LogEntry(String message, long sessionId, int level) {
        this.sessionId = sessionId;
        this.level = level;
        this.message = message;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Log{sessionId=");
        builder.append(this.sessionId);
        builder.append(", level=");
        String name;
        // Example: level 5 prints "Log{sessionId=3, level=AV_LOG_ERROR, message='x'}". Any level
        // outside 1 to 10 prints the text null.
        switch (this.level) {
            case 1:
                name = "AV_LOG_STDERR";
                break;
            case 2:
                name = "AV_LOG_QUIET";
                break;
            case 3:
                name = "AV_LOG_PANIC";
                break;
            case 4:
                name = "AV_LOG_FATAL";
                break;
            case 5:
                name = "AV_LOG_ERROR";
                break;
            case 6:
                name = "AV_LOG_WARNING";
                break;
            case 7:
                name = "AV_LOG_INFO";
                break;
            case 8:
                name = "AV_LOG_VERBOSE";
                break;
            case 9:
                name = "AV_LOG_DEBUG";
                break;
            case 10:
                name = "AV_LOG_TRACE";
                break;
            default:
                name = "null";
                break;
        }
        builder.append(name);
        builder.append(", message='");
        builder.append(this.message);
        builder.append("'}");
        return builder.toString();
    }
}
