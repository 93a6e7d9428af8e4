// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the document
// reading cloud. An instance is created on the credential's ID endpoint through the SDK's own
// ConnectCreateInstaceService; the images are uploaded to it (which gives an identity document's
// Photo field, the portrait read from the front) and are also kept here and read here:
// - each image is classified from its proportions (ImageProcessing.documentClass): an ID-1 card
//   (driver licence, also the only kind a health card may be) has a front and a back, an ID-3
//   passport page only a front; an image of neither shape fails with error -20;
// - an identity document's fields come from the PDF417 barcode (AAMVA elements) given with an
//   image, when there is one: number, names, birth and expiry dates, address. Its authentication
//   result is Failed when the back's kind differs from the front's or the barcode's expiry date
//   has passed, Passed when a barcode was read and nothing failed, Unknown without a barcode;
// - printed text is not read (no OCR here): a health card's result holds its two images and no
//   text fields.
// Listeners are answered on the main thread.
package com.norrilin.acuantdocumentprocessing;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.norrilin.acuantcommon.model.AuthenticationResult;
import com.norrilin.acuantcommon.model.Credential;
import com.norrilin.acuantcommon.model.Error;
import com.norrilin.acuantcommon.type.CardSide;
import com.norrilin.acuantdocumentprocessing.model.Classification;
import com.norrilin.acuantdocumentprocessing.model.DeleteType;
import com.norrilin.acuantdocumentprocessing.model.HealthInsuranceCardResult;
import com.norrilin.acuantdocumentprocessing.model.IDResult;
import com.norrilin.acuantdocumentprocessing.model.IdData;
import com.norrilin.acuantdocumentprocessing.model.IdOptions;
import com.norrilin.acuantdocumentprocessing.model.ProcessingResult;
import com.norrilin.acuantdocumentprocessing.service.ConnectCreateInstaceService;
import com.norrilin.acuantdocumentprocessing.service.listener.CreateInstanceListener;
import com.norrilin.acuantdocumentprocessing.service.listener.DeleteListener;
import com.norrilin.acuantdocumentprocessing.service.listener.GetDataListener;
import com.norrilin.acuantdocumentprocessing.service.listener.UploadImageListener;
import com.norrilin.acuantimagepreparation.ImageProcessing;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NorrilinDocumentProcessor {
    public static final int ERROR_CLASSIFICATION = -20;
    public static final int ERROR_NO_INSTANCE = -21;
    public static final int ERROR_NO_IMAGE = -23;
    public static final int ERROR_UPLOAD = -25;

    private static final Pattern AAMVA_ELEMENT = Pattern.compile("(?:^|DL|ID)(D[A-Z]{2})(.+)$");
    private static final Map<String, Document> INSTANCES = new ConcurrentHashMap<>();

    private NorrilinDocumentProcessor() {
    }

    private static class Document {
        final boolean healthCard;
        Bitmap front;
        Bitmap back;
        String frontKind;
        String backKind;
        String barcode;

        Document(boolean healthCard) {
            this.healthCard = healthCard;
        }
    }

    public static void createInstance(IdOptions options, CreateInstanceListener listener) {
        new ConnectCreateInstaceService(options, (instanceId, error) -> {
            if (error == null && instanceId != null) {
                INSTANCES.put(instanceId, new Document(options.isHealthCard));
            }
            listener.instanceCreated(instanceId, error);
        }).execute();
    }

    public static void uploadImage(String instanceId, IdData data, IdOptions options, UploadImageListener listener) {
        Document document = instanceId == null ? null : INSTANCES.get(instanceId);
        String kind = data == null ? null : ImageProcessing.documentClass(data.image);
        Error error = null;
        Classification classification = null;
        if (document == null) {
            error = new Error(ERROR_NO_INSTANCE, "No document instance " + instanceId);
        } else if (data.image == null) {
            error = new Error(ERROR_NO_IMAGE, "No image was given");
        } else if (kind == null || (document.healthCard && !ImageProcessing.ID1.equals(kind))) {
            error = new Error(ERROR_CLASSIFICATION, "The document could not be classified");
        } else {
            if (options.cardSide == CardSide.Back) {
                document.back = data.image;
                document.backKind = kind;
            } else {
                document.front = data.image;
                document.frontKind = kind;
            }
            if (data.barcodeString != null) {
                document.barcode = data.barcodeString;
            }
            classification = new Classification();
            classification.type = new Classification.Type();
            classification.type.name = ImageProcessing.ID1.equals(kind) ? "Driver License" : "Passport";
            classification.type.supportedImages = ImageProcessing.ID1.equals(kind)
                    ? Arrays.asList(side(0), side(1)) : Collections.singletonList(side(0));
        }
        Error finalError = error;
        Classification finalClassification = classification;
        if (error != null) {
            post(() -> listener.imageUploaded(finalError, null));
            return;
        }
        int side = options.cardSide == CardSide.Back ? 1 : 0;
        new Thread(() -> {
            Error sent = send(instanceId, side, data.image);
            post(() -> listener.imageUploaded(sent, sent == null ? finalClassification : null));
        }).start();
    }

    /** Uploads the image to the instance on the ID endpoint, which reads the document's portrait from the front. */
    private static Error send(String instanceId, int side, Bitmap image) {
        Credential credential = Credential.get();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(credential.endpoints.idEndpoint
                    + "/AssureIDService/Document/" + instanceId + "/Image?side=" + side + "&light=0").openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(
                    (credential.username + ":" + credential.password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            connection.setRequestProperty("Content-Type", "image/jpeg");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            return code < 300 ? null : new Error(ERROR_UPLOAD, "The ID service refused the image (" + code + ")");
        } catch (IOException e) {
            return new Error(ERROR_UPLOAD, "The image could not be uploaded: " + e.getMessage());
        }
    }

    public static void getData(String instanceId, boolean isHealthCard, GetDataListener listener) {
        Document document = instanceId == null ? null : INSTANCES.get(instanceId);
        ProcessingResult result;
        if (document == null || document.front == null) {
            result = new ProcessingResult();
            result.error = new Error(ERROR_NO_IMAGE, "No front image was uploaded to " + instanceId);
        } else if (isHealthCard) {
            HealthInsuranceCardResult card = new HealthInsuranceCardResult();
            card.instanceID = instanceId;
            card.frontImage = document.front.copy(document.front.getConfig(), false);
            card.backImage = document.back == null ? null : document.back.copy(document.back.getConfig(), false);
            result = card;
        } else {
            result = readIdentityDocument(instanceId, document);
        }
        post(() -> listener.processingResultReceived(result));
    }

    public static void deleteInstance(String instanceId, DeleteType type, DeleteListener listener) {
        boolean deleted = instanceId != null && INSTANCES.remove(instanceId) != null;
        post(() -> listener.instanceDeleted(deleted));
    }

    private static IDResult readIdentityDocument(String instanceId, Document document) {
        boolean card = ImageProcessing.ID1.equals(document.frontKind);
        Map<String, String> barcode = aamvaElements(document.barcode);
        IDResult result = new IDResult();
        result.biographic.birthDate = aamvaDate(barcode.get("DBB"));
        result.biographic.expirationDate = aamvaDate(barcode.get("DBA"));
        boolean sidesAgree = document.back == null || document.frontKind.equals(document.backKind);
        boolean expired = false;
        try {
            expired = !result.biographic.expirationDate.isEmpty()
                    && new SimpleDateFormat("MM-dd-yyyy", Locale.US).parse(result.biographic.expirationDate).before(new Date());
        } catch (ParseException ignored) {
            // an unreadable date proves nothing either way
        }
        result.result = !sidesAgree || expired ? AuthenticationResult.FAILED
                : barcode.isEmpty() ? AuthenticationResult.UNKNOWN : AuthenticationResult.PASSED;

        List<IDResult.DataField> fields = result.fields.dataFieldReferences;
        fields.add(new IDResult.DataField("Document Class Name", "string", card ? "Driver License" : "Passport"));
        fields.add(new IDResult.DataField("Photo", "uri", Credential.get().endpoints.idEndpoint
                + "/AssureIDService/Document/" + instanceId + "/Field/Image?key=Photo"));
        String[][] names = {{"DAQ", "Document Number"}, {"DCS", "Surname"}, {"DAC", "Given Name"},
                {"DAG", "Address Line 1"}, {"DAI", "Address City"}, {"DAJ", "Address State"}, {"DAK", "Address Postal Code"}};
        for (String[] name : names) {
            String value = barcode.get(name[0]);
            if (value != null) {
                fields.add(new IDResult.DataField(name[1], "string",
                        name[0].equals("DAK") && value.length() > 5 ? value.substring(0, 5) : value));
            }
        }
        if (!result.biographic.birthDate.isEmpty()) {
            fields.add(new IDResult.DataField("Birth Date", "string", result.biographic.birthDate));
        }
        if (!result.biographic.expirationDate.isEmpty()) {
            fields.add(new IDResult.DataField("Expiration Date", "string", result.biographic.expirationDate));
        }
        return result;
    }

    /**
     * AAMVA data elements: one a line, a three-letter id and its value ("DAQD1234567"); the first
     * follows its subfile type ("DL" or "ID") on the header line.
     */
    private static Map<String, String> aamvaElements(String barcode) {
        Map<String, String> elements = new HashMap<>();
        if (barcode == null) {
            return elements;
        }
        for (String line : barcode.split("[\\r\\n\\x1e]+")) {
            Matcher element = AAMVA_ELEMENT.matcher(line.trim());
            if (element.find()) {
                elements.put(element.group(1), element.group(2).trim());
            }
        }
        return elements;
    }

    /** An AAMVA date, MMDDCCYY (US) or CCYYMMDD (Canada), as MM-dd-yyyy; "" if there is none. */
    private static String aamvaDate(String value) {
        if (value == null || !value.matches("\\d{8}")) {
            return "";
        }
        boolean usOrder = Integer.parseInt(value.substring(0, 2)) <= 12
                && (value.startsWith("19", 4) || value.startsWith("20", 4));
        return usOrder
                ? value.substring(0, 2) + "-" + value.substring(2, 4) + "-" + value.substring(4)
                : value.substring(4, 6) + "-" + value.substring(6) + "-" + value.substring(0, 4);
    }

    private static Map<String, Integer> side(int side) {
        Map<String, Integer> image = new HashMap<>();
        image.put("Light", 0);
        image.put("Side", side);
        return image;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
