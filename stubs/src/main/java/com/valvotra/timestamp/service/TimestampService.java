/*
 * Stand-in for the maker's time-stamp parser.
 */
package com.valvotra.timestamp.service;

import com.valvotra.timestamp.bean.result.Result;
import com.valvotra.timestamp.bean.result.TimestampInfo;

public interface TimestampService {

    /** Reads an RFC 3161 time-stamp token given in Base64. */
    Result<TimestampInfo> parseTimestamp(String b64Token);
}
