/*
 * Keeps one socket.io connection alive for the user set by init(Token) and sends messages over it.
 * Connection work runs on a single scheduled thread. tryLoginTask runs tryLogin, which retries
 * connectSocket with growing pauses until the socket connects, closeSocket sets closed, or six
 * attempts have been made. connectCallback is handed to the emitter listener, and when it fires it
 * schedules reconnectTask for the token's expiry. Network events, disconnect stubs, isConnected
 * and dispatch all lead back to scheduleLogin. closeSocket cancels both futures and drops the
 * client.
 */
package cn.zenranix.socket.service.impl;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.valmeno.xrb.base.service.AppContext;
import cn.valmeno.xrb.base.service.callback.ResultListener;
import cn.valmeno.xrb.base.service.configs.AppConfig;
import cn.valmeno.xrb.base.service.bean.NetworkStateHolder;
import cn.valmeno.xrb.base.service.locator.ServiceRouter;
import cn.valmeno.xrb.base.service.network.NetworkState;
import cn.valmeno.xrb.base.service.service.EventBusService;
import cn.valmeno.xrb.base.service.service.TokenService;
import cn.valmeno.xrb.base.service.network.NetworkUtils;
import cn.valmeno.xrb.base.service.utils.QtLog;
import cn.valmeno.xrb.login.sdk.LoginService;
import cn.zenranix.socket.sdk.ConnectService;
import cn.zenranix.socket.sdk.EventCallback;
import cn.zenranix.socket.sdk.SocketReconnectEvent;
import cn.zenranix.socket.service.connect.AckSocketClient;
import cn.zenranix.socket.service.connect.IEmitterListenerImpl;
import cn.zenranix.socket.service.connect.SocketClient;
import cn.zenranix.socket.service.connect.SocketEventHandler;
import cn.zenranix.socket.service.stub.ServiceStub;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.model.Token;

import io.socket.client.Ack;

import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/message_service/connect/service/index")
public class ConnectServiceImpl implements ConnectService {
  /**
   * Holds one thread, so login attempts, reconnects and dispatched sends run one after another. It
   * is volatile because scheduleTask replaces it after onDestroy has shut it down.
   */
  private volatile ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
  SocketEventHandler emitterListener;
  AckSocketClient socketClient; // socket 对象
  Context context; // 上下文


  /**
   * closeSocket sets this to true, and init and tryLogin set it back to false. The retry loop in
   * tryLogin reads it after each attempt, which lets a close from another thread end the loop.
   */
  volatile boolean closed = false;

  /**
   * At most one reconnect is kept pending, and connectCallback only schedules a new one when this
   * is null, done or cancelled.
   */
  ScheduledFuture reconnectFuture; // 重连Future

  ScheduledFuture loginFuture; // 登录Future

  private ResultListener<Boolean> connectCallback = new ResultListener<Boolean>() {
    @Override
    public void onResult(Boolean result) {
      // The expiry is multiplied by 1000 to get the millisecond delay that scheduleTask takes. For
      // example, 3600 gives 3,600,000 ms. A value of zero or below schedules nothing.
      long diffTime = getTokenService().getExpiresIn() * 1000L;
      if (diffTime <= 0) return;
      // token 到期时重新连接
      if (reconnectFuture == null
          || reconnectFuture.isDone() || reconnectFuture.isCancelled()) {
        QtLog.logError("diffTime:" + diffTime);
        // Because of the check above, repeated callbacks do not stack up several expiry timers.
        reconnectFuture = scheduleTask(reconnectTask, diffTime);
      }
    }
  }; // 连接回调

  /**
   * This is only run through the scheduler as a Runnable. It passes true, so the background-app
   * check in tryLogin is skipped.
   */
  TimerTask tryLoginTask = new TimerTask() {
    @Override
    public void run() {
      QtLog.logWarn("tryLogin.");
      tryLogin(true);
    }
  };

  /**
   * Dropping the client makes the next connect build a new one through createSocketOptions, with a
   * freshly checked token.
   */
  TimerTask reconnectTask = new TimerTask() {
    @Override
    public void run() {
      closeSocket();
      scheduleLogin(false);
    }
  };
  String userId; // 账户Id
  TokenService tokenService; // Token服务

