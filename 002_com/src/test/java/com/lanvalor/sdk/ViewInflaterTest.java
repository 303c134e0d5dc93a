package com.lanvalor.sdk;

import static org.junit.Assert.assertEquals;

import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class ViewInflaterTest {

    @Test
    public void everyTemplateAttributeAppliesAlongsideAnIntegerVisibility() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader("<LinearLayout android:id=\"@+id/root\">"
                + "<TextView android:id=\"@+id/label\" android:visibility=\"0\" android:alpha=\"0.5\""
                + " android:rotation=\"90\" android:textColorHighlight=\"#FF112233\" android:text=\"Hi\"/>"
                + "</LinearLayout>"));
        ViewInflater inflater = new ViewInflater(1f);

        ViewGroup root = inflater.inflate(parser, new LinearLayout(RuntimeEnvironment.getApplication()),
                RuntimeEnvironment.getApplication());
        TextView label = root.findViewById(inflater.viewIds.get("@id/label"));
        assertEquals(View.INVISIBLE, label.getVisibility());
        assertEquals(0.5f, label.getAlpha(), 0f);
        assertEquals(90f, label.getRotation(), 0f);
        assertEquals(0xFF112233, label.getHighlightColor());
        assertEquals("Hi", label.getText().toString());
    }
}
