/*
 * Stand-in for the app's backend (API service, identity server, avatar upload, Google Places endpoints), which
 * can't be had here: getting tested and what follows it. States, physicians, the questionnaire and the recommended
 * panel, facilities and their free slots, appointments that block their slot, coupons, saved cards and charges,
 * orders and their lab documents, test results, imports of records, insurance and its eligibility, patient
 * portals, identity checks, the document cloud's instance endpoint, and the Google Places and Geocoding look-ups
 * answered from the stand-in's own places.
 */
package org.quavero.app.safe.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.quavero.app.safe.backend.StandInBackend.Member;
import org.quavero.app.safe.backend.StandInBackend.Req;

import static org.quavero.app.safe.backend.StandInBackend.NONE;
import static org.quavero.app.safe.backend.StandInBackend.OK;
import static org.quavero.app.safe.backend.StandInBackend.encode;
import static org.quavero.app.safe.backend.StandInBackend.fail;
import static org.quavero.app.safe.backend.StandInBackend.failText;
import static org.quavero.app.safe.backend.StandInBackend.obj;
import static org.quavero.app.safe.backend.StandInBackend.page;
import static org.quavero.app.safe.backend.StandInBackend.parseInt;
import static org.quavero.app.safe.backend.StandInBackend.str;
import static org.quavero.app.safe.backend.StandInBackend.toArray;

final class StandInCare {

    /** Encounter statuses: an open order can be canceled or rescheduled. */
    private static final int SCHEDULED = 12, RESCHEDULED = 13, COMPLETED = 20, CANCELED = 21;
    private static final String API_DATE = "dd MMM yyyy", ISO = "yyyy-MM-dd'T'HH:mm:ss";

    private final StandInBackend backend;
    private final List<JsonObject> facilities = StandInData.facilities();
    /** Every booked slot: id, member, facility key, day (yyyy-MM-dd), time (HH:mm), canceled. */
    private final List<JsonObject> appointments = new ArrayList<>();
    private int nextId = 1000;
    /** The document cloud's instances: their images by side. */
    private final Map<String, Map<Integer, byte[]>> documents = new HashMap<>();

    StandInCare(StandInBackend backend) {
        this.backend = backend;
    }

    void reset() {
        appointments.clear();
        documents.clear();
    }

