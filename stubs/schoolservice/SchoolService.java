/*
 * A stand-in for the school's ParentsService web service, which cannot be reached from here.
 *
 * It answers the calls the app makes under /Service/ParentsService.svc/ and serves the notice files
 * under /img/notice/, on 127.0.0.1, from the sample data in school-data.json beside this file. Run
 * the app with -Dbratelix.server=http://127.0.0.1:PORT to talk to it. What it learns (OTPs, tokens,
 * visits, leaves, replies, uploaded files) is kept in memory only, and every start() reads a fresh
 * copy of the data, its relative dates ("D-3", "M0/1") counted from the day it starts.
 */
package schoolservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

/**
 * Every request takes one path: handle passes it to route, which picks a Store method by the path
 * prefix and the first segment after it, and the Reply that comes back goes out through send. All
 * state lives in the single Store that start creates, so two servers started in one process never
 * share data. JSON replies are built from LinkedHashMaps, so keys come out in the order they were
 * put.
 */
public final class SchoolService {

    /** Where the app's Constants.WebservicePath and Constants.mediaPath point, below the host. */
    static final String API_PATH = "/Service/ParentsService.svc/";
    /**
     * Files are served as {CmpID}/{name}, or {CmpID}/Thumbnail/{name}; media tells the two apart
     * by the number of segments.
     */
    static final String MEDIA_PATH = "/img/notice/";
    /** The plain HTML facilities pages that GetCompanyFacilty links to. */
    static final String FACILITIES_PATH = "/facilities/";

