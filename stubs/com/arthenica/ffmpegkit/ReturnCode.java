// Stands for com.arthenica.ffmpegkit.ReturnCode (FFmpegKit is served by no registry): the exit
// code of an ffmpeg run.
package com.arthenica.ffmpegkit;

public class ReturnCode {

    private final int value;

    public ReturnCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
