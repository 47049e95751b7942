/*
 * Turns a profile form configuration response into two lists. Static field settings are built one
 * by one from each entry of "static_fields_config". Dynamic fields are built in a single batch by
 * the shared DynamicFieldsFactory from "profile_fields". Both lists start empty and are only ever
 * appended to, so callers read them through the getters after handleSuccess. A missing section
 * leaves its list empty.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.DynamicFields.DynamicField;
import mobi.ixtevan.raylibrary.object.StaticField;
import mobi.ixtevan.raylibrary.utils.DynamicFields.DynamicFieldsFactory;

public class ProfileDynamicHandler extends BaseHandler {
    private List<StaticField> staticFields = new ArrayList<>();
    private List<DynamicField> dynamicFields = new ArrayList<>();

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);

        // The key must be present and its value must be an array; otherwise no static fields are
        // added.
        if (this.response.has("static_fields_config") &&
            this.response.optJSONArray("static_fields_config") != null) {
            JSONArray array = this.response.optJSONArray("static_fields_config");
            for (int index = 0; index < array.length(); index++) {
                staticFields.add(new StaticField(array.getJSONObject(index)));
            }
        }

        if (this.response.has("profile_fields") &&
            this.response.optJSONArray("profile_fields") != null) {
            DynamicFieldsFactory factory = DynamicFieldsFactory.getInstance();
            // Inserting at index size() appends. A second successful call therefore adds to the
            // fields already held instead of replacing them.
            dynamicFields.addAll(dynamicFields.size(),
                    factory.buildDynamicFields(this.response.optJSONArray("profile_fields")));
        }
    }

    @Override
    public void handleError(JSONObject response, String code, String message) throws Exception {
        super.handleError(response, code, message);
    }

    public List<DynamicField> getDynamicFields() {
        return dynamicFields;
    }

    public List<StaticField> getStaticFields() {
        return staticFields;
    }
}