    Object api(Req q) {
        // states and physicians
        if (q.is("GET state")) {
            JsonArray a = new JsonArray();
            for (int i = 0; i < StandInData.STATES.length; i++) a.add(StandInData.state(i));
            return obj("result", a);
        }
        if (q.is("GET v2/stateprofile/{}/physicians/primary")) {
            q.account();
            int i = parseInt(q.args.get(0)) - 1;
            List<JsonObject> list = i >= 0 && i < StandInData.STATES.length ? StandInData.physicians(i) : new ArrayList<>();
            if (list.isEmpty()) throw fail(404, "No physician is available in this state.");
            return list.get(0);
        }
        if (q.is("POST physician/search")) {
            Member m = q.account();
            JsonObject b = q.json();
            String term = lower(str(b, "term")), place = str(b, "state") != null ? str(b, "state") : str(b, "location");
            int state = place == null ? -1 : StandInData.stateIndex(place.trim());
            List<JsonObject> found = new ArrayList<>();
            for (int i = 0; i < StandInData.STATES.length; i++)
                if (state < 0 || state == i)
                    for (JsonObject p : StandInData.physicians(i))
                        if (term.isEmpty() || (str(p, "fullName") + " " + str(p, "city")).toLowerCase(Locale.US).contains(term)) found.add(p);
            for (JsonObject p : m.providers)
                if ((state < 0 || StandInData.stateIndex(str(p, "state")) == state)
                        && (term.isEmpty() || str(p, "fullName").toLowerCase(Locale.US).contains(term))) found.add(p);
            JsonObject paged = page(found, b, "result");
            return obj("success", true, "message", "", "data", obj("errorNumber", 0, "foundPhysicians", paged.get("result")));
        }
        if (q.is("GET physician/favorite")) {
            Member m = q.member();
            JsonArray a = new JsonArray();
            for (long id : m.favorites) {
                JsonObject p = provider(m, id).deepCopy();
                p.addProperty("primary", id == m.primaryPhysician);
                a.add(p);
            }
            return a;
        }
        if (q.is("POST physician/favorite")) {
            Member m = q.member();
            long id = q.element().getAsLong();
            provider(m, id);
            if (!m.favorites.contains(id)) m.favorites.add(id);
            return OK;
        }
        if (q.is("DELETE physician/favorite/{}")) {
            Member m = q.member();
            long id = Long.parseLong(q.args.get(0));
            if (!m.favorites.remove(id)) throw fail(404, "This physician is not in your list.");
            if (m.primaryPhysician == id) m.primaryPhysician = 0;
            return OK;
        }
        if (q.is("PUT physician/toggleprimary")) {
            Member m = q.member();
            long id = q.element().getAsLong();
            provider(m, id);
            if (!m.favorites.contains(id)) m.favorites.add(id);
            m.primaryPhysician = m.primaryPhysician == id ? 0 : id;
            return OK;
        }
        if (q.is("GET unverifiedprovider/providertype")) {
            q.account();
            JsonObject types = new JsonObject();
            for (Object[] t : StandInData.PROVIDER_TYPES) types.addProperty((String) t[0], (Integer) t[1]);
            return types;
        }
        if (q.is("POST v2/unverifiedprovider/add")) return addProvider(q.member(), q.json());
        if (q.is("GET v2/physician/ispendingrequest")) {
            Member m = q.member();
            long id = Long.parseLong(q.q("physicianId") == null ? "0" : q.q("physicianId"));
            boolean pending = false;
            for (JsonObject i : m.imports) pending |= i.get("providerId").getAsLong() == id && isOpenImport(i);
            return obj("data", obj("isPendingRequest", pending, "encounterType", 2));
        }

        // questionnaire and panel
        if (q.is("GET consultation/all-v2")) {
            q.account();
            return StandInData.questionnaire();
        }
        if (q.is("POST v2/labtest/all")) return panel(q.member(), q.json());
        if (q.is("GET labtest/all/0")) return panel(q.member(), obj("TestPanelType", 1));

        // facilities and appointments
        if (q.is("POST facility/facilitysearch")) {
            q.account();
            return obj("data", searchFacilities(q.json()));
        }
        if (q.is("POST appointment/findavailableappointmentv2")) {
            q.account();
            return availability(q.json());
        }
        if (q.is("POST appointment/create")) return book(q.member(), q.json()).get("id").getAsString();
        if (q.is("POST appointment/rescheduleappointment")) {
            Member m = q.member();
            JsonObject b = q.json();
            int id = b.has("appointmentId") ? b.get("appointmentId").getAsInt() : 0;
            JsonObject order = find(m.orders, id), old = appointment(m, order != null ? order.get("appointmentId").getAsInt() : id);
            if (old == null) throw fail(404, "No such appointment.");
            JsonObject fresh = book(m, b.has("createAppointmentDto") ? b.getAsJsonObject("createAppointmentDto") : new JsonObject());
            old.addProperty("canceled", true);
            return fresh.get("id").getAsString();
        }

        // coupons, cards and payment
        if (q.is("POST payment/validatecouponcode")) {
            q.account();
            String code = str(q.json(), "couponCode");
            for (Object[] c : StandInData.COUPONS)
                if (((String) c[0]).equalsIgnoreCase(code == null ? "" : code.trim()))
                    return (Boolean) c[3] ? obj("isValid", true, "discount", c[2], "discountType", c[1], "message", "Coupon applied.", "couponCode", c[0])
                            : obj("isValid", false, "message", "This coupon has expired.", "couponCode", c[0]);
            return obj("isValid", false, "message", "This coupon code is not valid.");
        }
        if (q.is("GET payment/creditcards")) return toArray(q.member().cards);
        if (q.is("POST payment/createcustomer/{}")) {
            Member m = q.member();
            if (str(m.user, "stripeCustomerId") == null) m.user.addProperty("stripeCustomerId", "cus_" + m.id);
            addCard(m, q.args.get(0));
            return OK;
        }
        if (q.is("GET payment/addcard/{}")) {
            Member m = q.member();
            if (str(m.user, "stripeCustomerId") == null) throw failText(400, "Add your first card to create your payment profile.");
            addCard(m, q.args.get(0));
            return OK;
        }
        if (q.is("DELETE payment/deletecard/{}")) {
            Member m = q.member();
            if (!m.cards.removeIf(c -> str(c, "id").equals(q.args.get(0)))) throw fail(404, "No such card.");
            return OK;
        }
        if (q.is("POST payment/chargecc")) return charge(q.member(), q.json());

        // orders, lab documents and results
        if (q.is("POST v2/order/set")) return placeOrder(q.member(), q.json());
        if (q.is("POST v2/order/updateorder")) {
            Member m = q.member();
            JsonObject b = q.json(), order = find(m.orders, b.has("orderId") ? b.get("orderId").getAsInt() : 0);
            if (order == null || !isOpen(order)) throw fail(400, "This order can no longer be changed.");
            JsonObject appointment = appointment(m, b.has("appointmentId") ? b.get("appointmentId").getAsInt() : 0);
            if (appointment == null || appointment.has("canceled")) throw fail(400, "Choose a new appointment first.");
            JsonObject old = appointment(m, order.get("appointmentId").getAsInt());
            if (old != null && old != appointment) old.addProperty("canceled", true);
            JsonObject facility = facility(b.has("facilityId") ? b.get("facilityId").getAsInt() : 0, str(appointment, "facilityKey"));
            setAppointment(order, appointment, facility);
            order.addProperty("encounterStatus", RESCHEDULED);
            order.addProperty("encounterStatusString", "Rescheduled");
            return OK;
        }
        if (q.is("GET order/myorders")) return toArray(q.member().orders);
        if (q.is("DELETE order/cancel/{}")) {
            Member m = q.member();
            JsonObject order = find(m.orders, parseInt(q.args.get(0)));
            if (order == null) throw failText(400, "No such order.");
            if (!isOpen(order)) throw failText(400, "This order can no longer be canceled.");
            order.addProperty("encounterStatus", CANCELED);
            order.addProperty("encounterStatusString", "Canceled");
            JsonObject appointment = appointment(m, order.get("appointmentId").getAsInt());
            if (appointment != null) appointment.addProperty("canceled", true);
            return OK;
        }
        if (q.is("GET results/labresultdocumenttopatient")) {
            Member m = q.member();
            JsonObject order = byEncounter(m, parseInt(q.q("EncounterId")));
            if (order == null || !order.has("results")) throw failText(400, "Your lab report is not available yet.");
            List<String> lines = new ArrayList<>(Arrays.asList("Lab report", "Patient: " + m.name(),
                    "Date of birth: " + date(str(m.user, "birthDate"), "yyyy-MM-dd", "MM/dd/yyyy"), "Order #" + order.get("id") + ", encounter "
                            + order.get("encounterId"), "Collected: " + str(order, "completed"), ""));
            for (JsonElement r : order.getAsJsonArray("results"))
                lines.add(str(r.getAsJsonObject(), "shortName") + ": " + str(r.getAsJsonObject(), "status"));
            return obj("EncounterId", order.get("encounterId"), "safeEMRId", order.get("id"),
                    "encodedTextPDF", "data:application/pdf;base64," + Base64.getEncoder().encodeToString(StandInData.pdf(lines)));
        }
        if (q.is("GET document/getorderrequisitiondocumentbyencounterid")) {
            Member m = q.member();
            JsonObject order = byEncounter(m, parseInt(q.q("encounterId")));
            if (order == null) throw failText(400, "No such order.");
            List<String> lines = new ArrayList<>(Arrays.asList("Lab requisition", "Patient: " + m.name() + " (" + str(m.user, "patientPid") + ")",
                    "Ordering physician: " + str(order, "physicianName"), "Lab: " + str(order.getAsJsonObject("facility"), "name"),
                    "Appointment: " + str(order.getAsJsonObject("appointment"), "appointmentStart"), "", "Tests:"));
            for (JsonElement t : order.getAsJsonArray("tests")) lines.add("  " + str(t.getAsJsonObject(), "labTestShortName"));
            return obj("data", Base64.getEncoder().encodeToString(StandInData.pdf(lines)));
        }
        if (q.is("GET results/getehrlatest")) return results(q.member());

        // imports of records
        if (q.is("POST importrequests/create")) return createImport(q.member(), q.json());
        if (q.is("GET importrequests")) return toArray(q.member().imports);
        if (q.is("DELETE importrequests/{}")) {
            JsonObject i = find(q.member().imports, parseInt(q.args.get(0)));
            if (i == null) throw fail(404, "No such request.");
            if (!isOpenImport(i)) throw fail(400, "This request can no longer be canceled.");
            i.addProperty("status", 4);
            i.addProperty("encounterStatusString", "Canceled");
            return OK;
        }

        // insurance
        if (q.is("GET v4/insurance/info")) {
            JsonObject ins = q.member().insurance;
            return ins == null ? new JsonObject() : obj("dataResponse", ins);
        }
        if (q.is("POST payor/search")) {
            q.account();
            JsonObject b = q.json();
            String state = str(b, "state"), term = lower(str(b, "term"));
            List<JsonObject> found = new ArrayList<>();
            for (Object[] p : StandInData.PAYERS)
                if ((p[1] == null || state == null || state.isEmpty() || ((String) p[1]).equalsIgnoreCase(state))
                        && ((String) p[0]).toLowerCase(Locale.US).contains(term))
                    found.add(obj("name", p[0], "insurer", p[0], "network", p[1] == null ? "National" : p[1], "type", "PPO"));
            JsonObject paged = page(found, b, "result");
            return obj("foundItemsCount", found.size(), "result", paged.get("result"));
        }
        if (q.is("POST v4/insurance/set")) return setInsurance(q.member(), q.json());
        if (q.is("GET v3/insurance/geteligibleinsurancediscountdetail")) {
            int discount = discount(q.member());
            return obj("discount", discount, "message", discount > 0 ? "Your plan isn't accepted, but you get $" + discount
                    + " off the panel." : "There is no discount for your plan.");
        }
        if (q.is("GET v3/insurance/sendeligibleinsurancediscountcouponemail")) {
            Member m = q.member();
            int discount = discount(m);
            if (discount == 0) throw fail(400, "There is no discount for your plan.");
            backend.send(m.email, "Your coupon for $" + discount + " off: INS" + discount + "-" + m.id);
            return OK;
        }

        // patient portals, identity, status sharing consents
        if (q.is("POST oneuphealth/healthsystem")) {
            JsonObject b = q.json();
            String term = lower(str(b, "term"));
            List<JsonObject> found = new ArrayList<>();
            Member m = q.member();
            for (int i = 0; i < StandInData.STATES.length; i++) {
                String name = StandInData.STATES[i][2] + " Health System";
                if (name.toLowerCase(Locale.US).contains(term))
                    found.add(obj("id", i + 1, "healthSystemId", 9000 + i, "name", name, "logo", backend.image("portal", 0x00838f),
                            "linked", m.portals.contains((long) (9000 + i))));
            }
            return page(found, b, "result");
        }
        if (q.is("POST oneuphealth/accesstoken")) {
            q.member();
            return obj("access_token", UUID.randomUUID().toString().replace("-", ""));
        }
        if (q.is("POST oneuphealth/retrievepatientddemographics")) {
            Member m = q.member();
            // the app names the portal by the id of its row in the health system list (OneUpResult.id)
            long id = q.json().has("healthSystemId") ? q.json().get("healthSystemId").getAsLong() : 0;
            if (id < 1 || id > StandInData.STATES.length) throw fail(400, "Unknown health system.");
            if (!m.portals.contains(9000 + id - 1)) m.portals.add(9000 + id - 1);
            return OK;
        }
        if (q.is("GET oneuphealth/ispatientportalaccountlinked"))
            return obj("data", obj("isPatientPortalAccountLinked", !q.member().portals.isEmpty()));
        if (q.is("POST norrilin/manageacuantdata")) {
            Member m = q.member();
            JsonObject b = q.json();
            boolean verified = "Passed".equalsIgnoreCase(str(b, "isAuthenticated")) && "Live".equals(str(b, "isLivenessTest"))
                    && b.has("faceMatchPercentage") && b.get("faceMatchPercentage").getAsInt() >= 80
                    && m.lastName.equalsIgnoreCase(String.valueOf(str(b, "lastName")).trim());
            m.user.addProperty("isVerified", verified ? 2 : 1);
            return obj("success", true, "isVerified", verified ? 2 : 1,
                    "message", verified ? "Your identity is verified." : "Your documents are being reviewed.");
        }
        if (q.is("POST member/sharestatus") || q.is("POST member/optintopsf")) {
            Member m = q.member();
            boolean accept = q.json().has("accept") && q.json().get("accept").getAsBoolean();
            if (q.route.endsWith("sharestatus")) m.shareWithFsc = accept;
            else m.optInToPsf = accept;
            return OK;
        }
        return NONE;
    }

