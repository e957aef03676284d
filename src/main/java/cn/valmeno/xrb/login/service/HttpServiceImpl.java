/*
 * Builds one Retrofit instance lazily, using Gson conversion and RxJava2 call adapters against
 * AppConfig.API_SERVER, and creates API interfaces from it. The OkHttpClient behind it depends on
 * the token given to init(Token). A null, "common" or "guest" token gets the factory's default
 * client, and any other token gets a client built from that token's TokenService. Both the client
 * and Retrofit are cached and never rebuilt, so init(Context) and init(Token) must run before the
 * first create call.
 */
package cn.valmeno.xrb.login.service;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valmeno.xrb.base.service.configs.AppConfig;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.service.HttpService;
import cn.valmeno.xrb.base.service.service.TokenService;
import cn.valmeno.xrb.login.service.http.HttpClientFactory;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.model.Token;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@Route(path = "/login_service/http")
public class HttpServiceImpl implements HttpService {
    HttpClientFactory httpClientFactory = new HttpClientFactory();
    Context context;
    Retrofit retrofit;
    OkHttpClient okHttpClient;
    String token;

    @NonNull
    private Retrofit createRetrofit() {
        if (this.retrofit == null) {
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl(AppConfig.API_SERVER);
            retrofitBuilder.client(getOkHttpClient());
            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
            this.retrofit = retrofitBuilder.build();
        }
        return this.retrofit;
    }


    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            if (token == null || "common".equals(token) || "guest".equals(token)) {
                okHttpClient = httpClientFactory.createDefaultClient(context);
            } else {
                TokenService service = ServiceRouter.getService(token, TokenService.class);
                okHttpClient = httpClientFactory.createClient(service, context);
            }
        }
        return okHttpClient;
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    /**
     * Swaps in a new factory but leaves any client and Retrofit already built in place.
     */
    @Override
    public void init(Token token) {
        this.token = token.toStringToken();
        this.httpClientFactory = new HttpClientFactory();
    }

    @Override
    public <Service> Service create(Class<Service> serviceClass) {
        return createRetrofit().create(serviceClass);
    }
}
