/*
 * Each test starts a BackendStub with port 0 and stores its base URL as API_BASE_URL before any
 * call, so Retrofit services and NetClient requests go to it. One test calls every service method
 * and requires code 1 and a filled model from each. A second test checks timed cache expiry and
 * that LocalCache and PreferenceUtils read the same UserInfo preferences. A third checks that an
 * error code and a failed connection both reach their callbacks.
 */
package com.lormevio.apiservice;

import android.os.Looper;

import com.google.gson.Gson;
import com.lormevio.common.CacheManager;
import com.lormevio.data.*;
import com.lormevio.nets.NetClient;
import com.lormevio.retrofit.RetrofitClient;
import com.lormevio.retrofit.callback.ApiCallback;
import com.lormevio.retrofit.model.HttpResults;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.stub.BackendStub;
import com.lormevio.utils.AppConfig;
import com.lormevio.utils.LocalCache;
import com.lormevio.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The API services against the backend stand-in, and the cache, preference and error-code rules. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    /**
     * MOBILE logs in with a password. MOBILE_NO_PWD logs in by SMS code and then sets a first
     * password. CITY is the city code most calls pass.
     */
    private static final String MOBILE = "13800000001", MOBILE_NO_PWD = "13800000002", CITY = "110100";
    private BackendStub stub;

    @Before
    public void setUp() throws Exception {
        // Started fresh for each test and stopped in tearDown.
        stub = BackendStub.start(0);
        PreferenceUtils.putString("API_BASE_URL", stub.baseUrl());
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private static <S> S api(Class<S> service) {
        return RetrofitClient.getInstance().create(service);
    }

    /**
     * Uses password login when sms is null and SMS login otherwise. It stores the returned
     * accessToken, the value PreferenceUtils.isLoggedIn checks.
     */
    private static Observable<HttpResults<UserInfoModel>> login(String mobile, String pwd, String sms) {
        return api(UserApiService.class).loginWithPwd(mobile, pwd, null, sms == null ? "pwd" : "sms", sms, null, null, null, null, null, null, null, null)
                .doOnNext(r -> PreferenceUtils.putString("accessToken", r.results.accessToken));
    }

    /**
     * Polls at most 250 times, idling the main looper and sleeping 20 ms each time, so it gives up
     * silently after about 5 s. The caller's assertions then report the miss.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void everyCallAnswersItsModel() throws Exception {
        ApiService gjj = api(ApiService.class);
        HomeApiService home = api(HomeApiService.class);
        ServeApiService serve = api(ServeApiService.class);
        LoanApiService loan = api(LoanApiService.class);
        UserApiService user = api(UserApiService.class);
        Map<String, String> fund = Map.of("city", "440100", "clogintype", "1", "account", "440100998877", "pwd", "654321");
        // The calls run in list order. The login comes first so its token is stored before the
        // rest. The SMS send for MOBILE_NO_PWD runs before the deferred login, which reads the
        // code recorded under sms:<mobile> only when subscribed. initializePwd follows that login.
        for (Observable<? extends HttpResults<?>> call : Arrays.asList(login(MOBILE, "abc123", null),
                gjj.getPaymentOrders(1, 10), gjj.deletePaymentOrder("R1001"), gjj.getCityList(""),
                gjj.getMaintainNotification(CITY, 0, "add"), gjj.getPaymentBanners(0), gjj.getSupportOrgs(""),
                gjj.getGuideDetails(1), gjj.getAgentBranches(CITY, "116.4", "39.9", 0), gjj.getGuideLoan(0),
                home.getHomeEntryData(0), home.getLoanCreditCardData(0), home.getHotNewsData(""), home.getBannerData(0),
                home.getDetailBanner(CITY, "110012345678", "0"), home.getDetailAdervertisement("北京"),
                home.getHomeAdvertisment("0"), home.getMoreService("0", null),
                serve.getServiceBanner(CITY), serve.getServiceEntry(CITY), serve.getServiceAround(CITY),
                serve.getPolicyForum(CITY, "北京"), serve.getAllAroundService(CITY),
                loan.getUserSound(), loan.getApplyNumber(), loan.getHelpUrl(),
                user.getLoginLogic(MOBILE), user.getSendYzm(MOBILE, "0"), user.getSendFromImg(MOBILE, "0", null),
                user.getSendYzm(MOBILE, "0", "1"), user.getUserInfo(""), user.getUserAccountInfo(""), user.forgetPwd(MOBILE, "1"),
                user.accountPreLogin(fund), user.changePwd("abc123", "abc456"), user.resetPwd("abc123", MOBILE), user.getSendYzm(MOBILE_NO_PWD, "0"),
                Observable.defer(() -> login(MOBILE_NO_PWD, "", stub.codes.get("sms:" + MOBILE_NO_PWD))), user.initializePwd("abc789"))) {
            HttpResults<?> result = call.blockingFirst();
            assertEquals(result.desc, 1, result.code);
            // A model that serialises to {} was not filled by the response, unless the call's
            // model type is EmptyModel.
            assertTrue(result.desc, result.results instanceof EmptyModel || !"{}".equals(new Gson().toJson(result.results)));
        }
        // These two calls return a raw body rather than HttpResults, so the code field is read
        // from the JSON text.
        assertEquals(1, new JSONObject(gjj.getLoginConfig(CITY, 0).execute().body().string()).getInt("code"));
        assertEquals(1, new JSONObject(user.submitAddAccount(fund).execute().body().string()).getInt("code"));
    }

    @Test
    public void cacheLifetimeAndPreferences() throws Exception {
        CacheManager cache = CacheManager.getInstance();
        // SPLASH gets a lifetime of 1 and must be gone after the 1100 ms sleep, while KEEP, stored
        // with no lifetime, must remain.
        cache.put("SPLASH", "a", 1);
        cache.put("KEEP", "b");
        assertEquals("a", cache.get("SPLASH"));
        Thread.sleep(1100);
        assertNull(cache.get("SPLASH"));
        assertEquals("b", cache.get("KEEP"));
        // Both writes go through LocalCache and both reads through PreferenceUtils, proving they
        // share one store.
        LocalCache.put("PARAMS_USER_CITY", "北京");
        assertEquals("北京", PreferenceUtils.getCityName());
        LocalCache.getPreferences("UserInfo").edit().putString("LOAN_PAGE_INFO_URL", "http://loan.example/").apply();
        assertEquals("http://loan.example/", PreferenceUtils.getString("LOAN_PAGE_INFO_URL"));
    }

    @Test
    public void errorCodesReachCallbacks() throws Exception {
        List<Integer> got = new ArrayList<>();
        // The Retrofit callback and the first NetClient request both hit the user-data endpoint
        // while the stub runs, and each must report 9009.
        api(UserApiService.class).getUserInfo("").compose(RxSchedulers.<GjjUserInfo>applySchedulers())
                .subscribe(new ApiCallback<GjjUserInfo>() {
                    @Override
                    public void onSuccess(GjjUserInfo data, String desc) {
                    }

                    @Override
                    public void onError(int code, String desc) {
                        got.add(code);
                    }
                });
        String url = AppConfig.getInstance().getUserDataUrl();
        NetClient.request(RuntimeEnvironment.getApplication(), url, null, m -> got.add(m.getCode()));
        // The two answers arrive asynchronously. Both are 9009, so their order in got does not
        // matter.
        waitFor(() -> got.size() == 2);
        // With the stub stopped the third request cannot connect, which NetClient must report as
        // -1, the last entry expected.
        stub.stop();
        NetClient.request(RuntimeEnvironment.getApplication(), url, null, m -> got.add(m.getCode()));
        waitFor(() -> got.size() == 3);
        assertEquals(Arrays.asList(9009, 9009, -1), got);
    }
}
