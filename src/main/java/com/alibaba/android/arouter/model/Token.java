package com.alibaba.android.arouter.model;

/**
 * Scope of token-scoped providers: the router keeps one instance of each provider per token
 * (one per signed-in account, "common" for the global ones).
 */
public final class Token {

    private final String token;

    public Token(String token) {
        this.token = token;
    }

    public String toStringToken() {
        return token;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Token && String.valueOf(token).equals(String.valueOf(((Token) o).token));
    }

    @Override
    public int hashCode() {
        return String.valueOf(token).hashCode();
    }

    @Override
    public String toString() {
        return "Token{" + token + "}";
    }
}
