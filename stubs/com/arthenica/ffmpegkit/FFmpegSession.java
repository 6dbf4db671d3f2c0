// Stands for com.arthenica.ffmpegkit.FFmpegSession (FFmpegKit is served by no registry): one
// ffmpeg command, its return code and its log text, as the app uses them.
package com.arthenica.ffmpegkit;

public class FFmpegSession {

    final String[] arguments;

    ReturnCode returnCode;

    String logs = "";

    public FFmpegSession(String[] arguments) {
        this.arguments = arguments;
    }

    /** Null until the command has run, or when ffmpeg could not be started. */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public String getAllLogsAsString() {
        return logs;
    }
}
