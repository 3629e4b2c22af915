package com.appsupport.ffmpeg.exceptions;

/**
 * Thrown when the ffmpeg binary cannot run on this device.
 */
public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
