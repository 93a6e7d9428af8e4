/*
 * Stand-in for the app's backend (API service, identity server, avatar upload, Google Places endpoints), which
 * can't be had here: the stand-in's own fixed data. States, facilities, physicians, the questionnaire, lab tests,
 * coupons, payers, FAQ, tutorials, banners, verbiage, documents, videos, places and health systems are small
 * tables or are generated from them. It also writes the small PDFs and PNGs the stand-in serves.
 */
package org.quavero.app.safe.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import static org.quavero.app.safe.backend.StandInBackend.obj;

/**
 * Keeps fixed tables of states, lab tests, coupons, payers, FAQ, tutorials, banners, verbiage,
 * documents, videos and provider types, and builds Gson objects from them through
 * StandInBackend.obj. Ids come from the state row: a state's id is its index plus one, and
 * physician and facility ids are that id times ten plus n, so physician(id) finds the row again
 * with id / 10 - 1 and searches the list that physicians(i) rebuilds. openHours returns weekday
 * hours, and Saturday morning hours only for keys ending in "-1", which matches the Saturday hours
 * that facilities() gives its first facility in each state. The questionnaire links its questions
 * through each answer's next id and numbers them in array order. pdf records each object's offset
 * for the xref table, and png writes 24-bit RGB rows, each led by a filter byte of 0, then
 * deflates them into chunks that carry a CRC32.
 */
final class StandInData {

    private StandInData() {
    }

    /** Two-letter code, name, capital, capital's latitude and longitude, capital's zip, physicians in the state. */
    static final Object[][] STATES = {
            {"AL", "Alabama", "Montgomery", 32.377, -86.300, "36104", 2}, {"AK", "Alaska", "Juneau", 58.301, -134.420, "99801", 0},
            {"AZ", "Arizona", "Phoenix", 33.448, -112.097, "85007", 2}, {"AR", "Arkansas", "Little Rock", 34.747, -92.289, "72201", 2},
            {"CA", "California", "Sacramento", 38.577, -121.494, "95814", 3}, {"CO", "Colorado", "Denver", 39.739, -104.985, "80203", 2},
            {"CT", "Connecticut", "Hartford", 41.764, -72.682, "06106", 2}, {"DE", "Delaware", "Dover", 39.157, -75.520, "19901", 1},
            {"DC", "District of Columbia", "Washington", 38.895, -77.036, "20004", 2}, {"FL", "Florida", "Tallahassee", 30.438, -84.281, "32301", 3},
            {"GA", "Georgia", "Atlanta", 33.749, -84.388, "30303", 2}, {"HI", "Hawaii", "Honolulu", 21.307, -157.857, "96813", 1},
            {"ID", "Idaho", "Boise", 43.618, -116.215, "83702", 1}, {"IL", "Illinois", "Springfield", 39.798, -89.654, "62701", 2},
            {"IN", "Indiana", "Indianapolis", 39.768, -86.162, "46204", 2}, {"IA", "Iowa", "Des Moines", 41.591, -93.604, "50319", 1},
            {"KS", "Kansas", "Topeka", 39.048, -95.678, "66612", 1}, {"KY", "Kentucky", "Frankfort", 38.187, -84.875, "40601", 1},
            {"LA", "Louisiana", "Baton Rouge", 30.457, -91.187, "70802", 2}, {"ME", "Maine", "Augusta", 44.307, -69.782, "04330", 1},
            {"MD", "Maryland", "Annapolis", 38.979, -76.491, "21401", 2}, {"MA", "Massachusetts", "Boston", 42.358, -71.064, "02108", 2},
            {"MI", "Michigan", "Lansing", 42.733, -84.555, "48933", 2}, {"MN", "Minnesota", "Saint Paul", 44.955, -93.102, "55155", 2},
            {"MS", "Mississippi", "Jackson", 32.303, -90.182, "39201", 1}, {"MO", "Missouri", "Jefferson City", 38.579, -92.173, "65101", 1},
            {"MT", "Montana", "Helena", 46.586, -112.018, "59601", 1}, {"NE", "Nebraska", "Lincoln", 40.808, -96.700, "68508", 1},
            {"NV", "Nevada", "Carson City", 39.164, -119.766, "89701", 2}, {"NH", "New Hampshire", "Concord", 43.207, -71.538, "03301", 1},
            {"NJ", "New Jersey", "Trenton", 40.220, -74.770, "08608", 2}, {"NM", "New Mexico", "Santa Fe", 35.682, -105.940, "87501", 1},
            {"NY", "New York", "Albany", 42.653, -73.757, "12207", 3}, {"NC", "North Carolina", "Raleigh", 35.780, -78.639, "27601", 2},
            {"ND", "North Dakota", "Bismarck", 46.821, -100.783, "58501", 1}, {"OH", "Ohio", "Columbus", 39.961, -82.999, "43215", 2},
            {"OK", "Oklahoma", "Oklahoma City", 35.492, -97.503, "73105", 1}, {"OR", "Oregon", "Salem", 44.938, -123.030, "97301", 2},
            {"PA", "Pennsylvania", "Harrisburg", 40.264, -76.884, "17101", 2}, {"RI", "Rhode Island", "Providence", 41.831, -71.415, "02903", 1},
            {"SC", "South Carolina", "Columbia", 34.000, -81.033, "29201", 1}, {"SD", "South Dakota", "Pierre", 44.367, -100.346, "57501", 1},
            {"TN", "Tennessee", "Nashville", 36.166, -86.784, "37219", 2}, {"TX", "Texas", "Austin", 30.275, -97.740, "78701", 3},
            {"UT", "Utah", "Salt Lake City", 40.777, -111.888, "84111", 1}, {"VT", "Vermont", "Montpelier", 44.262, -72.580, "05602", 1},
            {"VA", "Virginia", "Richmond", 37.539, -77.434, "23219", 2}, {"WA", "Washington", "Olympia", 47.035, -122.905, "98501", 2},
            {"WV", "West Virginia", "Charleston", 38.336, -81.612, "25301", 1}, {"WI", "Wisconsin", "Madison", 43.075, -89.384, "53703", 2},
            {"WY", "Wyoming", "Cheyenne", 41.140, -104.820, "82001", 0}};

