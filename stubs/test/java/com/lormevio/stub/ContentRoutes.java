// Backend stand-in (test scope): the ContentRoutes endpoints of the backend stand-in BackendStub.
package com.lormevio.stub;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import static com.lormevio.stub.BackendStub.obj;
import static com.lormevio.stub.BackendStub.str;

/**
 * Backend stand-in: the content calls of HomeApiService, ServeApiService and LoanApiService, served
 * from the data.json lists (filtered by the request, see BackendStub.filter).
 */
final class ContentRoutes {
    private ContentRoutes() {
    }

    static void register(BackendStub s) {
        s.content("/gjj/homeEntry.go", "config.indexbanner=homeEntries");
        s.content("/gjj/indexHarvest.go", "config.loanidnex=loans", "config.creditidnex=cards",
                "config.gonggao.title=cardNoticeTitle", "config.gonggao.data=cardNotices");
        s.content("/gjj/gonggaoIndex.go", "data=news");
        s.content("/gjj/IndexAdvertisement.go", "config.advertiseindex=homeBanners");
        s.content("/gjj/advertisementNew.go", "banner=detailBanners");
        s.content("/gjj/detailLoanConfig.go", "title=detailLoanTitle", "loanidnex=detailLoans");
        s.content("/gjj/shootAdvertisement.go", "data=homeAds");
        s.content("/gjj/getAllServicesUiConfig.go", "entrys=serviceGroups");

        s.content("/service/getBanner.go", "banner=serviceBanners");
        s.content("/service/getQuickEntry.go", "quickentry=quickEntries");
        s.content("/service/getAroundService.go", "aroundservice=aroundServices");
        s.content("/service/getAllAroundService.go", "aroundservice=aroundServices");
        s.content("/service/getArticel.go", "community=forum", "gonggao=news");

        s.content("/loan/getUserSound.go", "data=userSound");
        // Each user who opens the application page counts once as an applicant.
        Set<String> applied = new HashSet<>();
        s.route("/loan/getApplyNumber.go", r -> s.ok(obj("count",
                s.data.get("helpLoanApplicants").getAsInt() + applied.size())));
        s.route("/loan/getHelpUrl.go", r -> {
            JsonObject user = r.user();
            applied.add(str(user, "mobile"));
            return s.ok(s.data.get("helpLoan"));
        });
    }
}