    // ---- physicians and providers ----

    private JsonObject provider(Member m, long id) {
        JsonObject p = StandInData.physician(id);
        if (p == null) for (JsonObject u : m.providers) if (u.get("id").getAsLong() == id) p = u;
        if (p == null) throw fail(404, "No such physician.");
        return p;
    }

    private Object addProvider(Member m, JsonObject b) {
        String first = str(b, "firstName"), last = str(b, "lastName");
        String name = first != null || last != null ? ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim()
                : str(b, "name") != null ? str(b, "name") : str(b, "practiceName");
        String state = str(b, "state");
        if (name == null || name.isEmpty() || state == null || StandInData.stateIndex(state) < 0)
            throw fail(400, "A provider needs a name and a state.");
        String st = (String) StandInData.STATES[StandInData.stateIndex(state)][0];
        String street = str(b, "street") != null ? str(b, "street") : str(b, "address");
        String zip = str(b, "zip") != null ? str(b, "zip") : str(b, "zipCode");
        JsonObject p = obj("id", 500000 + (nextId++), "title", first == null && last == null ? name : null, "firstName", first, "lastName", last,
                "fullName", name, "street", street, "city", str(b, "city"), "state", st,
                "fullAddress", (street == null ? "" : street + ", ") + (str(b, "city") == null ? "" : str(b, "city") + ", ") + st + (zip == null ? "" : " " + zip),
                "phone", str(b, "phone"), "profileImageUrl", "", "providerType", b.has("providerType") ? b.get("providerType").getAsInt() : 1,
                "primary", false, "newProvider", true);
        m.providers.add(p);
        return obj("success", true, "message", "Provider added.", "data", p);
    }

