package com.alibaba.android.arouter.exception;

/**
 * Thrown when a token-scoped provider (IQtProvider) is asked for without a token.
 */
public class ProviderNavigationException extends RuntimeException {

    public ProviderNavigationException(String detailMessage) {
        super(detailMessage);
    }
}