  /**
   * 设置 socketIO 连接参数
   *
   * @return 配置
   */
  private SocketClient.Builder createSocketOptions() {
    String accessToken = getAccessToken();
    QtLog.logWarn("初始化 socket 相关，accessToken = " + (TextUtils.isEmpty(accessToken) ? "" : "***"));

    SocketClient.Builder builder = new SocketClient.Builder(AppConfig.socketIo);
    builder.forceNew(true);

    builder.reconnection(true); // 自动重连
    // The token is baked into the connection query, so a changed token only takes effect on a
    // newly built client.
    builder.addQuery("token", accessToken);
    builder.listener(emitterListener);
    return builder;
  }

  /**
   * 获取Socket
   *
   * @return AckSocketClient
   */
  private AckSocketClient getSocketClient() {
    QtLog.logInfo("getSocket Client");
    // A client that exists but is disconnected is returned as it is. A new client is only built
    // when the field is null.
    if (isSocketConnected()) { // 是否连接，返回已连接的Client
      return socketClient;
    }
    if (socketClient == null) {
      QtLog.logInfo("getSocket Client is null");
      initSocketClient();
    }
    return socketClient;
  }

  /**
   * 初始化Client
   */
  private void initSocketClient() {
    // init(Token) normally creates the listener. This covers a null listener, using whatever
    // userId is set now.
    if (emitterListener == null) {
      QtLog.logError("初始化 IEmitterListenerImpl ，id = " + userId);
      emitterListener = new IEmitterListenerImpl(userId, connectCallback);
    }

    SocketClient.Builder builder = createSocketOptions();
    socketClient = new AckSocketClient(builder);
    socketClient.connect();
  }

