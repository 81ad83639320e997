/*
 * Starts MainActivity through ShareTest.startMain and looks up a card fragment by class. The ad
 * test waits until the image view is tagged success. It then checks that cancelling the dialog
 * starts nothing and confirming starts an ACTION_VIEW for the link. The topic test first teaches
 * the package manager only a browser for the web address and then registers the other app's topic
 * screen. Each time it checks which intent the same enter button starts.
 */
package cc.raltanix.backtopast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.widget.TextView;

import cc.raltanix.backtopast.ui.main.MainActivity;
import cc.raltanix.backtopast.ui.main.fragment.HomePageAdFragment;
import cc.raltanix.backtopast.ui.main.fragment.HomePageTopicFragment;
import cc.raltanix.backtopast.utils.imageloader.HchImageView;
import cc.raltanix.backtopast.view.VerticalImageSpan;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Ad card (confirm, then open the link) and topic card (enter topic, type icon). */
public class CardActionsTest extends AppTestBase {

    @Test
    public void adImageOpensItsLinkOnlyAfterConfirming() throws Exception {
        MainActivity main = ShareTest.startMain(4);
        final HchImageView image = (HchImageView) card(main, HomePageAdFragment.class).getView()
                .findViewById(R.id.homepage_ad_hchimageview);
        // The image is tapped only once the loader has tagged its view success.
        waitFor(() -> "success".equals(image.getImageHolder().imageView.getTag()));
        image.getImageHolder().imageView.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets the dialog's click handling finish before started activities are read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity also takes the intent it returns off the queue, so the later read
        // sees only what the confirm started.
        assertNull(shadowOf(main).getNextStartedActivity());
        image.getImageHolder().imageView.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/", opened.getDataString());
    }

    @Test
    public void enterTopicOpensTheOtherAppOrElseItsWebPage() throws Exception {
        MainActivity main = ShareTest.startMain(3);
        HomePageTopicFragment card = card(main, HomePageTopicFragment.class);
        TextView title = (TextView) card.getView().findViewById(R.id.tv_topic_name);
        // Exactly one image span in the title means the topic carries one type marker.
        assertEquals(1, ((Spanned) title.getText()).getSpans(0, title.length(), VerticalImageSpan.class).length);

        // the other app is not installed: its web page opens in a browser
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/app/go.php"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        // The resolve entry answers only this web intent; the app's own intent still resolves to
        // nothing at this point.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        card.getView().findViewById(R.id.btn_topic_enter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());

        // installed: its topic screen opens with the topic
        ComponentName topicScreen = new ComponentName("cc.raltanix.app", "cc.raltanix.app.ui.topic.thread.TopicDetailsActivity");
        // Once this component exists, the same button starts the explicit intent. It is read
        // without idling, so it is started within the click.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(topicScreen);
        card.getView().findViewById(R.id.btn_topic_enter).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(topicScreen, opened.getComponent());
        // 1004 is the topic's id in the feed data.
        assertEquals("1004", opened.getStringExtra("topic_id"));
    }
}
