// Stands for com.arthenica.ffmpegkit.FFmpegKitConfig (FFmpegKit is served by no registry): runs a
// session synchronously with the system's ffmpeg (`ffmpeg -hide_banner -nostdin ARGS`), keeping its
// exit code and its stderr text in the session.
package com.arthenica.ffmpegkit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegKitConfig {

    public static void ffmpegExecute(FFmpegSession session) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-nostdin"));
        command.addAll(Arrays.asList(session.arguments));
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        Process process = null;
        try {
            process = builder.start();
            ByteArrayOutputStream stderr = new ByteArrayOutputStream();
            try (InputStream in = process.getErrorStream()) {
                in.transferTo(stderr);
            }
            int exitCode = process.waitFor();
            session.logs = stderr.toString(StandardCharsets.UTF_8);
            session.returnCode = new ReturnCode(exitCode);
        } catch (IOException e) {
            // ffmpeg missing or not runnable: no return code, the reason goes to the log text
            session.logs = "No se pudo ejecutar ffmpeg: " + e.getMessage();
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            session.logs = "ffmpeg interrumpido";
        }
    }
}
