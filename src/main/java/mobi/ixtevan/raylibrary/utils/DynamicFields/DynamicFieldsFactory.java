package mobi.ixtevan.raylibrary.utils.DynamicFields;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.DynamicFields.ChooseField;
import mobi.ixtevan.raylibrary.object.DynamicFields.DynamicField;
import mobi.ixtevan.raylibrary.object.DynamicFields.DynamicFieldType;
import mobi.ixtevan.raylibrary.object.DynamicFields.ImageField;
import mobi.ixtevan.raylibrary.object.DynamicFields.LocationField;
import mobi.ixtevan.raylibrary.object.DynamicFields.RayFieldValue;
import mobi.ixtevan.raylibrary.object.DynamicFields.SelectorField;
import mobi.ixtevan.raylibrary.object.DynamicFields.TextField;

/**
 * Builds the {@link DynamicField} models of a form or profile from the server's field array.
 * <p>
 * A field entry is either the field configuration itself ({@code field_id}, {@code field_type},
 * {@code display_name}, {@code field_required}, ...), or a submitted value ({@code multi_value}, ...)
 * that wraps its configuration in {@code configuration_info}. The model class is chosen from the
 * {@code field_type} code, matching the casts done by the view factory: text, text area, number,
 * date, time and date-time fields are {@link TextField}s. Entries of a type that has no view are skipped.
 */
public class DynamicFieldsFactory {

    private static DynamicFieldsFactory dynamicFieldsFactory;

    public static DynamicFieldsFactory getInstance() {
        if (dynamicFieldsFactory == null) {
            dynamicFieldsFactory = new DynamicFieldsFactory();
        }
        return dynamicFieldsFactory;
    }

    private DynamicFieldsFactory() {
    }

    public List<DynamicField> buildDynamicFields(JSONArray jsonDynamicFields) {
        List<DynamicField> dynamicFields = new ArrayList<>();

        for (int i = 0; i < jsonDynamicFields.length(); i++) {
            JSONObject jsonField = jsonDynamicFields.optJSONObject(i);
            if (jsonField == null) {
                continue;
            }

            DynamicField dynamicField = buildDynamicField(jsonField);
            if (dynamicField != null) {
                dynamicFields.add(dynamicField);
            }
        }

        return dynamicFields;
    }

    private DynamicField buildDynamicField(JSONObject jsonField) {
        JSONObject configuration = jsonField.optJSONObject("configuration_info");
        if (configuration == null) {
            configuration = jsonField;
        }

        DynamicFieldType type = DynamicFieldType.getTypeByCode(configuration.optString("field_type"));
        if (type == null) {
            return null;
        }

        RayFieldValue value = getValue(jsonField);
        DynamicField dynamicField;

        switch (type) {
            case TEXT_FIELD:
            case TEXT_AREA:
            case NUMBER:
            case DATE:
            case TIME:
            case DATE_TIME:
                TextField textField = new TextField();
                textField.setPlaceHolder(configuration.optString("placeholder"));
                textField.setValue(value);
                dynamicField = textField;
                break;
            case SELECTOR:
                SelectorField selectorField = new SelectorField();
                JSONObject chooseField = configuration.optJSONObject("choose_field");
                if (chooseField != null && chooseField.optJSONArray("many_choose_value") != null) {
                    selectorField.setChooseField(new ChooseField(chooseField));
                }
                selectorField.setValueField(value);
                dynamicField = selectorField;
                break;
            case IMAGE:
                ImageField imageField = new ImageField();
                imageField.setMaxImages(configuration.optInt("max_image"));
                imageField.setValue(value);
                dynamicField = imageField;
                break;
            case LOCATION:
                LocationField locationField = new LocationField();
                locationField.setValue(value);
                dynamicField = locationField;
                break;
            case TITLE:
            case DESCRIPTION:
                dynamicField = new TitleField();
                break;
            default:
                return null;
        }

        dynamicField.setFieldType(type);
        dynamicField.setFieldId(configuration.optString("field_id"));
        dynamicField.setTitle(configuration.has("display_name")
                ? configuration.optString("display_name") : configuration.optString("label_name"));
        dynamicField.setRequired(configuration.optInt("field_required") == 1
                || configuration.optInt("is_required") == 1);
        dynamicField.setAdmin(configuration.optInt("admin_only") == 1);
        dynamicField.setVisibleToAll(configuration.optInt("visible_to_all") == 1);
        dynamicField.setActive(!configuration.has("is_active") || configuration.optInt("is_active") == 1);
        dynamicField.setIsStatic(false);

        return dynamicField;
    }

    /**
     * The value of a field: the entry itself when it is a submitted value wrapping its configuration,
     * otherwise the {@code value} object of the field, if any.
     */
    private RayFieldValue getValue(JSONObject jsonField) {
        JSONObject jsonValue = jsonField.has("configuration_info") ? jsonField : jsonField.optJSONObject("value");
        if (jsonValue == null || jsonValue.optJSONArray("multi_value") == null) {
            return null;
        }
        return new RayFieldValue(jsonValue);
    }
}
