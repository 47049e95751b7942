// Stand-in for the crash report server (reports.example/report/crash): keeps the reports that the app's ACRA sender
// (framework.feature.errorreporting.AcraSender) posts as the multipart/form parameter "report" (JSON).
package standin;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class CrashApi {

    private final List<JsonObject> reports = new ArrayList<>();

    CrashApi(ApiServer api) {
        api.route("report/crash", false, this::report);
    }

    /** the reports received, oldest first */
    public synchronized List<JsonObject> getReports() {
        return new ArrayList<>(reports);
    }

    private synchronized JsonObject report(Call call) throws ApiServer.Failure {
        JsonObject report;
        try {
            report = JsonParser.parseString(call.require("report")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiServer.Failure(400, "BadRequestException", "report is not a JSON object");
        }
        if (!report.has("stacktrace") || !report.has("appversion")) {
            throw new ApiServer.Failure(400, "BadRequestException", "report needs stacktrace and appversion");
        }
        reports.add(report);
        return new JsonObject();
    }
}
