/*
 * Robolectric tests of the one-to-one chat screen that SHOP holds with CUSTOMER on phone id PHID1.
 * setUp resets the app and saves the shop with media permissions granted, and openChat builds the
 * screen with the extras it reads. Each test acts through view ids, then checks three things: the
 * requests recorded by StandIns (through sent), the rows stored in the app database (through rows)
 * and what the views show. Sends, uploads and downloads finish off the main thread, so
 * Phone.waitFor idles the looper until the expected state arrives, failing after 20 seconds.
 */
package com.EvsaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.EvsaVan.DatabaseCenter.FcmMessageDataSource;
import com.EvsaVan.DatabaseCenter.WhatsappMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import stubs.StandIns;

/** The personal chat (ActivityWhatsappMessagePersonal) with a customer, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PersonalChatTest {

    /**
     * SHOP is the number saved for the shop; CUSTOMER is the chat partner, and sent() checks that
     * every recorded message went to it.
     */
    private static final String SHOP = "919800000001", CUSTOMER = "919812345678";
    private FcmMessageDataSource db;

    @Before
    public void setUp() {
        Phone.start();
        // Grants the READ_MEDIA permissions and saves SHOP with phone id PHID1, token TOKEN1 and
        // business BIZ1.
        db = Phone.shop(SHOP);
    }

    private static Activity openChat() {
        // The screen takes its chat from these three extras: phone id, the customer as msgfrom and
        // the shop as msgto.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityWhatsappMessagePersonal.class)
                .putExtra("msgphid", "PHID1").putExtra("msgfrom", CUSTOMER).putExtra("msgto", SHOP);
        return Robolectric.buildActivity(ActivityWhatsappMessagePersonal.class, i).setup().get();
    }

    private void saveRow(String image, String text, String direction, String wamid, String extra3, String extra4) {
        // Fixes channel, date, numbers and phone id; the trailing empty group id keeps the row in
        // the personal chat.
        db.save_whatsapp_message("WHATSAPP", "01-Jan-2025 10:00:00 AM", image, SHOP, "PHID1", CUSTOMER, text, direction, wamid, extra3, extra4, "");
    }

    private List<WhatsappMessage> rows() {
        // The tests read index 0 as the first row saved or sent.
        return db.getmessages_from(CUSTOMER, "PHID1");
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row from its current data on every
        // call.
        return list.getAdapter().getView(position, null, list);
    }

    private static JSONObject sent(int index) throws Exception {
        // The index-th recorded send; its body is parsed only after its phone id and recipient
        // have been checked.
        Map<String, String> m = StandIns.messages().get(index);
        assertEquals("PHID1", m.get("phoneNumberId"));
        assertEquals(CUSTOMER, m.get("to"));
        return new JSONObject(m.get("body"));
    }

    @Test
    public void sendingATextRecordsItAtTheCloudApiAndStoresItOutgoing() throws Exception {
        Activity chat = openChat();
        ((EditText) chat.findViewById(R.id.edt_chatmsg)).setText("Your order is ready");
        chat.findViewById(R.id.img_sendmessage).performClick();
        // The send completes off the main thread, so the test waits for the stored row, not for
        // the click.
        Phone.waitFor(() -> rows().size() == 1);

        // The request's text field holds a JSON string whose body is the typed message.
        assertEquals("Your order is ready", new JSONObject(sent(0).getString("text")).getString("body"));
        WhatsappMessage row = rows().get(0);
        assertEquals("Your order is ready", row.getMsgtext());
        assertEquals("OUTGOING", row.getMsgextra1());
        // The stored row keeps the message id returned for the send in msgextra2.
        assertEquals(StandIns.messages().get(0).get("id"), row.getMsgextra2());
        assertEquals(1, ((ListView) chat.findViewById(R.id.ListViewlast)).getCount());
        // The input is emptied only after a successful send; compare the refused case below.
        assertEquals("", ((EditText) chat.findViewById(R.id.edt_chatmsg)).getText().toString());
    }

    @Test
    public void aTextTheCloudApiRefusesKeepsItsInputAndIsNotStored() {
        Activity chat = openChat();
        EditText input = chat.findViewById(R.id.edt_chatmsg);
        input.setText("x".repeat(4097)); // a text body takes at most 4096 characters
        chat.findViewById(R.id.img_sendmessage).performClick();
        // Waits until the dialog shown for the send has closed, that is, until the refusal has
        // been handled.
        Phone.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // All 4097 characters stay in the input, and no row is written.
        assertEquals(4097, input.getText().length());
        assertEquals(0, rows().size());
    }

    @Test
    public void sendingAnImageUploadsItPreviewsItAndSendsTheCaptionAsText() throws Exception {
        Activity chat = openChat();
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cake.jpg");
        // A small file for the picker to return; only its upload and link are checked.
        Files.write(image.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 9, 9});
        chat.findViewById(R.id.img_photos).performClick();
        Phone.pickImage(chat, image);
        // The picker's answer opens a preview dialog with its own caption field and send button.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.edt_chatmsg2) != null);

        Dialog preview = ShadowDialog.getLatestDialog();
        ((EditText) preview.findViewById(R.id.edt_chatmsg2)).setText("Your cake");
        preview.findViewById(R.id.img_sendmessage2).performClick();
        // One send gives two rows: the image first, then the caption as its own text message.
        Phone.waitFor(() -> rows().size() == 2);

        String link = new JSONObject(sent(0).getString("image")).getString("link");
        // The image goes out by link after exactly one upload is recorded.
        assertTrue(link, link.startsWith("https://download.example/uploads/") && StandIns.uploads().size() == 1);
        assertEquals("Your cake", new JSONObject(sent(1).getString("text")).getString("body"));
        // The stored image row keeps the link, not the local file.
        assertEquals(link, rows().get(0).getMsgimage());
        assertEquals("Your cake", rows().get(1).getMsgtext());
    }

    @Test
    public void templatesAreFetchedWhenNoneAreSavedThenSentWithTheirMediaAndBodyParameters() throws Exception {
        // Creates promo for BIZ1 with an IMAGE format and a body with two placeholders; nothing is
        // saved locally, so opening templates must fetch it.
        TemplateListTest.createTemplate("BIZ1", "promo", "APPROVED", "IMAGE", "Hi {{1}}, {{2}} off today");
        Activity chat = openChat();
        chat.findViewById(R.id.img_templates).performClick();
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ListView templates = ShadowDialog.getLatestDialog().findViewById(R.id.ListViewlasttmp);
        assertEquals(1, templates.getCount());

        row(templates, 0).findViewById(R.id.imgnext).performClick();
        // An image template with no image yet is refused with a toast before anything is sent.
        assertEquals("Image not available. Please attach Image.", ShadowToast.getTextOfLatestToast());

        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "promo.png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        row(templates, 0).findViewById(R.id.imgupdate).performClick();
        Phone.pickImage(chat, image);
        // imgupdate opens the picker, and the upload's link is written into the saved template's
        // formatvalue.
        Phone.waitFor(() -> db.getallTemplate().get(0).getFormatvalue().length() > 0);
        String link = db.getallTemplate().get(0).getFormatvalue();

        // The template list is read again from the latest dialog after the update.
        ListView reopened = ShadowDialog.getLatestDialog().findViewById(R.id.ListViewlasttmp);
        row(reopened, 0).findViewById(R.id.imgnext).performClick();
        Phone.waitFor(() -> rows().size() == 1);
        JSONObject template = sent(0).getJSONObject("template");
        assertEquals("promo", template.getString("name"));
        // Component 0 is the header, whose image link is the one saved above.
        JSONObject header = template.getJSONArray("components").getJSONObject(0).getJSONArray("parameters").getJSONObject(0);
        assertEquals(link, new JSONObject(header.getString("image")).getString("link"));
        // Component 1 is the body, with one parameter for each of {{1}} and {{2}}.
        assertEquals(2, template.getJSONArray("components").getJSONObject(1).getJSONArray("parameters").length());
        // Templates are stored under a readable label rather than their body text.
        assertEquals("Template : promo", rows().get(0).getMsgtext());
    }

    /** A template's TEXT header and its buttons, as fetched here, give the components that the Cloud API takes. */
    @Test
    public void fetchedTemplatesSendTheirHeaderAndButtonParameters() throws Exception {
        // Posts two templates for BIZ1: welcome has a plain TEXT header and a quick-reply button,
        // and track has {{1}} in both its header and its URL button.
        for (String t : new String[]{"\"welcome\",\"components\":[{\"type\":\"HEADER\",\"format\":\"TEXT\",\"text\":\"Welcome\"},"
                + "{\"type\":\"BODY\",\"text\":\"Hi\"},{\"type\":\"BUTTONS\",\"buttons\":[{\"type\":\"QUICK_REPLY\",\"text\":\"Stop\"}]}]",
                "\"track\",\"components\":[{\"type\":\"HEADER\",\"format\":\"TEXT\",\"text\":\"Order {{1}}\"},{\"type\":\"BODY\",\"text\":\"On its way\"},"
                + "{\"type\":\"BUTTONS\",\"buttons\":[{\"type\":\"URL\",\"text\":\"Track\",\"url\":\"https://shop.example/t/{{1}}\"}]}]"})
            Phone.post("https://graph.facebook.com/v18.0/BIZ1/message_templates", "BIZTOKEN", "application/json",
                    ("{\"language\":\"en_US\",\"category\":\"UTILITY\",\"name\":" + t + "}").getBytes(StandardCharsets.UTF_8));
        Activity chat = openChat();
        for (String name : new String[]{"welcome", "track"}) {
            int before = rows().size();
            chat.findViewById(R.id.img_templates).performClick();
            // The first tap fetches both templates; later taps find them saved.
            Phone.waitFor(() -> db.getallTemplate().size() == 2);
            // The row is chosen by name, so the test does not depend on the order of the fetched
            // list.
            int i = db.getallTemplate().get(0).getName().equals(name) ? 0 : 1;
            row(ShadowDialog.getLatestDialog().findViewById(R.id.ListViewlasttmp), i).findViewById(R.id.imgnext).performClick();
            Phone.waitFor(() -> rows().size() == before + 1);
        }
        JSONArray welcome = sent(0).getJSONObject("template").getJSONArray("components");
        assertEquals(1, welcome.length()); // a header without placeholders takes no component
        assertEquals("quick_reply", welcome.getJSONObject(0).getString("sub_type"));
        assertEquals("Stop", welcome.getJSONObject(0).getJSONArray("parameters").getJSONObject(0).getString("payload"));
        JSONArray track = sent(1).getJSONObject("template").getJSONArray("components");
        // The track header's {{1}} is filled with "0".
        assertEquals("0", track.getJSONObject(0).getJSONArray("parameters").getJSONObject(0).getString("text"));
        // The URL button follows the header as component 1.
        assertEquals("url", track.getJSONObject(1).getString("sub_type"));
    }

    @Test
    public void anUnknownTemplateShowsTheCloudApiErrorAndStoresNothing() {
        // ghost is saved locally only, so the send reaches the Cloud API for a template it does
        // not know.
        db.saveTemplate("99", "ghost", "", "TEXT", "", "Boo", "", "", "", "en_US", "MARKETING", "APPROVED", "", "", "");
        Activity chat = openChat();
        chat.findViewById(R.id.img_templates).performClick(); // saved templates: no fetch
        ListView templates = ShadowDialog.getLatestDialog().findViewById(R.id.ListViewlasttmp);
        row(templates, 0).findViewById(R.id.imgnext).performClick();
        Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the error message from the response as it stands.
        assertEquals("(#132001) Template name does not exist in the translation: ghost (en_US)", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows().size());
    }

    @Test
    public void anIncomingImageIsFetchedThroughTheBackendAndSavedInDownloads() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG made with the platform encoder, so the saved download has real image bytes.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String boundary = "b0undary";
        // The multipart body is built by hand: a part header naming the file and its type, the PNG
        // bytes, then the closing boundary.
        byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"photo.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(head);
        body.write(png.toByteArray());
        body.write(tail);
        // Uploading through the media endpoint with TOKEN1 gives the media id that incoming rows
        // refer to.
        String mediaId = new JSONObject(Phone.post("https://graph.facebook.com/v18.0/PHID1/media", "TOKEN1",
                "multipart/form-data; boundary=" + boundary, body.toByteArray())).getString("id");
        // Two incoming rows share one media id; with image NA and extra4 NO, drawing them should
        // start their downloads.
        saveRow("NA", "", "INCOMING", "wamid.IN1", mediaId, "NO");
        saveRow("NA", "", "INCOMING", "wamid.IN2", mediaId, "NO");

        Activity chat = openChat();
        ListView list = chat.findViewById(R.id.ListViewlast);
        // Building the views is what triggers the downloads.
        row(list, 0);
        row(list, 1);
        Phone.waitFor(() -> rows().get(0).getMsgimage().endsWith(".jpg") && rows().get(1).getMsgimage().endsWith(".jpg"));
        // Both rows refer to the same media, yet each must be saved under its own file name.
        assertTrue("each download has a file of its own", !rows().get(0).getMsgimage().equals(rows().get(1).getMsgimage()));

        String path = rows().get(0).getMsgimage();
        // Downloads are saved under EvsaVan/DownloadImages in the public Downloads folder.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "EvsaVan/DownloadImages");
        assertEquals(folder, new File(path).getParentFile());
        assertTrue(new File(path).length() > 0);
        assertEquals("Image downloaded", ShadowToast.getTextOfLatestToast());

        View photo = row(list, 0).findViewById(R.id.imgsrcphoto); // shown, and a tap opens the full view
        assertEquals(View.VISIBLE, photo.getVisibility());
        photo.performClick();
        // The photo tap opens a dialog whose full-size image is on screen.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.img_selected3).isShown());
    }

    @Test
    public void rowsShowTicksAndCanBeSearchedCopiedAndDeleted() {
        // extra3 gives the delivery state: empty for incoming, then sent, delivered and read.
        saveRow("NA", "Pizza at 8?", "INCOMING", "wamid.A", "", "");
        saveRow("NA", "Sent one", "OUTGOING", "wamid.B", "sent", "");
        saveRow("NA", "Delivered one", "OUTGOING", "wamid.C", "delivered", "");
        saveRow("NA", "Read one, pizza is coming", "OUTGOING", "wamid.D", "read", "");
        Activity chat = openChat();
        ListView list = chat.findViewById(R.id.ListViewlast);

        // Matched by index to the rows saved above; 0 means the status icon is hidden.
        int[] ticks = {0, R.drawable.onetick, R.drawable.twotick, R.drawable.threetick};
        for (int i = 0; i < 4; i++) {
            ImageView status = row(list, i).findViewById(R.id.imgstatus);
            assertEquals(ticks[i] == 0 ? View.GONE : View.VISIBLE, status.getVisibility());
            if (ticks[i] != 0) assertEquals(ticks[i], shadowOf(status.getDrawable()).getCreatedFromResId());
        }

        chat.findViewById(R.id.img_search).performClick();
        ((EditText) chat.findViewById(R.id.edt_chatsearchh)).setText("PIZZA");
        Phone.waitFor(() -> list.getAdapter().getCount() == 2);
        // Closing the search brings back all four rows.
        chat.findViewById(R.id.img_backsearchhide).performClick();
        Phone.waitFor(() -> list.getAdapter().getCount() == 4);

        // Row 1 is "Sent one"; the long press goes to the row's chat layout.
        row(list, 1).findViewById(R.id.linlaychat).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeBtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Sent one", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(list, 1).findViewById(R.id.linlaychat).performLongClick();
        // Deleting removes only that row, from both the database and the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        assertEquals(3, rows().size());
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(rows().stream().noneMatch(r -> r.getMsgtext().equals("Sent one")));
    }
}
