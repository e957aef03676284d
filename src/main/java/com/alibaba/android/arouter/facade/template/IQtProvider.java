package com.alibaba.android.arouter.facade.template;

import com.alibaba.android.arouter.model.Token;

/**
 * A provider the router creates once per {@link Token}: it gets {@link #init(android.content.Context)}
 * and then {@link #init(Token)} with the token it belongs to.
 */
public interface IQtProvider extends IProvider {

    void init(Token token);
}
