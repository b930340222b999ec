package io.github.lanrano.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;

import io.github.lanrano.geometry.views.latex_view;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class web_activity_test {
    @Test
    public void markdown_link_opens_its_page_and_close_finishes() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        latex_view view = new latex_view(host);
        view.setTextType(latex_view.TEXT_MARKDOWN);
        view.setText("[page](https://example.org/a)");
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        Spanned s = (Spanned) view.getText();
        s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(view);

        Intent intent = shadowOf(host).getNextStartedActivity();
        web_activity web = Robolectric.buildActivity(web_activity.class, intent).setup().get();
        WebView web_view = web.findViewById(R.id.web_view);
        assertEquals("https://example.org/a", shadowOf(web_view).getLastLoadedUrl());
        web.findViewById(R.id.button_close).performClick();
        assertTrue(web.isFinishing());
    }
}
