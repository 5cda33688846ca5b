/*
 * Tests ActivityTemplateList against templates created with Phone.post on the Cloud API's
 * message_templates path. Fetching keeps only APPROVED templates and updates a saved row in place
 * on refetch. The tests also cover the details dialog and delete-all, a fetch refused for lack of
 * an access token, and attaching an image or a PDF, whose uploaded URL is stored as the template's
 * format value. Saved templates are read through db, which setUp takes from Phone.shop.
 */
package com.EvsaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.EvsaVan.DatabaseCenter.FcmMessageDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import stubs.StandIns;

/** The templates screen (ActivityTemplateList) against the Cloud API and upload stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TemplateListTest {

    private FcmMessageDataSource db;

    @Before
    public void setUp() {
        Phone.start();
        // The same mobile is used again by updatealldetail in the refused-fetch test.
        db = Phone.shop("919800000001");
    }

    /** The business creates a template at the Cloud API. */
    static void createTemplate(String business, String name, String status, String header, String body) throws Exception {
        // A null header leaves out the HEADER component. BODY is spliced in unescaped, so the body
        // must not contain quotes, and the FOOTER is fixed.
        String components = "[" + (header == null ? "" : "{\"type\":\"HEADER\",\"format\":\"" + header + "\"},")
                + "{\"type\":\"BODY\",\"text\":\"" + body + "\"},{\"type\":\"FOOTER\",\"text\":\"Shop team\"}]";
        String json = "{\"name\":\"" + name + "\",\"language\":\"en_US\",\"category\":\"MARKETING\",\"status\":\"" + status
                + "\",\"components\":" + components + "}";
        // The business id goes into the path, so each template is created under that business.
        Phone.post("https://graph.facebook.com/v18.0/" + business + "/message_templates", "BIZTOKEN", "application/json",
                json.getBytes(StandardCharsets.UTF_8));
    }

    private static String names(List<BeanTemplate> l) {
        // Sorting makes the result independent of row order, e.g. a list holding only offer gives
        // "offer".
        return l.stream().map(BeanTemplate::getName).sorted().collect(Collectors.joining(","));
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            // getView with a null convertView builds each row fresh, so rows that are not on
            // screen are found too.
            View v = list.getAdapter().getView(i, null, list);
            if (((TextView) v.findViewById(R.id.txt_whatsaname)).getText().toString().equals(name)) return v;
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void fetchKeepsApprovedTemplatesUpdatesKnownOnesShowsDetailsAndDeletesAll() throws Exception {
        createTemplate("BIZ1", "offer", "APPROVED", null, "Hello {{1}}");
        createTemplate("BIZ1", "draft", "PENDING", null, "Not yet");
        Activity screen = Robolectric.buildActivity(ActivityTemplateList.class).setup().get();
        ListView list = screen.findViewById(R.id.ListViewlast);

        screen.findViewById(R.id.img_addnumber).performClick();
        // "draft" is PENDING, so only "offer" is listed and saved.
        Phone.waitFor(() -> list.getCount() == 1);
        assertEquals("offer", names(db.getallTemplate()));

        // the business edits the template: the next fetch updates the saved row
        createTemplate("BIZ1", "offer", "APPROVED", null, "Hello {{1}}, new prices");
        screen.findViewById(R.id.img_addnumber).performClick();
        Phone.waitFor(() -> db.getallTemplate().get(0).getBODY().endsWith("new prices"));
        // The saved row is updated in place, not added a second time.
        assertEquals(1, db.getallTemplate().size());

        row(list, "offer").findViewById(R.id.imgnext).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("MARKETING", ((TextView) details.findViewById(R.id.txttmpcategory)).getText().toString());
        // The details dialog prefixes the body with "Body : ".
        assertEquals("Body : Hello {{1}}, new prices", ((TextView) details.findViewById(R.id.txttmpbody)).getText().toString());
        details.findViewById(R.id.negativeBtn).performClick();

        screen.findViewById(R.id.img_deleteall).performClick();
        // Confirming delete-all clears both the list and the saved templates.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        assertEquals(0, list.getCount());
        assertEquals(0, db.getallTemplate().size());
    }

    @Test
    public void fetchRefusedByTheCloudApiSavesNothing() {
        // An empty access token is saved for the shop, so the Cloud API refuses the fetch and the
        // screen shows its toast.
        Phone.db().updatealldetail("919800000001", "PHID1", "imei", "fcm", "Shop", "", "BIZ1"); // no access token
        Activity screen = Robolectric.buildActivity(ActivityTemplateList.class).setup().get();
        screen.findViewById(R.id.img_addnumber).performClick();
        Phone.waitFor(() -> "Template data not available.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, db.getallTemplate().size());
    }

    @Test
    public void attachingAnImageAndAPdfUploadsThemAndStoresTheirUrls() throws Exception {
        // The fourth argument is the header format (IMAGE or DOCUMENT), and the format value
        // starts empty until an upload fills it. The first argument is the id getTemplate looks
        // up.
        db.saveTemplate("11", "offer", "", "IMAGE", "", "Hello", "", "", "", "en_US", "MARKETING", "APPROVED", "", "", "");
        db.saveTemplate("12", "brochure", "", "DOCUMENT", "", "Our brochure", "", "", "", "en_US", "UTILITY", "APPROVED", "", "", "");
        Activity screen = Robolectric.buildActivity(ActivityTemplateList.class).setup().get();
        ListView list = screen.findViewById(R.id.ListViewlast);

        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shop.jpg");
        // These bytes are written to a .jpg file, and the upload must carry them unchanged.
        byte[] imageBytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        Files.write(image.toPath(), imageBytes);
        row(list, "offer").findViewById(R.id.imgupdate).performClick();
        // The picked file is handed back to the screen as the answer to the image pick.
        Phone.pickImage(screen, image);
        Phone.waitFor(() -> db.getTemplate("11").get(0).getFormatvalue().length() > 0);
        assertStoredUpload(db.getTemplate("11").get(0).getFormatvalue(), ".jpg", imageBytes);

        // the document picker answers a content Uri of the Downloads folder
        Uri pdf = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fbrochure.pdf");
        byte[] pdfBytes = "%PDF-1.4 brochure".getBytes(StandardCharsets.UTF_8);
        // Registering the stream lets the screen's ContentResolver read pdfBytes from this Uri.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(pdf, new ByteArrayInputStream(pdfBytes));
        row(list, "brochure").findViewById(R.id.imgupdate).performClick();
        // The document row starts a chooser whose wrapped intent asks for "application/pdf".
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("application/pdf", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        // Answering with the Uri as data stands for the user having picked that file.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(pdf));
        Phone.waitFor(() -> db.getTemplate("12").get(0).getFormatvalue().length() > 0);
        assertStoredUpload(db.getTemplate("12").get(0).getFormatvalue(), ".pdf", pdfBytes);
    }

    private static void assertStoredUpload(String url, String extension, byte[] bytes) {
        // The stored URL must start with the expected uploads base and end with the file's
        // extension.
        assertTrue(url, url.startsWith("https://download.example/uploads/") && url.endsWith(extension));
        // The last path segment is the key into StandIns.uploads(); for example, a URL ending
        // ".../x.pdf" is looked up as "x.pdf", and the bytes stored under it must equal those
        // written.
        assertArrayEquals(bytes, StandIns.uploads().get(url.substring(url.lastIndexOf('/') + 1)));
    }
}