    /**
     * Used for the dates in replies and for a school's ExpiryDate, which drops the time of day.
     */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);
    /**
     * Used for notice dates and for the stored last visit, so a date sent without a time comes
     * back with 00:00:00.
     */
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Only used in reply messages, for example "No test found for March …". Locale.US keeps the
     * month names in English whatever the machine's default locale is.
     */
    static final DateTimeFormatter MONTH_NAME = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US);
    /**
     * Day-first form, used only in the messages of GetDailyAttendance.
     */
    static final DateTimeFormatter SHOWN_DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.US);
    /**
     * Stamp inside the names of uploaded reply files, down to the second; uploads breaks ties
     * within one second.
     */
    static final DateTimeFormatter UPLOAD_STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss", Locale.US);
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Only static members; nothing creates an instance.
     */
    private SchoolService() {
    }

    /**
     * Starts the service on 127.0.0.1 at the given port (0 picks a free one) with a fresh copy of
     * the sample data. The returned server is running; getAddress().getPort() gives its port, and
     * stop(0) ends it.
     */
    public static HttpServer start(int port) {
        // Relative dates are worked out once, here, so a server left running past midnight still
        // counts them from the day it started.
        Store store = Store.load(LocalDate.now());
        try {
            // No executor: the requests are answered one at a time, so the store needs no locking.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            // A single context on "/" takes every path, and route decides what each one means.
            server.createContext("/", exchange -> handle(store, exchange));
            server.start();
            return server;
        } catch (IOException e) {
            // A port already in use surfaces here, rethrown unchecked so start needs no throws
            // clause.
            throw new UncheckedIOException("cannot start the school service on port " + port, e);
        }
    }

    /** Starts the service on the port in -Dschool.port (8089 if unset) and prints where it is. */
    public static void main(String[] args) {
        // Integer.getInteger also falls back to 8089 when the property is set but is not a number.
        HttpServer server = start(Integer.getInteger("school.port", 8089));
        // Read back from the server, so the printed address is right even when port 0 let the
        // system choose one.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.out.println("School service stand-in running at " + base + "/");
        System.out.println("  start the app with -Dbratelix.server=" + base);
        System.out.println("OTPs requested with GetOTP are printed here as the SMS they stand for.");
    }

    // ------------------------------------------------------------------------------------ routing

    private static void handle(Store store, HttpExchange ex) throws IOException {
        // A Reply is always built in full before anything is written, so a call that fails part
        // way has written no partial body.
        try {
            send(ex, route(store, ex));
        } finally {
            // In finally, so the exchange is released whether route and send finish or throw.
            ex.close();
        }
    }

    /**
     * For API calls, the segment after API_PATH names the call and the next one is its argument.
     * For example "/Service/ParentsService.svc/GetFees/12" gives the segments ["GetFees", "12"]
     * and the id "12". That id is a mobile, a member id, a school key or a standard, depending on
     * the call.
     */
    private static Reply route(Store store, HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        if (path.startsWith(API_PATH)) {
            List<String> seg = segments(path.substring(API_PATH.length()));
            Map<String, String> query = query(uri.getQuery());
            // The body is read for every API call, GET or POST, before the call is chosen; only
            // login, addLeave and addNotice use it.
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // arg gives "" for a missing segment, so the switch never meets null, and a bare API
            // path falls through to notFound.
            String id = arg(seg, 1);
            switch (arg(seg, 0)) {
                case "GetOTP":
                    return store.getOtp(id);
                case "GetParentsLoginTokenBase64":
                    return store.login(body);
                case "GetCompanyBase64":
                    return store.company(id);
                case "SetLastVisit":
                    return store.lastVisit(id, query.get("visitdate"));
                case "GetCompanyFacilty":
                    // The link is built from the Host header the request came with, so it points
                    // back at whatever host and port the caller used.
                    return store.facilityLink(id, ex.getRequestHeaders().getFirst("Host"));
                case "GetMonthlyAttendances":
                    return store.monthlyAttendance(id, query.get("date"));
                case "GetDailyAttendance":
                    return store.dailyAttendance(id, query.get("date"));
                case "GetTimetables":
                    // Here the path argument is the standard, not a member id; the school comes
                    // from cmpkey.
                    return store.timetable(id, query.get("division"), query.get("cmpkey"));
                case "GetFees":
                    return store.fees(id);
                case "GetMonthlyTests":
                    return store.monthlyTests(id, query.get("date"));
                case "SetLeave":
                    return store.addLeave(body);
                case "GetLeaves":
                    return store.leaves(id);
                case "GetNotices":
                    // false returns only the notices this mobile has not been handed yet.
                    // GetAllNotices passes true and returns every notice.
                    return store.notices(id, query.get("mobile"), false);
                case "GetAllNotices":
                    return store.notices(id, query.get("mobile"), true);
                case "SetNotices":
                    return store.addNotice(body);
                default:
                    return notFound();
            }
        }
        // What follows the prefix is split into segments, so repeated slashes make no difference.
        if (path.startsWith(MEDIA_PATH)) {
            return store.media(segments(path.substring(MEDIA_PATH.length())));
        }
        // The rest of the path is taken whole as the school key.
        if (path.startsWith(FACILITIES_PATH)) {
            return store.facilitiesPage(path.substring(FACILITIES_PATH.length()));
        }
        return notFound();
    }

    /**
     * Same Success/Message shape as every failed call, but with HTTP status 404 instead of 200.
     */
    static Reply notFound() {
        return Reply.json(404, result(0, "Unknown call"));
    }

    // -------------------------------------------------------------------------------- the store

    /** The service's state: one fresh copy of the data per start(), changed only in memory. */
    static final class Store {
        /**
         * The day that the "D" and "M" expressions in the data count from.
         */
        final LocalDate today;
        /** Cmp_Key -> school. */
        final Map<String, School> schools = new LinkedHashMap<>();
        /** Mem_ID -> member. */
        final Map<String, Member> members = new LinkedHashMap<>();
        /** CmpID -> file name -> file. */
        final Map<String, Map<String, StoredFile>> files = new HashMap<>();
        /** Mobile number -> the last OTP sent to it. */
        final Map<String, String> otps = new HashMap<>();
        /** Mobile number -> the Firebase token it last logged in with. */
        final Map<String, String> tokens = new HashMap<>();
        /** Mem_ID -> last visit, as sent by SetLastVisit. */
        final Map<String, String> visits = new HashMap<>();
        /**
         * Only used to draw OTPs.
         */
        final Random random = new Random();
        /**
         * Counts replies with a file since start; it goes into each file name, so two uploads in
         * the same second still get different names.
         */
        int uploads = 0;

        private Store(LocalDate today) {
            this.today = today;
        }

        /**
         * school-data.json is read from the classpath beside SchoolService. Gson fills the
         * non-transient fields, and init then works out the transient ones.
         */
        static Store load(LocalDate today) {
            Data data;
            try (Reader reader = new InputStreamReader(SchoolService.class.getResourceAsStream("school-data.json"),
                    StandardCharsets.UTF_8)) {
                data = GSON.fromJson(reader, Data.class);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Store store = new Store(today);
            store.init(data);
            return store;
        }

        /**
         * The order matters. Schools come first, because files are stored in the map made here for
         * each school's Cmp_ID, and members look up their school by Cmp_Key. DayOfWeek.valueOf
         * needs the exact upper-case English name, such as "SUNDAY", in weeklyHoliday.
         */
        private void init(Data data) {
            for (School s : data.schools) {
                s.holiday = DayOfWeek.valueOf(s.weeklyHoliday);
                s.expiry = DAY.format(when(s.ExpiryDate));
                for (Timetable t : s.timetables) {
                    for (TimetableEntry e : t.entries) {
                        e.date = when(e.Date).toLocalDate();
                    }
                }
                schools.put(s.Cmp_Key, s);
                files.put(s.Cmp_ID, new HashMap<>());
            }
            for (StoredFileData f : data.files) {
                // The data uses the standard Base64 alphabet, while uploaded replies are read with
                // the URL-safe decoder.
                StoredFile file = new StoredFile(Base64.getDecoder().decode(f.Base64));
                if (f.ThumbnailBase64 != null) {
                    file.thumbnail = Base64.getDecoder().decode(f.ThumbnailBase64);
                }
                files.get(f.CmpID).put(f.Name, file);
            }
            for (Member m : data.members) {
                m.school = schools.get(m.Cmp_Key);
                for (AttendanceDay d : m.attendance) {
                    d.date = when(d.Date).toLocalDate();
                    // A recorded day that falls on the school's weekly holiday becomes "H",
                    // whatever status the data gives it. GetMonthlyAttendance counts such a day as
                    // a holiday, and GetDailyAttendance answers for it without lectures.
                    d.status = d.date.getDayOfWeek() == m.school.holiday ? "H" : d.Status;
                    // Keyed by date, so two entries for the same day leave only the later one.
                    m.days.put(d.date, d);
                }
                for (TestRow t : m.tests) {
                    t.date = when(t.Date).toLocalDate();
                }
                for (FeeRow f : m.fees) {
                    f.date = when(f.Fees_Date).toLocalDate();
                }
                for (LeaveRow l : m.leaves) {
                    l.from = when(l.LeaveFrom).toLocalDate();
                    l.to = when(l.LeaveTo).toLocalDate();
                }
                for (NoticeRow n : m.notices) {
                    n.when = when(n.Notice_Date);
                }
                // Keyed by the id as text, because the ids reach the calls as path segments.
                members.put(String.valueOf(m.Mem_ID), m);
            }
        }

        /**
         * A date of the data: "D-3" (days from today) or "M-1/15" (the 15th of last month, clamped
         * to the month's length), either with an optional " HH:mm:ss", or a date as parseDate reads.
         */
        private LocalDateTime when(String expression) {
            // Only the first space splits the date from the time; with no space, parts has a
            // single element.
            String[] parts = expression.split(" ");
            String d = parts[0];
            LocalDate day;
            if (d.startsWith("D")) {
                // parseInt takes the sign, so "D-3" is three days before today, "D2" is two days
                // after it, and "D0" is today.
                day = today.plusDays(Integer.parseInt(d.substring(1)));
            } else if (d.startsWith("M")) {
                int slash = d.indexOf('/');
                // In "M-1/15", the text between "M" and the slash, "-1", is the month offset and
                // the rest is the day. The day is clamped, so "M0/31" in a 30-day month gives the
                // 30th.
                YearMonth month = YearMonth.from(today).plusMonths(Integer.parseInt(d.substring(1, slash)));
                day = month.atDay(Math.min(Integer.parseInt(d.substring(slash + 1)), month.lengthOfMonth()));
            } else {
                // The whole expression goes to parseDate, which reads any time part itself.
                return parseDate(expression);
            }
            // LocalTime.parse expects two-digit fields such as "09:30" or "09:30:00".
            return parts.length == 1 ? day.atStartOfDay() : day.atTime(LocalTime.parse(parts[1]));
        }

        /**
         * Scans every member in data order. A mobile shared by children at different schools
         * matches all of them.
         */
        List<Member> membersOfMobile(String mobile) {
            List<Member> out = new ArrayList<>();
            for (Member m : members.values()) {
                if (m.mobiles().contains(mobile)) {
                    out.add(m);
                }
            }
            return out;
        }

        // --------------------------------------------------------------------------- calls

        Reply getOtp(String mobile) {
            Map<String, Object> out = new LinkedHashMap<>();
            // An unregistered number gets Success 0 and an empty Password, and nothing is stored
            // for it.
            if (membersOfMobile(mobile).isEmpty()) {
                out.put("Success", 0);
                out.put("Mobile", mobile);
                out.put("Password", "");
                out.put("Message", "This mobile number is not registered with any school.");
                return Reply.json(out);
            }
            // 1000 plus a value from 0 to 8999 always gives four digits, 1000 to 9999.
            String otp = String.valueOf(1000 + random.nextInt(9000));
            // Only the latest code per number is kept, so asking again makes an earlier code stop
            // working.
            otps.put(mobile, otp);
            System.out.println("[SMS to " + mobile + "] " + otp + " is your OTP for the school diary. Do not share it.");
            out.put("Success", 1);
            out.put("Mobile", mobile);
            // The code also goes back in the reply itself, not only to the console.
            out.put("Password", otp);
            out.put("Message", "OTP sent by SMS to " + mobile + ".");
            return Reply.json(out);
        }

        Reply login(String body) {
            JsonObject in = jsonBody(body);
            if (in == null) {
                return notJson();
            }
            String mobile = str(in, "Mobile");
            // Compared with the last OTP sent to this number. A successful login does not remove
            // that OTP, so the same code logs in again until GetOTP replaces it.
            String expected = otps.get(mobile);
            if (expected == null) {
                return Reply.json(result(0, "No OTP was sent to this mobile number. Please ask for an OTP first."));
            }
            if (!expected.equals(str(in, "Password"))) {
                return Reply.json(result(0, "The OTP does not match."));
            }
            // A missing TokenID is stored as "", because str gives "" for absent keys.
            tokens.put(mobile, str(in, "TokenID"));
            List<Object> list = new ArrayList<>();
            for (Member m : membersOfMobile(mobile)) {
                list.add(memberJson(m));
            }
            Map<String, Object> out = result(1, "Login successful.");
            out.put("MemberList", list);
            return Reply.json(out);
        }

        /**
         * Each of the three mobile slots carries that number's current OTP and token, or "" when
         * it has none. This includes the numbers of other parents of the same child.
         */
        Map<String, Object> memberJson(Member m) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("Mem_ID", m.Mem_ID);
            o.put("Cmp_Key", m.Cmp_Key);
            o.put("Cmp_Name", m.school.Name);
            o.put("DisplayType", m.school.DisplayType);
            o.put("Name", m.Name);
            o.put("Std", m.Std);
            o.put("Division", m.Division);
            o.put("RollNo", m.RollNo);
            o.put("GRNo", m.GRNo);
            o.put("Gender", m.Gender);
            o.put("DOB", m.DOB);
            o.put("AdmissionDate", m.AdmissionDate);
            o.put("Address", m.Address);
            o.put("Email", m.Email);
            o.put("Photo", m.Photo);
            o.put("Status", m.Status);
            // An empty slot is looked up as the key "", which is never stored, so its fields come
            // out as "".
            String[] mobiles = {m.Mobile1, m.Mobile2, m.Mobile3};
            for (int i = 0; i < 3; i++) {
                o.put("Mobile" + (i + 1), mobiles[i]);
                o.put("Mobile" + (i + 1) + "_Pass", nz(otps.get(mobiles[i])));
                o.put("TokenID" + (i + 1), nz(tokens.get(mobiles[i])));
            }
            return o;
        }

        Reply company(String key) {
            School s = schools.get(key);
            if (s == null) {
                return Reply.json(result(0, "No school found for this key."));
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("Cmp_ID", s.Cmp_ID);
            c.put("Cmp_Key", s.Cmp_Key);
            c.put("Name", s.Name);
            c.put("Address", s.Address);
            c.put("City", s.City);
            c.put("Distict", s.Distict);
            c.put("State", s.State);
            c.put("Country", s.Country);
            c.put("Pincode", s.Pincode);
            c.put("Email", s.Email);
            c.put("Mobile", s.Mobile);
            c.put("Owner", s.Owner);
            c.put("Website", s.Website);
            c.put("GPSLocation", s.GPSLocation);
            c.put("DealerName", s.DealerName);
            c.put("DealerType", s.DealerType);
            c.put("ExpiryDate", s.expiry);
            c.put("AdminLimit", s.AdminLimit);
            c.put("Types", s.Types);
            c.put("DisplayType", s.DisplayType);
            c.put("Logo", s.Logo);
            c.put("PageHeader", s.PageHeader);
            Map<String, Object> out = result(1, "Company details found.");
            // The school goes out as a list with a single element.
            out.put("Company", Collections.singletonList(c));
            return Reply.json(out);
        }

        Reply lastVisit(String memid, String visitdate) {
            // The visit is reformatted into the STAMP form, so "y-M-d" input without a time is
            // stored with 00:00:00.
            String stamp = STAMP.format(parseDate(visitdate));
            visits.put(memid, stamp);
            Map<String, Object> out = result(1, "Last visit saved.");
            // Echoes the id from the member record, so it comes out as a JSON number rather than
            // the text that was sent.
            out.put("Mem_ID", members.get(memid).Mem_ID);
            out.put("LastVisit", stamp);
            return Reply.json(out);
        }

        Reply facilityLink(String key, String host) {
            if (!schools.containsKey(key)) {
                return Reply.json(result(0, "School not found."));
            }
            Map<String, Object> out = result(1, "Facilities page found.");
            out.put("Link", "http://" + host + FACILITIES_PATH + key);
            return Reply.json(out);
        }

        /**
         * The page is built from the school's name, address and facilities list, in the order the
         * data gives them.
         */
        Reply facilitiesPage(String key) {
            School s = schools.get(key);
            if (s == null) {
                return notFound();
            }
            StringBuilder h = new StringBuilder();
            h.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                    .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                    .append("<title>Facilities - ").append(s.Name).append("</title>")
                    .append("<style>body{font-family:sans-serif;margin:16px;color:#222}h1{font-size:1.3em}")
                    .append("li{margin:6px 0}</style></head><body>")
                    .append("<h1>").append(s.Name).append("</h1>")
                    .append("<p>").append(s.Address).append(", ").append(s.City).append(" ").append(s.Pincode).append("</p>")
                    .append("<h2>Facilities</h2><ul>");
            for (String f : s.facilities) {
                h.append("<li>").append(f).append("</li>");
            }
            h.append("</ul></body></html>");
            return new Reply(200, "text/html; charset=utf-8", h.toString().getBytes(StandardCharsets.UTF_8));
        }

        Reply monthlyAttendance(String memid, String date) {
            Member m = members.get(memid);
            YearMonth month = YearMonth.from(parseDate(date));
            int present = 0, absent = 0, leave = 0, holiday = 0;
            List<Object> list = new ArrayList<>();
            // The TreeMap range, inclusive at both ends, gives exactly the recorded days of that
            // month, in date order.
            for (AttendanceDay d : m.days.subMap(month.atDay(1), true, month.atEndOfMonth(), true).values()) {
                switch (d.status) {
                    case "P": present++; break;
                    case "A": absent++; break;
                    case "L": leave++; break;
                    // Anything other than P, A or L counts as a holiday, including the "H" set by
                    // init. For example, 20 P, 1 A and 4 H give AttendnaceDay 25 and HolliDay 4.
                    default: holiday++; break;
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("Date", DAY.format(d.date));
                row.put("Status", d.status);
                row.put("Faculty", "");
                row.put("Lacture", "");
                row.put("Subject", "");
                list.add(row);
            }
            // With no recorded day the reply says Success 0, but it still carries the counts, all
            // zero, and an empty list.
            Map<String, Object> out = list.isEmpty()
                    ? result(0, "No attendance found for " + MONTH_NAME.format(month) + ".")
                    : result(1, "Attendance found for " + MONTH_NAME.format(month) + ".");
            out.put("AttendnaceDay", list.size());
            out.put("PresentDay", present);
            out.put("AbsentDay", absent);
            out.put("LeaveDay", leave);
            out.put("HolliDay", holiday);
            out.put("StudAttendance", list);
            return Reply.json(out);
        }

        Reply dailyAttendance(String memid, String date) {
            Member m = members.get(memid);
            LocalDate day = parseDate(date).toLocalDate();
            AttendanceDay d = m.days.get(day);
            Map<String, Object> out;
            List<Object> list = new ArrayList<>();
            // A missing day and a holiday both give Success 0, still with the standard, the
            // division and an empty list.
            if (d == null) {
                out = result(0, "No attendance recorded on " + SHOWN_DAY.format(day) + ".");
            } else if ("H".equals(d.status)) {
                out = result(0, SHOWN_DAY.format(day) + " was a holiday.");
            } else {
                // One row for each of the member's lectures. A lecture's own mark overrides the
                // day's status. For example, a day marked "P" with Lectures {"3": "A"} shows
                // lecture 3 as Absent and every other lecture as Present.
                for (Lecture l : m.lectures) {
                    String mark = d.Lectures == null ? null : d.Lectures.get(l.Lacture);
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("Date", DAY.format(day));
                    row.put("Lacture", l.Lacture);
                    row.put("Subject", l.Subject);
                    row.put("Faculty", l.Faculty);
                    row.put("Status", word(mark == null ? d.status : mark));
                    list.add(row);
                }
                out = result(1, "Attendance found.");
            }
            out.put("Standard", m.Std);
            out.put("Division", m.Division);
            out.put("StudAttendance", list);
            return Reply.json(out);
        }

        Reply timetable(String std, String division, String cmpkey) {
            List<Object> list = new ArrayList<>();
            // Standard and division must match exactly, case included. Entries come out in data
            // order, unsorted, and from every matching timetable.
            for (Timetable t : schools.get(cmpkey).timetables) {
                if (t.Std.equals(std) && t.Division.equals(division)) {
                    for (TimetableEntry e : t.entries) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        row.put("Date", DAY.format(e.date));
                        row.put("Time", e.Time);
                        row.put("Subject", e.Subject);
                        row.put("Faculty", e.Faculty);
                        row.put("Remarks", e.Remarks);
                        row.put("Type", e.Type);
                        list.add(row);
                    }
                }
            }
            Map<String, Object> out = list.isEmpty()
                    ? result(0, "No timetable found for class " + std + " - " + division + ".")
                    : result(1, "Timetable found.");
            out.put("StudTimetable", list);
            return Reply.json(out);
        }

        Reply fees(String memid) {
            Member m = members.get(memid);
            if (m == null) {
                return Reply.json(result(0, "Student not found."));
            }
            int charged = 0;
            int paid = 0;
            List<Object> list = new ArrayList<>();
            for (FeeRow f : m.fees) {
                // Fees_Type "1" counts as a payment; any other type counts as a charge.
                if ("1".equals(f.Fees_Type)) {
                    paid += Integer.parseInt(f.Fees_Amount);
                } else {
                    charged += Integer.parseInt(f.Fees_Amount);
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("Fees_Date", DAY.format(f.date));
                row.put("Fees_Amount", f.Fees_Amount);
                row.put("Fees_Type", f.Fees_Type);
                row.put("PaymentMode", f.PaymentMode);
                row.put("Remarks", f.Remarks);
                list.add(row);
            }
            Map<String, Object> out = result(1, "Fees found.");
            // Credit is the total charged, and Debit is what is left after payments. For example,
            // charges of 12000 and payments of 5000 give Credit "12000" and Debit "7000".
            out.put("Credit", String.valueOf(charged));
            out.put("Debit", String.valueOf(charged - paid));
            out.put("StudFee", list);
            return Reply.json(out);
        }

        Reply monthlyTests(String memid, String date) {
            YearMonth month = YearMonth.from(parseDate(date));
            List<TestRow> rows = new ArrayList<>();
            for (TestRow t : members.get(memid).tests) {
                if (YearMonth.from(t.date).equals(month)) {
                    rows.add(t);
                }
            }
            if (rows.isEmpty()) {
                return Reply.json(result(0, "No test found for " + MONTH_NAME.format(month) + "."));
            }
            // List.sort is stable, so tests on the same day keep their data order.
            rows.sort(Comparator.comparing((TestRow t) -> t.date));
            List<Object> list = new ArrayList<>();
            for (TestRow t : rows) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("Date", DAY.format(t.date));
                row.put("Subject", t.Subject);
                row.put("Faculty", t.Faculty);
                row.put("Round", t.Round);
                row.put("TotalMarks", t.TotalMarks);
                row.put("PassMarks", t.PassMarks);
                row.put("Marks", t.Marks);
                // Marks that are not a number ("AB") mean the child missed the test.
                row.put("Status", !t.Marks.matches("\\d+") ? "Absent"
                        : Integer.parseInt(t.Marks) >= Integer.parseInt(t.PassMarks) ? "Pass" : "Fail");
                list.add(row);
            }
            Map<String, Object> out = result(1, "Tests found for " + MONTH_NAME.format(month) + ".");
            out.put("StudTest", list);
            return Reply.json(out);
        }

        /**
         * The new leave is kept only in memory, at the end of the member's list, with Status 0;
         * the reply calls this pending.
         */
        Reply addLeave(String body) {
            JsonObject in = jsonBody(body);
            if (in == null) {
                return notJson();
            }
            // str gives "" for a missing reason, which fails the check just as blanks do.
            String reason = str(in, "LeaveReason").trim();
            if (reason.isEmpty()) {
                // the app lets a reason of only spaces through
                return Reply.json(result(0, "Please give a reason for the leave."));
            }
            LeaveRow l = new LeaveRow();
            l.from = parseDate(str(in, "LeaveFrom")).toLocalDate();
            l.to = parseDate(str(in, "LeaveTo")).toLocalDate();
            l.LeaveReason = reason;
            l.Remarks = str(in, "Remarks").trim();
            l.Status = 0;
            members.get(str(in, "MemID")).leaves.add(l);
            return Reply.json(result(1, "Leave application sent. It is pending approval."));
        }

        Reply leaves(String memid) {
            // Sorts a copy, so the member's own list keeps the order in which leaves were added.
            // Newest start date comes first, and leaves that start on the same day keep their
            // added order.
            List<LeaveRow> rows = new ArrayList<>(members.get(memid).leaves);
            rows.sort(Comparator.comparing((LeaveRow l) -> l.from).reversed());
            List<Object> list = new ArrayList<>();
            for (LeaveRow l : rows) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("LeaveFrom", DAY.format(l.from));
                row.put("LeaveTo", DAY.format(l.to));
                row.put("LeaveReason", l.LeaveReason);
                row.put("Remarks", l.Remarks);
                row.put("Status", l.Status);
                list.add(row);
            }
            Map<String, Object> out = result(1, "Leaves found.");
            out.put("StudLeave", list);
            return Reply.json(out);
        }

        /** All the notices, or those not yet handed to this mobile; either way they count as handed to it. */
        Reply notices(String memid, String mobile, boolean all) {
            Member m = members.get(memid);
            List<NoticeRow> rows = new ArrayList<>();
            for (NoticeRow n : m.notices) {
                // A notice counts as new for each mobile separately. Once one parent's number has
                // been handed a notice, the other numbers still get it as new.
                if (all || !n.handedTo.contains(mobile)) {
                    rows.add(n);
                }
            }
            if (rows.isEmpty()) {
                return Reply.json(result(0, all ? "No notice found." : "No new notice."));
            }
            // Oldest first.
            rows.sort(Comparator.comparing((NoticeRow n) -> n.when));
            List<Object> list = new ArrayList<>();
            for (NoticeRow n : rows) {
                // This marks each notice before it is turned into JSON, so the Mobile_Status for
                // this mobile already reads "1" in the same reply. GetAllNotices marks too, so a
                // later GetNotices from this mobile leaves those notices out.
                n.handedTo.add(mobile);
                list.add(noticeJson(m, n));
            }
            // The message counts what was returned, for example "1 notice." or "3 notices.".
            Map<String, Object> out = result(1, list.size() + (list.size() == 1 ? " notice." : " notices."));
            out.put("StudNotice", list);
            return Reply.json(out);
        }

        Map<String, Object> noticeJson(Member m, NoticeRow n) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("CmpID", m.school.Cmp_ID);
            o.put("Notice_Date", STAMP.format(n.when));
            o.put("Notice_Type", n.Notice_Type);
            o.put("Notice_Msg", n.Notice_Msg);
            o.put("Notice_Replay", n.Notice_Replay);
            // the school's notices in the data leave these out
            o.put("Replay_Type", n.Replay_Type != null ? n.Replay_Type : "0");
            o.put("Notification", n.Notification != null ? n.Notification : "1");
            o.put("ViewMessage", n.ViewMessage != null ? n.ViewMessage : "1");
            String[][] slots = {{n.File1, n.File1Type}, {n.File2, n.File2Type}, {n.File3, n.File3Type}};
            for (int i = 0; i < 3; i++) {
                String name = nz(slots[i][0]);
                o.put("File" + (i + 1), name);
                // An empty slot gets an empty type and size. A filled one gets its size from the
                // stored file of the member's school, for example 1536 bytes gives "1.5 KB".
                o.put("File" + (i + 1) + "Type", name.isEmpty() ? "" : slots[i][1]);
                o.put("File" + (i + 1) + "Size", name.isEmpty() ? "" : size(files.get(m.school.Cmp_ID).get(name).bytes.length));
            }
            String[] mobiles = {m.Mobile1, m.Mobile2, m.Mobile3};
            for (int i = 0; i < 3; i++) {
                o.put("Mobile" + (i + 1) + "_Status", n.handedTo.contains(mobiles[i]) ? "1" : "0");
            }
            return o;
        }

        /** A parent's reply: a message, or a file (the app's photos) sent as URL-safe Base64. */
        Reply addNotice(String body) {
            JsonObject in = jsonBody(body);
            if (in == null) {
                return notJson();
            }
            NoticeRow n = new NoticeRow();
            n.Notice_Msg = str(in, "Notice_Msg");
            String encoded = str(in, "base64File1");
            // A reply with a file and no text is accepted; it is refused only when both are empty.
            if (n.Notice_Msg.trim().isEmpty() && encoded.isEmpty()) {
                // the app lets a message of only spaces through
                return Reply.json(result(0, "The message is empty."));
            }
            Member m = members.get(str(in, "MemID"));
            n.File1 = "";
            n.File1Type = "";
            if (!encoded.isEmpty()) {
                // Whitespace, such as line breaks inside the Base64, is stripped before the
                // URL-safe decoder reads it.
                StoredFile f = new StoredFile(Base64.getUrlDecoder().decode(encoded.replaceAll("\\s", "")));
                if (contentType(f.bytes).startsWith("image/")) {
                    // An image gets its own bytes as the thumbnail, so its Thumbnail URL serves
                    // the full picture. Other files have no thumbnail, and their Thumbnail URL
                    // answers 404.
                    f.thumbnail = f.bytes;
                }
                uploads++;
                // The name has the form reply-{Mem_ID}-{yyyyMMddHHmmss}-{count}.{File1Ext}. The
                // file is stored under the member's school, the place where noticeJson and media
                // look for it.
                n.File1 = "reply-" + m.Mem_ID + "-" + LocalDateTime.now().format(UPLOAD_STAMP) + "-" + uploads
                        + "." + str(in, "File1Ext");
                n.File1Type = str(in, "File1Type");
                files.get(m.school.Cmp_ID).put(n.File1, f);
            }
            n.when = parseDate(str(in, "Notice_Date"));
            n.Notice_Type = str(in, "Notice_Type");
            n.Replay_Type = str(in, "Replay_Type");
            n.Notification = str(in, "Notification");
            // Notice_Replay 1 and ViewMessage "0" set the parent's reply apart from the school's
            // notices.
            n.Notice_Replay = 1;
            n.ViewMessage = "0";
            // handedTo starts empty, so the next GetNotices for this member hands the reply out as
            // new, even to the mobile that sent it.
            m.notices.add(n);
            return Reply.json(result(1, "Message sent."));
        }

        /** /img/notice/{CmpID}/{name} or /img/notice/{CmpID}/Thumbnail/{name}. */
        Reply media(List<String> seg) {
            // The first segment is the CmpID and the last is the file name. For example
            // "7/Thumbnail/a.png" gives ["7", "Thumbnail", "a.png"], and its three segments select
            // the thumbnail.
            Map<String, StoredFile> ofSchool = files.get(seg.get(0));
            StoredFile f = ofSchool == null ? null : ofSchool.get(seg.get(seg.size() - 1));
            byte[] bytes = f == null ? null : seg.size() == 3 ? f.thumbnail : f.bytes;
            // The Content-Type is worked out from the bytes themselves, not from the file name.
            return bytes == null ? notFound() : new Reply(200, contentType(bytes), bytes);
        }
    }

    // ------------------------------------------------------------------------------ data model

    /** The shape of school-data.json; Gson fills it, the transient fields are worked out on load. */
    static final class Data {
        List<School> schools;
        List<Member> members;
        List<StoredFileData> files;
    }

    static final class School {
        String Cmp_ID, Cmp_Key, Name, Address, City, Distict, State, Country, Pincode, Email, Mobile, Owner,
                Website, GPSLocation, DealerName, DealerType, ExpiryDate, AdminLimit, Types, DisplayType, Logo,
                PageHeader, weeklyHoliday;
        List<String> facilities;
        List<Timetable> timetables;
        /**
         * Worked out by init from weeklyHoliday.
         */
        transient DayOfWeek holiday;
        /**
         * Worked out by init from ExpiryDate, as yyyy-MM-dd.
         */
        transient String expiry;
    }

    static final class Timetable {
        String Std, Division;
        List<TimetableEntry> entries;
    }

    static final class TimetableEntry {
        String Date, Time, Subject, Faculty, Remarks, Type;
        transient LocalDate date;
    }

    static final class Member {
        int Mem_ID;
        int Status;
        String Cmp_Key, Name, Std, Division, RollNo, GRNo, Gender, DOB, AdmissionDate, Address, Email,
                Mobile1, Mobile2, Mobile3, Photo;
        List<Lecture> lectures;
        List<AttendanceDay> attendance;
        List<TestRow> tests;
        List<FeeRow> fees;
        List<LeaveRow> leaves;
        List<NoticeRow> notices;
        transient School school;
        /**
         * Filled by init from attendance. Because it is sorted by date, monthlyAttendance can take
         * a month as a range.
         */
        transient TreeMap<LocalDate, AttendanceDay> days = new TreeMap<>();

        /**
         * Empty slots are dropped, so an empty mobile never matches a member.
         */
        List<String> mobiles() {
            List<String> out = new ArrayList<>();
            for (String s : new String[] {Mobile1, Mobile2, Mobile3}) {
                if (!s.isEmpty()) {
                    out.add(s);
                }
            }
            return out;
        }
    }

    static final class Lecture {
        String Lacture, Subject, Faculty;
    }

    static final class AttendanceDay {
        String Date, Status;
        /** Lecture number -> P, A or L, where that lecture differs from the day. */
        Map<String, String> Lectures;
        transient LocalDate date;
        /**
         * The day's status after init has turned weekly holidays into "H"; the calls read this
         * field, not Status.
         */
        transient String status;
    }

    static final class TestRow {
        String Date, Subject, Faculty, Round, TotalMarks, PassMarks, Marks;
        transient LocalDate date;
    }

    static final class FeeRow {
        String Fees_Date, Fees_Amount, Fees_Type, PaymentMode, Remarks;
        transient LocalDate date;
    }

    static final class LeaveRow {
        String LeaveFrom, LeaveTo, LeaveReason, Remarks;
        int Status;
        transient LocalDate from, to;
    }

    static final class NoticeRow {
        String Notice_Date, Notice_Type, Notice_Msg, Replay_Type, Notification, ViewMessage,
                File1, File1Type, File2, File2Type, File3, File3Type;
        /**
         * 1 for replies added by addNotice; a data notice without this key keeps the int default
         * 0.
         */
        int Notice_Replay;
        transient LocalDateTime when;
        /** The mobile numbers this notice has been handed to. */
        transient Set<String> handedTo = new HashSet<>();
    }

    static final class StoredFileData {
        String CmpID, Name, Base64, ThumbnailBase64;
    }

    static final class StoredFile {
        final byte[] bytes;
        /**
         * null when the file has none, which makes its Thumbnail URL answer 404.
         */
        byte[] thumbnail;

        StoredFile(byte[] bytes) {
            this.bytes = bytes;
        }
    }

    // -------------------------------------------------------------------------------- replies

    static final class Reply {
        final int status;
        final String contentType;
        /**
         * Sent whole; send declares its exact length.
         */
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(Object value) {
            return json(200, value);
        }

        static Reply json(int status, Object value) {
            // Turned into UTF-8 bytes here, so the length that send declares is in bytes, not
            // characters.
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        // Headers must be set before sendResponseHeaders, which sends them.
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        // A fixed length, so the body must be exactly this many bytes. A length of 0 would instead
        // announce a chunked body of unknown length.
        ex.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /**
     * Success comes first and Message second; callers add their own keys after these two.
     */
    static Map<String, Object> result(int success, String message) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("Success", success);
        out.put("Message", message);
        return out;
    }

    static Reply notJson() {
        return Reply.json(result(0, "The request body is not a JSON object."));
    }

    // -------------------------------------------------------------------------------- helpers

    /** The body as a JSON object, or null when it is not one. */
    static JsonObject jsonBody(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            // Valid JSON that is not an object, such as an array, also gives null.
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** A member of a JSON object as text, "" when absent or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // A JSON number comes back as its text, so 12 becomes "12".
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        // Empty pieces from leading, doubled or trailing slashes are dropped, so "GetFees//12/"
        // gives ["GetFees", "12"].
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        return out;
    }

    static String arg(List<String> seg, int index) {
        return index < seg.size() ? seg.get(index) : "";
    }

    /** The query's parameters, from its decoded form (the app's values hold no '&' or '='). */
    static Map<String, String> query(String query) {
        Map<String, String> out = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                // Splits at the first '=' only, so "b=x=y" gives b the value "x=y". A key that
                // appears twice keeps its last value.
                out.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return out;
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    /** P, A or L as the daily attendance shows it. */
    static String word(String mark) {
        // Anything that is not P or A, null included, shows as "Leave".
        return "P".equals(mark) ? "Present" : "A".equals(mark) ? "Absent" : "Leave";
    }

    static String size(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        // 1023 gives "1023 B", 1024 gives "1.0 KB", and 1048576 gives "1.0 MB".
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
    }

    /**
     * The dates the app sends: "2026-03-05", "2026-3-5", "2026-3-5 9:7:3" or "2026-03-05 09:07:03",
     * in ASCII digits only, as a service reading "yyyy-MM-dd" takes them.
     */
    static LocalDateTime parseDate(String text) {
        // Anything beyond ASCII digits, spaces, ':' and '-' is refused before any number is
        // parsed.
        if (!text.matches("[0-9 :-]+")) {
            throw new IllegalArgumentException("not a date: " + text);
        }
        String[] parts = text.split(" ");
        String[] d = parts[0].split("-");
        // LocalDate.of checks the ranges, so a month of 13 or a day of 31 in a 30-day month
        // throws.
        LocalDate day = LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
        if (parts.length == 1) {
            return day.atStartOfDay();
        }
        String[] t = parts[1].split(":");
        // A time needs all three fields; "9:7:3" becomes 09:07:03.
        return day.atTime(Integer.parseInt(t[0]), Integer.parseInt(t[1]), Integer.parseInt(t[2]));
    }

    /** The type of a file by its first bytes: the PNG and PDF files of the data, the JPEGs the app uploads. */
    static String contentType(byte[] b) {
        // Each check first makes sure the array is long enough for the bytes it reads. Only a
        // result starting with "image/" makes addNotice keep a thumbnail.
        if (b.length > 3 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length > 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) {
            return "image/jpeg";
        }
        if (b.length > 3 && b[0] == '%' && b[1] == 'P' && b[2] == 'D' && b[3] == 'F') {
            return "application/pdf";
        }
        // Bytes that match none of the three signatures are served with this generic type.
        return "application/octet-stream";
    }
}
