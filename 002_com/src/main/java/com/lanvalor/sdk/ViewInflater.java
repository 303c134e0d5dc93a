/*
 * Builds a live Android view tree from an XML layout descriptor read with XmlPullParser. inflate
 * walks the parser events. For each start tag, createView instantiates the widget class by
 * reflection, gives it a fresh id from nextViewId, and attaches it to the current parent with
 * layout params built by applyAttributes. Container views are pushed on a stack so their children
 * nest under them, and matching end tags pop them. viewIds maps each descriptor id to its runtime
 * id, so a view named by a RelativeLayout rule must appear earlier in the descriptor than the view
 * that names it.
 */
package com.lanvalor.sdk;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvalor.sdk.util.YMLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlPullParser;

/**
 * Inflates layout descriptor and creates runtime layout objects (views)
 */

class ViewInflater {
    // view unique id (as specified in the layout descriptor) to runtime object contstant id used by the OS
    public HashMap<String, Integer> viewIds;
    /**
     * Passed to every ViewAttributes.parseDimension call and to ViewAttributes.applyAttributes for
     * descriptor sizes.
     */
    final private float density;


    /**
     * The Float is unboxed into the final field, so a null density throws at construction.
     */
    ViewInflater(Float density) {
        this.density = density;
    }

    /**
     * Returns the outermost ViewGroup of the descriptor, already added to rootView as a child, or
     * null if the descriptor holds no ViewGroup. Each call replaces viewIds with a fresh map. Any
     * exception is logged and rethrown, and views created before the failure stay attached to
     * rootView.
     */
    ViewGroup inflate(XmlPullParser parser, ViewGroup rootView, Context context) throws Exception {
        try {
            ViewGroup targetView = null;     // view that was added into rootView. equals to the root view of the inflated layout
            viewIds = new HashMap<>();

            Stack<ViewGroup> parentsStack = new Stack<>();
            int eventType;
            // Only START_TAG and END_TAG events are handled; text and other events pass through
            // without effect.
            while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                eventType = parser.getEventType();
                if (eventType == XmlPullParser.START_TAG) {
                    String viewName = parser.getName();
                    HashMap<String, String> viewData = new HashMap<>();
                    collectAttributes(parser, viewData);
                    ViewGroup currentParentView = null;
                    // The stack top is the innermost open ViewGroup. With none open, views go
                    // straight into rootView, so leaf views placed before the first container also
                    // land there.
                    if (!parentsStack.empty()) {
                        currentParentView = parentsStack.peek();
                    } else {
                        currentParentView = rootView;
                    }
                    View view = createView(viewName, viewData, viewIds, currentParentView, context);
                    // maxWidth is not turned into a layout param. Its dp value from
                    // ViewAttributes.parseDp is stored as a Float in the view's tag, and an
                    // existing non-null tag is only logged before being overwritten.
                    if (viewData.containsKey("android:maxWidth")) {
                        Float maxWidthFloat = ViewAttributes.parseDp(viewData.get("android:maxWidth"));
                        if (view.getTag() != null) {
                            YMLogger.i("ymsdk", "expected null maxWidth tag");
                        }
                        view.setTag(maxWidthFloat);
                    }

                    // strip "+" and "_" from the server id
                    String serverId = viewData.get("android:id");
                    // createView has already run at this point, so a missing id aborts after the
                    // view was attached to its parent.
                    if (serverId == null) {
                        throw new RuntimeException("Aborting parsing - missing id for view " + viewName);
                    }
                    // For example "@+id/title_text" becomes "@id/titletext". The RelativeLayout
                    // reference attributes in applyAttributes strip the same characters, so their
                    // lookups match these keys.
                    serverId = serverId.replace("+", "").replace("_","");

                    Integer runtimeId = view.getId();
                    // A duplicate descriptor id overwrites the earlier mapping, so later
                    // references resolve to the later view.
                    viewIds.put(serverId, runtimeId);
                    YMLogger.i("ymsdk", "Inflating " + viewName + " server-id:" + serverId + " . runtimeId:" + runtimeId);

                    if (view instanceof ViewGroup) {
                        // first (outmost) layout in layout descriptor works as the root view for that design
                        if (targetView == null) {
                            targetView = (ViewGroup)view;
                            Drawable layoutBackground = targetView.getBackground();
                            // Only a ColorDrawable background is copied to rootView; any other
                            // drawable type leaves rootView's background unchanged.
                            if (layoutBackground instanceof ColorDrawable) {
                                int color = ((ColorDrawable)layoutBackground).getColor();
                                rootView.setBackgroundColor(color);
                            }

                        }
                        // Each ViewGroup is pushed, the first one included, so its children nest
                        // under it.
                        parentsStack.push((ViewGroup)view);
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // The name is resolved the same way as in createView: names starting with
                    // "com.lanvalor" are used as-is, others get "android.widget." prepended.
                    String endViewName = parser.getName();
                    String longEndViewName = endViewName.startsWith("com.lanvalor")
                            ? endViewName : ("android.widget." + endViewName);
                    // An unknown name makes Class.forName throw ClassNotFoundException, which ends
                    // inflation through the catch below.
                    Class<?> endViewClass = Class.forName(longEndViewName);
                    ViewGroup parentView = parentsStack.empty() ? null : parentsStack.peek();
                    // Pops only when the stack top is exactly this class. An end tag for a leaf
                    // view leaves the stack as it is, because leaf classes never match a pushed
                    // ViewGroup's class.
                    if (parentView != null && parentView.getClass().equals(endViewClass)) {
                        parentsStack.pop();
                    }
                }
            }
            return targetView;
        }
        catch(Exception ex) {
            YMLogger.e("ymsdk", "Failed to inflate placement view: " + ex);
            throw ex;
        }
    }