    private static final String[] FIRST = {"Maria", "James", "Aisha", "Robert", "Linda", "Wei", "Carlos", "Emily", "David", "Priya", "Michael", "Sofia", "Daniel"};
    private static final String[] LAST = {"Garcia", "Smith", "Khan", "Johnson", "Nguyen", "Brown", "Patel", "Lopez", "Miller", "Chen", "Davis", "Wilson", "Martinez", "Anderson"};

    /** State id is the row's index + 1. */
    static int stateIndex(String codeOrName) {
        for (int i = 0; i < STATES.length; i++)
            if (STATES[i][0].equals(codeOrName) || ((String) STATES[i][1]).equalsIgnoreCase(codeOrName)
                    || ((String) STATES[i][0]).equalsIgnoreCase(codeOrName)) return i;
        return -1;
    }

    static JsonObject state(int i) {
        Object[] s = STATES[i];
        return obj("id", i + 1, "twoLetterCode", s[0], "name", s[1], "latitude", s[3], "longitude", s[4],
                "countryTwoLetterCode", "US", "countryName", "United States");
    }

    static String phone(int n) {
        return String.format("(555) 01%d-%04d", n / 10000 % 10, n % 10000);
    }

    /** Physicians of a state; ids are stateId * 10 + n. The first one is the state's primary physician. */
    static List<JsonObject> physicians(int i) {
        List<JsonObject> list = new ArrayList<>();
        Object[] s = STATES[i];
        for (int n = 1; n <= (Integer) s[6]; n++) {
            String first = FIRST[(i * 2 + n) % FIRST.length], last = LAST[(i * 3 + n * 5) % LAST.length];
            String street = (100 + n * 20) + " Medical Plaza";
            list.add(obj("id", (i + 1) * 10 + n, "firstName", first, "lastName", last, "fullName", first + " " + last,
                    "street", street, "city", s[2], "state", s[0], "fullAddress", street + ", " + s[2] + ", " + s[0] + " " + s[5],
                    "phone", phone((i + 1) * 10 + n), "profileImageUrl", "", "providerType", 1, "primary", false, "newProvider", false));
        }
        return list;
    }

    static JsonObject physician(long id) {
        int i = (int) (id / 10) - 1;
        if (i < 0 || i >= STATES.length) return null;
        for (JsonObject p : physicians(i)) if (p.get("id").getAsLong() == id) return p;
        return null;
    }

