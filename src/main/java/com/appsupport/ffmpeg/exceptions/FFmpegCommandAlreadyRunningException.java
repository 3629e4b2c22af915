package com.appsupport.ffmpeg.exceptions;

/**
 * Thrown when a command is asked for while another one still runs.
 */
public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
