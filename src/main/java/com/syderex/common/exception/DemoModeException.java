/*
 * Unchecked exception built with no message or cause, so only its type tells callers what
 * happened.
 */
package com.syderex.common.exception;

/**
 * 演示模式异常
 *
 */
public class DemoModeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DemoModeException() {
        super();
    }

}
