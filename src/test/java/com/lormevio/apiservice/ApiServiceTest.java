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

/** J25 against the backend stand-in, and the rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    private static final String M1 = "13800000001", M2 = "13800000002", C = "110100";
    private BackendStub stub;

    @Before
    public void setUp() throws Exception {
        stub = BackendStub.start(0);
        PreferenceUtils.putString("API_BASE_URL", stub.baseUrl());
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private static <S> S api(Class<S> s) {
        return RetrofitClient.getInstance().create(s);
    }

    private static Observable<HttpResults<UserInfoModel>> login(String mobile, String pwd, String sms) {
        return api(UserApiService.class).loginWithPwd(mobile, pwd, null, sms == null ? "pwd" : "sms", sms, null, null, null, null, null, null, null, null)
                .doOnNext(r -> PreferenceUtils.putString("accessToken", r.results.accessToken));
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void everyCallAnswersItsModel() throws Exception {
        ApiService a = api(ApiService.class);
        HomeApiService h = api(HomeApiService.class);
        ServeApiService s = api(ServeApiService.class);
        LoanApiService l = api(LoanApiService.class);
        UserApiService u = api(UserApiService.class);
        Map<String, String> fund = Map.of("city", "440100", "clogintype", "1", "account", "440100998877", "pwd", "654321");
        for (Observable<? extends HttpResults<?>> call : Arrays.asList(login(M1, "abc123", null),
                a.getPaymentOrders(1, 10), a.deletePaymentOrder("R1001"), a.getCityList(""),
                a.getMaintainNotification(C, 0, "add"), a.getPaymentBanners(0), a.getSupportOrgs(""),
                a.getGuideDetails(1), a.getAgentBranches(C, "116.4", "39.9", 0), a.getGuideLoan(0),
                h.getHomeEntryData(0), h.getLoanCreditCardData(0), h.getHotNewsData(""), h.getBannerData(0),
                h.getDetailBanner(C, "110012345678", "0"), h.getDetailAdervertisement("北京"),
                h.getHomeAdvertisment("0"), h.getMoreService("0", null),
                s.getServiceBanner(C), s.getServiceEntry(C), s.getServiceAround(C),
                s.getPolicyForum(C, "北京"), s.getAllAroundService(C),
                l.getUserSound(), l.getApplyNumber(), l.getHelpUrl(),
                u.getLoginLogic(M1), u.getSendYzm(M1, "0"), u.getSendFromImg(M1, "0", null),
                u.getSendYzm(M1, "0", "1"), u.getUserInfo(""), u.getUserAccountInfo(""), u.forgetPwd(M1, "1"),
                u.accountPreLogin(fund), u.changePwd("abc123", "abc456"), u.resetPwd("abc123", M1), u.getSendYzm(M2, "0"),
                Observable.defer(() -> login(M2, "", stub.codes.get("sms:" + M2))), u.initializePwd("abc789"))) {
            HttpResults<?> r = call.blockingFirst();
            assertEquals(r.desc, 1, r.code);
            assertTrue(r.desc, r.results instanceof EmptyModel || !"{}".equals(new Gson().toJson(r.results)));
        }
        assertEquals(1, new JSONObject(a.getLoginConfig(C, 0).execute().body().string()).getInt("code"));
        assertEquals(1, new JSONObject(u.submitAddAccount(fund).execute().body().string()).getInt("code"));
    }

    @Test
    public void cacheLifetimeAndPreferences() throws Exception {
        CacheManager cache = CacheManager.getInstance();
        cache.put("SPLASH", "a", 1);
        cache.put("KEEP", "b");
        assertEquals("a", cache.get("SPLASH"));
        Thread.sleep(1100);
        assertNull(cache.get("SPLASH"));
        assertEquals("b", cache.get("KEEP"));
        LocalCache.put("PARAMS_USER_CITY", "北京");
        assertEquals("北京", PreferenceUtils.getCityName());
        LocalCache.getPreferences("UserInfo").edit().putString("LOAN_PAGE_INFO_URL", "http://loan.example/").apply();
        assertEquals("http://loan.example/", PreferenceUtils.getString("LOAN_PAGE_INFO_URL"));
    }

    @Test
    public void errorCodesReachCallbacks() throws Exception {
        List<Integer> got = new ArrayList<>();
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
        waitFor(() -> got.size() == 2);
        stub.stop();
        NetClient.request(RuntimeEnvironment.getApplication(), url, null, m -> got.add(m.getCode()));
        waitFor(() -> got.size() == 3);
        assertEquals(Arrays.asList(9009, 9009, -1), got);
    }
}