    // ---- questionnaire and panel ----

    /** The panel's tests, each recommended from the answers, the member's sex and the panel type. */
    private JsonArray panel(Member m, JsonObject b) {
        boolean extensive = b.has("TestPanelType") && b.get("TestPanelType").getAsInt() == 1;
        Set<Integer> answers = new HashSet<>();
        for (String a : String.valueOf(str(b, "questionnaire")).split(",")) {
            String[] parts = a.split(":");
            if (parts.length > 1) answers.add(parseInt(parts[1]));
        }
        Set<Integer> recommended = new HashSet<>(Arrays.asList(1, 2, 3, 4));
        if ("female".equalsIgnoreCase(str(m.user, "gender"))) recommended.add(8);
        if (extensive) recommended.addAll(Arrays.asList(6, 7, 9));
        for (int[] add : StandInData.ANSWER_ADDS) if (answers.contains(add[0])) recommended.add(add[1]);
        JsonArray a = new JsonArray();
        for (Object[] t : StandInData.TESTS) {
            int id = (Integer) t[0];
            if (id == 9 && !extensive) continue;
            JsonArray videos = new JsonArray();
            if (id == 5) videos.add(obj("mediaUrl", backend.base + "files/videos/hsv2.mp4"));
            a.add(obj("id", id, "shortName", t[1], "description", t[3], "recommended", recommended.contains(id), "isHiddenFromUI", id == 9,
                    "isTestEnabled", true, "testVideos", videos, "thumbImageUrl", backend.image("test-" + id, 0xc62828)));
        }
        return a;
    }

    // ---- facilities and appointments ----

    private JsonArray searchFacilities(JsonObject b) {
        String term = lower(str(b, "term")), state = str(b, "state");
        double lat = b.has("latitude") ? b.get("latitude").getAsDouble() : 0, lng = b.has("longitude") ? b.get("longitude").getAsDouble() : 0;
        boolean located = lat != 0 || lng != 0;
        TreeMap<Double, JsonObject> found = new TreeMap<>();
        int n = 0;
        for (JsonObject f : facilities) {
            String text = (str(f, "name") + " " + str(f, "address1") + " " + str(f, "city") + " " + str(f, "zip") + " "
                    + StandInData.STATES[StandInData.stateIndex(str(f, "state"))][1]).toLowerCase(Locale.US);
            if (!term.isEmpty() ? !text.contains(term) : state != null && !state.isEmpty() && !state.equalsIgnoreCase(str(f, "state")))
                continue;
            JsonObject copy = f.deepCopy();
            double miles = located ? miles(lat, lng, f.get("latitude").getAsDouble(), f.get("longitude").getAsDouble()) : 0;
            copy.addProperty("latitudeLongitudeDistance", Math.round(miles * 10) / 10.0);
            found.put(located ? miles + 1e-9 * n++ : n++, copy);
        }
        return StandInBackend.slice(new ArrayList<>(found.values()), b.has("pageNumber") ? b.get("pageNumber").getAsInt() : 0,
                b.has("pageSize") ? b.get("pageSize").getAsInt() : 50);
    }

    private static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject facility(int id, String key) {
        for (JsonObject f : facilities)
            if (f.get("id").getAsInt() == id || str(f, "key").equalsIgnoreCase(String.valueOf(key))) return f;
        return null;
    }

    /** Free 30-minute slots of a facility from the start day (not before today) to the end day. */
    private JsonObject availability(JsonObject b) {
        JsonObject f = facility(-1, str(b, "providerId"));
        if (f == null) throw fail(400, "Unknown facility.");
        Date start = parse(str(b, "startDate"), API_DATE), end = parse(str(b, "endDate"), API_DATE);
        Calendar day = Calendar.getInstance(), today = Calendar.getInstance();
        day.setTime(start);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (day.before(today)) day.setTime(today.getTime());
        JsonArray dates = new JsonArray();
        for (int guard = 0; !day.getTime().after(end) && guard < 62; guard++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            int[] open = StandInData.openHours(str(f, "key"), day.get(Calendar.DAY_OF_WEEK));
            if (open == null) continue;
            String iso = format(day.getTime(), "yyyy-MM-dd");
            JsonArray slots = new JsonArray();
            for (int t = open[0]; t + 30 <= open[1]; t += 30)
                if (!booked(str(f, "key"), iso, time(t))) slots.add(obj("hour", t / 60, "min", t % 60, "selected", false));
            if (slots.size() > 0) dates.add(obj("date", iso, "slots", slots));
        }
        return obj("availableDates", dates, "siteCode", str(f, "key"), "locationId", String.valueOf(f.get("id")), "appointmentLength", "30");
    }

    private boolean booked(String key, String day, String time) {
        for (JsonObject a : appointments)
            if (!a.has("canceled") && str(a, "facilityKey").equals(key) && str(a, "day").equals(day) && str(a, "time").equals(time)) return true;
        return false;
    }

