/*
 * Models a response status: an int code and a message string.
 */
package com.valreren.app.next.response;

public class StatusResponse {

    public static class Status {

        public int code;
        public String message;
    }

    public Status status;


}