    /**
     * Short names are looked up in android.widget, and names starting with com.lanvalor are taken
     * as full class names, so "TextView" loads android.widget.TextView. The class needs a public
     * constructor taking a single Context. Each failure is logged and rethrown unchanged.
     */
    private View createView(String viewName, HashMap<String,String> viewData, HashMap<String, Integer> viewIds, ViewGroup parent, Context context) throws Exception {
        try {
            String longViewName = viewName.startsWith("com.lanvalor") ? viewName : ("android.widget." + viewName);
            Class<?> clazz = Class.forName(longViewName);
            Constructor<?> constructor = clazz.getConstructor(new Class[]{Context.class});
            View view = (View)constructor.newInstance(context);
            // The id is assigned here because inflate reads it back through getId to fill viewIds.
            view.setId(nextViewId());
            // applyAttributes receives the application context, while the constructor above used
            // the caller's context.
            ViewGroup.LayoutParams layout = applyAttributes(view, viewData, viewIds, parent, context.getApplicationContext());
            // With no parent the view only gets its params, and the caller is responsible for
            // attaching it.
            if (parent != null) {
                parent.addView(view, layout);
            }
            else {
                view.setLayoutParams(layout);
            }
            return view;
        } catch (ClassNotFoundException cex) {
            YMLogger.e("ymsdk", "Invalid view name " + viewName + ". ex: " + cex.toString());
            throw cex;
        } catch (NoSuchElementException nex) {
            YMLogger.e("ymsdk", "Failed to create view object from class: " + nex);
            throw nex;
        } catch (Exception ex)
        {
            YMLogger.e("ymsdk", "Failed to create view: " + ex);
            throw ex;
        }
    }