    private static String time(int minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /** Books a slot from an AppointmentRequest: the facility's, open, in the future and free. */
    private JsonObject book(Member m, JsonObject r) {
        JsonObject f = facility(-1, str(r, "siteCode"));
        if (f == null) throw fail(400, "Unknown facility.");
        Date day = parse(str(r, "date"), API_DATE);
        String[] hm = String.valueOf(str(r, "time")).split(":");
        int minutes = hm.length == 2 ? parseInt(hm[0]) * 60 + parseInt(hm[1]) : -1;
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        int[] open = StandInData.openHours(str(f, "key"), c.get(Calendar.DAY_OF_WEEK));
        c.add(Calendar.MINUTE, minutes);
        String iso = format(day, "yyyy-MM-dd");
        if (open == null || minutes < open[0] || minutes + 30 > open[1] || minutes % 30 != 0 || c.getTime().before(new Date())
                || booked(str(f, "key"), iso, time(minutes)))
            throw fail(400, "That time is no longer available. Please choose another.");
        JsonObject a = obj("id", nextId++, "member", m.id, "facilityKey", str(f, "key"), "day", iso, "time", time(minutes),
                "start", format(c.getTime(), ISO));
        appointments.add(a);
        return a;
    }

    private JsonObject appointment(Member m, int id) {
        for (JsonObject a : appointments) if (a.get("id").getAsInt() == id && a.get("member").getAsInt() == m.id) return a;
        return null;
    }

    // ---- cards and payment ----

    /** Card tokens of the tokenization stand-in are "tok_<brand>_<last4>"; a bare card number works too. */
    private void addCard(Member m, String token) {
        String brand, last4;
        String[] parts = token.split("_");
        if (parts.length == 3 && parts[0].equals("tok") && parts[2].matches("\\d{4}")) {
            brand = parts[1];
            last4 = parts[2];
        } else if (token.matches("\\d{12,19}")) {
            brand = token.startsWith("4") ? "Visa" : token.startsWith("34") || token.startsWith("37") ? "Amex" : token.startsWith("35") ? "JCB"
                    : token.startsWith("36") || token.startsWith("38") ? "DinersClub" : token.startsWith("6") ? "Discover" : "MasterCard";
            last4 = token.substring(token.length() - 4);
        } else {
            throw failText(400, "Failed to add credit card, please check info you provided!");
        }
        m.cards.add(obj("id", "card_" + (nextId++), "brand", brand, "last4", last4));
    }

    private Object charge(Member m, JsonObject b) {
        JsonObject card = null;
        for (JsonObject c : m.cards) if (str(c, "id").equals(str(b, "cardId"))) card = c;
        if (card == null) throw fail(400, "Choose a saved card.");
        double amount = b.has("amount") ? b.get("amount").getAsDouble() : 0;
        if (amount <= 0) throw fail(400, "Nothing to charge.");
        // the card number ending in 0002 is the processor's test card that declines
        if (str(card, "last4").equals("0002")) throw fail(402, "Your card was declined.");
        JsonObject charge = obj("chargeId", "ch_" + (nextId++), "status", 1, "cardType", str(card, "brand"), "cardNumber", str(card, "last4"),
                "amount", amount, "couponCode", str(b, "couponCode"));
        m.charges.add(charge);
        return charge;
    }

    // ---- orders and results ----

    /** An order the member placed at the lab itself: the first facility's first free weekday 9:00 slot, the given tests. */
    void walkIn(Member m, int... testIds) {
        JsonObject f = facilities.get(0);
        Calendar c = Calendar.getInstance();
        do c.add(Calendar.DAY_OF_MONTH, 1);
        while (StandInData.openHours(str(f, "key"), c.get(Calendar.DAY_OF_WEEK)) == null
                || booked(str(f, "key"), format(c.getTime(), "yyyy-MM-dd"), "09:00"));
        JsonObject a = book(m, obj("siteCode", str(f, "key"), "date", format(c.getTime(), API_DATE), "time", "09:00"));
        placeOrder(m, obj("appointmentId", a.get("id"), "facilityId", f.get("id"), "testTypes", testIds,
                "SafeSelectedPhysicianId", StandInData.physicians(0).get(0).get("id").getAsString()));
    }

    private Object placeOrder(Member m, JsonObject b) {
        JsonObject appointment = appointment(m, b.has("appointmentId") ? b.get("appointmentId").getAsInt() : 0);
        if (appointment == null || appointment.has("canceled") || appointment.has("order")) throw fail(400, "Book an appointment first.");
        JsonObject facility = facility(b.has("facilityId") ? b.get("facilityId").getAsInt() : 0, str(appointment, "facilityKey"));
        JsonArray tests = new JsonArray();
        if (b.has("testTypes"))
            for (JsonElement t : b.getAsJsonArray("testTypes")) {
                Object[] test = StandInData.test(t.getAsInt());
                if (test != null) tests.add(obj("id", test[0], "labTestShortName", test[1]));
            }
        if (tests.size() == 0) throw fail(400, "Choose at least one test.");
        double amount = b.has("paymentAmount") ? b.get("paymentAmount").getAsDouble() : 0;
        JsonObject charge = null;
        for (JsonObject c : m.charges) if (str(c, "chargeId").equals(str(b, "paymentId")) && !c.has("order")) charge = c;
        if (amount > 0 && (charge == null || charge.get("amount").getAsDouble() + 0.005 < amount)) throw fail(400, "The order has not been paid.");
        JsonObject physician = StandInData.physician(parseInt(str(b, "SafeSelectedPhysicianId")));
        int id = nextId++;
        JsonObject order = obj("id", id, "encounterId", 70000 + id, "encounterStatus", SCHEDULED, "encounterStatusString", "Scheduled",
                "tests", tests, "physician", physician, "physicianName", physician == null ? null : "Dr. " + str(physician, "fullName"),
                "paymentType", b.has("paymentType") ? b.get("paymentType").getAsInt() : 1, "paymentAmount", amount,
                "tax", b.has("tax") ? b.get("tax").getAsDouble() : 0, "cardType", str(b, "cardType"), "creditCard", str(b, "CreditCard"),
                "questionnaire", str(b, "questionnaire"), "created", format(new Date(), ISO));
        setAppointment(order, appointment, facility);
        if (charge != null) charge.addProperty("order", id);
        m.orders.add(order);
        backend.conversation(m, "Order #" + id + " confirmed", "Your lab order #" + id + " is confirmed for "
                + date(str(appointment, "start"), ISO, "MMMM dd, yyyy 'at' h:mm a") + " at " + str(facility, "name") + ".", null);
        return OK;
    }

    private void setAppointment(JsonObject order, JsonObject appointment, JsonObject facility) {
        appointment.addProperty("order", order.get("id").getAsInt());
        order.addProperty("appointmentId", appointment.get("id").getAsInt());
        order.add("facility", facility);
        order.add("facilityInfo", facility);
        order.add("appointment", obj("appointmentStart", str(appointment, "start")));
        order.addProperty("dateText", date(str(appointment, "start"), ISO, "MM/dd/yy @ hh:mm aaa"));
    }

    private static boolean isOpen(JsonObject order) {
        int s = order.get("encounterStatus").getAsInt();
        return s == SCHEDULED || s == RESCHEDULED || s == 15;
    }

    private static JsonObject find(List<JsonObject> list, int id) {
        for (JsonObject o : list) if (o.get("id").getAsInt() == id) return o;
        return null;
    }

    private static JsonObject byEncounter(Member m, int encounterId) {
        for (JsonObject o : m.orders) if (o.get("encounterId").getAsInt() == encounterId) return o;
        return null;
    }

    /** The lab's results for the member's latest open order; the lab report is messaged and emailed. */
    void complete(Member m, String... positives) {
        JsonObject order = null;
        for (JsonObject o : m == null ? new ArrayList<JsonObject>() : m.orders) if (isOpen(o)) order = o;
        if (order == null) throw new IllegalStateException("No open order to complete.");
        List<String> positive = new ArrayList<>();
        for (String p : positives) positive.add(p.toLowerCase(Locale.US));
        JsonArray results = new JsonArray();
        for (JsonElement t : order.getAsJsonArray("tests")) {
            Object[] test = StandInData.test(t.getAsJsonObject().get("id").getAsInt());
            boolean pos = positive.contains(((String) test[1]).toLowerCase(Locale.US));
            results.add(obj("labTestId", test[0], "shortName", test[1], "longName", test[2], "description", test[3],
                    "testValue", pos ? 1 : 0, "status", pos ? "Positive" : "Negative"));
        }
        order.add("results", results);
        order.addProperty("completed", format(new Date(), ISO));
        order.addProperty("encounterStatus", COMPLETED);
        order.addProperty("encounterStatusString", "Completed");
        String link = "https://stage.api.appservice.example/deeplink/labreport?labResultDocumentUrl="
                + encode(backend.base + "api/Results/LabResultDocumentToPatient?encounterid=" + order.get("encounterId") + "&passwordprotected=false");
        backend.conversation(m, "Your results are ready", "<p>Your results for order #" + order.get("id") + " are ready.</p><p><a href=\""
                + link + "\">View your lab report</a></p>", link);
        backend.send(m.email, "Your lab report is ready: " + link);
    }

    /** The member's current status: the latest completed order's results, else every panel test untested. */
    JsonObject results(Member m) {
        JsonObject done = null, open = null, openImport = null;
        for (JsonObject o : m.orders) {
            if (o.has("results")) done = o;
            else if (isOpen(o)) open = o;
        }
        for (JsonObject i : m.imports) if (isOpenImport(i)) openImport = i;
        JsonArray tests = new JsonArray();
        String dos = done == null ? null : str(done, "completed");
        int order = 1, status = 2;
        if (done != null) {
            status = 0;
            for (JsonElement e : done.getAsJsonArray("results")) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                r.addProperty("order", order++);
                r.addProperty("dos", dos);
                r.addProperty("dosString", date(dos, ISO, "MM/dd/yyyy"));
                if (r.get("testValue").getAsInt() == 1) status = 1;
                tests.add(r);
            }
        } else {
            for (Object[] t : StandInData.TESTS)
                if ((Integer) t[0] != 9)
                    tests.add(obj("order", order++, "labTestId", t[0], "shortName", t[1], "longName", t[2], "description", t[3],
                            "testValue", 2, "status", "Untested"));
        }
        JsonObject pending = null;
        if (open != null) {
            String start = str(open.getAsJsonObject("appointment"), "appointmentStart");
            pending = obj("encounterType", 1, "estimatedDeliveryDate", plusDays(start, 5), "facilityName", str(open.getAsJsonObject("facility"), "name"),
                    "physicianThumbnailUrl", open.has("physician") ? str(open.getAsJsonObject("physician"), "profileImageUrl") : null,
                    "appointmentStartDate", start);
        } else if (openImport != null) {
            pending = obj("encounterType", 2, "estimatedDeliveryDate", plusDays(str(openImport, "created"), 10),
                    "facilityName", str(openImport, "physicianName"), "physicianThumbnailUrl", "");
        }
        return obj("memberId", m.id, "tests", tests, "status", status, "expireValue", 90, "expired", false,
                "statusScreenDate", dos, "statusScreenLabel", done == null ? null : "LAST TESTED", "dos", dos,
                "dosString", done == null ? "Not tested yet" : date(dos, ISO, "MM/dd/yyyy"), "displayMode", 0, "pendingRequest", pending);
    }

