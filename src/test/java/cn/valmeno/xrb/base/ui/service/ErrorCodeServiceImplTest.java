/*
 * Checks how ErrorCodeService turns an exception into display text. A listed code yields the
 * table's text, whether it comes from an APIServerException or from a bracketed number in a plain
 * exception's message. An unlisted code yields the server's message, and an empty message yields
 * the unknown-error text.
 */
package cn.valmeno.xrb.base.ui.service;

import static org.junit.Assert.assertEquals;

import cn.valmeno.xrb.base.service.exception.APIServerException;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.ErrorCodeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The table a server error code is shown through. */
@RunWith(RobolectricTestRunner.class)
public class ErrorCodeServiceImplTest {

    /**
     * The service is looked up once per test instance, without an account token.
     */
    private final ErrorCodeService errors = ServiceRouter.getService(ErrorCodeService.class);

    @Test
    public void aKnownCodeIsShownInTheTablesWordsWhateverTheServerSaid() {
        assertEquals("分组名称不可重复", errors.getErrorMessage(new APIServerException(50208, "duplicate")).toString());
        // a code carried only in the message, as "[code]"
        assertEquals("验证码错误", errors.getErrorMessage(new RuntimeException("[50103] wrong")).toString());
    }

    @Test
    public void anUnlistedCodeShowsTheServersMessageAndNoMessageShowsUnknown() {
        assertEquals("服务繁忙", errors.getErrorMessage(new APIServerException(42424, "服务繁忙")).toString());
        // Code 42424 is not listed and the message is empty, so the unknown-error text is shown.
        assertEquals("未知错误", errors.getErrorMessage(new APIServerException(42424, "")).toString());
    }
}
