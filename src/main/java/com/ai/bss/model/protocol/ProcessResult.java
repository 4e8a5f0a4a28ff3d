/*
 * Carries the outcome of one call for one sharding key: a success flag, the key value and a
 * message, set at construction or replaced together by update.
 */
package com.ai.bss.model.protocol;

/**
 * Outcome of a sharding data service call for one sharding key.
 */
public class ProcessResult {
    private boolean successful;
    private String shardingKeyValue;
    private String message;

    public ProcessResult() {
    }

    public ProcessResult(boolean successful) {
        this.successful = successful;
    }

    public ProcessResult(boolean successful, String shardingKeyValue, String message) {
        this.successful = successful;
        this.shardingKeyValue = shardingKeyValue;
        this.message = message;
    }

    public void update(boolean successful, String shardingKeyValue, String message, Exception e) {
        this.successful = successful;
        this.shardingKeyValue = shardingKeyValue;
        // An exception is appended straight after the message with no separator, so "failed" plus
        // e gives "failed" followed at once by e's toString.
        this.message = null == e ? message : message + e;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getShardingKeyValue() {
        return shardingKeyValue;
    }

    public String getMessage() {
        return message;
    }
}
