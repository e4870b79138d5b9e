/*
 * A stand-in for the school's ParentsService web service, which cannot be reached from here.
 *
 * It answers the calls the app makes under /Service/ParentsService.svc/ and serves the notice files
 * under /img/notice/, on 127.0.0.1, from the sample data in school-data.json beside this file. Run
 * the app with -Dbratelix.server=http://127.0.0.1:PORT to talk to it. Everything it learns (OTPs,
 * tokens, visits, leaves, replies, uploaded files) is kept in memory only, and every start() reads
 * a fresh copy of the data, with the data's relative dates ("D-3", "M0/1") turned into real dates
 * counted from the day it starts.
 */
package schoolservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SchoolService {

    /** Where the app's Constants.WebservicePath and Constants.mediaPath point, below the host. */
    public static final String API_PATH = "/Service/ParentsService.svc/";
    public static final String MEDIA_PATH = "/img/notice/";
    /** The plain HTML facilities pages that GetCompanyFacilty links to. */
    public static final String FACILITIES_PATH = "/facilities/";

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
    static final DateTimeFormatter MONTH_NAME = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US);
    static final DateTimeFormatter SHOWN_DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.US);
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final int MAX_BODY = 32 * 1024 * 1024;

    private SchoolService() {
    }

    /**
     * Starts the service on 127.0.0.1 at the given port (0 picks a free one) with a fresh copy of
     * the sample data. The returned server is running; getAddress().getPort() gives its port, and
     * stop(0) ends it.
     */
    public static HttpServer start(int port) {
        return serve(Store.load(LocalDate.now()), port);
    }

    /** Starts the service on the port in -Dschool.port (8089 if unset) and prints where it is. */
    public static void main(String[] args) {
        Store store = Store.load(LocalDate.now());
        HttpServer server = serve(store, Integer.getInteger("school.port", 8089));
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.out.println("School service stand-in running at " + base + "/");
        System.out.println("  API:   " + base + API_PATH);
        System.out.println("  media: " + base + MEDIA_PATH);
        System.out.println("  start the app with -Dbratelix.server=" + base);
        for (Member m : store.members.values()) {
            System.out.println("  student " + m.Mem_ID + " " + m.Name + " (" + m.school.Name + ", key "
                    + m.Cmp_Key + ", Cmp_ID " + m.school.Cmp_ID + ", " + m.school.DealerType + "), mobiles "
                    + join(m.mobiles()));
        }
        System.out.println("OTPs requested with GetOTP are printed here as the SMS they stand for.");
    }

    private static HttpServer serve(final Store store, int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "school-service");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(pool);
            server.createContext("/", exchange -> handle(store, exchange));
            server.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("cannot start the school service on port " + port, e);
        }
    }

    // ------------------------------------------------------------------------------------ routing

    private static void handle(Store store, HttpExchange ex) {
        try {
            Reply reply;
            try {
                reply = route(store, ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = Reply.json(500, result(0, "Server error: " + e));
            }
            send(ex, reply);
        } catch (IOException e) {
            // the client went away; nothing to answer
        } finally {
            ex.close();
        }
    }

    private static Reply route(Store store, HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
        if (uri.getScheme() == null && uri.getRawAuthority() != null) {
            // a request line such as "GET //Service/..." (a base URL ending in '/'): URI reads
            // the first segment as a host
            path = "/" + uri.getRawAuthority() + path;
        }
        path = path.replaceAll("/{2,}", "/");
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        if (startsWithIgnoreCase(path, API_PATH)) {
            List<String> seg = segments(path.substring(API_PATH.length()));
            if (seg.isEmpty()) {
                return notFound();
            }
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String call = seg.get(0).toLowerCase(Locale.ROOT);
            boolean post = "POST".equals(method);
            if (!post && !"GET".equals(method)) {
                return Reply.json(405, result(0, "Only GET and POST are answered here"));
            }
            String body = post ? new String(readBody(ex), StandardCharsets.UTF_8) : "";
            synchronized (store) {
                switch (call) {
                    case "getotp":
                        return store.getOtp(arg(seg, 1));
                    case "getparentslogintokenbase64":
                        return post ? store.login(body) : postOnly();
                    case "getcompanybase64":
                        return store.company(arg(seg, 1));
                    case "setlastvisit":
                        return store.lastVisit(arg(seg, 1), query.get("visitdate"));
                    case "getcompanyfacilty":
                        return store.facilityLink(arg(seg, 1), ex);
                    case "getmonthlyattendances":
                        return store.monthlyAttendance(arg(seg, 1), query.get("date"));
                    case "getdailyattendance":
                        return store.dailyAttendance(arg(seg, 1), query.get("date"));
                    case "gettimetables":
                        return store.timetable(arg(seg, 1), query.get("division"), query.get("cmpkey"));
                    case "getfees":
                        return store.fees(arg(seg, 1));
                    case "getmonthlytests":
                        return store.monthlyTests(arg(seg, 1), query.get("date"));
                    case "setleave":
                        return post ? store.addLeave(body) : postOnly();
                    case "getleaves":
                        return store.leaves(arg(seg, 1));
                    case "getnotices":
                        return store.notices(arg(seg, 1), query.get("cmpkey"), query.get("mobile"), false);
                    case "getallnotices":
                        return store.notices(arg(seg, 1), query.get("cmpkey"), query.get("mobile"), true);
                    case "setnotices":
                        return post ? store.addNotice(body) : postOnly();
                    default:
                        return notFound();
                }
            }
        }
        if (path.startsWith(MEDIA_PATH)) {
            synchronized (store) {
                return store.media(segments(path.substring(MEDIA_PATH.length())));
            }
        }
        if (path.startsWith(FACILITIES_PATH)) {
            synchronized (store) {
                return store.facilitiesPage(arg(segments(path.substring(FACILITIES_PATH.length())), 0));
            }
        }
        return notFound();
    }

    private static Reply notFound() {
        return Reply.json(404, result(0, "Unknown call"));
    }

    private static Reply postOnly() {
        return Reply.json(405, result(0, "This call takes a POST with a JSON body"));
    }

    // -------------------------------------------------------------------------------- the store

    /** The service's state: one fresh copy of the data per start(), changed only in memory. */
    static final class Store {
        final LocalDate today;
        final Map<String, School> schools = new LinkedHashMap<>();
        final Map<Integer, Member> members = new LinkedHashMap<>();
        /** CmpID -> file name -> file. */
        final Map<String, Map<String, StoredFile>> files = new HashMap<>();
        /** Mobile number -> the last OTP sent to it. */
        final Map<String, String> otps = new HashMap<>();
        /** Mobile number -> the Firebase token it last logged in with. */
        final Map<String, String> tokens = new HashMap<>();
        /** Mem_ID -> last visit, as sent by SetLastVisit. */
        final Map<Integer, String> visits = new HashMap<>();
        final Random random = new Random();
        int nextNoticeId = 1;
        int uploads = 0;

        private Store(LocalDate today) {
            this.today = today;
        }

        static Store load(LocalDate today) {
            Data data;
            InputStream in = SchoolService.class.getResourceAsStream("school-data.json");
            if (in == null) {
                throw new IllegalStateException("school-data.json is not on the class path beside "
                        + SchoolService.class.getName());
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                data = GSON.fromJson(reader, Data.class);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Store store = new Store(today);
            store.init(data);
            return store;
        }

        private void init(Data data) {
            if (data == null || data.schools == null || data.members == null) {
                throw bad("needs \"schools\" and \"members\"");
            }
            for (School s : data.schools) {
                require(s.Cmp_ID, "a school's Cmp_ID");
                require(s.Cmp_Key, "a school's Cmp_Key");
                s.holiday = s.weeklyHoliday == null || s.weeklyHoliday.trim().isEmpty() ? null
                        : DayOfWeek.valueOf(s.weeklyHoliday.trim().toUpperCase(Locale.ROOT));
                s.expiry = s.ExpiryDate == null || s.ExpiryDate.trim().isEmpty() ? ""
                        : DAY.format(when(s.ExpiryDate).toLocalDate());
                for (Timetable t : list(s.timetables)) {
                    for (TimetableEntry e : list(t.entries)) {
                        e.date = when(e.Date).toLocalDate();
                    }
                    Collections.sort(list(t.entries), Comparator.comparing((TimetableEntry e) -> e.date)
                            .thenComparing(e -> nz(e.Time)));
                }
                schools.put(s.Cmp_Key, s);
                files.put(s.Cmp_ID, new HashMap<String, StoredFile>());
            }
            for (StoredFileData f : list(data.files)) {
                Map<String, StoredFile> ofSchool = files.get(f.CmpID);
                if (ofSchool == null) {
                    throw bad("file " + f.Name + " names an unknown CmpID " + f.CmpID);
                }
                StoredFile file = new StoredFile(Base64.getMimeDecoder().decode(nz(f.Base64)));
                if (f.ThumbnailBase64 != null && !f.ThumbnailBase64.isEmpty()) {
                    file.thumbnail = Base64.getMimeDecoder().decode(f.ThumbnailBase64);
                }
                ofSchool.put(f.Name, file);
            }
            for (Member m : data.members) {
                m.school = schools.get(m.Cmp_Key);
                if (m.school == null) {
                    throw bad("student " + m.Mem_ID + " names an unknown Cmp_Key " + m.Cmp_Key);
                }
                require(m.Mobile1, "student " + m.Mem_ID + "'s Mobile1");
                for (AttendanceDay d : list(m.attendance)) {
                    d.date = when(d.Date).toLocalDate();
                    d.status = nz(d.Status).trim().toUpperCase(Locale.ROOT);
                    if (m.school.holiday != null && d.date.getDayOfWeek() == m.school.holiday) {
                        d.status = "H";
                    }
                    if (!"PALH".contains(d.status) || d.status.length() != 1) {
                        throw bad("attendance status " + d.Status + " (use P, A, L or H)");
                    }
                    m.days.put(d.date, d);
                }
                for (TestRow t : list(m.tests)) {
                    t.date = when(t.Date).toLocalDate();
                }
                for (FeeRow f : list(m.fees)) {
                    f.date = when(f.Fees_Date).toLocalDate();
                    f.amount = new BigDecimal(nz(f.Fees_Amount).trim());
                }
                for (LeaveRow l : list(m.leaves)) {
                    l.from = when(l.LeaveFrom).toLocalDate();
                    l.to = when(l.LeaveTo).toLocalDate();
                }
                if (m.leaves == null) {
                    m.leaves = new ArrayList<>();
                }
                if (m.notices == null) {
                    m.notices = new ArrayList<>();
                }
                for (NoticeRow n : m.notices) {
                    n.id = nextNoticeId++;
                    n.when = when(n.Notice_Date);
                    for (int slot = 1; slot <= 3; slot++) {
                        String name = n.file(slot);
                        if (!name.isEmpty() && fileOf(m.school, name) == null) {
                            throw bad("notice file " + name + " is not among the files of Cmp_ID " + m.school.Cmp_ID);
                        }
                    }
                }
                members.put(m.Mem_ID, m);
            }
        }

        private LocalDateTime when(String expression) {
            LocalDateTime t = resolveDate(expression, today);
            if (t == null) {
                throw bad("cannot read the date \"" + expression + "\"");
            }
            return t;
        }

        // ------------------------------------------------------------------------- lookups

        Member member(String memid) {
            try {
                return members.get(Integer.valueOf(nz(memid).trim()));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        School school(String key) {
            String k = nz(key).trim();
            School s = schools.get(k);
            if (s == null) {
                for (School other : schools.values()) {
                    if (other.Cmp_Key.equalsIgnoreCase(k)) {
                        return other;
                    }
                }
            }
            return s;
        }

        StoredFile fileOf(School s, String name) {
            Map<String, StoredFile> ofSchool = files.get(s.Cmp_ID);
            return ofSchool == null ? null : ofSchool.get(name);
        }

        List<Member> membersOfMobile(String mobile) {
            List<Member> out = new ArrayList<>();
            String wanted = mobileKey(mobile);
            if (wanted.isEmpty()) {
                return out;
            }
            for (Member m : members.values()) {
                for (String own : m.mobiles()) {
                    if (mobileKey(own).equals(wanted)) {
                        out.add(m);
                        break;
                    }
                }
            }
            return out;
        }

        // --------------------------------------------------------------------------- calls

        Reply getOtp(String mobile) {
            Map<String, Object> out = new LinkedHashMap<>();
            String key = mobileKey(mobile);
            if (membersOfMobile(mobile).isEmpty()) {
                out.put("Success", 0);
                out.put("Mobile", nz(mobile));
                out.put("Password", "");
                out.put("Message", "This mobile number is not registered with any school.");
                return Reply.json(out);
            }
            StringBuilder otp = new StringBuilder();
            int length = 4 + random.nextInt(3);
            otp.append((char) ('1' + random.nextInt(9)));
            while (otp.length() < length) {
                otp.append((char) ('0' + random.nextInt(10)));
            }
            otps.put(key, otp.toString());
            System.out.println("[SMS to " + key + "] " + otp + " is your OTP for the school diary. Do not share it.");
            out.put("Success", 1);
            out.put("Mobile", nz(mobile));
            out.put("Password", otp.toString());
            out.put("Message", "OTP sent by SMS to " + key + ".");
            return Reply.json(out);
        }

        Reply login(String body) {
            JsonObject in = jsonBody(body);
            if (in == null) {
                return notJson();
            }
            String mobile = str(in, "Mobile");
            String password = str(in, "Password").trim();
            String key = mobileKey(mobile);
            if (key.isEmpty()) {
                return Reply.json(result(0, "Mobile number is required."));
            }
            String expected = otps.get(key);
            if (expected == null) {
                return Reply.json(result(0, "No OTP was sent to this mobile number. Please ask for an OTP first."));
            }
            if (!expected.equals(password)) {
                return Reply.json(result(0, "The OTP does not match."));
            }
            List<Member> children = membersOfMobile(mobile);
            if (children.isEmpty()) {
                return Reply.json(result(0, "No student is registered with this mobile number."));
            }
            tokens.put(key, str(in, "TokenID"));
            List<Object> list = new ArrayList<>();
            for (Member m : children) {
                list.add(memberJson(m));
            }
            Map<String, Object> out = result(1, "Login successful.");
            out.put("MemberList", list);
            return Reply.json(out);
        }

        Map<String, Object> memberJson(Member m) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("Mem_ID", m.Mem_ID);
            o.put("Cmp_Key", nz(m.Cmp_Key));
            o.put("Cmp_Name", nz(m.school.Name));
            o.put("DisplayType", nz(m.school.DisplayType));
            o.put("Name", nz(m.Name));
            o.put("Std", nz(m.Std));
            o.put("Division", nz(m.Division));
            o.put("RollNo", nz(m.RollNo));
            o.put("GRNo", nz(m.GRNo));
            o.put("Gender", nz(m.Gender));
            o.put("DOB", nz(m.DOB));
            o.put("AdmissionDate", nz(m.AdmissionDate));
            o.put("Address", nz(m.Address));
            o.put("Email", nz(m.Email));
            o.put("Photo", nz(m.Photo));
            o.put("Status", m.Status);
            String[] mobiles = {m.Mobile1, m.Mobile2, m.Mobile3};
            for (int i = 0; i < 3; i++) {
                String k = mobileKey(mobiles[i]);
                o.put("Mobile" + (i + 1), nz(mobiles[i]));
                o.put("Mobile" + (i + 1) + "_Pass", k.isEmpty() ? "" : nz(otps.get(k)));
                o.put("TokenID" + (i + 1), k.isEmpty() ? "" : nz(tokens.get(k)));
            }
            return o;
        }

        Reply company(String key) {
            School s = school(key);
            if (s == null) {
                return Reply.json(result(0, "No school found for this key."));
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("Cmp_ID", nz(s.Cmp_ID));
            c.put("Cmp_Key", nz(s.Cmp_Key));
            c.put("Name", nz(s.Name));
            c.put("Address", nz(s.Address));
            c.put("City", nz(s.City));
            c.put("Distict", nz(s.Distict));
            c.put("State", nz(s.State));
            c.put("Country", nz(s.Country));
            c.put("Pincode", nz(s.Pincode));
            c.put("Email", nz(s.Email));
            c.put("Mobile", nz(s.Mobile));
            c.put("Owner", nz(s.Owner));
            c.put("Website", nz(s.Website));
            c.put("GPSLocation", nz(s.GPSLocation));
            c.put("DealerName", nz(s.DealerName));
            c.put("DealerType", nz(s.DealerType));
            c.put("ExpiryDate", nz(s.expiry));
            c.put("AdminLimit", nz(s.AdminLimit));
            c.put("Types", nz(s.Types));
            c.put("DisplayType", nz(s.DisplayType));
            c.put("Logo", nz(s.Logo));
            c.put("PageHeader", nz(s.PageHeader));
            Map<String, Object> out = result(1, "Company details found.");
            out.put("Company", Collections.singletonList(c));
            return Reply.json(out);
        }

        Reply lastVisit(String memid, String visitdate) {
            Member m = member(memid);
            if (m == null) {
                return Reply.json(result(0, "Student not found."));
            }
            LocalDateTime at;
            if (visitdate == null || visitdate.trim().isEmpty()) {
                at = LocalDateTime.now().withNano(0);
            } else {
                at = parseLenient(visitdate);
                if (at == null) {
                    return Reply.json(result(0, "Cannot read the visit date \"" + visitdate + "\"."));
                }
            }
            String stamp = STAMP.format(at);
            visits.put(m.Mem_ID, stamp);
            Map<String, Object> out = result(1, "Last visit saved.");
            out.put("Mem_ID", m.Mem_ID);
            out.put("LastVisit", stamp);
            return Reply.json(out);
        }

        Reply facilityLink(String key, HttpExchange ex) {
            School s = school(key);
            if (s == null) {
                return Reply.json(result(0, "No school found for this key."));
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.trim().isEmpty()) {
                host = "127.0.0.1:" + ex.getLocalAddress().getPort();
            }
            Map<String, Object> out = result(1, "Facilities page found.");
            out.put("Link", "http://" + host.trim() + FACILITIES_PATH + urlEncode(s.Cmp_Key));
            return Reply.json(out);
        }

        Reply facilitiesPage(String key) {
            School s = school(key);
            if (s == null) {
                return Reply.html(404, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Not found</title></head>"
                        + "<body><p>No school found for this key.</p></body></html>");
            }
            StringBuilder h = new StringBuilder();
            h.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                    .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                    .append("<title>Facilities - ").append(html(s.Name)).append("</title>")
                    .append("<style>body{font-family:sans-serif;margin:16px;color:#222}h1{font-size:1.3em}")
                    .append("li{margin:6px 0}</style></head><body>")
                    .append("<h1>").append(html(s.Name)).append("</h1>")
                    .append("<p>").append(html(nz(s.Address) + ", " + nz(s.City) + " " + nz(s.Pincode))).append("</p>")
                    .append("<h2>Facilities</h2><ul>");
            for (String f : list(s.facilities)) {
                h.append("<li>").append(html(f)).append("</li>");
            }
            h.append("</ul></body></html>");
            return Reply.html(200, h.toString());
        }

        Reply monthlyAttendance(String memid, String date) {
            Member m = member(memid);
            if (m == null) {
                return Reply.json(result(0, "Student not found."));
            }
            LocalDateTime at = parseLenient(date);
            if (at == null) {
                return Reply.json(result(0, "Cannot read the date \"" + nz(date) + "\"."));
            }
            YearMonth month = YearMonth.from(at);
            int present = 0, absent = 0, leave = 0, holiday = 0;
            List<Object> list = new ArrayList<>();
            for (AttendanceDay d : m.days.subMap(month.atDay(1), true, month.atEndOfMonth(), true).values()) {
                switch (d.status) {
                    case "P": present++; break;
                    case "A": absent++; break;
                    case "L": leave++; break;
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
            Member m = member(memid);
            if (m == null) {
                return Reply.json(result(0, "Student not found."));
            }
            LocalDateTime at = parseLenient(date);
            Map<String, Object> out;
            List<Object> list = new ArrayList<>();
            if (at == null) {
                out = result(0, "Cannot read the date \"" + nz(date) + "\".");
            } else {
                LocalDate day = at.toLocalDate();
                AttendanceDay d = m.days.get(day);
                if (d == null) {
                    out = result(0, "No attendance recorded on " + SHOWN_DAY.format(day) + ".");
                } else if ("H".equals(d.status)) {
                    out = result(0, SHOWN_DAY.format(day) + " was a holiday.");
                } else {
                    String dayWord = "P".equals(d.status) ? "Present" : "A".equals(d.status) ? "Absent" : "Leave";
                    for (Lecture l : list(m.lectures)) {
                        String mark = d.Lectures == null ? null : d.Lectures.get(nz(l.Lacture));
                        Map<String, Object> row = new LinkedHashMap<>();
                        row.put("Date", DAY.format(day));
                        row.put("Lacture", nz(l.Lacture));
                        row.put("Subject", nz(l.Subject));
                        row.put("Faculty", nz(l.Faculty));
                        row.put("Status", mark == null ? dayWord : lectureWord(mark));
                        list.add(row);
                    }
                    out = list.isEmpty() ? result(0, "No lectures recorded on " + SHOWN_DAY.format(day) + ".")
                            : result(1, "Attendance found.");
                }
            }
            out.put("Standard", nz(m.Std));
            out.put("Division", nz(m.Division));
            out.put("StudAttendance", list);
            return Reply.json(out);
        }

        Reply timetable(String std, String division, String cmpkey) {
            List<School> where = new ArrayList<>();
            if (cmpkey != null && !cmpkey.trim().isEmpty()) {
                School s = school(cmpkey);
                if (s == null) {
                    return Reply.json(result(0, "No school found for this key."));
                }
                where.add(s);
            } else {
                where.addAll(schools.values());
            }
            List<Object> list = new ArrayList<>();
            for (School s : where) {
                for (Timetable t : list(s.timetables)) {
                    boolean divisionMatches = division == null || division.trim().isEmpty()
                            || nz(t.Division).equalsIgnoreCase(division.trim());
                    if (nz(t.Std).equalsIgnoreCase(nz(std).trim()) && divisionMatches) {
                        for (TimetableEntry e : list(t.entries)) {
                            Map<String, Object> row = new LinkedHashMap<>();
                            row.put("Date", DAY.format(e.date));
                            row.put("Time", nz(e.Time));
                            row.put("Subject", nz(e.Subject));
                            row.put("Faculty", nz(e.Faculty));
                            row.put("Remarks", nz(e.Remarks));
                            row.put("Type", nz(e.Type));
                            list.add(row);
                        }
                    }
                }
            }
            Map<String, Object> out = list.isEmpty()
                    ? result(0, "No timetable found for class " + nz(std) + " - " + nz(division) + ".")
                    : result(1, "Timetable found.");
            out.put("StudTimetable", list);
            return Reply.json(out);
        }

        Reply fees(String memid) {
            Member m = member(memid);
            if (m == null) {
                return Reply.json(result(0, "Student not found."));
            }
            List<FeeRow> rows = new ArrayList<>(list(m.fees));
            Collections.sort(rows, Comparator.comparing((FeeRow f) -> f.date));
            BigDecimal charged = BigDecimal.ZERO;
            BigDecimal paid = BigDecimal.ZERO;
            List<Object> list = new ArrayList<>();
            for (FeeRow f : rows) {
                boolean payment = "1".equals(nz(f.Fees_Type).trim());
                if (payment) {
                    paid = paid.add(f.amount);
                } else {
                    charged = charged.add(f.amount);
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("Fees_Date", DAY.format(f.date));
                row.put("Fees_Amount", money(f.amount));
                row.put("Fees_Type", payment ? "1" : nz(f.Fees_Type).trim());
                row.put("PaymentMode", nz(f.PaymentMode));
                row.put("Remarks", nz(f.Remarks));
                list.add(row);
            }
            if (list.isEmpty()) {
                return Reply.json(result(0, "No fees recorded for this student."));
            }
            Map<String, Object> out = result(1, "Fees found.");
            out.put("Credit", money(charged));
            out.put("Debit", money(charged.subtract(paid)));
            out.put("StudFee", list);
            return Reply.json(out);
        }

        Reply monthlyTests(String memid, String date) {
            Member m = member(memid);
            if (m == null) {
                return Reply.json(result(0, "Student not found."));
            }
            LocalDateTime at = parseLenient(date);
            if (at == null) {
                return Reply.json(result(0, "Cannot read the date \"" + nz(date) + "\"."));
            }
            YearMonth month = YearMonth.from(at);
            List<TestRow> rows = new ArrayList<>();
            for (TestRow t : list(m.tests)) {
                if (YearMonth.from(t.date).equals(month)) {
                    rows.add(t);
                }
            }
            Collections.sort(rows, Comparator.comparing((TestRow t) -> t.date));
            if (rows.isEmpty()) {
                return Reply.json(result(0, "No test found for " + MONTH_NAME.format(month) + "."));
            }
            List<Object> list = new ArrayList<>();
            for (TestRow t : rows) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("Date", DAY.format(t.date));
                row.put("Subject", nz(t.Subject));
                row.put("Faculty", nz(t.Faculty));
                row.put("Round", nz(t.Round));
                row.put("TotalMarks", nz(t.TotalMarks));
                row.put("PassMarks", nz(t.PassMarks));
                row.put("Marks", nz(t.Marks));
                row.put("Status", testStatus(t));
                list.add(row);
            }
            Map<String, Object> out = result(1, "Tests found for " + MONTH_NAME.format(month) + ".");
            out.put("StudTest", list);
            return Reply.json(out);
        }

        Reply addLeave(String body) {
            JsonObject in = jsonBody(body);
            if (in == null) {
                return notJson();
            }
            Member m = member(str(in, "MemID"));
            if (m == null) {
                return Reply.json(result(0, "Student not found."));
            }
            String cmpkey = str(in, "Cmpkey");
            if (!cmpkey.trim().isEmpty() && school(cmpkey) != m.school) {
                return Reply.json(result(0, "The student does not belong to this school."));
            }
            LocalDateTime from = parseLenient(str(in, "LeaveFrom"));
            LocalDateTime to = parseLenient(str(in, "LeaveTo"));
            if (from == null || to == null) {
                return Reply.json(result(0, "Leave dates must be given as yyyy-MM-dd."));
            }
            if (from.toLocalDate().isAfter(to.toLocalDate())) {
                return Reply.json(result(0, "The leave must start on or before its last day."));
            }
            String reason = str(in, "LeaveReason").trim();
            if (reason.isEmpty()) {
                return Reply.json(result(0, "Please give a reason for the leave."));
            }
            LeaveRow l = new LeaveRow();
            l.from = from.toLocalDate();
            l.to = to.toLocalDate();
            l.LeaveReason = reason;
            l.Remarks = str(in, "Remarks").trim();
            l.Status = 0;
            m.leaves.add(l);
            return Reply.json(result(1, "Leave application sent. It is pending approval."));
        }

        Reply leaves(String memid) {
            Member m = member(memid);
            if (m == null) {
                return Reply.json(result(0, "Student not found."));
            }
            List<LeaveRow> rows = new ArrayList<>(m.leaves);
            Collections.sort(rows, Comparator.comparing((LeaveRow l) -> l.from).reversed());
            if (rows.isEmpty()) {
                return Reply.json(result(0, "No leave found for this student."));
            }
            List<Object> list = new ArrayList<>();
            for (LeaveRow l : rows) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("LeaveFrom", DAY.format(l.from));
                row.put("LeaveTo", DAY.format(l.to));
                row.put("LeaveReason", nz(l.LeaveReason));
                row.put("Remarks", nz(l.Remarks));
                row.put("Status", l.Status);
                list.add(row);
            }
            Map<String, Object> out = result(1, "Leaves found.");
            out.put("StudLeave", list);
            return Reply.json(out);
        }

        Reply notices(String memid, String cmpkey, String mobile, boolean all) {
            Member m = member(memid);
            if (m == null) {
                return Reply.json(result(0, "Student not found."));
            }
            if (cmpkey != null && !cmpkey.trim().isEmpty() && school(cmpkey) != m.school) {
                return Reply.json(result(0, "The student does not belong to this school."));
            }
            String reader = mobileKey(mobile);
            List<NoticeRow> rows = new ArrayList<>();
            for (NoticeRow n : m.notices) {
                if (all || !n.handedTo.contains(reader)) {
                    rows.add(n);
                }
            }
            Collections.sort(rows, Comparator.comparing((NoticeRow n) -> n.when).thenComparing(n -> n.id));
            List<Object> list = new ArrayList<>();
            for (NoticeRow n : rows) {
                n.handedTo.add(reader);
                list.add(noticeJson(m, n));
            }
            if (list.isEmpty()) {
                return Reply.json(result(0, all ? "No notice found." : "No new notice."));
            }
            Map<String, Object> out = result(1, list.size() + (list.size() == 1 ? " notice." : " notices."));
            out.put("StudNotice", list);
            return Reply.json(out);
        }

        Map<String, Object> noticeJson(Member m, NoticeRow n) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("CmpID", nz(m.school.Cmp_ID));
            o.put("Notice_Date", STAMP.format(n.when));
            o.put("Notice_Type", nz(n.Notice_Type));
            o.put("Notice_Msg", nz(n.Notice_Msg));
            o.put("Notice_Replay", n.Notice_Replay);
            o.put("Replay_Type", n.Replay_Type != null ? n.Replay_Type : n.Notice_Replay == 1 ? "1" : "0");
            o.put("Notification", n.Notification != null ? n.Notification : n.Notice_Replay == 1 ? "0" : "1");
            o.put("ViewMessage", n.ViewMessage != null ? n.ViewMessage : n.Notice_Replay == 1 ? "0" : "1");
            for (int slot = 1; slot <= 3; slot++) {
                String name = n.file(slot);
                StoredFile f = name.isEmpty() ? null : fileOf(m.school, name);
                o.put("File" + slot, name);
                o.put("File" + slot + "Type", name.isEmpty() ? "" : nz(n.fileType(slot)));
                o.put("File" + slot + "Size", f == null ? "" : humanSize(f.bytes.length));
            }
            String[] mobiles = {m.Mobile1, m.Mobile2, m.Mobile3};
            for (int i = 0; i < 3; i++) {
                String k = mobileKey(mobiles[i]);
                o.put("Mobile" + (i + 1) + "_Status", !k.isEmpty() && n.handedTo.contains(k) ? "1" : "0");
            }
            return o;
        }

        Reply addNotice(String body) {
            JsonObject in = jsonBody(body);
            if (in == null) {
                return notJson();
            }
            Member m = member(str(in, "MemID"));
            if (m == null) {
                return Reply.json(result(0, "Student not found."));
            }
            String cmpkey = str(in, "Cmpkey");
            if (!cmpkey.trim().isEmpty() && school(cmpkey) != m.school) {
                return Reply.json(result(0, "The student does not belong to this school."));
            }
            NoticeRow n = new NoticeRow();
            n.Notice_Msg = str(in, "Notice_Msg");
            String[] names = new String[3];
            String[] types = new String[3];
            Map<String, StoredFile> saved = new LinkedHashMap<>();
            for (int slot = 1; slot <= 3; slot++) {
                String encoded = str(in, "base64File" + slot);
                if (encoded.trim().isEmpty()) {
                    names[slot - 1] = "";
                    types[slot - 1] = "";
                    continue;
                }
                byte[] bytes = decodeBase64Loose(encoded);
                if (bytes == null || bytes.length == 0) {
                    return Reply.json(result(0, "Attachment " + slot + " is not valid Base64."));
                }
                String kind = sniffExtension(bytes);
                String ext = str(in, "File" + slot + "Ext").replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ROOT);
                if (ext.isEmpty()) {
                    ext = kind.isEmpty() ? "bin" : kind;
                }
                String type = str(in, "File" + slot + "Type").trim();
                if (type.isEmpty()) {
                    type = "pdf".equals(kind) ? "PDF" : isImage(kind) ? "IMG" : "FILE";
                }
                uploads++;
                String name = "reply-" + m.Mem_ID + "-" + LocalDateTime.now().format(
                        DateTimeFormatter.ofPattern("yyyyMMddHHmmss", Locale.US)) + "-" + uploads + "." + ext;
                StoredFile f = new StoredFile(bytes);
                if (isImage(kind)) {
                    f.thumbnail = bytes;
                }
                saved.put(name, f);
                names[slot - 1] = name;
                types[slot - 1] = type;
            }
            if (n.Notice_Msg.trim().isEmpty() && saved.isEmpty()) {
                return Reply.json(result(0, "The message is empty."));
            }
            files.get(m.school.Cmp_ID).putAll(saved);
            n.File1 = names[0];
            n.File2 = names[1];
            n.File3 = names[2];
            n.File1Type = types[0];
            n.File2Type = types[1];
            n.File3Type = types[2];
            LocalDateTime at = parseLenient(str(in, "Notice_Date"));
            n.when = at != null ? at : LocalDateTime.now().withNano(0);
            String type = str(in, "Notice_Type").trim();
            n.Notice_Type = type.isEmpty() ? "Replay" : type;
            String replayType = str(in, "Replay_Type").trim();
            n.Replay_Type = replayType.isEmpty() ? "1" : replayType;
            String notification = str(in, "Notification").trim();
            n.Notification = notification.isEmpty() ? "0" : notification;
            n.Notice_Replay = 1;
            n.ViewMessage = "0";
            n.id = nextNoticeId++;
            m.notices.add(n);
            return Reply.json(result(1, "Message sent."));
        }

        Reply media(List<String> seg) {
            if (seg.size() < 2) {
                return Reply.status(404);
            }
            Map<String, StoredFile> ofSchool = files.get(seg.get(0));
            boolean thumbnail = seg.size() == 3 && "thumbnail".equalsIgnoreCase(seg.get(1));
            if (ofSchool == null || (seg.size() != 2 && !thumbnail)) {
                return Reply.status(404);
            }
            String name = seg.get(seg.size() - 1);
            StoredFile f = ofSchool.get(name);
            if (f == null) {
                return Reply.status(404);
            }
            byte[] bytes = f.bytes;
            if (thumbnail) {
                bytes = f.thumbnail != null ? f.thumbnail : isImage(sniffExtension(f.bytes)) ? f.bytes : null;
                if (bytes == null) {
                    return Reply.status(404);
                }
            }
            return new Reply(200, contentType(bytes, name), bytes);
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
        transient DayOfWeek holiday;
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
        int Status = 1;
        String Cmp_Key, Name, Std, Division, RollNo, GRNo, Gender, DOB, AdmissionDate, Address, Email,
                Mobile1, Mobile2, Mobile3, Photo;
        List<Lecture> lectures;
        List<AttendanceDay> attendance;
        List<TestRow> tests;
        List<FeeRow> fees;
        List<LeaveRow> leaves;
        List<NoticeRow> notices;
        transient School school;
        transient TreeMap<LocalDate, AttendanceDay> days = new TreeMap<>();

        List<String> mobiles() {
            List<String> out = new ArrayList<>();
            for (String s : new String[] {Mobile1, Mobile2, Mobile3}) {
                if (!mobileKey(s).isEmpty()) {
                    out.add(s.trim());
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
        transient String status;
    }

    static final class TestRow {
        String Date, Subject, Faculty, Round, TotalMarks, PassMarks, Marks;
        transient LocalDate date;
    }

    static final class FeeRow {
        String Fees_Date, Fees_Amount, Fees_Type, PaymentMode, Remarks;
        transient LocalDate date;
        transient BigDecimal amount;
    }

    static final class LeaveRow {
        String LeaveFrom, LeaveTo, LeaveReason, Remarks;
        int Status;
        transient LocalDate from, to;
    }

    static final class NoticeRow {
        String Notice_Date, Notice_Type, Notice_Msg, Replay_Type, Notification, ViewMessage,
                File1, File1Type, File2, File2Type, File3, File3Type;
        int Notice_Replay;
        transient int id;
        transient LocalDateTime when;
        /** The mobile numbers this notice has been handed to. */
        transient Set<String> handedTo = new HashSet<>();

        String file(int slot) {
            return nz(slot == 1 ? File1 : slot == 2 ? File2 : File3).trim();
        }

        String fileType(int slot) {
            return slot == 1 ? File1Type : slot == 2 ? File2Type : File3Type;
        }
    }

    static final class StoredFileData {
        String CmpID, Name, Base64, ThumbnailBase64;
    }

    static final class StoredFile {
        final byte[] bytes;
        byte[] thumbnail;

        StoredFile(byte[] bytes) {
            this.bytes = bytes;
        }
    }

    // -------------------------------------------------------------------------------- replies

    static final class Reply {
        final int status;
        final String contentType;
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
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(int status, String page) {
            return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        static Reply status(int status) {
            return new Reply(status, "text/plain; charset=utf-8", ("HTTP " + status).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        if (head || reply.body.length == 0) {
            ex.sendResponseHeaders(reply.status, -1);
            return;
        }
        ex.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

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

    static JsonObject jsonBody(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A member of a JSON object as text ("" when absent or null), its key matched in any case. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null) {
            for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(key)) {
                    e = entry.getValue();
                    break;
                }
            }
        }
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try (InputStream in = ex.getRequestBody()) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                if (out.size() > MAX_BODY) {
                    throw new IOException("request body too large");
                }
            }
        }
        return out.toByteArray();
    }

    /** The path's segments, each percent-decoded ('+' stays '+', as in any URL path). */
    static List<String> segments(String rawPath) {
        List<String> out = new ArrayList<>();
        for (String s : rawPath.split("/")) {
            if (!s.isEmpty()) {
                out.add(percentDecode(s));
            }
        }
        return out;
    }

    static String arg(List<String> seg, int index) {
        return index < seg.size() ? seg.get(index) : "";
    }

    /** Query parameters, names in lower case; '+' and %20 both decode to a space. */
    static Map<String, String> query(String rawQuery) {
        Map<String, String> out = new HashMap<>();
        if (rawQuery == null) {
            return out;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(formDecode(name).toLowerCase(Locale.ROOT), formDecode(value));
        }
        return out;
    }

    static String formDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    static String percentDecode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        return formDecode(s.replace("+", "%2B"));
    }

    static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean startsWithIgnoreCase(String s, String prefix) {
        return s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    static <T> List<T> list(List<T> l) {
        return l == null ? Collections.<T>emptyList() : l;
    }

    static String join(List<String> parts) {
        StringBuilder b = new StringBuilder();
        for (String p : parts) {
            if (b.length() > 0) {
                b.append(", ");
            }
            b.append(p);
        }
        return b.toString();
    }

    /** A mobile number reduced to its last ten digits, so "+91 98765 43210" matches "9876543210". */
    static String mobileKey(String mobile) {
        String digits = asciiDigits(nz(mobile)).replaceAll("[^0-9]", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    static String asciiDigits(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            b.append(Character.isDigit(c) ? (char) ('0' + Character.digit(c, 10)) : c);
        }
        return b.toString();
    }

    static String money(BigDecimal amount) {
        BigDecimal plain = amount.stripTrailingZeros();
        return plain.scale() < 0 ? plain.setScale(0).toPlainString() : plain.toPlainString();
    }

    static String lectureWord(String mark) {
        String m = mark.trim().toUpperCase(Locale.ROOT);
        return m.startsWith("P") ? "Present" : m.startsWith("A") ? "Absent" : m.startsWith("L") ? "Leave" : mark;
    }

    static String testStatus(TestRow t) {
        try {
            return new BigDecimal(nz(t.Marks).trim()).compareTo(new BigDecimal(nz(t.PassMarks).trim())) >= 0
                    ? "Pass" : "Fail";
        } catch (NumberFormatException e) {
            return "Absent";
        }
    }

    static String humanSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
    }

    static String html(String s) {
        return nz(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static IllegalStateException bad(String what) {
        return new IllegalStateException("school-data.json: " + what);
    }

    static void require(String value, String what) {
        if (value == null || value.trim().isEmpty()) {
            throw bad(what + " is missing");
        }
    }

    // ---------------------------------------------------------------------------------- dates

    private static final Pattern RELATIVE = Pattern.compile(
            "\\s*(?:D([+-]?\\d+)|M([+-]?\\d+)/(\\d{1,2}))(?:[ T]+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?\\s*",
            Pattern.CASE_INSENSITIVE);

    /**
     * A date of the data: "D-3" (days from today), "M-1/15" (the 15th of last month, clamped to
     * the month's length), either with an optional " HH:mm[:ss]", or any date parseLenient reads.
     */
    static LocalDateTime resolveDate(String expression, LocalDate today) {
        if (expression == null) {
            return null;
        }
        Matcher m = RELATIVE.matcher(expression);
        if (!m.matches()) {
            return parseLenient(expression);
        }
        LocalDate day;
        if (m.group(1) != null) {
            day = today.plusDays(Long.parseLong(m.group(1).replace("+", "")));
        } else {
            YearMonth month = YearMonth.from(today).plusMonths(Long.parseLong(m.group(2).replace("+", "")));
            int dayOfMonth = Math.max(1, Math.min(Integer.parseInt(m.group(3)), month.lengthOfMonth()));
            day = month.atDay(dayOfMonth);
        }
        LocalTime time = LocalTime.MIDNIGHT;
        if (m.group(4) != null) {
            try {
                time = LocalTime.of(Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)),
                        m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
            } catch (DateTimeException e) {
                return null;
            }
        }
        return day.atTime(time);
    }

    /**
     * Reads the dates the app sends, padded or not: "2026-3-5", "2026-03-05", "2026-3-5 9:7:3",
     * "2026-03-05T09:07:03", "05-03-2026", with '/' or '.' as separators too and any script's
     * digits. Returns null for anything else.
     */
    static LocalDateTime parseLenient(String text) {
        if (text == null) {
            return null;
        }
        String s = asciiDigits(text).trim();
        if (s.isEmpty()) {
            return null;
        }
        String datePart = s;
        String timePart = "";
        int cut = indexOfAny(s, " T");
        if (cut > 0) {
            datePart = s.substring(0, cut);
            timePart = s.substring(cut + 1).trim();
        }
        String[] d = datePart.split("[-/.]");
        if (d.length != 3) {
            return null;
        }
        try {
            int y, mo, da;
            if (d[0].trim().length() == 4) {
                y = Integer.parseInt(d[0].trim());
                mo = Integer.parseInt(d[1].trim());
                da = Integer.parseInt(d[2].trim());
            } else if (d[2].trim().length() == 4) {
                da = Integer.parseInt(d[0].trim());
                mo = Integer.parseInt(d[1].trim());
                y = Integer.parseInt(d[2].trim());
            } else {
                return null;
            }
            LocalDate day = LocalDate.of(y, mo, da);
            if (timePart.isEmpty()) {
                return day.atStartOfDay();
            }
            String upper = timePart.toUpperCase(Locale.ROOT);
            int addHours = 0;
            boolean twelveHour = false;
            if (upper.endsWith("AM") || upper.endsWith("PM")) {
                twelveHour = true;
                addHours = upper.endsWith("PM") ? 12 : 0;
                upper = upper.substring(0, upper.length() - 2).trim();
            }
            int dot = upper.indexOf('.');
            if (dot >= 0) {
                upper = upper.substring(0, dot);
            }
            int zone = indexOfAny(upper, "Z+");
            if (zone >= 0) {
                upper = upper.substring(0, zone);
            }
            String[] t = upper.split(":");
            if (t.length < 2 || t.length > 3) {
                return null;
            }
            int h = Integer.parseInt(t[0].trim());
            if (twelveHour) {
                h = h % 12 + addHours;
            }
            int mi = Integer.parseInt(t[1].trim());
            int se = t.length == 3 ? Integer.parseInt(t[2].trim()) : 0;
            return day.atTime(h, mi, se);
        } catch (NumberFormatException | DateTimeException e) {
            return null;
        }
    }

    private static int indexOfAny(String s, String chars) {
        for (int i = 0; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------------------------- files

    /** Base64 in either alphabet (URL-safe or standard), with or without padding or line breaks. */
    static byte[] decodeBase64Loose(String text) {
        String s = text.trim();
        int comma = s.indexOf(',');
        if (s.startsWith("data:") && comma > 0) {
            s = s.substring(comma + 1);
        }
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '-') {
                b.append('+');
            } else if (c == '_') {
                b.append('/');
            } else if (c == '\\' && i + 1 < s.length() && (s.charAt(i + 1) == 'n' || s.charAt(i + 1) == 'r')) {
                i++;
            } else if (!Character.isWhitespace(c)) {
                b.append(c);
            }
        }
        while (b.length() > 0 && b.charAt(b.length() - 1) == '=') {
            b.setLength(b.length() - 1);
        }
        if (b.length() % 4 == 1) {
            return null;
        }
        while (b.length() % 4 != 0) {
            b.append('=');
        }
        try {
            return Base64.getDecoder().decode(b.toString());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The kind of file the bytes are, by their first bytes: png, jpg, gif, webp, bmp, pdf or "". */
    static String sniffExtension(byte[] b) {
        if (startsWith(b, 0x89, 'P', 'N', 'G')) {
            return "png";
        }
        if (startsWith(b, 0xFF, 0xD8, 0xFF)) {
            return "jpg";
        }
        if (startsWith(b, 'G', 'I', 'F', '8')) {
            return "gif";
        }
        if (startsWith(b, 'R', 'I', 'F', 'F') && b.length > 11 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
            return "webp";
        }
        if (startsWith(b, 'B', 'M')) {
            return "bmp";
        }
        if (startsWith(b, '%', 'P', 'D', 'F')) {
            return "pdf";
        }
        return "";
    }

    static boolean isImage(String kind) {
        return "png".equals(kind) || "jpg".equals(kind) || "gif".equals(kind) || "webp".equals(kind) || "bmp".equals(kind);
    }

    private static boolean startsWith(byte[] b, int... prefix) {
        if (b.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if ((b[i] & 0xFF) != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    static String contentType(byte[] bytes, String name) {
        String kind = sniffExtension(bytes);
        if (kind.isEmpty()) {
            int dot = name.lastIndexOf('.');
            kind = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        }
        switch (kind) {
            case "png": return "image/png";
            case "jpg":
            case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "bmp": return "image/bmp";
            case "pdf": return "application/pdf";
            case "txt": return "text/plain; charset=utf-8";
            default: return "application/octet-stream";
        }
    }
}