    // ---- imports ----

    Object createImport(Member m, JsonObject b) {
        long providerId = b.has("providerId") ? b.get("providerId").getAsLong() : 0;
        JsonObject provider = provider(m, providerId);
        if (str(b, "signature") == null || str(b, "signature").isEmpty()) throw fail(400, "Your signature is required.");
        for (JsonObject i : m.imports)
            if (i.get("providerId").getAsLong() == providerId && isOpenImport(i)) throw fail(400, "A request to this provider is already open.");
        int id = nextId++;
        String created = format(new Date(), ISO), name = str(provider, "fullName");
        JsonObject i = obj("id", id, "status", 1, "encounterStatusString", "Requested", "created", created, "memberName", m.name(),
                "physician", provider, "physicianName", name, "dateText", date(created, ISO, "MM/dd/yyyy @ hh:mm aaa"), "providerId", providerId,
                "state", str(b, "state"), "type", b.has("type") ? b.get("type").getAsInt() : 2);
        m.imports.add(i);
        backend.conversation(m, "Records requested", "We asked " + name + " for your records. This can take up to 10 days.", null);
        boolean isNew = b.has("IsNewProvider") && b.get("IsNewProvider").getAsBoolean();
        return obj("id", id, "memberId", m.id, "importRequestType", i.get("type"), "importRequestStatus", 1, "importRequestPriority", 1,
                isNew ? "unverifiedProviderId" : "physicianId", providerId, "state", str(b, "state"), "created", created,
                "providerInformation", name);
    }

