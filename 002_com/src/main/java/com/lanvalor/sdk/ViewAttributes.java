/*
 * Applies a string map of layout-style attributes to an existing View at runtime, parsing dp, px
 * and color strings itself. applyAttributes handles view-wide keys, including a rounded, shadowed
 * or pressable background built from a slash-separated "ymdrawable" value, then passes the same
 * map to applyTextAttributes when the view is a TextView. Parse errors are not caught in
 * applyAttributes, so a bad number or color throws out of the call and any attributes not yet
 * reached are not applied.
 */
package com.lanvalor.sdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvalor.sdk.util.YMLogger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class ViewAttributes {

    /**
     * Keys without a "ym:" or "android:" prefix are treated as "android:" keys, so "alpha" and
     * "android:alpha" behave the same. HashMap iteration order is unspecified, so two keys that
     * normalise to one name have no fixed winner; keys that match no branch are ignored.
     */
    public static void applyAttributes(View view, HashMap<String, String> attributes, float density, final Context appContext) throws NoSuchFieldException, IllegalAccessException {
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith("ym:") && !key.startsWith("android:")) {
                key = "android:" + key;
            }
            String value = entry.getValue();

            if (key.equals("android:background") || key.equals("android:backgroundColor")) {
                if (value.startsWith("ymdrawable"))
				//style=background:"ymdrawable / border_width / border_radius / border_color / border_highlight_color / fill_color / highlight_fill_color / shadow_color"
                {
                    // A value with no slash keeps "ymdrawable" as token 0, which parseDimension
                    // rejects with NumberFormatException. Example: "ymdrawable/2dp/4dp/#FF000000"
                    // gives three tokens, so at density 2 the stroke is 4 px, the radius 8 px and
                    // the border black, with a transparent fill and the shadowed branch.
                    String drawableInfo = value.substring(value.indexOf("/") + 1);
                    String[] tokens = drawableInfo.split("/");

                    int strokeWidth = 1;
                    if (tokens.length > 0) {
                        strokeWidth = parseDimension(tokens[0], density);
                    }

                    // [top-left-x,top-left-y,top-right-x,top-right-y,bottom-right-x,bottom-right-y,bottom-left-x,bottom-left-y]
                    int r = 8;
                    // The default radius of 8 is raw pixels, not scaled by density; one token sets
                    // all eight entries, so every corner gets the same x and y radius.
                    if (tokens.length > 1) {
                        r = parseDimension(tokens[1], density);
                    }
                    float[] outerR = new float[]{r, r, r, r, r, r, r, r};

                    // Alpha 00 makes the default stroke invisible unless token 2 gives a color;
                    // the highlight border falls back to whichever border was chosen.
                    int borderColor = Color.parseColor("#00FF0000");
                    if (tokens.length > 2) {
                        borderColor = Color.parseColor(tokens[2]);
                    }
                    int borderHighlightColor = borderColor;
                    if (tokens.length > 3) {
                        borderHighlightColor = Color.parseColor(tokens[3]);
                    }

                    int fillColor = Color.TRANSPARENT;
                    if (tokens.length > 4) {
                        fillColor = Color.parseColor(tokens[4]);
                    }
                    // Four equal stops make the shader paint a flat color; the highlight colors
                    // from tokens 3 and 5 are used only by the pressed-state branch.
                    final int[] fillColors = new int[]{fillColor, fillColor, fillColor, fillColor};
                    int highlightFillColor = fillColor;
                    if (tokens.length > 5) {
                        highlightFillColor = Color.parseColor(tokens[5]);
                    }

                    // Shadow offset in pixels: density 1.5 gives (int) 4.5 = 4, density 2 gives 4,
                    // density 3 gives 6 and density 1 gives 2.
                    int shadowSize = (density == 1.5) ? (int) (3 * density) : (int) (2 * density);
                    // The positions must match the four-entry color arrays; with equal colors no
                    // gradient shows.
                    final float[] positions = {0.0f, 0.5f, 0.5f, 1.0f};
                    int shadowColor = Color.parseColor("#FFC3C3C3");
                    if (tokens.length > 6) {
                        shadowColor = Color.parseColor(tokens[6]);
                    }
                    int[] shadowColors = new int[]{shadowColor, shadowColor, shadowColor, shadowColor};

                    // More than seven tokens: a pressed-state background instead of the shadowed one
                    if (tokens.length > 7) {
                        // The eighth token's text is never read; its presence alone selects this
                        // branch.
                        StateListDrawable sld = new StateListDrawable();
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setShape(GradientDrawable.RECTANGLE);
                        drawable.setCornerRadii(outerR);
                        drawable.setStroke(strokeWidth, borderColor);
                        drawable.setColor(fillColor);
                        GradientDrawable highlightDrawable = new GradientDrawable();
                        highlightDrawable.setShape(GradientDrawable.RECTANGLE);
                        highlightDrawable.setCornerRadii(outerR);
                        highlightDrawable.setStroke(strokeWidth, borderHighlightColor);
                        highlightDrawable.setColor(highlightFillColor);
                        // StateListDrawable uses the first entry that matches and WILD_CARD
                        // matches every state, so the pressed entry must be added first or it
                        // would never show.
                        sld.addState(new int[]{android.R.attr.state_pressed}, highlightDrawable);
                        sld.addState(StateSet.WILD_CARD, drawable);
                        view.setBackgroundDrawable(sld);
                    } else {
                        // Both layers share one shape with no inner cutout, so shadow and fill
                        // have identical rounded outlines.
                        RoundRectShape rss = new RoundRectShape(outerR, null, null);

                        ShapeDrawable shadow = new ShapeDrawable(rss);
                        // The shader is rebuilt for each new layer size so the gradient spans the
                        // drawable's full height.
                        shadow.setShaderFactory(new ShapeDrawable.ShaderFactory() {
                            @Override
                            public Shader resize(int width, int height) {
                                return new LinearGradient(0, 0, 0, height, shadowColors,
                                        positions, Shader.TileMode.REPEAT);
                            }
                        });
                        ShapeDrawable fill = new ShapeDrawable(rss);
                        fill.setShaderFactory(new ShapeDrawable.ShaderFactory() {
                            @Override
                            public Shader resize(int width, int height) {
                                return new LinearGradient(0, 0, 0, height, fillColors,
                                        positions, Shader.TileMode.REPEAT);
                            }
                        });
                        LayerDrawable drawable = new LayerDrawable(new Drawable[]{shadow, fill});
                        // Shadow is inset from left and top, fill from right and bottom; at
                        // shadowSize 4 the shadow shows as a 4 px band along the right and bottom
                        // edges.
                        drawable.setLayerInset(0, shadowSize, shadowSize, 0, 0);
                        drawable.setLayerInset(1, 0, 0, shadowSize, shadowSize);
                        view.setBackgroundDrawable(drawable);
                    }
                } else {
                    // The value must be a color Color.parseColor accepts, such as "#RRGGBB" or
                    // "#AARRGGBB", or IllegalArgumentException ends the call.
                    view.setBackgroundColor(Color.parseColor(value));
                }
            } else if (key.equals("android:clickable")) {
                view.setClickable(parseBoolean(value));
            } else if (key.equals("android:alpha")) {
                float fValue = Float.parseFloat(value);
                view.setAlpha(fValue);
            } else if (key.equals("android:rotation")) {
                float fValue = Float.parseFloat(value);
                view.setRotation(fValue);
            } else if (key.equals("android:translationX")) {
                // Units follow parseDimension: "10dp" at density 2 moves the view 20 px.
                float x = parseDimension(value, density);
                view.setTranslationX(x);
            } else if (key.equals("android:translationY")) {
                float y = parseDimension(value, density);
                view.setTranslationY(y);
            } else if (key.equals("android:width")) {
                int width = parseDimension(value, density);
                // Edits the current LayoutParams in place, so the view must already have params;
                // match_parent and wrap_content pass through as their constants.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = width;
                view.setLayoutParams(params);
            } else if (key.equals("android:height")) {
                int height = parseDimension(value, density);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = height;
                view.setLayoutParams(params);
            } else if (key.equals("android:visibility")) {
                // "visible" and "invisible" match exactly; anything else must be an integer, where
                // 0 gives INVISIBLE and every other number VISIBLE, and text such as "gone" throws
                // NumberFormatException.
                if (value.equals("invisible")) {
                    view.setVisibility(View.INVISIBLE);
                } else if (value.equals("visible")) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    int intVal = Integer.parseInt(value);
                    view.setVisibility(intVal == 0 ? View.INVISIBLE : View.VISIBLE);
                }
            }
        }

        // Text keys are handled in a second pass over the same map, for TextView and its
        // subclasses only.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            applyTextAttributes(textView, attributes, appContext);
        }
    }

    /**
     * Style, family and custom font are collected over the whole loop and turned into one Typeface
     * at the end, since a Typeface needs family and style together and map order is not fixed;
     * other keys take effect as they are met.
     */
    private static void applyTextAttributes(TextView textView, HashMap<String, String> attributes, final Context appContext) throws NoSuchFieldException, IllegalAccessException {
        String familyName = null;
        int textStyle = Typeface.NORMAL;
        String customFontName = null;

        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            if (!key.startsWith("ym:") && !key.startsWith("android:")) {
                key = "android:" + key;
            }
            try {
                if (key.equals("android:gravity")) {
                    int gravity = 0x0;
                    // Each "|"-separated name is trimmed, upper-cased and looked up as a public
                    // static field of Gravity, then OR'd in, so "center_vertical|left" gives
                    // CENTER_VERTICAL | LEFT. An unknown name throws NoSuchFieldException, logged
                    // and rethrown below, which skips later keys and the typeface step.
                    String[] tokens = value.split("\\|");
                    for (String token : tokens) {
                        Field gravityField;
                        gravityField = Gravity.class.getField(token.trim().toUpperCase(Locale.US));
                        int g = gravityField.getInt(null);
                        gravity = gravity | g;
                    }
                    textView.setGravity(gravity);
                } else if (key.equals("android:textColor")) {
                    textView.setTextColor(Color.parseColor(value));
                } else if (key.equals("android:textColorHighlight")) {
                    textView.setHighlightColor(Color.parseColor(value));
                } else if (key.equals("android:textStyle")) {
                    textStyle = parseTextStyle(value);
                } else if (key.equals("android:fontFamily")) {
                    familyName = value;
                } else if (key.equals("android:text")) {
                    value = convertBreaks(value);
                    textView.setText(value);
                } else if (key.equals("android:textSize") || key.equals("android:fontSize")) {
                    // Sizes are always set in dp; when textSize, fontSize and font appear
                    // together, whichever is iterated last wins.
                    float dpSize = parseDp(value);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);
                } else if (key.equals("android:font")) {
                    // The value must split into exactly "name:size"; any other shape is ignored.
                    // The name is loaded later from the assets path fonts/<name>.ttf.
                    String[] tokens = value.split(":");
                    if (tokens.length == 2) {
                        customFontName = tokens[0].trim();
                        String customFontSize = tokens[1].trim();
                        float dpSize = parseDp(customFontSize);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dpSize);
                    }
                } else if (key.equals("android:tag") && value.equals("strike")) {
                    textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            } catch (NoSuchFieldException e) {
                YMLogger.e("ymsdk", "Invalid gravity value: " + e);
                throw e;
            } catch (IllegalAccessException e) {
                YMLogger.e("ymsdk", "Failed to get int value from gravity field: " + e);
                throw e;
            }
        }
        // Runs even without font keys, so the typeface is always replaced, then by the default
        // typeface in NORMAL style. A custom font wins over family and style, and textStyle is not
        // applied to it.
        Typeface tf;
        if (customFontName != null) {
            tf = Typeface.createFromAsset(appContext.getAssets(), "fonts/" + customFontName + ".ttf");
        } else if (familyName == null) {
            tf = Typeface.defaultFromStyle(textStyle);
        } else {
            tf = Typeface.create(familyName, textStyle);
        }
        textView.setTypeface(tf);
    }

    private static String convertBreaks(String value) {
        // replaceAll takes regexes, but these patterns contain no special characters and match
        // literally; case matters, so "<BR>" stays. Example: "a<br/>b<br />c" becomes "a\nb\nc".
        value = value.replaceAll("<br>", "\n");
        value = value.replaceAll("<br/>", "\n");
        value = value.replaceAll("<br />", "\n");
        return value;
    }


    public static Boolean parseBoolean(String value) {
        // "1" and "true" in any case give true; anything else, including null and "yes", gives
        // false.
        Boolean result = false;
        if ("1".equals(value) || "true".equalsIgnoreCase(value))
            result = true;
        return result;
    }

    public static float parseDp(String value) throws NumberFormatException {
        float floatValue;
        // Only the text before the first "dp" is parsed, so "12dp", "12 dp" and a bare "12" all
        // give 12, while "12sp" throws NumberFormatException.
        int dpIdx = value.indexOf("dp");
        if (dpIdx != -1) {
            String floatStr = value.substring(0, dpIdx).trim();
            floatValue = Float.parseFloat(floatStr);
        } else {
            floatValue = Float.parseFloat(value);
        }
        return floatValue;
    }

    public static int parseTextStyle(String value) {
        // Matching is exact and case-sensitive; "boldItalics" selects bold italic, and anything
        // unrecognised, such as "Bold", gives NORMAL.
        if (value.equals("bold")) {
            return android.graphics.Typeface.BOLD;
        } else if (value.equals("italic")) {
            return android.graphics.Typeface.ITALIC;
        } else if (value.equals("boldItalics")) {
            return android.graphics.Typeface.BOLD_ITALIC;
        } else {
            return android.graphics.Typeface.NORMAL;
        }
    }

    /**
     * Returns pixels, or the negative MATCH_PARENT/WRAP_CONTENT constants. At density 2, "10dp"
     * gives 20 and "10px" or a bare "10" gives 10 unscaled.
     */
    public static int parseDimension(String value, float density) throws NumberFormatException {
        if (value.equals("match_parent")) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (value.equals("wrap_content")) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Both margin names give 16 dp, e.g. 24 px at density 1.5; any other resource reference
        // fails in parseFloat below.
        if (value.contentEquals("@dimen/activity_horizontal_margin")) {
            return Math.round(16 * density);
        }
        if (value.contentEquals("@dimen/activity_vertical_margin")) {
            return Math.round(16 * density);
        }

        float number;
        String numberStr;
        int unitIdx = value.indexOf("dp");
        // "dp" is checked before "px"; the scaled value is rounded, so "1.5dp" at density 3 gives
        // 4.5, rounded to 5.
        if (unitIdx != -1) {
            numberStr = value.substring(0, unitIdx).trim();
            number = Float.parseFloat(numberStr);
            return Math.round(density * number);
        }


        unitIdx = value.indexOf("px");
        if (unitIdx != -1) {
            numberStr = value.substring(0, unitIdx).trim();
            number = Float.parseFloat(numberStr);
            return Math.round(number);
        }
        return Math.round(Float.parseFloat(value));
    }
}
