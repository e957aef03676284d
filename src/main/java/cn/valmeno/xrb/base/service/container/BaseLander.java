/*
 * Base Lander identified by a tag, which is set directly or from a Token; resolve builds a new
 * Token from that tag and asks LifecycleRouter to produce an instance of the requested class.
 */
package cn.valmeno.xrb.base.service.container;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.model.Token;

import app.base.router.lifecycle.core.LifecycleRouter;

public abstract class BaseLander implements Lander {

    protected String tag;

    @Override
    public void init(Context context) {

    }

    public void setTag(Context context, String tag) {
        this.tag = tag;
        if(TextUtils.isEmpty(tag)){
            throw new NullPointerException("Tag cannot be empty!");
        }
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public void init(Token token) {
        // Replaces any tag given earlier through setTag.
        tag = token.toStringToken();
    }

    @Override
    public <T> T resolve(Class<? extends T> clazz) {
        // Uses whichever tag was set last, by setTag or init(Token).
        return LifecycleRouter.getInstance().navigate(new Token(tag), clazz);
    }
}