    /** Two facilities a state near its capital; the first is also open on Saturday mornings. */
    static List<JsonObject> facilities() {
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < STATES.length; i++) {
            Object[] s = STATES[i];
            for (int n = 1; n <= 2; n++) {
                JsonArray hours = new JsonArray();
                hours.add(obj("weekDays", "Mon - Fri", "from", "8:00 AM", "to", "5:00 PM"));
                if (n == 1) hours.add(obj("weekDays", "Sat", "from", "9:00 AM", "to", "1:00 PM"));
                list.add(obj("id", (i + 1) * 10 + n, "key", "LAB-" + s[0] + "-" + n,
                        "name", s[2] + (n == 1 ? " Testing Center" : " Lab Services"),
                        "address1", (200 * n) + (n == 1 ? " Main Street" : " Oak Avenue"), "city", s[2], "state", s[0], "zip", s[5],
                        "phone", phone(5000 + (i + 1) * 10 + n),
                        "latitude", Math.round(((Double) s[3] + 0.01 * n) * 1e4) / 1e4, "longitude", Math.round(((Double) s[4] - 0.012 * n) * 1e4) / 1e4,
                        "price", obj("serviceFee", 0), "workingHours", hours));
            }
        }
        return list;
    }

    /** Opening hours in minutes of the day for a facility key and day of week (Calendar.SUNDAY = 1), or null. */
    static int[] openHours(String key, int dayOfWeek) {
        if (dayOfWeek >= 2 && dayOfWeek <= 6) return new int[]{8 * 60, 17 * 60};
        if (dayOfWeek == 7 && key.endsWith("-1")) return new int[]{9 * 60, 13 * 60};
        return null;
    }

    /**
     * Lab tests: id, shortName, longName, description. HSV2 must be chosen after its video; the last is only in the
     * extensive panel, hidden from its list.
     */
    static final Object[][] TESTS = {
            {1, "HIV", "Human Immunodeficiency Virus", "HIV-1/2 antigen and antibody screening."},
            {2, "Syphilis", "Syphilis", "Syphilis screening (RPR with reflex titer)."},
            {3, "Chlamydia", "Chlamydia", "Chlamydia trachomatis by nucleic acid amplification."},
            {4, "Gonorrhea", "Gonorrhea", "Neisseria gonorrhoeae by nucleic acid amplification."},
            {5, "HSV2", "Herpes Simplex Virus 2", "Herpes simplex virus type 2 antibody (IgG)."},
            {6, "HEP-C", "Hepatitis C", "Hepatitis C antibody with reflex to RNA."},
            {7, "HEP-B", "Hepatitis B", "Hepatitis B surface antigen."},
            {8, "Trichomoniasis", "Trichomoniasis", "Trichomonas vaginalis by nucleic acid amplification."},
            {9, "HIV RNA", "HIV-1 RNA", "HIV-1 RNA, qualitative (early detection)."}};

    static Object[] test(int id) {
        for (Object[] t : TESTS) if ((Integer) t[0] == id) return t;
        return null;
    }

    /** Answer ids that add tests to the recommendation. */
    static final int[][] ANSWER_ADDS = {{313, 6}, {313, 7}, {331, 7}};

    static JsonArray questionnaire() {
        JsonArray q = new JsonArray();
        q.add(question(1, "OneChoiceQuestion", "What brings you here today?", 0, 0, 0,
                answer(101, 1, "A routine check-up, I have no symptoms", 2),
                answer(102, 1, "I have symptoms", 30),
                answer(103, 1, "I was tested in the last 3 months", 40)));
        q.add(question(30, "PopupQuestion", "Symptoms are best checked in person by a provider. Continue with a screening anyway?", 0, 0, 0,
                answer(301, 30, "Continue", 2), answer(302, 30, "Not now", 40)));
        JsonObject multi = question(2, "MultichoiceQuestion", "Which of these apply to you in the last 12 months?", 0, 3, 39,
                answer(200, 2, "None", 0), answer(201, 2, "A new sexual partner", 0),
                answer(202, 2, "More than one partner", 0), answer(203, 2, "A partner diagnosed with an STD", 31));
        multi.addProperty("requiredMinimumAnswersButtonsSelected", 1);
        q.add(multi);
        q.add(question(31, "PopupQuestion", "What was your partner diagnosed with?", 0, 0, 0,
                answer(311, 31, "HIV", 39), answer(312, 31, "Syphilis", 39), answer(313, 31, "Hepatitis", 39), answer(314, 31, "Something else", 39)));
        q.add(question(3, "OneChoiceQuestion", "Have you had sex with men?", 0, 0, 0,
                answer(331, 3, "Yes", 39), answer(332, 3, "No", 39)));
        q.add(question(39, "OneChoiceQuestion", "Would you like to add Hepatitis B and C and early HIV detection (extensive panel)?", 0, 0, 0,
                answer(125, 39, "Yes, the extensive panel", 12), answer(126, 39, "No, the standard panel", 12)));
        q.add(question(12, "DoctorRecomendation", "Your physician has recommended your tests.", 0, 0, 0));
        q.add(question(40, "NoRecomendation", "No testing is needed right now.", 0, 0, 0));
        int order = 1;
        for (int i = 0; i < q.size(); i++) q.get(i).getAsJsonObject().addProperty("order", order++);
        JsonArray result = new JsonArray();
        result.add(obj("questions", q));
        return result;
    }

    private static JsonObject question(int id, String formType, String title, int next, int male, int female, JsonObject... answers) {
        JsonArray a = new JsonArray();
        for (JsonObject o : answers) a.add(o);
        return obj("id", id, "consultationID", 1, "formType", formType, "title", title, "onNextButtonClick", next,
                "onNextWhenMemberIsMale", male, "onNextWhenMemberIsFemale", female, "requiredMinimumAnswersButtonsSelected", 0,
                "whenNoneAnswerButtonIsSelected", 0, "whenAnyAnswerButtonIsSelected", 0, "onBackButtonClick", 0,
                "created", "2020-01-01T00:00:00", "answers", a);
    }

    private static JsonObject answer(int id, int question, String title, int next) {
        return obj("id", id, "consultationQuestionID", question, "title", title, "onAnswerButtonClick", next, "checked", false);
    }

    /** Coupon code, discount type, discount (percent, or cents for AmountOff), still valid. */
    static final Object[][] COUPONS = {
            {"SAVE20", "PercentageOff", 20, true}, {"TAKE15", "AmountOff", 1500, true},
            {"FREETEST", "PercentageOff", 100, true}, {"SPRING10", "PercentageOff", 10, false}};

    /** Payer name, state (null = every state), outcome (1 eligible, 2 not accepted, 0 failed), discount in dollars. */
    static final Object[][] PAYERS = {
            {"Acme Health Plan", null, 1, 0}, {"Evergreen Mutual", null, 1, 0}, {"Pinnacle Insurance", null, 2, 30},
            {"Summit Care", null, 2, 20}, {"Harbor Benefits", null, 0, 0}, {"Golden Coast Health", "CA", 1, 0},
            {"Lone Star Benefits", "TX", 2, 25}, {"Empire Plan Co", "NY", 0, 0}, {"Sunshine Health", "FL", 1, 0}};

    static Object[] payer(String name) {
        for (Object[] p : PAYERS) if (((String) p[0]).equalsIgnoreCase(name == null ? "" : name.trim())) return p;
        return null;
    }

    static final String[][] FAQ = {
            {"How do I get tested?", "Tap Get tested, answer a few questions, choose a lab near you and book a time."},
            {"How long do results take?", "Most results are ready within 2 to 5 business days after your lab visit."},
            {"Do I need to fast before my test?", "No, none of the tests in our panels need fasting."},
            {"Is my information private?", "Your results are shared only with you and the people you choose."},
            {"How much does a panel cost?", "The standard panel is $99 and the extensive panel is $195."},
            {"Can I use insurance?", "Yes. Add your insurance and we check your coverage before you pay."},
            {"What if my insurance is not accepted?", "You may get a discount on the cash price instead."},
            {"How do I cancel an order?", "Open My orders, choose the order and tap Cancel."},
            {"How do I reschedule my appointment?", "Open My orders, choose the order and tap Reschedule."},
            {"What does a negative result mean?", "No infection was found at the time of your test."},
            {"What does a positive result mean?", "An infection was found. A physician will contact you about next steps."},
            {"What is an equivocal result?", "The result is unclear and a repeat test is recommended."},
            {"How do I share my status?", "Use Share status and pick a contact. They get a link to view it."},
            {"Can I import results from my doctor?", "Yes. Choose Import results and select your provider."},
            {"How do I verify my identity?", "Scan your ID and take a selfie when asked during the import."},
            {"How do I change my email?", "Go to Settings, then Profile, and edit your email."},
            {"How do I change my phone number?", "Go to Settings, then Profile, and edit your phone number."},
            {"I forgot my password", "Tap Forgot password on the login screen and follow the code we send."},
            {"How do I turn on a passcode?", "Go to Settings, then Passcode lock."},
            {"How do I add a card?", "Go to Settings, then Payment, and tap Add card."},
            {"How do I remove a card?", "Swipe the card to the left in Payment and confirm."},
            {"What is HSV2?", "Herpes simplex virus type 2. Watch the short video before adding this test."},
            {"What is the extensive panel?", "It adds Hepatitis B and C and early HIV detection to the standard panel."},
            {"Where can I read the terms?", "Settings, then Legal, lists every document."},
            {"How do I contact support?", "Send us feedback from the Help center."}};

    /** Tutorial slides by widget id (35 start screen, 38 get tested, 39 import results). */
    static final Object[][] TUTORIALS = {
            {35, "Get tested privately", "Order lab tests from your phone."}, {35, "Results on your phone", "See your results as soon as they are ready."},
            {35, "Share your status", "Share a verified status with the people you choose."},
            {38, "Answer a few questions", "A physician recommends the tests you need."}, {38, "Pick a lab", "Choose a lab and a time that suit you."},
            {38, "Get your results", "We notify you when your results arrive."},
            {39, "Choose your provider", "Find the doctor or lab that tested you."}, {39, "Verify your identity", "Scan your ID so we can request your records."},
            {39, "Receive your records", "Imported results show up in your status."}};

    /** Banner title, description, link id (0 get tested, 1 import, 2 resources, 3 insurance, 4 my orders, 5 web page). */
    static final Object[][] BANNERS = {
            {"Know your status", "Get tested today", 0}, {"Tested elsewhere?", "Import your results", 1},
            {"Learn more", "Sexual health resources", 2}, {"Have insurance?", "Add it to save on testing", 3},
            {"Your orders", "Check your appointment", 4}, {"Sexual health week", "Read more on the web", 5}};

    static final String[][] VERBIAGE = {
            {"NoTestRequired", "Based on your answers no testing is needed right now. Check back if anything changes."},
            {"contactSupportNumber", "(555) 010-0100"},
            {"AppShareMessageAndroid", "Get tested privately and share your status. Join me: <Refferal URL>"},
            {"PrivacyProtection", "Your privacy comes first. Read our <Terms of Service>, browse the <Resources>, or ask us anything in the <SAFE Health Messenger.>"},
            {"WelcomeMessage", "Your status is active and ready to share."},
            {"WarningMessage", "Results reflect the date of your test only. See the <Terms of Service> and the <Privacy Policy.>"},
            {"ImportantAboutTermsAndCondition", "Please read these documents before you continue."},
            {"ShareHealthStatusMessage", "You need an active status to share it. Get tested or import your results first."},
            {"TermsAndConditionHelpText", "By continuing you agree to the Terms of Service and the consents below."}};

    static final String[] DOCUMENTS = {null, null, "Terms of Service", "Privacy Policy", "Notice of Privacy Practices",
            "HIPAA Consent", "Telehealth Consent", "Informed Consent", "HIV Testing Consent"};

    static String document(int id) {
        if (id < 2 || id >= DOCUMENTS.length) return null;
        return "<html><body><h2>" + DOCUMENTS[id] + "</h2><p>This " + DOCUMENTS[id].toLowerCase()
                + " explains how the service handles your tests, results and personal information.</p>"
                + "<p>By using the service you accept this document.</p></body></html>";
    }

    /** Videos of channel 2698; their titles start with the test names so the status screen can match them. */
    static final String[][] VIDEOS = {{"HIV", "Understanding your HIV result"}, {"Syphilis", "Understanding your syphilis result"},
            {"Chlamydia", "Understanding your chlamydia result"}, {"Gonorrhea", "Understanding your gonorrhea result"},
            {"HSV2", "Herpes simplex virus 2: what to know before testing"}, {"HEP-C", "Hepatitis C explained"},
            {"HEP-B", "Hepatitis B explained"}, {"Trichomoniasis", "Understanding trichomoniasis"}};

    /** Provider types of the unverified-provider form. */
    static final Object[][] PROVIDER_TYPES = {{"Physician", 1}, {"Laboratory", 2}, {"Hospital", 3}, {"Clinic", 4}, {"Urgent care", 9}};

    /** Places: a family practice and a hospital in each capital; place id, name, street, state row, provider type. */
    static List<Object[]> places() {
        List<Object[]> list = new ArrayList<>();
        for (int i = 0; i < STATES.length; i++) {
            list.add(new Object[]{"place-" + STATES[i][0] + "-1", STATES[i][2] + " Family Medicine", "12 Elm Street", i, 1});
            list.add(new Object[]{"place-" + STATES[i][0] + "-2", STATES[i][2] + " Community Hospital", "900 Hospital Drive", i, 3});
        }
        return list;
    }

    /** A one-page PDF with the given lines of text. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 72 740 Td 18 TL\n");
        for (String l : lines)
            text.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        text.append("ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A solid-colour PNG. */
    static byte[] png(int width, int height, int rgb) {
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, p = 0; y < height; y++) {
            raw[p++] = 0;
            for (int x = 0; x < width; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) zipped.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{(byte) (width >> 24), (byte) (width >> 16), (byte) (width >> 8), (byte) width,
                (byte) (height >> 24), (byte) (height >> 16), (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
    }
}