    /**
     * Picks the params class that matches the parent container so addView accepts it. Every type
     * starts at MATCH_PARENT width and WRAP_CONTENT height, and AbsoluteLayout params also start
     * at position 0,0. instanceof matches subclasses too, so a TableLayout parent gets
     * LinearLayout params. With no parent, RelativeLayout params are used. An unlisted container
     * type returns null, after an assertion in debug mode.
     */
    private ViewGroup.LayoutParams createLayoutParams(ViewGroup vg) {
        if (vg == null) {
            return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        else if (vg instanceof LinearLayout) {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        else if (vg instanceof RelativeLayout) {
            return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        else if (vg instanceof GridLayout) {
            return new GridLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        else if (vg instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        else if (vg instanceof AbsoluteLayout) {
            return new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
        }

        else {
            if (YMSdk.getInstance().isDebugMode()) {
                YMSdk.assertCondition("Failed to construct layout params for view group", false);
            }
        }
        return null;
    }

    /**
     * Applies the attributes that belong to the layout params, the padding or a LinearLayout's
     * orientation. It removes each one it handles from viewData and hands the rest to
     * ViewAttributes.applyAttributes. Returns the filled params for createView to attach.
     */
    private ViewGroup.LayoutParams applyAttributes(View view, HashMap<String,String> viewData, HashMap<String,Integer> viewIds, ViewGroup parent, Context appContext) throws Exception {

        ViewGroup.LayoutParams layout = createLayoutParams(parent);
        // All param types built above but AbsoluteLayout's extend MarginLayoutParams.
        ViewGroup.MarginLayoutParams layoutMargins = layout instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layout : null;

        if (YMSdk.getInstance().isDebugMode()) {
            YMSdk.assertCondition("Expected non-null layout params", layout != null);
            YMSdk.assertCondition("Expected non-null margins", layoutMargins != null || layout instanceof AbsoluteLayout.LayoutParams);
        }

        // Iterating a copy lets handled attributes be removed from viewData during the loop
        // without disturbing the iterator.
        HashMap<String, String> tempViewData = new HashMap<>(viewData);

        // Padding is gathered across the loop and set once, because the map order is unspecified
        // and each absent side must default to 0.
        int paddingLeft = 0, paddingRight = 0, paddingTop = 0, paddingBottom = 0;
        for (Iterator it = tempViewData.entrySet().iterator(); it.hasNext(); ) {

            Map.Entry pairs = (Map.Entry) it.next();
            String name = (String) pairs.getKey();
            String value = (String) pairs.getValue();
            boolean recognized = true;

            try {
                if (name.equals("android:layout_width")) {
                    // Width and height accept what ViewAttributes.parseDimension accepts, scaled
                    // by density.
                    layout.width = ViewAttributes.parseDimension(value, density);
                } else if (name.equals("android:layout_height")) {
                    layout.height = ViewAttributes.parseDimension(value, density);
                } else if (name.equals("android:layout_marginLeft")) {
                    // Margins need MarginLayoutParams. With an AbsoluteLayout parent,
                    // layoutMargins is null and this access throws, which the catch below logs and
                    // rethrows.
                    layoutMargins.leftMargin = ViewAttributes.parseDimension(value, density);
                } else if (name.equals("android:layout_marginTop")) {
                    layoutMargins.topMargin = ViewAttributes.parseDimension(value, density);
                } else if (name.equals("android:layout_marginRight")) {
                    layoutMargins.rightMargin = ViewAttributes.parseDimension(value, density);
                } else if (name.equals("android:layout_marginBottom")) {
                    layoutMargins.bottomMargin = ViewAttributes.parseDimension(value, density);
                } else if (name.equals("android:layout_centerVertical")) {
                    if (YMSdk.getInstance().isDebugMode()) {
                        YMSdk.assertCondition("Expected relative layout parent", parent instanceof RelativeLayout);
                    }
                    // The cast needs RelativeLayout params, which createLayoutParams returns only
                    // for a RelativeLayout parent or no parent. Otherwise it throws, in release
                    // builds as well, and the catch below logs and rethrows.
                    RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) layout;
                    Boolean enabled = ViewAttributes.parseBoolean(value);
                    // For boolean RelativeLayout rules any non-zero subject counts as true and 0
                    // as false, so "false" clears the rule.
                    relativeLayout.addRule(RelativeLayout.CENTER_VERTICAL, enabled ? 1 : 0);
                } else if (name.equals("android:layout_centerHorizontal")) {
                    if (YMSdk.getInstance().isDebugMode()) {
                        YMSdk.assertCondition("Expected relative layout parent", parent instanceof RelativeLayout);
                    }
                    RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) layout;
                    Boolean enabled = ViewAttributes.parseBoolean(value);
                    relativeLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, enabled ? 1 : 0);
                } else if (name.equals("android:layout_alignParentLeft")) {
                    if (YMSdk.getInstance().isDebugMode()) {
                        YMSdk.assertCondition("Expected RelativeLayout parent", parent instanceof RelativeLayout);
                    }
                    RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) layout;
                    Boolean enabled = ViewAttributes.parseBoolean(value);
                    relativeLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, enabled ? 1 : 0);
                } else if (name.equals("android:layout_alignParentRight")) {
                    if (YMSdk.getInstance().isDebugMode()) {
                        YMSdk.assertCondition("Expected RelativeLayout parent", parent instanceof RelativeLayout);
                    }
                    RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) layout;
                    Boolean enabled = ViewAttributes.parseBoolean(value);
                    relativeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, enabled ? 1 : 0);
                } else if (name.equals("android:layout_alignParentTop")) {
                    if (YMSdk.getInstance().isDebugMode()) {
                        YMSdk.assertCondition("Expected RelativeLayout parent", parent instanceof RelativeLayout);
                    }
                    RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) layout;
                    Boolean enabled = ViewAttributes.parseBoolean(value);
                    relativeLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, enabled ? 1 : 0);
                } else if (name.equals("android:layout_alignParentBottom")) {
                    if (YMSdk.getInstance().isDebugMode()) {
                        YMSdk.assertCondition("Expected RelativeLayout parent", parent instanceof RelativeLayout);
                    }
                    RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) layout;
                    Boolean enabled = ViewAttributes.parseBoolean(value);
                    relativeLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, enabled ? 1 : 0);
                } else if (name.equals("android:layout_centerInParent")) {
                    if (YMSdk.getInstance().isDebugMode()) {
                        YMSdk.assertCondition("Expected RelativeLayout parent", parent instanceof RelativeLayout);
                    }
                    RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) layout;
                    Boolean enabled = ViewAttributes.parseBoolean(value);
                    relativeLayout.addRule(RelativeLayout.CENTER_IN_PARENT, enabled ? 1 : 0);
                } else if (name.equals("android:layout_toLeftOf")) {
                    if (YMSdk.getInstance().isDebugMode()) {
                        YMSdk.assertCondition("Expected RelativeLayout parent", parent instanceof RelativeLayout);
                    }
                    RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) layout;
                    // The reference is normalised the same way inflate normalises android:id, so
                    // "@+id/main_img" becomes "@id/mainimg". The target must already be in
                    // viewIds; otherwise get returns null and unboxing it for addRule throws.
                    String viewId = value.replace("_","").replace("+", "");
                    Integer leftViewId = viewIds.get(viewId);
                    relativeLayout.addRule(RelativeLayout.LEFT_OF, leftViewId);
                } else if (name.equals("android:layout_toRightOf")) {
                    if (YMSdk.getInstance().isDebugMode()) {
                        YMSdk.assertCondition("Expected RelativeLayout parent", parent instanceof RelativeLayout);
                    }
                    RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) layout;
                    String viewId = value.replace("_","").replace("+", "");
                    Integer rightViewId = viewIds.get(viewId);
                    relativeLayout.addRule(RelativeLayout.RIGHT_OF, rightViewId);
                } else if (name.equals("android:layout_below")) {
                    if (YMSdk.getInstance().isDebugMode()) {
                        YMSdk.assertCondition("Expected RelativeLayout parent", parent instanceof RelativeLayout);
                    }
                    RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) layout;
                    String viewId = value.replace("_","").replace("+", "");

                    Integer aboveId = viewIds.get(viewId);
                    // BELOW places this view under the referenced one, and ABOVE in the next
                    // branch places it over the referenced one; both need the referenced view
                    // declared earlier.
                    relativeLayout.addRule(RelativeLayout.BELOW, aboveId);
                } else if (name.equals("android:layout_above")) {
                    if (YMSdk.getInstance().isDebugMode()) {
                        YMSdk.assertCondition("Expected RelativeLayout parent", parent instanceof RelativeLayout);
                    }
                    RelativeLayout.LayoutParams relativeLayout = (RelativeLayout.LayoutParams) layout;
                    String viewId = value.replace("_","").replace("+", "");

                    Integer belowId = viewIds.get(viewId);
                    relativeLayout.addRule(RelativeLayout.ABOVE, belowId);
                } else if (name.equals("android:layout_x")) {
                    // Only valid with an AbsoluteLayout parent, because any other params type
                    // fails this cast.
                    AbsoluteLayout.LayoutParams absoluteLayout = (AbsoluteLayout.LayoutParams) layout;
                    absoluteLayout.x = ViewAttributes.parseDimension(value, density);
                } else if (name.equals("android:layout_y")) {
                    AbsoluteLayout.LayoutParams absoluteLayout = (AbsoluteLayout.LayoutParams) layout;
                    absoluteLayout.y = ViewAttributes.parseDimension(value, density);
                } else if (name.equals("android:orientation")) {
                    if (YMSdk.getInstance().isDebugMode()) {
                        YMSdk.assertCondition("Expected LinearLayout view", view instanceof LinearLayout);
                    }
                    LinearLayout linearLayout = (LinearLayout) view;
                    // Any value other than "vertical" gives HORIZONTAL.
                    int orientation = value.equals("vertical") ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;

                    linearLayout.setOrientation(orientation);
                }

                else if (layout instanceof LinearLayout.LayoutParams && name.equals("android:layout_gravity"))  {
                    // LinearLayout.LayoutParams.gravity expects an int.
                    // We need an int parameter that is or/and mask of the gravity constants for the method to work as expected.
                    // Here we get gravity attributes from Gravity class and combine them with or mask into the "gravity" variable.

                    LinearLayout.LayoutParams linearLayout = (LinearLayout.LayoutParams) layout;
                    // For example "center_vertical | left" becomes CENTER_VERTICAL | LEFT. Each
                    // token is trimmed and upper-cased with Locale.US so the device locale cannot
                    // change the field name. An unknown token throws NoSuchFieldException. For
                    // views outside a LinearLayout this attribute is left for ViewAttributes.
                    int gravity = 0;
                    // The regex escapes '|' so it splits on the literal bar; a bare '|' would be
                    // an empty alternation.
                    String[] gravityAttributes = value.split("\\|");
                    for (String attr : gravityAttributes) {
                        Field field = Gravity.class.getField(attr.trim().toUpperCase(Locale.US));
                        gravity |= field.getInt(null);
                    }
                    // Replaces any gravity already on the params rather than adding to it.
                    linearLayout.gravity = gravity;
                } else if (name.equals("android:paddingLeft")) {
                    // Padding values are only collected here and applied after the loop.
                    paddingLeft = ViewAttributes.parseDimension(value, density);
                } else if (name.equals("android:paddingTop")) {
                    paddingTop = ViewAttributes.parseDimension(value, density);
                } else if (name.equals("android:paddingRight")) {
                    paddingRight = ViewAttributes.parseDimension(value, density);
                } else if (name.equals("android:paddingBottom")) {
                    paddingBottom = ViewAttributes.parseDimension(value, density);
                }
                else if (name.equals("android:layout_weight")) {
                    LinearLayout.LayoutParams linearLayoutParms = (LinearLayout.LayoutParams) layout;
                    // Float.valueOf parses "0.5" to weight 0.5 and throws NumberFormatException on
                    // a non-numeric value. The cast needs a LinearLayout parent.
                    linearLayoutParms.weight = Float.valueOf(value);
                } else {
                    // Unrecognized attributes stay in viewData, including layout_gravity outside a
                    // LinearLayout.
                    recognized = false;
                }

                if (recognized) {
                    // Removing from viewData rather than the copy keeps handled attributes away
                    // from ViewAttributes.applyAttributes. inflate later reads android:id and
                    // android:maxWidth from this same map, so both must stay unhandled here.
                    viewData.remove(name);
                }
            }
            catch(Exception ex) {
                YMLogger.e("ymsdk", "Failed to parse view attribute: " + name + " = " + value + ". ex: " + ex);
                throw ex;
            }
        }

        // Sides not given are set to 0, which replaces any default padding the widget had.
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // remaining (unrecognized) attributes are applied to the view itself
        ViewAttributes.applyAttributes(view, viewData, density, appContext);

        return layout;
    }

    /**
     * Stores each attribute of the current start tag under its raw name. Later lookups use keys
     * such as "android:id", so the parser must return prefixed names, as XmlPullParser does with
     * namespace processing off. A repeated name keeps the last value.
     */
    private void collectAttributes(XmlPullParser parser, HashMap<String, String> viewData) {
        for (int i=0;i<parser.getAttributeCount();++i) {
            viewData.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
    }

    /**
     * Shared by all inflater instances and threads. It starts at 1 and wraps back to 1, so 0 is
     * never handed out.
     */
    private final static AtomicInteger nextViewId = new AtomicInteger(1);

    /**
     * Returns the current counter value and advances it with compareAndSet, retrying when another
     * thread changed it in between. Past 0xFFFFFF it wraps to 1, so a counter at 0xFFFFFF returns
     * 0xFFFFFF and stores 1.
     */
    private static int nextViewId() {
        for (;;) {
            final int result = nextViewId.get();
            int newValue = result + 1;
            if (newValue > 0xFFFFFF) {
                newValue = 1;   // Roll over to 1, not 0.
            }
            if (nextViewId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
