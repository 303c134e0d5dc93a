/*
 * Robolectric tests that feed layout XML from a string through an XmlPullParser into
 * ViewInflater.inflate or PlacementView.load, then find the inflated views by the generated ids
 * recorded in viewIds. They check that several attributes apply together and that a template whose
 * root is not a group yields null. They also check how an AbsoluteLayout child's position and
 * width are scaled, and that a padding customization reaches only the view it names.
 */
package com.lanvalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.StringReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class ViewInflaterTest {

    /**
     * Namespace processing is off, so attributes arrive under prefixed names such as android:id
     * and the test strings need no xmlns declaration.
     */
    private static XmlPullParser parser(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));
        return parser;
    }

    @Test
    public void everyTemplateAttributeAppliesAlongsideAnIntegerVisibility() throws Exception {
        // The label carries an integer visibility next to alpha, rotation, highlight colour and
        // text; the assertions below expect every one of them to take effect.
        XmlPullParser parser = parser("<LinearLayout android:id=\"@+id/root\">"
                + "<TextView android:id=\"@+id/label\" android:visibility=\"0\" android:alpha=\"0.5\""
                + " android:rotation=\"90\" android:textColorHighlight=\"#FF112233\" android:text=\"Hi\"/>"
                + "</LinearLayout>");
        ViewInflater inflater = new ViewInflater(1f);

        ViewGroup root = inflater.inflate(parser, new LinearLayout(RuntimeEnvironment.getApplication()),
                RuntimeEnvironment.getApplication());
        // viewIds maps the @id form of each @+id declared in the template to the id given to the
        // inflated view, which is how findViewById reaches it.
        TextView label = root.findViewById(inflater.viewIds.get("@id/label"));
        assertEquals(View.INVISIBLE, label.getVisibility());
        assertEquals(0.5f, label.getAlpha(), 0f);
        assertEquals(90f, label.getRotation(), 0f);
        assertEquals(0xFF112233, label.getHighlightColor());
        assertEquals("Hi", label.getText().toString());
    }

    @Test
    public void templateWithoutAGroupInflatesToNull() throws Exception {
        // The root here is a TextView, not a group, so inflate returns null instead of a
        // ViewGroup.
        assertNull(new ViewInflater(1f).inflate(parser("<TextView android:id=\"@+id/label\"/>"),
                new LinearLayout(RuntimeEnvironment.getApplication()), RuntimeEnvironment.getApplication()));
    }

    @Test
    public void absoluteLayoutChildIsPlacedAtItsXAndYWithPixelsUnscaled() throws Exception {
        // With a factor of 2, dp values are multiplied and px values kept: layout_x 10px stays 10,
        // layout_y 20dp becomes 40, layout_width 30px stays 30.
        ViewInflater inflater = new ViewInflater(2f);
        ViewGroup root = inflater.inflate(parser("<AbsoluteLayout android:id=\"@+id/root\">"
                + "<TextView android:id=\"@+id/label\" android:layout_x=\"10px\" android:layout_y=\"20dp\""
                + " android:layout_width=\"30px\"/></AbsoluteLayout>"),
                new LinearLayout(RuntimeEnvironment.getApplication()), RuntimeEnvironment.getApplication());
        // The cast holds only because the child got AbsoluteLayout.LayoutParams from the group it
        // was inflated into.
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) root.findViewById(inflater.viewIds.get("@id/label")).getLayoutParams();
        assertEquals(10, params.x);
        assertEquals(40, params.y);
        assertEquals(30, params.width);
    }

    @Test
    public void zeroPaddingCustomizationClearsOnlyTheViewItNames() throws Exception {
        LinearLayout container = new LinearLayout(RuntimeEnvironment.getApplication());
        PlacementView placement = new PlacementView("p1", container);
        // The customization is keyed by the label's @id and sets ym:padding to 0; the JSON uses
        // unquoted and single-quoted names, which org.json accepts.
        placement.load(new JSONObject("{placement_id: p1, ads: [], customizations: [{'@id/label': {'ym:padding': 0}}]}"), container,
                parser("<LinearLayout android:id=\"@+id/root\" android:paddingLeft=\"5\"><TextView android:id=\"@+id/label\""
                        + " android:paddingLeft=\"4\" android:layout_marginLeft=\"3\"/></LinearLayout>"),
                RuntimeEnvironment.getApplication(), 1f);
        View label = container.findViewById(placement.viewIds.get("@id/label"));
        assertEquals(0, label.getPaddingLeft());
        // The label's left margin of 3 is expected to end up 0 as well, while the root keeps its
        // paddingLeft of 5.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) label.getLayoutParams()).leftMargin);
        assertEquals(5, placement.rootView.getPaddingLeft());
    }
}
