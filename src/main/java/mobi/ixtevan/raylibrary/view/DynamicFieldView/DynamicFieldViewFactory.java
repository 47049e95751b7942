/*
 * Turns a list of DynamicField models into field views, one per model and in the same order.
 * getDynamicView switches on each field's type and casts the model to the class the view needs. It
 * passes the shared edit and admin flags to each view, except title and description views, which
 * take only the model. Image views also receive the delegate, and location views are built with
 * MapActivity. One factory instance is shared through getInstance.
 */
package mobi.ixtevan.raylibrary.view.DynamicFieldView;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.raylibrary.activity.MapActivity;
import mobi.ixtevan.raylibrary.object.DynamicFields.DynamicField;
import mobi.ixtevan.raylibrary.object.DynamicFields.ImageField;
import mobi.ixtevan.raylibrary.object.DynamicFields.LocationField;
import mobi.ixtevan.raylibrary.object.DynamicFields.SelectorField;
import mobi.ixtevan.raylibrary.object.DynamicFields.TextField;
import mobi.ixtevan.raylibrary.utils.DynamicFields.TitleField;

public class DynamicFieldViewFactory {

    private static DynamicFieldViewFactory dynamicFieldViewFactory;

    /**
     * Created on the first call and reused on every later call.
     */
    public static DynamicFieldViewFactory getInstance(){
        if(dynamicFieldViewFactory == null){
            dynamicFieldViewFactory = new DynamicFieldViewFactory();
        }
        return dynamicFieldViewFactory;
    }

    private DynamicFieldViewFactory() {
    }

    public List<DynamicFieldView> getDynamicView(Context context, List<DynamicField> dynamicFieldsList,
                                                 boolean isEdit, boolean isAdmin,
                                                 RayFieldsViewDelegate rayFieldsViewDelegate){

        List<DynamicFieldView> dynamicFieldViewList = new ArrayList<>();

        for(DynamicField dynamicField : dynamicFieldsList) {
            DynamicFieldView dynamicFieldView = null;

            // The cast in each case must match the model's actual class; a mismatch throws
            // ClassCastException.
            switch (dynamicField.getFieldType()) {
                case TEXT_FIELD:
                    dynamicFieldView = (new RayTextFieldView(context, (TextField) dynamicField, isEdit, isAdmin));
                    break;
                // TEXT_FIELD, TEXT_AREA and NUMBER all use RayTextFieldView. TEXT_AREA adds one
                // true argument, and NUMBER adds false and then true.
                case TEXT_AREA:
                    dynamicFieldView =(new RayTextFieldView(context, (TextField) dynamicField, isEdit, isAdmin, true));
                    break;
                case NUMBER:
                    dynamicFieldView =(new RayTextFieldView(context, (TextField) dynamicField, isEdit, isAdmin, false, true));
                    break;
                case DATE:
                    dynamicFieldView =(new RayDateFieldView(context, (TextField) dynamicField, isEdit, isAdmin));
                    break;
                case TIME:
                    dynamicFieldView =(new RayTimeFieldView(context, (TextField) dynamicField, isEdit, isAdmin));
                    break;
                case DATE_TIME:
                    dynamicFieldView =(new RayDateTimeFieldView(context, (TextField) dynamicField, isEdit, isAdmin));
                    break;
                case SELECTOR:
                    dynamicFieldView =(new RaySelectorFieldView(context, (SelectorField) dynamicField, isEdit, isAdmin));
                    break;
                case TITLE:
                    dynamicFieldView =(new RayTitleFieldView(context, (TitleField) dynamicField));
                    break;
                case DESCRIPTION:
                    // DESCRIPTION uses the same view class as TITLE, with an extra true argument.
                    dynamicFieldView =(new RayTitleFieldView(context, (TitleField) dynamicField, true));
                    break;
                case IMAGE:
                    RayImageFieldView rayImageFieldView =
                            new RayImageFieldView(context, (ImageField) dynamicField, isEdit, isAdmin);
                    dynamicFieldView = rayImageFieldView;
                    // The delegate is assigned only when one is given; otherwise the view keeps
                    // its own value.
                    if(rayFieldsViewDelegate != null){
                        rayImageFieldView.delegate = rayFieldsViewDelegate;
                    }
                    break;
                case LOCATION:
                    // Location views receive MapActivity and a final true; DynamicFieldLayout
                    // reads a field view's activity and activityClick fields to set up the row
                    // click.
                    dynamicFieldView =(new RayLocationFieldView(context, (LocationField) dynamicField, isEdit, isAdmin, MapActivity.class,true));
                    break;
            }

            // Each model adds exactly one entry, so the output lines up index by index with the
            // input list.
            dynamicFieldViewList.add(dynamicFieldView);
        }

        return dynamicFieldViewList;
    }
}
