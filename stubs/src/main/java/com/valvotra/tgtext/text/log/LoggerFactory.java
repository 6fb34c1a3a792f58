/*
 * Stand-in for the maker's PDF library: its logger factory, handing on to slf4j.
 */
package com.valvotra.tgtext.text.log;

public class LoggerFactory {

    public static Logger getLogger(Class<?> klass) {
        return new Logger(org.slf4j.LoggerFactory.getLogger(klass));
    }
}