    private static boolean isOpenImport(JsonObject i) {
        int s = i.get("status").getAsInt();
        return s == 1 || s == 3;
    }

    // ---- insurance ----

    /** Saves the member's insurance with the eligibility of its payer (StandInData.PAYERS). */
    private Object setInsurance(Member m, JsonObject b) {
        String name = str(b, "insuranceName"), policy = str(b, "policyNumber");
        if (name == null || name.trim().isEmpty() || policy == null || policy.trim().isEmpty())
            throw fail(400, "The insurance provider and the policy number are required.");
        boolean dependant = b.has("notPolicyHolder") && !b.get("notPolicyHolder").isJsonNull() && b.get("notPolicyHolder").getAsBoolean();
        if (dependant && (!b.has("dependantPolicyHolderDetail") || str(b.getAsJsonObject("dependantPolicyHolderDetail"), "firstName") == null))
            throw fail(400, "Enter the policy holder's details.");
        Object[] payer = StandInData.payer(name);
        String state = str(b, "insuranceState");
        int outcome = payer == null || (payer[1] != null && state != null && !((String) payer[1]).equalsIgnoreCase(state)) ? 0 : (Integer) payer[2];
        JsonObject saved = b.deepCopy();
        if (payer != null) saved.addProperty("insuranceName", (String) payer[0]);
        // a full record: the holder flag false when not sent, the coverage start in the server's date form
        saved.addProperty("notPolicyHolder", dependant);
        String start = str(b, "planStartDate");
        if (start != null && !start.isEmpty()) saved.addProperty("planStartDate", serverDate(start));
        saved.addProperty("isEligible", outcome == 1);
        saved.addProperty("eligibleReturtType", outcome);
        if (outcome == 0) saved.addProperty("eligibleErrorResponse", payer == null ? "We could not find this insurance provider."
                : "We could not confirm coverage for this policy.");
        else saved.remove("eligibleErrorResponse");
        m.insurance = saved;
        return obj("dataResponse", saved);
    }

    /** A date as sent (the server's yyyy-MM-dd'T'HH:mm:ss, or MM/dd/yy as a screen shows it) in the server's form. */
    private static String serverDate(String sent) {
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        for (String form : new String[]{"yyyy-MM-dd'T'HH:mm:ss", "MM/dd/yy"}) {
            try {
                return server.format(new SimpleDateFormat(form, Locale.US).parse(sent));
            } catch (ParseException e) {
                // the next form
            }
        }
        throw fail(400, "The coverage start date is not a date.");
    }

    private static int discount(Member m) {
        Object[] payer = m.insurance == null ? null : StandInData.payer(str(m.insurance, "insuranceName"));
        return payer != null && m.insurance.get("eligibleReturtType").getAsInt() == 2 ? (Integer) payer[3] : 0;
    }

    // ---- the document cloud (the ID SDK's id_endpoint) ----

    /**
     * Creates a document instance for the SDK's account (Basic authentication, a subscription) and answers 201 Created
     * with the instance id as a quoted JSON string. It keeps the images uploaded to an instance (side 0 front, 1 back)
     * and serves the portrait of the front (the left part of an ID card or a passport page) as its Photo field.
     */
    Object documentCloud(Req q) {
        if (!q.route.startsWith(q.method + " assureidservice/document/")) return NONE;
        String auth = q.ex.getRequestHeaders().getFirst("Authorization");
        String[] account = auth == null || !auth.startsWith("Basic ") ? new String[0]
                : new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        if (account.length < 2 || account[0].isEmpty() || account[1].isEmpty())
            throw fail(401, "Basic authentication is required.");
        if (q.is("POST assureidservice/document/{}/image")) {
            Map<Integer, byte[]> images = documents.get(q.args.get(0));
            if (images == null) throw fail(404, "No document instance " + q.args.get(0) + ".");
            images.put(parseInt(q.q("side")), q.body);
            return OK;
        }
        if (q.is("GET assureidservice/document/{}/field/image")) {
            byte[] front = documents.getOrDefault(q.args.get(0), new HashMap<>()).get(0);
            if (front == null || !"Photo".equalsIgnoreCase(q.q("key"))) throw fail(404, "No such image field.");
            return portrait(front);
        }
        if (!q.is("POST assureidservice/document/instance")) return NONE;
        String kind = q.ex.getRequestHeaders().getFirst("X-Document-Kind");
        if (!"HealthCard".equals(kind) && !"Id".equals(kind)) throw fail(400, "Unknown document kind " + kind + ".");
        String subscription = str(q.json(), "SubscriptionId");
        if (subscription == null || subscription.isEmpty() || subscription.equals("null"))
            throw fail(400, "A subscription is required.");
        String id = UUID.randomUUID().toString();
        documents.put(id, new HashMap<>());
        throw new StandInBackend.Fail(201, StandInBackend.GSON.toJson(id));
    }

    private static Object portrait(byte[] front) {
        try {
            BufferedImage page = ImageIO.read(new ByteArrayInputStream(front));
            if (page == null) throw fail(415, "The front image can't be read.");
            int w = page.getWidth(), h = page.getHeight();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(page.getSubimage(w / 25, h / 5, w * 7 / 25, h * 3 / 5), "png", out);
            return new StandInBackend.Raw("image/png", out.toByteArray());
        } catch (IOException e) {
            throw fail(415, "The front image can't be read.");
        }
    }