  /**
   * 刷新Token
   */
  private String refreshAccessToken() {
    // A failed refresh is only printed, and the method then returns whatever token the service
    // still holds.
    try {
      getTokenService().refreshToken("");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return getTokenService().getAccessToken();
  }

  /**
   * 关闭Socket连接
   */
  private void closeSocket() {
    tryLoginTask.cancel();
    // closed is set before the client is torn down, so a retry loop running on the scheduler stops
    // at its next check.
    closed = true;
    if (socketClient != null) {
      socketClient.disconnect();
      socketClient.close();
      socketClient = null;
    }
    if (loginFuture != null) {
      loginFuture.cancel(true);
    }
    if (reconnectFuture != null) {
      reconnectFuture.cancel(true);
    }
  }

  /**
   * 是否是当前用户
   */
  private boolean isCurrentUser(String id) {
    // An empty id never matches, so before init(Token) has set userId, tryLogin always returns
    // early.
    return !TextUtils.isEmpty(id) && TextUtils.equals(id, userId);
  }

  /**
   * 尝试登陆
   */
  private synchronized void tryLogin(boolean isForce) {
    QtLog.logInfo("tryLogin socket io");
    closed = false;
    // The only shown caller, tryLoginTask, passes true, so this branch is skipped there.
    if (!isForce && AppContext.getApplication(context).isBackground()) {
      QtLog.logInfo("No isForce options are used, and APP is running in the background!!");
      return;
    }
    QtLog.logInfo("tryLogin socket io，excute connect");
    LoginService loginService = ServiceRouter.getService(LoginService.class);
    String accountId = loginService.getLastLoginAccountId();

    boolean connected = NetworkUtils.isNetworkAvailable(context);
    int count = 0;
    boolean tryNext = true;
    // No attempt is made offline, or when the last logged-in account is not this instance's user.
    if (!connected || !isCurrentUser(accountId)) return;
    // 重试连接，每次等待时间递增
    while (true) {
      QtLog.logInfo("try connect socket io，the number of reconnections is " + count);
      // The pause grows with count: 0, 5, 10, 15, 20 and 25 seconds before attempts 0 to 5. Once
      // count passes 5 the loop ends, after six attempts.
      SystemClock.sleep(count * 5000);
      connectSocket();
      // The client gets one second to finish connecting before it is checked.
      SystemClock.sleep(1000);
      if (isSocketConnected()) {
        QtLog.logInfo("tryLogin socket io，connect is success");

        EventBusService eventBusService = ServiceRouter.getService(userId, EventBusService.class);
        eventBusService.post(new SocketReconnectEvent());
        tryNext = false;
      }
      if (closed || !tryNext) {
        return;
      }
      count++;
      if (count > 5) {
        return;
      }
    }
  }

  /**
   * 获取Token
   *
   * @return String
   */
  private String getAccessToken() {
    String token = getTokenService().getAccessToken();
    // A token equal to the userId is treated as invalid, just like an empty one.
    if (TextUtils.isEmpty(token) || TextUtils.equals(token, userId)) {
      QtLog.logError("connect socket getAccessToken, token is null or equals userId.");
      token = refreshAccessToken();
    } else {
      if (getTokenService().isTokenExpired()) {
        // 过期
        QtLog.logError("connect socket getAccessToken, token is time out");
        token = refreshAccessToken();
      } else {
        token = getTokenService().getAccessToken();
      }
    }
    return token;
  }

  /**
   * 开启一个登录线程
   */
  void scheduleTryLogin() {
    // This prevents a second login task from being queued while one is pending or running.
    if (loginFuture == null || loginFuture.isDone() || loginFuture.isCancelled()) {
      loginFuture = scheduleTask(tryLoginTask, 0L);
    }
  }

  /**
   * 获取TokenService
   */
  public TokenService getTokenService() {
    // The service is looked up with the userId at the time of the first call and then cached, so
    // later userId changes do not affect it.
    if (tokenService == null) {
      tokenService = ServiceRouter.getService(userId, TokenService.class);
    }
    return tokenService;
  }

  /**
   * Socket是否连接
   */
  public boolean isSocketConnected() {
    // Reading the field once means a concurrent closeSocket nulling it cannot fail between the
    // null check and isConnected.
    AckSocketClient client = socketClient;
    return client != null && client.isConnected();
  }

  /**
   * 连接Socket
   */
  public synchronized void connectSocket() {
    AckSocketClient socket = getSocketClient();
    if (!socket.isConnected()) {
      socket.connect();
    }
  }

  void scheduleLogin(boolean dropLoginFuture) {
    // With true, a pending or running login is cancelled and interrupted so a fresh one can start.
    // With false, an existing one is left in place.
    if (dropLoginFuture && loginFuture != null) {
      loginFuture.cancel(true);
    }
    scheduleTryLogin();
  }

  @Override
  public boolean isConnected() {
    QtLog.logInfo("checkConnection socket io");
    // This returns the current state without waiting. When it is disconnected and the network is
    // up, it also starts a reconnect.
    if (!isSocketConnected()) {
      QtLog.logInfo("checkConnection socket io，Try Connect");
      if (NetworkUtils.isNetworkAvailable(context)) {
        scheduleLogin(true);
      }
      return false;
    } else {
      return true;
    }
  }

  @Override
  public void init(Context context) {
    this.context = context;
    closed = false;
  }

  @Override
  public void onDestroy() {
    // scheduleTask makes a new executor if this instance is used again after shutdownNow.
    ServiceRouter.getService(EventBusService.class).unregister(this);
    closeSocket();
    scheduler.shutdownNow();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDisConnect(ServiceStub disConnect) {
    // The client is torn down completely rather than reused, and a new login is then scheduled.
    closeSocket();
    scheduleLogin(false);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void systemStatusChange(NetworkStateHolder stateHolder) {
    NetworkState state = stateHolder.state;
    // Any state other than UNAVAILABLE triggers a login attempt.
    if (state == NetworkState.UNAVAILABLE) return;
    scheduleLogin(false);
  }

  @Override
  public void init(Token token) {
    closed = false;
    // This token string becomes the user id used for service lookups, the account match in
    // tryLogin and the emitter listener.
    userId = token.toStringToken();
    // Registering here is what lets the @Subscribe methods receive disconnect and network events.
    ServiceRouter.getService(EventBusService.class).register(this);
    emitterListener = new IEmitterListenerImpl(token.toStringToken(), connectCallback);
  }

  private ScheduledFuture scheduleTask(Runnable runnable, long delay) {
    // onDestroy shuts the thread down; a later login on this same instance starts a new one.
    if (scheduler.isShutdown()) scheduler = Executors.newSingleThreadScheduledExecutor();
    return scheduler.schedule(runnable, delay, TimeUnit.MILLISECONDS);
  }

  @Override
  public void dispatch(String service, Object[] data, EventCallback callback) {
    QtLog.logWarn("sendAckMessage2:" + data.toString());
    // Sending goes through the single scheduler thread, so it waits behind any retry loop that is
    // running.
    scheduleTask(new Runnable() {
      @Override
      public void run() {
        if (isSocketConnected()) {
          // The server's acknowledgement arguments are passed straight to the caller's callback.
          getSocketClient().emit(service, data, new Ack() {
            @Override
            public void call(Object... args) {
              if (callback != null) {
                callback.call(args);
              }
            }
          });
        } else {
          // When disconnected, the message is not sent and the callback is never called.
          // isConnected only starts a reconnect.
          isConnected();
        }
      }
    }, 0);
  }
}
