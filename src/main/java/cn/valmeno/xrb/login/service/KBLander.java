/*
 * Small BaseLander variants that differ only in what they pass to setTag. A user lander gets a
 * given context and tag, a guest lander gets a context and the tag "guest", and the account and
 * common landers get a null context and a null tag.
 */
package cn.valmeno.xrb.login.service;

import android.content.Context;

import cn.valmeno.xrb.base.service.container.BaseLander;

class KBLander extends BaseLander {
    KBLander(Context context, String tag) {
        this.setTag(context, tag);
    }

    public static class KBUserLander extends KBLander {
        KBUserLander(Context context, String tag) {
            super(context, tag);
        }
    }

    public static class AccountLander extends KBLander {

        protected AccountLander() {
            super(null, null);
        }
    }

    public static class KBGuestLander extends KBLander {
        KBGuestLander(Context context) {
            super(context, "guest");
        }
    }

    public static class KBCommonLander extends KBLander {
        protected KBCommonLander() {
            super(null, null);
        }
    }

}
