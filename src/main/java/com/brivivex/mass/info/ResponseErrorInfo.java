package com.brivivex.mass.info;

/**
 * A failed upload: the server could not be reached or did not answer 200.
 */
public class ResponseErrorInfo {
}
