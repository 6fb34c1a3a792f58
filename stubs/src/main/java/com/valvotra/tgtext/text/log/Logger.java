/*
 * Stand-in for the maker's PDF library: its logger, handing on to slf4j.
 */
package com.valvotra.tgtext.text.log;

public class Logger {

    private final org.slf4j.Logger logger;

    Logger(org.slf4j.Logger logger) {
        this.logger = logger;
    }

    /** Logs a warning. */
    public void f(String message) {
        logger.warn(message);
    }
}