    // ---- Google Places and Geocoding ----

    Object google(Req q) {
        // Requests are told apart only by the end of their path, and no key parameter is read or
        // checked. Google's Places and Geocoding web services instead refuse a request without a
        // valid API key with the status REQUEST_DENIED.
        String path = q.route.substring(q.route.indexOf(' ') + 1);
        if (path.endsWith("autocomplete/json")) {
            // When the input parameter is missing, it becomes an empty string, and its single
            // empty word matches every place, so this stub answers with up to five places and OK.
            // Google's Place Autocomplete treats input as required and answers INVALID_REQUEST
            // without it.
            String[] words = lower(q.q("input")).split("\\s+");
            JsonArray predictions = new JsonArray();
            for (Object[] p : StandInData.places()) {
                Object[] s = StandInData.STATES[(Integer) p[3]];
                String text = (p[1] + " " + p[2] + " " + s[2] + " " + s[0] + " " + s[1]).toLowerCase(Locale.US);
                boolean all = true;
                for (String w : words) all &= text.contains(w);
                if (!all || predictions.size() >= 5) continue;
                String secondary = p[2] + ", " + s[2] + ", " + s[0] + ", USA";
                predictions.add(obj("description", p[1] + ", " + secondary, "place_id", p[0], "structured_formatting",
                        obj("main_text", p[1], "secondary_text", secondary)));
            }
            return obj("predictions", predictions, "status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        }
        if (path.endsWith("details/json")) {
            for (Object[] p : StandInData.places())
                if (p[0].equals(q.q("placeid")) || p[0].equals(q.q("place_id"))) {
                    Object[] s = StandInData.STATES[(Integer) p[3]];
                    String[] street = ((String) p[2]).split(" ", 2);
                    JsonArray components = new JsonArray();
                    components.add(component(street[0], street[0], "street_number"));
                    components.add(component(street[1], street[1], "route"));
                    components.add(component(s[2], s[2], "locality"));
                    components.add(component(s[1], s[0], "administrative_area_level_1"));
                    components.add(component("United States", "US", "country"));
                    components.add(component(s[5], s[5], "postal_code"));
                    return obj("result", obj("place_id", p[0], "name", p[1], "formatted_address", p[2] + ", " + s[2] + ", " + s[0] + " " + s[5] + ", USA",
                            "formatted_phone_number", StandInData.phone(7000 + (Integer) p[3] * 2 + (Integer) p[4]),
                            "types", new String[]{(Integer) p[4] == 3 ? "hospital" : "doctor", "health"}, "address_components", components,
                            "geometry", obj("location", obj("lat", s[3], "lng", s[4]))), "status", "OK");
                }
            return obj("status", "NOT_FOUND");
        }
        // The reply holds at most one result, a single entry of this stub's own state table.
        // Google's Geocoding API can return several results for one request.
        if (path.endsWith("geocode/json")) {
            int best = -1;
            String latlng = q.q("latlng"), address = q.q("address");
            double bestScore = Double.MAX_VALUE;
            for (int i = 0; i < StandInData.STATES.length; i++) {
                Object[] s = StandInData.STATES[i];
                double score;
                // A latlng value that isn't two comma-separated numbers throws
                // NumberFormatException here instead of producing a JSON answer. Google's
                // Geocoding API answers a malformed latlng with the status INVALID_REQUEST.
                if (latlng != null) {
                    String[] ll = latlng.split(",");
                    score = miles(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()), (Double) s[3], (Double) s[4]);
                } else {
                    // Only the leading characters of the address are compared, up to five, against
                    // each state's zip code, so a street address with no leading zip scores zero
                    // everywhere. Google geocodes the whole address text instead.
                    String zip = address == null ? "" : address.trim();
                    int common = 0;
                    while (common < Math.min(zip.length(), 5) && zip.charAt(common) == ((String) s[5]).charAt(common)) common++;
                    score = -common;
                }
                if (score < bestScore) {
                    bestScore = score;
                    best = i;
                }
            }
            JsonArray results = new JsonArray();
            // With neither latlng nor address given, every state scores zero, the first state is
            // kept, and the answer is OK. Google's Geocoding API answers INVALID_REQUEST when a
            // request has no address, components or latlng.
            if (best >= 0 && !(latlng != null && bestScore > 500)) {
                Object[] s = StandInData.STATES[best];
                JsonArray components = new JsonArray();
                components.add(component(s[2], s[2], "locality"));
                components.add(component(s[1], s[0], "administrative_area_level_1"));
                components.add(component("United States", "US", "country"));
                components.add(component(s[5], s[5], "postal_code"));
                results.add(obj("formatted_address", s[2] + ", " + s[0] + " " + s[5] + ", USA", "address_components", components,
                        "geometry", obj("location", obj("lat", s[3], "lng", s[4]))));
            }
            return obj("results", results, "status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        }
        return NONE;
    }

    private static JsonObject component(Object longName, Object shortName, String type) {
        return obj("long_name", longName, "short_name", shortName, "types", new String[]{type});
    }

    // ---- helpers ----

    private static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.US);
    }

    private static Date parse(String s, String pattern) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setLenient(false);
            return f.parse(String.valueOf(s));
        } catch (ParseException e) {
            throw fail(400, "Dates are written " + pattern + ".");
        }
    }

    private static String format(Date d, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(d);
    }

    private static String date(String s, String from, String to) {
        if (s == null) return null;
        try {
            return format(new SimpleDateFormat(from, Locale.US).parse(s), to);
        } catch (ParseException e) {
            return s;
        }
    }

    private static String plusDays(String iso, int days) {
        if (iso == null) return null;
        Calendar c = Calendar.getInstance();
        c.setTime(parse(iso, ISO));
        c.add(Calendar.DAY_OF_MONTH, days);
        return format(c.getTime(), ISO);
    }
}
